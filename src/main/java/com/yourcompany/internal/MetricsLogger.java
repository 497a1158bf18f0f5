/*
 * Static entry points through which the SDK records metrics, all forwarding to one shared
 * MetricsReporter. Each call that needs the reporter first checks ready(), which writes a debug
 * line and returns false while the reporter is null. Stage and card events are built here from
 * standardProperties, an optional screen device and the caller's properties, then sent through
 * reporter.logEvent. Simpler events go to dedicated reporter methods. Several methods are aliases
 * that pass their arguments unchanged to another entry point.
 */
package com.yourcompany.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;

/**
 * The static metrics facade the SDK calls. init creates the one MetricsReporter (disabled);
 * start enables it once the config is fetched, stop / disable turn it off again. Until init runs
 * every call is dropped.
 */
public final class MetricsLogger {

    public static final String TAG = "MetricsLogger";

    /**
     * Card names and a user action, used as the CARD_NAME and USER_ACTION values of card events.
     */
    public static final String CARD_DEVICE_SELECTION = "DEVICE_SELECTION_CARD";
    public static final String CARD_CAST_INTRODUCTION = "CAST_INTRODUCTION_CARD";
    public static final String CARD_SMART_INSTALL = "SMART_INSTALL_CARD";
    public static final String ACTION_HELP_SELECTED = "USER_SELECTED_HELP";

    /**
     * Null until init runs; no code here replaces or clears it afterwards.
     */
    public static MetricsReporter reporter;
    // The devices the current card shows, used by a user action that names none.
    public static List<Device> cardDevices = Collections.emptyList();

    private MetricsLogger() {
    }

    /**
     * synchronized, so two concurrent first calls create a single reporter. Any later call does
     * nothing, even when it passes a different context. The application context is handed over,
     * not the given one.
     */
    public static synchronized void init(Context context) {
        if (reporter == null) {
            reporter = new MetricsReporter(context.getApplicationContext(), ConfigManager.getInstance(),
                    DeviceManager2.getInstance(), ServiceLocator.getInstance(), VideoSessionManager.getInstance());
        }
    }

    public static MetricsReporter getReporter() {
        return reporter;
    }

    /**
     * Gate for every entry point that uses the reporter; a dropped call leaves only the debug log
     * line.
     */
    private static boolean ready() {
        if (reporter == null) {
            Logger.d(TAG, "Metrics not initialized, dropping event");
            return false;
        }
        return true;
    }

    /**
     * start and enable both turn the reporter on, as stop and disable both turn it off. None of
     * them creates the reporter.
     */
    public static void start() {
        if (ready()) reporter.enable();
    }

    public static void enable() {
        if (ready()) reporter.enable();
    }

    public static void stop() {
        if (ready()) reporter.disable();
    }

    public static void disable() {
        if (ready()) reporter.disable();
    }

    /**
     * Returns false before init, without the debug line that ready() writes.
     */
    public static boolean isEnabled() {
        return reporter != null && reporter.enabled;
    }

    /** Sends the events waiting for the backend. */
    public static void flush() {
        // Also skipped when the reporter has no metrics object.
        if (ready() && reporter.metrics != null) reporter.metrics.flush();
    }

    // ---- entry, discovery, selection, views

    public static void logEntryPoint(AppVideo video, CastUiController.EntryPointStatus entryPoint) {
        if (ready()) reporter.logEntryPoint(video, entryPoint);
    }

    public static void logDevice(Device device) {
        if (ready()) reporter.logDeviceDiscovered(device);
    }

    public static void logDeviceSelectionShown() {
        if (ready()) reporter.logDeviceSelectionCardShown();
    }

    /**
     * onDeviceSelectionCreated, logScreenCreated and logOverlayCreated all record the same
     * device-selection-card-shown event.
     */
    public static void onDeviceSelectionCreated() {
        logDeviceSelectionShown();
    }

    public static void logScreenCreated() {
        logDeviceSelectionShown();
    }

    public static void logOverlayCreated() {
        logDeviceSelectionShown();
    }

    public static void logSelection() {
        if (ready()) reporter.logDeviceSelected();
    }

