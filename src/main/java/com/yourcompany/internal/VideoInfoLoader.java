/*
 * Loads a video by guid in three chained asynchronous steps on one AppVideo: fetchAppVideo, then
 * fetchMetadata, then fetchStreamInfo. Each step starts only when the previous one succeeds. A
 * null result or a failure at any step stops the chain and reports an error whose code is that
 * step's OP_ name. The caller's callback is held only weakly, so nothing is reported if it is
 * collected first. After one report the reference is cleared, so later notifications are ignored.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Loads {@link AppVideo} into {@link ICommandCallback cb}. If we can't load everything we need,
 * notify a failure message (this is all or nothing).
 */
public class VideoInfoLoader implements CommandAction<AppVideo> {

  /**
   * These constants serve both as error codes passed to newError and as case labels in buildError,
   * so they must stay compile-time constants.
   */
  public static final String OP_GET_VIDEO_INFO = "getVideoInfoByGUID";
  public static final String OP_GET_METADATA = "getMetadataFromVideo";
  public static final String OP_GET_STREAM_INFO = "getStreamingInfoFromVideo";
  @NonNull public final String guid;
  /**
   * Each step fills this same instance, and it is handed to onSuccess at the end; the test
   * constructor lets a prepared AppVideo be injected.
   */
  @NonNull public final AppVideo videoInfo;
  /**
   * Set anew on each execute call; being weak, it does not keep the callback's owner alive.
   */
  public WeakReference<ICommandCallback<AppVideo>> callbackRef;

  public VideoInfoLoader(@NonNull String guid) {
    this.guid = guid;
    this.videoInfo = new AppVideo();
  }

  @VisibleForTesting
  public VideoInfoLoader(@NonNull String guid, @NonNull AppVideo videoInfo) {
    this.guid = guid;
    this.videoInfo = videoInfo;
  }

  @Override
  public void execute(@NonNull ICommandCallback<AppVideo> cb) {
    callbackRef = new WeakReference<>(cb);
    videoInfo.fetchAppVideo(
        guid,
        new ICommandCallback<Object>() {
          @Override
          public void onSuccess(Object response) {
            // A null response counts as a failure even though the fetch reported success.
            if (response == null) {
              notifyFailure(buildError(null, OP_GET_VIDEO_INFO));
              return;
            }
            fetchMetadata();
          }

          @Override
          public void onFailure(BelsarioError error) {
            notifyFailure(buildError(error, OP_GET_VIDEO_INFO));
          }
        });
  }

  /**
   * Meant to run after fetchAppVideo succeeds. If execute was never called, callbackRef is null
   * and the outcome is never delivered.
   */
  public final void fetchMetadata() {
    videoInfo.fetchMetadata(
        new ICommandCallback<VideoMetadata>() {
          @Override
          public void onSuccess(VideoMetadata result) {
            if (result == null) {
              notifyFailure(buildError(null, OP_GET_METADATA));
              return;
            }
            fetchStreamInfo();
          }

          @Override
          public void onFailure(BelsarioError error) {
            notifyFailure(buildError(error, OP_GET_METADATA));
          }
        });
  }

  public final void fetchStreamInfo() {
    videoInfo.fetchStreamInfo(
        new ScreenType(),
        new ICommandCallback<VideoStreamInfo>() {
          @Override
          public void onSuccess(VideoStreamInfo response) {
            if (response == null) {
              notifyFailure(buildError(null, OP_GET_STREAM_INFO));
              return;
            }
            notifySuccess();
          }

          @Override
          public void onFailure(BelsarioError error) {
            notifyFailure(buildError(error, OP_GET_STREAM_INFO));
          }
        });
  }

  public final BelsarioError buildError(BelsarioError error, String command) {
    String errorMsg;
    // A non-empty message from the lower layer is used as is; otherwise a per-step message naming
    // the guid is built. Example: buildError(null, OP_GET_METADATA) with guid "abc" gives code
    // "getMetadataFromVideo" and message "Failed to fetch video metadata for guid: abc".
    if (hasErrorMessage(error)) {
      errorMsg = error.getMessage();
    } else {
      switch (command) {
        case OP_GET_VIDEO_INFO:
          errorMsg = "Failed to fetch video info for guid: " + guid;
          break;
        case OP_GET_METADATA:
          errorMsg = "Failed to fetch video metadata for guid: " + guid;
          break;
        case OP_GET_STREAM_INFO:
          errorMsg = "Failed to fetch video stream info for guid: " + guid;
          break;
        default:
          // Reached only for a command string other than the three constants; that string is still
          // used as the error code.
          errorMsg = "Unknown error";
          break;
      }
    }
    return BelsarioError.newError(command, errorMsg);
  }

  public final boolean hasErrorMessage(BelsarioError error) {
    // TextUtils.isEmpty treats null and "" alike, so an error with an empty message falls back to
    // the step's own message.
    return error != null && !TextUtils.isEmpty(error.getMessage());
  }

  public final void notifySuccess() {
    ICommandCallback<AppVideo> cb = callbackRef != null ? callbackRef.get() : null;
    if (cb != null) {
      cb.onSuccess(videoInfo);
      // Cleared after delivery, so one execute reports at most one outcome.
      callbackRef.clear();
    }
  }

  public final void notifyFailure(BelsarioError error) {
    ICommandCallback<AppVideo> cb = callbackRef != null ? callbackRef.get() : null;
    if (cb != null) {
      cb.onFailure(error);
      callbackRef.clear();
    }
  }
}
