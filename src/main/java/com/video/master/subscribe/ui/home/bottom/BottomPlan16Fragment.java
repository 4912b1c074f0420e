/*
 * Drives a subscription bottom panel where the user toggles a free-trial option and then taps a
 * month button to pick a plan. onViewCreated looks up the views, binds texts from the
 * activity-scoped SubscribeViewModel's style config, schedules a one-time height adjustment and
 * applies the unselected state. Each toggle rewrites the texts, reports the tick to
 * SubscribeReporter and moves a looping pulse animation to the hand hint that is now shown. The
 * selection lives in freeCheck's selected flag, and a month click passes plan 3 or 1 to the host's
 * HomeFragmentListener.
 */
package com.video.master.subscribe.ui.home.bottom;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.statistics.Statistics59BeanFactory;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.SubscribeReporter;
import com.video.master.subscribe.ui.home.fragment.HomeFragmentListener;
import com.video.master.subscribe.ui.model.SubscribeViewModel;
import com.video.master.ui.SimpleRippleView;
import com.video.master.utils.BrowserUtils;

public class BottomPlan16Fragment extends Fragment implements View.OnClickListener {
    TextView tvPrivacy;
    TextView tvService;
    /**
     * Set in onAttach from the host context and cleared in onDetach; month-button clicks rely on
     * it while the fragment is attached.
     */
    private HomeFragmentListener callback;
    private View clDes;
    private View tvDes2;
    private View tvDes3;
    private View monthButton;
    private View continueButton;
    private TextView tvSubsInfo;
    private TextView tvFreeTry;
    private View ivCheck;
    private TextView tvSubDetail;
    private TextView subscribeTitle;
    private TextView tvTryTips;
    private View handFreeView;
    private View handContinueView;
    private View freeCheck;
    private View roundLayout11;
    private TextView subscribeDescription;
    private SimpleRippleView firstRipple;
    /**
     * Read from the sub_entrance argument in onCreate and passed with every tick report and
     * statistics upload here.
     */
    private String entrance;
    /**
     * One shared pulse animation, rebuilt for whichever hand view is current; it is null until the
     * first startPulseAnimation call.
     */
    private ValueAnimator pulseAnimator;
    private SubscribeViewModel viewModel;
    /**
     * Filled by bindSubscribeData. setSelectedState, the layout listener and getSubscribeTypeId
     * all read it, so it must be bound before any of them run.
     */
    private SubscribeStyleCfgBean subscribeCfg;
    /**
     * Reposted after each pulse starts, so the pulse keeps repeating until its callbacks are
     * removed.
     */
    private Runnable restoreRunnable = () -> {
        startPulseAnimation(false);
    };

