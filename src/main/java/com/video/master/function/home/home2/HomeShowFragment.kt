/*
 * Plays a looping raw-resource video in a fragment whose whole root view is a button: a tap opens
 * the main activity and reports a guide-picture click with code "5". The video view follows the
 * lifecycle: it pauses in onPause, resumes in onResume and is released in onDestroyView. The host
 * can also drive it through pauseVideo and resumeVideo. A show event may be reported from both
 * onResume and setUserVisibleHint, but only when the fragment is both visible-hinted and resumed.
 */
package com.video.master.function.home.home2

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.function.home.HomeStatistics
import com.video.master.function.home.MainActivity
import com.video.master.ui.MySimpleVideoView

class HomeShowFragment : Fragment() {
    private var rootView: View? = null
    private var videoView: MySimpleVideoView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_home_show, container, false)
        // All later uses go through safe calls, so a missing view just skips video control.
        videoView = rootView?.findViewById(R.id.vv_home_age_camera_ent_show)
        rootView?.setOnClickListener {
            MainActivity.startMain(getContext())
            HomeStatistics.reportGuidePic(BuyChannelInfo.getInstance().channelType, "5")
        }
        // Runs during onCreateView because it needs videoView, which was just looked up, and an
        // attached context.
        setupVideo()
        return rootView
    }

    private fun setupVideo() {
        val videoUri =
            Uri.parse("android.resource://" + context!!.packageName + "/2131755029")
        videoView?.setVideoUri(videoUri)
        videoView?.setLooping(true)
        videoView?.setStartWhenReady(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        videoView?.release()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        videoView?.resume()
        trackVisibleExposure()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bgIv = getView()?.findViewById<ImageView>(ResourceIds.iv_home_age_camera_ent_bg)
        // post defers the work until after layout, so measuredHeight is real. With a height of 200
        // the pivot becomes (0, 200), the bottom-left corner, and the -5 rotation tilts the image
        // counter-clockwise around that corner.
        bgIv!!.post(Runnable {
            val ivAgeCameraEntShow =
                getView()?.findViewById<ImageView>(ResourceIds.iv_home_age_camera_ent_bg)
            getView()?.findViewById<ImageView>(ResourceIds.iv_home_age_camera_ent_bg)!!
                .pivotX = 0f
            getView()?.findViewById<ImageView>(ResourceIds.iv_home_age_camera_ent_bg)!!
                .pivotY =
                getView()?.findViewById<ImageView>(ResourceIds.iv_home_age_camera_ent_bg)!!
                    .measuredHeight.toFloat()
            ivAgeCameraEntShow!!.rotation = -5f
        })
    }

    fun pauseVideo() {
        videoView?.pause()
    }

    fun resumeVideo() {
        videoView?.resume()
    }

    private fun trackVisibleExposure() {
        // Each caller may run while the other condition is false, so the event is reported only
        // when both hold. For example, a hint set before resume reports nothing until onResume.
        if (userVisibleHint && isResumed) {
            HomeStatistics.reportGuidePicShow(
                BuyChannelInfo.getInstance().channelType,
                "5"
            )
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        trackVisibleExposure()
    }
}
