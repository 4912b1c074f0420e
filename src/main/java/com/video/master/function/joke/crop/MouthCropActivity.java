/*
 * Second crop step for resources that need a mouth: it shows the saved face crop in a
 * MouthCropView and waits for the view's ClipListener callbacks. onImgClip gets two bitmaps, fits
 * each to the original photo's size, and previews the clip with a bouncing animation; the
 * animation's end or cancel resets the clip on the view. Confirm writes both fitted bitmaps to
 * crop paths and records them with the photo path as one UserFaceInfo before opening the result
 * screen.
 */
package com.video.master.function.joke.crop;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.UserFaceStore;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.BitmapUtils;

public class MouthCropActivity extends BaseActivity implements View.OnClickListener,
        MouthCropView.ClipListener, Animator.AnimatorListener {
    private static final String KEY_ENTRANCE_FROM_CAMERA = "key_entrance_from_camera";

    private static final String KEY_PHOTO_PATH = "key_photo_path";

    private MouthCropView cropView;

    private String photoPath;

    private String bgPath;
    private String srcPath;

    private ObjectAnimator animator;

    private ImageView resultImage;

    private ImageView backImage;
    private ImageView cancelImage;
    private ImageView confirmImage;

    private Bitmap userPhotoImage;
    private Bitmap bg;
    private Bitmap src;
    private boolean saved;

    private boolean fromCamera;

    public static void start(Context context, String path, boolean fromCamera) {
        Intent intent = new Intent(context, MouthCropActivity.class);
        intent.putExtra(KEY_PHOTO_PATH, path);
        intent.putExtra(KEY_ENTRANCE_FROM_CAMERA, fromCamera);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mouth_crop);
        Intent intent = getIntent();
        fromCamera = intent.getBooleanExtra(KEY_ENTRANCE_FROM_CAMERA, false);
        photoPath = intent.getStringExtra(KEY_PHOTO_PATH);
        String createInfo = "onCreate: mPhotoPath = " + photoPath;
        if (checkPhotoPath()) {
            initViews();
            startAnimation();
            StatisticsTools.uploadEvent("f000_funny_mouth_show");
        }
    }

    /**
     * Only a null or empty path is rejected, with a toast and finish, and onCreate then skips all
     * setup.
     */
    private boolean checkPhotoPath() {
        if (TextUtils.isEmpty(photoPath)) {
            Toast.makeText(this, "Please Retry", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    /**
     * Scales both axes by screenHigh / height, so the result reaches the target height and keeps
     * its aspect ratio; for example, 400x500 to height 750 scales by 1.5 to 600x750.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int screenWidth, int screenHigh) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scaleWidth = ((float) screenHigh) / h;// 等比缩放
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
                true);
    }

    private Bitmap fitBitmap(Bitmap bitmap, int screenWidth, int screenHigh) {
        // 按目标高度等比缩放
        Bitmap tempbitmap = scaleBitmap(bitmap, screenWidth, screenHigh);
        if (tempbitmap == null) {
            return null;
        }
        // 裁剪中心的
        return centerCrop(tempbitmap, screenWidth, screenHigh);
    }

    /**
     * Takes a full-height strip newWidth pixels wide from the horizontal centre; for example, a
     * 700 px wide bitmap cut to 600 starts at x 50. The bitmap must be at least newWidth wide and
     * newHeight tall.
     */
    public Bitmap centerCrop(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, (w - newWidth) / 2, 0, newWidth, newHeight, null, false);
    }

    /**
     * Only builds the animator: the preview moves down 100 px and back twice over 900 ms. It is
     * started in onImgClip, and this activity, as its listener, resets the clip when it ends or is
     * cancelled.
     */
    private void startAnimation() {
        animator = ObjectAnimator.ofFloat(resultImage, "TranslationY", 0f, 100f, 0f, 100f, 0f);
        animator.setDuration(900);
        animator.addListener(this);
    }

    private void initViews() {
        cropView = findViewById(R.id.pv_crop_photo);
        resultImage = findViewById(R.id.result_img);
        backImage = findViewById(R.id.iv_back);
        cancelImage = findViewById(R.id.iv_cancel);
        confirmImage = findViewById(R.id.iv_confirm);

        backImage.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        confirmImage.setOnClickListener(this);

        userPhotoImage = BitmapUtils.loadBitmap(photoPath);
        cropView.setImageBitmap(userPhotoImage);
        cropView.setImgClipListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                finish();
                StatisticsTools.uploadEvent("c000_funny_mouth_cannel");
                break;
            case R.id.iv_confirm:
                StatisticsTools.uploadEvent("c000_funny_mouth_sure");
                saveAndFinish();
                break;
            default:
                break;
        }
    }

    private void openResult() {
        Intent intent = new Intent(this, FaceJokeResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Does nothing before the first clip or after a save, so repeated confirm taps write and
     * register the face once. This activity is not finished here; the result activity is opened
     * with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void saveAndFinish() {
        if (bg == null || src == null) {
            return;
        }
        if (saved) {
            return;
        }

        bgPath = FaceJokeHelper.getCropImagePath(fromCamera);
        srcPath = FaceJokeHelper.getCropImagePath(fromCamera);

        BitmapUtils.saveBitmap(bg, bgPath);
        BitmapUtils.saveBitmap(src, srcPath);

        UserFaceInfo userFaceInfo = new UserFaceInfo(photoPath, bgPath, srcPath);
        UserFaceStore.getInstance().addFace(userFaceInfo);

        saved = true;
        openResult();
    }

    @Override
    public void onImgClip(Bitmap src, Bitmap bg) {
        // Both bitmaps are fitted to the user photo's width and height so they match it when
        // saved, while the preview below shows the unfitted src. bg and src keep these values
        // after the preview ends, so confirm saves the most recent clip.
        this.bg = fitBitmap(bg, userPhotoImage.getWidth(), userPhotoImage.getHeight());
        this.src = fitBitmap(src, userPhotoImage.getWidth(), userPhotoImage.getHeight());

        this.resultImage.setImageBitmap(src);
        this.resultImage.setVisibility(View.VISIBLE);
        this.animator.start();

        String bgInfo = "OnImgClip: mBg w==" + this.bg.getWidth() + ";h==" + this.bg.getHeight();
        String srcInfo = "OnImgClip: mSrc w==" + this.src.getWidth() + ";h==" + this.src.getHeight();
        String photoInfo = "OnImgClip: userPhotoImage w==" + userPhotoImage.getWidth() + ";h==" + userPhotoImage.getHeight();
    }

    @Override
    public void onClipReset() {
        // Cancelling a running animator calls onAnimationCancel and then onAnimationEnd, so the
        // clip is reset and the preview hidden.
        animator.cancel();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        cropView.resetClip();
        resultImage.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cropView.resetClip();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
