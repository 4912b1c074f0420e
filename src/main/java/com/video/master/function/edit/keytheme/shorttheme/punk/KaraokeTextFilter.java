/*
 * Renders a block of text as a karaoke-style reveal on the GPU. The text is laid out once in an
 * off-screen TextView, drawn to one bitmap and cut into one bitmap per line. Each line becomes a
 * GpuLayer, and the layers are stacked and centered vertically in the frame. Lines are revealed
 * one after another, each over 37 time units per character, by animating the layer's alpha from 0
 * to 1. At draw time bindItemParams turns that alpha into the right edge of the last covered
 * character, and the fragment shader shows only texture columns left of that edge, so letters
 * appear in whole-character steps.
 */
package com.video.master.function.edit.keytheme.shorttheme.punk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.video.master.function.edit.keytheme.theme.ThemeLayoutHelper;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.GpuLayer;

import java.util.ArrayList;
import java.util.List;

public class KaraokeTextFilter extends AnimatedMatrixFilter {

    /**
     * One entry per laid-out line, in top-to-bottom order; layer i added in animateLines belongs
     * to lines.get(i), and bindItemParams relies on that.
     */
    private final List<LineBitmap> lines = new ArrayList<>();

    /**
     * End of the whole animation: the last line's reveal end plus 3100, also used as the end of
     * the filter's own time range.
     */
    private long endTime;

    private final Context context;

    private final Builder config;

    /**
     * Positions and times one layer per line, so lines must already be filled. With an empty list
     * no layer is added and the filter still spans up to startTime + 3100.
     */
    private void animateLines() {
        long start = config.startTime;
        int height = 0;
        for (LineBitmap bitmap : lines) {
            // Each line's drawn height is its width mapped from a 1080-wide design space to the
            // frame, capped at 80% of frame width, divided by the aspect ratio, plus a 20 gap; the
            // int += float compound assignment truncates at each step.
            height += Math.min(toScreenWidth(bitmap.bitmap.getWidth()), config.width * 0.8f)
                / bitmap.getAspectRatio() + 20;
        }
        height -= 20;
        int startY = (config.height - height) / 2;
        for (LineBitmap bitmap : lines) {
            GpuLayer gpuLayer = new GpuLayer();
            gpuLayer.setBitmap(bitmap.bitmap);
            float w = Math.min(toScreenWidth(bitmap.bitmap.getWidth()), config.width * 0.8f);
            float l = w / bitmap.getAspectRatio();
            gpuLayer.setWidth(w);
            gpuLayer.setHeight(l);
            ThemeLayoutHelper.setCenter(gpuLayer, config.width / 2.0f, startY + l / 2);
            gpuLayer.setStartTime(0);
            gpuLayer.setEndTime(config.duration);
            // Reveal windows run back to back: a 10-character line starting at 0 runs 0 to 370, a
            // following 5-character line runs 370 to 555, and endTime becomes 3655.
            start += bitmap.charCount * 37;
            AlphaAnimation2 alpha = AnimatedFilterBase.createAlpha();
            alpha.setAlphaRange(0, 1);
            // fillBefore holds alpha at 0, which keeps the line hidden until its window opens.
            alpha.fillBefore();
            alpha.setTimeRange(start - 37 * bitmap.charCount, start);
            alpha.setInterpolator(new LinearInterpolator());
            alpha.applyTo(gpuLayer);
            addLayer(gpuLayer);
            // Advances by the layer height read back plus the same 20 gap counted in the total, so
            // the stack matches the centering above.
            startY += gpuLayer.getHeight() + 20;
        }
        endTime = start + 3100;
        setTimeRange(0, endTime);
    }

