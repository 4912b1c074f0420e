/*
 * Concrete binding for the debug-tools layout. A static table gives each of fifty-one layout ids a
 * slot from 1 to 51, and mapBindings fills a fifty-two-slot array with the ScrollView root in slot
 * 0. The private constructor casts each slot to its view type and passes them up in the base
 * constructor's parameter order. There are no variables or observed fields, so invalidateAll,
 * hasPendingBindings and executeBindings only set, read and clear one dirty flag under the
 * instance lock.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class ActivityDebugToolsBindingImpl extends ActivityDebugToolsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Each layout id gets a fixed slot here, and the private constructor reads the same numbers,
    // so a change to one slot needs the matching cast changed too.
    sViewsWithIds.put(R.id.lly_info, 1);
    sViewsWithIds.put(R.id.tv_info, 2);
    sViewsWithIds.put(R.id.rly_debug_pay, 3);
    sViewsWithIds.put(R.id.tv_debug_pay, 4);
    sViewsWithIds.put(R.id.rg_debug_pay, 5);
    sViewsWithIds.put(R.id.rb_state_free, 6);
    sViewsWithIds.put(R.id.rb_state_not_pay, 7);
    sViewsWithIds.put(R.id.rb_state_payed, 8);
    sViewsWithIds.put(R.id.tv_debug_pay_delay, 9);
    sViewsWithIds.put(R.id.et_pay_delay, 10);
    sViewsWithIds.put(R.id.cb_pay_result, 11);
    sViewsWithIds.put(R.id.bt_pay_debug, 12);
    sViewsWithIds.put(R.id.bt_pay_pay, 13);
    sViewsWithIds.put(R.id.bt_pay_query, 14);
    sViewsWithIds.put(R.id.bt_pay_state, 15);
    sViewsWithIds.put(R.id.lly_debug_buyer_style, 16);
    sViewsWithIds.put(R.id.tv_debug_buyer_style, 17);
    sViewsWithIds.put(R.id.rb_edit_buyer, 18);
    sViewsWithIds.put(R.id.rb_effect_buyer, 19);
    sViewsWithIds.put(R.id.bt_debug_buyer, 20);
    sViewsWithIds.put(R.id.cl_subscribe_style, 21);
    sViewsWithIds.put(R.id.subscribe_style_title, 22);
    sViewsWithIds.put(R.id.textView5, 23);
    sViewsWithIds.put(R.id.subsStylePlan, 24);
    sViewsWithIds.put(R.id.subscribe_page, 25);
    sViewsWithIds.put(R.id.textView6, 26);
    sViewsWithIds.put(R.id.subscribeOpp, 27);
    sViewsWithIds.put(R.id.runFunction, 28);
    sViewsWithIds.put(R.id.lang, 29);
    sViewsWithIds.put(R.id.successDialog, 30);
    sViewsWithIds.put(R.id.failDialog, 31);
    sViewsWithIds.put(R.id.exitDialog, 32);
    sViewsWithIds.put(R.id.dpace5, 33);
    sViewsWithIds.put(R.id.front_entrance, 34);
    sViewsWithIds.put(R.id.front_entrance_sp, 35);
    sViewsWithIds.put(R.id.open_front_btn, 36);
    sViewsWithIds.put(R.id.pass_front_btn, 37);
    sViewsWithIds.put(R.id.cl_other, 38);
    sViewsWithIds.put(R.id.others_title, 39);
    sViewsWithIds.put(R.id.tv_vip_function, 40);
    sViewsWithIds.put(R.id.startSdk, 41);
    sViewsWithIds.put(R.id.btn_splash_ad, 42);
    sViewsWithIds.put(R.id.stopSdk, 43);
    sViewsWithIds.put(R.id.popGuideDialog, 44);
    sViewsWithIds.put(R.id.dpace6, 45);
    sViewsWithIds.put(R.id.cl_ad, 46);
    sViewsWithIds.put(R.id.source_admob, 47);
    sViewsWithIds.put(R.id.source_applovin, 48);
    sViewsWithIds.put(R.id.source_tt, 49);
    sViewsWithIds.put(R.id.ad_view, 50);
    sViewsWithIds.put(R.id.btn_clear_guide_cache, 51);
  }
  /**
   * Starts with all bits set, and invalidateAll in the constructor resets it to 1; any nonzero
   * value means a pass is pending.
   */
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final android.widget.ScrollView mboundView0;

  public ActivityDebugToolsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 52 is the root slot 0 plus the 51 id-mapped slots put in the table above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 52, sIncludes, sViewsWithIds));
  }
  private ActivityDebugToolsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 0, and the arguments follow parameter order, not slot order: for
    // example, the first goes to adView from slot 50 and the ninth to payResultCheckBox from slot
    // 11.
    super(bindingComponent, root, 0
        , (com.video.adsdk.view.AdDelegateView) bindings[50]
        , (android.widget.Button) bindings[20]
        , (android.widget.Button) bindings[12]
        , (android.widget.Button) bindings[13]
        , (android.widget.Button) bindings[14]
        , (android.widget.Button) bindings[15]
        , (android.widget.Button) bindings[51]
        , (android.widget.Button) bindings[42]
        , (android.widget.CheckBox) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[46]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[38]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
        , (android.widget.Space) bindings[33]
        , (android.widget.Space) bindings[45]
        , (android.widget.EditText) bindings[10]
        , (android.widget.Button) bindings[32]
        , (android.widget.Button) bindings[31]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[34]
        , (android.widget.Spinner) bindings[35]
        , (android.widget.Button) bindings[29]
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.LinearLayout) bindings[1]
        , (androidx.appcompat.widget.AppCompatButton) bindings[36]
        , (android.widget.TextView) bindings[39]
        , (androidx.appcompat.widget.AppCompatButton) bindings[37]
        , (android.widget.Button) bindings[44]
        , (android.widget.RadioButton) bindings[18]
        , (android.widget.RadioButton) bindings[19]
        , (android.widget.RadioButton) bindings[6]
        , (android.widget.RadioButton) bindings[7]
        , (android.widget.RadioButton) bindings[8]
        , (android.widget.RadioGroup) bindings[5]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.Button) bindings[28]
        , (android.widget.Button) bindings[47]
        , (android.widget.Button) bindings[48]
        , (android.widget.Button) bindings[49]
        , (android.widget.Button) bindings[41]
        , (android.widget.Button) bindings[43]
        , (android.widget.Spinner) bindings[24]
        , (android.widget.Spinner) bindings[27]
        , (android.widget.Button) bindings[25]
        , (android.widget.TextView) bindings[22]
        , (android.widget.Button) bindings[30]
        , (android.widget.TextView) bindings[23]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[40]
        );
    // Slot 0 holds the root, which the subclass keeps privately as a ScrollView.
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // This marks a first pass as pending and requests a rebind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Returns true for every id without storing anything.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
