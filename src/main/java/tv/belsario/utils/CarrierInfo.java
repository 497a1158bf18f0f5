/*
 * Collects carrier names into two JSON arrays once, in the constructor, which returns early with
 * both arrays empty when the context or the telephony service is null. Subscription carrier names
 * are read only with the phone-state permission. When none is listed, the SIM operator name
 * becomes the single registered carrier. The network operator name, if not empty, fills
 * currentCarriers.
 */
package tv.belsario.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * The phone's mobile carriers: registeredCarriers are the carriers of its SIM subscriptions,
 * currentCarriers the network operator it is registered on now. Both are empty without a context,
 * a telephony service or (for the subscriptions list) the phone-state permission.
 */
public class CarrierInfo {

    public static final String TAG = "CarrierInfo";

    public final JSONArray registeredCarriers = new JSONArray();
    public final JSONArray currentCarriers = new JSONArray();

    public CarrierInfo(Context context) {
        if (context == null) return;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) return;

        // Set once any subscription adds a name. The SIM operator fallback below therefore runs
        // only when the list gave nothing: no permission, no subscriptions, or only empty names.
        boolean listed = false;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                SubscriptionManager subscriptions = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> infos = subscriptions != null ? subscriptions.getActiveSubscriptionInfoList() : null;
                if (infos != null) {
                    for (SubscriptionInfo info : infos) {
                        if (!TextUtils.isEmpty(info.getCarrierName())) {
                            registeredCarriers.put(info.getCarrierName().toString());
                            listed = true;
                        }
                    }
                }
            } catch (SecurityException e) {
                // A SecurityException keeps whatever names were already added, and still allows
                // the SIM fallback if none were.
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }
        if (!listed && !TextUtils.isEmpty(telephony.getSimOperatorName())) {
            registeredCarriers.put(telephony.getSimOperatorName());
        }
        if (!TextUtils.isEmpty(telephony.getNetworkOperatorName())) {
            currentCarriers.put(telephony.getNetworkOperatorName());
        }
    }

    public JSONArray getRegisteredCarriers() {
        return registeredCarriers;
    }

    public JSONArray getCurrentCarriers() {
        return currentCarriers;
    }
}
