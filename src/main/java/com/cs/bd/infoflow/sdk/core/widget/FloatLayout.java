/*
 * Puts the draggable layout into its own window through WindowManager, or shows it as the view of
 * a Toast, and keeps the drag logic working in window coordinates. Position reads and writes from
 * DraggableLayout go through a PositionHelper. By default, WindowPositionHelper stores x and y in
 * winParams and pushes them with updateWinParams, which also clamps them to limitRect. winParams
 * is created once by getWinParams and shared by attach, showAsToast, position updates and
 * orientation checks, so a change made by one is seen by the others. A configuration broadcast
 * receiver, registered while attached, and every layout pass both re-read the orientation and
 * refresh the window when it changes.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.Machine;
import com.cs.bd.infoflow.sdk.core.util.AlphaUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.ToastHandlerWrapper;
import com.cs.bd.infoflow.sdk.core.util.WindowTypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 可以添加到窗口的布局
 *
 * 窗口化时位置与容器宽度取自窗口参数，所以重写了布局参数操作方法；
 * 此外通过侦测配置变化来跟踪横竖屏状态并刷新窗口参数，
 * 通过{@link #attach()}，{@link #detach()}添加到窗口或从窗口移除
 *
 */
public class FloatLayout extends DraggableLayout {
    /**
     * Taken from the constructor's context; all add, update and remove calls go through it.
     */
    private final WindowManager windowManager;
    /**
     * Created lazily by getWinParams and holds the window position in x and y; code that reads the
     * field directly relies on getWinParams having run.
     */
    private WindowManager.LayoutParams winParams;
    /**
     * The window helper is the default; useDefaultPositionHelper replaces it, and nothing here
     * switches back.
     */
    private PositionHelper positionHelper = new WindowPositionHelper();
    private AttachListener attachListener;
    private Toast toast;
    private Object toastTN;
    private Method toastHideMethod;
    /**
     * Last orientation seen; each check compares against it so work is done only on a change.
     */
    private int orientation;
    private com.cs.bd.infoflow.sdk.core.widget.KeepToastManager keepToastManager;
    /**
     * Non-null exactly while registered, so the receiver is registered at most once at a time.
     */
    private BroadcastReceiver configReceiver;

