/*
 * Backs a settings list with SettingItem rows. The constructor builds the row list once, and
 * getView binds each row into a recycled item_function_setting view, styling header rows and
 * ordinary rows differently. Each ordinary row gets an ItemClickListener. A click logs a
 * statistics event and may open the language or watermark screen, then calls refresh, which
 * reloads titles and descriptions from the current language and stored preferences before
 * redrawing. The items list is shared by all of these and is filled only in initItems.
 */
package com.video.master.function.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.function.edit.WaterPrintSetActivity;
import com.video.master.function.setting.bean.FunctionSettingItemType;
import com.video.master.function.setting.bean.SettingItem;
import com.video.master.language.activity.LanguageSettingActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {

    /**
     * Built once in initItems. refresh edits the entries in place and nothing adds or removes rows
     * afterwards, so positions stay stable.
     */
    private List<SettingItem> items;
    private Context context;
    private LayoutInflater inflater;

    public SettingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initItems();
    }

    /**
     * Fills the list with two rows: the general section title and the language row, whose
     * description starts as the current language. Titles are resolved from the context at this
     * moment, so refresh must run again to show a language change.
     */
    private void initItems() {
        items = new ArrayList<>();
        items.add(new SettingItem(FunctionSettingItemType.SETTING_TITLE_GENERAL, true,
            false, false, FunctionSettingItemType.SETTING_TITLE_GENERAL.getTitle(context),
            ""));

        String language =
            AppCore.getInstance().getLanguageManager().getCurrentLanguage();
        items.add(new SettingItem(FunctionSettingItemType.SETTING_LANGUAGE, false, false,
            false, FunctionSettingItemType.SETTING_LANGUAGE.getTitle(context), language));
    }

    public void refresh() {
        // 需要更新数值的项有 Language、WaterPrint
        for (SettingItem item : items) {
            // Iteration ends at the first SETTING_WHITE row: later rows are not touched and
            // notifyDataSetChanged is not reached. The check comes before getTitle, and that
            // type's title resource id is 0.
            if (item.getType().equals(FunctionSettingItemType.SETTING_WHITE)) {
                return;
            }

            // Titles are re-read for every row so the current language is shown. The charge-locker
            // row gets only this title update and skips the description step below.
            item.setTitle(item.getType().getTitle(context));
            if (item.getType().equals(FunctionSettingItemType.SETTING_CHARGELOCKER)) {
                continue;
            }
            if (item.getType().equals(FunctionSettingItemType.SETTING_LANGUAGE)) {
                String language =
                    AppCore.getInstance().getLanguageManager().getCurrentLanguage();
                item.setDesc(language);
            } else if (item.getType().equals(FunctionSettingItemType.SETTING_WATERMARK)) {
                // The watermark description is the stored text prefixed with '@', so a stored
                // 'abc' gives '@abc'. With nothing stored the description stays empty, and getView
                // hides it.
                String json = AppCore.getInstance().getPrefs().getString(
                    "watermark_content", "");
                String desc = "";
                if (!TextUtils.isEmpty(json)) {
                    desc = "@" + json;
                }
                item.setDesc(desc);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which stays unique because rows are never reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingItem item = items.get(position);
        ViewHolder viewHolder = null;
        // A new listener on every bind ties clicks to the item now at this position, so a recycled
        // view never keeps the previous row's listener.
        ItemClickListener itemClickListener = new ItemClickListener(item);

        // Holder reuse: a fresh inflate stores its ViewHolder in the view's tag and a recycled
        // view reads it back. Because of this, each branch below must reset every view property
        // that the other branch sets.
        if (convertView == null) {
            convertView =
                inflater.inflate(R.layout.item_function_setting, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The layout params come from inflating against the parent. Only the height is changed
        // here before the params are set back at the end.
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();

        // Header rows are not clickable, have a white background and are 40dp tall, with a bold
        // 18sp title and no description or switch. The divider line shows only for the
        // SETTING_WHITE type.
        if (item.isHeader()) {
            convertView.setClickable(false);
            convertView.setBackgroundColor(Color.WHITE);
            lp.height = DensityUtils.dpToPx(context, 40);
            convertView.setOnClickListener(null);

            if (item.getType().equals(FunctionSettingItemType.SETTING_WHITE)) {
                viewHolder.lineView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineView.setVisibility(View.GONE);
            }
            viewHolder.titleView.getPaint().setFakeBoldText(true);
            viewHolder.titleView.setTextSize(18);
            viewHolder.descView.setVisibility(View.GONE);
            viewHolder.switchView.setVisibility(View.GONE);

            viewHolder.titleView.setText(item.getTitle());
        } else {
            // Ordinary rows are 60dp tall with a 14sp regular title and a selector background. The
            // same listener goes on the row and on its switch icon, whose image follows
            // isSwitchOn.
            convertView.setClickable(true);
            convertView.setOnClickListener(itemClickListener);
            convertView.setBackgroundResource(R.drawable.setting_item_bg_selector);
            lp.height = DensityUtils.dpToPx(context, 60);

            // 标题部分
            viewHolder.titleView.getPaint().setFakeBoldText(false);
            viewHolder.titleView.setTextSize(14);

            viewHolder.lineView.setVisibility(View.GONE);

            if (item.hasSwitch()) {
                viewHolder.switchView.setVisibility(View.VISIBLE);
                viewHolder.switchView.setOnClickListener(itemClickListener);
                // 检查开关
                if (item.isSwitchOn()) {
                    viewHolder.switchView
                        .setImageResource(R.drawable.icon_setting_open);
                } else {
                    viewHolder.switchView
                        .setImageResource(R.drawable.icon_setting_close);
                }
            } else {
                viewHolder.switchView.setVisibility(View.GONE);
                viewHolder.switchView.setOnClickListener(null);
            }

            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(item.getTitle());

            // The description shows only when it is non-empty, so an empty watermark value hides
            // the field instead of leaving a blank line.
            if (!TextUtils.isEmpty(item.getDesc())) {
                viewHolder.descView.setVisibility(View.VISIBLE);
                viewHolder.descView.setText(item.getDesc());
            } else {
                viewHolder.descView.setVisibility(View.GONE);
            }
        }
        convertView.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Handles taps on a row or its switch for the item that was bound when this listener was
     * created.
     */
    class ItemClickListener implements View.OnClickListener {
        private SettingItem item;

        public ItemClickListener(SettingItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Only three types react. Language logs an event and opens the language screen,
            // charge-locker only logs, and watermark opens its screen and then logs. Other types
            // go straight to refresh.
            if (item.getType().equals(FunctionSettingItemType.SETTING_LANGUAGE)) {
                StatisticsTools.uploadEvent("c000_option_lang_ent");

                // 跳转到语言设置界面
                context.startActivity(LanguageSettingActivity.createIntent(context));
            } else if (item.getType()
                .equals(FunctionSettingItemType.SETTING_CHARGELOCKER)) {
                StatisticsTools.upload(new StatisticsEvent(
                    "c000_option_lockad_onoff"));
            } else if (item.getType().equals(FunctionSettingItemType.SETTING_WATERMARK)) {
                // 跳转到水印设置界面
                context.startActivity(WaterPrintSetActivity.createIntent(context));
                StatisticsTools.uploadEvent("c000_option_wtmark_ent");
            }

            // Runs right after the next screen is started, so titles and descriptions are rebuilt
            // at once. Changes made on that screen appear only on a later refresh call.
            refresh();
        }

    }

    /**
     * Caches the four child views of one row layout so rebinding skips findViewById.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView descView;
        public FrameLayout lineView;
        public ImageView switchView;

        public ViewHolder(View convertView) {
            titleView = (TextView) convertView
                .findViewById(R.id.item_function_setting_title);
            descView = (TextView) convertView
                .findViewById(R.id.item_function_setting_desc);
            lineView = (FrameLayout) convertView
                .findViewById(R.id.item_function_setting_line);
            switchView = (ImageView) convertView
                .findViewById(R.id.item_Function_setting_switch);
        }
    }

}
