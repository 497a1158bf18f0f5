/*
 * An overlay that introduces a device for smart install. On create it logs that the controller's
 * current device was shown. Once the view exists it fills the install view with that device,
 * scales the device info on the first draw, and picks title, subtitle and button texts from
 * SettingsFacade depending on whether the device's controller has an active session. Confirming
 * asks the controller to show the next item.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.SmartInstallView;
import tv.belsario.utils.Logger;

public class SmartInstallFragment extends OverlayFragment<PlaylistContract.View2>
	implements PlaylistContract.Presenter {

	public final String tag = getClass().getSimpleName();

	public SmartInstallView installView;

	public static final float DEVICE_INFO_SCALE = 2.0f;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		PlaylistContract.View2 controller = getController();
		if (controller != null) {
			// Logged once per fragment creation, before any view exists, for whatever device the
			// controller currently holds.
			MetricsLogger.logDeviceShown(controller.getCurrentItem());
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOverlayLayoutId(R.layout.vzb_fragment_smart_install_overlay);
		installView = view.findViewById(R.id.vzb_smartinstall_introduction_view);
		PlaylistContract.View2 controller = getController();
		if (controller != null) {
			final Device device = controller.getCurrentItem();
			// A null device logs an error and leaves the view unfilled, with the confirm button
			// given no listener.
			if (device == null) {
				Logger.e(tag, "The installed device is not valid.");
				return;
			}

			DeviceInfoStackView deviceInfoStackView = installView
					.getDeviceInfoStackView();

			deviceInfoStackView.getDeviceInfoView().setDevice(device);

			/*
			 * Set device info and text according to config
			 */

			// scale the device info view once the layout is ready
			installView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					// The listener is removed first, so scaling runs only on the first pre-draw.
					// Returning true lets that frame draw.
					installView.getViewTreeObserver().removeOnPreDrawListener(this);

					installView.getDeviceInfoStackView().getDeviceInfoView().setScale(DEVICE_INFO_SCALE);
					return true;
				}
			});

			// header texts and confirm button depend on whether a session is active
			String title = getTitle(device);
			// The title and subtitle both have device tokens replaced; the confirm text does not.
			deviceInfoStackView.getHeaderStackView().setTitleTextView(title);

			String subTitle = getSubtitle(device);
			deviceInfoStackView.getHeaderStackView().setSubTitleTextView(subTitle);

			ActionControlsView actionControlsView = installView.getActionControlsView();

			String footer = getConfirmText(device);
			((TextView) actionControlsView.getConfirmActionButton()).setText(footer);
			actionControlsView.getConfirmActionButton().setOnClickListener(confirmClickListener);
		}

	}
	@Override
	public String getScreenName() {
		return "SMART_INSTALL_OVERLAY_CARD";
	}

	/**
	 * With an active session the header text is used, otherwise the label text; device tokens are
	 * then replaced. Needs device.controller to be non-null.
	 */
	public final String getTitle(Device device) {
		SettingsFacade castStrings = SettingsFacade.getInstance();

		UiConfigTextEnricher eventMessageEnricher = new UiConfigTextEnricher(getContext());

		String title = castStrings.getHeaderText();
		if (!device.controller.isSessionActive()) {
			title = castStrings.getLabelText();
		}

		return eventMessageEnricher.replaceDeviceTokens(title, device);
	}

	public final String getSubtitle(Device device) {
		SettingsFacade castStrings = SettingsFacade.getInstance();

		UiConfigTextEnricher eventMessageEnricher = new UiConfigTextEnricher(getContext());

		// An active session uses the description text, otherwise the hint text.
		String subTitle = castStrings.getDescriptionText().toString();
		if (!device.controller.isSessionActive()) {
			subTitle = castStrings.getHintText();
		}

		return eventMessageEnricher.replaceDeviceTokens(subTitle, device);
	}

	/**
	 * Active session gives the button text, otherwise the footer text. It is returned as is, with
	 * no token replacement.
	 */
	public final String getConfirmText(Device device) {
		SettingsFacade castStrings = SettingsFacade.getInstance();

		String actionText = castStrings.getButtonText();
		if (!device.controller.isSessionActive()) {
			actionText = castStrings.getFooterText();
		}
		return actionText;
	}

	/**
	 * A single listener instance is shared by every view it is set on; it only forwards to
	 * onConfirmClicked.
	 */
	public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onConfirmClicked();
		}
	};

	public final void onConfirmClicked() {
		// Smart Install
		PlaylistContract.View2 controller = getController();
		if (controller != null) {
			controller.showNext();
		}
	}

}
