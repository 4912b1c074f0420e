/*
 * Keeps the glitch effects a user lays over a video timeline and turns them into time-gated image
 * filters inside a shared FilterGroup. addGlitch opens a record at the playback time and previews
 * its filter. addRecord closes that record, appends it to addedRecords and runs the rebuild that
 * every change uses: release old filters, settle overlaps between different glitches into
 * mergedRecords, group those by glitch into records with interval lists, build one filter per
 * record and install them. setFilterGroup must run before any add, and addGlitch before addRecord,
 * because both rely on lateinit state.
 */
package com.video.master.function.edit.glitch

import android.opengl.GLSurfaceView
import android.util.ArrayMap
import android.util.Pair
import com.video.master.function.edit.glitch.data.GlitchRecord
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.utils.log.DebugLog
import java.lang.ref.SoftReference

object GlitchEditManager {
    private val filters = ArrayMap<Long, ImageFilter>()
    private val filterFactory = GlitchFilterFactory()
    /**
     * One record per glitch type, each holding its merged [start, end] pairs in timeList;
     * buildFilters reads only this list.
     */
    private val records = ArrayList<GlitchRecord>()
    /**
     * Committed segments in the order they were added; every rebuild starts from this list, and
     * undoAdd removes from it.
     */
    private val addedRecords = ArrayList<GlitchRecord>()
    /**
     * Snapshot taken by backupRecords that shares the record objects; merging works on copies, so
     * it does not alter them.
     */
    private val bakRecords = ArrayList<GlitchRecord>()
    private val mergedRecords = ArrayList<GlitchRecord>()

    private var isPlaying = false
    private var isLoading = false
    private var isEditing = false
    /**
     * Set once addRecord has queued the preview filter's destroy, so setFilterForPreview does not
     * queue it again.
     */
    private var previewReleased = false

    private lateinit var glSurfaceView: SoftReference<GLSurfaceView>
    private lateinit var filterGroup: FilterGroup
    private lateinit var curRecord: GlitchRecord
    private lateinit var curRecordBak: GlitchRecord
    private lateinit var filterForPreview: ImageFilter

    fun setEditing(isEditing: Boolean) {
        this.isEditing = isEditing
    }

    fun isEditingFlag() = isEditing

    fun setCurRecord(glitchRecord: GlitchRecord) {
        curRecord = glitchRecord
    }

    fun setCurRecordBak(glitchRecord: GlitchRecord) {
        curRecordBak = glitchRecord
    }

    fun getCurRecord() = curRecord

    fun getCurRecordBak() = curRecordBak
    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    fun isLoadingFlag() = isLoading

    fun setGLSurfaceView(view: SoftReference<GLSurfaceView>) {
        this.glSurfaceView = view
    }

    fun getGLSurfaceView() = glSurfaceView

    /**
     * releaseFilters first takes all built filters out of the group, so only the new preview
     * filter is in the group until the next rebuild. The old preview filter is removed, and its
     * destroy is queued on the GL thread unless addRecord already queued it.
     */
    private fun setFilterForPreview(filter: ImageFilter) {
        releaseFilters()
        if (this::filterForPreview.isInitialized) {
            val oldFilter = filterForPreview
            filterGroup.removeFilter(oldFilter)
            if (!previewReleased && this::glSurfaceView.isInitialized && glSurfaceView.get() != null) {
                glSurfaceView.get()!!.queueEvent {
                    releaseFilter(oldFilter)
                }
            }
        }
        this.filterForPreview = filter
        previewReleased = false
        filterGroup.addFilter(filter)
    }

    fun setPlaying(isPlaying: Boolean) {
        this.isPlaying = isPlaying
    }

    fun isPlaying() = isPlaying

    fun isPlayingFlag() = isPlaying

    /**
     * Start and end both begin at the elapsed time; addRecord sets the real end later.
     */
    fun addGlitch(glitchType: GlitchType, elapsedTime: Int) {
        setCurRecord(GlitchRecord())
        getCurRecord().apply {
            glitch = glitchType
            curStartTime = elapsedTime.toLong()
            curEndTime = elapsedTime.toLong()
        }
        setFilterForPreview(filterFactory.createFilter(glitchType))
    }

    fun setFilterGroup(filterGroup: FilterGroup) {
        this.filterGroup = filterGroup
        refreshFilterGroup()
    }

    private fun refreshFilterGroup() {
        DebugLog.debug("Glitch", "本次添加的毛刺列表=${filters}")
        filterGroup.addFilters(filters.values.toList())
    }

    fun clearAll() {
        bakRecords.clear()
        addedRecords.clear()
        records.clear()
        mergedRecords.clear()
        filters.clear()
    }

