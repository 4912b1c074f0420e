/*
 * Draws a speech-bubble guide: a filled path with a small triangular pointer, painted with a
 * linear gradient behind a centered hint TextView. The type picks one of seven outlines, pointing
 * down (types 1, 2, 5, 6, 7) or up (3, 4). marginDp sets the height of the pointer strip, and the
 * text's margin mirrors it so the text sits inside the body. The multi-argument constructors call
 * the one-argument one, replace its gradient and margin, and add the text view; onDraw rebuilds
 * the outline from the measured size on every pass.
 */
package com.video.master.function.shot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.DensityUtils;

public class GuidePressAndHold extends RelativeLayout {
    private Context context; /* 上下文 */
    private Paint paint;
    private LinearGradient gradient; /* 渐变 */
    private Path path;
    private TextView hintView;
    /**
     * Tip x in pixels, used only by type 5; setPointerX changes it without invalidating, so it
     * shows on the next draw.
     */
    private int pointerX;
    /**
     * Screen x that the type 6 pointer aims at; set only by the five-argument constructor,
     * otherwise 0.
     */
    private int anchorX;
    /**
     * Pointer strip height in dp: 14 by default and in the three-argument constructor, 6 in the
     * other two.
     */
    private int marginDp;

    /**
     * Shape of the bubble (1-7); selects where its pointer is drawn.
     */
    private int type = 2;

    public GuidePressAndHold(Context context) {
        super(context);
        this.context = context;
        // One Path is reused and reset on each draw.
        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // The default gradient spans the dimension-based bubble size; each multi-argument
        // constructor replaces it.
        gradient = new LinearGradient(0, 0,
                getResources().getDimensionPixelOffset(R.dimen.guide_press_hold_width),
                getResources().getDimensionPixelOffset(R.dimen.guide_press_hold_height),
                getResources().getColor(R.color.guide_press_hold_start), getResources().getColor(R.color.guide_press_hold_end), Shader.TileMode.REPEAT);

        marginDp = 14;
    }

