/*
 * Holds one video as three parts: an opaque appData object, a VideoMetadata and a VideoStreamInfo.
 * It loads these through commands that are retried and time-limited. fetchAppVideo stores the
 * appData its command returns, and fetchMetadata and fetchStreamInfo then build their commands
 * from whatever appData is stored when they are called, so calling fetchAppVideo first matters.
 * fetchAppVideoWithMetadata chains the first two steps through AppVideoLoadCallback and
 * AppVideoMetadataCallback. Getters fall back to empty values when metadata is null, setters
 * create metadata on demand, and mergeFrom fills only the empty metadata fields from another
 * instance with the same GUID.
 */
package com.yourcompany.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

// internal
public class AppVideo implements Parcelable {

    public static final String TAG = "ke";

    /**
     * Passed to setRetries on each of the three commands built here, together with TIMEOUT_MS,
     * which is 10000 ms or 10 seconds.
     */
    public static final int RETRY_COUNT = 3;
    public static final long TIMEOUT_MS = 10000L;

    /**
     * Read and written through the synchronized getStreamInfo and setStreamInfo, which
     * fetchStreamInfo uses to store its result; metadata and appData have no such lock.
     */
    public VideoStreamInfo streamInfo;

    //App-specific data.
    public Object appData;

    public VideoMetadata metadata;

    public AppVideo() {
        metadata = new VideoMetadata();
        streamInfo = new VideoStreamInfo();
    }

    /**
     * Builds fresh metadata and stream info first, so setLive finds metadata already present and
     * writes the live flag straight into it.
     */
    public AppVideo(String aGuid, String aTitle, String aImageUrl, boolean isLive) {
        streamInfo = new VideoStreamInfo();

        //Setup the metadata
        metadata = new VideoMetadata();
        metadata.setGUID(aGuid);
        metadata.setTitle(aTitle);
        metadata.setImageURL(aImageUrl);
        setLive(isLive);
    }

    //// Getters and Setters
    public Object getAppData() {
        return appData;
    }

    public void setAppData(Object appData) {
        this.appData = appData;
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(VideoMetadata metadata) {
        this.metadata = metadata;
    }

    public synchronized VideoStreamInfo getStreamInfo() {
        return streamInfo;
    }

    public synchronized void setStreamInfo(VideoStreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * Returns an empty string rather than throwing when metadata is null; getTitle, getSubtitle
     * and getImageUrl follow the same fallback.
     */
    public String getGuid() {
        return metadata != null ? metadata.getGUID() : "";
    }

    /**
     * Creates metadata on demand so the setter works even after setMetadata(null); setLive and
     * both cue point setters follow the same pattern.
     */
    public void setGuid(String guid) {
        if (metadata == null) {
            metadata = new VideoMetadata();
        }
        metadata.setGUID(guid);
    }

    public boolean isLive() {
        return metadata != null ? metadata.isLive() : false;
    }

    public void setLive(boolean live) {
        if (metadata == null) {
            metadata = new VideoMetadata();
        }
        metadata.setLive(live);
    }

    public String getTitle() {
        return metadata != null ? metadata.getTitle() : "";
    }

    public String getSubtitle() {
        return metadata != null ? metadata.getSubtitle() : "";
    }

    public String getImageUrl() {
        return metadata != null ? metadata.getImageURL() : "";
    }

    public void setCuePointsInSeconds(List<Long> cuePointsInSeconds) {
        if (metadata == null) {
            metadata = new VideoMetadata();
        }
        metadata.setCuePointsInSeconds(cuePointsInSeconds);
    }

    public void setCuePointsInMilliseconds(List<Long> cuePointsInMilliseconds) {
        if (metadata == null) {
            metadata = new VideoMetadata();
        }
        metadata.setCuePointsInMilliseconds(cuePointsInMilliseconds);
    }

    /**
     * A null metadata gives a new empty JSONArray, never null.
     */
    public JSONArray getCuePointsJson() {
        return metadata != null ? metadata.getCuePointsJSONArray() : new JSONArray();
    }

    ////  Load AppVideo and Fetch details

    /**
     * This function loads the app data for the given GUID and then its metadata.
     */
    public void fetchAppVideoWithMetadata(String guid,
                                   final ICommandCallback<AppVideo> callback) {
        // The load callback receives the fetched appData and calls fetchMetadata on this same
        // object. The AppVideo finally passed to callback is a new instance built by
        // AppVideoMetadataCallback, not this one.
        fetchAppVideo(guid, new AppVideoLoadCallback(this, callback));
    }

    public void fetchAppVideo(String guid, final ICommandCallback<Object> callback) {
        Logger.d(TAG, "Fetching AppVideo for GUID=" + guid);

        ((Command<Object>)new VideoInfoCommand(guid).setRetries(RETRY_COUNT).setTimeout(TIMEOUT_MS)).
                execute(new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object appData) {
                Logger.d(TAG, "Fetched AppVideo!");
                // Stored before the callback runs, because AppVideoLoadCallback calls
                // fetchMetadata from inside that callback and fetchMetadata builds its command
                // from this field.
                AppVideo.this.appData = appData;
                callback.onSuccess(appData);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed to fetch AppVideo: " + error.getMessage());
                callback.onFailure(error);
            }
        });
    }

