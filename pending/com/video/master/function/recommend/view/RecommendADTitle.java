/*
 * Title bar for the daily recommendation ad screen whose menu area either closes the host activity
 * at once or opens a popup menu, chosen once after inflation from a stored boolean preference. On
 * the popup path, onClick sends taps on the menu layout to showMenu, which builds the PopupWindow
 * on first use and reuses it afterwards. The popup's close item finishes the activity. Its
 * turn-off item hides the popup and asks for confirmation, and confirming saves the turn-off flag,
 * records an event and finishes the activity. Every finish goes through closeAndFinish, which
 * hides the popup first.
 */
package com.video.master.function.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.remote.dailyrecommend.RecommendAdPrefs;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

public class RecommendADTitle extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept from the constructor and used to build the dialog, to get the layout inflater and to
     * find the activity to finish.
     */
    private Context context;
    private ImageView menuIcon;
    private View menuLayout;
    private PopupWindow popupMenu;

    public RecommendADTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Hides the popup first, then finishes the context itself when it is an Activity, or else the
     * base context of a wrapper.
     */
    private void closeAndFinish() {
        dismissMenu();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        } else if (context instanceof ContextWrapper) {
            ((Activity) ((ContextWrapper) context).getBaseContext()).finish();
        }
    }

    private void showTurnOffDialog() {
        // Cancelable confirmation: only the positive button changes state, while the negative
        // button and a cancel just close the dialog.
        new AlertDialog.Builder(context).setCancelable(true)
            .setTitle(R.string.recommend_off_dailog_title).setMessage(R.string.recommend_off_dailog_content)
            .setPositiveButton(R.string.recommend_off_dailog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saved before the event upload and the finish, so the turn-off choice is
                    // stored even though the screen then closes.
                    RecommendAdPrefs.setTurnOff(true);
                    StatisticsTools.upload(new StatisticsEvent("c000_daily_menu_turn_off"));
                    closeAndFinish();
                }
            }).setNegativeButton(R.string.recommend_off_dailog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
    }

    /**
     * Does nothing when the popup was never built or is not showing, so every close path can call
     * it without checking first.
     */
    protected void dismissMenu() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    protected void showMenu(View anchor) {
        // The menu event is uploaded on every call, including the first call that builds the
        // popup.
        StatisticsTools.upload(new StatisticsEvent("c000_daily_menu"));

        // Built only once per view, so the listeners below are attached a single time and later
        // calls go straight to showing the existing window.
        if (popupMenu == null) {
            LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupContent = layoutInflater.inflate(R.layout.recommend_more_popup_menu, null);
            popupMenu = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable plus outside-touchable lets a tap outside the popup or the back key
            // dismiss it.
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
            popupMenu.setBackgroundDrawable(new BitmapDrawable());
            popupMenu.setContentView(popupContent);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0x0FFFFFF));
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            //关闭
            popupContent.findViewById(R.id.menu_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAndFinish();
                }
            });
            //关闭开关
            popupContent.findViewById(R.id.menu_turn_off).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is hidden before the dialog opens, so the two are never on screen
                    // together.
                    dismissMenu();
                    showTurnOffDialog();
                }
            });
        }

        // Drops down directly under the tapped menu layout with no offset.
        popupMenu.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Returns null until onFinishInflate has run.
     */
    public View getMenuImageLayout() {
        return menuLayout;
    }

    @Override
    public void onClick(View v) {
        // Only the menu layout registers this view as its click listener, and only on the path
        // chosen when the stored flag is false.
        if (v.getId() == R.id.recommend_ad_view_title_menu_layout) {
            showMenu(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuIcon = (ImageView) findViewById(R.id.recommend_ad_view_title_menu);
        menuLayout = findViewById(R.id.recommend_ad_view_title_menu_layout);
        // Read once at inflation. When it is true, the menu acts as a plain close button and the
        // popup is never built, so a later change to the preference does not affect a title that
        // is already inflated.
        boolean type = AppCore.getInstance().getPrefs().getBoolean("key_is_fb_check_identity", false);
        if(type){
            menuIcon.setImageResource(R.drawable.recommend_ad_menu_close_off);
            menuLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAndFinish();
                }
            });
        }else{
            menuLayout.setOnClickListener(this);
        }

    }
}
