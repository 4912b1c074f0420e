/*
 * Assigns a punk scene type to each clip from its position in the combined list of earlier and new
 * clips. The first three positions get the head scene and the two fixed effect scenes. Later
 * images cycle through four picture scenes and later videos through two video scenes. Merge and
 * convert both run through assignThemes, which returns only the new clips, after resetting their
 * adjustments, setting their theme type and, for images, their trim length.
 */
package com.video.master.function.edit.keytheme.shorttheme.punk;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter;
import com.video.master.utils.ListUtils;
import com.video.master.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class PunkThemeDataConverter implements ThemeDataConverter {
    /**
     * Cycled for images from position 3 on; the counter restarts whenever a video breaks the run.
     */
    private static final KeyThemeFunctionType[] picPresets = {
            KeyThemeFunctionType.PunkSceneEffectPic1,
            KeyThemeFunctionType.PunkSceneEffectPic2,
            KeyThemeFunctionType.PunkSceneEffectPic3,
            KeyThemeFunctionType.PunkSceneEffectPic4,
    };
    private static final KeyThemeFunctionType[] effectPresets = {
            KeyThemeFunctionType.PunkSceneEffect1,
            KeyThemeFunctionType.PunkSceneEffect2,
    };

    private List<MediaClip> assignThemes(List<? extends MediaClip> old, List<? extends MediaClip> newClips) {
        // With no earlier clips every clip counts as new; this flag also keeps old.size() from
        // being read when old is null.
        boolean hasPreviousData = !ListUtils.isEmpty(old);

        // Old clips come first, so new clips continue the position sequence after them. With 3 old
        // clips, the first new one is at position 3 and never gets the head scene.
        List<MediaClip> lst = new ArrayList<>();
        if (old != null) {
            lst.addAll(old);
        }
        if (newClips != null) {
            lst.addAll(newClips);
        }
        List<MediaClip> result = new ArrayList<>();

        int picEffectIndex = 0;
        int nonPicEffectIndex = 0;
        for (int i = 0; i < lst.size(); i++) {
            MediaClip editInfo = lst.get(i);

            KeyThemeFunctionType type;
            if (i == 0) {
                type = KeyThemeFunctionType.PunkSceneHead;
            } else if (i == 1) {
                type = KeyThemeFunctionType.PunkSceneEffect1;
            } else if (i == 2) {
                // 这两个场景有固定的顺序，即先1，后2，interesting
                type = KeyThemeFunctionType.PunkSceneEffect2;
            } else {
                // Positions 3..7 as image, image, video, image, image get Pic1, Pic2, Effect1,
                // Pic1, Pic2, because switching media kind resets the other counter.
                if (editInfo.isImage()) {
                    type = picPresets[(picEffectIndex++) % picPresets.length];
                    nonPicEffectIndex = 0;
                } else {
                    type = effectPresets[(nonPicEffectIndex++) % effectPresets.length];
                    picEffectIndex = 0;
                }
            }

            // Earlier clips only advance the positions and counters; they keep their settings and
            // are left out of the result.
            if (!hasPreviousData || (i > old.size() - 1)) {
                editInfo.getEffects().resetAdjustValues();
                editInfo.setThemeType(type);

                LogUtils2.debug("PunkThemeDataConverter", i + ", apply theme:" + type);

                if (editInfo.isImage()) {
                    // Images take their length from the scene type, its duration multiplied by
                    // 1000; videos keep their trim.
                    editInfo.getTrim().setDuration(type.getDuration() * 1000L);
                }

                result.add(editInfo);
            }
        }
        return result;
    }

    @Override
    public List<MediaClip> prepareEditInfo(List<? extends MediaClip> list) {
        return ThemeDataConverter.DefaultImpls.prepareEditInfo(this, list);
    }

    @Override
    public List<MediaClip> mergeEditInfo(List<? extends MediaClip> oldList, List<? extends MediaClip> newList) {
        return assignThemes(oldList, newList);
    }

    @Override
    public List<MediaClip> convertEditInfo(List<? extends MediaClip> list) {
        // Converting treats every clip as new, so the themes start again from the head scene.
        return assignThemes(null, list);
    }
}
