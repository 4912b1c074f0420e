/*
 * Keeps one long-lived instance each of four fragments and shows them inside the center video
 * player container of the edit screen. routeToFragment picks the instance whose class equals the
 * requested class and passes it to showInCenterPlayer. That method shows the instance again if it
 * is already attached, or adds it to that container otherwise. The instances are created with the
 * manager and never replaced, so any state a fragment holds survives between routes, and every
 * getter that returns the same instance sees that state. openFragment does nothing, so routing
 * happens only through routeToFragment.
 */
package com.video.master.function.edit.fragment;

import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.video.master.R;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.base.fragment.FragmentUtil;
import com.video.master.function.edit.keytheme.theme.text.VideoTextEditFragment2;
import com.video.master.function.edit.magic.GifFragment;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;

/**
 * 编辑界面的中间部分的manager
 */
public class VideoEditCenterManager extends BaseFragmentController {

    /**
     * Created eagerly with the manager; these four objects are the only fragments this class ever
     * shows or hands out.
     */
    private VideoEmojiEditFragment emojiFragment = new VideoEmojiEditFragment();
    private VideoTextEditFragment textEditFragment = new VideoTextEditFragment();
    private VideoTextEditFragment2 textEditFragment2 = new VideoTextEditFragment2();
    private GifFragment gifFragment = new GifFragment();

    public VideoEditCenterManager(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Checking isAdded first keeps a fragment from being added to the container a second time; an
     * attached one is only shown again with the new bundle.
     */
    private void showInCenterPlayer(BaseFragment fragment, Bundle bundle) {
        if (fragment.isAdded()) {
            FragmentUtil.showFragment(this, fragment, bundle);
        } else {
            FragmentUtil.addFragment(this, fragment, bundle, R.id.fragment_edit_center_video_player, false);
        }
    }


    public VideoEmojiEditFragment getEmojiFragment() {
        return emojiFragment;
    }

    public GifFragment getGifFragment() {
        return gifFragment;
    }

    @Override
    protected void openFragment(BaseFragment currentFragment, Class<? extends BaseFragment> targetFragment, Bundle bundle) {
    }

    /**
     * Matching uses Class.equals, so a subclass of a listed fragment is not matched, and a null
     * target fails every check and yields false.
     */
    public boolean routeToFragment(BaseFragment currentFragment, Class<? extends BaseFragment> targetFragment, Bundle params) {
        // VideoEditPlayerFragment is claimed here without showing anything.
        if (VideoEditPlayerFragment.class.equals(targetFragment)) {
            return true;
        }

        // This becomes false only when none of the four fragments below matches the target.
        boolean routeChanged = true;
        if (VideoEmojiEditFragment.class.equals(targetFragment)) {
            showInCenterPlayer(emojiFragment, params);
        } else if (VideoTextEditFragment.class.equals(targetFragment)) {
            showInCenterPlayer(textEditFragment, params);
        } else if (VideoTextEditFragment2.class.equals(targetFragment)) {
            showInCenterPlayer(textEditFragment2, params);
        } else if (GifFragment.class.equals(targetFragment)) {
            showInCenterPlayer(gifFragment, params);
        } else {
            routeChanged = false;
        }

        return routeChanged;
    }



    public VideoTextEditFragment getTextEditFragment() {
        return textEditFragment;
    }

    /** The sticker layer follows the timeline beside the texts. */
    public VideoEmojiEditFragment getTimelineFragment() {
        // Same instance as getEmojiFragment; getStickerLayer and getTrimPanel return it too.
        return emojiFragment;
    }

    public VideoEmojiEditFragment getStickerLayer() {
        return emojiFragment;
    }

    public VideoTextEditFragment getTextStickerController() {
        return textEditFragment;
    }

    /** The panels laid over the preview: each is told its size and counts the items it holds. */
    public VideoEmojiEditFragment getTrimPanel() {
        return emojiFragment;
    }

    public VideoTextEditFragment getFilterPanel() {
        return textEditFragment;
    }

    public GifFragment getMagicPanel() {
        return gifFragment;
    }
}
