/*
 * Runs on an AlarmTrigger alarm and shows the NoticationBean that NotificationDispatcher.saveBean
 * stored. It then deletes the file, so later alarms skip until a new bean is saved. Reading
 * accepts only NoticationBean, its IntentBean and String.
 */
package com.video.master.function.notification

import android.content.Context
import com.video.master.utils.StoragePaths
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

/**
 * Shows the notification saved on storage when the alarm fires, then deletes the file.
 */
class ScheduledPushTask(context: Context, broadcastConstant: String, delayTime: Long) : AlarmTrigger(context,
    broadcastConstant, delayTime, PATH
) {
    override fun onAlarmTriggered() {
        DebugLog.w("CustomNotification", "推送定时器启动！")
        if (FileUtils2.exists(PATH)) {
            val saved = loadBean()
            DebugLog.w("CustomNotification", "从sd卡读取数据 " + saved)
            val notificationDispatcher = NotificationDispatcher(this.appContext)
            // show logs and returns when loadBean gave null.
            notificationDispatcher.show(saved)
            // Deleted even when loading failed, so an unreadable file is not retried.
            FileUtils2.deleteFile(PATH)
        } else {
            DebugLog.w("CustomNotification", PATH + "文件不存在, 没有推送相关信息。跳过")
        }
    }

    fun loadBean(): NoticationBean? {
        var notificationBean: NoticationBean? = null
        var ois: ObjectInputStream? = null
        var fis: FileInputStream? = null
        try {
            val input = FileInputStream(File(PATH))
            fis = input
            // resolveClass runs for each class named in the stream. A name outside ALLOWED_CLASSES
            // throws InvalidClassException, which the catch below turns into a null result.
            ois = object : ObjectInputStream(input) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (desc.name !in ALLOWED_CLASSES) {
                        throw InvalidClassException(desc.name, "Unexpected class in notification file")
                    }
                    return super.resolveClass(desc)
                }
            }
            notificationBean = ois.readObject() as NoticationBean?
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing ois also closes input. fis is closed on its own only when the
            // ObjectInputStream constructor threw, for example on a bad stream header.
            if (ois != null) {
                try {
                    ois.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return notificationBean
    }

    companion object {
        private val PATH = StoragePaths.notificationFilePath()
        private val ALLOWED_CLASSES = setOf(
            NoticationBean::class.java.name,
            NoticationBean.IntentBean::class.java.name,
            String::class.java.name
        )
    }
}
