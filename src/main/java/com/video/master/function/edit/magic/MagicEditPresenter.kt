/*
 * Sorts gif beans by category on a background thread, then publishes the sorted items and each
 * category's start position through LiveData. loadItems runs sortAndGroup on the io scheduler and
 * hands its pair to publishResult, which updates the two lists that getItems and getCategories
 * expose. The presenter observes the given lifecycle so that pending loads are disposed on
 * destroy.
 */
package com.video.master.function.edit.magic

import androidx.collection.ArraySet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

class MagicEditPresenter(owner: Lifecycle) : LifecycleObserver {

    private val disposables: CompositeDisposable = CompositeDisposable()

    private val mutableItems = MutableLiveData<List<MagicGifBean>>()
    private val mutableCategories = MutableLiveData<List<MagicCategoryBean>>()

    private val items: LiveData<List<MagicGifBean>> = mutableItems
    private val categories: LiveData<List<MagicCategoryBean>> = mutableCategories

    init {
        // Without this registration onDestroy never runs, and an unfinished load could still post
        // results after the owner is gone.
        owner.addObserver(this)
    }

    fun getCategories(): LiveData<List<MagicCategoryBean>> = categories

    fun getItems(): LiveData<List<MagicGifBean>> = items

    /**
     * Sorts the caller's list in place and may rewrite the beans' extra fields; each call starts
     * its own chain.
     */
    fun loadItems(data: List<MagicGifBean>) {
        val disposable = Observable.just(data)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // The cast needs data to be a mutable list at runtime, because sortAndGroup sorts
                // it in place.
                sortAndGroup(it as MutableList<MagicGifBean>)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                publishResult(it)
            }
        disposables.add(disposable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Disposing here stops any chain that is still running, so nothing is posted after
        // destroy.
        disposables.clear()
    }


    private fun publishResult(pair: Pair<MutableList<MagicGifBean>, List<MagicCategoryBean>>) {
        mutableItems.postValue(pair.first)
        mutableCategories.postValue(pair.second)
    }


    companion object {
        private fun sortAndGroup(data: MutableList<MagicGifBean>): Observable<Pair<MutableList<MagicGifBean>, List<MagicCategoryBean>>> {

            // Items are ordered by rank, then by where their category first appears, so the items
            // of each category are contiguous and categories of equal rank keep their input order.
            val firstIndex = HashMap<String?, Int>()
            data.forEachIndexed { index, t -> firstIndex.getOrPut(t.extra) { index } }
            Collections.sort(data) { t1, t2 ->
                val byRank = compareByCategory(t1, t2)
                // For extras music, apple, news, null the ranks are -1, 1, 0, 3, which gives
                // music, news, apple, null; the first-index tie-break only orders categories of
                // equal rank.
                if (byRank != 0) byRank else firstIndex.getValue(t1.extra).compareTo(firstIndex.getValue(t2.extra))
            }

            val set = ArraySet<String>()
            val groups = ArrayList<MagicCategoryBean>()

            data.forEachIndexed { index, t ->
                if (t.extra.isNullOrBlank()) {
                    // Null and blank categories all become BLANK, and the sort has already put
                    // them last, so they form a single final group.
                    t.extra = "BLANK"
                }
                val category = t.extra
                if (!set.contains(category)) {
                    set.add(category)
                    // startPos is the sorted index of the category's first item: in the example
                    // above, music is 0, news 1, apple 2 and BLANK 3.
                    groups.add(MagicCategoryBean(category, index))
                }
            }

            return Observable.just(Pair(data, groups))
        }

        private fun compareByCategory(t1: MagicGifBean, t2: MagicGifBean): Int {
            // Categories starting with 'm', 'n', 'a' come first, blank ones last
            fun rank(category: String?): Int {
                return when {
                    // Null, blank or empty strings rank 3.
                    category.isNullOrBlank() -> {
                        3
                    }
                    else -> {
                        when (category?.lowercase(Locale.getDefault())?.firstOrNull()) {
                            'm' -> -1
                            'n' -> 0
                            'a' -> 1
                            else -> 2
                        }
                    }
                }
            }
            return rank(t1.extra).compareTo(rank(t2.extra))
        }

    }
}