    /**
     * After a rebuild, curRecord moves to the last remaining added record, so repeated calls undo
     * in reverse order. Once the list is empty, curRecord still holds the removed record, so
     * further calls find nothing and do nothing.
     */
    fun undoAdd() {
        if (addedRecords.remove(curRecord)) {
            mergedRecords.clear()
            records.clear()
            releaseFilters()
            mergeAddedRecords()
            mergeRecords()
            buildFilters()
            refreshFilterGroup()
            if (addedRecords.size != 0) {
                curRecord = addedRecords[addedRecords.size - 1]
            }
        }
    }

    /**
     * For example, timeList [[0,200],[500,900]] gives a filter with intervals (0,200) and
     * (500,900).
     */
    private fun buildFilters() {
        for (record in records) {
            val intervals = ArrayList<Pair<Long, Long>>()
            val filter = filterFactory.createFilter(record.glitch)
            for (arr in record.timeList) {
                intervals.add(Pair(arr[0], arr[1]))
            }
            filter.setIntervals(intervals)
            filters[record.time] = filter
        }
    }

    /**
     * The preview filter leaves the group and is destroyed on the GL thread. The full rebuild then
     * runs, so the committed segment shows through a built filter instead.
     */
    fun addRecord(currentTime: Int) {
        getCurRecord().curEndTime = currentTime.toLong()
        filterGroup.removeFilter(filterForPreview)
        if (this::glSurfaceView.isInitialized && glSurfaceView.get() != null) {
            val previewFilter = filterForPreview
            glSurfaceView.get()!!.queueEvent {
                releaseFilter(previewFilter)
            }
            previewReleased = true
        }
        addedRecords.add(getCurRecord())
        mergedRecords.clear()
        records.clear()
        releaseFilters()
        mergeAddedRecords()
        mergeRecords()
        buildFilters()
        refreshFilterGroup()
    }

    // 把同一种毛刺的记录合并成一条记录，时间段存入 intervals
    private fun mergeRecords() {
        // For each settled segment r, this either finds the record with the same glitch and merges
        // r into its intervals, or, after reaching the last record with no match, appends a new
        // record holding r's span.
        for (r in mergedRecords) {
            var recordFound = false
            for (record in records) {
                recordFound = record.glitch == r.glitch
                if (recordFound) {
                    // New intervals are collected aside and added after the loop, because adding
                    // to record.timeList while iterating it would throw
                    // ConcurrentModificationException.
                    val changedIntervals = HashSet<LongArray>()
                    //已经存在相同的毛刺,那么就合并到之前的记录中即可
                    for (interval in record.timeList) {
                        // Intervals disjoint from r are counted, overlapping ones are widened to
                        // cover r, and an interval that already contains r is left as it is. For
                        // example, [100,300] with r [250,400] becomes [100,400].
                        if (r.curEndTime <= interval[0]) {
                            changedIntervals.add(longArrayOf(r.curStartTime, r.curEndTime))
                        } else if (r.curStartTime >= interval[1]) {
                            changedIntervals.add(longArrayOf(r.curStartTime, r.curEndTime))
                        } else if (r.curStartTime >= interval[0] && r.curEndTime > interval[1]) {
                            interval[1] = r.curEndTime
                        } else if (r.curStartTime < interval[0] && r.curEndTime <= interval[1]) {
                            interval[0] = r.curStartTime
                        } else if (r.curStartTime < interval[0] && r.curEndTime > interval[1]) {
                            interval[0] = r.curStartTime
                            interval[1] = r.curEndTime
                        }
                    }
                    // r's span is appended only when it is disjoint from every interval; for
                    // example, [100,300] with r [500,600] adds [500,600]. LongArray compares by
                    // identity, so each disjoint interval counts once.
                    if (changedIntervals.size == record.timeList.size) record.timeList.add(longArrayOf(r.curStartTime, r.curEndTime))
                    break
                } else if (records.indexOf(record) == records.size - 1) {
                    //不存在相同的毛刺，那么新加一个记录，带interval
                    val newRecord = GlitchRecord().apply {
                        curStartTime = r.curStartTime
                        curEndTime = r.curEndTime
                        time = r.time
                        glitch = r.glitch
                    }
                    newRecord.timeList.add(longArrayOf(r.curStartTime, r.curEndTime))
                    records.add(newRecord)
                    break
                }
            }
            // When records is empty the loop above never runs, so the first segment creates the
            // first record here.
            if (records.size == 0) {
                val newRecord = GlitchRecord().apply {
                    curStartTime = r.curStartTime
                    curEndTime = r.curEndTime
                    time = r.time
                    glitch = r.glitch
                }
                newRecord.timeList.add(longArrayOf(r.curStartTime, r.curEndTime))
                records.add(newRecord)
            }

        }
    }

    fun getBakRecords() = bakRecords

    /**
     * queueEvent runs each destroy on the GL rendering thread, where the filter's GL objects live.
     * If there is no live view, the filter is only removed from the group.
     */
    private fun releaseFilters() {
        for (filter in filters.values) {
            filterGroup.removeFilter(filter)
            if (this::glSurfaceView.isInitialized && glSurfaceView.get() != null) {
                glSurfaceView.get()!!.queueEvent {
                    releaseFilter(filter)
                }
            }
        }
        filters.clear()
    }

