/*
 * Reads a pairing response. It succeeds when STATUS.RESULT equals SUCCESS ignoring case, and only
 * then are the token and auth token read from ITEM.
 */
package com.yourcompany.internal;

import org.json.JSONObject;

public class PairingResponseParser {

    public boolean isSuccess(JSONObject pairingResponse) {
        if (pairingResponse == null) return false;

        JSONObject statusJSON = pairingResponse.optJSONObject("STATUS");
        if (statusJSON == null) return false;

        // optString gives "" for a missing RESULT, which never matches.
        String result = statusJSON.optString("RESULT");
        if ("SUCCESS".equalsIgnoreCase(result)) {
            return true;
        } else {
            return false;
        }
    }

    public int getPairingToken(JSONObject pairingResponse) {
        if (!isSuccess(pairingResponse)) {
            return 0;
        }

        if (pairingResponse == null) return 0;

        JSONObject itemJSON = pairingResponse.optJSONObject("ITEM");
        if (itemJSON == null) return 0;

        // For {"STATUS":{"RESULT":"success"},"ITEM":{"PAIRING_REQ_TOKEN":42}} this returns 42. A
        // failed check, a missing ITEM or a missing token gives 0.
        return itemJSON.optInt("PAIRING_REQ_TOKEN", 0);
    }

    public String getAuthToken(JSONObject pairingResponse) {
        if (!isSuccess(pairingResponse)) {
            return null;
        }

        if (pairingResponse == null) return null;

        JSONObject itemJSON = pairingResponse.optJSONObject("ITEM");
        if (itemJSON == null) return null;

        // Returns null, not "", when AUTH_TOKEN is absent or the response did not succeed.
        return itemJSON.optString("AUTH_TOKEN", null);
    }
}
