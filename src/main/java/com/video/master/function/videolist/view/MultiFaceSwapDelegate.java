/*
 * Drives the face-swap bottom bar: it shows up to three template faces, each paired with one
 * chosen photo, lets the user pick the active pair, swap neighbouring pairs and confirm. The bar
 * is set up by attachBar, which loads the template images and starts restoring a cached pairing
 * from a file in the external cache directory. After that, the list screen calls toggleSelect to
 * check that a photo has exactly one large enough face, and setData to push the new selection,
 * which is compared with the previous one to find the single photo added or removed. Face
 * rectangles are kept in a map keyed by Uri and shared with a worker thread. Each change to the
 * pairing is written back to the cache file so it can be restored later.
 */
package com.video.master.function.videolist.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.magicvideo.tensorflow.FaceRect;
import com.video.master.function.template.entity.FaceSwapTemplate;
import com.video.master.function.videolist.FaceRectCache;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.ui.CircleStrokeImageView;
import com.video.master.utils.ContextUtils;
import com.video.master.utils.DensityUtils2;
import com.video.master.utils.ListUtils;
import com.video.master.utils.SafeArrayList;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.LogUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MultiFaceSwapDelegate implements EditDelegate, View.OnClickListener {
    private final static String TAG = "MultiFaceSwapDelegate";

    /**
     * Number of template photos, read in attachBar; only this many slots are used for selection,
     * reading and saving.
     */
    private int templateCount = 0;

    private VideoListBottomBar bottomBar;
    private VideoListFragmentActivity activity;
    private FaceSwapTemplate faceSwapTemplate;
    private VideoListBottomBar.BottomEditListener actionListener;

    private ImageView templateImage1;
    private ImageView templateImage2;
    private ImageView templateImage3;

    private ImageView srcImage1;
    private ImageView srcImage2;
    private ImageView srcImage3;

    private ImageView toggleButton12;
    private ImageView toggleButton23;

    private ImageView confirmButton;

    /**
     * Slot that the next newly added photo goes into; setupSlots starts it at slot 0, and clicks
     * or selectNextEmptySlot move it.
     */
    private TemplateSlot selectedSlot;

    /**
     * Non-null photos from the last setData call, in the caller's order; it is compared with the
     * next call's list to find what changed.
     */
    private final List<ThumbnailBean> selectedBeans = new SafeArrayList<>();

    /**
     * Scratch list reused by computeChangedBean so the diff does not allocate a new list each
     * time.
     */
    private final List<ThumbnailBean> tempBeans = new ArrayList<>();
    private final FaceRectCache faceDetector = new FaceRectCache();

    private final List<TemplateSlot> slots = new ArrayList<>();

    /**
     * Face rectangle per photo Uri, filled by the cache-loading worker and by face-detection
     * callbacks on the main thread, so every access in this class is synchronized on the map.
     */
    private final ArrayMap<Uri, FaceRect> faceRects = new ArrayMap<>();

    /**
     * Released exactly once, on every exit path of the cache-loading task, so awaitFaceRects can
     * block until the restored rectangles are in the map.
     */
    private final CountDownLatch cacheLoadedLatch = new CountDownLatch(1);


    @Override
    public void setEditListener(VideoListBottomBar.BottomEditListener listener) {
        this.actionListener = listener;
    }

    /**
     * Builds the three slots from the paired views by index, then shows only as many as there are
     * template photos. With one template, slot 0 gets resetLayout and both swap toggles are
     * hidden; with two, slot 2 and the second toggle are hidden. Any other count loads three
     * templates, so it needs at least three photos, which holds because attachBar rejects zero.
     */
    private void setupSlots() {
        slots.add(new TemplateSlot(templateImage1, srcImage1));
        slots.add(new TemplateSlot(templateImage2, srcImage2));
        slots.add(new TemplateSlot(templateImage3, srcImage3));

        if (templateCount == 1) {
            slots.get(0).resetLayout();
            slots.get(0).loadTemplate(faceSwapTemplate.getTemplatePhoto().get(0));
            slots.get(1).hide();
            slots.get(2).hide();
            toggleButton12.setVisibility(View.GONE);
            toggleButton23.setVisibility(View.GONE);
        } else if (templateCount == 2) {
            slots.get(0).loadTemplate(faceSwapTemplate.getTemplatePhoto().get(0));
            slots.get(1).loadTemplate(faceSwapTemplate.getTemplatePhoto().get(1));
            slots.get(2).hide();
            toggleButton23.setVisibility(View.GONE);
        } else {
            slots.get(0).loadTemplate(faceSwapTemplate.getTemplatePhoto().get(0));
            slots.get(1).loadTemplate(faceSwapTemplate.getTemplatePhoto().get(1));
            slots.get(2).loadTemplate(faceSwapTemplate.getTemplatePhoto().get(2));
        }

        selectedSlot = slots.get(0);
        selectedSlot.setSelected(true);
    }

    /**
     * Moves the selection to the first slot with no photo, searching only the first templateCount
     * slots. If every used slot is filled, the current selection is left as it is.
     */
    private void selectNextEmptySlot() {
        // Kept before the loop so the old slot can be unmarked only when an empty slot is actually
        // found.
        TemplateSlot last = selectedSlot;
        for (int i = 0; i < slots.size(); i++) {
            if (i >= templateCount) {
                break;
            }
            TemplateSlot slot = slots.get(i);
            if (slot.thumbnail == null) {
                last.setSelected(false);
                selectedSlot = slot;
                selectedSlot.setSelected(true);
                break;
            }
        }
    }


    /**
     * Returns the first photo that is in the longer list but not in the shorter one, or null when
     * the sizes are equal. For example, old [A, B] and new [A, B, C] give C, and old [A, B] and
     * new [B] give A. Only one difference is reported, which fits the one-at-a-time changes that
     * setData expects.
     */
    @Nullable
    private ThumbnailBean computeChangedBean(List<ThumbnailBean> newBeans) {
        int newSize = ListUtils.size(newBeans);
        int oldSize = selectedBeans.size();
        if (newSize > oldSize) {
            tempBeans.clear();
            tempBeans.addAll(newBeans);
            tempBeans.removeAll(selectedBeans);
            return ListUtils.getOrNull(tempBeans, 0);
        } else if (newSize < oldSize) {
            tempBeans.clear();
            tempBeans.addAll(selectedBeans);
            tempBeans.removeAll(newBeans);
            return ListUtils.getOrNull(tempBeans, 0);
        }

        return null;
    }

    /**
     * Bulk-fills the slots by position. A null entry leaves its slot empty, so the positions match
     * what saveFaceCache wrote. Entries past the third have no slot and are skipped, and hidden
     * slots ignore setBean.
     */
    private void fillSlots(List<ThumbnailBean> initialBeans) {
        selectedBeans.clear();
        for (ThumbnailBean bean : initialBeans) {
            if (bean == null) {
                continue;
            }
            selectedBeans.add(bean);
        }

        //set initial content
        for (int i = 0; i < slots.size(); i++) {
            ThumbnailBean thumbnailBean = ListUtils.getOrNull(initialBeans, i);
            if (thumbnailBean == null) {
                continue;
            }

            slots.get(i).setBean(thumbnailBean);
        }
    }

    /**
     * Reads the pairing saved by saveFaceCache on a background thread: an int count, then for each
     * slot a Uri parcelable followed by a FaceRect parcelable. The returned LiveData receives the
     * Uris in slot order, with null for empty slots. It receives an empty list when there is no
     * file or reading fails. Face rectangles that are found are put into faceRects as they are
     * read.
     */
    private LiveData<List<Uri>> loadFaceCache() {
        long start = System.currentTimeMillis();
        MutableLiveData<List<Uri>> result = new MutableLiveData<>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            File cachedFile = new File(WowApplication.getApplication().getExternalCacheDir(), "face_swap_cache");
            String path = cachedFile.getAbsolutePath();
            if (!new File(path).exists()) {
                result.postValue(new ArrayList<>());
                cacheLoadedLatch.countDown();
                return;
            }
            Parcel p = Parcel.obtain();
            try {
                List<Uri> uris = new ArrayList<>();
                byte[] bytes = FileUtils2.readBytes(path);

                p.unmarshall(bytes, 0, bytes.length);
                p.setDataPosition(0);

                int size = p.readInt();
                for (int i = 0; i < size; i++) {
                    // Both values are read before the null check so that the parcel position stays
                    // in step with the two entries written for each slot, even when the slot was
                    // empty.
                    Uri uri = p.readParcelable(Uri.class.getClassLoader());
                    FaceRect faceRect = p.readParcelable(FaceRect.class.getClassLoader());
                    if (uri == null) {
                        uris.add(null);
                        continue;
                    }

                    if (faceRect != null) {
                        synchronized (faceRects) {
                            faceRects.put(uri, faceRect);
                        }
                    }
                    uris.add(uri);
                }

                result.postValue(uris);

                LogUtils2.debug(TAG, "init cache cost:" + (System.currentTimeMillis() - start));

                cacheLoadedLatch.countDown();
            } catch (Exception e) {
                e.printStackTrace();
                result.postValue(new ArrayList<>());
                cacheLoadedLatch.countDown();
            } finally {
                // The Parcel is recycled on both the success and the failure path, after the latch
                // is released.
                p.recycle();
            }
        });
        return result;
    }

    /**
     * Returns exactly templateCount entries in slot order, with null standing for an empty slot,
     * so a caller can match each photo to its template by index.
     */
    @NonNull
    public List<ThumbnailBean> getSelectedBeans() {
        List<ThumbnailBean> selections = new ArrayList<>();

        for (int i = 0; i < templateCount; i++) {
            TemplateSlot slot = ListUtils.getOrNull(slots, i);
            if (slot == null || slot.thumbnail == null) {
                selections.add(null);
            } else {
                selections.add(slot.thumbnail);
            }
        }
        return selections;
    }

    /**
     * Exchanges the photos of two slots, clearing a slot whose partner was empty, and then saves
     * the new order. When both slots are empty nothing is changed or saved.
     */
    private void swapSlots(int srcIdx, int targetIdx) {
        ThumbnailBean srcBean = slots.get(srcIdx).thumbnail;
        ThumbnailBean targetBean = slots.get(targetIdx).thumbnail;

        if (srcBean == null && targetBean == null) {
            return;
        }

        if (srcBean == null) {
            slots.get(targetIdx).clearBean();
        } else {
            slots.get(targetIdx).setBean(srcBean);
        }

        if (targetBean == null) {
            slots.get(srcIdx).clearBean();
        } else {
            slots.get(srcIdx).setBean(targetBean);
        }


        saveFaceCache();
    }

    /**
     * Deselection is accepted at once. For a selection, the progress indicator is shown while
     * faces are detected, and the listener is told false unless the photo has exactly one face
     * covering at least 0.3% of the picture. For example, a 30×30 face in a 1000×1000 image gives
     * 900 / 1,000,000 = 0.0009, which is rejected. An accepted face rectangle is kept under the
     * photo's Uri so later saves can write it.
     */
    @Override
    public void toggleSelect(ThumbnailBean bean, boolean selected, VideoListBottomBar.SelectionListener listener) {
        if (!selected) {
            listener.onSelectionChanged(true);
            return;
        }

        activity.setProgressVisible(true);
        // The lambda parameter faceRects hides the field, so the field is reached through
        // this.faceRects further down.
        faceDetector.getFaceRects(bean).observe(activity, faceRects -> {
            activity.setProgressVisible(false);
            if (faceRects.size() != 1) {
                activity.showToast(R.string.template_face_more_than_one);
                listener.onSelectionChanged(false);
                return;
            }
            FaceRect faceRect = faceRects.get(0);
            // The cast to float keeps the ratio from being truncated to zero by integer division.
            if ((float)faceRect.getArea() / faceRect.getPicArea() < 0.003f) {
                activity.showToast(R.string.template_face_too_small);
                listener.onSelectionChanged(false);
                return;
            }
            synchronized (this.faceRects) {
                this.faceRects.put(bean.getUri(), faceRects.get(0));
            }
            listener.onSelectionChanged(true);
        });
    }

    /**
     * Takes a snapshot of the used slots on the calling thread, then serializes it on a worker
     * thread in the same format that loadFaceCache reads. An empty slot is written as two null
     * parcelables so each slot keeps two entries. A photo with no known face rectangle is written
     * with a null rectangle, which loading skips.
     */
    private void saveFaceCache() {
        List<Pair<Uri, FaceRect>> uris = new ArrayList<>();

        for (int i = 0; i < templateCount; i++) {
            TemplateSlot slot = ListUtils.getOrNull(slots, i);
            if (slot == null || slot.thumbnail == null) {
                uris.add(null);
            } else {
                FaceRect faceRect;
                synchronized (faceRects) {
                    faceRect = faceRects.get(slot.thumbnail.getUri());
                }
                uris.add(new Pair<>(slot.thumbnail.getUri(), faceRect));
            }
        }

        // The worker uses only the snapshot list, so later changes to the slots do not affect what
        // is written.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Parcel p = Parcel.obtain();
            p.writeInt(uris.size());

            for (Pair<Uri, FaceRect> faceResult : uris) {
                if (faceResult == null) {
                    p.writeParcelable(null, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    p.writeParcelable(null, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    p.writeParcelable(faceResult.first, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    p.writeParcelable(faceResult.second, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
            }
            byte[] bytes = p.marshall();
            p.recycle();

            FileUtils2.writeBytes(bytes, new File(WowApplication.getApplication().getExternalCacheDir(), "face_swap_cache").getAbsolutePath());
        });
    }

    /**
     * Takes the caller's full current selection. Starting from nothing with more than one photo
     * counts as a restore and fills the slots by position. Otherwise exactly one photo is expected
     * to differ. A removed photo empties the slot that held it. An added photo goes into the
     * selected slot, replacing and reporting any photo already there, and the selection then moves
     * to the next empty slot.
     */
    @Override
    public void setData(List<ThumbnailBean> thumbnailBeans) {
        LogUtils2.debug(TAG, "update selection count:" + ListUtils.size(thumbnailBeans));
        int newSize = ListUtils.size(thumbnailBeans);
        int oldSize = selectedBeans.size();
        // An old size of 0 with a new size of 1 is not a restore; it goes through the diff below,
        // so the photo lands in the selected slot.
        if (oldSize == 0 && newSize > 1) {
            fillSlots(thumbnailBeans);
            selectNextEmptySlot();
            updateConfirmButton();
            return;
        }

        // The diff must run before selectedBeans is replaced, because it compares against the
        // previous list.
        ThumbnailBean result = computeChangedBean(thumbnailBeans);
        selectedBeans.clear();
        for (ThumbnailBean bean : thumbnailBeans) {
            if (bean == null) {
                continue;
            }
            selectedBeans.add(bean);
        }

        if (result == null) {
            LogUtils2.debug(TAG, "diffBean is null.");
            // Equal sizes return here, before the confirm button is updated and before anything is
            // saved.
            return;
        }

        if (newSize <= oldSize) {
            //remove diffBean or reset slot thumbnail to null
            for (TemplateSlot slot : slots) {
                // Compared by reference, so the removed photo has to be the same object that was
                // put into the slot.
                if (slot.thumbnail == result) {
                    slot.clearBean();
                    break;
                }
            }
        } else {
            ThumbnailBean selectedBean = selectedSlot.thumbnail;
            if (selectedBean != null && actionListener != null) {
                // The displaced photo is taken out of selectedBeans here so the confirm state
                // matches the slots, and the listener is told the photo was dropped.
                selectedBeans.remove(selectedBean);
                actionListener.onItemRemoved(0, selectedBean.getUri());
            }
            //replace selected
            //update thumbnail of selected
            selectedSlot.setBean(result);
            selectNextEmptySlot();
        }
        updateConfirmButton();
        saveFaceCache();
    }

    /**
     * Inflates the bar layout into the given view, finds its views and reads the template from the
     * hosting activity. It throws when the template has no photos. The order matters: setupSlots
     * needs templateCount and the views, and the cache restore is started only after the slots
     * exist. Once the restore finishes, a non-empty Uri list is passed to the listener as the new
     * set of items.
     */
    @Override
    public void attachBar(final VideoListBottomBar bar) {
        bottomBar = bar;

        Context context = bar.getContext();
        activity = ContextUtils.getActivity(context);

        View.inflate(context, R.layout.videolist_bottom_face_swap_bar, bar);

        templateImage1 = bar.findViewById(R.id.iv_swap_template_1);
        templateImage2 = bar.findViewById(R.id.iv_swap_template_2);
        templateImage3 = bar.findViewById(R.id.iv_swap_template_3);

        srcImage1 = bar.findViewById(R.id.iv_swap_src_1);
        srcImage2 = bar.findViewById(R.id.iv_swap_src_2);
        srcImage3 = bar.findViewById(R.id.iv_swap_src_3);

        toggleButton12 = bar.findViewById(R.id.iv_toggle_12);
        toggleButton23 = bar.findViewById(R.id.iv_toggle_23);

        confirmButton = bar.findViewById(R.id.videolist_bottom_multi_confirm);

        faceSwapTemplate = ContextUtils.<VideoListFragmentActivity>getActivity(bar.getContext()).getFaceSwapTemplate();
        templateCount = ListUtils.size(faceSwapTemplate.getTemplatePhoto());

        if (templateCount != 0) {
            templateImage1.setOnClickListener(this);
            templateImage2.setOnClickListener(this);
            templateImage3.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            bar.findViewById(R.id.iv_toggle_12).setOnClickListener(this);
            bar.findViewById(R.id.iv_toggle_23).setOnClickListener(this);

            // Confirm starts disabled until updateConfirmButton sees at least one selected photo.
            confirmButton.setEnabled(false);
            confirmButton.setImageResource(R.drawable.ic_confirm_disable);

            setupSlots();

            LiveData<List<Uri>> liveData = loadFaceCache();
            liveData.observe(activity, uris -> {
                if (actionListener == null || uris.isEmpty()) {
                    return;
                }
                actionListener.onItemsChanged(uris);
            });
        } else {
            throw new RuntimeException("template size is 0!");
        }
    }

    /**
     * Blocks until the cache-loading task has finished, so it must not be called before attachBar
     * has started loadFaceCache. If the wait is interrupted, the map is returned anyway, possibly
     * without the restored entries. The live map is returned, not a copy.
     */
    @NonNull
    public ArrayMap<Uri, FaceRect> awaitFaceRects() {
        try {
            cacheLoadedLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return faceRects;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_swap_template_1) {
            selectedSlot = slots.get(0);
            slots.get(0).setSelected(true);
            slots.get(1).setSelected(false);
            slots.get(2).setSelected(false);
        } else if (id == R.id.iv_swap_template_2) {
            selectedSlot = slots.get(1);
            slots.get(0).setSelected(false);
            slots.get(1).setSelected(true);
            slots.get(2).setSelected(false);
        } else if (id == R.id.iv_swap_template_3) {
            selectedSlot = slots.get(2);
            slots.get(0).setSelected(false);
            slots.get(1).setSelected(false);
            slots.get(2).setSelected(true);
        } else if (id == R.id.iv_toggle_12) {
            swapSlots(0, 1);
        } else if (id == R.id.iv_toggle_23) {
            swapSlots(1, 2);
        } else if (id == R.id.videolist_bottom_multi_confirm) {
            if (actionListener != null) {
                actionListener.onConfirm();
            }
        }
    }

    /**
     * One template/photo pair. Once hidden, the slot ignores selection, photo and template calls,
     * so unused slots stay empty.
     */
    private static class TemplateSlot {
        private final CircleStrokeImageView srcView;
        private final CircleStrokeImageView templateView;

        private boolean selected;
        private boolean hidden;

        private ThumbnailBean thumbnail;

        /**
         * A selected slot gives templateView the selected stroke color, and gives srcView that
         * color only when it holds a photo; unselected slots use the other color on both views.
         */
        public void setSelected(boolean selected) {
            if (hidden) {
                return;
            }

            this.selected = selected;

            if (selected) {
                templateView.setStrokeColor(0xFF238BFF);
                if (thumbnail == null) {
                    srcView.setStrokeColor(0xFF565656);
                } else {
                    srcView.setStrokeColor(0xFF238BFF);
                }
            } else {
                templateView.setStrokeColor(0xFF565656);
                srcView.setStrokeColor(0xFF565656);
            }
        }

        /**
         * Clears the endToStart constraint on srcView (-1 is the ConstraintLayout unset value) and
         * sets a fixed 30.5dp left margin; setupSlots uses this when only one slot is shown.
         */
        public void resetLayout() {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) srcView.getLayoutParams();
            layoutParams.endToStart = -1;
            layoutParams.leftMargin = DensityUtils2.dpToPx(30.5f);
            srcView.setLayoutParams(layoutParams);
        }

        public void clearBean() {
            if (hidden) {
                return;
            }

            thumbnail = null;
            srcView.setImageDrawable(null);
            srcView.setStrokeColor(0xFF565656);
            srcView.setOverlayDrawableVisible(false);
        }

        public void hide() {
            hidden = true;
            srcView.setVisibility(View.GONE);
            templateView.setVisibility(View.GONE);
        }

        /**
         * Records the photo first and then loads its Uri as a circle-cropped image into srcView
         * through Glide.
         */
        public void setBean(ThumbnailBean bean) {
            if (hidden) {
                return;
            }

            thumbnail = bean;

            if (selected) {
                srcView.setStrokeColor(0xFF238BFF);
            }

            srcView.setOverlayDrawableVisible(true);
            Glide.with(srcView).asDrawable().load(bean.getUri())
                    .apply(new RequestOptions().circleCrop())
                    .into(new CustomViewTarget<ImageView, Drawable>(srcView) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            //thumbnail may currently unavailable
                            if (thumbnail == null) {
                                return;
                            }
                            srcView.setImageDrawable(resource);
                        }

                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {

                        }
                    });
        }

        /**
         * Loads the template image URL circle-cropped with a cross-fade into templateView.
         */
        public void loadTemplate(String url) {
            if (hidden) {
                return;
            }
            Glide.with(templateView).load(url)
                    .apply(new RequestOptions().circleCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(templateView);
        }

        private TemplateSlot(ImageView srcView, ImageView templateView) {
            this.srcView = (CircleStrokeImageView) srcView;
            this.templateView = (CircleStrokeImageView) templateView;
        }

    }

    /**
     * Confirm is enabled whenever at least one non-null photo is selected, even if some template
     * slots are still empty.
     */
    private void updateConfirmButton() {
        if (selectedBeans.isEmpty()) {
            confirmButton.setEnabled(false);
            confirmButton.setImageResource(R.drawable.ic_confirm_disable);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setImageResource(R.drawable.video_list_ic_confirm);
        }
    }
}
