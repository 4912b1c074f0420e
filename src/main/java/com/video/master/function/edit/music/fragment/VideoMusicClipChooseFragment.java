/*
 * Deprecated editing page where the user chooses which part of a music track plays under the video
 * and sets the video and music volumes. The video duration, music path, clip start and volumes
 * come from the saved state or the fragment arguments on creation, and from onShow arguments when
 * the page is shown again. The clip length starts at the video duration. Range changes from
 * MusicClipChooseView store the new start and length and post a MusicSelectEvent marked false.
 * Save writes an AudioEditInfo to VideoEditDataManager and posts the selection marked true, while
 * close or back posts (0, -1, false). Either way the page hides itself and reopens the music and
 * top edit fragments.
 */
package com.video.master.function.edit.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.view.MusicClipChooseView;
import com.video.master.function.edit.music.volume.MusicSelectEvent;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.log.DebugLog;

/**
 * Description: 裁剪Fragment
 */
@Deprecated
public class VideoMusicClipChooseFragment extends VideoEditBaseFragment implements View.OnClickListener,
		MusicClipChooseView.OnClipSelectListener, SeekBar.OnSeekBarChangeListener {

	private MusicClipChooseView mClipChooseView;

	/**
	 * Supplies the initial clip length: restoreArguments and onShow copy it into mClipLength.
	 */
	private int mVideoDuration;
	private String mMusicPath;
	/**
	 * Start of the selected range; it is restored from state and then updated by onRangeChanged.
	 */
	private int mClipStartPosition;
	private int mClipLength;
	/**
	 * Set by any range change and cleared in closeClipPage; it decides whether back asks for
	 * confirmation.
	 */
	private boolean mHasClipChanged;

	private View mRootView;
	private View mCloseButton;
	private View mSaveButton;

	private AppCompatSeekBar mVideoVolumeSeekBar;
	private AppCompatSeekBar mMusicVolumeSeekBar;
	private TextView mVideoVolumeText;
	private TextView mMusicVolumeText;

	/**
	 * Volumes range from 0 to 1 and map to seek bar progress 0 to 100, so 0.5 corresponds to 50.
	 */
	private float mVideoVolume;
	private float mMusicVolume;
	private VideoEditActivity mEditActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mEditActivity = (VideoEditActivity) getLifecycleActivity();
	}

	@Override
	protected boolean dispatchBackPressed() {
		if (isVisible()) {
			//根据编辑状态，判断是否提示用户
			if (mHasClipChanged) {
				showGiveUpDialog();
			} else {
				closeClipPage(false);
				EditStatistics.reportMusicEditCancel("2");
			}
			return true;
		}
		return super.dispatchBackPressed();
	}

	@Override
	public void onRangeChanged(int oldStart, int oldLength) {
		mHasClipChanged = true;
		mClipStartPosition = oldStart;
		mClipLength = oldLength;
		EventBusHelper.postEvent(new MusicSelectEvent(oldStart, oldLength, false));
		EditStatistics.reportMusicEditDone(String.valueOf(oldStart));
	}

	/**
	 * commitAllowingStateLoss lets the page close even after the activity has saved its state,
	 * without throwing. On accept the stored range is posted; otherwise (0, -1) is posted.
	 */
	public void closeClipPage(boolean isAccept) {
		mHasClipChanged = false;
		getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
		((VideoEditActivity) getLifecycleActivity()).openFragment(VideoEditMusicFragment.class, null);
		((VideoEditActivity) getLifecycleActivity()).openFragment(VideoEditTopFragment.class, null);
		if (isAccept) {
			EventBusHelper.postEvent(new MusicSelectEvent(mClipStartPosition, mClipLength, true));
		} else {
			EventBusHelper.postEvent(new MusicSelectEvent(0, -1, false));
		}

	}

	/**
	 * Confirm discards the change through closeClipPage(false); Cancel leaves the page open with
	 * the edited range.
	 */
	public void showGiveUpDialog() {
		Confirm1Dialog confirmDialog = new Confirm1Dialog(getActivityOrNull(), false);
		confirmDialog.setTitleText(getContext().getString(R.string.give_up_music_clip_confirm));
		confirmDialog.setConfirmText(getContext().getString(R.string.yes));
		confirmDialog.setCancelText(getString(R.string.cancel));
		confirmDialog.setMessageVisibility(View.GONE);
		confirmDialog.setConfirmListener(
				new CommonConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						closeClipPage(false);
						EditStatistics.reportMusicEditCancel("2");
						EditStatistics.reportMusicEditCancelPopup("1");
					}

					@Override
					public void onCancel() {
						EditStatistics.reportMusicEditCancelPopup("2");
					}

					@Override
					public void onBack() {

					}
				});
		confirmDialog.show();
	}

	@Override
	public void onSelectDone() {
		getPlayerFragment().restartPlayer();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mRootView)) {
			//什么不做
		} else if (v.equals(mCloseButton)) {
			closeClipPage(false);
			EditStatistics.reportMusicEditCancel("1");
		} else if (v.equals(mSaveButton)) {
			// The edit info is stored before closeClipPage posts the accepted event, so the data
			// manager already holds the new clip when listeners react.
			VideoEditDataManager.getInstance().setAudioEditInfo(new
					AudioEditInfo(mMusicPath, mClipStartPosition, mClipLength));
			closeClipPage(true);
			// When no item is selected in the category, the statistic takes the name from the
			// music path and uses "0" as the category id.
			MusicCategoryBean category = MusicManager.getInstance().getSelectedCategory();
			if (category != null) {
				MusicItemBean item = MusicManager.getInstance().getSelectedMusic(category);
				if (item != null)
					EditStatistics.reportMusicEditBack(item.getName(), String.valueOf(mClipStartPosition), category.getName(), category.getId());
				else
				EditStatistics.reportMusicEditBack(MusicManager.getInstance().getMusicName(mMusicPath),
					String.valueOf(mClipStartPosition), category.getName(), "0");
			}
			if (getPlayerFragment() != null) {
				EditStatistics.reportMusicVol(getPlayerFragment().getEditorUi().getVolume());
				EditStatistics.reportVideoVol(getPlayerFragment().getPlayerVolume());
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
			savedInstanceState) {
		mRootView = inflater.inflate(R.layout.video_music_clip_choose_fragment, container, false);
		restoreArguments(savedInstanceState);
		initViews();
		bindListeners();
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("video_duration", mVideoDuration);
		outState.putString("clip_music_path", mMusicPath);
		outState.putInt("clip_music_start_position", mClipStartPosition);
		outState.putFloat("music_volume", mMusicVolume);
		outState.putFloat("video_volume", mVideoVolume);
	}

	/**
	 * Saved state takes precedence over the arguments. If both are missing, the fields keep their
	 * defaults: 0, null and 0f.
	 */
	private void restoreArguments(Bundle bundle) {
		if (bundle != null) {
			mVideoDuration = bundle.getInt("video_duration");
			mMusicPath = bundle.getString("clip_music_path");
			mClipStartPosition = bundle.getInt("clip_music_start_position");
			bundle.getString("clip_entrance");
			mMusicVolume = bundle.getFloat("music_volume");
			mVideoVolume = bundle.getFloat("video_volume");
		} else {
			Bundle args = getArguments();
			if (args != null) {
				mVideoDuration = args.getInt("video_duration");
				mMusicPath = args.getString("clip_music_path");
				mClipStartPosition = args.getInt("clip_music_start_position");
				args.getString("clip_entrance");
				mMusicVolume = args.getFloat("music_volume");
				mVideoVolume = args.getFloat("video_volume");
			}
		}
		mClipLength = mVideoDuration;
		//记录已经进入过裁剪
		AppCore.getInstance().getPrefs().putBoolean("has_enter_music_clip", true);
	}

	private void initViews() {
		mClipChooseView = (MusicClipChooseView) mRootView.findViewById(R.id.edit_music_clip_choose_view);
		mCloseButton = mRootView.findViewById(R.id.
				iv_edit_music_clip_close);
		mSaveButton = mRootView.findViewById(R.id.iv_edit_music_clip_save);
		mVideoVolumeSeekBar = (AppCompatSeekBar) mRootView.findViewById(R.id.sb_edit_music_clip_video_volume);
		mMusicVolumeSeekBar = (AppCompatSeekBar) mRootView.findViewById(R.id.sb_edit_music_clip_music_volume);
		mVideoVolumeText = (TextView) mRootView.findViewById(R.id.tv_edit_music_video_volume);
		mMusicVolumeText = (TextView) mRootView.findViewById(R.id.tv_edit_music_music_volume);

		mVideoVolumeSeekBar.setMax(100);
		mMusicVolumeSeekBar.setMax(100);
		// Progress is set before bindListeners runs, so these calls do not trigger
		// onProgressChanged or record usage; float-to-int truncation drops any fraction.
		mVideoVolumeSeekBar.setProgress((int) (mVideoVolume * 100));
		mMusicVolumeSeekBar.setProgress((int) (mMusicVolume * 100));

		mVideoVolumeText.setText(String.valueOf(mVideoVolumeSeekBar.getProgress()));
		mMusicVolumeText.setText(String.valueOf(mMusicVolumeSeekBar.getProgress()));

		mClipChooseView.setPath(mMusicPath);
		// Posted so the start position is applied on a later main-thread pass, once the view is
		// attached.
		mClipChooseView.post(new Runnable() {
			@Override
			public void run() {
				mClipChooseView.setClipChoose(mClipStartPosition);
				mClipChooseView.invalidate();
			}
		});
		DebugLog.debug("dev_user", "起始：" + mClipStartPosition);
		int offset = DensityUtils.dpToPx(WowApplication.getApplication(), 3.0F);
		TranslateAnimation animation1 = new TranslateAnimation(0, 0, -offset, 0);
		TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, offset);
	}

	private void bindListeners() {
		mClipChooseView.setOnClipSelectListener(this);
		mCloseButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mMusicVolumeSeekBar.setOnSeekBarChangeListener(this);
		mVideoVolumeSeekBar.setOnSeekBarChangeListener(this);
	}

	public void onCleared() {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each move converts progress to a 0 to 1 volume and applies it to the player at once,
		// even while the player is paused.
		switch (seekBar.getId()) {
			case R.id.sb_edit_music_clip_video_volume:
				mVideoVolume = progress / 100.0f;
				if (getPlayerFragment() != null)
					getPlayerFragment().setPlayerVolume(mVideoVolume);
				mVideoVolumeText.setText(String.valueOf(progress));
				// The label is shifted left in proportion to the remaining volume. For example, a
				// bar width of 600, padding of 40, volume of 0.25 and label width of 20 give -(560
				// × 0.75) + 10 = -410.
				mVideoVolumeText.setTranslationX(
						-((seekBar.getWidth() - WowApplication.getApplication()
								.getResources().getDimensionPixelSize(R.dimen.music_seek_bar_padding))
								* (1 - mVideoVolume))
								+ 0.5f * mVideoVolumeText.getWidth());
				// Usage is recorded on every progress change while the listener is attached,
				// whether or not the user caused it.
				WowFunctionManager.recordUsage(WowFunction.Volume, true);
				break;
			case R.id.sb_edit_music_clip_music_volume:
				mMusicVolume = progress / 100.0f;
				if (getPlayerFragment() != null)
					getPlayerFragment().getEditorUi().setVolume(mMusicVolume);
				mMusicVolumeText.setText(String.valueOf(progress));
				mMusicVolumeText.setTranslationX(
						-((seekBar.getWidth() - WowApplication.getApplication().
								getResources().getDimensionPixelSize(R.dimen.music_seek_bar_padding))
								* (1 - mMusicVolume))
								+ 0.5f * mMusicVolumeText.getWidth());
				WowFunctionManager.recordUsage(WowFunction.Volume, true);
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
			case R.id.sb_edit_music_clip_video_volume:
				mVideoVolumeText.setVisibility(View.VISIBLE);
				break;
			case R.id.sb_edit_music_clip_music_volume:
				mMusicVolumeText.setVisibility(View.VISIBLE);
				break;
		}
		// Touching either bar pauses the preview. onStopTrackingTouch only hides the label and
		// does not resume playback.
		getPlayerFragment().pausePlayer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
			case R.id.sb_edit_music_clip_video_volume:
				mVideoVolumeText.setVisibility(View.INVISIBLE);
				break;
			case R.id.sb_edit_music_clip_music_volume:
				mMusicVolumeText.setVisibility(View.INVISIBLE);
				break;
		}
	}

	//切换时
	@Override
	protected void onShow(Bundle arguments) {
		super.onShow(arguments);
		// The views are refreshed only once they exist; otherwise just the fields are updated, and
		// mHasClipChanged keeps whatever value it had.
		if (arguments != null) {
			mVideoDuration = arguments.getInt("video_duration");
			mMusicPath = arguments.getString("clip_music_path");
			mClipStartPosition = arguments.getInt("clip_music_start_position");
			arguments.getString("clip_entrance");
			mMusicVolume = arguments.getFloat("music_volume");
			mVideoVolume = arguments.getFloat("video_volume");
			mClipLength = mVideoDuration;
			if (mClipChooseView != null) {
				mClipChooseView.setPath(mMusicPath);
				mClipChooseView.setClipChoose(mClipStartPosition);
				// As in onCreateView, the seek bars are set without their listener, so showing the
				// page does not run onProgressChanged or record usage.
				mVideoVolumeSeekBar.setOnSeekBarChangeListener(null);
				mMusicVolumeSeekBar.setOnSeekBarChangeListener(null);
				mVideoVolumeSeekBar.setProgress((int) (mVideoVolume * 100));
				mMusicVolumeSeekBar.setProgress((int) (mMusicVolume * 100));
				mVideoVolumeText.setText(String.valueOf(mVideoVolumeSeekBar.getProgress()));
				mMusicVolumeText.setText(String.valueOf(mMusicVolumeSeekBar.getProgress()));
				mMusicVolumeSeekBar.setOnSeekBarChangeListener(this);
				mVideoVolumeSeekBar.setOnSeekBarChangeListener(this);
			}
		}
	}
}
