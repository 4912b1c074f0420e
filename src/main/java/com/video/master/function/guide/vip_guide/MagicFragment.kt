/*
 * Shows a two-column grid of animated GIF previews whose URLs come from the shared vip item list.
 * setupPictureList runs from onViewCreated. It seeds picturePath with four placeholder entries,
 * attaches the MagicItem adapter, then asks VipItemBeanManager for the items. On success, the
 * paths of the "magic" entry replace picturePath and the adapter is told to rebind. MagicItem
 * reads picturePath directly for both its count and each cell's URL, so the list and the adapter
 * share that one field.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.video.master.R
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader

class MagicFragment : VideoEditBaseFragment() {
    private lateinit var picturePath: ArrayList<String>
    private lateinit var viewRoot: View

    private fun setupPictureList() {
        // Four entries fill two rows of two cells before the network result arrives, since
        // getItemCount reads this size.
        picturePath = arrayListOf("", "", "", "")

        viewRoot.findViewById<RecyclerView>(R.id.vipGuideMagicList).layoutManager =
                GridLayoutManager(lifecycleActivity, 2)
        viewRoot.findViewById<RecyclerView>(R.id.vipGuideMagicList).setAdapter(MagicItem())

        // Keeps the grid out of nested scrolling, so an enclosing scrolling parent handles the
        // drag.
        ViewCompat.setNestedScrollingEnabled(viewRoot.findViewById(R.id.vipGuideMagicList), false)

        VipItemBeanManager.instance.loadVipItems(false,
                object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                    override fun onSuccess(success: Boolean, resources: List<VipItemBean>?) {
                        // The callback can fire after the fragment is detached, and without a
                        // context there is nothing to update.
                        if (context == null) {
                            return
                        }

                        DebugLog.debug("MYJ", "取到图片Url")

                        // If more than one resource is named "magic", the last one's paths stay in
                        // picturePath; on failure nothing changes and the placeholder entries
                        // remain.
                        resources?.forEach { resource ->
                            if (resource.name == "magic") {
                                picturePath = resource.paths

                                // The view may already be gone while the context is non-null.
                                view?.findViewById<RecyclerView>(R.id.vipGuideMagicList)
                                        ?.adapter
                                        ?.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onFailure() {
                    }

                }
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        inflater.inflate(R.layout.fragment_vip_magic, container, false).also {
            // Stored before returning so setupPictureList, which runs from onViewCreated, can find
            // the grid.
            viewRoot = it
            return it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPictureList()
    }

    inner class MagicItem : RecyclerView.Adapter<MagicItem.MagicHolder>() {
        inner class MagicHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            val pictureView: ImageView = itemView!!.findViewById(R.id.itemVipGuideMagicPicture)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagicHolder {
            return MagicHolder(View.inflate(parent.context, R.layout.item_vip_magic, null))
        }

        override fun getItemCount(): Int {
            // Follows whichever list picturePath currently holds, e.g. 4 before loading and
            // resource.paths.size afterwards.
            return picturePath.size
        }

        override fun onBindViewHolder(holder: MagicHolder, position: Int) {
            // Cells bound after detachment are left empty rather than calling Glide without a
            // context.
            if (context == null) {
                return
            }

            // Built but not applied to the GIF request below
            val options =
                    RequestOptions().apply {
                        dontAnimate()
                        diskCacheStrategy(DiskCacheStrategy.DATA)
                        centerCrop()
                    }

            // asGif decodes the URL as an animated GIF and plays it in the cell's ImageView.
            Glide.with(context!!)
                    .asGif()
                    .load(picturePath[position])
                    .into(holder.pictureView)
        }
    }
}
