/*
 * Shows the screen reached after a video is produced: it reads the video path, a guide flag and an
 * entrance tag from the launching intent, shows a square thumbnail of the video's first frame, and
 * sends the video to a chosen app through an ACTION_SEND intent or a general share dialog.
 * onCreate must read the extras before it builds ShareSource and the views, because both use
 * videoInfo. Back and re-edit leave through closeSelf, which posts EditShareFinishEvent(false).
 * Done leaves through onRealDone, which first updates the share/save counters in preferences and
 * then posts EditShareFinishEvent(true). Every statistics call is skipped while isNewUserGuide is
 * true, and getSourceCode turns the entrance into the code sent with each event.
 */
package com.video.master.function.edit.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.base.activity.BaseActivity;
import com.video.master.common.ui.zoom.ZoomImageView;
import com.video.master.function.edit.VideoPreviewActivity;
import com.video.master.function.edit.bean.VideoInfo;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.edit.event.ThemeTextInfo;
import com.video.master.function.edit.fragment.data.VideoEditData;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.rate.PopRateConsultant;
import com.video.master.function.share.ShareDialogHelper;
import com.video.master.function.share.ShareSource;
import com.video.master.function.share.ShareStatistics;
import com.video.master.preference.ABTestManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.festival.easter.EasterPromoHelper;
import com.video.master.subscribe.festival.christmas.ChristmasManager;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.MediaUriUtils;
import com.video.master.utils.ViewAnimator;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.log.DebugLog;

import java.util.concurrent.TimeUnit;

/**
 * One onClick handles every button registered in initViews, dispatching on the view id.
 */
public class VideoEditShareActivity extends BaseActivity implements View.OnClickListener {

	private View rootView;
	private ZoomImageView youtubeButton;
	private ZoomImageView facebookButton;
	private ZoomImageView instagramButton;
	private ZoomImageView whatsappButton;
	private ZoomImageView moreButton;
	private ZoomImageView snapButton;
	private ZoomImageView tiktokButton;
	private View backImage;
	private View reEditText;
	private View doneImage;
	private View previewButton;
	private ImageView previewImage;
	private VideoInfo videoInfo;
	private HorizontalScrollView shareBar;
	private RelativeLayout adHolder;
	private View adView;
	private View adRemoveTip;

	private ShareSource shareSource;

	/**
	 * 记录是否点击过分享，用于统计分享/保存次数
	 */
	private boolean shareClicked = false;

	/**
	 * Only the Facebook button goes through this filter, so fast repeated taps there start a
	 * single share.
	 */
	private ClickFilter clickGuard = new ClickFilter();

	/**
	 * Holds the 3-second timer that hides adRemoveTip. onDestroy disposes it so the callback
	 * cannot touch the view after the activity is gone.
	 */
	private io.reactivex.disposables.Disposable disposable = null;

	/**
	 * Defaults to "" so that when the extra is missing the TextUtils.isEmpty check in onCreate
	 * leaves videoInfo null.
	 */
	private String finalPath = "";
	/**
	 * Stays null when the extra is absent. Every comparison puts the literal first, so a null
	 * entrance falls through to the default branches.
	 */
	private String entrance;

	/**
	 * When true, every statistics report on this screen is skipped.
	 */
	private boolean isNewUserGuide = false;

	/**
	 * Changes the width on each view's existing layout params and assigns them back so the new
	 * width takes effect. Each view must already have layout params from the inflated layout.
	 */
	private void setViewsWidth(int width, ZoomImageView[] views) {
		for (View button : views) {
			ViewGroup.LayoutParams params = button.getLayoutParams();
			params.width = width;
			button.setLayoutParams(params);
		}
	}

