/*
 * Runs the edit sub-panel where the user picks a background color or turns the background off.
 * Colors chosen in the AdjustColorSelectorView go to the host's scale controller along with the
 * canvas size. Tapping the icon resets the scale to NONE with the INS_RECT ratio. When the view is
 * created, the panel's highlighted state is read back from that controller, so the controller is
 * the state this panel shares with the editor. onResume and onPause bracket BG usage tracking, and
 * closing reports the final choice.
 */
package com.video.master.function.edit.bgcolor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.video.master.R;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.EditStatsReporter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.DensityUtils;

public class VideoEditBgColorFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView colorIcon;
    private View confirmView;
    private AdjustColorSelectorView colorSelector;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cw, container, false);
        initViews();
        refreshColorState();
        return rootView;
    }

    private void initViews() {
        confirmView = rootView.findViewById(R.id.lk);
        colorIcon = (ImageView) rootView.findViewById(R.id.lj);
        colorSelector = (AdjustColorSelectorView) rootView.findViewById(R.id.ln);
        // Width grows with the palette at 26 dp per color, so 10 colors give 260 dp, converted to
        // pixels. Height stays at 64 dp.
        colorSelector.setContentSize(DensityUtils.dpToPx(getContext(), (float) (26 * AdjustColorSelectorView.COLORS.length)),
                DensityUtils.dpToPx(getContext(), 64.0F));
        colorSelector.setColorChooseListener(new AdjustColorSelectorView.ColorChooseListener() {
            @Override
            public void onColorChosen(int colorValue) {
                // The current canvas width and height go with the color so the controller can fill
                // the background at canvas size.
                getEditHost().getScaleController().applyBgColor(colorValue, getEditHost().getCanvasWidth(), getEditHost().getCanvasHeight());
                colorIcon.setImageResource(R.drawable.lw);
                EditStatsReporter.reportBgColorChosen(colorValue);
            }
        });
        // This makes the root clickable, so touches on empty panel space are consumed. onClick has
        // no branch for the root, so those taps do nothing.
        rootView.setOnClickListener(this);
        colorIcon.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private void refreshColorState() {
        // This returns early if the views are not bound yet, which avoids a null dereference.
        if (colorSelector == null || colorIcon == null) {
            return;
        }
        // Scale type NONE means the background is off: the icon shows the off drawable and no
        // swatch is highlighted. Otherwise the controller's stored color index is highlighted.
        if (getEditHost().getScaleController().getScaleType() == GPUImageScaleType.NONE) {
            colorIcon.setImageResource(R.drawable.lx);
            colorSelector.clearChoose();
        } else {
            colorIcon.setImageResource(R.drawable.lw);
            colorSelector.setChooseNum(getEditHost().getScaleController().getColorIndex());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(confirmView)) {
            closePanel();
        } else if (view.equals(colorIcon)) {
            colorIcon.setImageResource(R.drawable.lx);
            colorSelector.clearChoose();
            // Switching the scale to NONE is what later makes refreshColorState and closePanel
            // treat the background as off.
            getEditHost().getScaleController().applyScale(new Pair<GPUImageScaleType, VideoCropRatio>(GPUImageScaleType.NONE, VideoCropRatio.INS_RECT));
            EditStatsReporter.reportBgColorOff();
        }
    }

    @Override
    protected boolean closePanel() {
        // The close is handled here only while the panel is visible; otherwise it falls back to
        // the base implementation.
        if (isVisible()) {
            getEditHost().setSubPanelShowing(false);
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getMainToolFragment()).commitAllowingStateLoss();
            // The reported result is "off" for NONE, else the color in hex, e.g. 0xFFFF0000
            // becomes "ffff0000".
            EditStatsReporter.reportBgColorResult(getEditHost().getScaleController().getScaleType() == GPUImageScaleType.NONE ? "off" : Integer.toHexString(getEditHost().getScaleController().getBgColor()));
            return true;
        }
        return super.closePanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with endUsing in onPause, so BG usage is counted only while the panel is
        // resumed.
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.BG);
    }

    @Override
    public void onPause() {
        super.onPause();
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.BG);
    }
}
