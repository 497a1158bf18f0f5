/*
 * Batches events in a pending list guarded by this object's lock and posts one batch at a time.
 * log builds one entry and calls flush. flush takes the whole list under the lock and sets
 * posting. It builds the body outside the lock. The HTTP handler clears posting; on success it
 * flushes again, so events logged meanwhile go out next. Because posting is checked and set under
 * one lock, a second post cannot start while one is in flight.
 */
package tv.belsario.metrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Sends metrics events to the backend: POST {backend base URL}/metrics with
 * {"app_id", "device_id", "events": [{"event", "time", "properties", "custom_attributes"}]}.
 * log queues the event and sends the queue; while no backend URL is set or a post is on its way
 * events wait in the queue (at most MAX_PENDING, oldest dropped first). A failed post puts its
 * events back in front of the queue for the next flush.
 */
public class BelsarioMetrics implements IMetrics {

    public static final String TAG = "BelsarioMetrics";
    public static final String METRICS_PATH = "/metrics";
    public static final int MAX_PENDING = 200;

    public final Context context;
    public final ConfigManager configManager;
    public final List<JSONObject> pending = new ArrayList<>();
    /**
     * True from taking a batch until its response arrives; meanwhile flush returns at once and
     * events pile up in pending.
     */
    public boolean posting = false;

    public BelsarioMetrics(Context context, ConfigManager configManager) {
        this.context = context;
        this.configManager = configManager;
    }

    @Override
    public void log(MetricsEvent event, MetricsProperties properties) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("event", event.name());
            entry.put("time", System.currentTimeMillis());
            // Copying through toString and re-parsing detaches the entry from later changes to
            // properties; null properties give an empty object.
            entry.put("properties", new JSONObject(properties != null ? properties.toString() : "{}"));
            // A JSONException from any put drops the whole event and skips the flush.
            entry.put("custom_attributes", AppSessionModel.getInstance().getCustomAttributes());
        } catch (JSONException e) {
            Logger.w(TAG, "Dropping " + event + ": " + e.getLocalizedMessage());
            return;
        }
        synchronized (this) {
            pending.add(entry);
            // Trims from the front: with 200 pending, adding a 201st removes the oldest.
            while (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
        }
        flush();
    }

    @Override
    public void flush() {
        final List<JSONObject> batch;
        final String url;
        JSONObject body = new JSONObject();
        synchronized (this) {
            if (posting || pending.isEmpty()) return;
            String baseUrl = configManager.getUrlMode().getBaseUrl();
            // Events kept here go out only on the next log or flush call; nothing retries on its
            // own.
            if (baseUrl == null) {
                Logger.d(TAG, "No backend URL set, keeping " + pending.size() + " events");
                return;
            }
            url = baseUrl + METRICS_PATH;
            // Copying and clearing lets log calls during the post fill a fresh pending list.
            batch = new ArrayList<>(pending);
            pending.clear();
            posting = true;
        }
        try {
            body.put("app_id", configManager.getAppID());
            body.put("device_id", configManager.getDeviceID());
            body.put("events", new JSONArray(batch));
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
        AsyncHttp.getInstance().postJSON(url, body, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.d(TAG, "Sent " + batch.size() + " metrics events");
                synchronized (BelsarioMetrics.this) {
                    posting = false;
                }
                // Picks up events logged while the post was in flight.
                flush();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.w(TAG, "Sending " + batch.size() + " metrics events failed (" + statusCode + "), keeping them");
                synchronized (BelsarioMetrics.this) {
                    posting = false;
                    // Putting the failed batch before newer events keeps time order, so trimming
                    // drops its oldest events first; no flush follows, so the batch waits for the
                    // next log or flush.
                    pending.addAll(0, batch);
                    while (pending.size() > MAX_PENDING) {
                        pending.remove(0);
                    }
                }
            }
        });
    }
}
