/*
 * Builds the GPU layer list for a key-theme slideshow. buildFilterList walks the edit's media
 * clips in order and turns each MediaFileInfo clip into a GpuLayer that is sized to the output
 * frame and placed on a running timeline. When asked, it also attaches an animation set chosen by
 * the current theme id. The private builders turn a clip's scaled duration into scale, translate
 * and alpha animations, and several of them pick a variant with Math.random. setSize must be
 * called before buildFilterList, because layer sizing reads width and height.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditBitmapManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.data.VideoInfo2;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.gpuimage.filter.AnimatedTextureFilter;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.AnimationSet2;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.animation.ScaleAnimation2;
import com.video.master.gpuimage.filter.animation.TranslateAnimation2;
import com.video.master.utils.MediaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyThemeEffectBuilder {
	private Context context;

	/**
	 * Variant (0 or 1) drawn by the pulse builder for clip index 0. The call for index 1 reads it
	 * and takes the other variant, so the link holds only when both clips are built in that order
	 * within one pass.
	 */
	private int lastChoice = 0;

	/**
	 * Reused output list: buildFilterList clears and refills it, so a list returned by an earlier
	 * call changes on the next call.
	 */
	private List<ImageFilter> filters = new ArrayList<>();

	/**
	 * Output frame size from setSize. Both stay zero until then, and layer sizing divides by
	 * width.
	 */
	private int width;
	private int height;

	public KeyThemeEffectBuilder(Context context) {
		this.context = context;
	}

	/**
	 * 缩放
	 */
	private AnimatedFilterBase buildZoomEffect(int currentPosition, TrimInfo trim, boolean first) {

		// The first clip grows from 1.0 to 1.3 linearly from time 0. Later clips grow from 1.0 to
		// 1.1 with deceleration from their own timeline position, and fill-after keeps the final
		// scale.
		AnimationSet2 animationSet = new AnimationSet2();//动画集合

		if (first) {
			// Maps a scaled duration between 2667 and 4667 onto 0..1, so the duration below equals
			// the clip length in that range. For example, 3667 gives 0.5 and 1000 + 2667 = 3667.
			// The duration caps at 4667 and never drops below 2667.
			float percent = trim.getScaledDuration() >= 5000 - 333 ? 1 : ((float) (trim.getScaledDuration() - (3000 - 333)) / 2000);
			// Durations at or below 2667 would make the formula negative, so they clamp to 0 here.
			if (trim.getScaledDuration() <= 3000 - 333) {
				percent = 0;
			}
			ScaleAnimation2 animation = new ScaleAnimation2(); //缩放动画
			animation.setFromScaleX(1.0f);
			animation.setFromScaleY(1.0f);
			animation.setToScaleX(1.3f);
			animation.setToScaleY(1.3f);
			animation.setStartTime(0);
			animation.setDuration(((long) (2000 * percent) + 3000) - 333);
			animation.setInterpolator(new LinearInterpolator());
			animationSet.addAnimation(animation);
		} else {
			// Later clips scale over min(duration, 4000); for example, 2000 gives 0.5 and a 2000
			// duration.
			float pecent2 = trim.getScaledDuration() >= 4000 ? 1 : ((float) (trim.getScaledDuration()) / 4000);

			ScaleAnimation2 animation = new ScaleAnimation2(); //缩放动画
			animation.setFromScaleX(1.0f);
			animation.setFromScaleY(1.0f);
			animation.setToScaleX(1.1f);
			animation.setToScaleY(1.1f);
			animation.setStartTime(currentPosition);
			animation.setDuration((long) (4000 * pecent2));
			animation.setInterpolator(new DecelerateInterpolator());
			animationSet.addAnimation(animation);
		}
		animationSet.setFillAfter(true);//是否保持动画结束状态

		return animationSet;
	}

	/**
	 * Each pulse set is a fast scale followed by a slower one. Index 0 picks a variant at random,
	 * index 1 takes the other, and index 2 and later draw at random again.
	 */
	private AnimationSet2 buildPulseEffect(long currentPosition, TrimInfo trim, int index) {
		boolean first = index == 0;
		// Base ratio min(duration / 3000, 1), used by non-first clips to scale the 500 and 2500
		// phases.
		float percent = trim.getScaledDuration() >= 3000 ? 1 : ((float) (trim.getScaledDuration()) / 3000);

		AnimationSet2 animationSet = new AnimationSet2();//动画集合
		int rand1 = (int) (Math.random() * 2);
		if (first) {
			lastChoice = rand1;
		} else {
			// Only index 1 is forced to alternate; later indexes keep the random draw.
			if (index == 1) {
				if (lastChoice == 0) {
					rand1 = 1;
				} else {
					rand1 = 0;
				}
			}
		}

		switch (rand1) {
			case 0:
				ScaleAnimation2 animation = new ScaleAnimation2(); //缩放动画
				if (first) {
					// The first clip's animation starts 2500 into it, so only the time past 2500
					// is scaled. For example, 4000 gives (4000 - 2500) / 3000 = 0.5, a 249 first
					// phase and a 1250 second phase. Durations of 2500 or less clamp to 0.
					percent = trim.getScaledDuration() >= 5500 ? 1 : ((float) (trim.getScaledDuration() - 2500) / 3000);
					if (percent <= 0) {
						percent = 0;
					}
					animation.setStartTime(currentPosition + 2500);
				} else {
					animation.setStartTime(currentPosition);
				}
				animation.setFromScaleX(4.8f);
				animation.setFromScaleY(4.8f);

				animation.setToScaleX(1.2f);
				animation.setToScaleY(1.2f);

				animation.setDuration(((long) (500 * percent)) - 1);
				animation.setInterpolator(new LinearInterpolator());

				animationSet.addAnimation(animation);

				ScaleAnimation2 animation2 = new ScaleAnimation2(); //缩放动画
				// The second phase starts one past the first phase's end time and runs from 1 down
				// to 0.84.
				animation2.setStartTime(animation.getEndTime() + 1);
				animation2.setFromScaleX(1f);
				animation2.setFromScaleY(1f);

				animation2.setToScaleX(0.84f);
				animation2.setToScaleY(0.84f);

				animation2.setDuration(((long) (2500 * percent)));
				animation2.setInterpolator(new LinearInterpolator());
				animationSet.addAnimation(animation2);

				break;
			case 1:
				animation = new ScaleAnimation2(); //缩放动画
				if (first) {
					percent = trim.getScaledDuration() >= 5500 ? 1 : ((float) (trim.getScaledDuration() - 2500) / 3000);
					if (percent <= 0) {
						percent = 0;
					}
					animation.setStartTime(currentPosition + 2500);
				} else {
					animation.setStartTime(currentPosition);
				}
				// Variant 1 grows from 0 to full size, then on to 1.25; unlike variant 0, no
				// interpolator is set here.
				animation.setFromScaleX(0.0f);
				animation.setFromScaleY(0.0f);

				animation.setToScaleX(1f);
				animation.setToScaleY(1f);

				animation.setDuration(((long) (500 * percent)) - 1);
				animationSet.addAnimation(animation);

				animation2 = new ScaleAnimation2(); //缩放动画
				animation2.setStartTime(animation.getEndTime() + 1);
				animation2.setFromScaleX(1f);
				animation2.setFromScaleY(1f);

				animation2.setToScaleX(1.25f);
				animation2.setToScaleY(1.25f);

				animation2.setDuration(((long) (2500 * percent)));
				animationSet.addAnimation(animation2);

				break;
		}
		animationSet.setFillAfter(true);//是否保持动画结束状态

		return animationSet;
	}

	/**
	 * Each call draws its own variant, independent of other clips; first changes only variant 0.
	 */
	private AnimationSet2 buildBounceEffect(long currentPosition, TrimInfo trim, boolean first) {
		float percent = trim.getScaledDuration() >= 3000 ? 1 : ((float) (trim.getScaledDuration()) / 3000);

		AnimationSet2 animationSet = new AnimationSet2();//动画集合

		int rand1 = (int) (Math.random() * 2);
		switch (rand1) {
			case 0:
				ScaleAnimation2 animation = new ScaleAnimation2(); //缩放动画
				if (first) {
					// For the first clip, variant 0 waits 2000 and scales only the time past it,
					// capped at 1 from 5000. For example, 3500 gives 0.5 and phases of 249 and
					// 1249.
					percent = trim.getScaledDuration() >= 5000 ? 1 : ((float) (trim.getScaledDuration() - 2000) / 3000);
					if (percent <= 0) {
						percent = 0;
					}
					animation.setStartTime(currentPosition + 2000);
				} else {
					animation.setStartTime(currentPosition);
				}
				animation.setFromScaleX(0.0f);
				animation.setFromScaleY(0.0f);

				animation.setToScaleX(1f);
				animation.setToScaleY(1f);

				animation.setDuration(((long) (500 * percent)) - 1);

				ScaleAnimation2 animation2 = new ScaleAnimation2(); //缩放动画
				animation2.setStartTime(animation.getEndTime() + 1);
				animation2.setFromScaleX(1f);
				animation2.setFromScaleY(1f);

				animation2.setToScaleX(1.1f);
				animation2.setToScaleY(1.1f);

				animation2.setDuration(((long) (2500 * percent)) - 1);
				animationSet.addAnimation(animation);
				animationSet.addAnimation(animation2);
				break;
			case 1:
				animation = new ScaleAnimation2(); //缩放动画
				// Variant 1 ignores first: it starts at currentPosition with the base ratio,
				// shrinking from 3.0 to 1.1 and then from 1 to 0.91.
				animation.setStartTime(currentPosition);
				animation.setFromScaleX(3.0f);

				animation.setFromScaleY(3.0f);

				animation.setToScaleX(1.1f);
				animation.setToScaleY(1.1f);

				animation.setDuration(((long) (500 * percent)) - 1);
				animation2 = new ScaleAnimation2(); //缩放动画
				animation2.setStartTime(animation.getEndTime() + 1);
				animation2.setFromScaleX(1f);
				animation2.setFromScaleY(1f);

				animation2.setToScaleX(0.91f);
				animation2.setToScaleY(0.91f);

				animation2.setDuration(((long) (2500 * percent)) - 1);
				animationSet.addAnimation(animation);
				animationSet.addAnimation(animation2);
				break;
		}
		animationSet.setFillAfter(true);//是否保持动画结束状态

		return animationSet;
	}

	/**
	 * 跳入
	 */
	private AnimatedFilterBase buildPopEffect(int currentPosition, TrimInfo trim, boolean first) {

		// The pop set is built the same way for any clip index except the first, which gets a
		// two-phase set from time 0.
		AnimationSet2 animationSet = new AnimationSet2();//动画集合
		if (first) {
			// The 1800 and 2200 phases add up to about min(duration, 4000). For example, 2000
			// gives 0.5: an 899 accelerating 1 to 1.35, then 1100 linear 1 to 1.11.
			float percent = trim.getScaledDuration() > 4000 ? 1 : ((float) (trim.getScaledDuration()) / 4000);

			ScaleAnimation2 animation = new ScaleAnimation2(); //缩放动画
			animation.setStartTime(0);
			animation.setFromScaleX(1.0f);
			animation.setFromScaleY(1.0f);

			animation.setToScaleX(1.35f);
			animation.setToScaleY(1.35f);

			animation.setFillAfter(true);

			animation.setDuration(((long) (1800 * percent)) - 1);

			animation.setInterpolator(new AccelerateInterpolator());

			ScaleAnimation2 animation2 = new ScaleAnimation2(); //缩放动画
			animation2.setStartTime(animation.getEndTime() + 1);
			animation2.setFromScaleX(1f);
			animation2.setFromScaleY(1f);

			animation2.setToScaleX(1.11f);
			animation2.setToScaleY(1.11f);

			animation2.setDuration(((long) (2200 * percent)));
			animation2.setInterpolator(new LinearInterpolator());
			animationSet.addAnimation(animation);
			animationSet.addAnimation(animation2);
		} else {
			// Later clips get a single 1.0 to 1.15 scale over min(duration, 3000) from
			// currentPosition; for example, 1500 lasts 1500.
			float percent = 1.0f;
			ScaleAnimation2 animation2 = new ScaleAnimation2(); //缩放动画
			if (trim.getScaledDuration() > 3000) {
				percent = 1.0f;
			} else {
				percent = (float) (trim.getScaledDuration()) / 3000;
			}
			animation2.setStartTime(currentPosition);
			animation2.setDuration((long) (3000 * percent));
			animation2.setFromScaleY(1.0f);
			animation2.setFromScaleX(1.0f);

			animation2.setToScaleX(1.15f);
			animation2.setToScaleY(1.15f);
			animationSet.addAnimation(animation2);
		}
		animationSet.setFillAfter(true);//是否保持动画结束状态
		return animationSet;
	}

	/**
	 * Randomly zooms in (1 to 1.25, linear) or out (1.25 to 1) over min(duration, 3000) - 1, so
	 * 3000 gives 2999. Every clip is treated alike, with no first-clip case.
	 */
	private AnimationSet2 buildScaleEffect(long currentPosition, TrimInfo trim) {
		float percent = trim.getScaledDuration() >= 3000 ? 1 : ((float) (trim.getScaledDuration()) / 3000);

		AnimationSet2 animationSet = new AnimationSet2();//动画集合

		int rand1 = (int) (Math.random() * 2);
		switch (rand1) {
			case 0:
				ScaleAnimation2 animation = new ScaleAnimation2(); //缩放动画
				animation.setStartTime(currentPosition);
				animation.setFromScaleX(1.0f);
				animation.setFromScaleY(1.0f);

				animation.setToScaleX(1.25f);
				animation.setToScaleY(1.25f);

				animation.setDuration(((long) (3000 * percent)) - 1);

				animation.setInterpolator(new LinearInterpolator());
				animationSet.addAnimation(animation);
				break;
			case 1:
				animation = new ScaleAnimation2(); //缩放动画
				animation.setStartTime(currentPosition);
				animation.setFromScaleX(1.25f);

				animation.setFromScaleY(1.25f);

				animation.setToScaleX(1.0f);
				animation.setToScaleY(1.0f);

				animation.setDuration(((long) (3000 * percent)) - 1);
				animationSet.addAnimation(animation);
				break;
		}
		animationSet.setFillAfter(true);//是否保持动画结束状态

		return animationSet;
	}

	/**
	 * A 250 fade-in from alpha 0 starts at currentPosition + delay, then one of four random
	 * motions runs the clip's full scaled duration from the same start. The caller passes delay
	 * 2000 for the first clip and 0 otherwise.
	 */
	private AnimationSet2 buildFadeMoveEffect(GpuLayer layer, long currentPosition, TrimInfo trim, long delay) {
		AnimationSet2 animationSet = new AnimationSet2();//动画集合
		AlphaAnimation2 animation = new AlphaAnimation2();
		animation.setDuration(250);
		animation.setStartTime(currentPosition + delay);
		animation.setFromAlpha(0f);
		animation.setToAlpha(1f);
		animation.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(animation);

		// the fade-out animation is configured but not added to the set
		animation = new AlphaAnimation2();
		// The start falls 250 before the clip's end on the timeline; for example, position 3000
		// with duration 2000 gives 4750.
		animation.setStartTime(currentPosition + trim.getScaledDuration() - 250);
		animation.setDuration(250);

		animation.setFromAlpha(1f);
		animation.setToAlpha(0f);

		// The four draws are equally likely: 0 and 1 drift diagonally at a fixed 1.16 scale, 2
		// zooms in, and 3 zooms out.
		int rand1 = (int) (Math.random() * 4);
		switch (rand1) {
			case 0:
				TranslateAnimation2 animation1 = new TranslateAnimation2();
				animation1.setStartTime(currentPosition + delay);

				animation1.setFromX(0);
				animation1.setFromY(0);
				// Both axes use 8% of the layer width; for example, width 1000 moves +80 on X and
				// -80 on Y.
				animation1.setToX((float) (layer.getWidth() * 0.08));
				animation1.setToY((float) (-layer.getWidth() * 0.08));
				animation1.setDuration(trim.getScaledDuration());
				animation1.setClampEdges(true);
				animationSet.addAnimation(animation1);

				ScaleAnimation2 animation2 = new ScaleAnimation2();
				animation2.setStartTime(currentPosition + delay);
				animation2.setFromScaleX(1.16f);
				// From and to are equal, so the scale holds at 1.16 for the whole drift.
				animation2.setToScaleX(1.16f);
				animation2.setFromScaleY(1.16f);
				animation2.setToScaleY(1.16f);
				animation2.setDuration(trim.getScaledDuration());
				animationSet.addAnimation(animation2);

				break;
			case 1:
				animation1 = new TranslateAnimation2();
				animation1.setStartTime(currentPosition + delay);
				animation1.setFromX(0);
				animation1.setFromY(0);
				// This mirrors case 0, drifting -8% on X and +8% on Y.
				animation1.setToX((float) (-layer.getWidth() * 0.08));
				animation1.setToY((float) (layer.getWidth() * 0.08));
				animation1.setDuration(trim.getScaledDuration());
				animation1.setClampEdges(true);
				animationSet.addAnimation(animation1);

				animation2 = new ScaleAnimation2();
				animation2.setStartTime(currentPosition + delay);
				animation2.setFromScaleX(1.16f);
				animation2.setToScaleX(1.16f);
				animation2.setFromScaleY(1.16f);
				animation2.setToScaleY(1.16f);
				animation2.setDuration(trim.getScaledDuration());
				animationSet.addAnimation(animation2);

				break;
			case 2:
				animation2 = new ScaleAnimation2();
				animation2.setStartTime(currentPosition + delay);
				animation2.setFromScaleX(1f);
				animation2.setFromScaleY(1f);
				animation2.setToScaleX(1.1f);
				animation2.setToScaleY(1.1f);
				animation2.setDuration(trim.getScaledDuration());
				animationSet.addAnimation(animation2);

				break;
			case 3:
				animation2 = new ScaleAnimation2();
				animation2.setStartTime(currentPosition + delay);
				animation2.setFromScaleX(1.1f);
				animation2.setFromScaleY(1.1f);
				animation2.setToScaleX(1.0f);
				animation2.setToScaleY(1.0f);
				animation2.setDuration(trim.getScaledDuration());
				animationSet.addAnimation(animation2);

				break;
		}

		animationSet.setFillAfter(true);//是否保持动画结束状态
		return animationSet;
	}


	/**
	 * 创建背景和图片的动画
	 */
	public List<ImageFilter> buildFilterList(boolean withAnimation, boolean loadBitmap) {
		// Clearing first keeps layers from an earlier call out of the result. The early return
		// hands back an immutable empty list rather than filters.
		filters.clear();
		List<MediaClip> mediaClips = VideoEditDataManager.getInstance().getMediaClips();
		if (mediaClips == null || mediaClips.size() == 0) {
			return Collections.emptyList();
		}
		// The theme id picks the animation builder below; an id matching no case leaves layers
		// unanimated.
		int type = KeyThemeManager.getInstance().getCurrentTheme().getId();
		// Running timeline offset, equal to the sum of scaled durations of all earlier clips.
		// Non-MediaFileInfo clips add to it even though they get no layer.
		int currentPosition = 0;
		// One group collects every layer and is added to filters only when it received at least
		// one.
		FilterChainGroup mPGpuImageMoViewFilterGroup = new AnimatedTextureFilter();

		// Counts every clip, not just layers, so first and index mean list position.
		int i = 0;
		for (MediaClip mediaClip : mediaClips) {

			VideoInfo2 videoInfo = mediaClip.getVideoInfo();
			TrimInfo trim = mediaClip.getTrim();

			if (videoInfo instanceof MediaFileInfo) {
				// The bitmap is looked up by path and loaded only when loadBitmap is set and the
				// cache can take scaledWidth x scaledHeight x 4 bytes. For example, 1080 x 1920 is
				// 8,294,400. Otherwise the clip still gets a layer.
				Bitmap bitmap = VideoEditBitmapManager.Instance.get(videoInfo.getPath());
				if (bitmap == null && loadBitmap) {
					int originalWidth = ((MediaFileInfo) videoInfo).getOriginalWidth();
					int originalHeight = ((MediaFileInfo) videoInfo).getOriginalHeight();
					long size = videoInfo.getScaledWidth() * videoInfo.getScaledHeight() * 4;
					if (!VideoEditBitmapManager.Instance.isOverIfPut(size)) {
						bitmap = MediaUtil.loadBitmap(videoInfo.getPath(),
										originalWidth, originalHeight, ((MediaFileInfo) videoInfo).getRotation());
						VideoEditBitmapManager.Instance.put(videoInfo.getPath(), bitmap);
					}
				}

				GpuLayer layer = new GpuLayer();
				layer.setOriginalWidth(((MediaFileInfo) videoInfo).getOriginalWidth());
				layer.setOriginalHeight(((MediaFileInfo) videoInfo).getOriginalHeight());

				float x;
				float y;
				// Both ratios are height over width, so comparing them tells which is relatively
				// taller, the output or the clip.
				float videoShowScale = (float) height / width;
				float videoScale = (float) videoInfo.getHeight() / videoInfo.getWidth();

				switch (VideoEditDataManager.getInstance().getEditConfig().scaleType) {
					// FIT keeps the whole clip inside the frame. For a 1080x1920 output (ratio
					// 1.778) and a 1920x1080 clip (0.5625), x = 1080 and y = 1920 x 0.5625 / 1.778
					// = 607.5.
					case FIT:
						if (videoShowScale > videoScale) {
							x = width;
							y = (float) (height * videoScale / videoShowScale);
						} else {
							x = (float) (width / videoScale * videoShowScale);
							y = height;
						}
						layer.setDisplayWidth(x);
						layer.setDisplayHeight(y);
						break;
					// Other scale types cover the frame and overflow one side. In the same
					// example, x = 1080 / 0.5625 x 1.778 = 3413.3 and y = 1920.
					default:
						if (videoShowScale > videoScale) {
							x = (float) (width / videoScale * videoShowScale);
							y = height;
						} else {
							x = width;
							y = (float) (height * videoScale / videoShowScale);
						}
						layer.setDisplayWidth(x);
						layer.setDisplayHeight(y);
						break;
				}

				// Trim start and end are divided by 1000 before being added to the timeline
				// offset.
				layer.setStartTime((long) (trim.getStartTime() / 1000.0F + currentPosition));
				// The last layer's end is Integer.MAX_VALUE, so it never expires. Others end at
				// offset + trim end / 1000 - 1.
				if (i + 1 == mediaClips.size()) {
					layer.setEndTime(Integer.MAX_VALUE);
				} else {
					layer.setEndTime(((long) (currentPosition + trim.getEndTime() / 1000.0F)) - 1);
				}
				layer.setPath(videoInfo.getPath());
				layer.setRotation(((MediaFileInfo) videoInfo).getRotation());
				layer.setAlpha(1);

				// With withAnimation false, layers stay static at alpha 1.
				if (withAnimation) {
					switch (type) {
						case 18547:
							layer.setAnimation(buildZoomEffect(currentPosition, trim, i == 0));
							break;
						case 18545:
							layer.setAnimation(buildPopEffect(currentPosition, trim, i == 0));
							break;
						case 18550:
							layer.setAnimation(buildBounceEffect(currentPosition, trim, i == 0));
							break;
						case 18548:
							layer.setAnimation(buildPulseEffect(currentPosition, trim, i));
							break;
						case 18549:
							if (i == 0) {
								layer.setAnimation(buildFadeMoveEffect(layer, currentPosition, trim, 2000));
							} else {
								layer.setAnimation(buildFadeMoveEffect(layer, currentPosition, trim, 0));
							}
							break;
						case 18544:
							layer.setAnimation(buildScaleEffect(currentPosition, trim));
							break;
					}
				}
				mPGpuImageMoViewFilterGroup.addLayer(layer);
			}
			// The offset advances even for clips that produced no layer, keeping later layers
			// aligned to the clip list.
			currentPosition += trim.getScaledDuration();
			i += 1;
		}

		// If no clip was a MediaFileInfo, the returned list stays empty.
		if (mPGpuImageMoViewFilterGroup.getLayers().size() > 0) {
			filters.add(mPGpuImageMoViewFilterGroup);
		}
		return filters;
	}

	/**
	 * Must run before buildFilterList; the sizes are read there on every call.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