    private void addTextView(Context context) {
        hintView = new TextView(context);
        hintView.setText(getResources().getString(R.string.guide_tap_add_text));
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style));
        hintView.setTypeface(typeface, Typeface.BOLD);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(getResources().getColor(R.color.common_bg));
        LayoutParams hintParmas = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Pointer-down types reserve the strip at the bottom; every other value, including 3, 4
        // and unknown types, reserves it at the top. The type must be set before this runs; a
        // later setType reshapes the outline but leaves this margin unchanged.
        if (type == 1 || type == 2 || type == 5 || type == 7 || type == 6) {
            hintParmas.setMargins(0, 0, 0, DensityUtils.dpToPx(this.context, marginDp));
        } else {
            hintParmas.setMargins(0, DensityUtils.dpToPx(this.context, marginDp), 0, 0);
        }
        addView(hintView, hintParmas);

        // ViewGroups skip onDraw by default; without this the bubble would not be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(gradient);
        path.reset();
        switch (type) {
            case 1:
                // Type 1: square-cornered body with the pointer near the left, spanning 12 to 30
                // dp, its tip at 21 dp on the bottom edge.
                path.moveTo(0, 0);
                path.lineTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(DensityUtils.dpToPx(this.context, 12), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(DensityUtils.dpToPx(this.context, 21), getMeasuredHeight());
                path.lineTo(DensityUtils.dpToPx(this.context, 30), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), 0);
                break;
            case 2:
                // Type 2: corners are rounded with quadTo, using each corner point as control, and
                // the pointer is centered with a half-base of 4.65 dp.
                int radius = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_radius);
                path.moveTo(radius, 0);
                path.quadTo(0, 0, 0, radius);
                path.lineTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp) - radius);
                path.quadTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp), radius, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                int centerX = getMeasuredWidth() / 2;
                int width = DensityUtils.dpToPx(this.context, 4.65F);
                path.lineTo(centerX - width, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(centerX, getMeasuredHeight());
                path.lineTo(centerX + width, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth() - radius, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.quadTo(getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp), getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp) - radius);
                path.lineTo(getMeasuredWidth(), radius);
                path.quadTo(getMeasuredWidth(), 0, getMeasuredWidth() - radius, 0);
                break;
            case 3:
                // Type 3: type 1 turned upward and mirrored, the body starting below the strip and
                // the tip 21 dp from the right on the top edge.
                path.moveTo(0, DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth() - DensityUtils.dpToPx(this.context, 30), DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth() - DensityUtils.dpToPx(this.context, 21), 0);
                path.lineTo(getMeasuredWidth() - DensityUtils.dpToPx(this.context, 12), DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), getMeasuredHeight());
                path.lineTo(0, getMeasuredHeight());
                break;
            case 4:
                // Type 4: upward pointer centered, 9 dp either side of the middle.
                path.moveTo(0, DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth() / 2 - DensityUtils.dpToPx(this.context, 9), DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth() / 2, 0);
                path.lineTo(getMeasuredWidth() / 2 + DensityUtils.dpToPx(this.context, 9), DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), getMeasuredHeight());
                path.lineTo(0, getMeasuredHeight());
                break;
            case 5:
                // Type 5: like type 1, but the tip is at pointerX with a 12 dp half-base; the base
                // is not clamped, so near a side it can reach past the body.
                path.moveTo(0, 0);
                path.lineTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(pointerX - DensityUtils.dpToPx(this.context, 12), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(pointerX, getMeasuredHeight());
                path.lineTo(pointerX + DensityUtils.dpToPx(this.context, 12), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth(), 0);
                break;
            case 6:
                int radius2 = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_radius);
                path.moveTo(radius2, 0);
                path.quadTo(0, 0, 0, radius2);
                path.lineTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp) - radius2);
                path.quadTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp), radius2, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                int screenWidth = DensityUtils.getScreenWidth(context);
                // moveX is how far a box this wide, centered on anchorX, would run past the right
                // screen edge; left is that box's left edge, negative when it runs past the left
                // side.
                int moveX = anchorX + getMeasuredWidth() / 2 - screenWidth;
                int left = anchorX - getMeasuredWidth() / 2;
                int startX;
                // startX is anchorX measured inside that box once it is pushed back on screen;
                // e.g. screen 1080, width 400: anchorX 1000 gives moveX 120 and startX 320,
                // anchorX 100 gives left -100 and startX 100, otherwise width / 2.
                if (moveX > 0) {
                    startX = moveX + getMeasuredWidth() / 2;
                } else {
                    if (left < 0) {
                        startX = left + getMeasuredWidth() / 2;
                    } else {
                        startX = getMeasuredWidth() / 2;
                    }
                }
                int width2 = DensityUtils.dpToPx(this.context, 4.65F);
                // The clamp keeps the whole pointer base inside the body: startX ends between
                // width2 and width minus width2.
                if (startX <= width2) {
                    startX = width2;
                } else {
                    if (startX + width2 >= getMeasuredWidth()) {
                        startX = getMeasuredWidth() - width2;
                    }
                }
                path.lineTo(startX - width2, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(startX, getMeasuredHeight());
                path.lineTo(startX + width2, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth() - radius2, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.quadTo(getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp), getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp) - radius2);
                path.lineTo(getMeasuredWidth(), radius2);
                path.quadTo(getMeasuredWidth(), 0, getMeasuredWidth() - radius2, 0);

                break;
            case 7:
                int deltaR = getResources().getDimensionPixelOffset(R.dimen.edit_music_guide_radius);
                path.moveTo(deltaR, 0);
                path.quadTo(0, 0, 0, deltaR);
                path.lineTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp) - deltaR);
                path.quadTo(0, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp), deltaR, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                // Type 7: pointer fixed 29 dp from the right edge, converted with DrawUtils rather
                // than DensityUtils.
                int deltaX = getMeasuredWidth() - DrawUtils.dip2px(29);
                int deltaLen = DensityUtils.dpToPx(this.context, 4.65F);
                path.lineTo(deltaX - deltaLen, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(deltaX, getMeasuredHeight());
                path.lineTo(deltaX + deltaLen, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.lineTo(getMeasuredWidth() - deltaR, getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp));
                path.quadTo(getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp), getMeasuredWidth(), getMeasuredHeight() - DensityUtils.dpToPx(this.context, marginDp) - deltaR);
                path.lineTo(getMeasuredWidth(), deltaR);
                path.quadTo(getMeasuredWidth(), 0, getMeasuredWidth() - deltaR, 0);
                break;
            // Any other type leaves the path empty, so only the text is drawn.
            default:
                break;
        }
        // close() adds the final edge back to the start point, which forms the top edge in types
        // 1, 2, 5, 6 and 7 and the left edge in 3 and 4.
        path.close();
        canvas.drawPath(path, paint);
        // Logs the measured height on every draw.
        DebugLog.info("onDraw", "getMeasuredHeight--->" + getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setPointerX(int x) {
        this.pointerX = x;
    }

    /**
     * hintView is created only by addTextView, which the one-argument constructor does not call,
     * so these setters need one of the other constructors.
     */
    public void setText(String text) {
        hintView.setText(text);
    }

    public void setTextSize(float size) {
        hintView.setTextSize(size);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeface(Typeface typeface) {
        hintView.setTypeface(typeface);
    }


    /**
     * width and height size only the gradient, not the view; both colours come from the same
     * resource, so the fill is flat. This is the only constructor that sets anchorX, which type 6
     * needs.
     */
    public GuidePressAndHold(Context context, int width, int height, int anchorX, int type) {
        this(context);
        this.type = type;
        this.anchorX = anchorX;
        gradient = new LinearGradient(0, 0,
                width,
                height,
                getResources().getColor(R.color.guide_more_music), getResources().getColor(R.color.guide_more_music), Shader.TileMode.REPEAT);

        marginDp = 6;
        addTextView(context);
    }

    /**
     * Same as above without anchorX, so with type 6 the pointer clamps to the far left.
     */
    public GuidePressAndHold(Context context, int width, int height, int type) {
        this(context);
        this.type = type;
        gradient = new LinearGradient(0, 0,
                width,
                height,
                getResources().getColor(R.color.guide_more_music), getResources().getColor(R.color.guide_more_music), Shader.TileMode.REPEAT);

        marginDp = 6;
        addTextView(context);
    }

    /**
     * Keeps the default two-colour gradient and 14 dp strip, spanning the given width and the
     * dimension-based height.
     */
    public GuidePressAndHold(Context context, int width, int type) {
        this(context);
        this.type = type;
        gradient = new LinearGradient(0, 0,
                width,
                getResources().getDimensionPixelOffset(R.dimen.guide_press_hold_height),
                getResources().getColor(R.color.guide_press_hold_start), getResources().getColor(R.color.guide_press_hold_end), Shader.TileMode.REPEAT);

        marginDp = 14;
        addTextView(context);
    }
}
