package tv.belsario.config.api;

/**
 * Thrown when a config value is asked for while no config is held (not fetched yet, or the last
 * fetch failed), or the config lacks it.
 */
public class ConfigDBException extends Exception {
    public ConfigDBException(String message) {
        super(message);
    }
}
