package com.yourcompany.internal;

import android.net.Uri;

import java.util.HashMap;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * The app on an LG NetCast TV over UDAP: XML envelopes POSTed to /udap/api/{pairing|command} on the
 * host and port of the TV's UDAP description. launch pairs again with the key stored for this TV
 * (PreferenceStore's NetCast pin) or asks the TV to show its pairing key, launchById pairs with the
 * key the user typed, launchAppStore opens the store on the app and
 * close confirms with the OK key.
 */
public class UdapApp {

    public static final String TAG = "UdapApp";
    public static final String USER_AGENT = "UDAP/2.0";
    public static final int KEY_OK = 20;

    public final String appId;
    public final SsdpInstance2 platformHandler;

    public UdapApp(String appId, SsdpInstance2 platformHandler) {
        this.appId = appId;
        this.platformHandler = platformHandler;
    }

    /**
     * Pairs again with the key stored when this TV was last paired: true when the TV still takes
     * it. Otherwise shows the pairing key on the TV and answers false: the pairing is done only
     * once the key is confirmed.
     */
    public void launch(final ICommandCallback<Boolean> callback) {
        String storedKey = PreferenceStore.getNetcastPin(platformHandler.serviceUuid);
        if ("NONE".equals(storedKey)) {
            showKey(callback);
            return;
        }
        launchById(storedKey, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean paired) {
                if (paired) {
                    callback.onSuccess(true);
                } else {
                    showKey(callback);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    public final void showKey(final ICommandCallback<Boolean> callback) {
        post("pairing", "<api type=\"pairing\"><name>showKey</name></api>", new ICommandCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                callback.onSuccess(false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Pairs with the key the TV shows: true when the TV accepts it (the key is stored for the next
     * pairing check), false when it refuses it.
     */
    public void launchById(final String pairingKey, final ICommandCallback<Boolean> callback) {
        String body = "<api type=\"pairing\"><name>hello</name><value>" + pairingKey + "</value><port>" + port() + "</port></api>";
        post("pairing", body, statusIsOk(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean accepted) {
                if (accepted) {
                    PreferenceStore.setNetcastPin(platformHandler.serviceUuid, pairingKey);
                }
                callback.onSuccess(accepted);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        }));
    }

    public void launchAppStore(ICommandCallback<Boolean> callback) {
        String body = "<api type=\"command\"><name>AppExecute</name><auid>" + appId + "</auid><appname>store</appname><contentId>" + appId + "</contentId></api>";
        post("command", body, statusIsOk(callback));
    }

    public void close(ICommandCallback<Boolean> callback) {
        post("command", "<api type=\"command\"><name>HandleKeyInput</name><value>" + KEY_OK + "</value></api>", statusIsOk(callback));
    }

    public final ICommandCallback<Integer> statusIsOk(final ICommandCallback<Boolean> callback) {
        return new ICommandCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                callback.onSuccess(status == 200);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        };
    }

    public final int port() {
        Uri uri = Uri.parse(platformHandler.xmlUrl);
        return uri.getPort() > 0 ? uri.getPort() : 8080;
    }

    public final String apiUrl(String api) {
        Uri uri = Uri.parse(platformHandler.xmlUrl);
        return "http://" + uri.getHost() + ":" + port() + "/udap/api/" + api;
    }

    /**
     * Reports the HTTP status: 200 accepted, 401 refused (still a success here); anything that is
     * no answer at all is a failure.
     */
    public final void post(String api, String apiXml, final ICommandCallback<Integer> callback) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><envelope>" + apiXml + "</envelope>";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", USER_AGENT);
        Logger.v(TAG, "UDAP " + api + " " + apiXml);
        AsyncHttp.getInstance().postXML(apiUrl(api), headers, xml, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (statusCode == 401) {
                    callback.onSuccess(statusCode);
                } else {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP " + api + " failed: " + statusCode));
                }
            }
        });
    }
}
