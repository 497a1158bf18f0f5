/*
 * Converts playback, ad and content status between model objects and JSON objects keyed by short
 * names. Each put method builds one nested object and stores it under its key in the caller's
 * JSON. It returns that same JSON, or null if any step throws. Each parse method starts from a
 * fresh default object and fills only the keys that are present. A missing section returns that
 * default, and any exception returns null. The keys do not round-trip fully: parseVideoStatus
 * ignores vol and caps, while parseAdStatus reads two companion keys that putAdStatus never
 * writes.
 */
package com.yourcompany.internal;

import android.util.Log;

import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.Logger;

public class StatusJsonMapper {

	public static final String TAG = "uc";

	////////////////////////////////////////////////////
	//
	// Maps objects to JSON 
	//
	////////////////////////////////////////////////////
	
	public static JSONObject putVideoInfo(JSONObject json, AppVideo videoInfo) {
		
		JSONObject vinfoJSON = new JSONObject();
		try {
			vinfoJSON.put("id", videoInfo.getGuid());
			// Unlike putVideoInfoExt, the stream info is not null-checked here; a null value
			// throws and the method returns null.
			vinfoJSON.put("url", videoInfo.getStreamInfo().getVideoURL());
			vinfoJSON.put("islive", videoInfo.isLive());
			// The outer put comes last, so on any earlier failure the caller's JSON gains no vinfo
			// key.
			json.put("vinfo", vinfoJSON);
		} catch (Exception e) {
			return null;
		}

		return json;
	}
	
	public static JSONObject putVideoInfoExt(JSONObject json, AppVideo videoInfo) {
		
		JSONObject vinfoExtJSON = new JSONObject();
		try {
			vinfoExtJSON.put("title", videoInfo.getTitle());
			vinfoExtJSON.put("desc", videoInfo.getMetadata().getDescription());
			vinfoExtJSON.put("imgurl", videoInfo.getImageUrl());
			vinfoExtJSON.put("cuepoints", videoInfo.getCuePointsJson());
			VideoStreamInfo streamInfo = videoInfo.getStreamInfo();
			// Without stream info, vinfoext is still written but lacks the protocol and DRM keys.
			if (streamInfo != null) {
				vinfoExtJSON.put("protocoltype", 
						streamInfo.getScreenProtocol().getValue());
				vinfoExtJSON.put("drmtype", 
						streamInfo.getDRM().getValue());
				vinfoExtJSON.put("drmlicenseurl", 
						streamInfo.getDrmLicenseURL());
				vinfoExtJSON.put("drmcustomdata", 
						streamInfo.getDrmCustomData());
			}
			json.put("vinfoext", vinfoExtJSON);
		} catch (Exception e) {
			return null;
		}

		return json;
	}
	
	/**
	 * Keys: st is the status text, du duration, po position, vol volume and caps captions.
	 */
	public static JSONObject putVideoStatus(JSONObject json, ErrorInfo videoStatus) {
		
		JSONObject vstatusJSON = new JSONObject();
		try {
			vstatusJSON.put("id", videoStatus.id);
			vstatusJSON.put("st", videoStatus.status.toString());
			vstatusJSON.put("du", videoStatus.duration);
			vstatusJSON.put("po", videoStatus.position);
			vstatusJSON.put("vol", videoStatus.volume);
			vstatusJSON.put("caps", videoStatus.captions);
			json.put("vstatus", vstatusJSON);
		} catch (Exception e) {
			return null;
		}

		return json;
	}
	
	/**
	 * Here "po" carries powerOn, not a position; parseAdStatus reads it back into the same field.
	 */
	public static JSONObject putAdStatus(JSONObject json, ScreenDeviceInfo adStatus) {
		
		JSONObject astatusJSON = new JSONObject();
		try {
			astatusJSON.put("id", adStatus.guid);
			astatusJSON.put("st", adStatus.status.toString());
			astatusJSON.put("du", adStatus.duration);
			astatusJSON.put("po", adStatus.powerOn);
			astatusJSON.put("qu", adStatus.quality);
			json.put("adstatus", astatusJSON);
		} catch (Exception e) {
			return null;
		}

		return json;
	}

