/*
 * Callbacks for cast bar visibility changes; both default to doing nothing.
 */
package tv.belsario.api

interface CastBarVisibilityListener {
    fun onCastBarShown() {}

    fun onCastBarHidden() {}
}
