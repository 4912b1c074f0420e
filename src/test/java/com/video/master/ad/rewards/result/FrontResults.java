package com.video.master.ad.rewards.result;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static com.video.master.function.home.HomeScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.template.TemplateServers;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.editpage.module.GpuVideoPlayerView;
import com.video.master.function.template.editpage.module.TemplateFragmentHost;
import com.video.master.function.template.editpage.module.TemplateOuterController;
import com.video.master.function.template.entity.TemplateConst;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.gpuimage.GPUImage;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * For the front result tests (TemplateServers started): a collected front template's result screen as
 * TemplateEditActivity.start opens it, with its template served from this machine, and its controls
 * tapped as a finger taps them.
 */
final class FrontResults {
    private FrontResults() {
    }

    /**
     * The result screen of a front template (the cartoon one for entrance 2, the animal one for 3),
     * once its colourized result plays.
     */
    static Activity open(int entrance) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TemplateServers.serveTemplate(app);
        // the front templates' files are where this setting points
        System.setProperty("template.resource_base_url", TemplateServers.files.url("/").toString().replaceAll("/$", ""));
        String image = TemplateServers.colourizes();
        TemplateListData template = (TemplateListData) JsonUtils.fromJson(entrance == 3 ? TemplateConst.INSTANCE.getFRONT_TEMPLATE_ANIMAL()
                : TemplateConst.INSTANCE.getFrontTemplateArr()[0], TemplateListData.class);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList(
                EditMedia.photo(app.getCacheDir(), "me.jpg", 0xff808080).getAbsolutePath()));
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateEditActivity.start(album, template, photos, photos, null, null, false, false, true, entrance);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // The player's loader waits for the GL renderer, which the host does not run; its animation
        // repeats until then, so frames are drawn only when the clock is moved on.
        ShadowChoreographer.setPaused(true);
        Activity result = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // The result's filter goes to the player; the GL thread would draw it and report the preview
        // ready. The host runs no GL thread: the test draws that frame.
        GpuVideoPlayerView player = result.findViewById(R.id.playerView);
        runUntil(() -> image.equals(((TemplateFragmentHost) result).getTemplateDataModel().getExtraData().get("template_effect_photo"))
                && ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != null);
        GPUImage renderer = ReflectionHelpers.getField(player.getVideoWrapper(), "gpuImage");
        renderer.onDrawFrame(null);
        runUntil(() -> result.findViewById(R.id.ivPhotoMask).getVisibility() == View.GONE);
        return result;
    }

    /**
     * Save stores the result in the album, Edit asks "Edit this video?" and opens the editor with it,
     * the switch shows the still or the video, close asks before leaving, and change photo goes back to the album for this flow: what it hands
     * the album.
     */
    static Intent tapEachControl(Activity result, int entrance) throws Exception {
        TemplateOuterController controller = ReflectionHelpers.getField(result, "outerController");
        File video = new File(StoragePaths.templateFileDir(), ((TemplateFragmentHost) result).getTemplateDataModel().getResourceName() + "/video.mp4");

        // the switch: its picture side shows the result's still, its video side the video again
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(result.findViewById(R.id.imageFirst));
        assertFalse(((TemplateFragmentHost) result).isPreviewing());
        tap(result.findViewById(R.id.imageSecond));
        assertTrue(((TemplateFragmentHost) result).isPreviewing());

        // Save: the workflow runs again for the export, which goes on to the composer; the composer
        // encodes with MediaCodec and EGL, which the host has not, so its result is handed on.
        TemplateServers.colourizes();
        tap(result.findViewById(R.id.save_tv));
        runUntil(() -> "Generate Failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowDialog.getLatestDialog());
        new TemplateOuterController.ComposeCallback(false, controller).onComplete(video);
        runUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(video.getAbsolutePath()));
        assertEquals(null, shadowOf(result).getNextStartedActivity());

        ShadowToast.reset();
        TemplateServers.colourizes();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(result.findViewById(R.id.edit_tv));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(result.getString(R.string.face_joke_edit_dialog), message(ask));
        tap(ask.findViewById(R.id.confirm_common_dialog_confirm));
        runUntil(() -> "Generate Failed.".equals(ShadowToast.getTextOfLatestToast()));
        new TemplateOuterController.ComposeCallback(true, controller).onComplete(video);
        runUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        Intent editor = shadowOf(result).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(result.findViewById(R.id.close_vi));
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(result.getString(R.string.template_video_not_create_hint), message(leave));
        tap(leave.findViewById(R.id.confirm_common_dialog_cancel));
        runUntil(() -> !leave.isShowing());
        assertFalse(result.isFinishing());

        tap(result.findViewById(R.id.change_ly));
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(VideoListFragmentActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(entrance, again.getIntExtra("key_front_entrance", 0));
        assertTrue(result.isFinishing());
        return again;
    }

    private static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.confirm_dialog_1_text)).getText().toString();
    }
}
