/*
 * Shows the update prompt over an activity and writes the user's answer to the preferences that
 * UpdateChecker reads. The constructor starts a server check when one is due. showUpdateDialog is
 * gated by UpdateChecker.canUpdate; it builds a new dialog and posts UpdateDialogTask to fill and
 * show it 500 ms later. The task's listeners set the later and cancel flags, or finish the
 * activity when update_way is 1, and each clears updating.
 */
package com.video.master.function.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.home.HomeStatistics;
import com.video.master.preference.ABTestManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

import java.lang.ref.WeakReference;

public class UpdateDialogHelper
{
  /**
   * With no looper given, it uses the constructing thread's looper, which must exist.
   */
  private final Handler handler = new Handler();
  private WeakReference<Activity> activityRef;
  private UpdateDialogTask task;
  private boolean updating;
  private Confirm1Dialog dialog;
  
  public UpdateDialogHelper(Activity activity)
  {
    this.activityRef = new WeakReference<>(activity);
    // The request is asynchronous, so its result can only affect canUpdate on a later
    // showUpdateDialog call.
    checkAutoUpdate();
  }
  
  private void checkAutoUpdate()
  {
    if (UpdateChecker.shouldCheckUpdate())
    {
      UpdateChecker checker = new UpdateChecker();
      checker.requestVersions();
    }
  }
  
  public boolean isUpdating()
  {
    return this.updating;
  }
  
  public void showUpdateDialog()
  {
    if (!UpdateChecker.canUpdate()) {
      return;
    }
    this.updating = true;
    // A repeat call replaces the previous dialog: a visible one is dismissed and a pending task is
    // removed. The pop statistic is reported only on the first call.
    if (this.dialog != null)
    {
      if (this.dialog.isShowing()) {
        this.dialog.dismiss();
      } else {
        this.handler.removeCallbacks(this.task);
      }
    }
    else
    {
      int updateWay = AppCore.getInstance().getPrefs().getInt("update_way", 2);
      if (updateWay == 1) {
        HomeStatistics.reportUpBoxPop(2);
      } else {
        HomeStatistics.reportUpBoxPop(1);
      }
    }
    this.dialog = new Confirm1Dialog(this.activityRef.get(), false);
    this.task = new UpdateDialogTask(this.dialog, this.activityRef.get());
    
    // removeCallbacks above works because task always holds the most recently posted runnable.
    this.handler.postDelayed(this.task, 500L);
  }
  
  class UpdateDialogTask
    implements Runnable
  {
    private Confirm1Dialog dialog;
    private Context context;
    private ABTestManager prefs;
    
    public UpdateDialogTask(Confirm1Dialog dialog, Context context)
    {
      this.dialog = dialog;
      this.context = context;
      this.prefs = AppCore.getInstance().getPrefs();
    }
    
    public void run()
    {
      Confirm1Dialog dialog = this.dialog;
      dialog.setTitleText(R.string.update_notice);
      // The first decline snoozes for 24 h and the second cancels, so the button reads later until
      // update_version_later is set.
      if (!this.prefs.getBoolean("update_version_later", false)) {
        dialog.setCancelText(R.string.update_later);
      } else {
        dialog.setCancelText(R.string.cancel);
      }
      int updateWay = this.prefs.getInt("update_way", 2);
      // update_way 1: no cancel button, and declining closes the activity
      if (updateWay == 1) {
        dialog.hideCancelButton();
      }
      dialog.setConfirmText(R.string.update_update);
      dialog.setMessageText(this.prefs.getString("update_version_detail", ""));
      dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener()
      {
        public void onConfirm()
        {
          ABTestManager prefs = AppCore.getInstance().getPrefs();
          if (prefs.getInt("update_way", 2) != 1)
          {
            // Opening the store also snoozes a non-forced prompt for 24 h.
            prefs.saveBooleanNow("update_version_later", true);
            prefs.saveLongNow("update_version_later_time", System.currentTimeMillis());
          }
          Uri uri = Uri.parse(prefs.getString("update_gp_url", "market://details?id=com.video.master"));
          Intent intent = new Intent("android.intent.action.VIEW", uri);
          intent.setPackage("com.android.vending");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try
          {
            UpdateDialogHelper.UpdateDialogTask.this.context.startActivity(intent);
          }
          catch (ActivityNotFoundException e)
          {
            // With no app to open the link, the activity is finished in both forced and non-forced
            // mode.
            if ((UpdateDialogHelper.this.activityRef != null) && (UpdateDialogHelper.this.activityRef.get() != null)) {
              UpdateDialogHelper.this.activityRef.get().finish();
            }
          }
          StatisticsEvent event = new StatisticsEvent("up_box_cli");
          // updateWay is the value read when run() started, not read again at the click.
          event.type = ("" + updateWay);
          StatisticsTools.upload(event);
          UpdateDialogHelper.this.updating = false;
          HomeStatistics.reportUpBoxClick();
        }
        
        public void onBack()
        {
          ABTestManager prefs = AppCore.getInstance().getPrefs();
          // On a non-forced prompt, back counts as a decline, as in onCancel. On a forced prompt
          // it finishes the activity instead.
          if (prefs.getInt("update_way", 2) != 1) {
            if (prefs.getBoolean("update_version_later", false))
            {
              prefs.saveBooleanNow("update_version_cancel", true);
            }
            else
            {
              prefs.saveBooleanNow("update_version_later", true);
              prefs.saveLongNow("update_version_later_time", System.currentTimeMillis());
            }
          }
          else if ((UpdateDialogHelper.this.activityRef != null) && (UpdateDialogHelper.this.activityRef.get() != null)) {
            UpdateDialogHelper.this.activityRef.get().finish();
          }
          UpdateDialogHelper.this.updating = false;
        }
        
        public void onCancel()
        {
          ABTestManager prefs = AppCore.getInstance().getPrefs();
          if (prefs.getBoolean("update_version_later", false))
          {
            prefs.saveBooleanNow("update_version_cancel", true);
          }
          else
          {
            prefs.saveBooleanNow("update_version_later", true);
            prefs.saveLongNow("update_version_later_time", System.currentTimeMillis());
          }
          UpdateDialogHelper.this.updating = false;
        }
      });
      // If the activity is gone or finishing, the dialog is not shown and up_box_pop is not sent.
      if ((UpdateDialogHelper.this.activityRef.get() != null) && (!UpdateDialogHelper.this.activityRef.get().isFinishing()))
      {
        dialog.show();
        
        StatisticsEvent event = new StatisticsEvent("up_box_pop");
        event.type = ("" + updateWay);
        StatisticsTools.upload(event);
      }
    }
  }
}
