package tv.belsario.config.api;

/**
 * Where the config fetch stands: not started, in progress, fetched from the config service, or
 * failed (no config).
 */
public enum ConfigMode {
    CONFIG_FETCH_NOT_STARTED_MODE,
    CONFIG_FETCH_IN_PROGRESS_MODE,
    CONFIG_SERVICE_MODE,
    NO_CONFIG_MODE
}
