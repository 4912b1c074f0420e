/*
 * Bottom panel for text and sticker editing: its buttons add new text, add a sticker, edit the
 * selected text, add the selected widget to its editor, or go back. It listens to the track
 * fragment's selection events, enabling the add-selected button for any selected non-video slider
 * and the edit-text button only for text sliders, while deselecting the overlay widget of the
 * other kind. onCreateView wires the buttons and the track listener and enables both overlay
 * editors; leaving through back clears both selections and disables the editors again.
 * guideManager is created in onViewCreated, after onCreateView, and both popChildBackStack and the
 * activity-level lifecycle callback depend on it; onDestroy unregisters the callback and the track
 * listener.
 */
package com.video.master.function.edit.fragment.bottom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video.master.R;
import com.video.master.databinding.LayoutVideoTabTextStickerBinding;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.data2.LocalBeanLoader;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.edit.track.StickerTrackController;
import com.video.master.function.edit.track.TextTrackController;
import com.video.master.function.guide.edit.EditGuideManager;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackClipItem;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.listener.TrackEventAdapter;
import com.video.master.function.track.widget.TrackEditStickerSlider;
import com.video.master.function.track.widget.TrackEditTextSlider;
import com.video.master.utils.log.DebugLog;

import java.util.Objects;

public class VideoTextStickerFragment extends VideoEditBaseFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView; the click handler and the track listener dereference it, so they
     * assume the view has been created.
     */
    private LayoutVideoTabTextStickerBinding binding;
    /**
     * Read from the arguments under "key_data_entrance" and kept unchanged when arguments are
     * null; only "entrance_sticker" alters behaviour.
     */
    private String entranceKey;

    private EditGuideManager guideManager;

    /**
     * Deselects both overlay widgets and disables both editors, so neither overlay stays in
     * selecting mode once this panel is popped.
     */
    private void clearSelection() {
        TextStickerWidget stickerWidget = getEditFragmentController().getStickerWidget();
        if (stickerWidget != null) {
            stickerWidget.setSelecting(false);
        }

        TextEditStickerWidget textWidget = getEditFragmentController().getTextWidget();
        if (textWidget != null) {
            textWidget.setSelecting(false);
        }
        setEditorsEnabled(false);
    }

    /**
     * Hands the overlay widget that matches the selected slider's type to its editor fragment and
     * records it as pending. It returns silently when there is no control hub, no selected slider,
     * or no widget of that kind; a selected slider of any other type does nothing.
     */
    private void addSelectedWidget() {
        if (getEditControlHub() == null) {
            return;
        }
        TrackClip selectedSlider = getEditFragmentController().getSelectedSlider();
        if (selectedSlider == null) {
            return;
        }
        if (selectedSlider instanceof TrackEditTextSlider) {
            TextEditStickerWidget textWidget = getEditFragmentController().getTextWidget();
            if (textWidget == null) {
                return;
            }
            getEditControlHub().getTextEditFragment().addTextWidget(textWidget);
            // The pending id is the widget's hashCode as a decimal string, for example 12345
            // becomes "12345", so it names this widget instance.
            getEditFragmentController().setPendingTextId(String.valueOf(textWidget.hashCode()));
        } else if (selectedSlider instanceof TrackEditStickerSlider) {
            TextStickerWidget stickerWidget = getEditFragmentController().getStickerWidget();
            if (stickerWidget == null) {
                return;
            }
            getEditControlHub().getEmojiFragment().addStickerWidget(stickerWidget);
            getEditFragmentController().setPendingStickerId(String.valueOf(stickerWidget.hashCode()));
        }
    }

    private void handleEntrance(Bundle arguments) {
        if (arguments != null) {
            entranceKey = arguments.getString("key_data_entrance");
        }
        // The constant is on the left so a null entranceKey safely takes the text branch.
        if ("entrance_sticker".equals(entranceKey)) {
            DebugLog.debug("VideoTextStickerFragment", "enter from sticker");
            // The sticker editor is opened automatically only when the sticker track has no
            // wrappers yet; requireNonNull throws a NullPointerException if no track fragment or
            // controller is available.
            if (Objects.requireNonNull(getStickerTrackController()).getWrappers().isEmpty()) {
                openStickerEditor();
            }
        } else {
            DebugLog.debug("VideoTextStickerFragment", "enter from text");
        }
    }

    /**
     * Clears the controller's pending edit before the sticker editor fragment is opened with no
     * arguments.
     */
    private void openStickerEditor() {
        getEditFragmentController().clearPendingEdit();
        openFragment(VideoEditStickerFragment.class, null);
    }

    /**
     * Reports the text entrance with the activity's entrance code and "1" before opening the text
     * editor; the edit-text button and the add-text path both go through here.
     */
    private void openTextEditor() {
        EditStatistics.reportTextEnt(
                getEditActivity().getEntranceCode(), "1");
        openFragment(VideoEditTextFragment.class, null);
    }

    /**
     * The flag is inverted into setDisabled for both editor fragments; without a control hub
     * nothing changes.
     */
    private void setEditorsEnabled(boolean value) {
        if (getEditControlHub() == null) {
            return;
        }
        getEditControlHub().getTextEditFragment().setDisabled(!value);
        getEditControlHub().getEmojiFragment().setDisabled(!value);
    }

    /**
     * The edit-text button is disabled whether the sticker is selected or not, because it only
     * acts on text. The selection is forwarded to the sticker track controller, the text widget is
     * deselected, and the sticker panel fragment is hidden if it is showing.
     */
    private void onStickerSliderChanged(TrackClip trackClip, boolean selected) {
        binding.editTextIcon.setAlpha(0.3f);
        binding.editTextButton.setEnabled(false);

        StickerTrackController trackController = getStickerTrackController();
        if (trackController != null) {
            trackController.setStickerSelected(trackClip, selected);
        }

        TextEditStickerWidget textWidget = getEditFragmentController().getTextWidget();
        if (textWidget != null) {
            textWidget.setSelecting(false);
        }

        // The null checks short-circuit before getStickerFragment is dereferenced;
        // commitAllowingStateLoss lets the hide commit even after the activity's state has been
        // saved.
        if (getFragmentManager() != null
            && getEditPanelController() != null
            && getEditPanelController().getStickerFragment().isVisible()) {
            getFragmentManager().beginTransaction()
                .hide(getEditPanelController().getStickerFragment())
                .commitAllowingStateLoss();
        }
    }

    /**
     * The edit-text button follows the selection: alpha 1 and enabled when selected, alpha 0.3 and
     * disabled otherwise. The selection is then forwarded to the text track controller and the
     * sticker widget is deselected.
     */
    private void onTextSliderChanged(TrackClip clip, boolean selected) {
        if (selected) {
            binding.editTextIcon.setAlpha(1f);
            binding.editTextButton.setEnabled(true);
        } else {
            binding.editTextIcon.setAlpha(0.3f);
            binding.editTextButton.setEnabled(false);
        }

        TextTrackController controller = getTextTrackController();
        if (controller != null) {
            controller.setTextSelected(clip, selected);
        }
        TextStickerWidget stickerWidget = getEditFragmentController().getStickerWidget();
        if (stickerWidget != null) {
            stickerWidget.setSelecting(false);
        }
    }

    /**
     * Builds a fresh TextBean from LocalBeanLoader and opens VideoTextEditFragment with it,
     * together with a flag asking for the layout to refresh.
     */
    private void addNewText() {
        LocalBeanLoader localBeanLoader = new LocalBeanLoader(requireContext());
        TextBean textBean = localBeanLoader.createBean();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_TEXT_BEAN", textBean);
        args.putBoolean("EXTRA_REFRESH_LAYOUT", true);
        openFragment(VideoTextEditFragment.class, args);
    }

    /**
     * Returns null when the track fragment is missing; onStickerSliderChanged checks for that,
     * while handleEntrance requires a value.
     */
    @Nullable
    private StickerTrackController getStickerTrackController() {
        if (getTrackFragment() == null) {
            return null;
        }
        return getTrackFragment().getTrackSliderController();
    }

    @Nullable
    private TextTrackController getTextTrackController() {
        if (getTrackFragment() == null) {
            return null;
        }
        return getTrackFragment().getTextTrackManager();
    }

    /**
     * Adding text or a sticker pauses playback first. Adding text opens VideoTextEditFragment and
     * then VideoEditTextFragment, in that order.
     */
    @Override
    public void onClick(View v) {
        if (v == binding.addTextButton) {
            if (getEditFragmentController().isPlaying()) {
                getEditFragmentController().pause();
            }
            addNewText();
            openTextEditor();
        } else if (v == binding.addStickerButton) {
            if (getEditFragmentController().isPlaying()) {
                getEditFragmentController().pause();
            }
            openStickerEditor();
        } else if (v == binding.editTextButton) {
            openTextEditor();
        } else if (v == binding.backButton) {
            popChildBackStack();
        } else if (v == binding.addSelectedButton) {
            addSelectedWidget();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_video_tab_text_sticker, container, false);

        binding.backButton.setOnClickListener(this);
        binding.addTextButton.setOnClickListener(this);
        binding.addStickerButton.setOnClickListener(this);
        binding.editTextButton.setOnClickListener(this);
        binding.addSelectedButton.setOnClickListener(this);
        // Both selection-dependent buttons start dimmed and disabled until the track listener
        // reports a selected slider.
        binding.addSelectedIcon.setAlpha(0.3f);
        binding.addSelectedButton.setEnabled(false);
        binding.editTextIcon.setAlpha(0.3f);
        binding.editTextButton.setEnabled(false);

        if (getEditControlHub() != null) {
            getEditControlHub().getTextEditFragment().reload();
        }

        VideoTrackFragment trackFragment = getTrackFragment();
        if (trackFragment != null) {
            // Registered here and removed in onDestroy; callbacks arrive through trackListener
            // below.
            trackFragment.addTrackListener(trackListener);
        }
        setEditorsEnabled(true);
        // The entrance is handled last, so a sticker editor opened automatically finds the panel
        // already wired and the editors enabled.
        handleEntrance(getArguments());
        return binding.getRoot();
    }

    /**
     * Video clip items (TrackClipItem) are ignored. For every other clip, the add-selected button
     * follows the selection state; sticker and text sliders are then dispatched to their handlers,
     * and any other clip type only toggles the button.
     */
    private final TrackEditListener trackListener = new TrackEventAdapter(){

        @Override
        public void onTrackStateChanged(TrackClip trackClip, boolean selected) {
            if (trackClip instanceof TrackClipItem) {
                return;
            }
            if (!selected) {
                binding.addSelectedIcon.setAlpha(0.3f);
                binding.addSelectedButton.setEnabled(false);
                if (trackClip instanceof TrackEditStickerSlider) {
                    onStickerSliderChanged(trackClip, false);
                } else if (trackClip instanceof TrackEditTextSlider) {
                    onTextSliderChanged(trackClip, false);
                }
            } else {
                binding.addSelectedIcon.setAlpha(1f);
                binding.addSelectedButton.setEnabled(true);
                if (trackClip instanceof TrackEditStickerSlider) {
                    onStickerSliderChanged(trackClip, true);
                } else if (trackClip instanceof TrackEditTextSlider) {
                    onTextSliderChanged(trackClip, true);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration made in onViewCreated; the track listener is removed only when
        // a track fragment is still reachable.
        getActivityOrNull().getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        VideoTrackFragment trackFragment = getTrackFragment();
        if (trackFragment == null) {
            return;
        }
        trackFragment.removeTrackListener(trackListener);
    }

    private FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {

        @Override
        public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDetached(fm, f);
            // Once a sticker or text editor fragment detaches, the guide is anchored to the first
            // child view of the track parent, if there is one.
            if (f instanceof VideoEditStickerFragment || f instanceof VideoEditTextFragment) {
                View childAt = getTrackFragment()
                        .getTrackSession()
                        .getTrackController()
                        .getTrackParent()
                        .getChildAt(0);
                if (childAt != null) {
                    guideManager.showChildSliderGuideAfterBothEnd(childAt);
                }
            }
        }

        @Override
        public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentStopped(fm, f);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideManager = new EditGuideManager(requireActivity());
        // Unregistering before registering keeps a single registration when the view is created
        // again; false means only fragments of the activity's own manager are reported, not nested
        // children.
        getActivityOrNull().getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        getActivityOrNull().getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycleCallbacks, false);
    }

    /**
     * While visible, back first dismisses a shown guide; otherwise it clears the selections and
     * pops the activity's back stack. Either way it returns true as handled. A hidden panel defers
     * to the base class.
     */
    @Override
    protected boolean popChildBackStack() {
        if (isVisible()) {
            if (guideManager.isGuideShown()) {
                guideManager.dismiss();
            } else {
                clearSelection();
                getEditActivity().getSupportFragmentManager().popBackStack();
            }
            return true;
        } else {
            return super.popChildBackStack();
        }
    }
}
