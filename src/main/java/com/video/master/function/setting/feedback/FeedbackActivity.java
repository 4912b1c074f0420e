/*
 * Screen where the user writes feedback, picks a category and sends it by email. init wires the
 * views. The send button fades to half opacity while the text is empty, and the category bar opens
 * a popup of categories. The keyboard opens after a short delay, and a layout listener lifts the
 * send button by the keyboard's height. When the text is non-empty and a network is available,
 * sendFeedbackEmail builds a mail intent with the category, the text and a log path, and the
 * activity then finishes.
 */
package com.video.master.function.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.log.LogFileUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private View back;
    private TextView submit;
    /**
     * Shows the selected category. Its text is the only category state, and it is read again at
     * send time.
     */
    private TextView Menuselect;
    private ImageView icon;
    private EditText content;
    private LinearLayout menu;
    private TextView notice;

    private TextView sugest;
    private TextView problem;
    private TextView forceIns;

    /**
     * Last measured keyboard height in pixels, used as the send button's bottom margin. It starts
     * at 0.
     */
    private int keyboardHeight; // 键盘高度
    /**
     * Set from LogFileUtils each time an email is built, and appended to the email body.
     */
    private String logPath;

    /**
     * message is the user's text, and catagory carries the text shown in the category selector.
     */
    private void sendFeedbackEmail(String message, final String catagory) {

        // The category label is compared with localized strings to get a fixed English name for
        // the subject. The force-install text matches none of them, so it gives an empty name and
        // the subject 'Feedback, '.
        String catagoryEnglish = "";
        if (getResources().getString(R.string.activity_setting_feedback_common)
            .equals(catagory)) {
            catagoryEnglish = "Common";
        } else if (getResources()
            .getString(R.string.activity_setting_feedback_suggestion)
            .equals(catagory)) {
            catagoryEnglish = "Suggestion";
        } else if (getResources().getString(R.string.activity_setting_feedback_problem)
            .equals(catagory)) {
            catagoryEnglish = "Problem";
        } else {
            catagoryEnglish = "";
        }
        logPath = LogFileUtils.getLogPath(this, catagoryEnglish);
        String text =
            message + '\n' + '\n' + getString(R.string.feedback_content) + '\n' + logPath;
        String Subject = "Feedback, " + catagoryEnglish;

        // The intent starts as ACTION_SEND with a message type. setAction and setData below
        // replace the action with ACTION_SENDTO on a mailto address, so email apps are matched by
        // that action and data.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, Subject);

        Uri uri = Uri.parse("mailto:" + "support@mail.example");
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(uri);
        // startActivity throws when no app can handle the intent. Catching it turns that case into
        // a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this,
                getResources().getString(R.string.activity_setting_feedback_no_email),
                Toast.LENGTH_SHORT).show();
        }
        // The text field is cleared whether or not an email app opened.
        content.setText(null);
    }

    /**
     * Builds a new popup on each call. Its width is two pixels less than the category bar, and it
     * is anchored just below the given view.
     */
    private void showMenu(View v) {
        LayoutInflater inflater = this.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.activity_setting_feedback_menu, null);

        sugest = (TextView) popupView.findViewById(R.id.setting_feedback_suggestion);
        problem = (TextView) popupView.findViewById(R.id.setting_feedback_problem);
        forceIns = (TextView) popupView.findViewById(R.id.setting_feedback_forceinstall);

        sugest.setText(R.string.activity_setting_feedback_suggestion);
        problem.setText(R.string.activity_setting_feedback_problem);
        forceIns.setText(R.string.activity_setting_feedback_forceinstall);
        final PopupWindow popupWindow = new PopupWindow(popupView, menu.getWidth() - 2,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Any touch that reaches the popup resets the arrow icon. Returning false leaves the touch
        // to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                icon.setImageDrawable(
                    getResources().getDrawable(R.drawable.feedback_arrow));
                return false;
            }
        });
        popupWindow
            .setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        popupWindow.showAsDropDown(v, 1, -5);
        // Each entry copies its own text into the selector, restores the arrow icon and closes the
        // popup.
        sugest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Menuselect.setText(sugest.getText().toString());
                icon.setImageDrawable(
                    getResources().getDrawable(R.drawable.feedback_arrow));

                popupWindow.dismiss();
            }
        });
        problem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Menuselect.setText(problem.getText().toString());
                icon.setImageDrawable(
                    getResources().getDrawable(R.drawable.feedback_arrow));
                popupWindow.dismiss();
            }
        });
        forceIns.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Menuselect.setText(forceIns.getText().toString());
                icon.setImageDrawable(
                    getResources().getDrawable(R.drawable.feedback_arrow));
                popupWindow.dismiss();
            }
        });
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);
        init();

    }

    private void init() {
        back = this.findViewById(R.id.feedback_back);
        submit = (TextView) this.findViewById(R.id.feedback_confirm);
        submit.setText(getResources().getString(R.string.send));
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        // Send starts half transparent because the text starts empty. The watcher below keeps the
        // alpha in step with the text length.
        submit.setAlpha(0.5f);
        content = (EditText) this.findViewById(R.id.feedback_edit_text);
        Menuselect = (TextView) this.findViewById(R.id.feedback_menu_select);
        notice = (TextView) this.findViewById(R.id.feedback_notice);
        icon = (ImageView) this.findViewById(R.id.feedback_menu_icon);
        menu = (LinearLayout) this.findViewById(R.id.feedback_menu);
        Menuselect.setText(getResources().getString(R.string.activity_setting_feedback_common));
        // Resets the category to Common, then flips the arrow icon 180 degrees into a new bitmap
        // before opening the popup. The popup's handlers swap the icon back to the arrow drawable.
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Menuselect
                    .setText(getResources().getString(R.string.activity_setting_feedback_common));
                // The icon's drawable must be a BitmapDrawable. That holds both for the arrow
                // resource and for a bitmap set below.
                Bitmap bit = Bitmap.createBitmap(
                    ((BitmapDrawable) icon.getDrawable()).getBitmap());
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(),
                    matrix, true);
                icon.setImageBitmap(bit);
                showMenu(v);

            }
        });

        content.setHint(R.string.container_hint_setting_feedback);

        // One-shot timer. After 100 ms its task, running on the timer's own thread, asks the input
        // method to show the keyboard for the text field. It then cancels the timer so that thread
        // ends.
        final Timer timer = new Timer();
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();

        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only empty versus non-empty matters: alpha is 0.5 when the text is empty and 1
                // otherwise. Spaces count as text here, although the send check trims them.
                boolean empty = false;

                if (content.getText().length() == 0) {
                    empty = true;
                } else {
                    empty = false;
                }

                submit.setAlpha(empty ? 0.5f : 1f);

            }
        });

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) content
                    .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(content, 0);
                timer.cancel();

            }
        }, 100);

        notice.setText(getResources().getString(R.string.notice_setting_feedback));

        // Runs on every layout pass of the window. The keyboard height is the screen height minus
        // the bottom of the visible frame, clamped at 0. For example, 1920 - 1100 gives 820 px.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = DensityUtils.getScreenHeight(getApplicationContext());
                    int keyboard = Math.max(0, screenHeight - r.bottom);
                    // An update is posted only when the height has changed. Without this check,
                    // the margin change, which causes a new layout pass, would keep triggering
                    // itself.
                    if (keyboardHeight != keyboard) {
                        keyboardHeight = keyboard;
                        // 按键盘高度抬起发送按钮
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) submit
                                    .getLayoutParams();

                                lp.setMargins(0, 0, 0, keyboardHeight);
                                submit.setLayoutParams(lp);

                            }
                        }, 0);
                    }
                }
            });
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        notice.setText(getResources().getString(R.string.notice_setting_feedback));
        submit.setText(getResources().getString(R.string.send));
        if (null != sugest) {
            sugest.setText(
                getResources().getString(R.string.activity_setting_feedback_suggestion));
        }
        if (null != problem) {
            problem.setText(
                getResources().getString(R.string.activity_setting_feedback_problem));
        }
        if (null != forceIns) {
            forceIns.setText(getResources()
                .getString(R.string.activity_setting_feedback_forceinstall));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(back)) {
            onBackPressed();
        } else if (v.equals(submit)) {
            // 发送邮件前先检查内容，内容不为空先判断网络

            String contents = content.getText().toString().trim();
            String catagry = Menuselect.getText().toString();
            if (contents.equals("")) {

                Toast.makeText(this, getString(R.string.no_contain_setting_feedback),
                    Toast.LENGTH_SHORT).show();
                return;
            } else {
                // With a network, the email intent is started and this screen closes. Without one,
                // a toast is shown and the text is kept.
                if (NetworkUtils2.isNetworkAvailable(getApplicationContext())) {
                    sendFeedbackEmail(contents, catagry);
                    finish();
                } else {
                    showToast(R.string.checknet_setting_feedback);
                    return;
                }
            }
        }
    }
}
