/*
 * Specializes the sticker editing fragment for collages, reading and writing each sticker's time
 * span through CollageTimeManager rather than the base class. Exporting turns every sticker
 * widget's images into bitmaps rotated like the widget and positioned relative to the video area.
 * Clearing keeps the views, widget list, data list and manager in step. Sticker add and select
 * callbacks and preview seeks are routed to the manager and to the edit activity's preview.
 */
package com.video.master.function.edit.collage;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.text.bean.StickerImage;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.edit.timeline.StickerTimeline;

import java.util.ArrayList;
import java.util.List;

public class VideoCollageEditFragment extends VideoEmojiEditFragment {
    @Override
    public void updateConfirmState() {
        // Confirm is enabled only when at least one sticker exists.
        optionView.setConfirmEnabled(getStickerCount() > 0);
    }


    /**
     * All four stores are cleared together, so sticker indices keep matching the manager's time
     * entries.
     */
    public void clearCollage() {
        ((ViewGroup) stickerContainer).removeAllViews();
        stickerWidgets.clear();
        stickerDataList.clear();
        CollageTimeManager.getInstance().clear();
    }

    public int getStickerCount() {
        return super.getWidgetCount();
    }


    @Override
    public List<StickerImage> getStickerImages(int resultWidth, int resultHeight) {
        // Returns an empty list rather than null when there are no stickers.
        if (stickerWidgets == null || stickerWidgets.size() == 0) {
            return new ArrayList<StickerImage>();
        }
        List<StickerImage> stickerImages = new ArrayList<>(stickerWidgets.size());

        for (int i = 0; i < stickerWidgets.size(); i++) {
            TextStickerWidget ts = stickerWidgets.get(i);

            float stickerRotation = ts.getRotation();

            // Widget index i is used as the manager index, which relies on the lists staying
            // aligned.
            StickerTimeline.TimeRange time = getStickerTime(i);

            List<StickerImage> pics = ts.createImages(time.getStart(), time.getEnd());
            for (StickerImage pic :
                    pics) {
                    Bitmap bitmap = pic.getBitmap();
                // Bitmap.createBitmap throws on zero width or height, so such images and null
                // bitmaps are skipped.
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) continue;
                android.graphics.Matrix m2 = new android.graphics.Matrix();
                // Rotates about the bitmap's center. With a matrix, createBitmap returns a bitmap
                // whose bounds fit the rotated content, and filtering smooths it.
                m2.postRotate(stickerRotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m2, true);
                float tx = 0, ty = 0;
                //不为0表示旋转了
                if (stickerRotation == 0) {
                    // Unrotated case: window position minus the margin of a video centered in the
                    // root. Example: root width 1080 and video 720 give a margin of 180, so
                    // content at x = 400 gives tx = 220.
                    int[] pt = new int[2];
                    ts.getContentView().getLocationInWindow(pt);
                    tx = pt[0] - (rootWidth - videoWidth) / 2f;
                    ty = pt[1] - (rootHeight - videoHeight) / 2f;
                } else {
                    // Rotated case: the rotated bitmap, whose bounds can exceed the widget's, is
                    // centered on the widget's center.
                    tx = ts.getX() + ts.getWidth() / 2f - bitmap.getWidth() / 2f;
                    ty = ts.getY() + ts.getHeight() / 2f - bitmap.getHeight() / 2f;
                }
                pic.setX(tx);
                pic.setY(ty);
                // Output and video sizes travel with each image so the consumer can scale
                // positions from video to output size.
                pic.setOutputWidth(resultWidth);
                pic.setOutputHeight(resultHeight);
                pic.setVideoWidth(videoWidth);
                pic.setVideoHeight(videoHeight);
                pic.setBitmap(bitmap);

                stickerImages.add(pic);
            }
        }

        return stickerImages;
    }

    @Override
    protected StickerTimeline.TimeRange getStickerTime(int index) {
        return CollageTimeManager.getInstance().getTime(index);
    }

    @Override
    protected <T extends StickerTimeline.TimeRange> List<T> getStickerTimes() {
        // Unchecked cast through a raw List; callers must treat the elements as TimeRange
        // subtypes.
        return (List<T>) (List) CollageTimeManager.getInstance().getTimes();
    }

    @Override
    protected void exitEdit() {
        ((VideoEditActivity) getActivity()).removeEditFragment(this);
    }

    @Override
    protected void refreshPreview() {
        getEditActivity().getPreviewFragment().refresh();
    }

    @Override
    protected void onStickerChanged(int index, boolean start) {
        // A sticker being added creates a manager entry at its index; otherwise the sticker at
        // that index becomes the selected one.
        if (start) {
            CollageTimeManager.getInstance().addItem(index);
        } else {
            CollageTimeManager.getInstance().setSelectedIndex(index);
        }
    }

    @Override
    protected void seekSticker(int index, boolean start) {
        if (start) {
            getEditActivity().getPreviewFragment().seekToStart(index);
        } else {
            getEditActivity().getPreviewFragment().seekToEnd(index);
        }
    }
}
