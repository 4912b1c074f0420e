/*
 * Keeps a comma-separated message list in preferences under the key message_list.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class MessageListStore {
    @SuppressLint("InlinedApi")
    public static ArrayList<String> getMessageList(Context ctx) {
        ArrayList<String> messageList = new ArrayList<String>();
        if (ctx == null) {
            return messageList;
        }

        // Splitting drops empty items and repeats while keeping the first-seen order, so "a,,b,a"
        // reads back as [a, b]. A null ctx gives an empty list.
        String list = PreferencesManager.getInstance(ctx).getString("message_list", "");
        String[] messageArr = list.split(",");
        if (messageArr != null) {
            for (String message : messageArr) {
                if (!TextUtils.isEmpty(message) && !messageList.contains(message)) {
                    messageList.add(message);
                }

            }
        }

        return messageList;
    }

    @SuppressLint("InlinedApi")
    public static void saveMessageList(Context ctx, String list) {
        if (ctx == null) {
            return;
        }

        // The string is stored unchanged, so the caller must supply it already comma-joined.
        PreferencesManager.getInstance(ctx).putString2("message_list", list);
    }
}
