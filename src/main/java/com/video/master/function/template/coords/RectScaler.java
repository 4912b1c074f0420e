/*
 * Turns a pixel rectangle placed inside a view into clip-space bounds on the flipped coordinates
 * of a TexCoordPair. Each static factory returns an anonymous subclass whose computeRect picks the
 * rectangle: cover the view, fit inside it, take the whole view, or center a fixed size.
 * computeRect also stores the factory's shouldFlip argument in the field, and apply reads that
 * field only after computeRect returns.
 */
package com.video.master.function.template.coords;

import android.graphics.Rect;

public abstract class RectScaler implements Scaler {
    /**
     * Defaults to true, but every factory subclass overwrites it on each computeRect call.
     */
    private boolean shouldFlip = true;

    public static Scaler cropToFill(int imageWidth, int imageHeight, boolean shouldFlip) {
        return new RectScaler() {
            @Override
            protected void computeRect(int viewWidth, int viewHeight, Rect rect) {
                float w = viewWidth;
                float h = viewHeight;
                float imageAspectRatio = imageWidth / (float) imageHeight;
                int newWidth, newHeight;
                // The image is relatively narrower than the view, so its width matches the view
                // and its height overflows, cropped evenly above and below; e.g. a 1000x1000 image
                // in a 1000x500 view gives 1000x1000 at y = -250.
                if (imageAspectRatio < w / h) {
                    newHeight = (int) (w / imageAspectRatio);
                    newWidth = viewWidth;
                } else {
                    newWidth = (int) (h * imageAspectRatio);
                    newHeight = viewHeight;
                }
                int x = (viewWidth - newWidth) / 2;
                int y = (viewHeight - newHeight) / 2;
                rect.set(x, y, x + newWidth, y + newHeight);
                setFlip(shouldFlip);
            }
        };
    }

    public static Scaler fitInside(int imageWidth, int imageHeight, boolean shouldFlip) {
        return new RectScaler() {
            @Override
            protected void computeRect(int viewWidth, int viewHeight, Rect rect) {
                float w = viewWidth;
                float h = viewHeight;
                float imageAspectRatio = imageWidth / (float) imageHeight;
                int newWidth, newHeight;
                // This is the opposite test to cropToFill, so the rectangle never exceeds the
                // view; e.g. a 1000x1000 image in a 1000x500 view becomes 500x500 at x = 250.
                if (imageAspectRatio > w / h) {
                    newHeight = (int) (w / imageAspectRatio);
                    newWidth = viewWidth;
                } else {
                    newWidth = (int) (h * imageAspectRatio);
                    newHeight = viewHeight;
                }
                int x = (viewWidth - newWidth) / 2;
                int y = (viewHeight - newHeight) / 2;
                rect.set(x, y, x + newWidth, y + newHeight);
                setFlip(shouldFlip);
            }
        };
    }

    public static Scaler fullFrame(boolean shouldFlip) {
        return new RectScaler() {
            @Override
            protected void computeRect(int viewWidth, int viewHeight, Rect rect) {
                rect.set(0, 0, viewWidth, viewHeight);
                setFlip(shouldFlip);
            }
        };
    }


    public static Scaler fixedCenter(int width, int height, boolean shouldFlip) {
        return new RectScaler() {
            @Override
            protected void computeRect(int viewWidth, int viewHeight, Rect rect) {
                int x = (viewWidth - width) / 2;
                int y = (viewHeight - height) / 2;
                rect.set(x, y, x + width, y + height);
                setFlip(shouldFlip);
            }
        };
    }

    @Override
    public void apply(int viewWidth, int viewHeight, TexCoordPair coordsPair) {
        Rect rect = new Rect();
        computeRect(viewWidth, viewHeight, rect);
        // An empty rectangle leaves the coordinates untouched.
        if (rect.width() == 0 || rect.height() == 0) {
            return;
        }
        // Pixel offsets map to -1..1; with view width 1000 and a rect from 250 to 750, left =
        // 2*0.25-1 = -0.5 and right = -0.5+1 = 0.5. The y axis uses the same formula, so pixel row
        // 0 lands at -1.
        float left = 2 * (rect.left / (float) (viewWidth)) - 1.0f;
        float right = left + 2 * (rect.width() / (float) (viewWidth));
        float top = 2 * (rect.top / (float) (viewHeight)) - 1.0f;
        float bottom = top + 2 * (rect.height() / (float) (viewHeight));
        coordsPair.getFlippedCoords().setBounds(left, top, right, bottom);
        // flip() negates both vertical edges, mirroring the quad about the horizontal axis.
        if (shouldFlip) {
            coordsPair.getFlippedCoords().flip();
        }
    }

    protected abstract void computeRect(int viewWidth, int viewHeight, Rect rect);

    public void setFlip(boolean flip) {
        shouldFlip = flip;
    }
}
