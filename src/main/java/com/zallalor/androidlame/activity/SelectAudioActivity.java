/*
 * Shows a list of audio files for the user to pick from, lets each be previewed with its own
 * player, and returns the chosen paths to the caller. onCreate runs init, which reads the intent
 * extras, scans the save folder (and optionally a second folder) into audioUrls, then builds one
 * prepared MediaPlayer and one list row per file. Row callbacks share the selection list
 * audioPaths, the maxNum limit and the position-keyed player map. Confirming returns the selection
 * as the "audioPath" extra; back or up finishes without setting a result, and onDestroy stops and
 * releases every player.
 */
package com.zallalor.androidlame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.brarara.core.LabaActivity;
import com.brarara.service.service.MediaService;
import com.zallalor.androidlame.AudioUtils;
import com.zallalor.androidlame.R;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

//布局屏同事包括进行音频的播放和取消播放以及选中
public class SelectAudioActivity extends LabaActivity {
    /**
     * Paths the user has ticked, a subset of audioUrls in tick order; created in initListView and
     * returned on confirm.
     */
    private ArrayList<String> audioPaths;
    /**
     * Every listed file path; its index is the list position and the key of that row's player.
     */
    private ArrayList<String> audioUrls;
    private Button btnOk;
    private String absFolderPath;
    private String selectedFolderPath;
    private String savePath;
    /**
     * Selection limit from the "maxCount" extra: -1 when the extra is absent (no limit), 0 hides
     * the bottom docker.
     */
    private int maxNum;
    private View docker;

    private boolean selectFromSavePath;
    private boolean selectFromSystemPath;
    private ArrayList<String> ignoredPathsList;


    private List<Map<String, Object>> listData;
    /**
     * One player per row, keyed by the row index as a string ("0", "1", ...), so keys always run
     * contiguously from 0 to size-1.
     */
    private HashMap<String, MediaPlayer> mMediaPlayer;
    /**
     * Holds only the most recently started progress poller; earlier ones keep running until their
     * player stops.
     */
    private Thread thread;

    /**
     * Moves a row's SeekBar along with its player, polling every 100 ms until the player stops
     * playing (pause or completion ends the loop).
     */
    public static class SeekBarThread implements Runnable {
        private final SeekBar mSeekBar;
        private final MediaPlayer mMediaPlayer;

        public SeekBarThread(SeekBar seekBar, MediaPlayer mediaPlayer) {
            mSeekBar = seekBar;
            mMediaPlayer = mediaPlayer;
        }

