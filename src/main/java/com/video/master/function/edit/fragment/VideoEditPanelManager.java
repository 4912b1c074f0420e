/*
 * Owns one eagerly created instance of each fragment used in the lower part of the edit screen and
 * places each into one of four containers: the panel layout, the tab layout, the content layout or
 * the area below the progress bar. routeToFragment maps a requested class to its instance and its
 * container. A fragment routed to the panel is switched in, and then every other attached fragment
 * in tabFragments is hidden. The other containers show an attached fragment in place or add a new
 * one hidden, passing a flag through to FragmentUtil. popToFragment hides some of these instances
 * again, and musicAddPending lets one later music-add route use a direct add.
 */
package com.video.master.function.edit.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.video.master.R;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.base.fragment.FragmentUtil;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.function.edit.artfilter.ArtFilterEditFragment;
import com.video.master.function.edit.artfilter.EffectEditFragment;
import com.video.master.function.edit.common.tools.VideoEditCommonToolsFragment;
import com.video.master.function.edit.duration.VideoEditDurationFragment;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditClipFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditSpeedFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditToolFragment;
import com.video.master.function.edit.fragment.bottom.VideoTextStickerFragment;
import com.video.master.function.edit.fragment.bottom.VideoVolumeAdjustFragment;
import com.video.master.function.edit.glitch.ui.VideoEditGlitchFragment;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.keytheme.EditThemeToolFragment;
import com.video.master.function.edit.keytheme.theme.text.VideoEditTextFragment2;
import com.video.master.function.edit.keytheme.theme.text.VideoEditThemeTextEntryFragment;
import com.video.master.function.edit.magic.MagicEditFragment;
import com.video.master.function.edit.magic.NewMagicViewFragment;
import com.video.master.function.edit.music.fragment.VideoEditMusicFragment;
import com.video.master.function.edit.music.fragment.VideoMusicAddFragment;
import com.video.master.function.edit.music.fragment.VideoMusicClipChooseFragment;
import com.video.master.function.edit.music.fragment.VideoMusicImportFragment;
import com.video.master.function.edit.music.fragment.VideoMusicOnlineFragment;
import com.video.master.function.edit.music.fragment.VideoMusicToolFragment;
import com.video.master.function.edit.music.fragment.VideoMusicVolumeFragment;
import com.video.master.function.edit.ratio.VideoRatioFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.trim.VideoEditTrimFragment;
import com.video.master.function.split.VideoEditSplitFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑界面 最底部的  manager
 */
public class VideoEditPanelManager extends BaseFragmentController {
    /**
     * These are the fragments that hideOthers hides when a panel fragment is switched in. Only
     * music and theme are routed to the panel container, while tool and clip go below the progress
     * bar, yet tool and clip are hidden by a panel switch too.
     */
    private List<BaseFragment> tabFragments = new ArrayList<>();
    private VideoEditMusicFragment musicFragment = new VideoEditMusicFragment();
    private VideoEditClipFragment clipFragment = new VideoEditClipFragment();
    private VideoEditToolFragment toolFragment = new VideoEditToolFragment();
    private VideoMusicToolFragment musicToolFragment = new VideoMusicToolFragment();
    private VideoMusicOnlineFragment musicOnlineFragment = new VideoMusicOnlineFragment();
    private VideoMusicImportFragment musicImportFragment = new VideoMusicImportFragment();
    private VideoMusicVolumeFragment musicVolumeFragment = new VideoMusicVolumeFragment();
    private VideoTextStickerFragment textStickerFragment = new VideoTextStickerFragment();
    private EditThemeFragment themeFragment = new EditThemeFragment();
    private VideoMusicClipChooseFragment musicClipChooseFragment = new VideoMusicClipChooseFragment();
    private VideoMusicAddFragment musicAddFragment = new VideoMusicAddFragment();
    private VideoEditFilterFragment filterFragment = new VideoEditFilterFragment();
    private VideoEditCommonToolsFragment commonToolsFragment = new VideoEditCommonToolsFragment();
    private VideoRatioFragment ratioFragment = new VideoRatioFragment();
    private VideoEditStickerFragment stickerFragment = new VideoEditStickerFragment();
    private VideoEditTextFragment textFragment = new VideoEditTextFragment();
    private NewMagicViewFragment magicViewFragment = new NewMagicViewFragment();
    private MagicEditFragment magicEditFragment = new MagicEditFragment();
    private VideoEditTrimFragment trimFragment = new VideoEditTrimFragment();
    private VideoEditSplitFragment splitFragment = new VideoEditSplitFragment();
    private VideoEditDurationFragment durationFragment = new VideoEditDurationFragment();
    private EditThemeToolFragment themeToolFragment = new EditThemeToolFragment();
    private VideoEditThemeBothEndsFragment themeBothEndsFragment = new VideoEditThemeBothEndsFragment();
    private VideoEditThemeEndFragment themeEndFragment = new VideoEditThemeEndFragment();
    private VideoEditAdjustFragment adjustFragment = new VideoEditAdjustFragment();
    private VideoEditGlitchFragment glitchFragment = new VideoEditGlitchFragment();
    private VideoEditSpeedFragment speedFragment = new VideoEditSpeedFragment();
    private ArtFilterEditFragment artFilterFragment = new ArtFilterEditFragment();
    private EffectEditFragment effectFragment = new EffectEditFragment();
    private VideoEditThemeTextEntryFragment themeTextEntryFragment = new VideoEditThemeTextEntryFragment();
    private VideoEditTextFragment2 textFragment2 = new VideoEditTextFragment2();
    private VideoVolumeAdjustFragment volumeAdjustFragment = new VideoVolumeAdjustFragment();
    /**
     * When true, the next route to VideoMusicAddFragment adds it directly with addFragment and
     * clears the flag, so only that one route takes this path.
     */
    private boolean musicAddPending = false;

