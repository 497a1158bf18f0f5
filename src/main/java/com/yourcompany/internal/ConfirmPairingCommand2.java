package com.yourcompany.internal;

import android.util.Base64;

import java.util.HashMap;

/**
 * The registration request again, now carrying the PIN the TV shows as Basic credentials (empty
 * user name): a right PIN gets the auth cookie (true), a wrong one a 401 (false).
 */
public class ConfirmPairingCommand2 extends AuthCookieRequest {

    public final String pinCode;

    public ConfirmPairingCommand2(String pinCode) {
        this.pinCode = pinCode;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = super.getHeaders();
        String credentials = ":" + (pinCode == null ? "" : pinCode);
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