        @Override
        public void run() {
            try {
                while (mMediaPlayer.isPlaying()) {
                    mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IllegalStateException e) {
                // The player was released while this loop was still polling it.
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);
        init();
    }

    /**
     * Order matters: audioUrls must exist before searchAudio fills it, and the extras must be read
     * before the docker and the scan use maxNum and the folder flags.
     */
    private void init() {
        initGlobalVar();
        initView();
        getExtraData();
        settingActionBar();
        processDockerView();

        searchAudio();
        initListView();
    }

    private void processDockerView() {
        // Only a limit of exactly 0 hides the docker; -1 (unlimited) and positive limits show it.
        if (maxNum == 0) {
            docker.setVisibility(View.GONE);
        } else {
            docker.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("UseSparseArrays")
    private void getExtraData() {
        Intent intent = getIntent();
        maxNum = intent.getIntExtra("maxCount", -1);
        String intentAudioPath = getIntent().getStringExtra("selectedAudioFolderPath");
        // savePath is still unset on first creation, so it is taken from the "savePath" extra.
        if (savePath == null)
            savePath = getIntent().getStringExtra("savePath");
        File audioFilesDir = MediaService.getInstance().getAudioFilesDir(savePath);
        File selectedFilesDir = MediaService.getInstance().getAudioFilesDir(intentAudioPath);
        // An explicit folder from the intent replaces the directory that MediaService resolved for
        // it.
        if (intentAudioPath != null)
            selectedFilesDir = new File(intentAudioPath);
        absFolderPath = audioFilesDir.getAbsolutePath();
        selectedFolderPath = selectedFilesDir.getAbsolutePath();

        selectFromSavePath = intent.getBooleanExtra("selectFromSavePath", false);
        selectFromSystemPath = getIntent().getBooleanExtra("selectFromSystemPath", false);
        // Paths in this list are excluded from the scan by exact absolute-path match.
        ignoredPathsList = intent.getStringArrayListExtra("ignoredPaths");
        if (ignoredPathsList == null)
            ignoredPathsList = new ArrayList<>();
    }

    private void initGlobalVar() {
        audioUrls = new ArrayList<>();
        mMediaPlayer = new HashMap<>();
    }

    private void searchAudio() {
        // Nothing is scanned, and the list stays empty, unless selectFromSavePath is set and the
        // save folder path is non-empty.
        if (selectFromSavePath) {
            if (StringUtils.isNotEmpty(absFolderPath)) {
                searchAudioPathFromAbsolutePath();
            }
        }
    }

    /**
     * Lists only the top level of each folder (no recursion) and sorts each folder newest first,
     * so saved files always come before files from the second folder.
     */
    private void searchAudioPathFromAbsolutePath() {
        //遍历名称数据后的路径读取音频数据的路径,将路径保存在对应的数组里面，并且保证音频隐藏的文件的不要遍历
        Collection<File> savedFiles = FileUtils.listFiles(
                new File(absFolderPath),
                new String[]{"mp3"}, false);//得到的文件集合
        List<File> savedFileList = new ArrayList<File>(savedFiles);
        Collections.sort(savedFileList, new ComparatorByLastModified());
        for (File file : savedFileList) {
            String realFilePath = file.getAbsolutePath();
            if (realFilePath.endsWith(".mp3") && ignoredPathsList.indexOf(realFilePath) == -1) {
                audioUrls.add(realFilePath);//在这里展示音频的真实路径
            }
        }

        //系统音乐
        if (selectFromSystemPath) {
            Collection<File> files = FileUtils.listFiles(
                    new File(selectedFolderPath),
                    new String[]{"mp3", "MP3", "m4a", "AAC", "aac", "ogg", "amr"}, false);//得到的文件集合
            List<File> fileList = new ArrayList<File>(files);
            Collections.sort(fileList, new ComparatorByLastModified());
            for (File file : fileList) {
                String realFilePath = file.getAbsolutePath();
                if ((realFilePath.endsWith(".mp3") || realFilePath.endsWith(".MP3")
                        || realFilePath.endsWith(".m4a") || realFilePath.endsWith(".AAC")
                        || realFilePath.endsWith(".aac") || realFilePath.endsWith(".ogg")
                        || realFilePath.endsWith(".amr")) && ignoredPathsList.indexOf(realFilePath) == -1) {
                    audioUrls.add(realFilePath);//在这里展示音频的真实路径
                }
            }
        }
    }

    private void initView() {
        docker = findViewById(R.id.docker);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> confirmSelection(v));
        // The OK button starts disabled because nothing is selected yet.
        disablePreviewAndOkBtn();
    }


    /**
     * Orders files by last-modified time, newest first: for times 2000 and 1000 the difference is
     * 1000 > 0, so compare returns -1 and the 2000 file sorts ahead.
     */
    public static class ComparatorByLastModified implements Comparator<File> {
        private ComparatorByLastModified() {
        }

        // 按最后修改时间从新到旧排序
        @Override
        public int compare(File o1, File o2) {
            // Comparing the sign of the difference rather than returning it avoids truncating a
            // long to int.
            long diff = o1.lastModified() - o2.lastModified();
            if (diff > 0)
                return -1;
            else if (diff == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    private void setResultAndFinish(ArrayList<String> selectedAudioPaths) {
        // A null list reports a cancelled result; otherwise the paths go back under the
        // "audioPath" extra with RESULT_OK.
        if (selectedAudioPaths != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("audioPath", selectedAudioPaths);
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    //这里进行音频播放
    private void initListView() {
        ListView listView = findViewById(R.id.listview_item_select_audio);
        audioPaths = new ArrayList<>();
        //创建两个数组记录音频的创建时间以及时长
        String[] createTime = new String[audioUrls.size()];
        String[] str_duration = new String[audioUrls.size()];
        //设置数据和组件的对应关系
        listData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < audioUrls.size(); i++) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // Each file is prepared up front so its duration can be shown in the row before
                // any playback.
                mediaPlayer.reset();
                //这里获取音频数据应该在获取时计算出来的路径数据获取
                mediaPlayer.setDataSource(audioUrls.get(i));
                mediaPlayer.prepare();
                str_duration[i] = AudioUtils.showTime(mediaPlayer.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //每一个位置都是一个播放器（类来实现不同的数据的播放）
            mMediaPlayer.put("" + i, mediaPlayer);

            //使用SimpleAdapter按照布局属性直接将数据加入到布局文件或者控件中
            createTime[i] = AudioUtils.formatLastModified(audioUrls.get(i));
            Map<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("creatTime", createTime[i]);
            itemData.put("filePath", audioUrls.get(i));
            itemData.put("duration", str_duration[i]);
            listData.add(itemData);
        }
        listView.setAdapter(new SimpleAdapter(this, listData, R.layout.audio_select_item,
                new String[]{"creatTime", "duration"},
                new int[]{
                        R.id.audio_create_time,
                        R.id.max_progress
                }) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View props = super.getView(position, convertView, parent);
                CheckBox checkBox = props.findViewById(R.id.audio_checkbox);
                ImageView play_start = props.findViewById(R.id.audio_play);
                SeekBar seekBar = props.findViewById(R.id.audio_seekbar);
                TextView current_progress = props.findViewById(R.id.current_progress);
                // Views are recycled, so the old listener is cleared before setting the checked
                // state; otherwise setChecked would fire onCheckChanged and add or remove a path
                // for this row.
                checkBox.setOnCheckedChangeListener(null);
                // Checked state comes from audioPaths, not from the view, so it survives
                // scrolling.
                checkBox.setChecked(audioPaths.contains(audioUrls.get(position)));
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(position, buttonView, isChecked));
                checkBox.setOnTouchListener((v, event) -> onItemTouch(position, v, event));
                //这里表示图片的点击播放暂停ímage按钮的点击事件
                play_start.setOnClickListener(v -> togglePlayback(position, play_start, seekBar, current_progress, v));

                //拖动改变
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // A drag first sets the bar's maximum to the track length so the progress
                        // maps to milliseconds, then seeks the player; updates from the poller
                        // only refresh the time text.
                        if (fromUser) {
                            seekBar.setMax(mMediaPlayer.get(String.valueOf(position)).getDuration());
                            mMediaPlayer.get(String.valueOf(position)).seekTo(progress);
                            current_progress.setText(AudioUtils.showTime(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition()));
                        } else
                            current_progress.setText(AudioUtils.showTime(mMediaPlayer.get(String.valueOf(position)).getCurrentPosition()));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                return props;
            }

            // Consuming the touch stops the checkbox from toggling; this happens only when the row
            // is unticked, a limit is set and it is already reached. With maxNum 3 and 3 ticked, 3
            // > 3 is false, so a toast is shown and true is returned; unticking a ticked row is
            // never blocked.
            private boolean onItemTouch(int position, View v, MotionEvent event) {
                if (audioPaths.indexOf(audioUrls.get(position)) == -1) {
                    if (maxNum == -1) {
                    } else if (maxNum > audioPaths.size()) {
                    } else {
                        CharSequence selectPrompt = Phrase.from(SelectAudioActivity.this, R.string.msg_selected_audio_limit).put("maxnum", maxNum).format();
                        Toast.makeText(SelectAudioActivity.this, selectPrompt.toString(), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }

            // A playing player is paused, which also ends its poller loop; otherwise it resumes or
            // starts, a new poller is launched, and a completion listener resets the icon, bar and
            // time text.
            private void togglePlayback(int position, ImageView imageView, SeekBar seekBar, TextView current_progress, View v) {
                if (mMediaPlayer.get(String.valueOf(position)).isPlaying()) {
                    mMediaPlayer.get(String.valueOf(position)).pause();
                    imageView.setImageResource(R.drawable.normal_record_ic_resume_dis);
                } else {
                    // A position above zero means a paused track, so it resumes without resetting
                    // the bar maximum; at zero playback starts fresh and the maximum is set to the
                    // duration.
                    if (mMediaPlayer.get(String.valueOf(position)).getCurrentPosition() > 0) {
                        mMediaPlayer.get(String.valueOf(position)).start();
                        imageView.setImageResource(R.drawable.normal_record_ic_pause);
                        thread = new Thread(new SeekBarThread(seekBar, mMediaPlayer.get(String.valueOf(position))));
                        thread.start();// 启动线程
                        mMediaPlayer.get(String.valueOf(position)).setOnCompletionListener(mp -> {
                            imageView.setImageResource(R.drawable.normal_record_ic_resume_dis);
                            seekBar.setProgress(0);
                            current_progress.setText("00:00");
                        });
                    } else {
                        mMediaPlayer.get(String.valueOf(position)).start();
                        imageView.setImageResource(R.drawable.normal_record_ic_pause);
                        seekBar.setMax(mMediaPlayer.get(String.valueOf(position)).getDuration());
                        //播放音频的时候最大长度的设置
                        thread = new Thread(new SeekBarThread(seekBar, mMediaPlayer.get(String.valueOf(position))));
                        thread.start();// 启动线程
                        mMediaPlayer.get(String.valueOf(position)).setOnCompletionListener(mp -> {
                            imageView.setImageResource(R.drawable.normal_record_ic_resume_dis);
                            seekBar.setProgress(0);
                            current_progress.setText("00:00");
                        });
                    }
                }
            }

            // Keeps audioPaths and the OK button in step: the button shows the count, for example
            // "(2)" with two ticked, and is disabled again when the count drops to zero.
            private void onCheckChanged(int position, CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    audioPaths.add(audioUrls.get(position));
                    enablePreviewAndOkBtn(audioPaths.size());
                } else {
                    audioPaths.remove(audioUrls.get(position));
                    if (audioPaths.size() == 0) {
                        disablePreviewAndOkBtn();
                    } else {
                        enablePreviewAndOkBtn(audioPaths.size());
                    }
                }
            }

        });

    }

    private void confirmSelection(View view) {
        setResultAndFinish(audioPaths);
    }

    /**
     * The plain confirm label is restored when nothing is selected.
     */
    private void disablePreviewAndOkBtn() {
        btnOk.setEnabled(false);
        btnOk.setText(R.string.confirm);
    }

    private void enablePreviewAndOkBtn(int numOfAudios) {
        btnOk.setEnabled(true);
        CharSequence okButtonText = Phrase.from(SelectAudioActivity.this, R.string.button_ok_with_audio_count).put("count", "(" + numOfAudios + ")").format();
        btnOk.setText(okButtonText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back: the activity finishes without setting a result, so
            // the caller sees a cancelled result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void settingActionBar() {
        // Replaces the default title with a centred custom text view and shows an up arrow instead
        // of the app icon.
        TextView customTitleTextView = (TextView) getLayoutInflater().inflate(R.layout.actionbar_title_textview, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        customTitleTextView.setText(R.string.msg_select_audio);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.CENTER);
        actionBar.setCustomView(customTitleTextView, layoutParams);
    }

    @Override
    public void onDestroy() {
        // Iterates keys 0 to size-1, which match the contiguous keys created in initListView, so
        // every player is stopped and released.
        for (int i = 0; i < mMediaPlayer.size(); i++) {
            mMediaPlayer.get(String.valueOf(i)).stop();
            mMediaPlayer.get(String.valueOf(i)).release();
        }
        super.onDestroy();
    }
}