    public VideoEditPanelManager(FragmentActivity activity) {
        super(activity);
        // Filled here, so hideOthers covers these four from the start; entries not yet attached
        // are skipped by its isAdded check, and list order does not matter.
        tabFragments.add(musicFragment);
        tabFragments.add(toolFragment);
        tabFragments.add(clipFragment);
        tabFragments.add(themeFragment);
    }

    /**
     * Hides every fragment in tabFragments that is attached and is not self, all in one
     * transaction. When the transaction is null, or the activity is null or destroyed, nothing is
     * hidden.
     */
    private void hideOthers(BaseFragment self) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (transaction != null && activity != null && !activity.isDestroyed()) {
            for (BaseFragment fragment : tabFragments) {
                if (fragment != self && fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
            // commitAllowingStateLoss lets the hide go through even after the activity has saved
            // its state, where a plain commit would throw; the hidden state may then be lost when
            // the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Synchronized on the manager, so two routes cannot both see a fragment as not added and add
     * it twice. The isInit flag matters only when the fragment is first added; an attached
     * fragment is shown without a transaction and the flag is ignored.
     */
    private synchronized void showInTabLayout(BaseFragment fragment, Bundle bundle, boolean isInit) {
        if (fragment.isAdded()) {
            // fragment已添加时直接显示
            FragmentUtil.showWithoutTransaction(this, fragment, bundle);
        } else {
            FragmentUtil.addFragmentHidden(this, fragment, bundle, R.id.fragment_video_edit_tab_layout, isInit);
        }
    }

    /**
     * Same show-or-add rule as the tab layout, aimed at the content container; showImmediate
     * reaches addFragmentHidden only on the first add.
     */
    private synchronized void showInContentLayout(BaseFragment fragment, Bundle bundle,
                                                  boolean showImmediate) {
        if (fragment.isAdded()) {
            FragmentUtil.showWithoutTransaction(this, fragment, bundle);
        } else {
            FragmentUtil.addFragmentHidden(this, fragment, bundle, R.id.fragment_video_edit_content_layout, showImmediate);
        }
    }

    /**
     * Same show-or-add rule again, aimed at the area below the progress bar. It is used for the
     * tool, clip, sticker, effect and volume pages and several music pages.
     */
    private synchronized void showBelowProgress(BaseFragment fragment, Bundle bundle,
                                                boolean isInit) {
        if (fragment.isAdded()) {
            // fragment已添加时直接显示
            FragmentUtil.showWithoutTransaction(this, fragment, bundle);
        } else {
            FragmentUtil.addFragmentHidden(this, fragment, bundle, R.id.fragment_below_progress, isInit);
        }
    }

    /**
     * Unlike the other containers, here an attached fragment is switched to, and a new one is
     * added and shown at once; hideOthers then runs as a separate transaction. Example: routing to
     * the theme fragment while music is visible shows theme and then hides music, plus tool and
     * clip if they are attached.
     */
    private synchronized void showInPanel(BaseFragment fragment, Bundle bundle) {
        if (fragment.isAdded()) {
            FragmentUtil.switchToFragment(this, fragment, bundle);
        } else {
            FragmentUtil.addAndShowFragment(this, fragment, bundle, R.id.fragment_video_edit_panel_layout, false);
        }
        hideOthers(fragment);
    }

    public VideoMusicOnlineFragment getMusicOnlineFragment() {
        return musicOnlineFragment;
    }

    public VideoMusicToolFragment getMusicToolFragment() {
        return this.musicToolFragment;
    }

    public VideoRatioFragment getRatioFragment() {
        return ratioFragment;
    }

    public VideoEditGlitchFragment getGlitchFragment() {
        return glitchFragment;
    }

    public VideoEditThemeTextEntryFragment getThemeTextEntryFragment() {
        return themeTextEntryFragment;
    }

    /**
     * 音乐选择片段
     */
    public VideoMusicClipChooseFragment getMusicClipChooseFragment() {
        return this.musicClipChooseFragment;
    }

    /**
     * 隐藏与目标类对应的fragment，只有音乐fragment时返回true
     */
    public boolean popToFragment(Class<? extends BaseFragment> targetFragment) {
        // targetFragment must not be null, since equals is called on it. The clip-choose,
        // music-add and theme cases hide their fragment and still return false, and any other
        // class changes nothing and returns false. Hiding does not detach a fragment, so a later
        // route shows it again through the isAdded branch.
        if (targetFragment.equals(VideoEditMusicFragment.class)) {
            FragmentUtil.hideFragment(this, this.musicFragment);
            return true;
        } else if (targetFragment.equals(VideoMusicClipChooseFragment.class)) {
            FragmentUtil.hideFragment(this, this.musicClipChooseFragment);
        } else if (targetFragment.equals(VideoMusicAddFragment.class)) {
            FragmentUtil.hideFragment(this, this.musicAddFragment);
        } else if (targetFragment.equals(EditThemeFragment.class)) {
            FragmentUtil.hideFragment(this, this.themeFragment);
        }

        return false;
    }

    /**
     * Left empty; this manager routes only through routeToFragment.
     */
    @Override
    protected void openFragment(BaseFragment currentFragment, Class<? extends BaseFragment> targetFragment, Bundle bundle) {
    }

    /**
     * Checks the target against each class in turn and routes the first match; each class appears
     * once, so at most one fragment is touched per call. Returns false, touching nothing, for any
     * class not listed, including null. The last argument of the show helpers varies by fragment:
     * text, magic view, clip choose, music add, adjust and glitch pass false, and all others pass
     * true.
     */
    public boolean routeToFragment(
            BaseFragment currentFragment, Class<? extends BaseFragment> targetFragment, Bundle params) {

        boolean routeChanged = true;


        // Music and theme are the only targets placed in the panel container, so only these two
        // routes hide the other tab fragments.
        if (VideoEditMusicFragment.class.equals(targetFragment)) {   //编辑页面的，音乐片段
            showInPanel(musicFragment, params);
        } else if (EditThemeFragment.class.equals(targetFragment)) {
            showInPanel(themeFragment, params);
        } else if (VideoEditToolFragment.class.equals(targetFragment)) {
            showBelowProgress(toolFragment, params, true);
        } else if (VideoMusicToolFragment.class.equals(targetFragment)) { //Tablayout那层
            // The only fragment placed in the tab layout container.
            showInTabLayout(musicToolFragment, params, true);
        } else if (VideoMusicOnlineFragment.class.equals(targetFragment)) { //在线音乐界面
            showBelowProgress(musicOnlineFragment, params, true);
        } else if (VideoMusicImportFragment.class.equals(targetFragment)) { //导入音乐界面
            showBelowProgress(musicImportFragment, params, true);
        } else if (VideoMusicVolumeFragment.class.equals(targetFragment)) {
            showBelowProgress(musicVolumeFragment, params, true);
        } else if (VideoEditClipFragment.class.equals(targetFragment)) {
            showBelowProgress(clipFragment, params, true);
        } else if (VideoEditFilterFragment.class.equals(targetFragment)) {
            showInContentLayout(filterFragment, params, true);
        } else if (VideoRatioFragment.class.equals(targetFragment)) {
            showInContentLayout(ratioFragment, params, true);
        } else if (VideoEditStickerFragment.class.equals(targetFragment)) {
            showBelowProgress(stickerFragment, params, true);
        } else if (VideoEditTextFragment.class.equals(targetFragment)) {
            showInContentLayout(textFragment, params, false);
        } else if (NewMagicViewFragment.class.equals(targetFragment)) {
            showInContentLayout(magicViewFragment, params, false);
        } else if (MagicEditFragment.class.equals(targetFragment)) {
            showBelowProgress(magicEditFragment, params, true);
        } else if (VideoEditTrimFragment.class.equals(targetFragment)) {
            showInContentLayout(trimFragment, params, true);
        } else if (VideoEditDurationFragment.class.equals(targetFragment)) {
            showInContentLayout(durationFragment, params, true);
        } else if (VideoMusicClipChooseFragment.class.equals(targetFragment)) {
            showInContentLayout(musicClipChooseFragment, params, false);
        } else if (VideoMusicAddFragment.class.equals(targetFragment)) {
            // Reads and clears the flag before adding, so the direct addFragment path runs once
            // for each time the flag is set; otherwise the fragment takes the usual hidden add or
            // in-place show.
            if (musicAddPending) {
                musicAddPending = false;
                // This add skips the isAdded check, so it expects musicAddFragment not to be
                // attached yet.
                FragmentUtil.addFragment(this, musicAddFragment, params, R.id.fragment_video_edit_content_layout, false);
            } else {
                showInContentLayout(musicAddFragment, params, false);
            }
        } else if (EditThemeToolFragment.class.equals(targetFragment)) {
            showInContentLayout(themeToolFragment, params, true);
        } else if (VideoEditThemeBothEndsFragment.class.equals(targetFragment)) {
            showInContentLayout(themeBothEndsFragment, params, true);
        } else if (VideoEditThemeEndFragment.class.equals(targetFragment)) {
            showInContentLayout(themeEndFragment, params, true);
        } else if (VideoEditAdjustFragment.class.equals(targetFragment)) {
            showInContentLayout(adjustFragment, params, false);
        } else if (VideoEditGlitchFragment.class.equals(targetFragment)) {
            showInContentLayout(glitchFragment, params, false);
        } else if (VideoEditSplitFragment.class.equals(targetFragment)) {
            showInContentLayout(splitFragment, params, true);
        } else if (VideoEditThemeTextEntryFragment.class.equals(targetFragment)) {
            showInContentLayout(themeTextEntryFragment, params, true);
        } else if (VideoEditTextFragment2.class.equals(targetFragment)) {
            showInContentLayout(textFragment2, params, true);
        } else if (VideoEditSpeedFragment.class.equals(targetFragment)) {
            showInContentLayout(speedFragment, params, true);
        } else if (ArtFilterEditFragment.class.equals(targetFragment)) {
            showInContentLayout(artFilterFragment, params, true);
        } else if (VideoTextStickerFragment.class.equals(targetFragment)) {
            showBelowProgress(textStickerFragment, params, true);
        } else if (EffectEditFragment.class.equals(targetFragment)) {
            showBelowProgress(effectFragment, params, true);
        } else if (VideoVolumeAdjustFragment.class.equals(targetFragment)) {
            showBelowProgress(volumeAdjustFragment, params, true);
        } else if (VideoEditCommonToolsFragment.class.equals(targetFragment)) {
            showBelowProgress(commonToolsFragment, params, true);
        } else {
            // Unlisted classes, such as VideoEditPlayerFragment, leave every fragment as it was.
            routeChanged = false;
        }

        return routeChanged;
    }

    /**
     * Getters hand out the long-lived instances, so callers act on the very fragment that routing
     * shows. Several fragments, such as the music and theme panels, have no getter and are reached
     * only by routing.
     */
    public VideoEditTrimFragment getTrimFragment() {
        return trimFragment;
    }

    public VideoEditFilterFragment getFilterFragment() {
        return filterFragment;
    }

    /**
     * Returns the same instance as getMagicEditFragment.
     */
    public MagicEditFragment getMagicPanel() {
        return magicEditFragment;
    }

    public EffectEditFragment getEffectFragment() {
        return effectFragment;
    }

    public VideoEditAdjustFragment getAdjustFragment() {
        return adjustFragment;
    }

    public VideoEditStickerFragment getStickerFragment() {
        return stickerFragment;
    }

    public VideoEditTextFragment2 getTextFragment2() {
        return textFragment2;
    }

    public VideoEditTextFragment getTextFragment() {
        return textFragment;
    }

    public MagicEditFragment getMagicEditFragment() {
        return magicEditFragment;
    }

    public NewMagicViewFragment getMagicViewFragment() {
        return magicViewFragment;
    }

    public VideoMusicImportFragment getMusicImportFragment() {
        return musicImportFragment;
    }
}
