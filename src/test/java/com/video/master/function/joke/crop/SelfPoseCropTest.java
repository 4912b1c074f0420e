/*
 * Robolectric tests that walk a face joke from choosing a photo to the result screen. Each test
 * first writes a joke's package and list entry to the device and loads the repository. Each screen
 * is then built from the intent the previous one started, taken from the application's shadow by
 * next(). One test goes through the camera, where the capture fails and the photo is handed to the
 * camera fragment directly; it crops the face and then the mouth, and delivers the result to the
 * existing result screen. The other test picks a photo from the album for a joke without a mouth
 * step.
 */
package com.video.master.function.joke.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.function.joke.model.UserFaceStore;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.function.shot.SelfPoseCameraFragment;
import com.video.master.function.template.TemplateFiles;
import com.video.master.function.videolist.VideoListFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The face of a face joke: the self-pose camera (or the album) → face crop → mouth crop → the result screen. */
@RunWith(RobolectricTestRunner.class)
public class SelfPoseCropTest {

    /**
     * Its shadow queues every activity start made in the test; next() and the result checks pop
     * from that queue in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A face joke kept on the device: its list entry and unpacked package. */
    private void putJokeOnDevice(int id, boolean needMouth) throws Exception {
        File folder = new File(FaceJokeRepository.getResourceFolder(id));
        folder.mkdirs();
        EditMedia.video(folder, "video.mp4", 1);
        TemplateFiles.describeVideo(FaceJokeRepository.getResourceFolder(id) + File.separator + "video.mp4", 1);
        // The track places a single face at (160, 120) with scale 1, and face_config gives a face
        // width of 120, which is why the first test expects a 120-pixel-wide face crop.
        Files.write(new File(folder, "face_track.json").toPath(), "[{\"x\":160,\"y\":120,\"scaleX\":1,\"scaleY\":1}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "face_config.json").toPath(), "{\"face_width\":120}".getBytes(StandardCharsets.UTF_8));
        // The cached list holds only this joke, and need_mouth decides whether a mouth crop
        // follows the face crop.
        Files.write(new File(FaceJokeHelper.getJsonCachePath()).toPath(),
                ("[{\"resource_id\":" + id + ",\"name\":\"Dance\",\"need_mouth\":" + needMouth + "}]").getBytes(StandardCharsets.UTF_8));
        // Setting the state back to idle makes prepare() read the list just written instead of
        // keeping one loaded earlier in the process.
        FaceJokeRepository.getInstance().getLoadState().setValue(FaceJokeRepository.LOAD_IDLE);
        FaceJokeRepository.getInstance().prepare();
        // Polls for the id at most 100 times, 20 ms apart, so it waits about 2 seconds in all.
        for (int i = 0; i < 100 && FaceJokeRepository.getInstance().getById(id) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(FaceJokeRepository.getInstance().getResourceLiveData(id).getValue());
    }

    @After
    public void forgetTheJokeList() {
        // the list is loaded once per process; the next test's jokes are its own
        FaceJokeRepository.getInstance().getLoadState().setValue(FaceJokeRepository.LOAD_IDLE);
    }

    /** A 480×640 photo with a face-coloured middle. */
    private String photo() throws Exception {
        File file = new File(app.getCacheDir(), "selfie.jpg");
        // Writes one frame of a flat 480×640 colour; -y overwrites the file, so each call reuses
        // the same path.
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=0xE0B090:s=480x640", "-frames:v", "1", file.getPath());
        return file.getPath();
    }

    /**
     * Pops the next started intent and fails if it is missing or names another class. It then
     * builds and sets up that activity, and runs the main looper for a second so posted work has
     * happened before the caller looks at the views.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * All events share one down time and are spaced 20 ms apart, so two identical points make a
     * tap.
     */
    private static void touch(View view, float[][] points) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is a press, the last a release and the rest moves; five points give
            // DOWN, MOVE, MOVE, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L, action, points[i][0], points[i][1], 0));
        }
    }

