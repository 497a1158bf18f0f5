package tv.belsario.api.uiConfig.cardConfig;

/**
 * The cards whose texts the host can set through {@link tv.belsario.api.uiConfig.UIConfiguration}.
 */
public enum UICardType {
    CAST_INTRODUCTION,
    SMART_INSTALL,
    GUIDED_SMART_INSTALL,
    MULTI_DEVICE_SMART_INSTALL
}
