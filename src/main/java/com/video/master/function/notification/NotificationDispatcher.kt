/*
 * Builds and posts a system notification from a NoticationBean, and saves one bean to a file for a
 * later alarm. show first checks the bean and its country filter, then gets the
 * NotificationManager and, on Android O and later, a channel. It then builds a tap intent and a
 * dismiss intent that share one request code, posts the notification and records the show with
 * FirebaseSdk. saveBean replaces the single stored file that ScheduledPushTask reads and deletes.
 */
package com.video.master.function.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.firebase.FirebaseSdk
import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.function.home.MainActivity
import com.video.master.utils.CountryUtils
import com.video.master.utils.StoragePaths
import com.video.master.utils.device.AppFlags
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream

/**
 * Shows push notifications and stores them for later display.
 */
class NotificationDispatcher(private val context: Context) {

    /**
     * Each early return here posts nothing and skips recordShow.
     */
    fun show(bean: NoticationBean?) {
        if (bean == null) {
            DebugLog.e("CustomNotification", "NotificationBean为空！弹出通知失败！")
            return
        }
        if (!isCountryAllowed(bean.extra)) {
            DebugLog.w("CustomNotification", "当前国家不在推送列表国家列表区间,不弹出通知")
            return
        }
        val manager =
            this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: run {
                DebugLog.e("CustomNotification", "获取系统NotificationManagerCompat失败！弹出通知失败！")
                return
            }
        var notificationService: Intent? = null
        // The channel id comes from the buy channel and its name from this message's title, so all
        // messages share one channel. Creating a channel that already exists only updates its
        // name, so the channel takes the newest title.
        val channelId = BuyChannelInfo.getInstance().channel
        val channelName = bean.title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        val builder = NotificationCompat.Builder(
            context, channelId
        )
        // Each message's own notification id, also its PendingIntents' request code
        val notifyId = bean.id.toIntOrNull() ?: bean.id.hashCode()
        val intentBean = bean.intentBean
        // With an intent, a tap starts NotificationService. Only non-empty values become extras,
        // so the service must handle a missing "bundle", "className", "extra" or "messageId".
        if (intentBean != null) {
            notificationService = Intent(context, NotificationService::class.java)
            if (!TextUtils.isEmpty(intentBean.bundle)) {
                notificationService.putExtra("bundle", intentBean.bundle)
            }
            if (!TextUtils.isEmpty(intentBean.action)) {
                notificationService.putExtra("className", intentBean.action)
            }
            if (!TextUtils.isEmpty(bean.extra)) {
                notificationService.putExtra("extra", bean.extra)
            }
            if (!TextUtils.isEmpty(bean.id)) {
                notificationService.putExtra("messageId", bean.id)
            }
            // FLAG_UPDATE_CURRENT makes a later message with the same notifyId reuse this
            // PendingIntent with the new extras. For example, ids "7" and "007" both parse to 7.
            val pendingIntent = PendingIntent.getService(
                context,
                notifyId,
                notificationService,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.setContentIntent(pendingIntent)
        } else {
            // Without an intent, a tap opens MainActivity with only "extra" and "messageId".
            notificationService = Intent(context, MainActivity::class.java)
            if (!TextUtils.isEmpty(bean.extra)) {
                notificationService.putExtra("extra", bean.extra)
            }
            if (!TextUtils.isEmpty(bean.id)) {
                notificationService.putExtra("messageId", bean.id)
            }
            val pendingIntent = PendingIntent.getActivity(
                context,
                notifyId,
                notificationService,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.setContentIntent(pendingIntent)
        }
        // Fires when the user dismisses the notification. It carries the string id, not notifyId.
        // Reusing notifyId as the request code is fine because broadcast, service and activity
        // PendingIntents are kept apart.
        val intent = Intent(context, NotificationDeleteReceiver::class.java)
        intent.action = "action_cancel"
        intent.putExtra("notificationId", bean.id)

        val deletePendingIntent = PendingIntent.getBroadcast(
            context,
            notifyId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setDeleteIntent(deletePendingIntent)

        // Auto-cancel removes the notification on tap, and the delete intent covers swipe-away.
        builder.setContentTitle(bean.title)
            .setContentText(bean.content)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setWhen(System.currentTimeMillis())
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.getResources(),
                    R.mipmap.ic_launcher
                )
            )
        // The flag picks a tinted silhouette small icon; otherwise the launcher icon is used.
        if (AppFlags.useSilhouetteIcon)
            builder.setColor(ContextCompat.getColor(WowApplication.getApplication(), R.color.icon_about_bg))
                .setSmallIcon(R.drawable.icon_silhouette)
        else
            builder.setSmallIcon(R.mipmap.ic_launcher)

        DebugLog.w("CustomNotification", "弹出firebase Notification!")

        // A later message with the same id replaces this notification.
        manager.notify(notifyId, builder.build())
        // Runs only after notify, so only posted notifications are recorded.
        FirebaseSdk.recordShow(context, bean.id)
    }

    /**
     * Returns false only when the extra lists countries in "filterCountry" and the current one is not among them.
     */
    fun isCountryAllowed(extra: String):Boolean{
        // Starts true, so a missing or empty "filterCountry" allows every country.
        var isAllow = true
        try{
            val json = JSONObject(extra)

            var country = json.optString("filterCountry", "")
            if (!TextUtils.isEmpty(country)) {
                val currentCountry = CountryUtils.getCountry()
                // Matching is exact and case-sensitive. For "US,IN", current "IN" gives true,
                // while "US, IN" yields " IN" and gives false.
                isAllow = country.split(",").contains(currentCountry)
                DebugLog.w("CustomNotification", "当前国家:" + currentCountry + "，支持国家列表" + country)
            }
        }catch (e:JSONException){
            e.printStackTrace()
        }
        return isAllow
    }

    /**
     * Keeps only one bean: the old file is deleted before writing. A bean that is not a
     * NoticationBean fails the cast, which is caught and logged, and leaves no file at all.
     */
    fun saveBean(bean: Any) {
        val path = StoragePaths.notificationFilePath()
        FileUtils2.deleteFile(path)
        val file = File(path)
        var outputStream: ObjectOutputStream? = null
        try {
            outputStream = ObjectOutputStream(FileOutputStream(file))
            outputStream.writeObject(bean as NoticationBean)
            DebugLog.w("CustomNotification", "保存文件到" + path + "成功")
        } catch (e: Exception) {
            DebugLog.w("CustomNotification", "保存文件到" + path + "失败")
            e.printStackTrace()
        } finally {
            outputStream?.close()
        }
    }
}
