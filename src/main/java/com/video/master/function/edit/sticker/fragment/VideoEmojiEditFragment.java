/*
 * Manages emoji stickers drawn as widgets over the video preview: it adds them from a parcelled
 * bean, positions and pinch-scales them, and keeps their selection in step with a track
 * controller. Each widget is keyed by the decimal string of its hashCode, and that key links the
 * widget list, the controller's track wrappers and its add, select and remove calls. Touches reach
 * it through the activity's effect touch handler and the widgets' touch listener. Timeline moves
 * show or hide each sticker by its track range. At export it turns each widget into sticker beans
 * in surface coordinates and records the used stickers.
 */
package com.video.master.function.edit.sticker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.TrackedFunction;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data2.ClipTimeManager;
import com.video.master.function.edit.events.text.TextBeanHolder;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.text.bean.StickerBean;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.edit.track.StickerTrackController;
import com.video.master.function.edit.track.TrackDataWrapper;
import com.video.master.subscribe.data.SubscribeProductIds;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several methods cast rootView to ViewGroup, so the inflated layout's root must be one; widgets
 * are added straight into it.
 */
public class VideoEmojiEditFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor, TextStickerWidget.TouchingListener {
    /**
     * Parent of every sticker widget. It is null before onCreateView, and the methods that touch
     * it through addView and count checks guard for that.
     */
    protected View rootView;
    /**
     * The surface and screen sizes give the centring margin, (screen - surface) / 2, that is taken
     * off window positions. For example, screen 1080 and surface 960 give a margin of 60.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Widgets in the order they were added. The summaries and the export walk this order, while
     * getStickerCount counts the root's children instead.
     */
    protected List<TextStickerWidget> stickers;
    /**
     * Entries leave this list only through removeWidget.
     */
    protected List<TextStickerWidget> selectedWidgets;


    private VideoEditActivity activity;
    private Context appContext;
    /**
     * Holds the last bean read from the arguments, so onViewCreated and onShow both add whatever
     * the bundle carries.
     */
    private TextBean pendingTextBean;

    /**
     * Despite the name, this holds the pointer id of the first finger from ACTION_DOWN. It is
     * later used as an index, and -1 after ACTION_UP.
     */
    private int pointerIndex;
    /**
     * Pointer id of the second finger, or -1 once a secondary finger lifts; ACTION_MOVE skips
     * scaling while it is -1.
     */
    private int activePointerId;
    /**
     * True from a second finger's down until ACTION_UP. It lets ACTION_UP tell a pinch from a tap
     * on an empty area.
     */
    private boolean isScaling;
    float scaleRatio = 1; //多指缩放倍数
    /**
     * Set by setDisabled; while true, updateProgress returns before touching any widget.
     */
    private boolean locked = false;
    private float lastSpan = 0f;//多指缩放

    public VideoEmojiEditFragment() {
        stickers = new ArrayList<>();
        selectedWidgets = new ArrayList<>();
    }

    /**
     * Builds a widget for the bean, centres it roughly on the surface, adds it to the root and the
     * list, and registers it with the controller under its hash key. A null bean or a missing
     * activity adds nothing.
     */
    private void addTextWidget(TextBean textBean) {
        if (textBean == null) {
            return;
        }
        activity = (VideoEditActivity) getLifecycleActivity();
        if (activity == null) {
            return;
        }
        TextStickerWidget textStickerWidget = new TextStickerWidget(appContext, null);
        textStickerWidget.setSurfaceAndScreenSize(surfaceWidth, surfaceHeight, screenWidth, screenHeight);
        // Both dimensions use the bean's width, so the frame is square.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textBean.getWidth(), textBean.getWidth(), Gravity.START);
        // Shifted left and up by a fifth of the width from the true centre. Surface 1080 and width
        // 200 give x = 540 - 100 - 40 = 400; surface height 1920 and bean height 100 give y = 960
        // - 50 - 40 = 870.
        textStickerWidget.setX((surfaceWidth / 2f - textBean.getWidth() / 2f - textBean.getWidth() / 5f));

        textStickerWidget.setY(surfaceHeight / 2f - textBean.getHeight() / 2f - textBean.getWidth() / 5f);

        textStickerWidget.setLayoutParams(layoutParams);
        textStickerWidget.setTextBean(textBean);
        ((ViewGroup) rootView).addView(textStickerWidget, layoutParams);
        textStickerWidget.setSelecting(true);
        textStickerWidget.setTouchingListener(this);
        stickers.add(textStickerWidget);
        // The track entry is keyed by the same hash string that later lookups rebuild from each
        // widget.
        getEditFragmentController().addSticker(String.valueOf(textStickerWidget.hashCode()), textBean);
        // Selection is posted to the widget's queue, so it runs after the current addView pass
        // rather than at once.
        textStickerWidget.post(() -> getEditFragmentController().selectSticker(String.valueOf(textStickerWidget.hashCode())));
    }

