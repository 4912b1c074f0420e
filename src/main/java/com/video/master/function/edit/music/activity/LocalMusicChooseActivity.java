/*
 * Lists local audio entries, plays a looping preview of the tapped one, and hands the chosen track
 * back to the editor. onCreate builds the views and starts loading from AudioCacheManager. The
 * result passes through onMusicLoaded and showEntries into audioEntries and the adapter. Selection
 * is kept in each AudioEntry's mIsSelected flag, which this activity shares with
 * LocalMusicAdapter, and in selectedIndex. The use button copies the entry's content URI into the
 * music cache directory, posts a MusicChosenEvent and finishes. The player is created lazily by
 * ensureMusicPlayer and released on back or destroy; all subscriptions sit in disposables.
 */
package com.video.master.function.edit.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.ad.view.TopAdHolder;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.audio.AudioEntry;
import com.video.master.base.activity.BaseActivity;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.music.UriMusicPlayer;
import com.video.master.function.edit.music.adapter.LocalMusicAdapter;
import com.video.master.function.edit.music.cache.AudioCacheManager;
import com.video.master.function.edit.music.cache.MusicFolderCache;
import com.video.master.function.edit.music.cache.ScanProgressDialog;
import com.video.master.function.edit.music.volume.MusicChosenEvent;
import com.video.master.function.videolist.extract.ExtractActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.HashUtils;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalMusicChooseActivity extends BaseActivity implements LocalMusicAdapter.OnItemClickListener,
        View.OnClickListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private View useButton;
    /**
     * Position in audioEntries of the entry last toggled on; it is set only on selection and is
     * read by useSelectedMusic, which is reachable only while the use button is visible.
     */
    private int selectedIndex;

    /**
     * Replaced by the list given to showEntries, which is the same list object the adapter holds,
     * so flag changes made here appear after a notifyDataSetChanged.
     */
    private List<AudioEntry> audioEntries = new ArrayList<>();

    private LocalMusicAdapter adapter;
    private UriMusicPlayer musicPlayer;
    private ScanProgressDialog loadingDialog = null;

    private boolean entriesLoaded = false;

    /**
     * Holds the load and choose subscriptions so onDestroy can dispose them all at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private View backButton;

    /**
     * Only the first non-empty load changes the flag; later calls leave it true.
     */
    private void markEntriesLoaded() {
        if (!entriesLoaded) {
            entriesLoaded = true;
        }
    }

    private void loadLocalMusic() {
        ensureMusicPlayer();
        DebugLog.debug("Video_Edit_localMusic", "开始加载音乐任务");
        // The scan dialog is shown only when AudioCacheManager reports no cache yet.
        if (!AudioCacheManager.INSTANCE.hasCache()) {
            showLoadingDialog();
        }
        Disposable disposable = AudioCacheManager.INSTANCE.loadAudioEntries(this)
                .subscribe(entries -> {
                    // The final count is pushed to the dialog before the list is shown, so the
                    // dialog displays the number found.
                    onLoadProgress(entries.size());
                    onMusicLoaded(entries);
                }, e -> {
                    e.printStackTrace();
                    // On failure, null is passed on, and showEntries treats it like an empty
                    // result by showing the empty view.
                    onMusicLoaded(null);
                });
        disposables.add(disposable);
    }

    /**
     * Idempotent, and called from several places because the back paths null the field after
     * releasing the player.
     */
    private void ensureMusicPlayer() {
        if (musicPlayer == null) {
            musicPlayer = new UriMusicPlayer();
            musicPlayer.setLooping(true);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.local_music_chooser_back_btn);
        recyclerView = (RecyclerView) findViewById(R.id.local_music_chooser_recycler_view);
        emptyView = findViewById(R.id.local_music_chooser_empty);
        useButton = findViewById(R.id.rl_local_music_use);

        recyclerView.setLayoutManager(new BaseLinearLayoutManager(this));
        adapter = new LocalMusicAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        useButton.setOnClickListener(this);

        // Clears every selection flag, stops and releases the player, then finishes with the same
        // transition as onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (AudioEntry entry : audioEntries) {
                    if (entry == null) {
                        continue;
                    }
                    entry.mIsSelected = false;
                }
                adapter.notifyDataSetChanged();

                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
                finish();
                overridePendingTransition(R.anim.base_fragment_enter, R.anim.base_fragment_exit);
            }
        });
        findViewById(R.id.tv_extract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsTools.uploadEvent("c0000_edit_music_extract_click");
                ExtractActivity.start(LocalMusicChooseActivity.this, false);
            }
        });
    }

    /**
     * A null or empty list only switches to the empty view; audioEntries and the adapter keep
     * their previous contents.
     */
    private void showEntries(List<AudioEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            ensureMusicPlayer();
            // While a preview is playing, the entry whose uri matches the player's is marked and
            // all others are cleared, so a reload keeps the highlight. When nothing plays, the
            // flags are left as they arrived.
            if (musicPlayer.isPlaying() && musicPlayer.getUri() != null) {
                for (AudioEntry entry : entries) {
                    if (musicPlayer.getUri().equals(entry.uri)) {
                        entry.mIsSelected = true;
                    } else {
                        entry.mIsSelected = false;
                    }
                }
            }
            audioEntries = entries;
            adapter.setEntries(entries);
            markEntriesLoaded();
        }
    }

    /**
     * Builds two chains that run one after the other. cleanTask deletes stale files from the music
     * cache directory. checkTask makes sure a cached copy of this entry exists, named md5 of the
     * uri string plus "." plus the extension, and then reports the result on the main thread.
     */
    private void chooseEntry(AudioEntry entry) {
        // One timestamp is shared by the age test and by the touch on the cached file.
        long now = new Date().getTime();
        Observable<File> cleanTask = Observable.just(StoragePaths.getMusicCacheDir(this))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(file -> Observable.fromArray(file.listFiles())) // 查到文件夹下所有子文件
                .filter(file -> {
                    Uri uri = entry.uri;
                    String extension = FileUtils2.getExtension(LocalMusicChooseActivity.this, uri);
                    String md5Url = HashUtils.md5(uri.toString());
                    String name =  md5Url + "." + extension;
                    // The file belonging to this entry is never deleted here, whatever its age;
                    // checkTask then refreshes its timestamp.
                    if (name.equals(file.getName())) {
                        return false;
                    }
                    // The limit is 24*60*60*1000 = 86,400,000 ms. A file modified 25 hours ago is
                    // 90,000,000 ms old and is deleted; one modified 23 hours ago stays.
                    return now - file.lastModified() > (long) 24 * 60 * 60 * 1000;
                })
                .doOnNext(file -> file.delete());

        Observable<AudioEntry> checkTask = Observable.just(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(audioEntry -> {
                    Uri uri = audioEntry.uri;
                    String extension = FileUtils2.getExtension(LocalMusicChooseActivity.this, uri);
                    String md5Url = HashUtils.md5(uri.toString());
                    String name =  md5Url + "." + extension;
                    File file = new File(StoragePaths.getMusicCacheDir(LocalMusicChooseActivity.this), name);
                    if (file.exists()) {
                        // Touching the file makes the next cleanup see it as fresh.
                        file.setLastModified(now);
                        audioEntry.fileUrl = file.getAbsolutePath();
                    } else {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        if (inputStream != null) {
                            // Bytes are written to a .tmp file and then renamed, so a half-written
                            // copy never sits under the final name that the exists() check relies
                            // on.
                            File tempFile = new File(file.getPath() + ".tmp");
                            try (InputStream in = inputStream;
                                 FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                                byte[] buffer = new byte[4096];
                                int read;
                                while ((read = in.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, read);
                                }
                                outputStream.flush();
                            }
                            // If the rename fails the temp file is removed; fileUrl still points
                            // to the missing final path, so doOnComplete shows the file_not_exist
                            // toast.
                            if (!tempFile.renameTo(file)) {
                                tempFile.delete();
                            }
                        }
                        // This is also reached when openInputStream returns null, which likewise
                        // ends in the file_not_exist toast.
                        audioEntry.fileUrl = file.getAbsolutePath();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    ToastUtils2.show(WowApplication.getApplication(), R.string.video_edit_open_failed);
                })
                .doOnComplete(() -> {
                    if (FileUtils2.isFileExists(entry.fileUrl)) {
                        DebugLog.debug("Video_Edit_localMusic", "click item: " + entry.title + " " + entry.fileUrl);
                        finish();
                        overridePendingTransition(R.anim.base_fragment_enter, R.anim.base_fragment_exit);
                        EventBusHelper.postEvent(new MusicChosenEvent(null, null, entry.fileUrl, entry.title));
                        EditStatistics.reportMusicLocUse();
                    } else {
                        ToastUtils2.show(WowApplication.getApplication(), R.string.file_not_exist);
                    }
                });
        // concat subscribes to checkTask only after cleanTask completes, so deletion never
        // overlaps the copy. Emitted items are ignored; only errors are reported.
        disposables.add(Observable.concat(cleanTask, checkTask)
                .subscribe(o -> {
                }, e -> {
                    ToastUtils2.show(WowApplication.getApplication(), R.string.video_edit_open_failed);
                }));
    }

    /**
     * Rejects entries whose fileUrl file is missing. Otherwise it clears every other entry and
     * toggles this one, so tapping the playing entry again deselects it, hides the use button and
     * stops playback.
     */
    @Override
    public void onItemClick(View view, int position) {
        AudioEntry entry = audioEntries.get(position);
        if (!new File(entry.fileUrl).exists()) {
            ToastUtils2.show(this, R.string.video_list_open_file_error);
            return;
        }
        for (AudioEntry acce : audioEntries) {
            if (!acce.equals(entry)) {
                acce.mIsSelected = false;
            }
        }
        entry.mIsSelected = !entry.mIsSelected;
        if (entry.mIsSelected) {
            selectedIndex = position;
            useButton.setVisibility(View.VISIBLE);
        } else {
            useButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        ensureMusicPlayer();
        if (entry.mIsSelected) {
            // Selecting starts a looping preview of the entry's content URI.
            musicPlayer.load(entry.uri);
            EditStatistics.reportMusicLocPl();
        } else {
            musicPlayer.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair is handled. The path comes from the
        // "key_music_path" extra and is posted without a title.
        if (requestCode == 9494 && resultCode == 9495) {
            String path = data.getStringExtra("key_music_path");
            finish();
            overridePendingTransition(R.anim.base_fragment_enter, R.anim.base_fragment_exit);
            EventBusHelper.postEvent(new MusicChosenEvent(null, null, path));
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back navigation first; the selection reset and player release
        // follow.
        super.onBackPressed();

        for (AudioEntry entry : audioEntries) {
            if (entry == null) {
                continue;
            }
            entry.mIsSelected = false;
        }
        adapter.notifyDataSetChanged();

        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        overridePendingTransition(R.anim.base_fragment_enter, R.anim.base_fragment_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(useButton)) {
            useSelectedMusic();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_chooser);
        new TopAdHolder(this);

        initViews();
        loadLocalMusic();
    }

    /**
     * Releases the player and disposes pending load or copy subscriptions, so their callbacks are
     * not delivered afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        disposables.dispose();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recreates the player if a back path released it.
        ensureMusicPlayer();
    }

    /**
     * Leaving the screen clears all selections and hides the use button. It stops playback but
     * keeps the player, so the list shows nothing selected on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        for (AudioEntry entry : audioEntries) {
            if (entry == null) {
                continue;
            }
            entry.mIsSelected = false;
        }
        adapter.notifyDataSetChanged();
        useButton.setVisibility(View.GONE);

        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    public void useSelectedMusic() {
        // The preview is stopped before the entry is checked and copied.
        musicPlayer.stop();
        
        final AudioEntry entry = audioEntries.get(selectedIndex);
        if (!new File(entry.fileUrl).exists()) {
            ToastUtils2.show(this, R.string.video_list_open_file_error);
            return;
        }
        chooseEntry(entry);
    }

    public void onMusicLoaded(List<AudioEntry> entries) {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            // When the scan dialog is up, it is notified before the list replaces it.
            this.loadingDialog.markSwitchingAnim();
        }
        showEntries(entries);
    }

    public void onLoadProgress(int progress) {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            loadingDialog.setFoundCount(progress);
        }
    }

    /**
     * The dialog is built once and reused. Its cancel listener asks MusicFolderCache to stop
     * scanning.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ScanProgressDialog(LocalMusicChooseActivity.this, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicFolderCache.getInstance().cancelScan();
                }
            });
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
