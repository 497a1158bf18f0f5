/*
 * Base update sanitizer: sanitize does nothing, and logEntry logs each key right-aligned in a
 * thirty-character column beside its value.
 */
package com.yourcompany.internal;

import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public abstract class AbstractUpdateSanitizer implements UpdateSanitizer {

    @Override
    public void sanitize() {
    }

    public void logEntry(String key, String value) {
        Logger.i("IUpdateSanitizer", String.format("%30s: %s", StringUtils.subString(key, 30), value));
    }
}
