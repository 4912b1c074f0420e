/*
 * Builds the sticker category list and the matching fragment list for the video editor in two
 * stages. start hands the work to a worker thread, where loadLocalData splits the locally loaded
 * beans into three default categories, gives each one StickerCommonFragment, and posts
 * RESULT_LOAD_LOCAL_OK. It then asks StickerCategoryManager for the category list; on success
 * mergeCategories rebuilds both lists in the remote order and RESULT_LOAD_REMOTE_OK is posted.
 * categories and fragments are parallel lists: the fragment at an index belongs to the category at
 * the same index, and each change here touches both.
 */
package com.video.master.function.edit.events

import androidx.lifecycle.MutableLiveData
import com.video.master.R
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.edit.data2.LocalBeanLoader
import com.video.master.function.edit.data2.StickerCategoryManager
import com.video.master.function.edit.sticker.fragment.StickerCommonFragment
import com.video.master.function.edit.text.bean.TextBean
import com.video.master.function.edit.text.bean.TextStickerCategoryBean
import com.video.master.utils.SpUtils
import com.video.master.utils.LogUtils2
import com.video.master.utils.nowMillis
import java.util.Collections

class VideoStickerDataManager {
    companion object {
        /**
         * Status codes posted to statusLiveData; LOCAL_OK comes first, and REMOTE_OK follows only
         * if the remote load succeeds.
         */
        const val RESULT_LOAD_LOCAL_OK = 1
        const val RESULT_LOAD_REMOTE_OK = 2
    }
    /**
     * Synchronized wrappers, since these lists are filled on the worker thread and in the remote
     * callback rather than on the caller's thread.
     */
    val fragments: MutableList<BaseFragment> = Collections.synchronizedList(mutableListOf<BaseFragment>())
    val categories: MutableList<TextStickerCategoryBean> = Collections.synchronizedList(mutableListOf<TextStickerCategoryBean>())
    val statusLiveData = MutableLiveData<Int>()
    /**
     * Guards start against repeated calls; nothing in this class sets it back to false, so only
     * the first start on an instance loads anything.
     */
    private var loading = false

    fun start() {
        if (loading) return
        loading = true
        // Reading local beans and building fragments happens here, on a worker rather than the
        // calling thread.
        ThreadUtils.runOnWorker {
            loadLocalData()
        }
    }

    // Local beans: indices 0..27 are thug life, 28..251 emoji, the rest social
    private fun buildDefaultCategories(local: List<TextBean>) {
        // local must hold at least 252 beans, or the fixed index loops throw
        // IndexOutOfBoundsException; with exactly 252 beans the social list is empty.
        val thugLife = ArrayList<TextBean>()
        for (i in 0 .. 27) {
            thugLife.add(local[i])
        }

        val emoji = ArrayList<TextBean>()

        for (i in 28 .. 251) {
            emoji.add(local[i])
        }

        val social = ArrayList<TextBean>()
        for (i in 252 .. local.size - 1) {
            social.add(local[i])
        }

        // The ids 6040, 6036 and 6037 are what mergeCategories matches remote categories against
        // to reuse these local ones; spanCount is 7 for emoji and 4 for the other two.
        val catThugLife = TextStickerCategoryBean()
        catThugLife.id = 6040L
        catThugLife.iconRes = R.drawable.ic_thug_life
        catThugLife.name = "thug_life"
        catThugLife.spanCount = 4
        catThugLife.setTexts(thugLife)
        catThugLife.refresh()

        val catEmoji = TextStickerCategoryBean()
        catEmoji.id = 6036L
        catEmoji.iconRes = R.drawable.ic_face_shine
        catEmoji.name = "emoji"
        catEmoji.spanCount = 7
        catEmoji.setTexts(emoji)
        catEmoji.refresh()


        val catSocial = TextStickerCategoryBean()
        catSocial.id = 6037L
        catSocial.iconRes = R.drawable.ic_ins
        catSocial.name = "social"
        catSocial.spanCount = 4
        catSocial.setTexts(social)
        catSocial.refresh()

        // Each fragment gets the same list that was passed to setTexts on its category.
        val fragmentThugLife = StickerCommonFragment.newInstance(thugLife, catThugLife)
        val fragmentEmoji = StickerCommonFragment.newInstance(emoji, catEmoji)
        val fragmentSocial = StickerCommonFragment.newInstance(social, catSocial)

        // Appended in this order, so before any remote merge the lists read thug life, emoji,
        // social.
        categories.add(catThugLife)
        categories.add(catEmoji)
        categories.add(catSocial)

        fragments.add(fragmentThugLife)
        fragments.add(fragmentEmoji)
        fragments.add(fragmentSocial)
    }