    /**
     * This function fetches metadata associated with the AppVideo.
     */
    public void fetchMetadata(final ICommandCallback<VideoMetadata> callback) {
        Logger.d(TAG, "Fetching Metadata");

        ((Command<VideoMetadata>)new VideoMetadataCommand(this.appData).setRetries(RETRY_COUNT).setTimeout(TIMEOUT_MS)).
                execute(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata input) {
                Logger.d(TAG, "Fetched Metadata!");
                // Replaces the whole metadata object, so any GUID, live flag or cue points set
                // earlier on this instance are gone unless the fetched metadata carries them.
                AppVideo.this.metadata = input;
                callback.onSuccess(input);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed to fetch metadata: " + error.getMessage());
                callback.onFailure(error);
            }
        });
    }

    public void fetchStreamInfo(ScreenType screenType, final ICommandCallback<VideoStreamInfo> inCallback) {
        Logger.d(TAG, "Fetching StreamInfo");

        ICommandCallback<VideoStreamInfo> callback = inCallback;

        //Fetch stream info
        ((Command<VideoStreamInfo>)new StreamingInfoCommand(this.appData, screenType).setRetries(RETRY_COUNT).setTimeout(TIMEOUT_MS)).
                execute(new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo input) {
                Logger.d(TAG, "Fetched stream info!");

                // Goes through the synchronized setter, so a thread reading with getStreamInfo
                // sees either the old object or the new one.
                AppVideo.this.setStreamInfo(input);

                callback.onSuccess(input);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed to fetch stream info: " + error.getMessage());

                callback.onFailure(error);
            }
        });
    }

    /**
     * Whether this video has all the data that is required for the player to be ready
     */
    public boolean isReady() {
        // True only when appData has been fetched and metadata has a non-empty title and image
        // URL. For example, an instance built with a title and an image URL stays not ready until
        // fetchAppVideo stores its appData.
        return appData != null && metadata != null &&
                !metadata.getTitle().isEmpty() && !metadata.getImageURL().isEmpty();
    }

    /**
     * appData is shared by reference with the copy, while metadata and stream info come from their
     * own a() methods.
     */
    public AppVideo copy() {
        AppVideo copy = new AppVideo();
        copy.appData = this.appData;
        copy.metadata = this.metadata.a();
        copy.streamInfo = this.streamInfo.a();
        return copy;
    }

    /**
     * Merges this AppVideo object with the one passed.
     * - Only the empty data members of this object will be merged with the
     * non-empty data members of the object passed.
     */

    public void mergeFrom(AppVideo appVideoToMergeWith) {
        // A null argument or a GUID mismatch returns at once, so data from one video is never
        // merged into another.
        if (appVideoToMergeWith == null || !getGuid().equals(appVideoToMergeWith.getGuid())) {
            //Do nothing
            return;
        }

        VideoMetadata mergeWithMetadata = appVideoToMergeWith.getMetadata();
        if (mergeWithMetadata == null) {
            //Nothing to merge
            return;
        }
        // With no metadata of its own, this object adopts the other object's metadata instance
        // itself. The field checks below then compare that instance with itself and change
        // nothing, and later edits show through both AppVideo objects.
        if (metadata == null) {
            metadata = mergeWithMetadata;
        }

        // GUID
        if (TextUtils.isEmpty(metadata.getGUID()) && !TextUtils.isEmpty(mergeWithMetadata.getGUID())) {
            metadata.setGUID(mergeWithMetadata.getGUID());
        }

        //Title
        if (TextUtils.isEmpty(metadata.getTitle()) && !TextUtils.isEmpty(mergeWithMetadata.getTitle())) {
            metadata.setTitle(mergeWithMetadata.getTitle());
        }

        //Subtitle
        if (TextUtils.isEmpty(metadata.getSubtitle()) && !TextUtils.isEmpty(mergeWithMetadata.getSubtitle())) {
            metadata.setSubtitle(mergeWithMetadata.getSubtitle());
        }

        //Image URL
        if (TextUtils.isEmpty(metadata.getImageURL()) && !TextUtils.isEmpty(mergeWithMetadata.getImageURL())) {
            metadata.setImageURL(mergeWithMetadata.getImageURL());
        }

        //Description
        if (TextUtils.isEmpty(metadata.getDescription()) && !TextUtils.isEmpty(mergeWithMetadata.getDescription())) {
            metadata.setDescription(mergeWithMetadata.getDescription());
        }

        //Custom Metadata
        if (metadata.getCustomMetadata().length() == 0 && mergeWithMetadata.getCustomMetadata().length() > 0) {
            metadata.setCustomMetadata(mergeWithMetadata.getCustomMetadata());
        }
    }

    @Override
    public String toString() {
        // Falls back to Object.toString when metadata is null, so logging an AppVideo never needs
        // a null check.
        if (metadata != null)
            return "[GUID: " + metadata.getGUID() + " TITLE: " + metadata.getTitle() + " IMAGE: " + metadata.getImageURL() + " LIVE: "
                    + metadata.isLive() + "]";
        else
            return super.toString();
    }

    ////////// Parcelable stuff //////////////////

    public AppVideo(Parcel in) {
    }

    /* everything below here is boilerplate parcelable code */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

    }

    public static final Parcelable.Creator<AppVideo> CREATOR = new Parcelable.Creator<AppVideo>() {
        @Override
        public AppVideo createFromParcel(Parcel in) {
            return new AppVideo(in);
        }

        @Override
        public AppVideo[] newArray(int size) {
            return new AppVideo[size];
        }
    };

}
