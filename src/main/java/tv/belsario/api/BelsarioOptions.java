/*
 * Carries the settings given to BelsarioContext.init. The host fills a Builder through chained
 * setters or its public fields, and build() copies the builder's current values into a new options
 * object whose fields are final. Each build() call yields a separate object, so a builder can be
 * reused, and later changes to it do not reach objects already built. The getters return the same
 * values as the public fields.
 */
package tv.belsario.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Options for {@link BelsarioContext#init}. Built with {@link Builder}; fixed once built.
 */
public class BelsarioOptions {

    public final boolean production;
    @Nullable
    public final LayoutsConfig layoutsConfig;
    /**
     * These are nullable because the Builder leaves both adapters, the layouts config and the
     * metrics JSON null unless they are set.
     */
    @Nullable
    public final IAuthenticationAdapter authenticationAdapter;
    @Nullable
    public final IAuthorizationAdapter authorizationAdapter;
    @Nullable
    public final JSONObject customMetricsAttributes;
    public final boolean uiWorkflowConfigFetchWaiterEnabled;

    /**
     * The constructor takes references, not copies: the LayoutsConfig and JSONObject are the
     * host's own objects, so editing them after build still changes what these options hold. A
     * null builder throws NullPointerException on the first read.
     */
    public BelsarioOptions(Builder builder) {
        production = builder.production;
        layoutsConfig = builder.layoutsConfig;
        authenticationAdapter = builder.authenticationAdapter;
        authorizationAdapter = builder.authorizationAdapter;
        customMetricsAttributes = builder.customMetricsAttributes;
        uiWorkflowConfigFetchWaiterEnabled = builder.uiWorkflowConfigFetchWaiterEnabled;
    }

    /**
     * True selects the production backend, false the staging one.
     */
    public boolean isProduction() {
        return production;
    }

    @Nullable
    public LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    @Nullable
    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    @Nullable
    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    @Nullable
    public JSONObject getCustomMetricsAttributes() {
        return customMetricsAttributes;
    }

    /**
     * When true, a smartPlay from a smart notification may start while the SDK still waits for
     * its config.
     */
    public boolean isUIWorkflowConfigFetchWaiterEnabled() {
        return uiWorkflowConfigFetchWaiterEnabled;
    }

    public static class Builder {
        /**
         * By default the production backend is on, the config fetch waiter is off, and every other
         * field is null.
         */
        public boolean production = true;
        public LayoutsConfig layoutsConfig;
        public IAuthenticationAdapter authenticationAdapter;
        public IAuthorizationAdapter authorizationAdapter;
        public JSONObject customMetricsAttributes;
        public boolean uiWorkflowConfigFetchWaiterEnabled = false;

        /**
         * Each setter returns the builder itself, so calls can be chained before build().
         */
        public Builder enableProduction(boolean production) {
            this.production = production;
            return this;
        }

        public Builder setLayoutsConfig(LayoutsConfig layoutsConfig) {
            this.layoutsConfig = layoutsConfig;
            return this;
        }

        public Builder setAuthenticationAdapter(IAuthenticationAdapter authenticationAdapter) {
            this.authenticationAdapter = authenticationAdapter;
            return this;
        }

        public Builder setAuthorizationAdapter(IAuthorizationAdapter authorizationAdapter) {
            this.authorizationAdapter = authorizationAdapter;
            return this;
        }

        public Builder setCustomMetricsAttributes(JSONObject customMetricsAttributes) {
            this.customMetricsAttributes = customMetricsAttributes;
            return this;
        }

        public Builder enableUIWorkflowConfigFetchWaiter(boolean enabled) {
            this.uiWorkflowConfigFetchWaiterEnabled = enabled;
            return this;
        }

        /**
         * build() can be called more than once, and each call reads the builder's values as they
         * are at that moment.
         */
        public BelsarioOptions build() {
            return new BelsarioOptions(this);
        }
    }
}
