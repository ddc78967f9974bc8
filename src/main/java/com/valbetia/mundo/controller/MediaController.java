/*
 * Keeps AudioPlayer instances keyed by a caller-supplied id, from create until release or
 * onDestroy. Each action reads "id" from its params, looks up the player and replies through
 * callbackContext. A missing player gets an error object with a code and a message. Mode 1 players
 * get a save directory resolved under the app's directories, and their start takes sample rate,
 * bit depth, channels and maximum duration. AudioPlayer is given this controller and reports back
 * through onError, onSucess and onStatusChange, which posts a "mediastatus" document event into
 * the web view.
 */
package com.valbetia.mundo.controller;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.valbetia.mundo.media.AudioPlayer;
import com.valbetia.mundo.util.MundoFileUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class MediaController extends MundoController {
	protected static final String							TAG						= MediaController.class.getSimpleName();
	/**
	 * One player per id. A create with an id already present reuses that player and ignores the
	 * new file, mode and savePath.
	 */
	private HashMap<String, AudioPlayer>					players					= new HashMap<String, AudioPlayer>();

	public void create(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		String file = JsonUtil.jsonElementToString(parmas.get("file"));
		int mode = JsonUtil.jsonElementToInteger(parmas.get("mode"));
		String savePath = JsonUtil.jsonElementToString(parmas.get("savePath"));
		create(id, file, mode, savePath);
	}

	public void create(String id, int mode) {
		create(id, null, mode);
	}

	public void create(String id, String file) {
		create(id, file, 0);
	}

	public void create(String id, String file, int mode) {
		create(id, file, mode, null);
	}

	/**
	 * A null player means construction failed and gives ERROR_FAILED. Mode 1 replies with the
	 * absolute path only when the file is valid, mode 0 replies with an empty object, and any
	 * other mode sends no reply.
	 */
	public void create(String id, String file, int mode, String savePath) {
		AudioPlayer player = getOrCreatePlayer(id, file, mode, savePath);
		if (player == null) {
			onError(MediaError.ERROR_FAILED, "创建失败");
			return;
		}
		if (mode == 1) {
			if (player.isFileValid()) {
				JsonObject json = new JsonObject();
				json.addProperty("file", player.getAbsPath());
				callbackContext.success(json);
			}
		} else if (mode == 0) {
			JsonObject json = new JsonObject();
			callbackContext.success(json);
		}
	}

	/**
	 * Replies only when the duration is positive; otherwise no callback is sent for a known id.
	 */
	public void getDuration(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		AudioPlayer player = players.get(id);
		if (player == null) {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		} else if (player.getDuration() > 0) {
			JsonObject json = new JsonObject();
			json.addProperty("duration", player.getDuration());
			callbackContext.success(json);
		}
	}

	public void setVolume(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		int volume = JsonUtil.jsonElementToInteger(parmas.get("volume"));
		AudioPlayer player = players.get(id);
		if (player != null) {
			player.setVolume(volume);
			JsonObject json = new JsonObject();
			callbackContext.success(json);
		} else {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		}
	}

	public void seekTo(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		int position = JsonUtil.jsonElementToInteger(parmas.get("position"));
		AudioPlayer player = players.get(id);
		if (player != null) {
			player.seekToPlaying(position);
			JsonObject json = new JsonObject();
			callbackContext.success(json);
		} else {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		}
	}

	public void getCurrentPosition(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		AudioPlayer player = players.get(id);
		if (player != null) {
			JsonObject json = new JsonObject();
			json.addProperty("position", player.getCurrentPosition());
			callbackContext.success(json);
		} else {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		}
	}

	public void start(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		AudioPlayer player = players.get(id);
		if (player != null) {
			if (player.isPlayMode()) {
				player.start();
				JsonObject json = new JsonObject();
				callbackContext.success(json);
			} else {
				int sampleRate = JsonUtil.jsonElementToInteger(parmas.get("sampleRate"));
				int bitDepth = JsonUtil.jsonElementToInteger(parmas.get("bitDepth"));
				int channels = JsonUtil.jsonElementToInteger(parmas.get("channels"));
				int maxDuration = JsonUtil.jsonElementToInteger(parmas.get("maxDuration"));
				player.start(sampleRate, bitDepth, channels, maxDuration);
			}
		} else {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		}
	}

	public void pause(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		AudioPlayer player = players.get(id);
		if (player != null) {
			player.pause();
			JsonObject json = new JsonObject();
			callbackContext.success(json);
		} else {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		}
	}

	public void stop(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		AudioPlayer player = players.get(id);
		if (player != null) {
			player.stop();
			JsonObject json = new JsonObject();
			callbackContext.success(json);
		} else {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		}
	}

	public void release(JsonObject parmas) {
		String id = JsonUtil.jsonElementToString(parmas.get("id"));
		// Removing before destroy means a second release of the same id reports ERROR_INVALID_ID
		// and frees the id for a new create.
		AudioPlayer audio = players.remove(id);
		if (audio == null) {
			onError(MediaError.ERROR_INVALID_ID, "id无效");
		} else {
			audio.destroy();
			JsonObject json = new JsonObject();
			callbackContext.success(json);
		}
	}

	@Override
	public void onDestroy() {
		// The temp directory is deleted before super.onDestroy, because getTmpDirPath needs
		// webView, which the base class nulls.
		MundoFileUtil.deleteDirectory(getTmpDirPath());
		for (AudioPlayer audio : players.values()) {
			audio.destroy();
		}
		players.clear();
		super.onDestroy();
	}

	/**
	 * An empty savePath in mode 1 falls back to the temp directory. Any exception from path
	 * resolution or the AudioPlayer constructor is printed and leaves player null, and the player
	 * is stored only after construction succeeds.
	 */
	private AudioPlayer getOrCreatePlayer(String id, String file, int mode, String savePath) {
		AudioPlayer player = players.get(id);
		if (player == null) {
			try {
				if (mode == 1) {
					if (StringUtils.isEmpty(savePath)) {
						savePath = getTmpDirPath();
					} else {
						savePath = resolveSavePath(savePath);
					}
				}
				player = new AudioPlayer(this, id, file, mode, savePath);
				players.put(id, player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return player;
	}

	public void onError(int code, String error) {
		JsonObject msg = new JsonObject();
		msg.addProperty("code", code);
		msg.addProperty("error", error);
		callbackContext.error(msg);
	}

	public void onSucess(JsonObject obj) {
		callbackContext.success(obj);
	}

	/**
	 * Posted to the web view's thread. After onDestroy has nulled webView the event is dropped.
	 */
	public void onStatusChange(int status, String id) {
		JsonObject obj = new JsonObject();
		obj.addProperty("status", status);
		obj.addProperty("id", id);
		if (webView != null) {
			webView.post(() -> sendStatusEvent(obj));
		}
	}

	private void sendStatusEvent(JsonObject object) {
		// The JSON text goes inside a single-quoted JavaScript string. For status 1 and id "a" the
		// page runs fireDocumentEvent('mediastatus',JSON.parse('{"status":1,"id":"a"}')).
		webView.loadUrl("javascript:require('mundo/event').fireDocumentEvent('mediastatus',JSON.parse('" + object.toString() + "'));");
	}

	private String getTmpDirPath() {
		Activity act = webView.getMundoActivity();
		return MundoFileUtil.getTmpDir(act).getPath();
	}

	/**
	 * A non-empty path with any ".." segment throws, which getOrCreatePlayer turns into a null
	 * player. Otherwise it maps to a directory under the app via getAssignmentDir.
	 */
	private String resolveSavePath(String savePath) {
		Activity act = webView.getMundoActivity();
		String path;
		if (StringUtils.isNotEmpty(savePath)) {
			if (hasParentSegment(savePath)) {
				throw new IllegalArgumentException("savePath无效");
			}
			path = MundoFileUtil.getAssignmentDir(act, savePath).getPath();
		} else {
			path = getTmpDirPath();
		}
		return path;
	}

	private static boolean hasParentSegment(String relativePath) {
		// Splits on both '/' and '\'. "rec/../x" yields the segment ".." and is rejected, while
		// "a..b" is one ordinary segment.
		for (String segment : relativePath.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

	// 音频状态类
	public class MediaStatus {
		/**
		 * Status codes for the status field of the mediastatus event.
		 */
		public static final int STATUS_PLAYING = 1;
		public static final int STATUS_PAUSED = 2;
		public static final int STATUS_STOPPED = 3;
	}

	// 音频错误类
	public class MediaError {
		/**
		 * Error codes sent as the "code" property by onError.
		 */
		public static final int ERROR_INVALID_ID = 1;
		public static final int ERROR_FAILED = 2;
	}
}