    public FloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Recorded at construction so a later check reports a change only if the orientation
        // really differs.
        orientation = getOrientation();
    }

    /**
     * The null check makes repeated attach callbacks register once; onDetachedFromWindow undoes
     * it.
     */
    private void registerConfigReceiver() {
        if (configReceiver == null) {
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    checkScreenOrientation();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            getContext().registerReceiver(configReceiver, filter);
        }
    }

    private void unregisterConfigReceiver() {
        if (configReceiver != null) {
            getContext().unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }

    /**
     * Replaces the Handler inside the Toast's private TN object with a ToastHandlerWrapper, using
     * reflection. An already wrapped handler is left alone, so calling this twice does not nest
     * wrappers. Any failure, such as the private fields not existing on the running platform, is
     * printed and ignored.
     */
    public static void wrapToastHandler(Toast toast) {
        try {
            Field mTN = Toast.class.getDeclaredField("mTN");
            mTN.setAccessible(true);
            Object tn = mTN.get(toast);
            Field mHandler = tn.getClass().getDeclaredField("mHandler");
            mHandler.setAccessible(true);
            Handler handler = (Handler) mHandler.get(tn);
            if (handler instanceof ToastHandlerWrapper) {
                return;
            }
            mHandler.set(tn, new ToastHandlerWrapper(handler));
            Logger.i("FloatLayout", "wrapToastHandler: 成功反射TN.mHandler");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps DrawUtils' landscape check onto Configuration orientation constants, after refreshing
     * its density data.
     */
    private int getOrientation() {
        DrawUtils.resetDensity(getContext());
        return DrawUtils.isLandScreen() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Runs on every configuration broadcast and every layout pass, and returns at once when the
     * orientation is unchanged.
     */
    private void checkScreenOrientation() {
        int currentOrientation = getOrientation();
        if (orientation == currentOrientation) {
            return;
        }

        Logger.i("FloatLayout", "checkScreenOrientation: 屏幕状态发生变化");
        orientation = currentOrientation;
        // 刷新窗口参数
        if (isAttached()) {
            // params and winParams are the same object, so the type written by applyWindowType is
            // undone on the next line. Only other fields an override sets survive, and
            // updateWinParams then re-clamps the position and pushes the window.
            WindowManager.LayoutParams params = winParams;
            int oldType = params.type;
            applyWindowType(params, orientation);
            winParams.type = oldType;
            updateWinParams();
            Logger.i("FloatLayout", "checkScreenOrientation: 刷新状态");
        }
    }

    /**
     * Uses reflection to copy the window parameters into the TN object's private params and to set
     * its next view to the toast's view, so the toast shows this layout at winParams' place and
     * size. TN and its hide method are stored first for hideToast: a later failure still leaves
     * hideToast usable, while an earlier one leaves it a no-op. All exceptions are logged and
     * swallowed.
     */
    private void initToastTN(WindowManager.LayoutParams windowParams) {
        try {
            // 尝试获取toast的成员变量mTN
            Field TNField = toast.getClass().getDeclaredField("mTN");
            TNField.setAccessible(true);
            toastTN = TNField.get(toast);
            toastHideMethod = toastTN.getClass().getMethod("hide");
            // 获取mTN的成员变量mParams
            Field paramsField = toastTN.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            // 设置params
            WindowManager.LayoutParams params =
                    (WindowManager.LayoutParams) paramsField.get(toastTN);
            params.flags = windowParams.flags;
            params.format = windowParams.format;
            params.gravity = windowParams.gravity;
            params.width = windowParams.width;
            params.height = windowParams.height;
            params.x = windowParams.x;
            params.y = windowParams.y;
            // 获取mTN的成员变量mNextView
            Field viewField = toastTN.getClass().getDeclaredField("mNextView");
            viewField.setAccessible(true);
            viewField.set(toastTN, toast.getView());
            // 替换 Handler
            wrapToastHandler(toast);
            toast.setGravity(Gravity.TOP | Gravity.LEFT, windowParams.x, windowParams.y);
        } catch (Throwable e) {
            Logger.e("FloatLayout", "initTN exception", e);
        }
    }

    /**
     * On Android O and later, a new Toast is built for every show; earlier versions reuse the
     * first one. The toast's view is this layout itself.
     */
    private void ensureToast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toast = null;
        }
        if (toast == null) {
            // 初始化Toast
            toast = new Toast(getContext());
            toast.setView(this);
            toast.setDuration(Toast.LENGTH_LONG);
        }
    }

    /**
     * @param orientation 可考虑的屏幕方向，参考 {@link Configuration#orientation}
     */
    protected void applyWindowType(WindowManager.LayoutParams params, int orientation) {
        params.type = WindowTypeUtils.getWindowType(getContext());
    }

    public FloatLayout useDefaultPositionHelper() {
        positionHelper = new DefaultPositionHelper();
        return this;
    }

    /**
     * Changes flags and type on the shared winParams, so a later attach keeps these flags; attach
     * only resets the type. Failures are logged and the call returns normally.
     */
    public void showAsToast() {
        ensureToast();
        try {
            // 生成Toast并设置Toast原生方式展示View并显示
            WindowManager.LayoutParams winParams = getWinParams();
            winParams.flags =
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            winParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            initToastTN(winParams);
            toast.show();
            Logger.d("FloatLayout", "showAsToast: 触发展示");
        } catch (Throwable e) {
            Logger.w("FloatLayout", "show: failed to show FloatLayout as toast", e);
        }
    }

    /**
     * Clamps the stored position into limitRect with lower bounds first and right and bottom
     * bounds last, so a view larger than the limit ends against the right or bottom bound.
     * Example: limit right 1080, view 200 wide, x 950 becomes 880. A failure, such as the view not
     * being added to the window manager, is only logged, though the clamped x and y are already
     * stored by then.
     */
    public void updateWinParams() {
        try {
            float x = winParams.x;
            float y = winParams.y;
            if (limitRect != null) {
                x = Math.max(limitRect.left, x);
                y = Math.max(limitRect.top, y);
                RectF rectF = getViewRect();
                float maxX = limitRect.right - rectF.width();
                float maxY = limitRect.bottom - rectF.height();
                x = Math.min(maxX, x);
                y = Math.min(maxY, y);
            }
            winParams.x = (int) x;
            winParams.y = (int) y;
            windowManager.updateViewLayout(this, winParams);
        } catch (Throwable t) {
            Logger.i("FloatLayout", "updateWinParams: 更新窗口参数时发生异常");
        }
    }

    /**
     * Bounds and container width come from the position helper, so DraggableLayout's clamping,
     * right-half test and edge snap work in window coordinates while the window helper is active.
     */
    @Override
    protected void fillViewRect(@NonNull RectF rectF) {
        positionHelper.fillBounds(rectF);
    }

    @Override
    protected int getContainerW() {
        return positionHelper.getContainerWidth();
    }

    /**
     * Created once and bound to this layout.
     */
    public com.cs.bd.infoflow.sdk.core.widget.KeepToastManager getKeepToastManager() {
        if (keepToastManager == null) {
            keepToastManager = new com.cs.bd.infoflow.sdk.core.widget.KeepToastManager(this);
        }
        return keepToastManager;
    }

    /**
     * Built on first call with wrap-content size and top-start gravity, so x and y are offsets
     * from the top-left corner. FLAG_NOT_FOCUSABLE sends key input to the focusable window behind.
     * The same object is returned each time, so callers edit the live parameters.
     */
    public WindowManager.LayoutParams getWinParams() {
        if (winParams == null) {
            winParams = new WindowManager.LayoutParams();
            winParams.width = LayoutParams.WRAP_CONTENT;
            winParams.height = LayoutParams.WRAP_CONTENT;
            winParams.format = PixelFormat.RGBA_8888;
            winParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (Machine.IS_HONEYCOMB) {
                winParams.flags =
                        winParams.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }

            winParams.gravity = Gravity.TOP | Gravity.START;
            winParams.type = WindowTypeUtils.getWindowType(getContext());
        }
        return winParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * Routes every move, including moveClamped and snap frames, through the helper.
     */
    @Override
    public void setPosition(int x, int y) {
        positionHelper.setPosition(x, y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed on detach, so the receiver lives only while the view is in a
        // window.
        registerConfigReceiver();
        System.currentTimeMillis();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (attachListener != null) {
                attachListener.onAttached(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterConfigReceiver();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (attachListener != null) {
                attachListener.onDetached(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Orientation is checked on every layout pass as well as on the broadcast.
        checkScreenOrientation();
    }

    /**
     * Applies the window type on each attempt, before adding. If addView throws, for instance
     * because the view is already added, success is whatever isAttached reports, so attaching an
     * attached view still returns true.
     */
    public boolean attach() {
        boolean success = false;
        WindowManager.LayoutParams windowParams = getWinParams();
        applyWindowType(windowParams, orientation);
        try {
            windowManager.addView(FloatLayout.this, windowParams);
            success = true;
            try {
                Logger.i("FloatLayout",
                        "attach: 成功添加到界面上,type=" + windowParams.type);
            } catch (Throwable ignore) {
            }

        } catch (Throwable t) {
            success = isAttached();
        }

        return success;
    }

    /**
     * If removal throws, success means the view is no longer attached, so detaching a view that
     * was never added returns true whenever isAttached is false.
     */
    public boolean detach() {
        boolean success = false;
        try {
            windowManager.removeView(FloatLayout.this);
            success = true;
            Logger.i("FloatLayout", "detach: 成功从悬浮窗上移除控件");
        } catch (Throwable t) {
            Logger.w("FloatLayout", "detach: ", t);
            success = !isAttached();
        }

        return success;
    }

    /**
     * Works only after initToastTN has found TN and its hide method; otherwise it does nothing.
     */
    public void hideToast() {
        if (toastHideMethod != null) {
            try {
                // 调用隐藏View
                toastHideMethod.invoke(toastTN);
            } catch (Throwable e) {
                Logger.w("FloatLayout", "hideToast: failed to hide FloatLayout as toast", e);
            }
        }
    }

    /**
     * Requires visibility up the hierarchy via isShown, a window token and a parent, so an
     * attached but hidden layout reports false.
     */
    public boolean isAttached() {
        return isShown()
                && getWindowToken() != null
                && getParent() != null;
    }

    public boolean isUsingDefaultPositionHelper() {
        return positionHelper instanceof DefaultPositionHelper;
    }

    public interface AttachListener {
        void onAttached(View v);

        void onDetached(View v);
    }

    /**
     * Calls DraggableLayout's own implementations through FloatLayout.super; calling the
     * overridden methods instead would route back into this helper and recurse without end.
     */
    private class DefaultPositionHelper implements PositionHelper {
        @Override
        public void fillBounds(@NonNull RectF rectF) {
            FloatLayout.super.fillViewRect(rectF);
        }

        @Override
        public void setPosition(int x, int y) {
            FloatLayout.super.setPosition(x, y);
        }

        @Override
        public int getContainerWidth() {
            return FloatLayout.super.getContainerW();
        }
    }

    /**
     * Reads and writes the window's position in winParams, taking the size from the view's
     * laid-out width and height, which are 0 before the first layout.
     */
    private class WindowPositionHelper implements PositionHelper {
        @Override
        public void fillBounds(@NonNull RectF rectF) {
            WindowManager.LayoutParams params = getWinParams();
            rectF.left = params.x;
            rectF.top = params.y;
            rectF.right = rectF.left + getWidth();
            rectF.bottom = rectF.top + getHeight();
        }

        @Override
        public void setPosition(int x, int y) {
            // Every move updates the window at once, and updateWinParams may clamp the values just
            // written.
            WindowManager.LayoutParams params = getWinParams();
            params.x = x;
            params.y = y;
            updateWinParams();
        }

        @Override
        public int getContainerWidth() {
            // Uses the screen width reported by AlphaUtils, since the window's x is measured
            // across the screen.
            return AlphaUtils.getScreenWidth(getContext());
        }
    }

    private interface PositionHelper {
        void fillBounds(@NonNull RectF rectF);

        void setPosition(int x, int y);

        int getContainerWidth();
    }
}
