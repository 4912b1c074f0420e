package com.video.master.function.edit;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.fragment.data.VideoEditData;
import com.video.master.function.edit.service.SaveVideoService;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.media.task.ProcessResult;
import com.video.master.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** Saving from the editor's save button to the share page, and the share page's preview. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {


    @Test
    public void saveOffersItsSizesThen480RunsTheExportAndTheSavedFileReachesTheSharePage() throws Exception {
        ActivityController<VideoEditActivity> controller = EditorToolsTest.openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        editor.findViewById(R.id.fragment_edit_top_save).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // the picker offers 480 free, 720 and 1080 marked VIP for an unpaid user
        View low = editor.findViewById(R.id.low_resolution);
        View medium = editor.findViewById(R.id.medium_resolution);
        assertTrue(low.isShown() && medium.isShown() && editor.findViewById(R.id.high_resolution).isShown());
        assertTrue(editor.findViewById(R.id.vip_image_720).isShown() && editor.findViewById(R.id.vip_image).isShown());
        // 720 is locked: the picker offers to unlock it with a reward video instead of saving
        medium.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(editor.findViewById(R.id.tv_watch_video).isShown());
        assertEquals(null, shadowOf(editor).peekNextStartedService());
        editor.findViewById(R.id.view_close).performClick();

        // 480: the clips are re-timed (SpeedVideoGenerator), then the save service encodes them one by one
        low.performClick();
        runUntil(() -> shadowOf(editor).peekNextStartedService() != null);
        Intent save = shadowOf(editor).getNextStartedService();
        assertEquals(SaveVideoService.class.getName(), save.getComponent().getClassName());
        ServiceController<SaveVideoService> service = Robolectric.buildService(SaveVideoService.class, save).create().startCommand(0, 1);
        // the first clip went to the composer, which needs the device's encoder (MediaCodec and GL)
        runUntil(() -> VideoEditDataManager.getInstance().getTempFiles().size() == 1);

        // the joined video, as the composers' final result reports it
        File output = StoragePaths.getOutputFile();
        EditMedia.ffmpeg("-y", "-i", VideoEditDataManager.getInstance().getClips().get(0).getVideoInfo().getPath(),
                "-c", "copy", "-f", "mp4", output.getAbsolutePath());
        EditMedia.describe(output, 3);
        long bytes = output.length();
        ProcessResult joined = new ProcessResult();
        joined.setState(ProcessResult.SUCCESS);
        joined.setMessage(output.getAbsolutePath());
        EventBusHelper.postEvent(joined);

        // the editor opens the save's transfer page; the saved video keeps its bytes
        runUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent transfer = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoSaveSuccessTransferActivity.class.getName(), transfer.getComponent().getClassName());
        String saved = VideoEditData.Companion.getInstance().getStickerPath();
        assertEquals(output.getAbsolutePath(), saved);
        assertTrue(bytes > 10_000 && output.length() > 10_000);

        ActivityController<VideoSaveSuccessTransferActivity> transferPage = Robolectric.buildActivity(VideoSaveSuccessTransferActivity.class, transfer).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(transferPage.get()).getNextStartedActivity();
        assertEquals(VideoEditShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved, share.getStringExtra("KEY_FINAL_PATH"));
        service.destroy();

        // the share page offers the installed targets and sends the saved video to the chosen one
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("video/*");
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, whatsapp);
        ActivityController<VideoEditShareActivity> sharePage = Robolectric.buildActivity(VideoEditShareActivity.class, share).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        VideoEditShareActivity page = sharePage.get();
        assertTrue(page.findViewById(R.id.ly_edit_share_bar).isShown());
        page.findViewById(R.id.share_whatsapp).performClick();
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(saved, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // its preview button opens the preview page on the saved video
        page.findViewById(R.id.btn_edit_share_preview).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ActivityController<VideoPreviewActivity> previewPage = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(!previewPage.get().isFinishing() && previewPage.get().findViewById(R.id.common_title_back_btn).isShown());
        // its title bar, at the top, names it; the video stands under it
        View title = previewPage.get().findViewById(R.id.video_list_preview_title);
        View video = previewPage.get().findViewById(R.id.sv_preview_player);
        int[] titleAt = new int[2], videoAt = new int[2];
        title.getLocationInWindow(titleAt);
        video.getLocationInWindow(videoAt);
        assertEquals(page.getString(R.string.edit_share_preview),
                ((TextView) previewPage.get().findViewById(R.id.common_title_main_text)).getText().toString());
        assertEquals(0, titleAt[1]);
        assertTrue(title.getHeight() > 0 && videoAt[1] >= title.getHeight() && video.getWidth() > 0 && video.getHeight() > 0);
        previewPage.pause().stop().destroy();
        sharePage.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** The editor ended while its size picker shows: the picker leaves the event bus with it. */
    @Test
    public void anEditorEndedWithItsSizePickerOpenLeavesNoPickerOnTheEventBus() throws Exception {
        ActivityController<VideoEditActivity> controller = EditorToolsTest.openWithVideoAndPhoto();
        controller.get().findViewById(R.id.fragment_edit_top_save).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View picker = controller.get().findViewById(R.id.fragment_edit_res_select_view);
        assertTrue(picker.isShown() && EventBusHelper.isRegistered(picker));
        controller.pause().stop().destroy();
        assertTrue(!EventBusHelper.isRegistered(picker));
    }

    /** The share page as the subscription offer opens it, with no entrance: Done closes it. */
    @Test
    public void withNoEntranceTheSharePagesDoneClosesIt() throws Exception {
        File saved = EditMedia.video(RuntimeEnvironment.getApplication().getCacheDir(), "saved.mp4", 1);
        ActivityController<VideoEditShareActivity> sharePage = Robolectric.buildActivity(VideoEditShareActivity.class,
                VideoEditShareActivity.newIntent(RuntimeEnvironment.getApplication(), saved.getAbsolutePath(), false, null)).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        sharePage.get().findViewById(R.id.share_done_img).performClick();
        assertTrue(sharePage.get().isFinishing());
        sharePage.pause().stop().destroy();
    }

    /** Music as the music panel adds it: here the app's own silence, so that what is heard is the clip's tone. */
    private static void addMusic(VideoEditActivity editor) throws Exception {
        File music = new File(RuntimeEnvironment.getApplication().getCacheDir(), "silence.mp3");
        try (InputStream in = editor.getAssets().open("ten_seconds_of_silence.mp3")) {
            Files.copy(in, music.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10352, 0));
        assertTrue(editor.getHost().getPlayerFragment().getEditorUi().addMusicAt(0, "Silence", music.getAbsolutePath()));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Save, then 480: the editor hands the save to the save service. */
    private static Intent save480(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.fragment_edit_top_save).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        editor.findViewById(R.id.low_resolution).performClick();
        runUntil(() -> shadowOf(editor).peekNextStartedService() != null);
        return shadowOf(editor).getNextStartedService();
    }

    @Test
    public void savingWithMusicMixesItWithTheClipsOwnSound() throws Exception {
        ActivityController<VideoEditActivity> controller = EditorToolsTest.openWithVideoAndPhoto();
        VideoEditActivity editor = controller.get();
        addMusic(editor);
        ServiceController<SaveVideoService> service = Robolectric.buildService(SaveVideoService.class, save480(editor))
                .create().startCommand(0, 1);
        runUntil(() -> VideoEditDataManager.getInstance().getTempFiles().size() == 1);

        File output = StoragePaths.getOutputFile();
        EditMedia.ffmpeg("-y", "-i", VideoEditDataManager.getInstance().getClips().get(0).getVideoInfo().getPath(),
                "-c", "copy", "-f", "mp4", output.getAbsolutePath());
        ProcessResult joined = new ProcessResult();
        joined.setState(ProcessResult.SUCCESS);
        joined.setMessage(output.getAbsolutePath());
        EventBusHelper.postEvent(joined);

        // the mix runs for real (ffmpeg): the saved video keeps the clip's tone, at the clip's sample rate
        runUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        File saved = new File(VideoEditData.Companion.getInstance().getStickerPath());
        double volume = EditMedia.meanVolume(saved);
        assertTrue("mean volume " + volume, volume > -40);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=sample_rate", "-of", "csv=p=0", saved.getAbsolutePath()).start();
        assertEquals(String.valueOf(EditMedia.SAMPLE_RATE), new String(probe.getInputStream().readAllBytes()).trim());
        service.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void aLaterSessionSavesWithoutTheMusicOfAnEarlierOne() throws Exception {
        // a first session saves with music, and the editor is then closed
        ActivityController<VideoEditActivity> first = EditorToolsTest.openWithVideoAndPhoto();
        addMusic(first.get());
        save480(first.get());
        assertTrue(VideoEditData.Companion.getInstance().getAudioListener() != null);
        first.pause().stop().destroy();

        // the next one, opened from the album, adds none: its save has no music to mix in
        ActivityController<VideoEditActivity> second = EditorToolsTest.openWithVideoAndPhoto();
        save480(second.get());
        assertEquals(null, VideoEditData.Companion.getInstance().getAudioListener());
        second.pause().stop().destroy();
    }
}
