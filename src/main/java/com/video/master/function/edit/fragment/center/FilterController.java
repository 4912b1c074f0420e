/*
 * Routes filter choices and intensity changes from the edit panels to the first clip's filter
 * state, then hands the rebuilt root filter group to the video editor. Every filter-state call
 * goes through clips.get(0), so the list must hold at least one clip. Rate-locked entries are
 * refused: the rate dialog is shown instead.
 */
package com.video.master.function.edit.fragment.center;

import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.function.edit.artfilter.ArtFilterFactory;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;

import java.util.List;

public class FilterController {
    private final List<MediaClip> clips;
    private final VideoEditPlayerFragment fragment;

    public FilterController(VideoEditPlayerFragment controller, List<MediaClip> clips) {
        this.fragment = controller;
        this.clips = clips;
    }

    //应用滤镜
    private void applyFilter(int id) {
        FilterManager.getSelectedArtFilterIndex();
        // The index is stored first, so restoreFilter rebuilds the root group from the new state
        // before that group is handed to the editor. FilterManager's selection is updated last.
        clips.get(0).getFilterState().setIndex(id);
        FilterGroup group = fragment.getEditorParams().getRootGroup();
        clips.get(0).getFilterState().restoreFilter(group);
        fragment.getVideoEditor().setFilterGroup(fragment.getEditorParams().getRootGroup());
        FilterManager.selectArtFilter(id);
    }
    /**
     * A filter id of "none" removes the clip's art filter, and any other id replaces it with a
     * newly built one. Either way the editor gets the updated root group and the preview is
     * redrawn.
     */
    public void applyArtFilter(ArtFilterConfig filterConfig) {
        FilterGroup group = fragment.getEditorParams().getRootGroup();
        if ("none".equals(filterConfig.getFilterId())) {
            clips.get(0).getFilterState().clearFilter(group, fragment.getSurfaceView());
        } else {
            clips.get(0).getFilterState().replaceFilter(group, ArtFilterFactory.createFilter(filterConfig), fragment.getSurfaceView());
        }
        fragment.getVideoEditor().setFilterGroup(fragment.getEditorParams().getRootGroup());
        fragment.refreshPreview(false);
    }
    /**
     * When the art filter at index is rate-locked, shows the rate dialog and returns false.
     * Otherwise applies that index and returns true.
     */
    public boolean selectFilter(int index) {
        FilterBean entry = FilterManager.getArtFilters().get(index);
        if (entry.isLockForRate()) {
            fragment.showRateDialog();
            return false;
        }
        if (entry != null ) {
            if (entry.isLockForRate()) {
                fragment.showRateDialog();
                return false;
            }else {
                applyFilter(index);
                return true;
            }
        }else {
            applyFilter(index);
            return true;
        }
    }
    private void clearFilter(int id){

    }
    /**
     * Runs the same lock check against the visible filter list: a locked entry shows the dialog
     * and returns false, and any other entry returns true.
     */
    public boolean selectLocalFilter(int index) {
        FilterBean entry = FilterManager.getVisibleFilters().get(index);
        if (entry.isLockForRate()) {
            fragment.showRateDialog();
            return false;
        }
        if (entry != null ) {
            if (entry.isLockForRate()) {
                fragment.showRateDialog();
                return false;
            }else {
                clearFilter(index);
                return true;
            }
        }else {
            clearFilter(index);
            return true;
        }
    }
    public void resetFilter(int id) {
    }
    /**
     * Changes the intensity of the first clip's current filter, and does nothing when there is
     * none.
     */
    public void setIntensity(float percent) {
        ImageFilter filter = clips.get(0).getFilterState().getCurrentFilter();
        if (filter != null) {
            filter.setIntensity(percent);
        }
    }
    /**
     * Works like setIntensity but acts on the first clip's previous filter.
     */
    public void setSecondaryIntensity(float percent) {
        ImageFilter filter = clips.get(0).getFilterState().getPreviousFilter();
        if (filter != null) {
            filter.setIntensity(percent);
        }
    }

}
