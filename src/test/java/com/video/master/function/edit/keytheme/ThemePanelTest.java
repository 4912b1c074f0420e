package com.video.master.function.edit.keytheme;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static com.video.master.function.edit.EditorTabs.shown;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoEditActivityStartTest;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The theme tab: a theme of the list kept on the device is picked, given an intro title, then "None" again. */
@RunWith(RobolectricTestRunner.class)
public class ThemePanelTest {

    private static void tapTile(VideoEditActivity editor, int position) throws InterruptedException {
        runUntil(() -> shown(editor, R.id.rv_edit_theme_tab_recycler)
                && ((RecyclerView) editor.findViewById(R.id.rv_edit_theme_tab_recycler)).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) editor.findViewById(R.id.rv_edit_theme_tab_recycler)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ly_edit_theme_cover).performClick();
    }

    @Test
    public void aKeptThemeIsPickedTitledAndTakenOffAgain() throws Exception {
        Files.write(new File(StoragePaths.getThemeDir(), "theme_list.json").toPath(), ("[{\"themeId\":18548,\"themeName\":\"FRESH\","
                + "\"musicId\":\"7\",\"musicName\":\"Breeze\",\"musicUrl\":\"http://127.0.0.1:1/breeze.mp3\"}]").getBytes());
        File music = new File(StoragePaths.getMusicDir(), "Breeze_7.mp3");
        Files.copy(getClass().getResourceAsStream("/media/silence.mp3"), music.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
        VideoEditActivity editor = controller.get();
        VideoEditPlayerFragment player = editor.getHost().getPlayerFragment();
        // the renderer hands the player its texture once its GL surface exists; the host runs no GL
        GPUImageListener renderer = ReflectionHelpers.getField(player.getVideoEditor(), "listener");
        renderer.onSurfaceTextureCreated(new SurfaceTexture(0));
        // as the home screen does at start
        KeyThemeManager themes = KeyThemeManager.getInstance();
        themes.updateThemes(false);
        // as on a new start, "None" is the picked item (the list outlives earlier tests' editors)
        for (OneKeyThemeData theme : themes.getThemeList()) {
            theme.setSelected(theme.isNullItem());
        }
        int fresh = themes.indexOfTheme(18548);

        EditorTabs.open(editor, EditorTabs.THEME);
        tapTile(editor, fresh);
        runUntil(() -> themes.getEditState().getThemeId() == 18548);
        // the renderer's callback, once the theme's filters are drawn, hides the loader
        player.showLoading(false);

        // the picked theme tapped again opens its intro and outro
        tapTile(editor, fresh);
        runUntil(() -> shown(editor, R.id.key_theme_tool_edit_layout));
        editor.findViewById(R.id.key_theme_tool_edit_layout).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(android.R.id.edit)).setText("Our trip");
        input.findViewById(R.id.text_edit_confirm_img).performClick();
        runUntil(() -> "Our trip".equals(themes.getEditState().getThemeName()));
        assertEquals("Our trip", ((TextView) editor.findViewById(R.id.key_theme_edit_head_title)).getText().toString());
        ((ViewGroup) editor.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        runUntil(() -> !shown(editor, R.id.key_theme_tool_edit_layout));

        tapTile(editor, 0);
        runUntil(() -> themes.getEditState().getThemeId() == -1);
        controller.pause().stop().destroy();
        // the manager outlives this test's storage: the theme read from its kept list goes with it
        themes.getThemeList().remove(fresh);
    }
}
