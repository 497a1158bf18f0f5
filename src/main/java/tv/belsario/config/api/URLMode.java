package tv.belsario.config.api;

/**
 * The backend the SDK talks to. Each mode's base URL is a setting: setBaseUrl, or else the system
 * property "belsario.backend.production" / "belsario.backend.staging", or else
 * "belsario.backend". With none of them set there is no backend and every request fails.
 */
public enum URLMode {
    PRODUCTION,
    STAGING;

    public static final String BASE_URL_PROPERTY = "belsario.backend";

    private volatile String baseUrl;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The base URL without a trailing slash, or null when none is set. */
    public String getBaseUrl() {
        String url = baseUrl;
        if (url == null) {
            url = System.getProperty(BASE_URL_PROPERTY + "." + name().toLowerCase(java.util.Locale.US),
                    System.getProperty(BASE_URL_PROPERTY));
        }
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
