/*
 * Resolves a requested class name to a layout object by reflection. A name listed in CLASS_MAP
 * first instantiates the mapped BaseLayoutFactory with this factory's layoutsConfig, hands it the
 * current layoutContext, and delegates createLayout to it with the same name. Any other name is
 * instantiated directly. Reflection failures are printed and logged and make the method return
 * null, which it also returns for a null name.
 */
package com.yourcompany.internal;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class UILayoutsFactory extends BaseLayoutFactory {

    public static final String LOG_TAG = "UILayoutsFactory";

    /**
     * Keys are requested class names. Values name BaseLayoutFactory subclasses, which must have a
     * constructor taking LayoutsConfig.
     */
    public static final Map<String, String> CLASS_MAP = new HashMap<String, String>() {
        {
            put(CastIntroductionContract.CastIntroductionCard.class.getName(), LayoutCardProvider.class.getName());
            put(PlaylistContract.Presenter.class.getName(), LayoutCardFactory.class.getName());
            put(MultiDeviceSmartInstallContract.Presenter.class.getName(), ConfigLayoutFactory.class.getName());
            put(FirstTimeHelpContract.ConnectionCard.class.getName(), FirstTimeHelpCardFactory.class.getName());
            put(DeviceSelectionCard2.FindingDeviceCard.class.getName(), CardLayoutFactory.class.getName());
            put(SmartPlayContract.Presenter.class.getName(), DeviceSelectionCardFactory.class.getName());
            put(SessionCallbacks.SessionCallbackSource.class.getName(), AlternateLayoutFactory.class.getName());
            put(PairingContract.PairingPresenter.class.getName(), LayoutStrategyFactory.class.getName());
            // This name routes to InterstitialLayoutFactory, which ignores the name and chooses a
            // layout by the configured interstitial version.
            put(ResponseCallbacks.ResponseCallbackHolder.class.getName(), InterstitialLayoutFactory.class.getName());
            put(StateContract.Presenter.class.getName(), DefaultCardFactory.class.getName());
            put(AppInstallContract.AppInstallPresenter.class.getName(), VideoCardFactory.class.getName());
            put(MediaPlayerContract.Presenter.class.getName(), PlayerCardFactory.class.getName());
            put(SyncLaunchContract.Presenter.class.getName(), DefaultLayoutFactory.class.getName());
        }
    };

    public UILayoutsFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Nullable
    @Override
    public ResultCallback2 createLayout(String className) {
        if (className == null) {
            Logger.w(LOG_TAG, "Trying to create layout with null class name");
            return null;
        }
        try {
            if (CLASS_MAP.containsKey(className)) {
                // getDeclaredConstructor looks up the one-argument LayoutsConfig constructor among
                // all declared constructors. The cast throws ClassCastException for a mapped class
                // that is not a BaseLayoutFactory.
                BaseLayoutFactory layoutFactory = (BaseLayoutFactory) Class.forName(CLASS_MAP.get(className))
                        .getDeclaredConstructor(LayoutsConfig.class).newInstance(layoutsConfig);
                // The context is set before createLayout so that the delegate works with the same
                // layoutContext as this factory.
                layoutFactory.setLayoutContext(layoutContext);
                return layoutFactory.createLayout(className);
            }
            // Otherwise className must name a ResultCallback2 with a public no-argument constructor. A
            // class of another type throws ClassCastException out of this method.
            return (ResultCallback2) Class.forName(className).getConstructor().newInstance();
        } catch (InstantiationException e) {
            // Each of these five reflective failures is printed and then falls through to the
            // shared error log and null return below; runtime exceptions are not caught here and
            // propagate.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Logger.e(LOG_TAG, "Error creating BaseCardView for class = " + className);
        return null;
    }
}
