package tv.belsario.sync.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import tv.belsario.utils.BelsarioError;

/**
 * Sender test mode's GetVideoInfo ({"name": "getVideoInfo"}). The request ("req") names the video
 * in "param" (its guid); the answer ("rsp") carries the video (guid, title, isLive, imageURL,
 * videoDescription, cuepoints, customMetadata, videoURL, protocolType, drmType, drmLicenseURL,
 * drmCustomData, customStreamInfo) or, when loading it failed, the guid and
 * "error": {"code": ..., "message": ...}.
 */
public class SenderTestGetVideoInfoMessage extends SyncMessage {

    public static final String NAME = "getVideoInfo";

    /** Written to the wire by toJSON; read back from it by the JSON constructor. */
    public BelsarioError error;

    public SenderTestGetVideoInfoMessage() {
        super(NAME, TYPE_REQUEST);
    }

    public SenderTestGetVideoInfoMessage(JSONObject json) {
        super(json);
        JSONObject err = json.optJSONObject("error");
        if (err != null) {
            error = BelsarioError.newError(err.optString("code", BelsarioError.GENERIC_ERROR), err.optString("message", ""));
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject out = super.toJSON();
        try {
            if (error != null) {
                JSONObject err = new JSONObject();
                err.put("code", error.getError());
                err.put("message", error.getMessage());
                out.put("error", err);
            } else {
                out.remove("error");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The guid of the video the request asks for. */
    public String getParam() {
        return getString("param");
    }

    public void setParam(String guid) {
        put("param", guid);
    }

    public String getGUID() {
        return getString("guid");
    }

    public void setGUID(String guid) {
        put("guid", guid);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setIsLive(boolean live) {
        put("isLive", live);
    }

    public void setImageURL(String imageURL) {
        put("imageURL", imageURL);
    }

    public void setVideoDescription(String description) {
        put("videoDescription", description);
    }

    public void setCuepoints(List<?> cuepoints) {
        put("cuepoints", cuepoints != null ? new JSONArray(cuepoints) : null);
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        put("customMetadata", customMetadata);
    }

    public void setVideoURL(String videoURL) {
        put("videoURL", videoURL);
    }

    public void setProtocolType(String protocolType) {
        put("protocolType", protocolType);
    }

    public void setDrmType(String drmType) {
        put("drmType", drmType);
    }

    public void setDrmLicenseURL(String drmLicenseURL) {
        put("drmLicenseURL", drmLicenseURL);
    }

    public void setDrmCustomData(String drmCustomData) {
        put("drmCustomData", drmCustomData);
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        put("customStreamInfo", customStreamInfo);
    }
}