    private fun releaseFilter(filter: ImageFilter) {
        filter.destroy()
    }

    private fun releasePreviewFilterStatic() {
        filterForPreview.destroy()
    }

    fun getRecords() = records

    /**
     * Drops the current edits, reloads the backup made by backupRecords, and rebuilds the filters
     * from it.
     */
    fun restoreRecords() {
        releaseFilters()
        addedRecords.clear()
        mergedRecords.clear()
        records.clear()
        addedRecords.addAll(bakRecords)
        if (this::curRecordBak.isInitialized) {
            setCurRecord(getCurRecordBak())
        }
        DebugLog.debug("Glitch", "bak=${bakRecords}, add=${addedRecords}")
        mergeAddedRecords()
        mergeRecords()
        buildFilters()
        refreshFilterGroup()
    }

    fun backupRecords() {
        bakRecords.clear()
        bakRecords.addAll(addedRecords)
        if (this::curRecord.isInitialized) {
            setCurRecordBak(getCurRecord())
        }
        DebugLog.debug("Glitch", "bak=${bakRecords}, add=${addedRecords}")
    }

    // 处理不同毛刺之间的时间重叠，time 更大的记录覆盖重叠部分
    private fun mergeAddedRecords() {
        // Each added record is copied into r, so merging leaves addedRecords untouched. The pieces
        // to add are gathered in newRecords because mergedRecords cannot grow while it is being
        // iterated.
        for (rAdd in addedRecords) {
            val r = GlitchRecord().apply {
                curStartTime = rAdd.curStartTime
                curEndTime = rAdd.curEndTime
                time = rAdd.time
                glitch = rAdd.glitch
            }
            val newRecords = HashSet<GlitchRecord>()
            for (existRecord in mergedRecords) {
                if (r.glitch != existRecord.glitch) {
                    // The spans are identical: the newer record takes over the existing segment's
                    // glitch and time, and r itself is not added.
                    if (r.curStartTime == existRecord.curStartTime && r.curEndTime == existRecord.curEndTime) {
                        if (r.time > existRecord.time) {
                            existRecord.glitch = r.glitch
                            existRecord.time = r.time
                        }
                    } else if (r.curStartTime >= existRecord.curEndTime) {
                        newRecords.add(r)
                    } else if (r.curEndTime <= existRecord.curStartTime) {
                        newRecords.add(r)
                    } else if (r.curStartTime == existRecord.curStartTime && r.curEndTime < existRecord.curEndTime) {
                        if (r.time > existRecord.time) {
                            existRecord.curStartTime = r.curEndTime
                            newRecords.add(r)
                        }
                    } else if (r.curStartTime > existRecord.curStartTime && r.curEndTime == existRecord.curEndTime) {
                        if (r.time > existRecord.time) {
                            existRecord.curEndTime = r.curStartTime
                            newRecords.add(r)
                        }
                    } else if (r.curStartTime > existRecord.curStartTime && r.curEndTime < existRecord.curEndTime) {
                        if (r.time > existRecord.time) {
                            val newR1 = GlitchRecord().apply {
                                curStartTime = existRecord.curStartTime
                                curEndTime = r.curStartTime
                                time = existRecord.time
                                glitch = existRecord.glitch
                            }
                            newRecords.add(newR1)
                            newRecords.add(r)
                            existRecord.curStartTime = r.curEndTime
                        }
                    } else if (r.curStartTime <= existRecord.curStartTime && r.curEndTime > existRecord.curEndTime) {
                        if (r.time > existRecord.time) {
                            existRecord.apply {
                                time = r.time
                                curStartTime = r.curStartTime
                                curEndTime = r.curEndTime
                                curStartTime = r.curStartTime
                                glitch = r.glitch
                            }
                        }
                    } else if (r.curStartTime > existRecord.curStartTime && r.curEndTime > existRecord.curEndTime) {
                        if (r.time > existRecord.time) {
                            newRecords.add(r)
                            existRecord.curEndTime = r.curStartTime
                        } else {
                            r.curStartTime = existRecord.curEndTime
                            newRecords.add(r)
                        }
                    } else if (r.curStartTime < existRecord.curStartTime && r.curEndTime > existRecord.curStartTime) {
                        if (r.time > existRecord.time) {
                            newRecords.add(r)
                            existRecord.curStartTime = r.curEndTime
                        } else {
                            r.curEndTime = existRecord.curStartTime
                            newRecords.add(r)
                        }
                    }
                } else {
                    // Segments of the same glitch are kept unchanged; mergeRecords joins their
                    // spans later.
                    newRecords.add(r)
                }

            }
            // The first added record has nothing to compare with, so it seeds mergedRecords.
            if (mergedRecords.size == 0) {
                mergedRecords.add(r)
            }
            mergedRecords.addAll(newRecords)
        }
    }

    fun hasPremiumRecord(): Boolean {
        return records.any { it.glitch.isPremium }
    }

}
