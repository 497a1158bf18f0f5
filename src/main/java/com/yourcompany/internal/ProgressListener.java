/*
 * Single-method callback that receives a float progress value and a boolean flag.
 */
package com.yourcompany.internal;

public interface ProgressListener {
    void onProgress(float progress, boolean flag);
}
