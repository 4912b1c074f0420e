/*
 * Lets the user position a photo under a face-shaped mask and crops it to a fixed face width.
 * start packs the resource's face width, mouth flag and resource id, the photo path and the entry
 * source into the intent. onCreate reads them and sets up views and loads the photo only when
 * checkArguments passes. Confirm crops through FaceJokeCropView, saves the result, and then either
 * hands the file to MouthCropActivity or stores it as a UserFaceInfo and opens
 * FaceJokeResultActivity.
 */
package com.video.master.function.joke.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.UserFaceStore;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.ui.photoview.PhotoView;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.BitmapUtils;

public class FaceJokeCropActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_DEFAULT_FACE_WIDTH = "key_default_face_width";
    private static final String KEY_ENTRANCE_FROM_CAMERA = "key_entrance_from_camera";
    private static final String KEY_USER_TAKE_PHOTO_PATH = "key_user_take_photo_path";
    private static final String KEY_NEED_CROP_MOUTH = "key_need_crop_mouth";
    private static final String KEY_BUNDLE_RESOURCE_ID = "key_bundle_resource_id";
    private boolean fromCamera;
    private boolean needCropMouth;
    private int defaultFaceWidth;
    private String photoPath;
    private int resourceId;

    private PhotoView photoView;
    private FaceJokeCropView cropView;

    /**
     * Requires a positive face width, a non-empty path to an existing file and a non-zero resource
     * id; on any failure it shows a toast, finishes, and returns false so onCreate skips view
     * setup.
     */
    private boolean checkArguments() {
        if (defaultFaceWidth > 0 && !TextUtils.isEmpty(photoPath) && FileUtils2.exists(photoPath) && resourceId != 0) {
            return true;
        } else {
            Toast.makeText(this, "Please Retry", Toast.LENGTH_SHORT).show();
        }
        finish();

        return false;
    }

    private void loadPhoto() {
        Bitmap bitmap = BitmapUtils.loadBitmap(photoPath);
        photoView.setImageBitmap(bitmap);
        photoView.setMinimumScale(0.5f);

        // Sizes are read only after a 300 ms delay and a further post to the view's queue, by
        // which time layout has normally run. Padding of half the width and height on each side
        // lets any part of the photo be dragged under the mask, and the matrix passed to
        // applyMatrix moves the image back by that same padding offset.
        new Handler().postDelayed(() -> {

            photoView.post(() -> {
                photoView.setPadding(photoView.getWidth() / 2, photoView.getHeight() / 2, photoView.getWidth() / 2, photoView.getHeight() / 2);

                Matrix matrix = new Matrix();
                matrix.postTranslate(-photoView.getWidth() / 2f, -photoView.getHeight() / 2f);
                photoView.applyMatrix(matrix);
            });
        }, 300);

    }

    private void initViews() {
        photoView = findViewById(R.id.pv_crop_photo);
        cropView = findViewById(R.id.face_crop_view);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_confirm).setOnClickListener(this);
        // Events are tagged "1" for the camera entry and "2" otherwise, and the cancel and confirm
        // events use the same tag.
        StatisticsTools.uploadEventField("f000_funny_crop_show", fromCamera ? "1" : "2");
    }

    /**
     * The crop is scaled to defaultFaceWidth pixels wide and written to the path FaceJokeHelper
     * gives for the entry source; onClick passes that path on.
     */
    private String cropAndSave() {
        photoView.destroyDrawingCache();
        //排除掉ImageView的padding值，只裁剪出实际的图片
        Bitmap bitmap = photoView.getVisibleRectangleBitmap();
        //按照蒙版大小裁剪图片
        Bitmap croppedBitmap = cropView.cropBitmap(bitmap, defaultFaceWidth);
        String path = FaceJokeHelper.getCropImagePath(fromCamera);
        BitmapUtils.saveBitmap(croppedBitmap, path);

        return path;
    }

    private void openResult() {
        Intent intent = new Intent(this, FaceJokeResultActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing FaceJokeResultActivity
        // in the task, this crop screen included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * folderPath is stored as the photo path that loadPhoto decodes, so it must name an image
     * file; face width, mouth flag and resource id come from the resource.
     */
    public static void start(Context context, FaceJokeResource resource, String folderPath, boolean fromCamera) {
        Intent intent = new Intent(context, FaceJokeCropActivity.class);
        intent.putExtra(KEY_DEFAULT_FACE_WIDTH, resource.getDefaultFaceWidth());
        intent.putExtra(KEY_NEED_CROP_MOUTH, resource.getListData().isNeedMouth());
        intent.putExtra(KEY_BUNDLE_RESOURCE_ID, resource.getListData().getResourceId());
        intent.putExtra(KEY_USER_TAKE_PHOTO_PATH, folderPath);
        intent.putExtra(KEY_ENTRANCE_FROM_CAMERA, fromCamera);
        context.startActivity(intent);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        TextView tv = findViewById(R.id.tv_crop_hint);
        tv.setText(R.string.fill_the_space);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                finish();
                StatisticsTools.uploadEventField("c000_funny_crop_cannel", fromCamera ? "1" : "2");
                break;
            case R.id.iv_confirm:
                String path = cropAndSave();
                // When the resource needs a mouth, the saved crop goes to MouthCropActivity, which
                // records the face itself; otherwise the crop alone becomes the UserFaceInfo. This
                // activity stays open in both branches.
                if (needCropMouth) {
                    MouthCropActivity.start(this, path, fromCamera);
                } else {
                    UserFaceInfo userFaceInfo = new UserFaceInfo(path);
                    UserFaceStore.getInstance().addFace(userFaceInfo);
                    openResult();
                }
                StatisticsTools.uploadEventField("c000_funny_crop_sure", fromCamera ? "1" : "2");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_joke_crop);
        fromCamera = getIntent().getBooleanExtra(KEY_ENTRANCE_FROM_CAMERA, false);
        needCropMouth = getIntent().getBooleanExtra(KEY_NEED_CROP_MOUTH, false);
        defaultFaceWidth = getIntent().getIntExtra(KEY_DEFAULT_FACE_WIDTH, 0);
        photoPath = getIntent().getStringExtra(KEY_USER_TAKE_PHOTO_PATH);
        resourceId = getIntent().getIntExtra(KEY_BUNDLE_RESOURCE_ID, 0);
        if (checkArguments()) {
            initViews();
            loadPhoto();
        }
    }
}
