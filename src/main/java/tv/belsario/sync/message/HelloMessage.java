package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * Hello ({"name": "hello", "type": "req" | "rsp"}): asks the other side to answer, and the answer.
 * Besides the sender fields (senderType, senderID, videoInProgress) it carries the video status
 * fields of VideoStatusMessage, read while a video is in progress.
 */
public class HelloMessage extends VideoStatusMessage implements ISyncVideoHello {

    public static final String NAME = "hello";
    public static final String SENDER_TYPE_PHONE = "sender";

    public HelloMessage(String type) {
        super(NAME, type);
    }

    public HelloMessage(JSONObject json) {
        super(json);
    }

    @Override
    public String getStatus() {
        return getName() + "/" + getType();
    }

    @Override
    public String getSenderType() {
        return getString("senderType");
    }

    public void setSenderType(String senderType) {
        put("senderType", senderType);
    }

    @Override
    public String getSenderID() {
        return getString("senderID");
    }

    public void setSenderID(String senderID) {
        put("senderID", senderID);
    }

    @Override
    public boolean isVideoInProgress() {
        return getBoolean("videoInProgress");
    }

    public void setVideoInProgress(boolean videoInProgress) {
        put("videoInProgress", videoInProgress);
    }
}
