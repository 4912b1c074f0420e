/*
 * Binds a list of TemplateListData items into RecyclerView rows. Each row's image shows the item's
 * templateIconUrl, loaded with Glide into an inflated ItemTextureEffectBinding. Clicks, long
 * presses and touch endings on that image go to the optional callbacks given to the constructor.
 * The item count is just the list's size.
 */
package com.video.master.function.sticker

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.video.master.databinding.ItemTextureEffectBinding
import com.video.master.function.template.entity.TemplateListData

class StickerAdapter(
    private val list: List<TemplateListData>,
    private val itemClickListener: ((Int) -> Unit)?,
    private val itemLongClickListener: ((Int, TemplateListData)->Unit)?,
    private val itemTouchListener: ((Int, TemplateListData)->Unit)?
) : RecyclerView.Adapter<StickerAdapter.ViewHolder>() {

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.binding) {
            val listData = list[position]
            Glide.with(root.context)
                .load(listData.templateIconUrl)
                .into(image)
            // These listeners capture the position from the last bind, so a callback gets the
            // index the row had when it was bound.
            image.setOnClickListener {
                itemClickListener?.invoke(position)
            }
            image.setOnLongClickListener {
                itemLongClickListener?.invoke(position, listData)
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                true
            }
            // The touch callback runs on both release and cancel. It therefore fires after a tap,
            // after a long press, or when a parent such as the scrolling list takes over the
            // gesture.
            image.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    itemTouchListener?.invoke(position, listData)
                }
                // Returning false leaves the event unconsumed, so click and long-click detection
                // still receive it.
                false
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches row views itself.
        val binding = ItemTextureEffectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: ItemTextureEffectBinding) : RecyclerView.ViewHolder(binding.root)
}
