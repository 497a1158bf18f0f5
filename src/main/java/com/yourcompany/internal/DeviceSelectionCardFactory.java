/*
 * Chooses which device-selection card fragment to build. It first checks whether
 * VideoSessionManager holds a requested video. If there is none, it builds a cast-button card, and
 * the interstitial layout setting picks between the overlay fragment and the plain fragment. If
 * there is one, it builds a SmartPlay card, and the banner layout setting decides.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class DeviceSelectionCardFactory extends BaseLayoutFactory {
    public DeviceSelectionCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public ResultCallback2 createLayout(String arg) {
         ResultCallback2 card;

         Object requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
         // A null requested video means no video is waiting to be cast, so the cast-button
         // variants apply.
         if (requestedVideo == null) {
             // Castbutton card
             if (layoutsConfig.getInterstitialLayout() == LayoutsConfig.CardLayout.OVERLAY) {
                 Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardOverlayFragment");
                 card = new DeviceSelectionOverlayFragment();
             } else {
                 Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardFragment");
                 card = new DeviceSelectionFragment();
             }
         } else {
             // SmartPlay card
             if (layoutsConfig.getBannerLayout() == LayoutsConfig.CardLayout.INTERSTITIAL) {
                 Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardFragment");
                 card = new DeviceSelectionFragment3();
             } else {
                 Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardOverlayFragment");
                 card = new SmartPlayOverlayFragment();
             }
         }

         return card;
    }
}