    /**
     * 两个触摸点间的距离
     */
    private float spanBetweenPointers(MotionEvent event, int pointerPreIndex, int pointerNextIndex) {
        // Both arguments are used as pointer indices into the event, so they must be below
        // getPointerCount.
        DebugLog.info("FRAGMENT_TEXT_EDIT", "ID1-->" + pointerPreIndex);
        DebugLog.info("FRAGMENT_TEXT_EDIT", "ID2-->" + pointerNextIndex);
        DebugLog.info("FRAGMENT_TEXT_EDIT", "event.getPointerCount-->" + event.getPointerCount());
        //两个触点间的距离
        float span = (float) Math.sqrt((event.getX(pointerPreIndex) - event.getX(pointerNextIndex)) * (event.getX(pointerPreIndex) - event.getX(pointerNextIndex))
                + (event.getY(pointerPreIndex) - event.getY(pointerNextIndex)) * (event.getY(pointerPreIndex) - event.getY(pointerNextIndex)));
        // Euclidean distance; points (0,0) and (3,4) give 5.
        return span;
    }

    /**
     * Only the first active sticker in list order gets the step ratio; with none active, nothing
     * changes.
     */
    private void scaleSelectedWidget(float scale) {
        TextStickerWidget textStickerView = null;
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).isActiveSticker()) {
                textStickerView = stickers.get(i);
                break;
            }
        }
        if (textStickerView != null) {
            //设置box的放大倍数
            textStickerView.setScale(scale);
            textStickerView.setHadScale(true);
        }
    }

    /**
     * Detaches the widget from the view, the list and the selection, then posts its bean on the
     * event bus. The controller's track entry is left alone; onWidgetTapped removes it afterwards
     * through syncWidgetTrack.
     */
    public void removeWidget(TextStickerWidget textStickerWidget) {
        ((ViewGroup) rootView).removeView(textStickerWidget);
        stickers.remove(textStickerWidget);
        if (selectedWidgets.contains(textStickerWidget)) {
            selectedWidgets.remove(textStickerWidget);
        }
        EventBusHelper.postEvent(new TextBeanHolder(textStickerWidget.getTextBean()));
    }

    /**
     * Finds the widget whose hash string equals the id and removes it; an unknown id does nothing.
     */
    public void removeWidgetById(String sticker) {
        TextStickerWidget target = null;
        for (TextStickerWidget widget : stickers) {
            if (TextUtils.equals(sticker, String.valueOf(widget.hashCode()))) {
                target = widget;
                break;
            }
        }
        if (target != null) {
            removeWidget(target);
        }
    }

    /**
     * Counts each distinct sticker text and joins "text*count" pairs with "_". The last sticker's
     * text comes first, then the rest by first appearance, each once. Texts A,B,A,C give counts A2
     * B1 C1 and the result "C*1_A*2_B*1". onPrepareEdit runs first as a hook and is empty here.
     */
    public String getTextSummary() {
        onPrepareEdit();
        StringBuilder stringBuff = new StringBuilder();
        String key = getTextAt(0);
        Map<String, Integer> hashMap = new HashMap<>();
        hashMap.put(key, 1);
        for (int i = 1; i < stickers.size(); i++) {
            key = getTextAt(i);
            if (!hashMap.containsKey(key)) {
                hashMap.put(key, 1);
            } else {
                int a = hashMap.get(key);
                hashMap.put(key, a + 1);
            }
        }
        //先输出最后一个贴纸的统计
        stringBuff.append(key).append("*").append(hashMap.get(key));
        // Zeroing the count marks the key as already written, so the second loop skips it and any
        // repeats.
        hashMap.put(key, 0);
        for (int i = 0; i < stickers.size(); i++) {
            key = getTextAt(i);
            if (hashMap.containsKey(key) && hashMap.get(key) != 0) {
                stringBuff.append("_");
                stringBuff.append(key).append("*").append(hashMap.get(key));
                hashMap.put(key, 0);
            }
        }
        hashMap.clear();
        return stringBuff.toString();
    }

    /**
     * Same counting and ordering as getTextSummary, applied to each bean's id as a string.
     */
    public String getIdSummary() {
        onPrepareEdit();
        StringBuilder stringBuff = new StringBuilder();
        String key = getIdAt(0);
        Map<String, Integer> hashMap = new HashMap<>();
        hashMap.put(key, 1);
        for (int i = 1; i < stickers.size(); i++) {
            key = getIdAt(i);
            if (!hashMap.containsKey(key)) {
                hashMap.put(key, 1);
            } else {
                int a = hashMap.get(key);
                hashMap.put(key, a + 1);
            }
        }
        //先输出最后一个贴纸的统计
        stringBuff.append(key).append("*").append(hashMap.get(key));
        hashMap.put(key, 0);
        for (int i = 0; i < stickers.size(); i++) {
            key = getIdAt(i);
            if (hashMap.containsKey(key) && hashMap.get(key) != 0) {
                stringBuff.append("_");
                stringBuff.append(key).append("*").append(hashMap.get(key));
                hashMap.put(key, 0);
            }
        }
        hashMap.clear();
        return stringBuff.toString();
    }

    /**
     * Same counting and ordering as getTextSummary, applied to each bean's resource string.
     */
    public String getResourceSummary() {
        onPrepareEdit();
        StringBuilder stringBuff = new StringBuilder();
        String key = getResourceAt(0);
        Map<String, Integer> hashMap = new HashMap<>();
        hashMap.put(key, 1);
        for (int i = 1; i < stickers.size(); i++) {
            key = getResourceAt(i);
            if (!hashMap.containsKey(key)) {
                hashMap.put(key, 1);
            } else {
                int a = hashMap.get(key);
                hashMap.put(key, a + 1);
            }
        }
        //先输出最后一个贴纸的统计
        stringBuff.append(key).append("*").append(hashMap.get(key));
        hashMap.put(key, 0);
        for (int i = 0; i < stickers.size(); i++) {
            key = getResourceAt(i);
            if (hashMap.containsKey(key) && hashMap.get(key) != 0) {
                stringBuff.append("_");
                stringBuff.append(key).append("*").append(hashMap.get(key));
                hashMap.put(key, 0);
            }
        }
        hashMap.clear();
        return stringBuff.toString();
    }

    /**
     * The timeline scrolled to px: a sticker shows only while its track's range holds that
     * position (ms), both ends included; one without a track keeps its visibility.
     */
    public void syncTimelinePosition(int px) {
        StickerTrackController controller = getEditFragmentController().getStickerTrackController();
        if (stickers == null || controller == null) {
            return;
        }
        // Turns the pixel offset into the unit the track ranges use before comparing.
        int position = toScreenUnits(px);
        Map<String, TrackDataWrapper<TextBean>> wrappers = controller.getWrappers();
        for (TextStickerWidget widget : stickers) {
            // Stickers with no wrapper under their hash key keep their current visibility.
            TrackDataWrapper<TextBean> wrapper = wrappers.get(String.valueOf(widget.hashCode()));
            if (wrapper != null) {
                boolean inRange = wrapper.getStartTime() <= position && position <= wrapper.getEndTime();
                widget.setVisibility(inRange ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Produces the beans the renderer draws. Each tracked widget makes its own list for its
     * track's start and end. Every bean gets the widget's rotation, a top-left relative to the
     * surface, and the video and surface sizes. Widgets without a wrapper add nothing, and a
     * missing list or controller gives an empty list.
     */
    public List<StickerBean> buildStickerBeans(int videoWidth, int videoHeight) {
        if (stickers == null || stickers.size() == 0) {
            return new ArrayList<>();
        }
        StickerTrackController stickerTrackController = getEditFragmentController().getStickerTrackController();
        if (stickerTrackController == null) {
            return new ArrayList<>();
        }
        Map<String, TrackDataWrapper<TextBean>> wrappers = stickerTrackController.getWrappers();
        List<StickerBean> stickerBeans = new ArrayList<>(stickers.size());
        for (int i = 0; i < stickers.size(); i++) {
            TextStickerWidget textStickerWidget = stickers.get(i);
            float rotation = textStickerWidget.getRotation();
            TrackDataWrapper<TextBean> wrapper = wrappers.get(String.valueOf(textStickerWidget.hashCode()));
            if (wrapper != null) {
                List<StickerBean> beans = textStickerWidget.getStickerBeans(wrapper.getStartTime(), wrapper.getEndTime());
                float x;
                float y;
                for (StickerBean bean : beans) {
                    bean.setRotation(rotation);
                    // When unrotated, the content's window position is used directly. It minus the
                    // centring margin gives the surface position: window x 300 with screen 1080
                    // and surface 960 becomes 240.
                    if (rotation == 0) {//没有旋转的
                        int[] location = new int[2];
                        textStickerWidget.getContentView().getLocationInWindow(location);
                        bean.setX(location[0] - (((float) screenWidth - surfaceWidth) / 2));
                        bean.setY(location[1] - (((float) screenHeight - surfaceHeight) / 2));
                    } else {//旋转的
                        // When rotated, the position comes from adding the getX offsets of the
                        // widget, its content and the parent, which do not include the rotation.
                        // The angle travels separately in the bean.
                        x = textStickerWidget.getX() + textStickerWidget.getContentView().getX() + ((View) textStickerWidget.getParent()).getX();
                        y = textStickerWidget.getY() + textStickerWidget.getContentView().getY() + ((View) textStickerWidget.getParent()).getY();
                        bean.setX(x - (((float) screenWidth - surfaceWidth) / 2));
                        bean.setY(y - (((float) screenHeight - surfaceHeight) / 2));
                    }
                    bean.setVideoWidth(videoWidth);
                    bean.setVideoHeight(videoHeight);
                    bean.setSurfaceWidth(surfaceWidth);
                    bean.setSurfaceHeight(surfaceHeight);
                    stickerBeans.add(bean);
                }
            }
        }
        return stickerBeans;
    }

    public int getStickerCount() {
        // Counts the root's child views rather than the widget list, and 0 before the view exists.
        return rootView == null ? 0 : ((ViewGroup) rootView).getChildCount();
    }


    public List<TextStickerWidget> getStickers() {
        return stickers;
    }

    /**
     * Returns the empty string for a negative or too-large index or an empty list.
     */
    public String getTextAt(int index) {
        if (index < 0 || stickers == null || stickers.size() == 0 || index >= stickers.size()) {
            return "";
        }
        TextStickerWidget textStickerWidget = stickers.get(index);
        return textStickerWidget.getTextBean().getText();
    }

    /**
     * Same bounds rule as getTextAt, for the bean's resource.
     */
    public String getResourceAt(int index) {
        if (index < 0 || stickers == null || stickers.size() == 0 || index >= stickers.size()) {
            return "";
        }
        TextStickerWidget textStickerWidget = stickers.get(index);
        return textStickerWidget.getTextBean().getResource();
    }

    /**
     * Same bounds rule as getTextAt; the bean's id is turned into a string.
     */
    public String getIdAt(int index) {
        if (index < 0 || stickers == null || stickers.size() == 0 || index >= stickers.size()) {
            return "";
        }
        TextStickerWidget textStickerWidget = stickers.get(index);
        return String.valueOf(textStickerWidget.getTextBean().getId());
    }

    @Nullable
    public TextStickerWidget getSelectedWidget() {
        TextStickerWidget textStickerWidget = null;
        for (TextStickerWidget widget : stickers) {
            if (widget.getSelecting()) {
                textStickerWidget = widget;
                break;
            }
        }
        return textStickerWidget;
    }

    public int getRootChildCount() {
        if (rootView == null) {
            return 0;
        }
        return ((ViewGroup) rootView).getChildCount();
    }

    /**
     * True when any one of the four sizes differs from the stored ones.
     */
    public boolean isSizeChanged(int surfaceWidth, int surfaceHeight, int screenWidth, int screenHeight) {
        if (this.surfaceWidth != surfaceWidth || this.surfaceHeight != surfaceHeight
                || this.screenWidth != screenWidth || this.screenHeight != screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Passes the flag to every widget and logs the call with its caller.
     */
    public void setAllEditEnd(boolean isEnd) {
        for (TextStickerWidget widget : stickers) {
            widget.setEditEnd(isEnd);
        }
        DebugLog.logCallerMessage("notifyAllEditEnd", "set isEnd:" + isEnd);
    }

    /** Playback started or stopped: no sticker stays selected for editing. */
    public void onPlayToggled() {
        clearSelection();
    }

    /**
     * Clears the controller's selection first, then deselects and resets every widget.
     */
    public void clearSelection() {
        getEditFragmentController().clearSelection();
        for (TextStickerWidget widget : stickers) {
            widget.setSelecting(false);
            widget.reset();
        }
    }

    /**
     * Registers this fragment as the activity's effect touch handler, so intercept sees touches.
     * It needs the activity attached, which onActivityCreated ensures.
     */
    protected void bindActivityListener() {
        VideoEditActivity activity = (VideoEditActivity) getLifecycleActivity();
        activity.setEffectTouchHandler(this);
    }

    /**
     * Deletes or selects the widget's controller entry under its hash key.
     */
    protected void syncWidgetTrack(TextStickerWidget widget, boolean toDelete) {
        if (toDelete) {
            getEditFragmentController().removeSticker(String.valueOf(widget.hashCode()));
        } else {
            getEditFragmentController().selectSticker(String.valueOf(widget.hashCode()));
        }
    }

    /**
     * Hook run after a touch-up that was not a pinch; empty here.
     */
    protected void onTouchReleased() {

    }

    /**
     * Records every sticker once as a used function. Stickers whose id string is in the festival
     * product list are also recorded as a VIP function, so they are recorded twice.
     */
    public void commitStickers() {
        ArrayList<String> festivalList = SubscribeProductIds.festivalProductIds;
        for (int i = 0; i < stickers.size(); i++) {
            TextStickerWidget sticker = stickers.get(i);
            String id = String.valueOf(sticker.getTextBean().getId());
            if (festivalList.contains(id)) {
                TrackedFunction vipFunction = WowFunction.create(id, sticker.getTextBean().getResource(), WowFunction.Sticker);
                WowFunctionManager.recordVipFunction(vipFunction);
                DebugLog.debug("Collage", "记录vip功能：表情贴图");
            }
            TrackedFunction function = WowFunction.create(id, sticker.getTextBean().getResource(), WowFunction.Sticker);
            WowFunctionManager.recordFunction(function);
        }
    }

    /**
     * Moves every widget so it keeps its relative place when the surface size changes; equal sizes
     * return at once. The old margins and sizes come from the fields, the new ones from the
     * parameters.
     */
    public void onSurfaceResized(int surfaceWidth, int surfaceHeight, int screenWidth, int screenHeight) {
        if (!isSizeChanged(surfaceWidth, surfaceHeight, screenWidth, screenHeight)) {
            return;
        }
        for (TextStickerWidget widget : stickers) {
            int[] location = new int[2];
            widget.getLocationOnScreen(location);

            // The margin between the old screen and the old surface, used to bring screen
            // positions into surface space.
            int orignalHorizontalOffset = (this.screenWidth - this.surfaceWidth) / 2;
            int orignalVerticalOffset = (this.screenHeight - this.surfaceHeight) / 2;
            //象素坐标系左上角的坐标
            int left = location[0] - orignalHorizontalOffset;
            int top = location[1] - orignalVerticalOffset;
            //笛卡尔坐标系中心点的坐标
            int x = left + widget.getWidth() / 2;
            int y = top + widget.getHeight() / 2;
            //求出原中心点(象素坐标系左上角坐标为(0,0))
            int rawX = (int) (left + (x - left) * Math.cos(widget.getRotation() / 180f * Math.PI)
                    - (y - top) * Math.sin(widget.getRotation() / 180f * Math.PI));//x1*cos-y*sin
            int rawY = (int) (top + (x - left) * Math.sin(widget.getRotation() / 180f * Math.PI)
                    + (y - top) * Math.cos(widget.getRotation() / 180f * Math.PI));//x*sin+y1*cos

            //view当前的中心点相对于原中心点的坐标
            int rawDx = x - rawX;
            int rawDy = y - rawY;

            int newX = location[0];
            int newY = location[1];
            //transformedX和transformedY是以视觉中心为基准的相对坐标
            int transformedX = newX - rawDx - orignalHorizontalOffset;
            int transformedY = newY - rawDy - orignalVerticalOffset;
            //按新旧surface尺寸比例变换
            int widgetCenterX = transformedX * surfaceWidth / this.surfaceWidth;
            int widgetCenterY = transformedY * surfaceHeight / this.surfaceHeight;

            widget.setX(widgetCenterX);
            widget.setY(widgetCenterY);
            // The new sizes are passed from the parameters, because the fields change only after
            // the loop.
            widget.setSurfaceAndScreenSize(surfaceWidth, surfaceHeight, screenWidth, screenHeight);
        }
        // Stored only after the loop, because the loop needs the old sizes for every widget.
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }


    @Override
    public boolean intercept(MotionEvent event) {
        // The masked action separates pointer-down and pointer-up of extra fingers from those of
        // the first.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //接收多指缩放的第一根手指
                pointerIndex = event.getPointerId(event.getActionIndex());
                DebugLog.info("FRAGMENT_TEXT_EDIT", "getActionIndex-->" + event.getActionIndex());

                break;
            // Second finger down: both ids are clamped into the current pointer range, because
            // spanBetweenPointers uses them as indices. The starting span is then saved. Returning
            // true consumes the event and starts a pinch.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getActionIndex() < event.getPointerCount()) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    if (pointerIndex < 0 || pointerIndex > event.getPointerCount() - 1) {
                        pointerIndex = 0;
                    }
                    if (activePointerId < 0 || activePointerId > event.getPointerCount() - 1) {
                        activePointerId = event.getPointerCount() - 1;
                    }
                    //两个手指间的距离，注意这里一定要传两个手指的索引
                    lastSpan = spanBetweenPointers(event, pointerIndex, activePointerId);
                    isScaling = true;
                    return true;
                }
                break;

            // Setting the id to -1 stops ACTION_MOVE scaling until another finger goes down.
            case MotionEvent.ACTION_POINTER_UP:
                //对多出的第二根手指不进行响应
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                //多指缩放
                if (isScaling && event.getPointerCount() != 1) {
                    if (activePointerId == -1) {
                        break;
                    }
                    float newSpan = spanBetweenPointers(event, pointerIndex, activePointerId);
                    // Ratio of the current span to the span at the last applied step, not the span
                    // at the start. A change from 100 to 120 gives 1.2.
                    scaleRatio = newSpan / lastSpan;

                    float playerViewScaleRatio = 1;//控制容器放大倍数
                    // No break, so the scale of the last active sticker in the list is used.
                    for (TextStickerWidget stickerWidget : stickers) {
                        if (stickerWidget.isActiveSticker()) {
                            playerViewScaleRatio = stickerWidget.getScale();
                        }
                    }
                    //限定缩放倍数
                    if (!((scaleRatio * playerViewScaleRatio > 3 || scaleRatio * playerViewScaleRatio < 0.5))) {
                        // A step applies only if the span moved by more than 1 pixel either way,
                        // which ignores jitter. lastSpan then moves to the new span, so the next
                        // ratio is counted from here.
                        if (newSpan > lastSpan + 1) {
                            //缩放
                            scaleSelectedWidget(scaleRatio);
                            lastSpan = newSpan;
                        }
                        if ((newSpan < lastSpan - 1)) {
                            scaleSelectedWidget(scaleRatio);
                            lastSpan = newSpan;
                        }
                    }
                }
                break;

            // The end of a pinch only clears the flag. A plain touch-up clears every selection and
            // runs the release hook.
            case MotionEvent.ACTION_UP:
                if (isScaling) {
                    isScaling = false;
                } else {
                    clearSelection();
                    onTouchReleased();
                }
                pointerIndex = -1;
                break;
        }
        // Apart from a second finger going down, events are never consumed, so they still reach
        // the views below.
        return false;
    }

    /** The preview is centred in its container, offset by (offsetX, offsetY) on each side. */
    public void onLayoutChanged(int previewWidth, int previewHeight, int offsetX, int offsetY) {
        // Preview 1000x500 with offsets 40 and 20 becomes a screen of 1080x540.
        onSurfaceResized(previewWidth, previewHeight, previewWidth + 2 * offsetX, previewHeight + 2 * offsetY);
    }

    /**
     * Resizes the root view only; the stored sizes and the widget positions stay as they are.
     */
    public void onSizeChanged(int previewWidth, int previewHeight) {
        setRootSize(previewWidth, previewHeight);
    }

    public int getChangeCount() {
        return getStickerCount();
    }

    /**
     * Stores the surface size only; the screen size keeps its value and no widget moves, unlike
     * onSurfaceResized.
     */
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight, int canvasWidth, int canvasHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    /**
     * The matching widget is selected and every other one deselected; an id with no match
     * deselects them all.
     */
    public void selectWidgetById(String sticker) {
        for (TextStickerWidget widget : stickers) {
            if (String.valueOf(widget.hashCode()).equals(sticker)) {
                widget.setSelecting(true);
            } else {
                widget.setSelecting(false);
            }
        }
    }

    /** The timeline scrolled to {@code px}: the stickers follow the position it shows. */
    public void scrollToPx(int px) {
        updateProgress(toScreenUnits(px));
    }

    /**
     * For each widget with a track wrapper, it passes the time and the int-cast range on, then
     * shows the widget only when the range holds the time, both ends included. It does nothing
     * while locked or without a controller.
     */
    public <T extends ClipTimeManager.ClipTimeRange> void updateProgress(int timeMs) {
        if (locked) {
            return;
        }
        StickerTrackController stickerTrackController = getEditFragmentController().getStickerTrackController();
        if (stickerTrackController == null) {
            return;
        }
        Map<String, TrackDataWrapper<TextBean>> wrappers = stickerTrackController.getWrappers();
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                TextStickerWidget textStickerWidget = stickers.get(i);
                TrackDataWrapper<TextBean> wrapper = wrappers.get(String.valueOf(textStickerWidget.hashCode()));
                if (wrapper != null) {
                    textStickerWidget.updateForTime(timeMs, (int) wrapper.getStartTime(), (int) wrapper.getEndTime());
                    if (wrapper.getStartTime() <= timeMs && wrapper.getEndTime() >= timeMs) {
                        textStickerWidget.setVisibility(View.VISIBLE);
                    } else {
                        textStickerWidget.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Only the first widget whose hash string matches is deselected.
     */
    public void deselectWidgetById(String sticker) {
        for (TextStickerWidget widget : stickers) {
            if (String.valueOf(widget.hashCode()).equals(sticker)) {
                widget.setSelecting(false);
                break;
            }
        }
    }

    @Override
    protected boolean dispatchBackPressed() {
        for (TextStickerWidget widget : stickers) {
            if (widget.getSelecting()) {
                clearSelection();
                return true;
            }
        }
        return super.dispatchBackPressed();
    }

    /**
     * Skipped while the fragment is not added; with no layout params yet, new ones are created.
     */
    public void setRootSize(int width, int height) {
        if (!isAdded()) {
            return;
        }
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            rootView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindActivityListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must be set before this runs, since it reads them without a null check.
        rootView = inflater.inflate(R.layout.fragment_edit_text, container, false);
        setRootSize(getArguments().getInt("SurfaceViewWidth"), getArguments().getInt("SurfaceViewHeight"));
        activity = (VideoEditActivity) getLifecycleActivity();
        // Widgets are built with the application context, not the activity.
        appContext = activity.getApplicationContext();
        int videoWidth = getArguments().getInt("VideoWidth");
        int videoHeight = getArguments().getInt("VideoHeight");
        surfaceWidth = getArguments().getInt("SurfaceViewWidth");
        surfaceHeight = getArguments().getInt("SurfaceViewHeight");
        screenWidth = getArguments().getInt("ScreenWidth");
        screenHeight = getArguments().getInt("ScreenHeight");

        // The root does not claim clicks, so taps on empty space go on to the views below.
        rootView.setClickable(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so onWidgetTapped, which checks for null, ignores taps after the view is gone.
        activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        pendingTextBean = arguments.getParcelable("EXTRA_TEXT_BEAN");
        addTextWidget(pendingTextBean);
    }

    @Override
    protected void onShow(Bundle arguments) {
        super.onShow(arguments);
        if (arguments == null) {
            return;
        }
        pendingTextBean = arguments.getParcelable("EXTRA_TEXT_BEAN");
        addTextWidget(pendingTextBean);
    }

    @Override
    public void onWidgetTapped(TextStickerWidget v, int type) {
        if (v.isActiveSticker() && activity != null && type == 1) {
            DebugLog.info("FRAGMENT_TEXT_EDIT", "open");
        } else if (v.isActiveSticker() && activity != null
                && type == 0
                && v.isDeletable()) {
            EditStatistics.reportStickerDelete(v.getTextBean().getText(), v.getTextBean().getResource(), String.valueOf(v.getTextBean().getId()));
            removeWidget(v);
            syncWidgetTrack(v, true);
        } else if (activity != null && type == 0) {

            for (TextStickerWidget textStickerWidget : stickers) {
                if (!textStickerWidget.equals(v)) {
                    // A tap is ignored while any other widget is still moving, resizing or
                    // rotating.
                    if (textStickerWidget.isMoving() || textStickerWidget.isResizing() || textStickerWidget.isRotating()) {
                        return;
                    }
                }
            }

            v.setSelecting(true);
            // Brought to the front so the selected sticker draws and receives touches above the
            // others.
            v.bringToFront();
            for (TextStickerWidget textStickerWidget : stickers) {
                if (!textStickerWidget.equals(v)) {
                    textStickerWidget.setSelecting(false);
                }
            }
            syncWidgetTrack(v, false);
            // Editing stops playback: the player is paused and playback disabled.
            getPlayerFragment().pausePlayer();
            getPlayerFragment().setPlaybackEnabled(false);
        }
    }

    /**
     * Hook called by each summary before counting; empty here.
     */
    public void onPrepareEdit() {
    }
    /** While disabled the stickers keep their visibility (updateProgress) and show no edit frame. */
    public void setDisabled(boolean disabled) {
        locked = disabled;
        setAllEditEnd(disabled);
    }

    /** Adds a sticker made elsewhere (a copy from the track), selected, as the bean path does. */
    public void addStickerWidget(TextStickerWidget widget) {
        if (rootView == null || widget == null) {
            return;
        }
        widget.setTouchingListener(this);
        // A widget that already has a parent is not added again.
        if (widget.getParent() == null) {
            ((ViewGroup) rootView).addView(widget);
        }
        for (TextStickerWidget other : stickers) {
            other.setSelecting(false);
        }
        widget.setSelecting(true);
        // Unlike addTextWidget, this registers no controller entry and no touch-size data; the
        // caller is left to do that.
        stickers.add(widget);
    }

    /** Another clip plays: as on a play toggle, no sticker stays selected. */
    public void onCurrentClipChanged(int clipIndex) {
        clearSelection();
    }
}
