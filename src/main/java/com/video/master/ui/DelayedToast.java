/*
 * Shows a centered toast with a custom text layout and hides it on its own timer. show posts a
 * show message at once and a cancel message durationMs later, both through a Handler bound to the
 * looper of the thread that built this object.
 */
package com.video.master.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedTextView;

public class DelayedToast {
  private Toast toast;
  private SpecifiedTextView textView;
  private Handler handler;
  private long durationMs = 3000;

  public DelayedToast(Context context) {
    toast = new Toast(context);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setDuration(Toast.LENGTH_LONG);
    View content = LayoutInflater.from(context).inflate(R.layout.edit_theme_outro_toast, null);
    textView = content.findViewById(R.id.custom_toast_tv);
    toast.setView(content);

    // Message 0 shows the toast and message 1 cancels it; any other code is ignored.
    handler = new Handler(Looper.myLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 0:
            toast.show();
            break;

          case 1:
            toast.cancel();
            break;
          default:
            break;
        }
      }
    };
  }

  public void cancel() {
    toast.cancel();
    handler.removeMessages(0);
    handler.removeMessages(1);
  }

  public void show(String content) {
    textView.setText(content);
    // Dropping the pending cancel first means a repeated show restarts the 3000 ms timer instead
    // of hiding the newer text early.
    handler.removeMessages(1);
    handler.sendEmptyMessageDelayed(1, durationMs);
    handler.sendEmptyMessage(0);
  }
}
