/*
 * Dialog that shows a music scan in progress: a looping "loading" Lottie animation, a title with
 * the number of songs found, and a Cancel button. Callers use show() to reset the state and start
 * the loop, setFoundCount as results arrive, and markSwitchingAnim when the scan ends. At the next
 * loop repeat the progress animation gives way to the one-shot "ok" animation, and when that ends
 * the button reads Done and the dialog becomes cancelable. dismiss reports either a finished scan
 * or a cancelled one, depending on switchingAnim, together with the last found count.
 */
package com.video.master.function.edit.music.cache;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.video.master.R;
import com.video.master.function.edit.EditStatistics;
import com.video.master.utils.log.DebugLog;

/**
 * Description: 扫描进度 Dialog
 */
public class ScanProgressDialog extends Dialog {

	private TextView cancelButton;

	private TextView titleView;

	private LottieAnimationView progressAnim;

	private LottieAnimationView doneAnim;

	/**
	 * Set by markSwitchingAnim and cleared by show and at each progress-loop start. It decides
	 * whether the loop is swapped for the done animation, whether the cancel listener runs, and
	 * which statistic dismiss reports.
	 */
	private boolean switchingAnim = false;

	private View.OnClickListener cancelListener;

	/**
	 * The last count passed to setFoundCount, reported when the dialog is dismissed.
	 */
	private int foundCount = 0;

	/**
	 * The cancelable argument holds only until show(), which makes the dialog non-cancelable
	 * again.
	 */
	public ScanProgressDialog(@NonNull Context context, boolean cancelable, @Nullable View.OnClickListener cancelListener) {
		super(context, R.style.dialog_theme_without_animation);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		this.cancelListener = cancelListener;
		initViews();
	}

	private void bindAnimListeners() {
		progressAnim.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
				DebugLog.debug("ScanProgressDialog", "LottieActivity onAnimationRepeat mIsSwitchAnim=" + switchingAnim);
				// The swap waits for a loop boundary, so the progress animation is never cut off
				// mid-cycle.
				if (switchingAnim) {
					progressAnim.cancelAnimation();
					progressAnim.setVisibility(View.INVISIBLE);
					doneAnim.setVisibility(View.VISIBLE);
					doneAnim.playAnimation();
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// A switch marked before this start callback fires is cleared here and has no
				// effect.
				switchingAnim = false;
				DebugLog.debug("ScanProgressDialog", "LottieActivity onAnimationStart");
			}

			@Override
			public void onAnimationPause(Animator animation) {
				super.onAnimationPause(animation);
				DebugLog.debug("ScanProgressDialog", "LottieActivity onAnimationPause");
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				DebugLog.debug("ScanProgressDialog", "LottieActivity onAnimationCancel");
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				DebugLog.debug("ScanProgressDialog", "LottieActivity mLottieProgress onAnimationEnd");
			}

			@Override
			public void onAnimationResume(Animator animation) {
				super.onAnimationResume(animation);
				DebugLog.debug("ScanProgressDialog", "LottieActivity onAnimationResume");
			}
		});

		doneAnim.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				DebugLog.debug("ScanProgressDialog", "LottieActivity mLottieDone onAnimationEnd");
				// Only the done animation's end unlocks the dialog, because the progress loop
				// never ends on its own.
				showDoneState();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

		});
	}

	private void stopProgressAnim() {
		progressAnim.cancelAnimation();
	}

	private void initViews() {
		setContentView(R.layout.dialog_common_cancel_layout);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		cancelButton = findViewById(R.id.cancel_dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() goes through dismiss, which reports the statistic. The caller's
				// listener is skipped once switching has begun, so tapping Done does not act as a
				// cancel.
				cancel();
				if (!switchingAnim && cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		titleView = findViewById(R.id.cancel_dialog_title);

		progressAnim = (LottieAnimationView) findViewById(R.id.cancel_dialog_progress);
		progressAnim.setImageAssetsFolder("images/");
		progressAnim.setAnimation("loading.json");
		// An infinite loop means that markSwitchingAnim, acting through onAnimationRepeat, is the
		// only way this animation hands over.
		progressAnim.setRepeatCount(ValueAnimator.INFINITE);
		progressAnim.setRepeatMode(ValueAnimator.RESTART);
		doneAnim = (LottieAnimationView) findViewById(R.id.cancel_dialog_done);
		doneAnim.setImageAssetsFolder("images/");
		doneAnim.setAnimation("ok.json");
		doneAnim.setRepeatMode(ValueAnimator.RESTART);
		// A repeat count of 0 plays the animation once, so its onAnimationEnd fires and calls
		// showDoneState.
		doneAnim.setRepeatCount(0);
		doneAnim.setSpeed(1);
		doneAnim.setVisibility(View.INVISIBLE);
		bindAnimListeners();
	}

	private void showDoneState() {
		cancelButton.setText(getContext().getString(R.string.common_done));
		cancelButton.setTextColor(getContext().getResources().getColor(R.color.music_edit_clip_light_color));
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void dismiss() {
		// Without a switch, the progress loop is stopped here, since its infinite repeat would
		// otherwise keep running.
		super.dismiss();
		if (switchingAnim)
			EditStatistics.reportMusicScanDone(foundCount);
		else {
			EditStatistics.reportMusicScanCancel(foundCount);
			stopProgressAnim();
		}
	}

	public void markSwitchingAnim() {
		switchingAnim = true;
	}

	/**
	 * The count is stored before the early return, so it is still reported even when the title is
	 * left unchanged. If the formatted text were "12 found", characters 0 to 2 ("12") would be
	 * made bold and coloured; text without a space leaves the title as it was.
	 */
	public void setFoundCount(int count) {
		foundCount = count;
		String found = String.format(getContext().getString(R.string.local_music_new_found), count);
		int end = found.indexOf(" ");
		if (end < 0)
			return;
		SpannableString ss =  new SpannableString(found);
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getContext().getResources().
						getColor(R.color.music_edit_clip_light_color))
				, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(ss);
	}

	@Override
	public void show() {
		// Each show resets everything showDoneState and a previous scan changed, so a single
		// dialog instance can be reused.
		switchingAnim = false;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		super.show();
		// Called after super.show() so the title reads the zero count as soon as the dialog
		// appears.
		setFoundCount(0);
		cancelButton.setText(getContext().getString(R.string.common_cancel));
		cancelButton.setTextColor(getContext().getResources().getColor(R.color.white));
		doneAnim.setVisibility(View.INVISIBLE);
		progressAnim.setVisibility(View.VISIBLE);

		progressAnim.setRepeatMode(ValueAnimator.RESTART);
		progressAnim.playAnimation();
	}
}
