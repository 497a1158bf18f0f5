package com.yourcompany.internal

import tv.belsario.api.LayoutsConfig

/**
 * A layout factory that creates the guided install card for any layout name.
 */
internal class ConfigLayoutFactory(config: LayoutsConfig) : BaseLayoutFactory(config) {

    /**
     * Every call returns a new fragment, whatever className is.
     */
    public override fun createLayout(className: String): ResultCallback2<*> {

        return GuidedInstallCardFragment()

    }
}
