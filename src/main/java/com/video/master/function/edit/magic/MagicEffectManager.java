/*
 * Singleton that coordinates the magic-pen overlay views on a video being edited. It keeps the
 * views in creation order, the selected bean and its loaded config, and per-bean caches of configs
 * and scales keyed by the paint key parsed as an int, plus a thread pool for load and preload
 * tasks. selectBean reuses a cached config and posts an EffectChangedEvent, or starts a
 * MagicLoadTask for beans not seen before; postEffectChanged caches the config, and createView
 * builds new views from it. markCount takes a snapshot of the view count, so hasNewViews and
 * removeNewViews act only on views added after it, while playback calls move every view through
 * applyProgress and updateViews.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.VideoEditBitmapManager;
import com.video.master.function.edit.magic.loader.MagicLoadTask;
import com.video.master.function.edit.magic.loader.PreloadMagicTask;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MagicEffectManager {
    /**
     * Set from the holder on the first getInstance call, which is also when init runs.
     */
    private static MagicEffectManager instance;
    /**
     * Oldest first; views at index lastCount and above were added after the last markCount.
     */
    private ArrayList<MagicGifImageView> views;
    private MagicPenConfig currentEffect;
    private MagicGifBean currentBean;
    /**
     * lastCount is the view count saved by markCount; activeCount counts tracked views created
     * since the last collectNames, reset or cancelAll, and removals lower it.
     */
    private int lastCount, activeCount;
    /**
     * When busy is true, applyProgress only seeks the newest active view; showViews clears busy.
     */
    private boolean enabled, ready, pendingSave, busy;
    /**
     * Loaded configs keyed by integer paint key, so reselecting a bean skips reloading it.
     */
    private SparseArray<MagicPenConfig> effectCache;
    /**
     * Preload tasks started by startBlendTask; cancelAll cancels them and empties the set.
     */
    private Set<PreloadMagicTask> runningTasks;
    private SparseArray<Float> scales;
    private Executor executor;
    private Context context;

    private MagicEffectManager() {
        views = new ArrayList<>();
        effectCache = new SparseArray<>();
        enabled = true;
        lastCount = 0;
    }

    /**
     * Scans from the newest view back and returns the index of the first view whose
     * getReachedStart is false, or -1 when the list is empty or no view qualifies.
     */
    private int findLastActiveIndex() {
        if (!views.isEmpty()) {
            for(int i = views.size() - 1; i >= 0; i--) {
                if (!views.get(i).getReachedStart()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The holder class is loaded, and the instance built, only when getInstance first reads it.
     */
    private static class SingletonHolder {
        private static MagicEffectManager instance = new MagicEffectManager();
    }

    public static MagicEffectManager getInstance() {
        if (instance == null) {
            instance = SingletonHolder.instance;
            instance.init();
        }
        return instance;
    }

    /**
     * Three core threads with an unbounded LinkedBlockingQueue: ThreadPoolExecutor adds threads
     * beyond the core size only when the queue is full, so at most three tasks run at a time and
     * the rest wait.
     */
    private void init() {
        context = WowApplication.getApplication();
        int concurrencyNumber = 3;
        int maxThread = 200;
        executor = new ThreadPoolExecutor(concurrencyNumber, maxThread, 10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        runningTasks = new HashSet<>();
        scales = new SparseArray<>();
    }

    public void applyProgress(int position) {
        // Normally every view gets a keyframe at the position and is seeked there; when busy, the
        // first pass seeks only the newest active view and stops, so no keyframes are added.
        for (int i = 0; i < views.size(); i++) {
            if (busy) {
                views.get(findLastActiveIndex()).seekTo(position, true);
                break;
            }
            views.get(i).addKeyframe(position);
            views.get(i).seekTo(position, true);
        }
    }

    void startBlendTask(int offset, ArrayList<String> sources, String dest, MagicGifBean bean) {
        // Takes the three sources that follow offset, wrapping around the list; for example,
        // offset 4 with five sources picks indices 0, 1 and 2. The list must not be empty, or the
        // modulo throws.
        ArrayList<String> images = new ArrayList<>(3);
        for (int i = 1; i <= 3; i++) {
            images.add(sources.get((offset + i) % sources.size()));
        }
        ArrayList<String> targets = new ArrayList<>(1);
        targets.add(dest);
        PreloadMagicTask task = new PreloadMagicTask(null, null, bean);
        runningTasks.add(task);
        // The task receives two lists, the source images and a one-element list holding the
        // destination.
        task.executeOnExecutor(executor, new ArrayList[]{images, targets});
    }

    public boolean hasNewViews() {
        // Also true when views were removed after markCount, because any difference in size
        // counts.
        return lastCount != views.size();
    }

    public void commitEffects() {
        // Earlier Magic records are removed first, and then one record per tracked view is added,
        // so two views of the same bean give two records; subscribed beans are recorded as VIP
        // functions.
        WowFunctionManager.removeFunction(WowFunction.Magic);
        for (int i = 0; i < views.size(); i++) {
            MagicGifBean bean = views.get(i).getMagicPenViewBean();
            String id = bean.getPaintKey();
            String name = views.get(i).getMagicPenViewBean().getPaintName();
            if(bean.isSubscribed()) {
                WowFunctionManager.recordVipFunction(WowFunction.create(id, name, WowFunction.Magic));
            } else {
                WowFunctionManager.recordFunction(WowFunction.create(id, name, WowFunction.Magic));
            }
        }
    }

    public boolean showViews() {
        // Returns false when there are no views; otherwise all views become visible and busy is
        // cleared.
        if(views.size() == 0) {
            return false;
        }
        for(int i = 0;i< views.size();i++){
            views.get(i).setVisibility(View.VISIBLE);
        }
        busy = false;
        return true;
    }

    public void layoutViews(int videoWidth, int videoHeight) {
        int surfaceViewWidth = 0, surfaceViewHeight = 0, offsetX = 0, offsetY = 0;
        for (int i = 0; i < views.size(); i++) {
            int[] pos = new int[2];
            MagicGifImageView view = views.get(i);
            // Surface size and centring offsets come from the first view that reports a non-zero
            // surface width; views before it are skipped.
            if (surfaceViewWidth == 0) {
                surfaceViewWidth = view.getSurfaceViewWidth();
                surfaceViewHeight = view.getSurfaceViewHeight();
                int parentWidth = view.getScreenWidth();
                int parentHeight = view.getScreenHeight();
                offsetX = (parentWidth - surfaceViewWidth) / 2;
                offsetY = (parentHeight - surfaceViewHeight) / 2;
            }
            if (surfaceViewWidth == 0) {
                continue;
            }
            view.getLocationOnScreen(pos);
            // Maps the view's screen position into video pixels with integer arithmetic: a
            // 1080-wide parent and a 720-wide surface give an offset of 180, so a view at x 540
            // with a 1920-wide video lands at (540-180)*1920/720 = 960.
            int x = (pos[0]  - offsetX) * videoWidth / surfaceViewWidth;
            int y = (pos[1]  - offsetY) * videoHeight / surfaceViewHeight;
            view.setX(x);
            view.setY(y);
            view.rescale(videoWidth, videoHeight);
        }
    }

    public void setVideoSize(int width, int height) {
        for (int i = 0; i < views.size(); i++) {
            MagicGifImageView view = views.get(i);
            view.setVideoWidth(width);
            view.setVideoHeight(height);
        }
    }

    public void updateViews(int visibility, int position, boolean reset) {
        for (int i = 0; i < views.size(); i++) {
            // Only INVISIBLE and GONE change visibility; any other value leaves visibility as it
            // is and seeks each view to the position instead.
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                views.get(i).setVisibility(visibility);
            } else {
                views.get(i).seekTo(position, reset);
            }
        }
    }

    public void reset() {
        // Clears the selection, both caches and the view list, but unlike cancelAll it does not
        // detach the views from their parents or cancel tasks.
        currentBean = null;
        currentEffect = null;
        effectCache.clear();
        scales.clear();
        views.clear();
        ready = false;
        activeCount = 0;
    }

    public void collectNames(boolean flag) {
        // Walks the activeCount newest views, newest first, joining names and keys with "*", and
        // then sets activeCount to zero.
        if (activeCount == 0) {
            return;
        }
        StringBuilder nameBuilder = new StringBuilder();
        StringBuilder idBuilder = new StringBuilder();
        for(int i = 1;i <= activeCount; i++){
            MagicGifImageView view = views.get(views.size() - i);
            if (i != 1) {
                nameBuilder.append("*");
                idBuilder.append("*");
            }
            nameBuilder.append(view.getMagicPenViewBean().getPaintName());
            idBuilder.append(view.getMagicPenViewBean().getPaintKey());
        }
        activeCount = 0;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void postEffectChanged(MagicPenConfig effect, boolean update) {
        // Does nothing without a selected bean; the paint key must parse as an int or a
        // NumberFormatException is thrown, and the event's first field receives the paint name.
        if (currentBean == null) {
            return;
        }
        int beanId = Integer.parseInt(currentBean.getPaintKey());
        effectCache.put(beanId, effect);
        currentEffect = effect;
        EventBusHelper.postEvent(new EffectChangedEvent(currentBean.getPaintName(), currentBean.getPaintKey(), update));
    }

    public void selectBean(MagicGifBean bean, ViewGroup container) {
        // With a cached config, the event's flag is true only when the selection changes. Without
        // one, the bean becomes current but currentEffect keeps its previous value while
        // MagicLoadTask loads the GIF frames.
        int beanId = Integer.parseInt(bean.getPaintKey());
        if (effectCache.get(beanId) != null) {
            currentEffect = effectCache.get(beanId);
            if (currentBean != bean) {
                currentBean = bean;
                MagicEffectManager.getInstance().postEffectChanged(currentEffect, true);
            } else {
                MagicEffectManager.getInstance().postEffectChanged(currentEffect, false);
            }
        } else {
            currentBean = bean;
            new MagicLoadTask(container, bean, null).executeOnExecutor(executor, bean.getGifFramePath());
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPendingSave() {
        return pendingSave;
    }

    public void setPendingSave(boolean pendingSave) {
        this.pendingSave = pendingSave;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setViewAlpha(Long id, long position) {
        // The long position is cast to int, so values beyond the int range wrap.
        MagicGifImageView view = findViewByTag(id);
        if (view != null) {
            view.shiftKeys((int) position);
        }
    }

    public void setViewProgress(Long id, long position) {
        MagicGifImageView view = findViewByTag(id);
        if (view != null) {
            view.removeAfter((int) position);
        }
    }

    public void resetViews() {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).cancelPending();
        }
    }

    public void markCount() {
        // Snapshot used by hasNewViews, removeNewViews and getLastCount.
        lastCount = views.size();
    }

    public void cacheBitmap(String path, Bitmap bitmap) {
        VideoEditBitmapManager.Instance.put(path, bitmap);
    }

    public void cancelAll() {
        // cancel(false) does not interrupt tasks that have already started. The shared bitmap
        // cache is cleared and every view is detached, while the selection and the config and
        // scale caches remain.
        if (runningTasks != null) {
            for(PreloadMagicTask task: runningTasks) {
                task.cancel(false);
            }
            runningTasks.clear();
        }
        VideoEditBitmapManager.Instance.clear();
        for (int i = 0;i < views.size();i++){
            ViewGroup parent = (ViewGroup) views.get(i).getParent();
            MagicGifImageView view = views.get(i);
            if (view != null && parent != null) {
                parent.removeView(view);
            }
        }
        views.clear();
        activeCount = 0;
    }

    public void clearSelection() {
        currentEffect = null;
        currentBean = null;
    }

    public void clearScales() {
        scales.clear();
    }

    public boolean setOpacity(int opacity) {
        // Passes the value to each view's updateReachedStart; the method returns false both for an
        // empty list and after the update.
        if(views.size() == 0) {
            return false;
        }
        for (int i = 0; i < views.size(); i++) {
            views.get(i).updateReachedStart(opacity);
        }
        return false;
    }

    public void removeNewViews() {
        // Returns early when ListUtils does not accept lastCount as an index into views.
        if (!ListUtils.isValidIndex(views, lastCount)) {
            return;
        }
        List<MagicGifImageView> tmpList = new ArrayList<>();
        // Removed views are collected and then taken out after the loop, so indices stay valid
        // during the scan; views that have no parent stay in the list.
        for(int i = lastCount; i < views.size(); i++){
            MagicGifImageView view = views.get(i);
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null){
                parent.removeView(view);
                tmpList.add(view);
                if(activeCount > 0) activeCount -= 1;
            }
        }
        views.removeAll(tmpList);
    }

    public void removeViewsByTag(Long id){
        List<MagicGifImageView> tmpList = new ArrayList<>();
        for(int i = 0; i < views.size(); i++){
            MagicGifImageView imageView = views.get(i);
            // Tags are cast to Long, so a view tagged with any other type throws here; every match
            // that has a parent is detached and dropped.
            if(Objects.equals((Long) imageView.getTag(), id)){
                ViewGroup parent = (ViewGroup) imageView.getParent();
                if(parent != null){
                    parent.removeView(imageView);
                    tmpList.add(imageView);
                    if(activeCount > 0) activeCount -= 1;
                }
            }
        }
        views.removeAll(tmpList);

    }

    public boolean removeLastView(){
        // Removes the newest active view from the list. If it was attached, it is detached, every
        // remaining view whose getReachedStart is true is also removed, activeCount drops by one
        // for each, and the result is true. An unattached view is still dropped from the list, but
        // the result is false.
        if(views.size() == 0) return false;
        int index = findLastActiveIndex();
        if (index < 0) return false;
        //当前顶层线条动画
        MagicGifImageView imageView = views.get(index);
        views.remove(index);
        activeCount -= 1;
        if(imageView != null && imageView.getParent() != null){
            ((ViewGroup)(imageView.getParent())).removeView(imageView);
            List<MagicGifImageView> tmpList = new ArrayList<>();
            for(int i = 0;i< views.size();i++){
                MagicGifImageView imageView2 = views.get(i);
                if(imageView2.getReachedStart()){
                    tmpList.add(imageView2);
                    if (imageView2.getParent() != null) {
                        ((ViewGroup)(imageView2.getParent())).removeView(imageView2);
                    }
                    activeCount -= 1;
                }
            }
            for(int i = 0;i< tmpList.size();i++){
                views.removeAll(tmpList);
            }
            tmpList.clear();
            return true;
        }
        return false;
    }

    @Nullable
    public MagicGifImageView findViewByTag(Long tag) {
        // Returns the first view whose Long tag equals the argument; a null tag matches a view
        // whose tag is null.
        for (MagicGifImageView view: views) {
            if (Objects.equals((Long) view.getTag(), tag)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Posted through EventBusHelper each time a config is cached for the selected bean; it holds
     * the bean's name, its key and the update flag.
     */
    public class EffectChangedEvent {
        private String path;
        private String id;
        private boolean enabled;

        EffectChangedEvent(String path, String id, boolean enabled) {
            this.path = path;
            this.id = id;
            this.enabled = enabled;
        }

        public String getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public int countActive() {
        // Counts the views whose getReachedStart is false, the same test findLastActiveIndex uses.
        int count = 0;
        for (int i = 0; i < views.size(); i++) {
            if (!views.get(i).getReachedStart()) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<MagicEffectParams> collectParams() {
        // Joins every view's paint list in view order, oldest view first.
        ArrayList<MagicEffectParams> params = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            params.addAll(views.get(i).buildPaintList());
        }
        return params;
    }

    public Bitmap getCachedBitmap(String path) {
       return VideoEditBitmapManager.Instance.get(path);
    }


    public MagicPenConfig getCurrentEffect() {
        return currentEffect;
    }

    public MagicGifBean getCurrentBean() {
        return currentBean;
    }

    MagicGifImageView createView(boolean singlePaint) {
        // Returns null until a config has been selected. With singlePaint the view is built but
        // not tracked, so later removals, commits and playback calls skip it.
        if (currentEffect == null) {
            return null;
        }
        Context applicationContext = WowApplication.getApplication();
        MagicGifImageView imageView = new MagicGifImageView(applicationContext);
        imageView.setBeans(currentEffect, currentBean);
        imageView.showFrame(0);
        if (!singlePaint) {
            views.add(imageView);
            activeCount += 1;
        }
        return imageView;
    }

    public int getLastCount() {
        return lastCount;
    }

    public Float getScale() {
        // Null when no bean is selected or no scale has been stored for its key.
        if (currentBean == null) {
            return null;
        }
        return scales.get(Integer.parseInt(currentBean.getPaintKey()));
    }

    private int currentClip;
    private int clipCount;

    /** The player reports the clip it plays (1-based) and the edit's clip count here. */
    public void setCurrentClip(int currentClip) {
        this.currentClip = currentClip;
    }

    public void setClipCount(int clipCount) {
        this.clipCount = clipCount;
    }

    public void setScale(float newScale) {
        // Ignored when no bean is selected; the key must parse as an int.
        if (currentBean != null) {
            scales.put(Integer.parseInt(currentBean.getPaintKey()), newScale);
        }
    }

    public void setEnabled(boolean enabled) {
        // Intentionally empty.
    }

}
