/*
 * Holds the app's filter catalog and selection state as static lists, and builds filter objects
 * for a chosen entry. The static initializer fills the category lists and joins the non-art
 * categories into allFilters. It then seeds visibleFilters and the last-used name from
 * preferences. visibleFilters is rebuilt as user filters followed by built-ins whenever user
 * filters change, and every position-based select and create call indexes into it. Art filters
 * form a separate list with their own selection and their own factory, createGpuFilter. Selection
 * is a flag on each bean, while the last-used name is kept in memory and in preferences and is
 * resolved back to an index by name.
 */
package com.video.master.image.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.application.AppCore;
import com.video.master.function.WowFunction;
import com.video.master.function.TrackedFunction;
import com.video.master.function.rate.RateManager;
import com.video.master.gpuimage.filter.PosterizeFilter;
import com.video.master.gpuimage.filter.ConvolutionFilter;
import com.video.master.gpuimage.filter.SketchFilter;
import com.video.master.gpuimage.filter.AdjustableGroupFilter;
import com.video.master.gpuimage.filter.MixFilter;
import com.video.master.gpuimage.filter.ComposedGroupFilter;
import com.video.master.gpuimage.filter.AlphaFilter;
import com.video.master.gpuimage.filter.EmbossFilter;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.KuwaharaFilter;
import com.video.master.gpuimage.filter.BitmapFilter;
import com.video.master.utils.ListUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterManager {
    /**
     * The list that getFilter, selectFilter, getSelectedIndex and createBitmapFilter address by
     * position: userFilters first, then allFilters, so each built-in index shifts by the number of
     * user filters.
     */
    private static List<FilterBean> visibleFilters = new ArrayList<>();
    /**
     * Filters added through addUserFilter; each one's getPath is loaded as an image by
     * createBitmapFilter.
     */
    private static List<FilterBean> userFilters = new ArrayList<>();
    /**
     * Built-ins in the order vintage, clean, cinematic, film, tint (43 beans); art filters are
     * kept out of it.
     */
    private static List<FilterBean> allFilters = new ArrayList<>();

    private static List<FilterBean> vintageFilters = new ArrayList<>();
    private static List<FilterBean> cleanFilters = new ArrayList<>();

    private static List<FilterBean> tintFilters = new ArrayList<>();

    private static List<FilterBean> cinematicFilters = new ArrayList<>();

    private static List<FilterBean> filmFilters = new ArrayList<>();
    private static List<FilterBean> artFilters = new ArrayList<>();

    /**
     * Sits at index 0 of vintageFilters and so of allFilters; createBitmapFilter recognises it by
     * reference, not by index.
     */
    private static final FilterBean originalFilter = new FilterBean(0,0,"filter_original",0,null);

    /**
     * A separate instance from originalFilter, so selection flags set on the art list and on the
     * visible list stay independent.
     */
    private static final FilterBean originalArtFilter = new FilterBean(0,0,"filter_original",0,null);

    static {
        // Needs the application instance to exist when this class is first touched, since the
        // static block reads resources and preferences through it.
        originalFilter.setLocal(true);
        originalFilter.setName(WowApplication.getApplication().getString(R.string.filter_original));
        originalFilter.setNameResId(WowApplication.getApplication().getResources().getIdentifier(
                "filter_original", "string", "com.video.master"));
        originalFilter.setFilterId(0L);

        originalArtFilter.setLocal(true);
        originalArtFilter.setName(WowApplication.getApplication().getString(R.string.filter_original));
        originalArtFilter.setNameResId(WowApplication.getApplication().getResources().getIdentifier(
                "filter_original", "string", "com.video.master"));
        originalArtFilter.setFilterId(0L);

        // The second constructor argument follows the list a bean goes into: 0 for vintage and
        // clean, 3 cinematic, 4 film, 2 tint, 5 art.
        vintageFilters.add(originalFilter);
        vintageFilters.add(new FilterBean(101L, 0, "filter_1970s", R.drawable.filter_1970s, WowFunction.Filter1970s));
        vintageFilters.add(new FilterBean(102L, 0, "filter_mint", R.drawable.filter_mint, WowFunction.FilterMint));
        vintageFilters.add(new FilterBean(103L, 0, "filter_analog_story", R.drawable.filter_analog_story, WowFunction.FilterAnalogStory));
        vintageFilters.add(new FilterBean(104L, 0, "filter_vintage", R.drawable.filter_vintage, WowFunction.FilterVintage));
        vintageFilters.add(new FilterBean(105L, 0, "filter_lips", R.drawable.filter_lips, WowFunction.FilterLips, true));
        vintageFilters.add(new FilterBean(106L, 0, "filter_vibrant", R.drawable.filter_vibrant, WowFunction.FilterVibrant, true));


        cleanFilters.add(new FilterBean(107L, 0, "filter_clean", R.drawable.filter_clean, WowFunction.FilterClean));
        cleanFilters.add(new FilterBean(108L, 0, "filter_alchemy", R.drawable.filter_alchemy, WowFunction.FilterAlchemy));
        cleanFilters.add(new FilterBean(109L, 0, "filter_movie_star", R.drawable.filter_movie_star, WowFunction.FilterMovieStar, true));
        cleanFilters.add(new FilterBean(110L, 0, "filter_sweet_pink", R.drawable.filter_sweet_pink, WowFunction.FilterSweetPink, true));
        cleanFilters.add(new FilterBean(111L, 0, "filter_vibrant_og", R.drawable.filter_vibrant_og, WowFunction.FilterVibrantOg, true));

        cleanFilters.add(new FilterBean(112L, 0, "filter_pro_portrait", R.drawable.filter_pro_color, WowFunction.FilterProPortrait, true));
        cleanFilters.add(new FilterBean(113L, 0, "filter_tint", R.drawable.filter_tint, WowFunction.FilterTint, true));


        cinematicFilters.add(new FilterBean(114L, 3, "filter_cinerama", R.drawable.filter_teatime, WowFunction.FilterCinerama));
        cinematicFilters.add(new FilterBean(115L, 3, "filter_blue_sky", R.drawable.filter_blue_sky, WowFunction.FilterBlueSky));
        cinematicFilters.add(new FilterBean(116L, 3, "filter_impression", R.drawable.filter_impression, WowFunction.FilterImpression));
        cinematicFilters.add(new FilterBean(117L, 3, "filter_vast", R.drawable.filter_vast, WowFunction.FilterVast, true));
        cinematicFilters.add(new FilterBean(118L, 3, "filter_ocean", R.drawable.filter_ocean, WowFunction.FilterOcean, true));
        cinematicFilters.add(new FilterBean(119L, 3, "filter_street", R.drawable.filter_street, WowFunction.FilterStreet, true));
        cinematicFilters.add(new FilterBean(120L, 3, "filter_field", R.drawable.filter_field, WowFunction.FilterField));
        cinematicFilters.add(new FilterBean(121L, 3, "filter_pro_color", R.drawable.filter_pro_color, WowFunction.FilterProColor));
        cinematicFilters.add(new FilterBean(122L, 3, "filter_sunny", R.drawable.filter_sunny, WowFunction.FilterSunny, true));
        cinematicFilters.add(new FilterBean(123L, 3, "filter_natural", R.drawable.filter_natural, WowFunction.FilterNatural, true));
        cinematicFilters.add(new FilterBean(124L, 3, "filter_cinema_r2", R.drawable.filter_cinema_r2, WowFunction.FilterCinemaR2, true));
        cinematicFilters.add(new FilterBean(125L, 3, "filter_polaroid", R.drawable.filter_polaroid, WowFunction.FilterPolariod, true));

        filmFilters.add(new FilterBean(126L, 4, "filter_film_r1", R.drawable.filter_film_r1, WowFunction.FilterFilmR1));
        filmFilters.add(new FilterBean(127L, 4, "filter_subtle_fade", R.drawable.filter_subtle_fade, WowFunction.FilterSubtleFade));
        filmFilters.add(new FilterBean(128L, 4, "filter_film_r2", R.drawable.filter_film_r2, WowFunction.FilterFilmR2));
        filmFilters.add(new FilterBean(129L, 4, "filter_color_film", R.drawable.filter_color_film, WowFunction.FilterColorFilm));
        filmFilters.add(new FilterBean(130L, 4, "filter_cinema_r3", R.drawable.filter_cinema_r3, WowFunction.FilterCinemaR3, true));
        filmFilters.add(new FilterBean(131L, 4, "filter_film_r3", R.drawable.filter_film_r3, WowFunction.FilterFilmR3, true));
        filmFilters.add(new FilterBean(132L, 4, "filter_coffee", R.drawable.filter_coffee, WowFunction.FilterCoffee, true));
        filmFilters.add(new FilterBean(133L, 4, "filter_memory", R.drawable.filter_memory, WowFunction.FilterMemory, true));
        filmFilters.add(new FilterBean(134L, 4, "filter_pro_bw", R.drawable.filter_pro_bw, WowFunction.FilterProBw, true));

        tintFilters.add(new FilterBean(135L, 2, "filter_blue_only", R.drawable.filter_blue, WowFunction.FilterBlueOnly));
        tintFilters.add(new FilterBean(136L, 2, "filter_brown", R.drawable.filter_brown, WowFunction.FilterBrown));
        tintFilters.add(new FilterBean(137L, 2, "filter_yellow_only", R.drawable.filter_yellow, WowFunction.FilterYellow));
        tintFilters.add(new FilterBean(138L, 2, "filter_hulk", R.drawable.filter_hulk, WowFunction.FilterHulk));
        tintFilters.add(new FilterBean(139L, 2, "filter_horror", R.drawable.filter_horror, WowFunction.FilterHorror, true));
        tintFilters.add(new FilterBean(140L, 2, "filter_alien", R.drawable.filter_alien, WowFunction.FilterAlien, true));
        tintFilters.add(new FilterBean(141L, 2, "filter_devil", R.drawable.filter_terror, WowFunction.FilterDevil, true));
        tintFilters.add(new FilterBean(142L, 2, "filter_thriller", R.drawable.filter_darkness, WowFunction.FilterThriller, true));

        // Position 0 of artFilters is the original slot, which createGpuFilter maps to noFilter.
        artFilters.add(originalArtFilter);
        artFilters.add(new FilterBean(143L, 5, "art_filter_smoothtoon", WowFunction.ArtFilterSmoothToon, 0.1f,3.0f,3.0f, true));
        artFilters.add(new FilterBean(144L, 5, "art_filter_threshold_edge", WowFunction.ArtFilterthresholdEdge, 1.0f,6.0f,6.0f, false));
        artFilters.add(new FilterBean(145L, 5, "art_filter_emboss", WowFunction.ArtFilterEmboss, 0.0f,4.0f,4.0f, false));
        artFilters.add(new FilterBean(146L, 5, "art_filter_kuwahara", WowFunction.ArtFilterKuwahara, 2.0f,5.0f,5.0f, true));
        artFilters.add(new FilterBean(147L, 5, "art_filter_sketch", WowFunction.ArtFilterSketch, 1.0f,6.0f,6.0f, true));
        artFilters.add(new FilterBean(148L, 5, "art_filter_posterize", WowFunction.ArtFilterPosterize, 1.0f,5.0f,1.0f, true));
        artFilters.add(new FilterBean(149L, 5, "art_filter_convolution", WowFunction.ArtFilterConvolution, 4.0f,9.0f,9.0f, true));
        artFilters.add(new FilterBean(150L, 5, "art_filter_sobel_edge", WowFunction.ArtFiltersobelEdge, 0.5f,0.9f,0.9f, true));

        // The order of these addAll calls fixes each built-in's index: vintage at 0 to 6, clean 7
        // to 13, cinematic 14 to 25, film 26 to 34, tint 35 to 42.
        allFilters.addAll(vintageFilters);
        allFilters.addAll(cleanFilters);
        allFilters.addAll(cinematicFilters);
        allFilters.addAll(filmFilters);
        allFilters.addAll(tintFilters);
        // Runs before the copy below, so visibleFilters starts from allFilters as it stands after
        // this call.
        RateManager.getInstance().filterBeans(allFilters);
        visibleFilters.addAll(allFilters);
        // With no saved preference the name falls back to "Original".
        lastUsedFilterName = AppCore.getInstance().getPrefs().getString("last_using_filter", "Original");
    }



    /**
     * Returns the list object itself, not a copy, as do the other list getters here.
     */
    public static List<FilterBean> getVintageFilters() {
        return vintageFilters;
    }


    /**
     * Compares by name against the flagged bean's name. When nothing is flagged, getSelectedIndex
     * gives 0, which is the first user filter whenever any exist, so this then returns true.
     */
    public static boolean isUserFilterSelected() {
        String selectedFilterName = getSelectedFilterName();
        for (int i = 0; i < userFilters.size(); ++i) {
            if (userFilters.get(i).getName().equals(selectedFilterName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the name of the flagged bean, or of index 0 when none is flagged, both in memory and
     * under "last_using_filter".
     */
    public static void saveLastUsedFilter() {
        lastUsedFilterName = visibleFilters.get(getSelectedIndex()).getName();
        AppCore.getInstance().getPrefs().putString("last_using_filter", lastUsedFilterName);
    }

    /**
     * Resets visible filters only; art filter intensities are left as they are.
     */
    public static void resetIntensity() {
        for (FilterBean bean : visibleFilters) {
            if (bean != null) {
                bean.setIntensity(1f);
            }
        }
    }

    /**
     * Looks the original up by the literal name "Original"; indexOfFilter returns 0 when no name
     * matches.
     */
    public static void selectOriginal() {
        selectFilter(indexOfFilter("Original"));
    }

    /**
     * Wraps around: with no user filters the last index is 42, so the next after 42 is 0.
     */
    public static void selectNextFilter() {
        if (getSelectedIndex() < visibleFilters.size() - 1) {
            selectFilter(getSelectedIndex() + 1);
        } else {
            selectFilter(0);
        }
    }

    /**
     * Wraps the other way: from index 0 it selects the last visible filter.
     */
    public static void selectPreviousFilter() {
        if (getSelectedIndex() > 0) {
            selectFilter(getSelectedIndex() - 1);
        } else {
            selectFilter(visibleFilters.size() - 1);
        }
    }

    /**
     * Clears every art flag first, so an index that yields no bean leaves no art filter selected.
     */
    public static void selectArtFilter(int index) {
        for (FilterBean bean : artFilters) {
            if (bean != null) {
                bean.setSelected(false);
            }
        }

        FilterBean bean = ListUtils.getOrNull(artFilters, index);
        if (bean != null) {
            bean.setSelected(true);
        }
    }

    /**
     * Deselects all first so at most one bean carries the flag. index must lie in 0..size-1;
     * otherwise get throws after every flag has already been cleared.
     */
    public static void selectFilter(int index) {
        for (FilterBean bean : visibleFilters) {
            if (bean != null) {
                bean.setSelected(false);
            }
        }

        FilterBean bean = visibleFilters.get(index);
        if (bean != null) {
            bean.setSelected(true);
        }
    }

    /**
     * Selection flags live on the beans, so a selected bean stays selected across a rebuild even
     * though its index moves.
     */
    private static void rebuildFilterList() {
        visibleFilters.clear();
        visibleFilters.addAll(userFilters);
        visibleFilters.addAll(allFilters);
    }

    public static void addUserFilter(FilterBean item) {
       userFilters.add(item);
       rebuildFilterList();
    }

    public static void clearUserFilters() {
        userFilters.clear();
        rebuildFilterList();
    }

    /**
     * Callers changing this list directly bypass rebuildFilterList.
     */
    public static List<FilterBean> getVisibleFilters() {
        return visibleFilters;
    }

    /**
     * Builds a filter for an art-list position. Out-of-range positions and effects with no branch
     * below get a plain ImageFilter. Example: position 4 is bean 146, whose effect is
     * ArtFilterKuwahara, giving a KuwaharaFilter at that bean's intensity.
     */
    @SuppressLint("CheckResult")
    public static ImageFilter createGpuFilter(Context context, int position) {
        // Position 0, the slot of originalArtFilter in artFilters, returns the shared noFilter.
        // Art positions do not shift with the number of user filters.
        if (position == 0) {
            return noFilter;
        }

        TrackedFunction effect = null;
        FilterBean filterBean = getArtFilter(position);

        ImageFilter imageFilter = new ImageFilter();
        if (filterBean != null) {
            effect = filterBean.getEffect();

            if (effect == WowFunction.ArtFilterSmoothToon) {
                imageFilter = new AdjustableGroupFilter();
            }
            else if(effect == WowFunction.ArtFilterToon) {
                imageFilter = new AlphaFilter();
            }
            else if(effect == WowFunction.ArtFilterKuwahara) {
                imageFilter = new KuwaharaFilter();
            }
            else if(effect == WowFunction.ArtFilterSketch) {
                imageFilter = new SketchFilter();
            }
            else if(effect == WowFunction.ArtFiltersobelEdge) {
                imageFilter = new MixFilter();
            } else if(effect == WowFunction.ArtFilterthresholdEdge) {
                imageFilter = new ComposedGroupFilter();
            }
            else if(effect == WowFunction.ArtFilterPosterize) {
                imageFilter = new PosterizeFilter();
            }
            else if(effect == WowFunction.ArtFilterEmboss) {
                imageFilter = new EmbossFilter();
            }
            else if(effect == WowFunction.ArtFilterConvolution) {
                imageFilter = new ConvolutionFilter();
            }
        }

        float intensity = 1f;
        if (filterBean != null) {
            intensity = filterBean.getIntensity();
        }
        // Applied after the type is chosen, so the plain fallback filter gets the intensity too (1
        // when no bean was found).
        imageFilter.setIntensity(intensity);

        return imageFilter;
    }

    /**
     * Bounds-checked: with nine art beans, indices 0 to 8 return a bean and anything else returns
     * null.
     */
    public static FilterBean getArtFilter(int index) {
        if (index < 0 || index > artFilters.size() - 1) {
            return null;
        }
        return artFilters.get(index);
    }

    /**
     * Returns the first name match; an unknown name gives 0, the original art slot.
     */
    public static int indexOfArtFilter(String filterName) {
        for (FilterBean bean : artFilters) {
            if (bean != null && bean.getName().equals(filterName)) {
                return artFilters.indexOf(bean);
            }
        }

        return 0;
    }

    /**
     * Resolves the shared last-used name, which saveLastUsedFilter takes from the visible list,
     * against art names; a name with no art match gives 0.
     */
    public static int getSelectedArtFilterIndex() {
        return indexOfArtFilter(lastUsedFilterName);
    }

    /**
     * Returns "" for an out-of-range index or a null entry, never null.
     */
    public static String getArtFilterName(int index) {
        if (index < artFilters.size() && index >= 0) {
            FilterBean bean = artFilters.get(index);
            if (bean != null) {
                return bean.getName();
            }
        }
        return "";
    }

    /**
     * One shared instance handed out by both factories for the original slots, so anything a
     * caller sets on it is seen by every other holder.
     */
    public static final ImageFilter noFilter = new ImageFilter();

    public static List<FilterBean> getArtFilters() {
        return artFilters;
    }

    /** The built-in filters of every category, without the user's own. */
    public static List<FilterBean> getAllFilters() {
        return allFilters;
    }

    public static List<FilterBean> getTintFilters() {
        return tintFilters;
    }

    /**
     * Example with one user filter (44 visible): position 0 loads that filter's path, position 1
     * is originalFilter and gives noFilter, position 2 decodes the 1970s drawable, and position 44
     * has no url and falls back.
     */
    @SuppressLint("CheckResult")
    public static ImageFilter createBitmapFilter(final Context context, final int position) {
        int length = userFilters.size();
        // Negative positions and the original filter never reach the lookups below and get the
        // shared noFilter.
        if (position < 0 || getFilter(position) == originalFilter) {
            return noFilter;
        } else {
            String url = null;
            // Only user filter positions take a path; built-in and out-of-range positions leave
            // url null.
            if (position < length)     {
                url = userFilters.get(position).getPath();
            }
            final BitmapFilter bitmapFilter = new BitmapFilter();
            if (position < length || position >= visibleFilters.size() || position < 0) {
                // User filters load their bitmap from a path; anything else falls back to the last used filter
                if (url == null) {
                    // Resolves lastUsedFilterName to an index by name and builds that filter
                    // instead.
                    return createBitmapFilter(context, getSelectedFilterIndex());
                }

                final String finalUrl = url;
                // The url is delivered on the main-thread scheduler and Glide loads it from there.
                // This method returns bitmapFilter before the bitmap has arrived, so its bitmap is
                // set later.
                Single.just(url).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        Glide.with(context).asBitmap().load(finalUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                bitmapFilter.setBitmap(resource);
                                // Intensity is read when the bitmap arrives, from the bean at this
                                // position at that moment, not when the filter was created.
                                FilterBean bean = getFilter(position);
                                float intensity = 1f;
                                if (bean != null) {
                                    intensity = bean.getIntensity();
                                }
                                bitmapFilter.setIntensity(intensity);
                            }
                        });
                    }
                });
            } else {
                // Built-in positions here lie in range, so getFilter returns the stored bean.
                FilterBean bean = getFilter(position);
                float intensity = 1f;
                if (bean != null) {
                    intensity = bean.getIntensity();
                }
                bitmapFilter.setIntensity(intensity);
                if (bean != null) {
                    // Decodes synchronously on the calling thread, so the bitmap is set before the
                    // filter is returned.
                    bitmapFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), bean.getResourcesId()));
                }
            }
            return bitmapFilter;
        }
    }

    /**
     * Finds the visible index whose name matches filterBean, which must be non-null. With no
     * match, i ends equal to visibleFilters.size(); createBitmapFilter treats that as out of range
     * and falls back to the last used filter.
     */
    public static ImageFilter createFilterFor(Context context, FilterBean filterBean) {
        int i = 0;
        Iterator it = visibleFilters.iterator();
        while (it.hasNext()) {
            FilterBean t = (FilterBean) it.next();
            if (t != null && t.getName().equals(filterBean.getName())) {
                break;
            }
            i++;
        }
        return createBitmapFilter(context, i);
    }

    /**
     * Bounds-checked like getArtFilter; an index outside 0..size-1 gives null.
     */
    public static FilterBean getFilter(int index) {
        if (index < 0 || index > visibleFilters.size() - 1) {
            return null;
        }
        return visibleFilters.get(index);
    }

    /**
     * Returns the first name match; an unknown name gives 0, which is originalFilter only when
     * there are no user filters.
     */
    public static int indexOfFilter(String filterName) {
        for (FilterBean bean : visibleFilters) {
            if (bean != null && bean.getName().equals(filterName)) {
                return visibleFilters.indexOf(bean);
            }
        }

        return 0;
    }

    /**
     * Works by the saved name rather than by selection flag, so it can differ from
     * getSelectedIndex.
     */
    public static int getSelectedFilterIndex() {
        return indexOfFilter(lastUsedFilterName);
    }

    /**
     * Returns "" for an out-of-range index or a null entry.
     */
    public static String getFilterName(int index) {
        if (index < visibleFilters.size() && index >= 0) {
            FilterBean bean = visibleFilters.get(index);
            if (bean != null) {
                return bean.getName();
            }
        }
        return "";
    }

    public static String getLastUsedFilterName() {
        return lastUsedFilterName;
    }

    /**
     * Shared by the visible and art lookups; written by the static block and by
     * saveLastUsedFilter.
     */
    private static String lastUsedFilterName;

    public static List<FilterBean> getCleanFilters() {
        return cleanFilters;
    }

    public static List<FilterBean> getFilmFilters() {
        return filmFilters;
    }

    public static List<FilterBean> getCinematicFilters() {
        return cinematicFilters;
    }

    /**
     * Returns the index of the first flagged bean. 0 stands both for "index 0 is selected" and for
     * "nothing is selected".
     */
    public static int getSelectedIndex() {
        int index = 0;
        for (FilterBean filterBean : visibleFilters) {
            if (filterBean != null && filterBean.isSelected()) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public static FilterBean getSelectedArtFilter() {
        for (FilterBean filterBean : artFilters) {
            if (filterBean != null &&
                    filterBean.isSelected()) {
                return filterBean;
            }
        }

        // Marks originalArtFilter, at index 0 of artFilters, selected as a side effect, so
        // getSelectedArtFilterPosition still reports 0 afterwards.
        originalArtFilter.setSelected(true);
        return originalArtFilter;
    }

    /**
     * Same rule as getSelectedIndex, applied to artFilters, and it sets no flag when nothing is
     * selected.
     */
    public static int getSelectedArtFilterPosition() {
        int index = 0;

        for (FilterBean filterBean : artFilters) {
            if (filterBean != null && filterBean.isSelected()) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public static FilterBean getSelectedFilter() {
        for (FilterBean filterBean : visibleFilters) {
            if (filterBean != null && filterBean.isSelected()) {
                return filterBean;
            }
        }
        // Marks originalFilter selected as a side effect, so getSelectedIndex then reports it.
        originalFilter.setSelected(true);
        return originalFilter;
    }

    /**
     * Uses the selection flag, so with nothing selected it names whatever sits at index 0.
     */
    public static String getSelectedFilterName() {
        return getFilterName(getSelectedIndex());
    }

    /**
     * Adding to this list directly does not rebuild visibleFilters; addUserFilter does.
     */
    public static List<FilterBean> getUserFilters() {
        return userFilters;
    }
}
