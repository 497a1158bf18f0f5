// Stand-in for Google Play services' common.ConnectionResult (not served here): why a
// GoogleApiClient failed to connect.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int NETWORK_ERROR = 7, INTERNAL_ERROR = 8;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
    @Override public String toString() { return "ConnectionResult{" + errorCode + ", " + errorMessage + "}"; }
}