    @Test
    public void aSelfieIsCroppedToTheFaceAndTheMouthAndHandedToTheResultScreen() throws Exception {
        AppCore.getInstance().getPrefs().putBoolean("key_has_agree_user_policy", true);
        putJokeOnDevice(9071, true);
        // the joke's result screen: the first entry of its face list adds a face
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a bare activity lets the result screen's intent be read from that
        // activity's shadow.
        FaceJokeResultActivity.start(list, 9071);
        ActivityController<FaceJokeResultActivity> resultScreen =
                Robolectric.buildActivity(FaceJokeResultActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView faces = resultScreen.get().findViewById(R.id.rv_face_history);
        // With no face stored, the list holds only its add entry.
        assertEquals(1, faces.getAdapter().getItemCount());
        faces.getChildAt(0).findViewById(R.id.iv_user_photo_frame).performClick();
        SelfPoseActivity pose = next(SelfPoseActivity.class);
        SelfPoseCameraFragment camera = (SelfPoseCameraFragment) pose.getSupportFragmentManager().findFragmentById(R.id.main_act_fragment_self);

        // the shutter asks the camera for a photo; this host draws no preview, so the camera takes none
        View shutter = pose.findViewById(R.id.main_shot_btn);
        touch(shutter, new float[][]{{10, 10}, {10, 10}});
        // The failed capture shows the shutter reached the camera, which had no preview to take a
        // photo from.
        assertTrue(camera.getCameraController().isCaptureFailed());
        // the photo as the camera hands it on
        String selfie = photo();
        // The photo path is handed on as the camera would, so the rest of the flow runs without a
        // real capture.
        camera.onPhotoCaptured(BitmapFactory.decodeFile(selfie), selfie);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        FaceJokeCropActivity crop = next(FaceJokeCropActivity.class);
        crop.findViewById(R.id.iv_confirm).performClick();
        MouthCropActivity mouth = next(MouthCropActivity.class);
        String face = mouth.getIntent().getStringExtra("key_photo_path");
        Bitmap cut = BitmapFactory.decodeFile(face);
        // 120 matches face_width in the joke's face_config.
        assertEquals(120, cut.getWidth());

        // a finger traces round the mouth, then confirm
        View photo = mouth.findViewById(R.id.pv_crop_photo);
        // The trace is centred horizontally, 70% of the way down, and closes a loop 60 px wide and
        // 30 px tall back at its first point.
        float cx = photo.getWidth() / 2f;
        float cy = photo.getHeight() * 0.7f;
        touch(photo, new float[][]{{cx - 30, cy}, {cx, cy - 15}, {cx + 30, cy}, {cx, cy + 15}, {cx - 30, cy}});
        mouth.findViewById(R.id.iv_confirm).performClick();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceJokeResultActivity.class.getName(), result.getComponent().getClassName());
        // Together with the single-top launch mode checked below, this flag brings back the result
        // screen that is already open.
        assertTrue((result.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The new face is expected at index 0 of the store's list.
        UserFaceInfo added = UserFaceStore.getInstance().getFaces().get(0);
        assertEquals(face, added.getSrcUserFacePath());
        assertTrue(new File(added.getCropUserFacePath()).exists());
        assertTrue(new File(added.getCropUserMouthPath()).exists());
        // the result screen that opened the camera is brought back, with its joke, not made anew,
        // and lists the new face after its add entry
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, FaceJokeResultActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // The intent is delivered to the same controller, as a single-top activity would receive
        // it.
        resultScreen.newIntent(result);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(resultScreen.get().isFinishing());
        assertEquals(9071, resultScreen.get().getListData().getResourceId());
        // Two entries: the add entry and the new face.
        assertEquals(2, faces.getAdapter().getItemCount());
        assertEquals(View.GONE, resultScreen.get().findViewById(R.id.tv_add_hint).getVisibility());
        // Ends the screen's lifecycle so nothing from it is left running into the next test.
        resultScreen.pause().stop().destroy();
    }

    @Test
    public void aPhotoFromTheAlbumForAJokeWithoutMouthGoesFromTheFaceCropToTheResult() throws Exception {
        AppCore.getInstance().getPrefs().putBoolean("key_has_agree_user_policy", true);
        putJokeOnDevice(9072, false);
        SelfPoseActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 9072);
        SelfPoseActivity pose = next(SelfPoseActivity.class);

        // Read permission is granted before the click.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pose.findViewById(R.id.shot_filter_switch).performClick();
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoListFragmentActivity.class.getName(), album.getComponent().getClassName());
        // The album must receive entrance value 15.
        assertEquals(15, album.getIntExtra("go_through_entrance", 0));
        // the album hands back the picked photo
        String picked = photo();
        // Delivers the pick to the pose screen with request code 168 and the photo path under
        // key_take_photo_save_path.
        shadowOf(pose).receiveResult(album, 168, new Intent().putExtra("key_take_photo_save_path", picked));

        FaceJokeCropActivity crop = next(FaceJokeCropActivity.class);
        // The default is true, so this passes only if the extra is explicitly false.
        assertFalse(crop.getIntent().getBooleanExtra("key_entrance_from_camera", true));
        // Counted before confirming, so the +1 check holds whatever faces are already in the
        // store.
        int faces = UserFaceStore.getInstance().getFaces().size();
        crop.findViewById(R.id.iv_confirm).performClick();
        // With need_mouth false, the face crop's confirm opens the result screen directly and no
        // mouth crop is started.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceJokeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(faces + 1, UserFaceStore.getInstance().getFaces().size());
    }
}
