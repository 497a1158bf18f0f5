// Stand-in for Google Play services' common.api.Status (not served here): the outcome of a request.
package com.google.android.gms.common.api;

public final class Status implements Result {
    /**
     * Play services keeps these int codes in CommonStatusCodes, with these values; its Status
     * class offers Status objects instead.
     */
    public static final int SUCCESS = 0, INTERNAL_ERROR = 8, INTERRUPTED = 14, TIMEOUT = 15;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() { return statusCode <= SUCCESS; }
    public int getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
    @Override public Status getStatus() { return this; }
    @Override public String toString() { return "Status{" + statusCode + ", " + statusMessage + "}"; }
}