    /**
     * Lays the text out once and slices the rendered bitmap by line, recording each line's
     * character count and character edge fractions. Empty text, or a measured width or height of
     * 0, leaves lines empty.
     */
    private void buildLineBitmaps() {
        lines.clear();
        if (TextUtils.isEmpty(config.text)) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setTextColor(config.textColor);
        textView.getPaint().setShadowLayer(3, 0, 0, config.shadowColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
        textView.setText(config.text);
        textView.setGravity(Gravity.CENTER);
        if (config.maxWidth > 0) {
            textView.setMaxWidth(config.maxWidth);
        }
        if (config.typeface != null) {
            textView.setTypeface(config.typeface);
        }
        // UNSPECIFIED lets the view take its natural size, so the text only wraps when maxWidth
        // was applied.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textView.draw(canvas);
        Layout layout = textView.getLayout();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // The first line starts at 0 and the last ends at the full measured height, so top and
            // bottom padding stay with the outer lines.
            int lineTop = i == 0 ? 0 : layout.getLineTop(i);
            int lineBottom = (i == lineCount - 1 ? height : layout.getLineTop(i + 1));
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            Bitmap lineBitmap = Bitmap.createBitmap(bitmap, 0, lineTop, width, lineBottom - lineTop);
            // Counts every character Layout puts on the line, including any trailing space or
            // newline, so those also add reveal time.
            int charCount = lineEnd - lineStart;
            float[] charPositions = new float[charCount];
            // Slot j-1 gets the horizontal offset at character j, the right edge of character j-1,
            // as a fraction of the full bitmap width; each line bitmap keeps that full width, so
            // the fraction matches the shader's texture x.
            for (int j = 1; j < charCount; j++) {
                charPositions[j - 1] = layout.getSecondaryHorizontal(j + lineStart) / canvas.getWidth();
            }
            // The last edge is forced to 1, so a fully animated layer shows the whole line.
            if (charCount > 0) {
                charPositions[charCount - 1] = 1;
            }
            lines.add(new LineBitmap(charCount, lineBitmap, charPositions));
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Location of the shader's alphaPosition uniform, fetched in onInit; bindItemParams needs
     * onInit to have run first.
     */
    private int alphaLocation2;

    private KaraokeTextFilter(Context context, Builder config) {
        super(
            "attribute vec4 position;\n" +
                "uniform mat4 u_Matrix;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform mat4 u_Animation_Matrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
            "precision mediump float; \n" +
                "varying highp vec2 textureCoordinate; \n" +
                "uniform sampler2D inputImageTexture; \n" +
                "uniform highp float alphaPosition; \n" +
                " \n" +
                "void main() \n" +
                "{ \n" +
                "    float xPosition = textureCoordinate.x;\n" +
                "    float y_alpha;\n" +
                "    if (xPosition <= alphaPosition){\n" +
                "        y_alpha = 1.0;\n" +
                "    }else {" +
                "        y_alpha = 0.0;\n" +
                "    }\n" +
                "    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
        this.context = context;
        this.config = config;

        // animateLines reads lines, so the bitmaps have to be built before it runs.
        buildLineBitmaps();
        animateLines();
    }

    @Override
    protected void bindItemParams(GpuLayer item, long currentPosition) {
        // Maps the layer back to its line by list position, which works because animateLines adds
        // exactly one layer per line, in order.
        int lineIndex = getLayers().indexOf(item);
        float[] charPositions = lines.get(lineIndex).charPositions;
        // Scans from the rightmost edge for the largest one not above the alpha. E.g. edges {0.2,
        // 0.5, 1.0} with alpha 0.6 pick 0.5, showing x up to 0.5; alpha 1.0 picks 1.0 and shows
        // the whole line.
        for (int i = charPositions.length - 1; i >= 0; i--) {
            float charPosition = charPositions[i];
            if (item.getAlpha() >= charPosition) {
                GLES20.glUniform1f(alphaLocation2, charPosition);
                return;
            }
        }
        // An alpha below the first edge passes 0, so at most the column at x = 0 passes the
        // shader's test.
        GLES20.glUniform1f(alphaLocation2, 0.0f);
    }

    @NonNull
    public List<LineBitmap> getLines() {
        return lines;
    }

    /**
     * 取得文本在画面中的范围
     */
    public RectF getBounds() {
        // Top comes from the first layer, while left, right and bottom are overwritten on every
        // pass and so come from the last layer; with no layers, top stays at Integer.MAX_VALUE and
        // the rest at 0.
        RectF rect = new RectF();
        rect.top = Integer.MAX_VALUE;
        for (GpuLayer layer : getLayers()) {
            rect.left = layer.getX();
            rect.right = layer.getX() + layer.getWidth();
            if (rect.top == Integer.MAX_VALUE) {
                rect.top = layer.getY();
            }
            rect.bottom = layer.getY() + layer.getHeight();
        }
        return rect;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Treats a width as measured on a 1080-wide frame and scales it to config.width, e.g. 540 on a
     * 720-wide frame gives 360.
     */
    protected float toScreenWidth(float width) {
        return width / 1080 * config.width;
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaLocation2 = GLES20.glGetUniformLocation(
            getProgram(), "alphaPosition");
    }

    /**
     * Holds the settings the constructor reads right away; setSize has to be called before build,
     * because layout and centering use width and height.
     */
    public static class Builder {

        private String text = "";

        private int textSize = 20;

        private int textColor = 0xffffffff;

        private int shadowColor = 0x00000000;

        private long startTime;

        private long duration;

        private Typeface typeface = null;

        /**
         * A value of 0 means no wrap limit; only values above 0 are passed to the TextView.
         */
        private int maxWidth = 0;

        private int width;

        private int height;

        public KaraokeTextFilter build(Context context) {
            return new KaraokeTextFilter(context, this);
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }
    }

}
