/*
 * Wraps an Android MediaPlayer for playback and an Mp3Recorder for recording behind one start,
 * pause and stop interface, and picks between them by the mode fixed at construction. The
 * constructor resolves the source path once: record mode builds a path under the save directory
 * and rejects names that leave it, and play mode strips a file scheme from local paths. Running,
 * paused and stopped states go through setState, which reports them to the MediaController as 1, 2
 * and 3 with the object's id, while errors go to its onError. Recorder events arrive as Handler
 * messages in handleMessage, and player events arrive through the MediaPlayer listener callbacks.
 */
package com.valbetia.mundo.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.czt.mp3recorder.Mp3Recorder;
import com.google.gson.JsonObject;
import com.valbetia.mundo.controller.MediaController;
import com.valbetia.mundo.util.MundoFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AudioPlayer implements
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback {

	/**
	 * 音频播放接口实现，为两个功能一个是播放音频文件，而一个是录制音频文件
	 */
  private static final String TAG = "AudioPlayer";

  /**
   * Compared against the mode argument; isPlaybackMode treats every value other than MODE_RECORD
   * as playback.
   */
  private static final int MODE_PLAY = 0;
  private static final int MODE_RECORD = 1;

  private Mp3Recorder recorder;
  private int mode = MODE_PLAY;

  // Playback variables
  private MediaPlayer mediaPlayer;

  /**
   * Shared by both modes; pause, stop and getCurrentPosition check it before they touch the player
   * or recorder.
   */
  private STATE state = STATE.MEDIA_NONE; // State of recording or playback
  /**
   * Seek target kept by seekToPlaying while the player cannot seek yet; onPrepared applies it, and
   * startPlayer resets it to 0 once playback runs.
   */
  private int pendingSeekPosition = 0; // Position in audio
  /**
   * Cleared by startPlayer when preparePlayer returns false; onPrepared starts playback only when
   * it is false, and afterwards sets it back to true.
   */
  private boolean shouldStart = true;

  private MediaController controller; // Controller that uses this object
  private String id; // Id of object

  /**
   * In record mode an empty value is replaced by a generated name; for local playback a file
   * scheme is stripped.
   */
  private String sourcePath = ""; // File name to play or record to
  private String savePath = null; //保存录音文件的目录

  /**
   * Only set in record mode, where it is the recorder's output file; it stays null for playback.
   */
  private String absPath = null; // Absolute path of file
  private boolean fileValid = false;
  /**
   * Duration read from MediaPlayer, or -1 until a player has been prepared.
   */
  private int duration = -1;
  /**
   * Set by the recorder's start message and cleared by its failure messages; onRecordingMaxReached
   * stops a recording only while it is true.
   */
  private boolean recordingStarted = false;

  /**
   * Built with this object as its callback, so messages the recorder posts here run handleMessage
   * on the looper of the thread that created the object.
   */
  private Handler handler;

  /**
   * Constructor.
   * 
   * @param file
   *            The name of the file
   */
  public AudioPlayer(MediaController controller, String id, String file, int mode) {
    // Record mode with no explicit directory saves into MundoFileUtil's temp directory; play mode
    // passes null because savePath is not used there.
    this(controller, id, file, mode, mode == MODE_RECORD ? MundoFileUtil.getTmpDir(null).getPath() : null);
  }

   /**
   * 指定录音保存的目录
   * @param controller  控制器
   * @param id   对象id
   * @param file  文件名
   * @param mode  模式
   * @param recordFileSavePath 录音文件保存的目录
   */
  public AudioPlayer(MediaController controller, String id, String file, int mode, String recordFileSavePath) {
    this.id = id;
    this.controller = controller;
    this.sourcePath = file;
    this.handler = new Handler(this);
    this.mode = mode;
    this.savePath = recordFileSavePath;
    // Runs last because it needs mode, sourcePath and savePath already set, and it may call
    // reportError, which needs controller.
    this.resolveSource();
  }

  /**
   * 媒体文件是否可用
   */
  public boolean isFileValid() {
    return this.fileValid;
  }

  /**
   * Validates sourcePath for the current mode and sets fileValid; a rejected record path leaves
   * absPath null and sends one error to the controller.
   */
  private void resolveSource() {

    if (!isPlayMode()) { // record

      // sourcePath为空则生成随机文件名，否则要求指定路径合法
      if (StringUtils.isEmpty(this.sourcePath)) {
        // create random fileName
        UUID uuid = UUID.randomUUID();
        // For example a random UUID gives rec-<uuid>.mp3, which is then joined to savePath below.
        String fileName = "rec-" + uuid + ".mp3";
        this.sourcePath = fileName;// 录音文件采用mp3文件

      } else {
        if (this.sourcePath.startsWith("http") ||
            this.sourcePath.startsWith("https") ||
            this.sourcePath.startsWith("file://")) {
          reportError(1, "file不符合要求");
          this.fileValid = false;
          return;
        } else {
          if (this.sourcePath.startsWith("file://")) {
            reportError(1, "file不符合要求");
            this.fileValid = false;
            return;
          }

        }
      }
      // With savePath /tmp and sourcePath a.mp3 this gives /tmp/a.mp3; a name such as ../x.mp3
      // resolves outside the directory and fails the check below.
      String recordPath = this.savePath + "/" + this.sourcePath;
      if (!isInsideDirectory(this.savePath + "/", recordPath)) {
        reportError(1, "file不符合要求");
        this.fileValid = false;
        return;
      }
      this.absPath = recordPath;
      this.fileValid = true;

    } else { // play
      if (!isStreaming(this.sourcePath)) {
        this.sourcePath = MundoFileUtil.stripFileProtocol(this.sourcePath);
        this.fileValid = true;
      } else {
        this.fileValid = true;
      }
    }

  }

  public String getAbsPath() {
    return absPath;
  }

  /**
   * Compares canonical paths, so .. segments are resolved before the prefix test; any IOException
   * counts as outside.
   */
  private static boolean isInsideDirectory(String directory, String path) {
    try {
      String basePath = new File(directory).getCanonicalPath();
      String targetPath = new File(path).getCanonicalPath();
      // The trailing separator keeps a sibling such as /data/tmp2/x from matching the base
      // /data/tmp.
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return targetPath.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Start playing or recording.
   */
  public void start() {
    if (this.isPlayMode()) {
      this.startPlayer();
    } else {
      this.startDefaultRecording();
    }
  }

  /**
   * 可以根据调用方指定的参数创建录音器
   * @param sampleRate 采样率
   * @param bitDepth 设置采样精度
   * @param channles 设置采样通道数
   * @param maxDuration 最大录音时长
   */
  public void start(int sampleRate, int bitDepth, int channles, int maxDuration) {
    // Skips the mode dispatch that start() does; in play mode startRecordingInternal reports an
    // error instead of recording.
    this.startRecordingInternal(sampleRate, bitDepth, channles, maxDuration);
  }

  /**
   * Pause playing or recording.
   */
  public void pause() {
    if (this.isPlayMode()) {
      this.pausePlaying();
    } else {
      this.pauseRecording();
    }
  }

  /**
   * Stop playing or recording.
   */
  public void stop() {
    if (this.isPlayMode()) {
      this.stopPlaying();
    } else {
      this.stopRecording();
    }
  }

  /**
   * Start or resume playing audio file.
   */
  private void startPlayer() { // Start Playing
    // On the first call preparePlayer returns false even after it prepares the source, because the
    // MEDIA_NONE branch breaks out of the switch; this clears shouldStart and leaves any start to
    // onPrepared.
    if (this.preparePlayer() && this.mediaPlayer != null) {
      this.mediaPlayer.start();
      this.setState(STATE.MEDIA_RUNNING);
      this.pendingSeekPosition = 0;
    } else {
      this.shouldStart = false;
    }
  }

  public boolean isPlayMode() {

    return isPlaybackMode();
  }

  /**
   * 默认的录音器 采样率设置为 11025
   */
  private void startDefaultRecording() {
    // Defaults are 11025 Hz, 16 bit and 2 channels; -1 sets no maximum, because prepareRecorder
    // only applies a limit above 0.
    startRecordingInternal(11025, 16, 2, -1);

  }

  private void startRecordingInternal(int sampleRate, int bitDepth,
                                      int channelConfiguration, int maxDuration) {
    if (this.isPlayMode()) {
      Log.d(TAG, "AudioPlayer Error: Can't record in play mode.");
      reportError(1, "Can't record in play mode");
    } else {

      // Zero arguments fall back to the same defaults, so start(0, 0, 0, 5000) records at 11025
      // Hz, 16 bit and 2 channels with a limit of 5000.
      if (prepareRecorder(sampleRate == 0 ? 11025 : sampleRate, bitDepth == 0 ? 16 : bitDepth, channelConfiguration == 0 ? 2 : channelConfiguration, maxDuration)) {
        // Recorder state 1 leads to startRecording and state 3 to resume; for any other state
        // neither is called.
        if (this.recorder.getRecorderState() == 1)
            this.recorder.startRecording();
        else if (this.recorder.getRecorderState() == 3)
            this.recorder.resume();
        this.setState(STATE.MEDIA_RUNNING);
      }
    }
  }

  /**
   * Seek or jump to a new time in the track..
   */
  public void seekToPlaying(int milliseconds) {
    // In play mode an unready player has its position kept in pendingSeekPosition for onPrepared;
    // in record mode preparePlayer also reports an error.
    if (this.preparePlayer()) {
      this.mediaPlayer.seekTo(milliseconds);
      Log.d(TAG, "Send a onStatus update for the new seek");
    } else {
      this.pendingSeekPosition = milliseconds;
    }
  }

  /**
   * Pause playing.
   */
  public void pausePlaying() {

    // If playing, then pause
    if (this.state == STATE.MEDIA_RUNNING && this.mediaPlayer != null) {
      this.mediaPlayer.pause();
      this.setState(STATE.MEDIA_PAUSED);
    } else {
      Log.d(TAG, "AudioPlayer Error: pausePlaying() called during invalid state: " + this.state.ordinal());
    }
  }

  public void pauseRecording() {

    if (this.state == STATE.MEDIA_RUNNING && this.recorder != null) {
      this.recorder.pause();
      this.setState(STATE.MEDIA_PAUSED);
    } else {
      Log.d(TAG, "AudioPlayer Error: pauseRecording() called during invalid state: " + this.state.ordinal());
    }
  }

  /**
   * Stop playing the recording.
   */
  public void stopPlaying() {

    // Stopping is a pause plus a rewind to 0, so the prepared player can start again from the
    // beginning without a new prepare.
    if ((this.state == STATE.MEDIA_RUNNING) || (this.state == STATE.MEDIA_PAUSED)) {
      this.mediaPlayer.pause();
      this.mediaPlayer.seekTo(0);
      Log.d(TAG, "stopPlaying is calling stopped");
      this.setState(STATE.MEDIA_STOPPED);
    } else {
      Log.d(TAG, "AudioPlayer Error: stopPlaying() called during invalid state: " + this.state.ordinal());
    }
  }

  /**
   * Stop recording and save the file.
   */
  public void stopRecording() {
    if (this.recorder != null) {
        try{
      // Only a running or paused recording is stopped; an exception from the recorder is printed
      // and swallowed, and the state stays as it was.
      if ((this.state == STATE.MEDIA_RUNNING)
          || (this.state == STATE.MEDIA_PAUSED)) {
        this.recorder.stop();
        this.setState(STATE.MEDIA_STOPPED);
      }}catch(Exception ex){
            ex.printStackTrace();
        }
    }
  }

  public void setVolume(float volume) {
    // Maps a 0 to 100 scale onto MediaPlayer's 0.0 to 1.0 per channel, so 50 gives 0.5 on both; a
    // player must already exist.
    this.mediaPlayer.setVolume(volume / 100, volume / 100);
  }

  /**
   * Record mode asks the recorder; with a player the cached duration is returned; otherwise
   * startPlayer creates one, which fills duration at once for a local file, while a stream still
   * returns -1 until onPrepared.
   */
  public int getDuration() {
    int dur = -1;

    // Without a player yet, start playback to load the file and its duration.
      if (this.mode == MODE_RECORD) {
          dur = this.recorder.getDuration();
      }else if (this.mediaPlayer!=null) {
          dur=this.duration;
      }
      else {
      this.shouldStart = true;
      this.startPlayer();
      dur = this.duration;
    }

    return dur;
  }

  public int getCurrentPosition() {
    int curPos = -1;

    // In any other state, stopped included, -1 is returned without touching the player or
    // recorder.
    if ((this.state == STATE.MEDIA_RUNNING) || (this.state == STATE.MEDIA_PAUSED)) {
        if (isPlayMode()) {
            curPos = this.mediaPlayer.getCurrentPosition();
          } else {
            curPos = this.recorder.getCurrentPostion();
          }
    }

    return curPos;
  }

  /**
   * 录音准备工作
   * @param sampleRate 设置采样率
   */
  private boolean prepareRecorder(int sampleRate, int bitDepth, int channles, int maxDuration) {
    // The recorder is built once with the first call's parameters; later calls, such as a resume
    // after a pause, reuse it and ignore new arguments, and every path returns true.
    if (this.recorder == null) {
        this.recorder = new Mp3Recorder(handler, sampleRate, bitDepth, channles);
        this.recorder.setOutputFile(this.absPath);
        // 设置最大录音时长
        if (maxDuration > 0) {
            this.recorder.setmMaxDuration(maxDuration);
            this.recorder.setOnMaxDurationReachedListener(this::onRecordingMaxReached);
        }
        this.recorder.prepare();
      }
      return true;


  }

    /**
     * Invoked by the recorder once the limit set in prepareRecorder is reached; it stops only a
     * running recording whose start message has arrived.
     */
    final void onRecordingMaxReached() {
        if ((this.state == STATE.MEDIA_RUNNING) &&  recordingStarted) {
            this.recorder.stop();
            this.setState(STATE.MEDIA_STOPPED);
        }
    }

  /**
   * Load playback file.
   */
  private boolean preparePlayer() {

    // Record mode reports an error and falls through to return false.
    if (!this.isPlayMode()) {
      Log.d(TAG, "AudioPlayer Error: Can't play in record mode.");
      reportError(1, "Can't play in record mode");
    } else {
      switch (this.state) {
        case MEDIA_NONE:
          // Reuses an existing player; after onError it is null, so a new one is created here.
          if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
          }
          try {
            prepareMediaSource();
          } catch (Exception ex) {
            ex.printStackTrace();
            reportError(1, "播放失败");
          }
          break;
        case MEDIA_LOADING:
          Log.d(TAG, "AudioPlayer Loading: startPlaying() called during media preparation: " + STATE.MEDIA_STARTING.ordinal());
          this.shouldStart = false;
          break;
        case MEDIA_STARTING:
        case MEDIA_RUNNING:
        case MEDIA_PAUSED:
          return true;
        // A stopped player is rewound and held paused, so the caller can call start again from
        // position 0.
        case MEDIA_STOPPED:
          this.mediaPlayer.seekTo(0);
          this.mediaPlayer.pause();
          return true;
        default:
          Log.d(TAG, "AudioPlayer Error: startPlaying() called during invalid state: " + this.state);
      }
    }
    return false;
  }

  private void prepareMediaSource() throws IOException {
    // Streams prepare asynchronously, so the listener is set before prepareAsync and the state is
    // MEDIA_STARTING until onPrepared; local files prepare inline and duration is read straight
    // away.
    if (isStreaming(this.sourcePath)) {
      this.mediaPlayer.setDataSource(this.sourcePath);
      this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.setState(STATE.MEDIA_STARTING);
      this.mediaPlayer.setOnPreparedListener(this);
      this.mediaPlayer.prepareAsync();
    } else {
      this.mediaPlayer.setDataSource(this.sourcePath);
      this.mediaPlayer.setOnPreparedListener(this);
      this.mediaPlayer.prepare();
      this.setState(STATE.MEDIA_STARTING);
      this.duration = this.mediaPlayer.getDuration();
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Listen for playback completion
    mediaPlayer.setOnCompletionListener(this);

    // seek to any location received while not prepared
    this.seekToPlaying(this.pendingSeekPosition);

    // If start playing after prepared
    if (!this.shouldStart) {
      mediaPlayer.start();
      this.setState(STATE.MEDIA_RUNNING);
      this.pendingSeekPosition = 0;
    } else {
      this.setState(STATE.MEDIA_STARTING);
    }
    this.duration = this.mediaPlayer.getDuration();
    JsonObject json=new JsonObject();
    json.addProperty("duration",this.duration);
    // The controller receives the duration as a JSON object with a single duration property each
    // time preparation completes.
    controller.onSucess(json);//准备完成后通知控制器时长
    Log.e(TAG,"duration after prepare:" + this.duration);
    // reset shouldStart
    this.shouldStart = true;

  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    Log.d(TAG, "on completion is calling stopped");
    this.setState(STATE.MEDIA_STOPPED);
  }

  /**
   * The controller is told only on a real change and before the field is assigned; MEDIA_NONE and
   * MEDIA_STARTING are set without any notification.
   */
  private void setState(STATE state) {
    if (this.state != state) {
      switch (state) {
        case MEDIA_RUNNING:
          notifyStatusChange(1);
          break;
        case MEDIA_PAUSED:
          notifyStatusChange(2);
          break;
        case MEDIA_STOPPED:
          notifyStatusChange(3);
          break;
        default:
          break;
      }
    }
    this.state = state;
  }

  private boolean isPlaybackMode() {
    boolean playback = true;
    switch (this.mode) {
      case MODE_RECORD:
        playback = false;
        break;
      case MODE_PLAY:
      default:
        break;
    }
    return playback;
  }

  /**
   * Determine if URL is the network or a local folder.
   * 
   * @param file
   *            The URL to test for network
   */
  public boolean isStreaming(String file) {
    // Matches the scheme anywhere in the string, not only at its start; any path with neither
    // scheme is played from disk.
    if (file.contains("http://") || file.contains("https://")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Release all audio player resources.
   */
  public void destroy() {
    // Stop any play or record
    if (this.mediaPlayer != null) {
      // MediaPlayer.stop is called only from running or paused; release then frees the player in
      // every state, and null marks it gone.
      if ((this.state == STATE.MEDIA_RUNNING) || (this.state == STATE.MEDIA_PAUSED)) {
        this.mediaPlayer.stop();
        this.setState(STATE.MEDIA_STOPPED);
      }
      this.mediaPlayer.release();
      this.mediaPlayer = null;
    }
    if (this.recorder != null) {
      // stopRecording stops a running or paused recording before the recorder is released.
      this.stopRecording();
      this.recorder.release();
      this.recorder = null;
    }
  }

  private void reportError(int code, String error) {
    this.controller.onError(code, error);
  }

  private void notifyStatusChange(int status) {
    this.controller.onStatusChange(status, this.id);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Messages 6 and 7 write MEDIA_NONE straight to the field, so no status is sent, and they drop
    // the recorder so the next start builds a new one.
    switch (msg.what) {
      case 0: // recording started
        recordingStarted = true;
          JsonObject obj=new JsonObject();
          // An empty JSON object tells the controller that recording has started.
          this.controller.onSucess(obj);
          break;
      case 6: { // no recording permission
        recordingStarted = false;
        Log.e(TAG, "没有录音权限");
        // clear recorder
        this.state = STATE.MEDIA_NONE;
        this.recorder.release();
        this.recorder = null;
        reportError(1, "未取得录音权限");
        break;
      }
      case 7: { // recording failed
        recordingStarted = false;
        this.state = STATE.MEDIA_NONE;
        stopRecording();
        this.recorder.release();
        this.recorder = null;
        Log.e(TAG, "录音失败");
        reportError(1, "录音失败");
        break;
      }
      default:
        break;
    }
    // Returning false lets the Handler go on to its own handleMessage.
    return false;
  }

  /**
   * The released player is dropped and the state goes back to MEDIA_NONE, so a later start
   * prepares a new player.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    mediaPlayer.stop();
    mediaPlayer.release();
    mediaPlayer = null;
    this.setState(STATE.MEDIA_NONE);
    reportError(2, "播放出错");
    // Reports error code 2, unlike the code 1 used for preparation and recording failures.
    return false;
  }

  /**
   * The ordinals of these values appear in the debug log messages above.
   */
  public enum STATE {
    MEDIA_NONE,
    MEDIA_STARTING,
    MEDIA_RUNNING,
    MEDIA_PAUSED,
    MEDIA_STOPPED,
    MEDIA_LOADING
  }

}
