package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Image URLs kept per video guid (GuidImageUrlCache). */
public interface ImageCache {

    void put(@NonNull String guid, @NonNull String url);

    @Nullable
    String get(@NonNull String guid);
}
