/*
 * Pairs a name with a Long value. Both are annotated non-null and are exposed through getters as
 * well as public fields.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;

public class NamedValue {
    public String name;
    public Long value;

    public NamedValue(@NonNull String name, @NonNull Long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Long getValue() {
        return value;
    }
}
