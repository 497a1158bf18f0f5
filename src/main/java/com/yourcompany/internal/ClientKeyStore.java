package com.yourcompany.internal;

/**
 * The name several files call PreferenceStore by; every member is PreferenceStore's.
 */
public class ClientKeyStore extends PreferenceStore {
}
