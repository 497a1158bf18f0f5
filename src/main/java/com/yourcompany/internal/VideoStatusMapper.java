/*
 * Converts a sync-protocol video status message into a VideoStatus, and returns null for any other
 * message type. toStatusCode first reduces the status string to a number. That code decides which
 * message fields are copied: an unknown status yields empty strings, zeros and false. Ad pauses
 * take position and duration from the previous status when the message lacks them.
 */
package com.yourcompany.internal;

import tv.belsario.api.session.VideoStatus;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

public class VideoStatusMapper {

  @SuppressWarnings("WeakerAccess")
  public static VideoStatus toVideoStatus(SyncMessage message, VideoStatus prevVideoStatus) {
    VideoStatus videoStatus = null;

    if (message instanceof VideoStatusMessage) {
        VideoStatusMessage videoStatusMessage = (VideoStatusMessage)message;

        // start w/ status code, then condition rest of data on that value
        int statusCode = toStatusCode(videoStatusMessage.getVideoStatus());

        // handle unmapped cases w/ empty string
        String videoGuid = (statusCode != 0 ? videoStatusMessage.getGUID() : "");
        String title = (statusCode != 0 ? videoStatusMessage.getTitle() : "");

        String subTitle = (statusCode != 0 ? videoStatusMessage.getSubTitle() : "");
        String imageUrl = (statusCode != 0 ? videoStatusMessage.getImageURL() : "");
        // isLive also forces video position and duration to 0 below, so live streams report
        // neither.
        boolean isLive = (statusCode != 0 && videoStatusMessage.isLive());
        boolean hasAdRequest = (statusCode != 0
            && "PAUSED_BY_AD".equalsIgnoreCase(videoStatusMessage.getVideoStatus()));

        // Ad position and duration are read only for a PAUSED_BY_AD status; otherwise both are 0.
        long adPosition = (hasAdRequest ? videoStatusMessage.getAdPosition() : 0);
        long adDuration = (hasAdRequest ? videoStatusMessage.getAdDuration() : 0);
        long videoPosition = (statusCode != 0 && !isLive ? videoStatusMessage.getVideoPosition() : 0);
        long videoDuration = (statusCode != 0 && !isLive ? videoStatusMessage.getVideoDuration() : 0);

        // handle ad requests -- manually patch up video position and duration
        if (hasAdRequest && videoPosition <= 0) {
            // Example: a PAUSED_BY_AD message with position 0 takes the previous status's stream
            // position, so prevVideoStatus must then be non-null.
            videoPosition = prevVideoStatus.getStreamPosition();
        }

        if (hasAdRequest && videoDuration <= 0) {
            videoDuration = prevVideoStatus.getStreamDuration();
        }

        // sanity negative check
        videoPosition = (videoPosition < 0 ? 0 : videoPosition);
        // Negative values end as 0, whether they came from the message or from the previous
        // status.
        videoDuration = (videoDuration < 0 ? 0 : videoDuration);

        // build list of active text tracks
        VideoTrackStatus trackStatus = TextTrackStatusConverter.toVideoTrackStatus(videoStatusMessage.getClosedCaptions());

        // pass values to init
        videoStatus = new VideoStatus(videoGuid, title, subTitle, imageUrl,
            videoPosition, videoDuration, adPosition, adDuration, isLive, statusCode, hasAdRequest, trackStatus);
    }

    return videoStatus;
  }

  @SuppressWarnings("WeakerAccess")
  public static int toStatusCode(String statusString) {
    // 0 for unknown statuses
    int statusCode = 0;

    // PAUSED_BY_USER and PAUSED_BY_AD share code 3; toVideoStatus tells them apart through
    // hasAdRequest. Any status not listed keeps 0.
    switch (statusString) {
      case "FINISHED":
        statusCode = 8;
        break;

      case "STOPPED_ON_DISCONNECT":
        statusCode = 9;
        break;

      case "LOADING":
        statusCode = 5;
        break;

      case "STARTED":
        statusCode = 1;
        break;

      case "PLAYING":
        statusCode = 2;
        break;

      case "PAUSED_BY_USER":
        statusCode = 3;
        break;

      case "PAUSED_BY_AD":
        statusCode = 3;
        break;

      case "ERROR":
        statusCode = 6;
        break;

      case "BUFFERING":
        statusCode = 4;
        break;

      case "INTERRUPTED":
        statusCode = 7;
        break;
    }

    return statusCode;
  }

}
