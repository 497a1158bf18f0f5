/*
 * Contract for a single no-argument sanitize action, with a shared name constant.
 */
package com.yourcompany.internal;

public interface UpdateSanitizer {

    String SANITIZER_NAME = "IUpdateSanitizer";

    void sanitize();

}
