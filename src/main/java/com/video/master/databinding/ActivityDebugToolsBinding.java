/*
 * Declares the binding for a screen of debug controls: fifty-one non-null view fields plus two
 * static inflate methods. The generated subclass maps the inflated tree into an array and hands
 * the views to the protected constructor by position. The constructor stores each view once in its
 * matching final field. Callers get an instance through inflate, which loads
 * R.layout.activity_debug_tools with no parent and returns the binding, and then reach each
 * control through these fields.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;

public abstract class ActivityDebugToolsBinding extends ViewDataBinding {
  /**
   * AdDelegateView comes from the ad SDK module; the subclass fills it from slot 50, id ad_view.
   */
  @NonNull
  public final AdDelegateView adView;

  /**
   * Filled from slot 46, layout id cl_ad.
   */
  @NonNull
  public final ConstraintLayout adContainer;

  /**
   * Filled from slot 51, layout id btn_clear_guide_cache, the highest slot in the array.
   */
  @NonNull
  public final Button btnClearGuideCache;

  @NonNull
  public final Button btnSplashAd;

  @NonNull
  public final Button debugBuyerButton;

  /**
   * Filled from slot 38, layout id cl_other.
   */
  @NonNull
  public final ConstraintLayout otherContainer;

  /**
   * Filled from slot 12, layout id bt_pay_debug; the other pay buttons take slots 13 to 15 from
   * the bt_pay_ ids.
   */
  @NonNull
  public final Button payDebugButton;

  @NonNull
  public final Button payPayButton;

  @NonNull
  public final Button payQueryButton;

  @NonNull
  public final Button payStateButton;

  /**
   * Filled from slot 11, layout id cb_pay_result.
   */
  @NonNull
  public final CheckBox payResultCheckBox;

  /**
   * Filled from slot 21, layout id cl_subscribe_style.
   */
  @NonNull
  public final ConstraintLayout subscribeStyleContainer;

  /**
   * Filled from slot 33, layout id dpace5; the next field takes slot 45, id dpace6.
   */
  @NonNull
  public final Space dpace5Space;

  @NonNull
  public final Space dpace6Space;

  /**
   * Filled from slot 10, layout id et_pay_delay.
   */
  @NonNull
  public final EditText payDelayEditText;

  @NonNull
  public final Button exitDialogButton;

  @NonNull
  public final Button failDialogButton;

  /**
   * Filled from slot 34, layout id front_entrance; the spinner below takes slot 35, id
   * front_entrance_sp.
   */
  @NonNull
  public final LinearLayoutCompat frontEntranceLayout;

  @NonNull
  public final Spinner frontEntranceSpinner;

  /**
   * Filled from slot 29, layout id lang.
   */
  @NonNull
  public final Button langButton;

  @NonNull
  public final LinearLayout debugBuyerStyleLayout;

  /**
   * Filled from slot 1, layout id lly_info, the first slot after the root.
   */
  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final AppCompatButton openFrontButton;

  @NonNull
  public final TextView othersTitleView;

  @NonNull
  public final AppCompatButton passFrontButton;

  @NonNull
  public final Button popGuideDialog;

  @NonNull
  public final RadioButton rbEditBuyer;

  @NonNull
  public final RadioButton rbEffectBuyer;

  @NonNull
  public final RadioButton rbStateFree;

  @NonNull
  public final RadioButton rbStateNotPay;

  @NonNull
  public final RadioButton rbStatePayed;

  /**
   * Filled from slot 5, layout id rg_debug_pay; the three state radio buttons below take slots 6
   * to 8.
   */
  @NonNull
  public final RadioGroup rgDebugPay;

  @NonNull
  public final RelativeLayout rlyDebugPay;

  /**
   * Filled from slot 28, layout id runFunction.
   */
  @NonNull
  public final Button runFunctionButton;

  @NonNull
  public final Button sourceAdmob;

  @NonNull
  public final Button sourceApplovin;

  @NonNull
  public final Button sourceTt;

  @NonNull
  public final Button startSdkButton;

  @NonNull
  public final Button stopSdkButton;

  @NonNull
  public final Spinner subsStylePlan;

  /**
   * Filled from slot 27, layout id subscribeOpp.
   */
  @NonNull
  public final Spinner subscribeOppSpinner;

  @NonNull
  public final Button subscribePageButton;

  @NonNull
  public final TextView subscribeStyleTitleView;

  @NonNull
  public final Button successDialogButton;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView tvDebugBuyerStyle;

  @NonNull
  public final TextView tvDebugPay;

  @NonNull
  public final TextView tvDebugPayDelay;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvVipFunction;

  /**
   * Parameters follow neither field order nor slot order, and the subclass passes views strictly
   * by position. A swap between two parameters of the same type, such as two Buttons, would still
   * compile but bind the wrong view.
   */
  protected ActivityDebugToolsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdDelegateView adView, Button debugBuyerButton, Button payDebugButton, Button payPayButton,
      Button payQueryButton, Button payStateButton, Button btnClearGuideCache, Button btnSplashAd,
      CheckBox payResultCheckBox, ConstraintLayout adContainer, ConstraintLayout otherContainer,
      ConstraintLayout subscribeStyleContainer, Space dpace5Space, Space dpace6Space,
      EditText payDelayEditText, Button exitDialogButton, Button failDialogButton,
      LinearLayoutCompat frontEntranceLayout, Spinner frontEntranceSpinner, Button langButton,
      LinearLayout debugBuyerStyleLayout, LinearLayout infoLayout, AppCompatButton openFrontButton,
      TextView othersTitleView, AppCompatButton passFrontButton, Button popGuideDialog,
      RadioButton rbEditBuyer, RadioButton rbEffectBuyer, RadioButton rbStateFree,
      RadioButton rbStateNotPay, RadioButton rbStatePayed, RadioGroup rgDebugPay,
      RelativeLayout rlyDebugPay, Button runFunctionButton, Button sourceAdmob,
      Button sourceApplovin, Button sourceTt, Button startSdkButton, Button stopSdkButton,
      Spinner subsStylePlan, Spinner subscribeOppSpinner, Button subscribePageButton,
      TextView subscribeStyleTitleView, Button successDialogButton, TextView textView5,
      TextView textView6, TextView tvDebugBuyerStyle, TextView tvDebugPay,
      TextView tvDebugPayDelay, TextView tvInfo, TextView tvVipFunction) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adView = adView;
    this.debugBuyerButton = debugBuyerButton;
    this.payDebugButton = payDebugButton;
    this.payPayButton = payPayButton;
    this.payQueryButton = payQueryButton;
    this.payStateButton = payStateButton;
    this.btnClearGuideCache = btnClearGuideCache;
    this.btnSplashAd = btnSplashAd;
    this.payResultCheckBox = payResultCheckBox;
    this.adContainer = adContainer;
    this.otherContainer = otherContainer;
    this.subscribeStyleContainer = subscribeStyleContainer;
    this.dpace5Space = dpace5Space;
    this.dpace6Space = dpace6Space;
    this.payDelayEditText = payDelayEditText;
    this.exitDialogButton = exitDialogButton;
    this.failDialogButton = failDialogButton;
    this.frontEntranceLayout = frontEntranceLayout;
    this.frontEntranceSpinner = frontEntranceSpinner;
    this.langButton = langButton;
    this.debugBuyerStyleLayout = debugBuyerStyleLayout;
    this.infoLayout = infoLayout;
    this.openFrontButton = openFrontButton;
    this.othersTitleView = othersTitleView;
    this.passFrontButton = passFrontButton;
    this.popGuideDialog = popGuideDialog;
    this.rbEditBuyer = rbEditBuyer;
    this.rbEffectBuyer = rbEffectBuyer;
    this.rbStateFree = rbStateFree;
    this.rbStateNotPay = rbStateNotPay;
    this.rbStatePayed = rbStatePayed;
    this.rgDebugPay = rgDebugPay;
    this.rlyDebugPay = rlyDebugPay;
    this.runFunctionButton = runFunctionButton;
    this.sourceAdmob = sourceAdmob;
    this.sourceApplovin = sourceApplovin;
    this.sourceTt = sourceTt;
    this.startSdkButton = startSdkButton;
    this.stopSdkButton = stopSdkButton;
    this.subsStylePlan = subsStylePlan;
    this.subscribeOppSpinner = subscribeOppSpinner;
    this.subscribePageButton = subscribePageButton;
    this.subscribeStyleTitleView = subscribeStyleTitleView;
    this.successDialogButton = successDialogButton;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.tvDebugBuyerStyle = tvDebugBuyerStyle;
    this.tvDebugPay = tvDebugPay;
    this.tvDebugPayDelay = tvDebugPayDelay;
    this.tvInfo = tvInfo;
    this.tvVipFunction = tvVipFunction;
  }

  @NonNull
  public static ActivityDebugToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDebugToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<ActivityDebugToolsBinding>inflateInternal(inflater, R.layout.activity_debug_tools, null, false, component);
  }
}
