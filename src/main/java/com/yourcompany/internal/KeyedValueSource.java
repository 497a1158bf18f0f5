package com.yourcompany.internal;

import tv.belsario.utils.ICommandCallback;

/**
 * Source of string values looked up by key, filled by a fetch that reports through a callback.
 */
public interface KeyedValueSource {
    /**
     * Requests a fetch; the callback receives the result.
     */
    public void fetch(final String serialized, final ICommandCallback<Boolean> callback);

    /**
     * Returns the value for the given key.
     */
    public String getString(final String key);
}