	////////////////////////////////////////////////////
	//
	// Maps full JSON response to device models 
	//
	////////////////////////////////////////////////////

	public static ErrorInfo parseVideoStatus(JSONObject json) {
		// A missing "vstatus" or missing keys give a default object, not null. Null is returned
		// only when a present value has the wrong type, or "st" matches no PlaybackState after
		// uppercasing ("playing" becomes PLAYING).
		ErrorInfo videoStatus = new ErrorInfo();
		
		try {
			if (json.has("vstatus")) {
				JSONObject vstatusJSON = json.getJSONObject("vstatus");
				if (vstatusJSON.has("id")) {
					videoStatus.id = vstatusJSON.getString("id");
				}
				if (vstatusJSON.has("du")) {
					videoStatus.duration = vstatusJSON.getInt("du");
				}
				if (vstatusJSON.has("po")) {
					videoStatus.position = vstatusJSON.getInt("po");
				}
				if (vstatusJSON.has("st")) {
					videoStatus.status = PlaybackState.valueOf(vstatusJSON.getString("st").toUpperCase());
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		return videoStatus;
	}

	public static AppVideo parseVideoInfo(JSONObject json) {
		AppVideo videoInfo = new AppVideo();
		try {
			if (json.has("vinfo")) {
				JSONObject vinfoJSON = json.getJSONObject("vinfo");
				if (vinfoJSON.has("id")) {
					videoInfo.setGuid(vinfoJSON.getString("id"));
				}
				if (vinfoJSON.has("url")) {
					// This writes into the stream info object of the fresh AppVideo; if that
					// object were null, the call would throw and null would be returned.
					videoInfo.getStreamInfo().setVideoURL(vinfoJSON.getString("url"));
				}
				if (vinfoJSON.has("islive")) {
					videoInfo.setLive(vinfoJSON.getBoolean("islive"));
				}
			}
		} catch (Exception e) {
			return null;
		}

		// Logs through android.util.Log, not Logger, and only on success.
		Log.i(TAG, videoInfo.toString());
		return videoInfo;
	}
	
	public static ScreenDeviceInfo parseAdStatus(JSONObject json) {
		ScreenDeviceInfo adStatus = new ScreenDeviceInfo();
		
		try {
			if (json.has("adstatus")) {
				JSONObject astatusJSON = json.getJSONObject("adstatus");
				if (astatusJSON.has("id")) {
					adStatus.guid = astatusJSON.getString("id");
				}
				if (astatusJSON.has("du")) {
					adStatus.duration = astatusJSON.getInt("du");
				}
				if (astatusJSON.has("po")) {
					adStatus.powerOn = astatusJSON.getInt("po");
				}
				if (astatusJSON.has("qu")) {
					adStatus.quality = astatusJSON.getInt("qu");
				}

				// The companion keys are only ever read, never written by putAdStatus.
				if (astatusJSON.has("ad_companion_image_url")) {
					adStatus.companionImageUrl = astatusJSON.getString("ad_companion_image_url");
				}

				if (astatusJSON.has("ad_companion_click_url")) {
					// The companion click URL is stored in the label field.
					adStatus.label = astatusJSON.getString("ad_companion_click_url");
				}

				if (astatusJSON.has("st")) {
					adStatus.status = PlaybackState.valueOf(astatusJSON.getString("st").toUpperCase());
				}
				// Logged only when an adstatus section was present.
				Logger.v(TAG,"AdStatus = " + adStatus.toString());
			}
		} catch (Exception e) {
			return null;
		}
		
		return adStatus;
	}

	public static CardStatus parseContentStatus(JSONObject json) {
		CardStatus cardStatus = new CardStatus();

		try {
			if (json.has("cstatus")) {
				// If cstatus is present but has no id, getString throws and null is returned. If
				// cstatus is absent, the default CardStatus is returned.
				cardStatus.id = json.getJSONObject("cstatus").getString("id");
			}
		} catch (Exception e) {
			return null;
		}

		Log.i(TAG, cardStatus.toString());
		return cardStatus;
	}
}