	/**
	 * Binds the views, sizes the share bar and the preview after layout, and swaps the tag texts
	 * for seasonal promotions.
	 */
	private void initViews() {
		rootView = findViewById(R.id.ly_edit_share_root);
		youtubeButton = rootView.findViewById(R.id.share_youtube);
		facebookButton = rootView.findViewById(R.id.share_facebook);
		instagramButton = rootView.findViewById(R.id.share_ins);
		whatsappButton = rootView.findViewById(R.id.share_whatsapp);
		moreButton = rootView.findViewById(R.id.share_more);
		snapButton = rootView.findViewById(R.id.share_snap);
		backImage = rootView.findViewById(R.id.edit_share_fragment_back_img);
		reEditText = rootView.findViewById(R.id.share_re_edit_text);
		doneImage = rootView.findViewById(R.id.share_done_img);
		tiktokButton = rootView.findViewById(R.id.share_tiktok);

		shareBar = rootView.findViewById(R.id.ly_edit_share_bar);

		previewButton = rootView.findViewById(R.id.btn_edit_share_preview);
		previewImage = rootView.findViewById(R.id.iv_edit_share_preview);

		// With TYPE_ENTRANCE 1 the preview becomes 250x250 dp. The thumbnail code below scales to
		// previewImage.getHeight(), so this size also sets the bitmap's size.
		if (getIntent().getIntExtra("TYPE_ENTRANCE", 0) == 1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
			params.height = dpToPx(250);
			params.width = dpToPx(250);
		}

		adHolder = rootView.findViewById(R.id.ly_edit_share_ad_holder);
		adRemoveTip = rootView.findViewById(R.id.tv_ad_rm_tip);

		youtubeButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		snapButton.setOnClickListener(this);
		tiktokButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		doneImage.setOnClickListener(this);
		reEditText.setOnClickListener(this);
		rootView.setOnClickListener(this);

		// Posted so it runs after the screen width is known. Each button gets a fifth of 5.5 of
		// the screen width, e.g. 1080 px / 5.5 = 196.36, truncated to 196 px. The bar is set
		// visible only once the widths are applied.
		shareBar.post(() -> {
			final float tabWidth = DensityUtils.getScreenWidth(VideoEditShareActivity.this) / 5.5f;

			setViewsWidth((int) tabWidth, new ZoomImageView[]{youtubeButton, facebookButton, instagramButton, whatsappButton, snapButton, moreButton, tiktokButton});
			shareBar.setVisibility(View.VISIBLE);

		});

		// Posted so previewImage.getHeight() has a measured value when it is used as the target
		// size. The runnable runs on the main thread, so the frame is decoded there.
		previewImage.post(new Runnable() {
			@Override
			public void run() {
				// videoInfo is null when the intent carried no path, and then the preview keeps
				// its layout content.
				if (videoInfo == null) {
					return;
				}

				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				String path = videoInfo.getPath();

				try {
					mediaMetadataRetriever.setDataSource(path);
					// Asks for the sync frame closest to time 0, the first frame that can be
					// decoded without earlier frames.
					Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

					// A null or empty frame leaves the preview as it is.
					if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {

					} else {

						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						float scaleX = 0f;
						float scaleY = 0f;
						Matrix matrix = new Matrix();

						Bitmap newBitmap = null;
						// 按短边裁剪为居中的正方形，并缩放到预览图高度
						if (width >= height) {
							// Landscape or square frame: the scale maps the frame height onto the
							// preview height. For a 1920x1080 frame and a 500 px preview, the
							// scale is 500/1080 ≈ 0.463, the crop starts at x = (1920-1080)/2 =
							// 420 and is 1080 px square, giving about 500x500.
							scaleX = previewImage.getHeight() / (height * 1.0F);
							scaleY = scaleX;
							matrix.postScale(scaleX, scaleY);
							newBitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height, matrix,
								true);
						} else {
							// Portrait frame: the width is the short side. For 720x1280 and a 250
							// px preview, the scale is 250/720 and the crop starts at y =
							// (1280-720)/2 = 280.
							scaleX = previewImage.getHeight() / (width * 1.0F);
							scaleY = scaleX;
							matrix.postScale(scaleX, scaleY);
							newBitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width, matrix,
								true);
						}

						// createBitmap can return its source unchanged. The original is recycled
						// only when a different bitmap came back, so the bitmap about to be
						// displayed is not recycled.
						if (bitmap.hashCode() != newBitmap.hashCode()) {
							bitmap.recycle();
						}
						previewImage.setImageBitmap(newBitmap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Release has its own try so that a failure there is only printed and does not
					// leave the runnable.
					try {
						mediaMetadataRetriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		// Christmas takes precedence over Easter. The default tag title and description are hidden
		// and the Christmas layout is inflated in their place. The null check covers a stub that
		// is not present.
		if (ChristmasManager.INSTANCE.isEnabled()) {
			View tvTitle = findViewById(R.id.tv_edit_share_tag_title);
			tvTitle.setVisibility(View.GONE);
			View tvDesc = findViewById(R.id.tv_edit_share_tag_desc);
			tvDesc.setVisibility(View.GONE);
			try {
				ViewStub stub = (ViewStub) findViewById(R.id.vs_christmas);
				if (stub != null) {
					stub.inflate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (EasterPromoHelper.checkActivityConditions()) {
			VideoEditData videoEditData = VideoEditData.Companion.getInstance();
			// The Easter texts replace the tag texts only when the edit's key theme exists and its
			// id equals 18835. Otherwise the layout's own texts stay.
			if (videoEditData.getKeyTheme() != null && videoEditData.getKeyTheme().getThemeId() == 18835) {
				TextView tvTitle = findViewById(R.id.tv_edit_share_tag_title);
				TextView tvDesc = findViewById(R.id.tv_edit_share_tag_desc);
				tvTitle.setText(R.string.share_easter_tips);
				tvDesc.setText(R.string.share_easter_tips_2);
			}
		}

	}

	/**
	 * Converts dp to pixels with the display density and truncates. For example, 250 dp at density
	 * 3.0 gives 750 px.
	 */
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Each field changes only when its key is present, so absent extras keep the field defaults.
	 */
	private void readIntentExtras() {
		if (getIntent() != null) {
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				if (extra.containsKey("KEY_FINAL_PATH")) {
					finalPath = extra.getString("KEY_FINAL_PATH", "");
				}
				if (extra.containsKey("KEY_IS_NEW_USER_GUIDE")) {
					isNewUserGuide = extra.getBoolean("KEY_IS_NEW_USER_GUIDE", false);
				}
				if (extra.containsKey("KEY_ENTRANCE")) {
					entrance = extra.getString("KEY_ENTRANCE");
				}
			}
		}
	}

	/**
	 * Builds the launch intent. Its keys are the ones readIntentExtras looks for.
	 */
	public static Intent newIntent(Context context, String path, boolean isNewUserGuide, String fromEntrance) {
		Intent intent = new Intent();
		intent.setClass(context, VideoEditShareActivity.class);
		intent.putExtra("KEY_FINAL_PATH", path);
		intent.putExtra("KEY_IS_NEW_USER_GUIDE", isNewUserGuide);
		intent.putExtra("KEY_ENTRANCE", fromEntrance);
		return intent;
	}

	/**
	 * Read by adTimeoutRunnable: when true the timeout leaves through onSaveAndExit, otherwise
	 * through onRealDone.
	 */
	private boolean pendingReturn;

	private boolean adTimedOut;

	private LottieAnimationView lottieView;

	/**
	 * Stops the animation and hides the loading view only when both lottieView and loadingView are
	 * set.
	 */
	private void hideLoadingAnimation() {
		if (null != lottieView) {
			if (null != loadingView) {
				lottieView.cancelAnimation();
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	private View loadingView;

	/**
	 * Ends the wait for an ad by hiding the loading animation and leaving the screen. onDestroy
	 * removes it from the main thread so it cannot run after the activity is destroyed.
	 */
	private Runnable adTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			DebugLog.debug("ShareReturnAdManager", "广告请求超时，直接返回");
			adTimedOut = false;

			hideLoadingAnimation();
			if (pendingReturn) {
				onSaveAndExit();
			} else {
				onRealDone();
			}
		}
	};

	/**
	 * Posts false, which tells listeners the screen closed without Done. onRealDone posts true.
	 */
	private void closeSelf() {
		EventBusHelper.postEvent(new EditShareFinishEvent(false));
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_edit_share_fragment);
		// Each creation puts share_text on the clipboard as plain text, replacing whatever the
		// user had copied.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData
			.newPlainText(getResources().getString(R.string.share_text), getResources().getString(R.string.share_text));
		clipboard.setPrimaryClip(clip);
		// Must come before building videoInfo, ShareSource and the views, which all depend on the
		// extras.
		readIntentExtras();

		if (!TextUtils.isEmpty(finalPath)) {
			videoInfo = new VideoInfo(finalPath);
		}

		// videoInfo may still be null here when no path was passed.
		shareSource = new ShareSource(this, videoInfo);

		initViews();

		// Purchased users see no ad area. The removal tip is shown instead and hidden after 3000
		// ms on the main thread.
		if (PayManager.isPurchased()) {
			adHolder.setVisibility(View.GONE);
			adRemoveTip.setVisibility(View.VISIBLE);
			disposable = io.reactivex.Flowable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Long>() {
				@Override
				public void accept(Long tick) throws Exception {
					adRemoveTip.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregisterIfRegistered(this);

		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}

		ThreadUtils.removeFromMain(adTimeoutRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreated on every resume, including the first one after onCreate, so each return to the
		// screen works with a new ShareSource for the same videoInfo.
		this.shareSource = new ShareSource(this, videoInfo);
	}

	/**
	 * A null ShareInfo from ShareSource leads to the "not installed" toast. Otherwise the video
	 * goes to the resolved activity. The same pattern repeats for each app-specific share method
	 * below.
	 */
	public void shareToYoutube() {
		ShareSource.ShareInfo shareInfo = shareSource.getYouTubeShareInfo();
		if (shareInfo == null) {
			Toast.makeText(VideoEditShareActivity.this, VideoEditShareActivity.this.getResources().getString(R.string.youtube_uninstall),
				Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			Uri uri = MediaUriUtils.getUriForPath(this, shareInfo.postBean.getPath());
			// The grant flags let the receiving app open the content Uri, and NEW_TASK starts it
			// in its own task.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Setting both the package and the class name aims the intent at the exact activity
			// ShareSource resolved, so no chooser appears.
			intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
			ActivityInfo activityInfo = shareInfo.resolveInfo.activityInfo;
			intent.setClassName(activityInfo.packageName, activityInfo.name);
			startActivity(intent);

			if (!isNewUserGuide) {
				ShareStatistics.reportSaveShare("YouTube", getSourceCode());
			}
		}
	}

	public void shareToFacebook() {
		ShareSource.ShareInfo shareInfo = shareSource.getFacebookShareInfo();
		if (shareInfo == null) {
			Toast.makeText(VideoEditShareActivity.this, VideoEditShareActivity.this.getResources().getString(R.string.facebook_uninstall),
				Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			Uri uri = MediaUriUtils.getUriForPath(this, shareInfo.postBean.getPath());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
			ActivityInfo activityInfo = shareInfo.resolveInfo.activityInfo;
			intent.setClassName(activityInfo.packageName, activityInfo.name);
			startActivity(intent);

			if (!isNewUserGuide) {
				ShareStatistics.reportSaveShare("FB", getSourceCode());
			}
		}
	}

	/**
	 * Unlike the other direct shares, only the package is set. The system picks the matching
	 * activity inside that package.
	 */
	public void shareToIns() {
		ShareSource.ShareInfo shareInfo = shareSource.getInstagramShareInfo();
		if (shareInfo == null) {
			Toast.makeText(VideoEditShareActivity.this, VideoEditShareActivity.this.getResources().getString(R.string.ins_uninstall),
				Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			Uri uri = MediaUriUtils.getUriForPath(this, shareInfo.postBean.getPath());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
			startActivity(intent);

			if (!isNewUserGuide) {
				ShareStatistics.reportSaveShare("INS", getSourceCode());
			}
		}
	}

	/**
	 * Called from the share_snap button.
	 */
	public void shareToMessenger() {
		ShareSource.ShareInfo shareInfo = shareSource.getMessengerShareInfo();
		if (shareInfo == null) {
			Toast.makeText(VideoEditShareActivity.this, VideoEditShareActivity.this.getResources().getString(R.string.Messenger_uninstall),
				Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			Uri uri = MediaUriUtils.getUriForPath(this, shareInfo.postBean.getPath());

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
			ActivityInfo activityInfo = shareInfo.resolveInfo.activityInfo;
			intent.setClassName(activityInfo.packageName, activityInfo.name);
			startActivity(intent);

			if (!isNewUserGuide) {
				ShareStatistics.reportSaveShare("Messenger", getSourceCode());
			}
		}
	}

	/**
	 * The URI is resolved asynchronously; when that fails, getUriForPath's Uri is used instead.
	 * The intent is wrapped in a chooser.
	 */
	public void shareToTiktok() {
		// A null ShareInfo shows the TikTok "not installed" toast and queries nothing.
		final ShareSource.ShareInfo shareInfo = shareSource.getTikTokShareInfo();
		if (shareInfo == null) {
			Toast.makeText(VideoEditShareActivity.this, VideoEditShareActivity.this.getResources().getString(R.string.tiktok_uninstall),
				Toast.LENGTH_SHORT).show();
		} else {
			final Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			MediaUriUtils.queryUriForPath(this, shareInfo.postBean.getPath(), new MediaUriUtils.UriCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFailed() {
					// Falls back to the Uri built directly from the path, so the success and
					// failure paths share the same intent setup and launch.
					onSuccess(MediaUriUtils.getUriForPath(VideoEditShareActivity.this, shareInfo.postBean.getPath()));
				}

				@Override
				public void onSuccess(Uri uri) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
					ActivityInfo activityInfo = shareInfo.resolveInfo.activityInfo;
					intent.setClassName(activityInfo.packageName, activityInfo.name);

					// The chooser is shown over an intent already aimed at the resolved TikTok
					// activity. The share is counted only after the chooser starts.
					startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_text)));
					if (!isNewUserGuide) {
						ShareStatistics.reportSaveShare("TikTok", getSourceCode());
					}
				}

			});
		}
	}

	/**
	 * Same flow as the YouTube share, reported as "WhatsApp".
	 */
	public void shareToWhatsapp() {
		ShareSource.ShareInfo shareInfo = shareSource.getWhatsAppShareInfo();
		if (shareInfo == null) {
			Toast.makeText(VideoEditShareActivity.this, VideoEditShareActivity.this.getResources().getString(R.string.whatsapp_uninstall),
				Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			Uri uri = MediaUriUtils.getUriForPath(this, shareInfo.postBean.getPath());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
			ActivityInfo activityInfo = shareInfo.resolveInfo.activityInfo;
			intent.setClassName(activityInfo.packageName, activityInfo.name);
			startActivity(intent);

			if (!isNewUserGuide) {
				ShareStatistics.reportSaveShare("WhatsApp", getSourceCode());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The first switch marks a share click for the six direct-share buttons. The second switch
		// then runs the action for the same click. The "more" button sets shareClicked itself
		// instead of calling onShareClick.
		switch (v.getId()) {
			case R.id.share_facebook:
			case R.id.share_ins:
			case R.id.share_snap:
			case R.id.share_whatsapp:
			case R.id.share_tiktok:
			case R.id.share_youtube: {
				onShareClick();
				break;
			}
		}

		switch (v.getId()) {

			case R.id.share_youtube: {
				shareToYoutube();
				break;
			}

			case R.id.share_facebook: {
				// Only Facebook checks the click filter. onShareClick above has already run, even
				// for a tap the filter drops.
				if (!clickGuard.isFastClick(v)) {
					shareToFacebook();
				}
				break;
			}

			case R.id.share_ins: {
				shareToIns();
				break;
			}

			case R.id.share_whatsapp: {
				shareToWhatsapp();
				break;
			}

			case R.id.share_more: {
				shareClicked = true;
				ShareDialogHelper.show(this, videoInfo);
				break;
			}

			case R.id.share_snap: {
				shareToMessenger();
				break;
			}

			case R.id.share_tiktok:
				shareToTiktok();
				break;

			case R.id.edit_share_fragment_back_img:
				onBackPressed();
				break;

			case R.id.share_done_img:
				onDoneClick();
				break;

			// Posts ThemeTextInfo, counts the re-edit, then closes with
			// EditShareFinishEvent(false) so the editor can take over again.
			case R.id.share_re_edit_text:
				EventBusHelper.postEvent(new ThemeTextInfo());
				if (!isNewUserGuide) {
					ShareStatistics.reportSaveReedit(getSourceCode());
				}
				closeSelf();
				break;

			// Animates adView out over 300 ms and hides its holder.
			case R.id.btn_edit_share_close:
			case R.id.btn_edit_share_close_right: {
				ViewAnimator.animateOut(adView, 300L, null);
				adHolder.setVisibility(View.GONE);

				break;
			}
			case R.id.btn_edit_share_preview:
				// Without a video there is nothing to preview, so the tap does nothing.
				if (videoInfo == null) {
					break;
				}
				startActivity(VideoPreviewActivity.createIntent(this, videoInfo.getPath()));

				if (!isNewUserGuide) {
					StatisticsTools.uploadEventField("c000_save_preview", getSourceCode());
				}

				break;
		}
	}

	/**
	 * Maps the entrance to the code attached to statistics: "FaceJokeResultActivity" gives "3",
	 * "MagicVideo" gives "4", and anything else, including null, gives "1".
	 */
	public String getSourceCode() {
		if ("FaceJokeResultActivity".equals(entrance)) {
			return "3";
		}
		if ("MagicVideo".equals(entrance)) {
			return "4";
		}
		return "1";
	}

	/**
	 * Every entrance ends in onSaveAndExit, so the system back key and the back image both save
	 * and exit.
	 */
	@Override
	public void onBackPressed() {
		if ("FaceJokeResultActivity".equals(entrance) || "MagicVideo".equals(entrance)) {
			onSaveAndExit();
		} else {
			onSaveAndExit();
		}
	}

	/**
	 * Sends ThemeTextInfo, reports the back event, and closes with a false finish event. finish()
	 * does not stop this method, so the rate prompt flag is still set afterwards.
	 */
	private void onSaveAndExit() {
		EventBusHelper.postEvent(new ThemeTextInfo());

		if (!isNewUserGuide) {
			StatisticsTools.uploadEventField(" c000_save_back", getSourceCode());
		}

		closeSelf();
		PopRateConsultant.getInstance().setFromFinishPage(true);
	}

	private void onShareClick() {
		shareTheme();
	}

	private void onDoneClick() {
		onRealDone();
	}

	/**
	 * Unlike closeSelf, this updates the share/save counters and posts EditShareFinishEvent(true)
	 * before finishing.
	 */
	private void onRealDone() {
		DebugLog.debug("ShareReturnAdManager", "onRealDone");
		EventBusHelper.postEvent(new ThemeTextInfo());

		if (!isNewUserGuide) {
			ShareStatistics.reportSaveDone(getSourceCode());
		}

		recordShareCount();

		EventBusHelper.postEvent(new EditShareFinishEvent(true));
		finish();
	}

	/**
	 * Marks the rate prompt as coming from a finished composition, then adds 1 to one of four
	 * counters. Entrance "1" selects the shot keys and any other entrance the edit keys, and
	 * shareClicked chooses share over save. For example, key_edit_save_times 2 becomes 3 after a
	 * Done with no share.
	 */
	private void recordShareCount() {
		PopRateConsultant.getInstance().setFromComposeDone(true);
		ABTestManager abTestManager = AppCore.getInstance().getPrefs();
		// 计数为 -1 时不再累加
		if ("1".equals(entrance)) {
			if (shareClicked) {
				int shot_share_times = abTestManager.getInt("key_shot_share_times", 0);
				if (shot_share_times != -1) {
					abTestManager.saveIntNow("key_shot_share_times", shot_share_times + 1);
				}
			} else {
				int save_share_times = abTestManager.getInt("key_shot_save_times", 0);
				if (save_share_times != -1) {
					abTestManager.saveIntNow("key_shot_save_times", save_share_times + 1);
				}
			}
		} else {
			if (shareClicked) {
				int edit_share_times = abTestManager.getInt("key_edit_share_times", 0);
				if (edit_share_times != -1) {
					abTestManager.saveIntNow("key_edit_share_times", edit_share_times + 1);
				}
			} else {
				int edit_save_times = abTestManager.getInt("key_edit_save_times", 0);
				if (edit_save_times != -1) {
					abTestManager.saveIntNow("key_edit_save_times", edit_save_times + 1);
				}
			}
		}
	}

	/**
	 * Runs before the app-specific share method, so shareClicked becomes true even when the target
	 * app turns out to be missing. The theme is reported only when ThemeManager has a current
	 * theme.
	 */
	void shareTheme() {
		shareClicked = true;
		VideoThemeItemBean bean = ThemeManager.getInstance().getCurrentTheme();
		if (bean != null) {
			ShareStatistics.reportThemeShare(bean.getId(), bean.getName());
		}
	}
}
