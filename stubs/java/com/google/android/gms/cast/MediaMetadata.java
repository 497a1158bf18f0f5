// Stand-in for Google Play services' cast.MediaMetadata (not served here): typed text fields and
// images of a media item.
package com.google.android.gms.cast;

import android.net.Uri;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only string fields and images. Unlike Play services, keys are stored and sent verbatim
 * with no per-key type check, and KEY_TITLE is the bare protocol name rather than the SDK's
 * namespaced key.
 */
public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0, MEDIA_TYPE_MOVIE = 1, MEDIA_TYPE_TV_SHOW = 2;
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";

    private final int mediaType;
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) { this.mediaType = mediaType; }

    public int getMediaType() { return mediaType; }
    public void putString(String key, String value) { strings.put(key, value); }
    public String getString(String key) { return strings.get(key); }
    public void addImage(WebImage image) { images.add(image); }
    public List<WebImage> getImages() { return images; }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject().put("metadataType", mediaType);
        for (Map.Entry<String, String> e : strings.entrySet()) o.put(e.getKey(), e.getValue());
        JSONArray imgs = new JSONArray();
        for (WebImage i : images) imgs.put(new JSONObject().put("url", String.valueOf(i.getUrl())).put("width", i.getWidth()).put("height", i.getHeight()));
        return o.put("images", imgs);
    }

    static MediaMetadata fromJson(JSONObject o) {
        if (o == null) return null;
        MediaMetadata m = new MediaMetadata(o.optInt("metadataType"));
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (o.opt(k) instanceof String) m.putString(k, o.optString(k));
        }
        JSONArray imgs = o.optJSONArray("images");
        for (int n = 0; imgs != null && n < imgs.length(); n++) {
            JSONObject i = imgs.optJSONObject(n);
            m.addImage(new WebImage(Uri.parse(i.optString("url")), i.optInt("width"), i.optInt("height")));
        }
        return m;
    }
}
