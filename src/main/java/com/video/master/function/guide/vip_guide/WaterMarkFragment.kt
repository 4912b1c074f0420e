/*
 * Shows the watermark-removal image of the VIP guide. Once the view exists, it asks the shared VIP
 * list manager for items without forcing a refresh, finds each item named watermark, and loads its
 * first path into the image with Glide. The image keeps a placeholder while loading and is
 * stretched to fill the view only once the picture arrives; a failed list load is only logged.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.video.master.R
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader.ResourceListCallback

class WaterMarkFragment : VideoEditBaseFragment() {
    private val logTag: String = "WaterMarkFragment"
    private lateinit var rootView: View
    private lateinit var contentImage: ImageView
    private val watermarkKey:String = "watermark"
    private var container:ViewGroup? = null

    override fun onCreateView(inflater:LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View? {
        rootView = inflater.inflate(R.layout.fragment_vip_watermark,container,false)
        this.container = container!!
        contentImage = rootView.findViewById<ImageView>(R.id.vipWaterMarkImg)!!
        return rootView
    }

    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // false lets the manager answer from memory, disk or an expiry-driven network fetch, so
        // the callback may arrive well after the view was created.
        VipItemBeanManager.instance.loadVipItems(
            false,
            object :ResourceListCallback<VipItemBean>{
                override fun onSuccess(isCache:Boolean,resBeans:MutableList<VipItemBean>?) {
                    // The callback can come after the fragment is detached; Glide.with on a
                    // detached fragment cannot start a load, so the result is dropped then.
                    if(this@WaterMarkFragment.context == null) return
                    resBeans?.forEach{
                        // Items are matched by a name equal to watermark; each match starts a load
                        // into the same image view.
                        if(it.name.equals(watermarkKey)){
                            Glide.with(this@WaterMarkFragment)
                                .load(it.paths[0])
                                .apply(RequestOptions()
                                        .placeholder(R.drawable.vip_img_holder))
                                .listener(object : RequestListener<Drawable> {
                                    // Switches to FIT_XY only for the real picture, so the
                                    // placeholder keeps the layout's scale type; returning false
                                    // lets Glide still set the drawable on the view.
                                    override fun onResourceReady(resource:Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource:Boolean):Boolean {
                                        contentImage.apply{
                                            scaleType = ImageView.ScaleType.FIT_XY
                                        }
                                        return false
                                    }

                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource:Boolean):Boolean {
                                        // Returning false lets Glide handle the failure as usual;
                                        // with no error drawable set, the placeholder is what
                                        // remains shown.
                                        return false
                                    }
                                })
                                .into(contentImage)
                        }
                    }
                }

                override fun onFailure() {
                    // Only logged; the image is left showing whatever it had before.
                    DebugLog.warn(logTag,"去水印页图片加载失败")
                }
            }
        )
    }
}