    public static void logPlayOnPhone(AppVideo video) {
        if (ready()) reporter.logMobileView(video);
    }

    /**
     * A mobile view with the SmartPlay options it came with (IS_FROM_SMARTNOTIFICATION is null
     * without options).
     */
    public static void logPlayOnPhone(AppVideo video, SmartPlayOptions options, boolean viaSmartPlay) {
        if (!ready()) return;
        // Sent as NEW_MOBILE_VIEW with the standard fields, the video's fields, VIA_SMART_PLAY and
        // IS_FROM_SMARTNOTIFICATION.
        MetricsProperties props = standardProperties()
                .withVideo(video)
                .withProperty(MetricsProperties.Key.VIA_SMART_PLAY, viaSmartPlay)
                .withProperty(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, options != null ? options.isFromSmartNotification : null)
                .build();
        reporter.logEvent(MetricsEvent.NEW_MOBILE_VIEW, props);
    }

    /** The same for the host's own video object, before the SDK has wrapped it. */
    public static void logPlayOnPhone(Object appVideo, SmartPlayOptions options, boolean viaSmartPlay) {
        // The host object becomes the app data of a new AppVideo. The readiness check happens in
        // the overload called next, so the wrapper is built even when metrics are not initialized.
        AppVideo video = new AppVideo();
        video.setAppData(appVideo);
        logPlayOnPhone(video, options, viaSmartPlay);
    }

    public static void logVideoReady(AppVideo video) {
        if (ready()) reporter.logNewTvView(video);
    }

    // ---- timed stages

    public static void logEvent(MetricsEvent event, long stageTime, long totalTime) {
        // The four shortest logEvent forms each map onto one reporter method, chosen by argument
        // types: timed event, stage event with props, stage failure and stage cancellation.
        if (ready()) reporter.logTimedEvent(event, stageTime, totalTime);
    }

    public static void logEvent(MetricsEvent event, long stageTime, long totalTime, MetricsProperties props) {
        if (ready()) reporter.logStageEvent(event, stageTime, totalTime, props);
    }

    public static void logEvent(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, BelsarioError error) {
        if (ready()) reporter.logStageFailure(output, stage, stageTime, totalTime, error);
    }

    public static void logEvent(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, String cancellationValue) {
        if (ready()) reporter.logStageCancellation(output, stage, stageTime, totalTime, cancellationValue);
    }

    public static void logEvent(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, String cancellationValue, Device device, MetricsProperties props) {
        // These three overloads go through logStageResult. The failure form passes the
        // cancellation value NONE, and the cancellation form passes a null error, which becomes
        // FAILURE_VALUE NONE.
        logStageResult(output, stage, stageTime, totalTime, cancellationValue, null, device, props);
    }

    public static void logEvent(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, BelsarioError error, Device device, MetricsProperties props) {
        logStageResult(output, stage, stageTime, totalTime, "NONE", error, device, props);
    }

    public static void logEvent(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, String cancellationValue, BelsarioError error, Device device, MetricsProperties props) {
        logStageResult(output, stage, stageTime, totalTime, cancellationValue, error, device, props);
    }

    /**
     * The log overloads are aliases of the matching logEvent forms.
     */
    public static void log(MetricsEvent event, long stageTime, long totalTime) {
        logEvent(event, stageTime, totalTime);
    }

    public static void log(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, BelsarioError error) {
        logEvent(output, stage, stageTime, totalTime, error);
    }

    public static void log(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, String cancellationValue) {
        logEvent(output, stage, stageTime, totalTime, cancellationValue);
    }

