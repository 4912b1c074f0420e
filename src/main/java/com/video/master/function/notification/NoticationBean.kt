/*
 * Turns a received MessagingBean into a Serializable object holding its id, title, content, extra
 * and optional intent, so NotificationDispatcher can show it or write it to storage and
 * ScheduledPushTask can read it back. Both classes copy their fields once, in their init blocks.
 */
package com.video.master.function.notification

import app.message.MessagingBean
import java.io.Serializable

/**
 * Serializable copy of a received push message.
 */
class NoticationBean(messagingBean: MessagingBean) :
    Serializable {
    val id: String
    val title: String
    val content: String
    val extra: String
    /** Null for a push without an "intent": NotificationDispatcher then opens MainActivity. */
    val intentBean: IntentBean?

    override fun toString(): String {
        return "NoticationBean(id='$id', title='$title', content='$content', extra='$extra', intentBean=$intentBean)"
    }

    /**
     * Fields here must stay primitives or Strings: ScheduledPushTask.loadBean accepts only this
     * class, NoticationBean and String while reading the saved file.
     */
    class IntentBean(intentBean: MessagingBean.IntentBean) : Serializable {
        var type: Int = intentBean.type
        var action: String?
        var bundle: String?

        override fun toString(): String {
            return "IntentBean(type=$type, action=$action, bundle=$bundle)"
        }

        companion object {}

        init {
            this.action = intentBean.action
            this.bundle = intentBean.bundle
        }
    }

    companion object {}

    init {
        this.id = messagingBean.messageId
        this.title = messagingBean.title
        this.content = messagingBean.content
        this.extra = messagingBean.extra
        this.intentBean = messagingBean.intentBean?.let { IntentBean(it) }
    }
}
