/*
 * Holds the chosen magic video theme as LiveData and switches themes by id, looking each one up in
 * MagicVideoListCache. switchTheme first passes the candidate through an interceptor chain headed
 * by a same-theme check. A theme whose files are ready is applied at once. Otherwise it becomes
 * pendingData and downloadObserver applies it when its download reports status 0. One observer
 * instance serves every download, so it is detached from the previous LiveData before each new
 * observation and again when the ViewModel is cleared.
 */
package com.video.master.function.magicvideo.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.interceptor.ThemeSwitchInterceptor;
import com.video.master.function.magicvideo.manager.MagicVideoDownloadManager;
import com.video.master.function.magicvideo.manager.MagicVideoListCache;
import com.video.master.utils.log.DebugLog;

public class MagicVideoThemeViewModel extends AndroidViewModel {
    /**
     * 上一个被选中的魔法主题ID
     */
    private int selectedMagicId = -1;

    private MutableLiveData<MagicVideoListData> themeLiveData = new MutableLiveData<>();
    @Nullable
    private MagicVideoListData pendingData; // 待下载完成后修改

    /**
     * Rejects a switch to the theme already shown, comparing by magic id. Any other theme goes on
     * to the interceptors added through addInterceptor.
     */
    private ThemeSwitchInterceptor interceptor = new ThemeSwitchInterceptor() {
        @Override
        public boolean intercept(MagicVideoListData magicVideoListData) {
            MagicVideoListData data = themeLiveData.getValue();
            boolean sameTheme = data != null && data.sameMagicId(magicVideoListData);
            return sameTheme || interceptNext(magicVideoListData);
        }
    };

    /**
     * Null states and other statuses are ignored, so the observer stays attached until status 0
     * arrives or unobserveDownload removes it.
     */
    private Observer<DownloadState2> downloadObserver = state -> {
        if (state != null && state.getStatus() == 0) {
            if (pendingData != null) {
                applyTheme(pendingData);
            }
        }
    };

    public MagicVideoThemeViewModel(@NonNull Application application) {
        super(application);
    }

    @Nullable
    private MagicVideoListData findListData(int magicId) {
        return MagicVideoListCache.getInstance().findById(magicId);
    }

    private void applyTheme(MagicVideoListData data) {
        // Must run while pendingData is still set, so the observer leaves the downloading theme's
        // LiveData. Clearing pendingData first would make it target the current theme instead.
        unobserveDownload();
        pendingData = null;

        MagicVideoListData oldTheme = themeLiveData.getValue();
        if (oldTheme != null) {
            oldTheme.getViewStatus().setChecked(false);
            // Records the theme being replaced: switching from theme 3 to theme 5 leaves
            // selectedMagicId at 3.
            selectedMagicId = oldTheme.getMagicId();
        }

        data.getViewStatus().setChecked(true);
        // postValue delivers later on the main thread, so getValue may still return the old theme
        // right after this call.
        themeLiveData.postValue(data);
    }

    /**
     * Removes the shared observer from the download LiveData of the pending theme, or else of the
     * theme currently shown. Does nothing while neither is set.
     */
    private void unobserveDownload() {
        MagicVideoListData oldData = pendingData != null ? pendingData : themeLiveData.getValue();
        if (oldData == null) {
            return;
        }
        final int magicId = oldData.getMagicId();
        MagicVideoDownloadManager.getInstance().getDownloadLiveData(magicId).removeObserver(downloadObserver);
    }

    public int getSelectedMagicId() {
        return selectedMagicId;
    }

    public MutableLiveData<MagicVideoListData> getThemeLiveData() {
        return themeLiveData;
    }

    public void addInterceptor(ThemeSwitchInterceptor interceptor) {
        this.interceptor.append(interceptor);
    }

    public void switchTheme(int magicId) {
        MagicVideoListData newData = findListData(magicId);
        if (newData == null) {
            DebugLog.debug("MagicVideoTheme", "主题列表数据异常或Id不正确");
            return;
        }

        if (interceptor.intercept(newData)) {
            DebugLog.debug("MagicVideoTheme", "主题切换被拦截, 不作响应");
            return;
        }

        if (newData.getFilePathData().isFileReady()) {
            DebugLog.debug("MagicVideoTheme", "切换主题:" + magicId);
            applyTheme(newData);
        } else {
            // Detaches from any earlier pending download before replacing it. Switching from A to
            // B while A downloads therefore never applies A when it finishes.
            unobserveDownload();
            pendingData = newData;
            DebugLog.debug("MagicVideoTheme", "切换主题, 该主题需要下载:" + magicId);
            // observeForever has no lifecycle owner, so only unobserveDownload detaches it,
            // including the call in onCleared.
            MagicVideoDownloadManager.getInstance().startDownload(magicId).observeForever(downloadObserver);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        unobserveDownload();
        interceptor.clear();
        MagicVideoDownloadManager.getInstance().release();
    }
}