    /**
     * Like MetricsReporter.logStageResult, with the screen device's fields and props added before
     * the stage fields (which win over the same keys in props).
     */
    public static void logStageResult(MetricsEvent output, MetricsEvent stage, long stageTime, long totalTime, String cancellationValue, BelsarioError error, Device device, MetricsProperties props) {
        if (!ready()) return;
        MetricsReporter.PropertiesBuilder builder = standardProperties();
        // A null device adds no screen-device fields. A null error gives FAILURE_VALUE NONE;
        // otherwise the value is the error's getError().
        if (device != null) builder.withScreenDevice(device);
        MetricsProperties result = builder
                .withProperties(props)
                .withProperty(MetricsProperties.Key.CURRENT_STAGE, stage)
                .withProperty(MetricsProperties.Key.CURRENT_STAGE_TIME, stageTime)
                .withProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTime)
                .withProperty(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue)
                .withProperty(MetricsProperties.Key.FAILURE_VALUE, error != null ? error.getError() : MetricsProperties.Key.NONE)
                .build();
        reporter.logEvent(output, result);
    }

    // ---- failures and plain events

    /** An event about one screen device: the standard fields, the device's fields, then props. */
    public static void logEvent(MetricsEvent event, MetricsProperties props, Device device) {
        if (!ready()) return;
        MetricsReporter.PropertiesBuilder builder = standardProperties();
        // Here props are added last, after the standard fields and the device fields.
        if (device != null) builder.withScreenDevice(device);
        reporter.logEvent(event, builder.withProperties(props).build());
    }

    /** An event carrying exactly props (the diagnostics report). */
    public static void logEvent(MetricsEvent event, MetricsProperties props) {
        if (ready()) reporter.logEvent(event, props);
    }

    // ---- cards

    public static void logCastIntroduction() {
        // The cast introduction is logged without a device, so only the standard fields and
        // CARD_NAME are sent.
        logCardShown(CARD_CAST_INTRODUCTION, null);
    }

    public static void logDeviceShown(Device device) {
        // A device offered for install is logged as the smart-install card, with that device's
        // fields.
        logCardShown(CARD_SMART_INSTALL, device);
    }

    public static void logHelpSelected() {
        // Passing null devices makes the action list the devices last given to setDevices.
        logUserAction(CARD_DEVICE_SELECTION, ACTION_HELP_SELECTED, null);
    }

    public static void setDevices(List<Device> devices) {
        // The list is copied, so later changes to the caller's list don't change what card actions
        // report. Null resets it to an empty list.
        cardDevices = devices != null ? new ArrayList<>(devices) : Collections.<Device>emptyList();
    }

    public static void log(String cardName, String userAction, List<Device> devices) {
        logUserAction(cardName, userAction, devices);
    }

    /**
     * A user action on a card, with the devices it showed (those given to setDevices when devices
     * is null). The card's properties stay with the video session, so the device selection that
     * follows carries them.
     */
    public static void logUserAction(String cardName, String userAction, List<Device> devices) {
        if (!ready()) return;
        JSONArray deviceIds = new JSONArray();
        // Device ids keep the order given; with no devices the list is an empty JSON array.
        for (Device device : devices != null ? devices : cardDevices) {
            deviceIds.put(device.deviceId);
        }
        MetricsProperties cardProps = new MetricsProperties()
                .put(MetricsProperties.Key.CARD_NAME, cardName)
                .put(MetricsProperties.Key.USER_ACTION, userAction)
                .put(MetricsProperties.Key.CARD_DEVICES_LIST, deviceIds);
        // The card properties are stored on the video session before the CARD_USER_ACTION event is
        // sent, and that event adds the standard fields to them.
        VideoSessionManager.getInstance().setSelectedCardProperties(cardProps);
        reporter.logEvent(MetricsEvent.CARD_USER_ACTION, standardProperties().withProperties(cardProps).build());
    }

    public static void logCardShown(String cardName, Device device) {
        if (!ready()) return;
        MetricsReporter.PropertiesBuilder builder = standardProperties();
        if (device != null) builder.withScreenDevice(device);
        // CARD_SHOWN carries the standard fields, the device's fields when a device is given, and
        // CARD_NAME.
        reporter.logEvent(MetricsEvent.CARD_SHOWN, builder.withProperty(MetricsProperties.Key.CARD_NAME, cardName).build());
    }

    /**
     * Each call returns a fresh builder, so fields added for one event never carry over into
     * another.
     */
    private static MetricsReporter.PropertiesBuilder standardProperties() {
        return new MetricsReporter.PropertiesBuilder()
                .withAllowedScreenAvailable()
                .withAnyScreenAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedScreenDevices()
                .withAllScreenDevices();
    }
}