    /**
     * Inserts at index when it lies within 0..size and appends otherwise, so a gap left by a
     * skipped remote entry never throws; a null list is ignored.
     */
    private fun insertCategory(categories: MutableList<TextStickerCategoryBean>?, index: Int, bean: TextStickerCategoryBean) {
        categories?.let {
            if (index <= it.size) {
                it.add(index, bean)
            } else {
                it.add(bean)
            }
        }
    }


    /**
     * Same rule as insertCategory, applied to the fragment list so both lists stay aligned index
     * by index.
     */
    private fun insertFragment(categories: MutableList<BaseFragment>?, index: Int, bean: StickerCommonFragment) {
        categories?.let {
            if (index <= it.size) {
                it.add(index, bean)
            } else {
                it.add(bean)
            }
        }
    }

    /**
     * Rebuilds both lists in the order of remote; a null or empty remote leaves the local defaults
     * untouched. Remote entries with a default id reuse the existing local category and fragment,
     * other entries get a new fragment with no texts, and defaults missing from remote are
     * dropped. Example: remote [6036, X, 6040] with defaults [thug life, emoji, social] gives
     * [emoji, X, thug life], and social disappears.
     */
    private fun mergeCategories(remote: List<TextStickerCategoryBean>?) {
        if (!remote.isNullOrEmpty()) {
            val defaultCategories = mutableListOf<TextStickerCategoryBean>()
            val defaultFragments = mutableListOf<BaseFragment>()
            // Snapshots the defaults and empties the shared lists so the loop can insert from
            // scratch; if categories was already empty there are no defaults, and remote entries
            // carrying a default id are skipped.
            if (!categories.isEmpty()) {
                defaultCategories.addAll(categories)
                defaultFragments.addAll(fragments)
                categories.clear()
                fragments.clear()
            }
            for ((index, bean) in remote.withIndex()) {
                if (bean.id == 6036L || bean.id == 6040L || bean.id == 6037L) {
                    for ((defaultIndex, category) in defaultCategories.withIndex()) {
                        if (category.id == bean.id) {
                            category.isLocal = true
                            insertCategory(categories, index, category)
                            // defaultIndex is valid for the fragment snapshot because both
                            // snapshots were copied from the aligned lists.
                            insertFragment(fragments, index, defaultFragments[defaultIndex] as StickerCommonFragment)
                            break
                        }
                    }
                } else {
                    // isLocal ends up true on every merged category, whether it came from remote
                    // or from the defaults.
                    bean.isLocal = true
                    val fragment = StickerCommonFragment.newInstance(mutableListOf(), bean)
                    insertCategory(categories, index, bean)
                    insertFragment(fragments, index, fragment)
                }
            }
            // Only the temporary snapshots are cleared; the reused objects now live in categories
            // and fragments.
            defaultCategories.clear()
            defaultFragments.clear()
        }
    }

    private fun loadLocalData() {
        val context = WowApplication.getApplication()
        val local = LocalBeanLoader(context).loadData()
        buildDefaultCategories(local)
        LogUtils2.debug("VideoStickerDataManager", "local data finish")
        // postValue is needed because this runs on the worker thread; the remote request is then
        // started from that same thread.
        statusLiveData.postValue(RESULT_LOAD_LOCAL_OK)
        loadRemoteData()
    }

    private fun loadRemoteData() {
        val startTime = System.currentTimeMillis()
        StickerCategoryManager.getInstance().loadCategories(
            false,
            object : StickerCategoryManager.CategoryCallback {
                override fun onSuccess(isLoadRemote: Boolean, categoryList: List<TextStickerCategoryBean>?) {
                    // The manager's loading flag is cleared in both the success and the failure
                    // path.
                    StickerCategoryManager.getInstance().setLoading(false)
                    if (isLoadRemote) {
                        // The update timestamp is stored only when isLoadRemote is true.
                        SpUtils.putLong("sticker_last_update_time", System.currentTimeMillis())
                    }
                    mergeCategories(categoryList)
                    LogUtils2.debug("VideoStickerDataManager", "list get success, cost:" + (nowMillis() - startTime))
                    statusLiveData.postValue(RESULT_LOAD_REMOTE_OK)
                }

                // On failure no status is posted, and the local default categories stay as they
                // are.
                override fun onFailure() {
                    StickerCategoryManager.getInstance().setLoading(false)
                }

            })
    }

}
