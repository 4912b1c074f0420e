/*
 * Screen that lists the languages LanguageHelper knows about, marks their state, and lets the user
 * apply or start downloading one. init loads the local list at once and, when online, asks for a
 * fresh list; EventBus delivers list, switch and changed events that replace the adapter's data.
 * The adapter reads the activity's languages field directly, so every handler reassigns that field
 * and then calls notifyDataSetChanged. Registration with EventBus happens in init and is undone in
 * onDestroy.
 */
package com.video.master.language.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.base.activity.BaseActivity;
import com.video.master.language.LanguageHelper;
import com.video.master.language.LanguageItem;
import com.video.master.language.event.LanguageListEvent;
import com.video.master.language.event.LanguageSwitchEvent;
import com.video.master.language.event.LanguageChangedEvent;
import com.video.master.statistics.StatisticsTools;
import com.video.master.ui.CommonTitle;
import com.video.master.ui.ProgressWheel;
import com.video.master.utils.clientinfo.NetworkUtils2;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanguageSettingActivity extends BaseActivity implements CommonTitle.OnBackListener {

    // 页面组件
    private CommonTitle titleBar;
    private ListView listView;
    // 适配器
    private LanguageAdapter adapter;

    private LanguageHelper languageManager;
    /**
     * Null until init assigns it; the adapter guards against null so an early layout shows an
     * empty list.
     */
    private ArrayList<LanguageItem> languages = null;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onFirstResume() {
    }

    private void init() {
        setContentView(R.layout.activity_language_setting);
        titleBar = (CommonTitle) findViewById(R.id.ly_language_title);
        listView = (ListView) findViewById(R.id.lv_language_listView);

        adapter = new LanguageAdapter(this);
        listView.setAdapter(adapter);

        titleBar.setOnBackListener(this);
        languageManager = AppCore.getInstance().getLanguageManager();
        EventBusHelper.register(this);
        languages = languageManager.getLanguages();
        adapter.notifyDataSetChanged();

        // Offline, the screen keeps showing the local list only.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            languageManager.requestLanguageList();
        }
    }

    @Override
    public void onBack() {
        // Title-bar back and system back both upload the same event; this path must finish()
        // itself, while onBackPressed relies on super to close.
        StatisticsTools.uploadEvent("c000_option_lang_use");
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatisticsTools.uploadEvent("c000_option_lang_use");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
    }

    class LanguageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public LanguageItem getItem(int position) {
            if (languages != null) {
                return languages.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            if (languages != null) {
                return languages.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.language_list_item, parent, false);
                holder = new ViewHolder(convertView);
                // A resource id is used as tag key so the holder and the click listener can share
                // one view without colliding.
                convertView.setTag(R.id.tag_id_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_id_holder);
            }
            if (languages != null) {
                LanguageItem item = languages.get(position);
                holder.name.setText(item.getName());

                boolean selected = item.isSelected();
                if (selected) {
                    holder.name.setTextColor(getResources().getColor(R.color.edit_ratio_select));
                } else {
                    holder.name.setTextColor(getResources().getColor(R.color.white));
                }

                // Icon precedence: selected shows the filled check, downloading shows the progress
                // wheel, not downloaded shows the download icon, otherwise the empty check.
                if (selected) {
                    bindState(holder, false, R.drawable.ic_check_on);
                } else {
                    if (item.isDownloading()) {
                        bindState(holder, true, 0);
                    } else {
                        if (!item.isDownloaded()) {
                            bindState(holder, false, R.drawable.common_download);
                        } else {
                            bindState(holder, false, R.drawable.ic_check_off);
                        }
                    }
                }

                // Recycled rows reuse their listener and only retarget it to the current item,
                // avoiding a new object per bind.
                ItemClickListener listener = (ItemClickListener) convertView.getTag(R.id.tag_id_onclicklistener);
                if (listener == null) {
                    listener = new ItemClickListener();
                    convertView.setTag(R.id.tag_id_onclicklistener, listener);
                }
                listener.setLanguage(item);
                convertView.setOnClickListener(listener);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public ImageView stateIcon;
            public ProgressWheel progress;

            ViewHolder(View convertView) {
                name = (TextView) convertView.findViewById(R.id.language_name);
                stateIcon = (ImageView) convertView.findViewById(R.id.language_state);
                progress = (ProgressWheel) convertView.findViewById(R.id.language_download_progress);
            }
        }

        class ItemClickListener implements View.OnClickListener {

            private LanguageItem language;

            public void setLanguage(LanguageItem language) {
                this.language = language;
            }

            @Override
            public void onClick(View v) {
                // Taps on the active language or one already downloading do nothing.
                if (language.isSelected() || language.isDownloading()) {
                    return;
                }
                if (language.isDownloaded()) {
                    languageManager.applyLanguage(language.getCode(), false);
                } else {
                    // Without a network the tap is ignored and the row keeps its download icon.
                    if (NetworkUtils2.isNetworkAvailable(context)) {
                        language.getCode();
                        // Marking the item downloading and refreshing swaps its icon for the
                        // progress wheel on the next bind.
                        language.setState(LanguageItem.STATE_DOWNLOADING);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }

        /**
         * When isDownload is true, res is ignored, which is why callers pass 0 there.
         */
        private void bindState(ViewHolder holder, boolean isDownload, int res) {
            if (isDownload) {
                holder.stateIcon.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.stateIcon.setImageResource(res);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Main-thread delivery keeps adapter updates on the UI thread; a failed list request leaves
     * the current list untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LanguageListEvent event) {
        if (event.isSuccess()) {
            languages = event.languages;
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LanguageSwitchEvent event) {
        // After a switch, selection flags change, so the list is re-read from the manager rather
        // than patched.
        languages = languageManager.getLanguages();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LanguageChangedEvent event) {
        languages = languageManager.getLanguages();
        adapter.notifyDataSetChanged();
    }
}
