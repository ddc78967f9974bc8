/*
 * Bridges web-page calls into audio recording, local audio picking and playback. The page first
 * calls create to register an Mp3Record under an id it chooses, then start, pause, stop and
 * release look that id up in the recorders map; each of them answers through callbackContext with
 * success or an error object, and state changes are pushed to the page as document events by
 * loading javascript URLs into the web view. takeAudio instead opens a recording screen plus a
 * background service, or an audio picker, and their results come back through onActivityResult.
 * onDestroy unregisters the receiver, stops the service and stops every recorder before the base
 * class clears its references.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.R;
import com.brarara.service.service.MediaService;
import com.zallalor.androidlame.Mp3Record;
import com.zallalor.androidlame.activity.Mp3AudioRecordActivity;
import com.zallalor.androidlame.activity.SelectAudioActivity;
import com.zallalor.androidlame.service.AudioService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class MediaController extends MundoController {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keyed by the id the page passes: create puts an entry, a reused id replaces the earlier
     * recorder in the map, release removes one entry, and onDestroy stops and clears all of them.
     */
    private HashMap<String, Mp3Record> recorders;// 录音map id:recorder
    private Vibrator vibrator;// 震动
    /**
     * Created and registered by takeAudio; onDestroy unregisters it only when it is non-null.
     */
    private AudioReceiver audioReceiver;
    /**
     * These four fields are filled by takeAudio from its options and read again by showRecording
     * and getLocalAudio, so those see whatever the last takeAudio stored, or null and 0 before any
     * call.
     */
    public String savePath;
    public String recordingTips;
    public int minDuration;
    public int maxDuration;
    public static final String TAG = "MediaController";

    /**
     * Kept so onDestroy can stop the service that takeAudio started; it stays null when takeAudio
     * went to the picker instead.
     */
    private Intent serviceIntent;

    /**
     * Status codes sent to the page as the status field of mediastatus and mediaglobalstatus
     * events.
     */
    public class MediaStatus {
        public final static int ERROR = -1;// 错误
        public final static int STARTED = 1;// 开始
        public final static int PAUSED = 2;// 暂停
        public final static int STOPPED = 3;// 结束
    }

    public class MediaAudioType {
        public final static int TYPE_LOCAL = 1;// 本地选取
        public final static int TYPE_RECORDING = 2;// 录音
    }

    /**
     * Codes sent as the code field by onError; most failures here, including missing permission
     * and recorder exceptions, are reported as INVALID_ID.
     */
    public class MediaError {
        public final static int INVALID_ID = 1;// id错误
        public final static int OTHER = 2;// 其他错误
    }

    /**
     * Turns broadcasts from the recording screen into mediaglobalstatus events that carry no id:
     * the start action maps to STARTED, and both the stop and the cancel actions map to STOPPED.
     * The action strings must match, case included, the ones added to the filter in takeAudio.
     */
    public class AudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("audiostart".equals(action)) {
                onStatusChange(MediaStatus.STARTED);
            }
            if ("AUDIOSTOP".equals(action)) {
                onStatusChange(MediaStatus.STOPPED);
            }
            if ("audiocancle".equals(action)) {
                onStatusChange(MediaStatus.STOPPED);
            }
        }

    }

    public MediaController() {
        recorders = new HashMap<String, Mp3Record>();
    }

    /**
     * 创建录音器
     */
    public void create(String id, int opt) {
        // With opt 1 and a null src the file name becomes "wcs-null.mp3", since string
        // concatenation writes null as text and a null name has no extension.
        create(id, null, opt);
    }

    public void create(String id, String src) {
        // Passes opt 0, so the call only answers success with an empty object and no recorder is
        // registered.
        create(id, src, 0);
    }

    /**
     * Passes a null savePath, leaving MediaService to pick its default audio directory.
     */
    public void create(String id, String src, int opt) {
        create(id, src, opt, null);
    }

    /**
     * 创建录音器
     */
    public void create(String id, String src, int opt, String savePath) {

        // Only opt 1 creates a recorder; opt 0 answers success with nothing else, and any other
        // value sends no callback at all.
        if (opt == 1) {
            Mp3Record.AudioRecordParams params = new Mp3Record.AudioRecordParams();
            // The file is named after src with a prefix; src without an extension gets .mp3, e.g.
            // "memo" gives "wcs-memo.mp3" while "memo.wav" stays "wcs-memo.wav".
            String fileName = "wcs-" + src;
            if (StringUtils.isEmpty(FilenameUtils.getExtension(src))) {
                fileName += ".mp3";
            }

            File audioDir = MediaService.getInstance().getAudioFilesDir(savePath);
            String filePath = audioDir.getPath() + File.separator + fileName;
            // A src whose canonical path leaves the audio directory, such as one starting with
            // "../", is rejected with an empty error object before any recorder is stored.
            if (!isInsideDir(audioDir, new File(filePath))) {
                callbackContext.error(new JsonObject());
                return;
            }
            params.filePath = filePath;
            Mp3Record recorder;
            recorder = new Mp3Record(params);
            recorders.put(id, recorder);

            JsonObject reVal = new JsonObject();
            // The page gets back the full file path the recording will be written to.
            reVal.addProperty("file", params.filePath);
            callbackContext.success(reVal);
        } else if (opt == 0) {
            JsonObject reVal = new JsonObject();
            callbackContext.success(reVal);
        }
    }

    /**
     * 当前播放位置
     */
    public void getCurrentPosition(JsonObject options) {
        String id = JsonUtil.jsonElementToString(options.get("id"));
        Mp3Record.AudioRecordParams mediaParams;
        Mp3Record recorder = recorders.get(id);
        // Position is lastTime minus startTime from the recorder's params, e.g. startTime 1000 and
        // lastTime 4500 give 3500, in whatever unit Mp3Record stores them.
        mediaParams = recorder != null ? recorder.getAudioRecordParams() : null;

        if (mediaParams != null) {
            JsonObject reVal = new JsonObject();
            reVal.addProperty("position", (mediaParams.lastTime - mediaParams.startTime));
            callbackContext.success(reVal);
        } else {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
        }

    }

    /**
     * 播放时长
     */
    public void getDuration(JsonObject options) {
        String id = JsonUtil.jsonElementToString(options.get("id"));
        Mp3Record recorder = recorders.get(id);
        Mp3Record.AudioRecordParams mediaParams = recorder != null ? recorder.getAudioRecordParams() : null;
        if (mediaParams != null) {
        } else {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
            return;
        }

        // Answers only once the recording has a start time above zero, otherwise no callback is
        // sent; timestamp is that start time itself.
        if (mediaParams.startTime > 0) {
            JsonObject reVal = new JsonObject();
            reVal.addProperty("duration", (mediaParams.lastTime - mediaParams.startTime));
            reVal.addProperty("timestamp", mediaParams.startTime);
            callbackContext.success(reVal);
        }
    }

    /**
     * 开始录音
     * 
     * @param options
     *            { number id, number sampleRate }
     */
    public void start(JsonObject options) {
        // 判断是否可用空间大于500MB
        if (!isAvailableSpace()) {
            callbackContext.error(new JsonObject());
            return;
        }
        // The recorder must already exist from create with opt 1; opt 0 registers none, so start
        // then fails with INVALID_ID.
        String id = JsonUtil.jsonElementToString(options.get("id"));
        Mp3Record recorder = recorders.get(id);
        Mp3Record.AudioRecordParams mediaParams = recorder != null ? recorder.getAudioRecordParams() : null;
        if (mediaParams == null) {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
            return;
        }
        // Each setting is written into the recorder's params before recorder.start, so it applies
        // to this run; this local maxDuration is separate from the field set by takeAudio.
        int sampleRate = JsonUtil.jsonElementToInteger(options.get("sampleRate"));
        int bitDepth = JsonUtil.jsonElementToInteger(options.get("bitDepth"));
        int channels = JsonUtil.jsonElementToInteger(options.get("channels"));
        int maxDuration = JsonUtil.jsonElementToInteger(options.get("maxDuration"));
        int volumeScale = JsonUtil.jsonElementToInteger(options.get("volumeScale"));

        mediaParams.volumeScale = volumeScale;
        mediaParams.sampleRate = sampleRate;

        mediaParams.bitDepth = bitDepth;
        mediaParams.channelCount = channels;
        mediaParams.maxDuration = maxDuration;

        Activity mActivity = webView.getMundoActivity();
        // Without microphone permission the recorder's permission request is posted to the UI
        // thread and the call fails at once, so the page has to call start again after permission
        // is granted.
        if (!recorder.hasPermission(mActivity)) {
            mActivity.runOnUiThread(() -> recorder.requestRecordPermissionDialog(mActivity));
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
            return;
        }

        try {
            // success is sent before the STARTED event, and both only after recorder.start returns
            // without Mp3RecordException.
            recorder.start();
            callbackContext.success(new JsonObject());
            onStatusChange(MediaStatus.STARTED, id);

        } catch (Mp3Record.Mp3RecordException e) {
            e.printStackTrace();
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
        }
    }

    /**
     * 暂停录音
     */
    public void pause(JsonObject options) {
        String id = JsonUtil.jsonElementToString(options.get("id"));
        Mp3Record recorder = recorders.get(id);
        if (recorder != null) {
            try {
                // The PAUSED event with this id is fired only when recorder.pause succeeds; a
                // failure replies INVALID_ID.
                recorder.pause();
                JsonObject reVal = new JsonObject();
                callbackContext.success(reVal);
                onStatusChange(MediaStatus.PAUSED, id);
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
                onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
            }
        } else {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));

        }
    }

    /**
     * 停止录音
     */
    public void stop(JsonObject options) {
        String id = JsonUtil.jsonElementToString(options.get("id"));
        Mp3Record recorder = recorders.get(id);
        if (recorder != null) {
            recorder.getAudioRecordParams();
            try {

                // The recorder stays in the map after stopping, so its params and file path remain
                // reachable until release.
                recorder.stop();

                callbackContext.success(new JsonObject());

                onStatusChange(MediaStatus.STOPPED, id);
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
                onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
            }

        } else {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));

        }

    }

    /**
     * 调整音量
     */
    public void setVolume(JsonObject options) {
        String id = JsonUtil.jsonElementToString(options.get("id"));
        int volume = JsonUtil.jsonElementToInteger(options.get("volume"));

        Mp3Record.AudioRecordParams mediaParams;
        Mp3Record recorder = recorders.get(id);
        mediaParams = recorder != null ? recorder.getAudioRecordParams() : null;
        if (mediaParams != null) {
            // The same value is applied to both channels of the player held in the recorder's
            // params.
            mediaParams.player.setVolume(volume, volume);
            JsonObject reVal = new JsonObject();
            callbackContext.success(reVal);
        } else {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
        }
    }

    /**
     * 跳转位置
     */
    public void seekTo(JsonObject options) {
        String id = JsonUtil.jsonElementToString(options.get("id"));
        int position = JsonUtil.jsonElementToInteger(options.get("position"));

        Mp3Record.AudioRecordParams mediaParams;
        Mp3Record recorder = recorders.get(id);
        mediaParams = recorder != null ? recorder.getAudioRecordParams() : null;
        if (mediaParams != null) {
            // Moves the player held in the recorder's params to position, taken as an integer from
            // the options.
            mediaParams.player.seekTo(position);
            JsonObject reVal = new JsonObject();
            callbackContext.success(reVal);
        } else {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
        }
    }

    /**
     * 释放录音器
     */
    public void release(JsonObject options) {
        String id = JsonUtil.jsonElementToString(options.get("id"));

        Mp3Record recorder = recorders.get(id);
        // Release only drops the map entry and does not call stop on the recorder.
        if (recorder == null) {
            onError(MediaError.INVALID_ID, getString(R.string.invalid_id));
        } else {
            recorders.remove(id);
            JsonObject reVal = new JsonObject();
            callbackContext.success(reVal);
        }
    }

    /**
     * 播放
     */
    public void play(JsonObject options) {
        try {
            MundoActivity mActivity = (MundoActivity) webView.getMundoActivity();
            String file = JsonUtil.jsonElementToString(options.get("file"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file), "audio/*");
            mActivity.startActivity(intent);
            callbackContext.success(new JsonObject());
        } catch (Exception e) {
            e.printStackTrace();
            onError(MediaError.OTHER, e.toString());
        }
    }

    public void record(JsonObject options) {
        MundoActivity mActivity = (MundoActivity) webView.getMundoActivity();
        try {
            int maxDuration = JsonUtil.jsonElementToInteger(options.get("maxDuration"));
            String savePath = JsonUtil.jsonElementToString(options.get("savePath"));
            String recordingTips = JsonUtil.jsonElementToString(options.get("recordingTips"));

            // Opens the recording screen with request code 0 and the resolved save directory;
            // onActivityResult handles code 0 like any code other than 2, reading the url extra
            // when isStatus is absent. If starting fails, only a toast is shown and no callback is
            // sent.
            Intent intent = new Intent(mActivity, Mp3AudioRecordActivity.class);
            intent.putExtra("path", MediaService.getInstance().getAudioFilesDir(savePath).getPath());
            intent.putExtra("recordingTips", recordingTips);
            mActivity.startActivityForResult(this, intent, 0);
        } catch (Exception e) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.msg_not_find_record_sound_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Threshold in megabytes that isAvailableSpace checks before start.
     */
    public static final int MIN_AVAILABLE_SPACE_MB = 500;

    private void fireMediaStatus(JsonObject status) {
        // The JSON text is placed inside a single-quoted JavaScript string and parsed there by
        // JSON.parse before the event fires in the page.
        webView.loadUrl("javascript:require('mundo/event').fireDocumentEvent('mediastatus',JSON.parse('" + status.toString() + "'));");
    }

    private void fireMediaGlobalStatus(JsonObject status) {
        webView.loadUrl("javascript:require('mundo/event').fireDocumentEvent('mediaglobalstatus',JSON.parse('" + status.toString() + "'));");
    }

    /**
     * Global events carry no id and come from AudioReceiver; posting to the web view runs the
     * script on the view's thread, and nothing is sent once onDestroy has cleared webView.
     */
    public void onStatusChange(int status) {
        JsonObject res = new JsonObject();
        res.addProperty("status", status);
        if (webView != null)
            webView.post(() -> fireMediaGlobalStatus(res));
    }

    /**
     * Per-recorder events carry the id so the page can tell several recorders apart.
     */
    public void onStatusChange(int status, String id) {
        JsonObject res = new JsonObject();
        res.addProperty("status", status);
        res.addProperty("id", id);
        if (webView != null)
            webView.post(() -> fireMediaStatus(res));
    }

    /**
     * Every error reply has the same shape, e.g. {"code":1,"error":"<invalid_id text>"}.
     */
    public void onError(int code, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("error", msg);

        callbackContext.error(res);
    }

    public boolean isAvailableSpace() {
        // Free space comes from showFileAvailable in MB; below 500 a long toast tells the user and
        // the method returns false. When external storage is not mounted the size is 0, so this
        // check always fails.
        double availableSpace = showFileAvailable(activity);

        if (availableSpace < MIN_AVAILABLE_SPACE_MB) {
            Toast.makeText(activity, getString(R.string.record_check_available_faild, MIN_AVAILABLE_SPACE_MB), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 外部存储剩余空间大小（MB）
     */
    public static double showFileAvailable(Context context) {
        long blockSize;
        long availableBlocks;
        double size = 0;
        // 获取sd卡根目录
        File path = Environment.getExternalStorageDirectory();
        // size stays 0 unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs sf = new StatFs(path.getAbsolutePath());
            availableBlocks = (long) sf.getAvailableBlocks();
            blockSize = sf.getBlockSize();
            // Free bytes are available blocks times block size, e.g. 131072 blocks of 4096 bytes
            // give 536870912 bytes, which the division below turns into 512.0 MB.
            size = availableBlocks * blockSize;
            Log.e("TAG", "sd卡可用空间:" + Formatter.formatFileSize(context, (long) size));
        }
        Log.e("TAG", "总存储:" + Formatter.formatFileSize(context, (long) size));
        double av = 0;
        av = size / 1024.0 / 1024.0;
        Log.e("TAG", "总存储:" + av + "MB");
        return av;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Activity mActivity = webView.getMundoActivity();
        // Only RESULT_OK results are handled; a cancelled picker or recording screen sends no
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            // isStatus defaults to -1 when absent, and the recording branch runs only in that
            // case, for any request code other than 2.
            int status = data.getIntExtra("isStatus", -1);
            // 2: 选取本地音频
            if (requestCode == 2) {
                ArrayList<String> selectAudios = data.getStringArrayListExtra("audioPath");
                JsonObject result = new JsonObject();
                JsonArray array = new JsonArray();
                // Each picked file is opened with MediaPlayer only to read its duration and
                // released at once; timestamp is the file's last-modified time minus that
                // duration, e.g. 90000 and 30000 give 60000, an estimate of when recording began.
                for (int i = 0; i < selectAudios.size(); i++) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(mActivity, Uri.parse(selectAudios.get(i)));
                    if (mediaPlayer != null) {
                        int duration = mediaPlayer.getDuration();
                        mediaPlayer.release();
                        JsonObject item = new JsonObject();
                        Date fileDate = getFileDate(selectAudios.get(i));
                        item.addProperty("audioPath", selectAudios.get(i));
                        item.addProperty("duration", duration);
                        item.addProperty("timestamp", fileDate.getTime() - duration);
                        array.add(item);
                    } else {
                        // A file MediaPlayer cannot open sends an error for that file; the loop
                        // goes on and a success with the readable files follows on the same
                        // callbackContext.
                        callbackContext.error(new JsonObject());
                    }
                }
                result.add("medias", array);
                this.callbackContext.success(result);
            } else if (status == -1) {
                String url = data.getStringExtra("url");
                MediaPlayer mediaPlayer = MediaPlayer.create(mActivity, Uri.parse(url));
                if (mediaPlayer != null) {
                    Date fileDate = getFileDate(url);
                    int duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                    JsonArray array = new JsonArray();
                    JsonObject item = new JsonObject();
                    item.addProperty("audioPath", url);
                    item.addProperty("duration", duration);
                    item.addProperty("timestamp", fileDate.getTime() - duration);
                    array.add(item);
                    // The recording result replies with a bare array of one item, unlike the
                    // picker result, which is an object wrapping a medias array.
                    this.callbackContext.success(array);
                } else {
                    callbackContext.error(new JsonObject());
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // Each cleanup step catches its own exception, such as unregisterReceiver throwing for a
        // receiver that is not registered, so one failure does not skip the rest.
        if (audioReceiver != null) {
            try {
                activity.unregisterReceiver(audioReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (serviceIntent != null) {
            try {
                activity.stopService(serviceIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 释放麦克风占用
        Collection<Mp3Record> recorderList = recorders.values();
        // Every recorder is stopped, and a stop failure is only printed so the loop still reaches
        // the others.
        for (Mp3Record item : recorderList) {
            try {
                item.stop();
            } catch (Mp3Record.Mp3RecordException e) {
                e.printStackTrace();
            }
        }
        recorders.clear();

        // super.onDestroy clears webView, activity and callbackContext, so it has to run last
        // because the steps above still use activity.
        super.onDestroy();
    }

    public void showRecording(JsonObject obj) {
        // Reopens the recording screen with the savePath and recordingTips from the last
        // takeAudio, starting it in a new task without asking for a result.
        Intent intent = new Intent(activity, Mp3AudioRecordActivity.class);
        intent.putExtra("isBack", false);
        intent.putExtra("savePath", savePath);
        intent.putExtra("recordingTips", recordingTips);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void takeAudio(JsonObject opts) {

        // A new receiver is created and registered on each call, replacing the one held in the
        // field.
        audioReceiver = new AudioReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("audiostart");
        intentFilter.addAction("AUDIOSTOP");
        intentFilter.addAction("audiocancle");
        activity.registerReceiver(audioReceiver, intentFilter);

        savePath = JsonUtil.jsonElementToString(opts.get("savePath"));
        recordingTips = JsonUtil.jsonElementToString(opts.get("recordingTips"));
        minDuration = JsonUtil.jsonElementToInteger(opts.get("minDuration"));
        maxDuration = JsonUtil.jsonElementToInteger(opts.get("maxDuration"));
        int sourceType = JsonUtil.jsonElementToInteger(opts.get("sourceType"));

        int maxCount = JsonUtil.jsonElementToInteger(opts.get("maxCount"));

        boolean selectFromSavePath = JsonUtil.jsonElementToBoolean(opts.get("selectFromSavePath"));
        boolean selectFromSystemPath = JsonUtil.jsonElementToBoolean(opts.get("selectFromSystemPath"));

        // The ignored paths are copied into a string list only to be passed on to the picker.
        JsonArray ignored = JsonUtil.jsonElementToArray(opts.get("ignoredPaths"));
        ArrayList<String> ignoredPaths = new ArrayList<>();
        for (int i = 0; i < ignored.size(); i++) {
            String ignoredPath = JsonUtil.jsonElementToString(ignored.get(i));
            ignoredPaths.add(ignoredPath);
        }
        Intent intent = new Intent();

        // Recording path: the service is started before the screen, both get the same save path
        // and duration limits, and the screen's result arrives with request code 1; otherwise the
        // picker opens with request code 2.
        if (!selectFromSavePath) {
            serviceIntent = new Intent(activity, AudioService.class);
            serviceIntent.putExtra("savePath", savePath);
            serviceIntent.putExtra("minDuration", minDuration);
            serviceIntent.putExtra("maxDuration", maxDuration);
            activity.startService(serviceIntent);

            intent.setClass(activity, Mp3AudioRecordActivity.class);
            intent.putExtra("savePath", savePath);
            intent.putExtra("recordingTips", recordingTips);
            intent.putExtra("minDuration", minDuration);
            intent.putExtra("maxDuration", maxDuration);
            activity.startActivityForResult(this, intent, 1);

        } else if (selectFromSavePath) {
            getLocalAudio(ignoredPaths, maxCount, selectFromSystemPath);
        }

    }

    /**
     * Picks a recordings folder under external storage by the upper-cased Build.BRAND; any brand
     * not listed falls back to a wcsFile folder, which is created if missing, while listed folders
     * are returned without checking they exist.
     */
    public static String getFilePath() {
        File filePath;
        File sdcard = Environment.getExternalStorageDirectory();
        String Brand = Build.BRAND.toUpperCase();
        String sysVersion = Build.VERSION.RELEASE;
        switch (Brand) {
            case "HUAWEI":
                filePath = new File(sdcard, "Sounds");
                break;
            case "OPPO":
                filePath = new File(sdcard, "Music/Recordings/Standard Recordings");
                break;
            case "MEIZU":
                filePath = new File(sdcard, "Recorder");
                break;
            case "XIAOMI":
                filePath = new File(sdcard, "MIUI/sound_recorder");
                break;
            case "HONOR":
                // For this brand the folder also depends on whether the release string equals
                // exactly "6".
                if (TextUtils.equals(sysVersion, "6")) {
                    filePath = new File(sdcard, "record");
                } else {
                    filePath = new File(sdcard, "Sounds");
                }
                break;
            case "VIVO":
                filePath = new File(sdcard, "Record");
                break;
            case "OnePlus":
                filePath = new File(sdcard, "Music/Recordings/Standard Recordings");
                break;
            case "REALME":
                filePath = new File(sdcard, "Music/Recordings/Standard Recordings");
                break;
            case "SAMSUNG":
                filePath = new File(sdcard, "Sounds");
                break;
            default:
                filePath = new File(sdcard, "wcsFile");// 录音路径
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
        }
        return filePath.getPath();
    }

    public void getLocalAudio(ArrayList<String> ignoredPaths, int maxCount, boolean selectFromSystemPath) {

        // Opens the picker with request code 2; its selected paths come back in the audioPath
        // extra and are read by onActivityResult.
        Intent audioIntent = new Intent(activity, SelectAudioActivity.class);
        audioIntent.putExtra("selectFromSavePath", true);
        audioIntent.putExtra("ignoredPaths", ignoredPaths);
        audioIntent.putExtra("savePath", savePath);
        audioIntent.putExtra("maxCount", maxCount);
        audioIntent.putExtra("minDuration", minDuration);
        audioIntent.putExtra("maxDuration", maxDuration);
        audioIntent.putExtra("selectFromSystemPath", selectFromSystemPath);
        audioIntent.putExtra("selectedAudioFolderPath", getFilePath());
        activity.startActivityForResult(this, audioIntent, 2);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; the added
     * trailing separator keeps a sibling such as /a/audio2 from matching /a/audio. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the file's last-modified time as a Date, or null when the file does not exist.
     */
    private Date getFileDate(String audioPath) {
        File audioFile = new File(audioPath);// audioPath 本地歌曲的路径
        if (audioFile.exists()) {
            return new Date(audioFile.lastModified());
        }
        return null;
    }

}
