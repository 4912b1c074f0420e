/*
 * Binds theme text entries into rows that show a numbered title, the entry's text in its theme
 * typeface and a background shade. The edit button and the row itself both report the same entry
 * to one listener and differ only in the boolean they pass.
 */
package com.video.master.function.edit.keytheme.theme.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.utils.ContextUtils;

import java.util.List;

/**
 * Lists the text entries of one theme. Each row is highlighted by object identity against the
 * text being edited, and clicks are forwarded to the edit listener.
 */
public class TextThemeListAdapter extends RecyclerView.Adapter<TextThemeListAdapter.ThemeViewHolder> {

    private Context context;
    private List<TextThemeData> items;
    /**
     * Used only as the first argument to getTypeface, so each font name and path is resolved
     * within this theme.
     */
    private int themeId; //所属的theme id


    public TextThemeListAdapter(int themeId, Context context, List<TextThemeData> items) {
        this.context = context;
        this.items = items;
        this.themeId = themeId;
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder viewHolder, int position) {
        TextThemeData item = items.get(position);
        // Titles are numbered from one, so the row at position 0 shows the title string followed
        // by "1".
        String title = context.getString(R.string.title)+(position+1) ;
        ContextUtils.setText(viewHolder.titleView, title);
        ContextUtils.setText(viewHolder.contentView, item.getText());

        Typeface typeface = ShortThemeManager.getInstance().getTypeface(themeId, item.getFontName(), item.getFontPath());
        viewHolder.contentView.setTypeface(typeface);



        // Reference comparison: an equal but separate TextThemeData object stays unhighlighted,
        // and the shade changes only when the row is rebound after the adapter is notified.
        if(item == ShortThemeManager.getInstance().getCurrentItem().getValue()) {
            viewHolder.parentView.setBackgroundColor(0xff45464C);
        } else {
            viewHolder.parentView.setBackgroundColor(0xff232428);
        }

        // The edit button passes true, while a tap anywhere else on the row passes false (see
        // below).
        viewHolder.editView.setOnClickListener(view -> {
            if (this.editListener != null) {
                this.editListener.onThemeItemSelected(item, true);
            }
        });

        viewHolder.itemView.setOnClickListener(view -> {
            if (this.editListener != null) {
                this.editListener.onThemeItemSelected(item, false);
            }
        });

    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_theme_item, viewGroup, false);
        return new ThemeViewHolder(view);

    }

    public interface ItemEditListener {
        void onThemeItemSelected(TextThemeData textBean, boolean edit);
    }

    /**
     * The listener is read when a click happens, not when the row is bound, so one set after
     * binding still receives clicks; while it is null, clicks are dropped.
     */
    private ItemEditListener editListener;
    public void setEditListener(ItemEditListener editListener) {
        this.editListener = editListener;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }



    /**
     * parentView receives the highlight colour and editView receives the edit click; all four
     * views come from text_theme_item.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView titleView;
        TextView contentView;
        View editView;
        ThemeViewHolder(View view) {
            super(view);
            parentView = view.findViewById(R.id.parent);
            titleView = view.findViewById(R.id.title);
            contentView = view.findViewById(R.id.content);
            editView = view.findViewById(R.id.edit_click);
        }
    }
}