    public static BottomPlan16Fragment newInstance(String entrance) {
        BottomPlan16Fragment fragment = new BottomPlan16Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("sub_entrance", entrance);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A reset, or the first call, rebuilds the animator for the current hand view and drops any
     * pending restart, so only one loop stays scheduled. Each pulse shrinks to 0.9 scale over 200
     * ms and grows back over 200 ms. restoreRunnable restarts it 900 ms after the start, which
     * leaves a 500 ms pause between pulses.
     */
    private void startPulseAnimation(boolean reset) {
        if (pulseAnimator == null || reset) {
            setupPulseAnimator(getCurrentHandView());
            freeCheck.removeCallbacks(restoreRunnable);
        }
        pulseAnimator.start();
        freeCheck.postDelayed(restoreRunnable, 900);
    }

    private void setupPulseAnimator(View handView) {
        // Ending the old animator moves it to its final value, so the hand view animated before is
        // not left part-shrunk when the target changes.
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f);

        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(handView, scaleXHolder, scaleYHolder);
        pulseAnimator.setDuration(200);
        // One repeat in REVERSE mode gives a single down-and-back pulse that ends at full size.
        pulseAnimator.setRepeatCount(1);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * 设置选中状态下的UI
     */
    private void setSelectedState(boolean selected) {
        // The selection is stored in freeCheck's selected flag, which isFreeSelected and
        // getCurrentHandView read back. It must be set before the pulse restart at the end of this
        // method.
        freeCheck.setSelected(selected);
        roundLayout11.setSelected(selected);
        if (selected) {
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            ivCheck.setVisibility(View.INVISIBLE);
        }
        if (selected) {
            tvSubsInfo.setText(R.string.subs_16_continue_tips);
            tvFreeTry.setText(R.string.subs_16_free_select);
            tvFreeTry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            tvSubDetail.setText(subscribeCfg.getChargingPart2());
            handFreeView.setVisibility(View.GONE);
            firstRipple.setVisibility(View.VISIBLE);
            handContinueView.setVisibility(View.VISIBLE);
            // Tick value 2 is reported for selecting and 1 for unselecting.
            SubscribeReporter.reportSubTick(getSubscribeTypeId(), entrance, 2);
        } else {
            tvSubsInfo.setText(subscribeCfg.getGoods1Title());
            tvFreeTry.setText(R.string.subs_16_free_unselect);
            tvFreeTry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
            tvSubDetail.setText(subscribeCfg.getChargingPart0());
            handFreeView.setVisibility(View.VISIBLE);
            firstRipple.setVisibility(View.GONE);
            handContinueView.setVisibility(View.GONE);
            SubscribeReporter.reportSubTick(getSubscribeTypeId(), entrance, 1);
        }
        // Rebuilds the pulse on the hand view that has just become visible.
        startPulseAnimation(true);
    }

    /**
     * 根据布局高度调整样式
     */
    private void adjustLayoutForHeight() {
        final View root = getView();
        // The root's height is only known after layout, so the adjustment waits for the first
        // global layout pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // remove it!!
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Running only once matters because the scaling below multiplies the
                        // current sizes; every extra layout pass would enlarge the buttons again.
                        int height = root.getHeight();
                        // Plans 19 to 21 under 450 dp only tighten the title margin to 5 dp and
                        // stop; at 450 dp or more they get a 30 dp margin and the enlargement
                        // below. Other plans under 450 dp stay unchanged; otherwise they get a 37
                        // dp margin and the same enlargement.
                        if (subscribeCfg.getPlan() >= 19 && subscribeCfg.getPlan() <= 21) {
                            if (height < DrawUtils.dip2px(450)) {
                                ((ViewGroup.MarginLayoutParams) subscribeTitle.getLayoutParams()).topMargin = DrawUtils.dip2px(5);
                                root.requestLayout();
                                return;
                            } else {
                                ((ViewGroup.MarginLayoutParams) subscribeTitle.getLayoutParams()).topMargin = DrawUtils.dip2px(30);
                            }
                        } else if (height < DrawUtils.dip2px(450)) {
                            return;
                        } else {
                            ((ViewGroup.MarginLayoutParams) subscribeTitle.getLayoutParams()).topMargin = DrawUtils.dip2px(37);
                        }
                        subscribeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                        ((ViewGroup.MarginLayoutParams) clDes.getLayoutParams()).topMargin = DrawUtils.dip2px(25);
                        ((ViewGroup.MarginLayoutParams) tvDes2.getLayoutParams()).topMargin = DrawUtils.dip2px(14);
                        ((ViewGroup.MarginLayoutParams) tvDes3.getLayoutParams()).topMargin = DrawUtils.dip2px(14);
                        // Button heights grow by 32 percent, so a 150 px button becomes 198 px,
                        // while freeCheck and ivCheck grow by 20 percent in both directions. This
                        // assumes the layout gives these views fixed pixel sizes.
                        ViewGroup.LayoutParams layoutParams = monthButton.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height * 1.32f);
                        layoutParams = continueButton.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height * 1.32f);
                        layoutParams = freeCheck.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height * 1.2f);
                        layoutParams = freeCheck.getLayoutParams();
                        layoutParams.width = (int) (layoutParams.width * 1.2f);
                        layoutParams = ivCheck.getLayoutParams();
                        layoutParams.width = (int) (layoutParams.width * 1.2f);
                        layoutParams = ivCheck.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height * 1.2f);
                        // Changed layout params take effect only after a new layout is requested.
                        tvDes2.requestLayout();
                        tvDes3.requestLayout();
                        root.requestLayout();
                    }
                });
    }

    private void bindSubscribeData() {
        // Takes the current style config from the shared view model; the title and subtitle are
        // parsed as HTML.
        subscribeCfg = viewModel.getStyleConfig();
        tvSubDetail.setText(subscribeCfg.getChargingPart0());
        subscribeTitle.setText(Html.fromHtml(subscribeCfg.getTitleDesc()));
        subscribeDescription.setText(Html.fromHtml(subscribeCfg.getDeputyTitleDesc()));
        tvSubsInfo.setText(subscribeCfg.getGoods1Title());
    }

    private void highlightDiscountText() {
        // The percentage is put into the string resource's format argument, then located again so
        // only that substring is colored.
        String tryVipTips = String.format(getString(R.string.subscribe_buy_button_tips), "92.5%");
        int start = tryVipTips.indexOf("92.5%");

        // The highlight applies only when the percentage appears after the first character;
        // otherwise tvTryTips keeps the text from its layout.
        if (start > 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFF64441);//字符前景色
            SpannableString spannableString = new SpannableString(tryVipTips);
            spannableString.setSpan(colorSpan, start, start + "92.5%".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTryTips.setText(spannableString);
        }
    }

    public boolean isFreeSelected() {
        return freeCheck.isSelected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement HomeFragmentListener, or this cast throws
        // ClassCastException.
        callback = (HomeFragmentListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy:
                BrowserUtils.openUrl(getContext(), getString(R.string.privacy_user_polity_url));
                break;
            case R.id.tv_service:
                BrowserUtils.openUrl(getContext(), "http://terms.example/soft/file/term/1272/service_statement.html");
                break;
            case R.id.round_layout_11:
                // Tapping the option card flips the current selection.
                setSelectedState(!isFreeSelected());
                break;
            case R.id.monthButton:
                // The month button reports plan 3 when the free option is selected and plan 1
                // otherwise.
                int plan = 1;
                if (isFreeSelected()) {
                    plan = 3;
                }
                callback.onPageSelected(plan);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance. The view model is scoped to the activity, so other
        // fragments of that activity get the same instance.
        entrance = getArguments().getString("sub_entrance");
        viewModel = ViewModelProviders.of(requireActivity()).get(SubscribeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscribe_bottom_plan_16_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pulse and removes its pending restart, which would otherwise keep posting
        // after the fragment is destroyed.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            freeCheck.removeCallbacks(restoreRunnable);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clDes = view.findViewById(R.id.cl_des);
        tvDes2 = view.findViewById(R.id.tv_des_2);
        tvDes3 = view.findViewById(R.id.tv_des_3);
        monthButton = view.findViewById(R.id.monthButton);
        continueButton = view.findViewById(R.id.continueButton);
        tvSubsInfo = view.findViewById(R.id.tv_subs_info);
        tvFreeTry = view.findViewById(R.id.tv_free_try);
        tvSubDetail = view.findViewById(R.id.tv_sub_detail);
        subscribeTitle = view.findViewById(R.id.subscribeTitle);
        tvPrivacy = view.findViewById(R.id.tv_privacy);
        tvService = view.findViewById(R.id.tv_service);
        ivCheck = view.findViewById(R.id.iv_check);
        tvPrivacy.getPaint().setUnderlineText(true);
        tvService.getPaint().setUnderlineText(true);
        tvPrivacy.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvTryTips = view.findViewById(R.id.tv_try_tips_11);
        handFreeView = view.findViewById(R.id.view_hand_free);
        firstRipple = view.findViewById(R.id.first_ripple);
        handContinueView = view.findViewById(R.id.view_hand_continue);
        freeCheck = view.findViewById(R.id.free_check);
        roundLayout11 = view.findViewById(R.id.round_layout_11);
        subscribeDescription = view.findViewById(R.id.subscribeDescription);
        monthButton.setOnClickListener(this);
        view.findViewById(R.id.round_layout_11).setOnClickListener(this);
        // The config must be bound before the height listener, the initial state and the
        // statistics calls read subscribeCfg. setSelectedState(false) restarts the pulse again,
        // this time on the free-hand view.
        bindSubscribeData();
        adjustLayoutForHeight();
        startPulseAnimation(true);
        highlightDiscountText();
        setSelectedState(false);

        // Uploads one statistics event for each goods id, goods 1 and goods 3.
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000BeanWithValue(subscribeCfg.getGoods1Id(), entrance));
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000BeanWithValue(subscribeCfg.getGoods3Id(), entrance));
    }

    public View getCurrentHandView() {
        // The continue hand shows when selected and the free hand when not; the pulse follows this
        // choice.
        return isFreeSelected() ? handContinueView : handFreeView;
    }

    // 将方案号映射为统计用的订阅类型
    public int getSubscribeTypeId() {
        // Plans 16 to 21 map to 13, plan 22 to 14 and plan 23 to 15. Any other plan passes through
        // unchanged, so plan 10 returns 10.
        int plan = subscribeCfg.getPlan();
        if (plan >= 16 && plan <= 21) {
            return 13;
        } else if (plan == 22) {
            return 14;
        } else if (plan == 23) {
            return 15;
        }
        return plan;
    }
}
