/*
 * Holds mutable sync settings and offers a fluent Builder. Field initializers supply the defaults;
 * every field has a public getter and is also publicly writable, and enabled alone has a setter.
 * The Builder writes into a single SyncConfig it creates up front, so build only hands that object
 * out, and nothing checks the values.
 */
package com.yourcompany.internal;

public class SyncConfig {
    /**
     * Defaults used by both new SyncConfig() and an unmodified Builder; e.g. new
     * Builder().withTimeoutMs(2000).build() has timeoutMs 2000 but still initialDelayMs 500.
     */
    public long initialDelayMs = 500;
    public boolean enabled = true;
    /**
     * Values are plain longs taken as given: zero or negative numbers pass through the Builder and
     * the fields unchanged.
     */
    public long timeoutMs = 1000;
    public boolean retryEnabled = true;
    public long debounceMs = 500;
    public boolean useCache = true;
    /**
     * verbose and keepAlive are the only boolean settings that default to false.
     */
    public boolean verbose = false;
    public boolean autoReconnect = true;
    public long flushIntervalMs = 1000;
    public boolean sendEvents = true;
    public boolean keepAlive = false;
    public boolean batchEnabled = true;
    public boolean logEnabled = true;
    public long retryDelayMs = 500;
    /**
     * pauseOnBackground and resumeOnForeground are separate flags, and nothing here ties one to
     * the other.
     */
    public boolean pauseOnBackground = true;
    public long connectTimeoutMs = 7000;
    public boolean resumeOnForeground = true;
    public long heartbeatMs = 5000;
    public boolean fallbackEnabled = true;

    /**
     * Empty; the field initializers above set every default before this body runs.
     */
    public SyncConfig() {
    }

    public long getInitialDelayMs() {
        return this.initialDelayMs;
    }

    /**
     * The only setter; other fields change through the Builder or direct field access, and this
     * one also works on a config already built.
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public long getTimeoutMs() {
        return this.timeoutMs;
    }

    public boolean isRetryEnabled() {
        return this.retryEnabled;
    }

    public long getDebounceMs() {
        return this.debounceMs;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    public boolean isUseCache() {
        return this.useCache;
    }

    public boolean isAutoReconnect() {
        return this.autoReconnect;
    }

    public boolean isKeepAlive() {
        return this.keepAlive;
    }

    public boolean isBatchEnabled() {
        return this.batchEnabled;
    }

    public long getFlushIntervalMs() {
        return this.flushIntervalMs;
    }

    public boolean isSendEvents() {
        return this.sendEvents;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public long getRetryDelayMs() {
        return this.retryDelayMs;
    }

    public boolean isPauseOnBackground() {
        return this.pauseOnBackground;
    }

    public long getConnectTimeoutMs() {
        return this.connectTimeoutMs;
    }

    public boolean isResumeOnForeground() {
        return this.resumeOnForeground;
    }

    public long getHeartbeatMs() {
        return this.heartbeatMs;
    }

    public boolean isFallbackEnabled() {
        return this.fallbackEnabled;
    }

    public static class Builder {
        /**
         * Created in the constructor and returned by build itself, not as a copy.
         */
        public final SyncConfig config;

        public Builder() {
            this.config = new SyncConfig();
        }

        /**
         * Each with method writes straight into config and returns this for chaining; the last
         * call for a field wins, e.g. withInitialDelayMs(100).withInitialDelayMs(300) leaves 300.
         */
        public Builder withInitialDelayMs(long initialDelayMs) {
            config.initialDelayMs = initialDelayMs;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder withTimeoutMs(long timeoutMs) {
            config.timeoutMs = timeoutMs;
            return this;
        }

        public Builder withRetryEnabled(boolean retryEnabled) {
            config.retryEnabled = retryEnabled;
            return this;
        }

        public Builder withDebounceMs(long debounceMs) {
            config.debounceMs = debounceMs;
            return this;
        }

        public Builder withUseCache(boolean useCache) {
            config.useCache = useCache;
            return this;
        }

        public Builder withVerbose(boolean verbose) {
            config.verbose = verbose;
            return this;
        }

        public Builder withAutoReconnect(boolean autoReconnect) {
            config.autoReconnect = autoReconnect;
            return this;
        }

        public Builder withKeepAlive(boolean keepAlive) {
            config.keepAlive = keepAlive;
            return this;
        }

        public Builder withBatchEnabled(boolean batchEnabled) {
            config.batchEnabled = batchEnabled;
            return this;
        }

        public Builder withFlushIntervalMs(long flushIntervalMs) {
            config.flushIntervalMs = flushIntervalMs;
            return this;
        }

        public Builder withSendEvents(boolean sendEvents) {
            config.sendEvents = sendEvents;
            return this;
        }

        public Builder withLogEnabled(boolean logEnabled) {
            config.logEnabled = logEnabled;
            return this;
        }

        public Builder withRetryDelayMs(long retryDelayMs) {
            config.retryDelayMs = retryDelayMs;
            return this;
        }

        public Builder withPauseOnBackground(boolean pauseOnBackground) {
            config.pauseOnBackground = pauseOnBackground;
            return this;
        }

        public Builder withConnectTimeoutMs(long connectTimeoutMs) {
            config.connectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Builder withResumeOnForeground(boolean resumeOnForeground) {
            config.resumeOnForeground = resumeOnForeground;
            return this;
        }

        public Builder withHeartbeatMs(long heartbeatMs) {
            config.heartbeatMs = heartbeatMs;
            return this;
        }

        public Builder withFallbackEnabled(boolean fallbackEnabled) {
            config.fallbackEnabled = fallbackEnabled;
            return this;
        }

        /**
         * Returns the same instance on every call, so two builds share one object, and a with call
         * made after build also changes the config already handed out.
         */
        public SyncConfig build() {
            return this.config;
        }
    }
}
