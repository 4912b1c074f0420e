/*
 * Turns user actions in the video editor (trimming, stickers, text, music, magic effects, filters,
 * art, crop ratio, themes, split and save) into analytics events. Most methods build a
 * StatisticsEvent with a fixed event name, copy their arguments into its value, detail, extra and
 * other fields, and hand it to StatisticsTools.upload; some events with no fields, or only a
 * value, count or pair, use the shorter StatisticsTools calls instead. A few helpers are shared:
 * normalizeCode remaps entry codes for the art, filter and open-edit events; toStatCode maps a
 * WowFunction to a digit for the download results; the two ratio methods build the same labels
 * from a scale type and a crop ratio. Only reportSave reads outside state, the clip list in the
 * VideoEditDataManager singleton, so the methods can be called in any order.
 */
package com.video.master.function.edit;

import android.text.TextUtils;
import android.util.Pair;

import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.home.HomeStatistics;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

/**
 * Has no fields, and every method is static and builds its own event per call, so calls from
 * different screens share no state here.
 */
public class EditStatistics {

    /**
     * The sticker code is copied as is into value; no other field is set.
     */
    public static void reportStickerEdit(String stickerCode) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_sticker_edit");
        statEvent.value = stickerCode;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Both ints are written as decimal strings, duration into value and width into detail, e.g.
     * duration 3500 and width 720 upload "3500" and "720".
     */
    public static void reportTrimSave(int duration, int width) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_trim_save");
        statEvent.value = String.valueOf(duration);
        statEvent.detail = String.valueOf(width);
        StatisticsTools.upload(statEvent);
    }

    public static void reportTextEdit(String textCode) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_edit");
        statEvent.value = textCode;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The three numbers fill value, detail and extra in parameter order, e.g. cost 120, duration
     * 15000, size 4 upload "120", "15000" and "4".
     */
    public static void reportTrimUsed(long cost, long duration, int size) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_trim_used");
        statEvent.value = String.valueOf(cost);
        statEvent.detail = String.valueOf(duration);
        statEvent.extra = String.valueOf(size);
        StatisticsTools.upload(statEvent);
    }

    /**
     * String.valueOf on the float cost always keeps a decimal part, e.g. 1.5f gives "1.5" and 2f
     * gives "2.0"; the art id goes into other.
     */
    public static void reportArtUsed(String code, float cost, long artId) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_art_used");
        statEvent.value = code;
        statEvent.detail = String.valueOf(cost);
        statEvent.other = String.valueOf(artId);
        StatisticsTools.upload(statEvent);
    }

    /**
     * The three caller strings are copied unchanged into value, detail and other.
     */
    public static void reportStickerDelete(String code, String detail, String other) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_sticker_delete");
        statEvent.value = code;
        statEvent.detail = detail;
        statEvent.other = other;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The int filter type is not sent as a number: ShootStatistics.toFilterName turns it into a
     * name for extra, while cost goes to detail and id to other. reportFilterLeave uses the same
     * helper, so both events name filters the same way.
     */
    public static void reportFilterUsed(String code, int type, float cost, long id) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_filter_used");
        statEvent.value = code;
        statEvent.detail = String.valueOf(cost);
        statEvent.extra = ShootStatistics.toFilterName(type);
        statEvent.other = String.valueOf(id);
        StatisticsTools.upload(statEvent);
    }

    /**
     * The rotation float goes to extra, e.g. 90f gives "90.0", and the source string to other.
     */
    public static void reportStickerRotate(String code, String detail, float rotate, String from) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_sticker_rotate");
        statEvent.value = code;
        statEvent.detail = detail;
        statEvent.extra = String.valueOf(rotate);
        statEvent.other = from;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Same field layout as reportStickerRotate, with scale in extra instead of rotation; the order
     * in which the fields are assigned has no effect on what is sent.
     */
    public static void reportStickerLarge(String code, String detail, float scale, String from) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_sticker_large");
        statEvent.extra = String.valueOf(scale);
        statEvent.value = code;
        statEvent.detail = detail;
        statEvent.other = from;
        StatisticsTools.upload(statEvent);
    }

    // Event name read from the method name; paint key to value, paint name to detail.
    public static void reportMagicDownloadClick(String code, String name) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_magic_download_click");
        statEvent.value = code;
        statEvent.detail = name;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Code goes to value and the caller's detail string to detail.
     */
    public static void reportMagicLoadBack(String code, String detail) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_magic_load_back");
        statEvent.value = code;
        statEvent.detail = detail;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Category id goes to detail and sticker id to other, and extra stays unset.
     */
    public static void reportStickerChoose(String code, String cateId, String stickerId) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_sticker_choose");
        statEvent.value = code;
        statEvent.detail = cateId;
        statEvent.other = stickerId;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Events with no fields use either StatisticsTools.uploadEvent with a name or upload with a
     * bare StatisticsEvent; both forms appear side by side in this class.
     */
    public static void reportTrimLine() {
        StatisticsTools.uploadEvent("c000_edit_trim_line");
    }

    /**
     * The id must not be null, because normalizeCode calls equals on it first and would throw
     * NullPointerException before anything is sent. Example: id "10" is reported as "8", and "3"
     * stays "3".
     */
    public static void reportArtEnter(String id) {
        String code = normalizeCode(id);
        StatisticsTools.uploadWithValue("c000_edit_art_ent", code);
    }

    /**
     * Only detail and other are set; value is left as whatever StatisticsEvent starts with.
     */
    public static void reportMusicSortOp(String localIds, String bgId) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_sort_op");
        statEvent.detail = localIds;
        statEvent.other = bgId;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Same remapping as reportArtEnter, so a null code throws here too; e.g. "12" becomes "5" and
     * "7", which is not listed, is sent as "7".
     */
    public static void reportFilterEnter(String code) {
        code = normalizeCode(code);
        StatisticsTools.uploadWithValue("c000_edit_filter_ent", code);
    }

    public static void reportTextEnter() {
        StatisticsTools.uploadEvent("c000_edit_text_enter");
    }

    /**
     * Separate event from reportTextEnter: this one carries the code in value and the menu name in
     * detail.
     */
    public static void reportTextEnt(String code, String menuName) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_ent");
        statEvent.value = code;
        statEvent.detail = menuName;
        StatisticsTools.upload(statEvent);
    }

    public static void reportDurPause() {
        StatisticsTools.uploadEvent("c000_edit_dur_pause");
    }

    /**
     * wcNum + "" gives the same decimal text as String.valueOf, e.g. 3 becomes "3"; duration goes
     * to detail.
     */
    public static void reportArtLeave(String id, int duration, int wcNum) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_art_leave");
        statEvent.value = id;
        statEvent.detail = String.valueOf(duration);
        statEvent.other = wcNum + "";
        StatisticsTools.upload(statEvent);
    }

    public static void reportDurPlay() {
        StatisticsTools.uploadEvent("c000_edit_dur_play");
    }

    /**
     * Like reportFilterUsed, but the time spent goes into detail and wcNum into other, with the
     * filter index again named through ShootStatistics.toFilterName.
     */
    public static void reportFilterLeave(String code, int duration, int filterIndex, int wcNum) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_filter_leave");
        statEvent.value = code;
        statEvent.detail = String.valueOf(duration);
        statEvent.extra = ShootStatistics.toFilterName(filterIndex);
        statEvent.other = wcNum + "";
        StatisticsTools.upload(statEvent);
    }

    /**
     * The flag is encoded as a digit in detail: true sends "2" and false sends "1".
     */
    public static void reportDurSave(String time, boolean isBg) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_dur_save");
        statEvent.value = time;
        statEvent.detail = isBg ? "2" : "1";
        StatisticsTools.upload(statEvent);
    }

    /**
     * The sorted id string is sent as the value without parsing.
     */
    public static void reportFilterSort(String localSortIds) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_filter_sort");
        statEvent.value = localSortIds;
        StatisticsTools.upload(statEvent);
    }

    public static void reportPhotoUsed(String photoCode, String time) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_photo_used");
        statEvent.value = photoCode;
        statEvent.detail = time;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The float size goes to detail, e.g. 0.75f gives "0.75", and the tips string to extra.
     */
    public static void reportMagicSizeNum(String code, float size, String tips) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_magic_size_num");
        statEvent.detail = String.valueOf(size);
        statEvent.value = code;
        statEvent.extra = tips;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The flag only chooses between the two event names; both carry code as value and category id
     * as detail.
     */
    public static void reportHpguiSelect(String code, String categoryId, boolean isHpgui) {
        StatisticsEvent statEvent;
        if (isHpgui)
            statEvent = new StatisticsEvent("c000_magic_hpgui_sel");
        else
            statEvent = new StatisticsEvent("c000_magic_selfx");
        statEvent.value = code;
        statEvent.detail = categoryId;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Music id goes to detail and city to other.
     */
    public static void reportMusicDelete(String code, String musicId, String city) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_delete");
        statEvent.value = code;
        statEvent.detail = musicId;
        statEvent.other = city;
        StatisticsTools.upload(statEvent);
    }

    public static void reportActiveEditTime(String time) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_active_edit_time");
        statEvent.value = time;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The failure events in this class use the u000 prefix and the success events a000, e.g. this
     * event and reportMusicDownOk.
     */
    public static void reportMusicDownFail(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("u000_edit_music_down_fail");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    public static void reportActiveUseFun(String val, String detail) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_active_use_fun");
        statEvent.value = val;
        statEvent.detail = detail;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Value holds the music id, not the cost; the float cost goes to extra, e.g. 2.5f gives "2.5",
     * and city and source go to detail and other.
     */
    public static void reportMusicDownOk(float cost, String musicId, String city, String from) {
        StatisticsEvent statEvent = new StatisticsEvent("a000_edit_music_down_ok");
        statEvent.value = musicId;
        statEvent.detail = city;
        statEvent.extra = String.valueOf(cost);
        statEvent.other = from;
        StatisticsTools.upload(statEvent);
    }

    public static void reportActiveUseTime(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_active_use_time");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Enter string goes to value, music id to detail and city to other.
     */
    public static void reportMusicDown(String enter, String musicId, String city) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_down");
        statEvent.value = enter;
        statEvent.detail = musicId;
        statEvent.other = city;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The fields do not follow the parameter order: code, the second argument, goes to value and
     * enter, the first, goes to detail.
     */
    public static void reportMagicDlfx(String enter, String code) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_magic_dlfx");
        statEvent.value = code;
        statEvent.detail = enter;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The volume info string is sent unchanged as the value.
     */
    public static void reportMusicEditDone(String volInfo) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_edit_done");
        statEvent.value = volInfo;
        StatisticsTools.upload(statEvent);
    }

    /**
     * toStatCode turns a null function into "0" instead of throwing, so this can be called before
     * a function is known; e.g. Sticker is reported as "4".
     */
    public static void reportDownFail(WowFunction functions, String contentEnter) {
        String code = toStatCode(functions);
        StatisticsEvent statEvent = new StatisticsEvent("u000_edit_down_fail");
        statEvent.value = code;
        statEvent.detail = contentEnter;
        StatisticsTools.upload(statEvent);
    }

    public static void reportMusicEditSlide(String localMusicIds) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_edit_slide");
        statEvent.value = localMusicIds;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Mirrors reportDownFail under the a000 name with the same code mapping, so ok and fail events
     * for one function carry the same value.
     */
    public static void reportDownOk(WowFunction functions, String contentEnter) {
        String code = toStatCode(functions);
        StatisticsEvent statEvent = new StatisticsEvent("a000_edit_down_ok");
        statEvent.value = code;
        statEvent.detail = contentEnter;
        StatisticsTools.upload(statEvent);
    }

    public static void reportMusicListBack(String musicId) {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_music_list_back"));
    }

    public static void reportMagicDlfxFail(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("u000_magic_dlfx_fail");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Enter goes to value, music id to detail and cache type to other.
     */
    public static void reportMusicDefLoad(String enter, String musicId, String cacheType) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_def_load");
        statEvent.value = enter;
        statEvent.detail = musicId;
        statEvent.other = cacheType;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Value holds the cost and detail the code, the reverse of the parameter order; e.g. code "7"
     * and cost "350" upload value "350" and detail "7".
     */
    public static void reportMagicDlfxSuccess(String code, String cost, String detail, String from) {
        StatisticsEvent statEvent = new StatisticsEvent("a000_magic_dlfx_suc");
        statEvent.value = cost;
        statEvent.detail = code;
        statEvent.extra = detail;
        statEvent.other = from;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The int is written into value as a decimal string, as in reportMusicScanDone.
     */
    public static void reportMusicScanCancel(int incoming) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_scan_cancel");
        statEvent.value = String.valueOf(incoming);
        StatisticsTools.upload(statEvent);
    }

    /**
     * The scroll percent goes into detail rather than value, as in reportFilterPer.
     */
    public static void reportArtPer(int scrollPer) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_art_per");
        statEvent.detail = String.valueOf(scrollPer);
        StatisticsTools.upload(statEvent);
    }

    public static void reportMusicScanDone(int incoming) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_scan_done");
        statEvent.value = String.valueOf(incoming);
        StatisticsTools.upload(statEvent);
    }

    /**
     * The from string becomes the value.
     */
    public static void reportEditBack(String code, String from) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_back");
        statEvent.value = from;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The float volume keeps its decimal part, e.g. 1f gives "1.0" and 0.5f gives "0.5".
     */
    public static void reportMusicVol(float incoming) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_vol");
        statEvent.value = String.valueOf(incoming);
        StatisticsTools.upload(statEvent);
    }

    /**
     * A null argument means nothing is uploaded; an empty string passes the check and is still
     * sent.
     */
    public static void reportBgcolorArgb(String scaleType) {
        if (scaleType != null) {
            StatisticsEvent statEvent = new StatisticsEvent("c000_edit_bgcolor_argb");
            statEvent.value = scaleType;
            StatisticsTools.upload(statEvent);
        }
    }

    public static void reportGuiMagicSize(String tips) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_gui_magic_size");
        statEvent.value = tips;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Integer.toHexString prints lowercase digits, no sign and no zero padding: 0xFFFF0000 gives
     * "ffff0000", 0x0000FF00 gives "ff00" and 0 gives "0".
     */
    public static void reportTextColorChoose(int color) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_color_choose");
        statEvent.value = Integer.toHexString(color);
        StatisticsTools.upload(statEvent);
    }

    /**
     * Enter goes to value and the change type to extra; detail stays unset.
     */
    public static void reportGuiMagicSel(String enter, String changeType) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_gui_magic_sel");
        statEvent.value = enter;
        statEvent.extra = changeType;
        StatisticsTools.upload(statEvent);
    }

    /**
     * As in reportHpguiSelect, the flag only picks the event name; entry content and local magic
     * id fill value and detail either way.
     */
    public static void reportMagicAdd(String contentEnter, String localMagicId, boolean isHpgui) {
        StatisticsEvent statEvent;
        if (isHpgui)
            statEvent = new StatisticsEvent("c000_magic_hpgui_add");
        else
            statEvent = new StatisticsEvent("c000_magic_addfx");
        statEvent.value = contentEnter;
        statEvent.detail = localMagicId;
        StatisticsTools.upload(statEvent);
    }

    public static void reportTextDeleteCancel() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_text_delete_cancel"));
    }

    /**
     * Distinct from reportPushSaved and reportPushSaving, which send f000_save_push names; these
     * two send c000_save_pushcli names.
     */
    public static void reportSavePushSaved() {
        StatisticsTools.upload(new StatisticsEvent("c000_save_pushcli_saved"));
    }

    public static void reportEditMusicLoc() {
        StatisticsTools.uploadEvent("edit_music_loc");
    }

    public static void reportTextDeleteYes() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_text_delete_yes"));
    }

    public static void reportSavePushSaving() {
        StatisticsTools.upload(new StatisticsEvent("c000_save_pushcli_saving"));
    }

    public static void reportMusicLocPl() {
        StatisticsTools.uploadEvent("c000_edit_music_loc_pl");
    }

    /**
     * Scroll percent goes into detail, as in reportArtPer.
     */
    public static void reportFilterPer(int scrollPer) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_filter_per");
        statEvent.detail = String.valueOf(scrollPer);
        StatisticsTools.upload(statEvent);
    }

    public static void reportPushSaved() {
        StatisticsTools.upload(new StatisticsEvent("f000_save_push_saved"));
    }

    public static void reportMusicLocUse() {
        StatisticsTools.uploadEvent("c000_edit_music_loc_use");
    }

    /**
     * The cut-entry string is sent as the value.
     */
    public static void reportMusicEditCancel(String musicCutEnter) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_edit_can");
        statEvent.value = musicCutEnter;
        StatisticsTools.upload(statEvent);
    }

    public static void reportPushSaving() {
        StatisticsTools.upload(new StatisticsEvent("f000_save_push_saving"));
    }

    public static void reportMagicEnter(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_magic_ent");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Carries the volume info as value, like reportMusicEditDone, but under its own event name.
     */
    public static void reportMusicEditCancelPopup(String volInfo) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_muaic_edit_can_pop");
        statEvent.value = volInfo;
        StatisticsTools.upload(statEvent);
    }

    public static void reportSaveHd(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_save_hd");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The flag only chooses between two event names; no fields are attached.
     */
    public static void reportMagicPause(boolean isHpgui) {
        if (isHpgui) {
            StatisticsTools.uploadEvent("c000_gui_magic_pause");
        } else {
            StatisticsTools.uploadEvent("c000_magic_pause");
        }
    }

    /**
     * The detail parameter goes into extra, while the category id takes the detail field and the
     * music id goes into other.
     */
    public static void reportMusicEditBack(String code, String detail, String musicCategoryId, String musicId) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_edit_back");
        statEvent.value = code;
        statEvent.extra = detail;
        statEvent.detail = musicCategoryId;
        statEvent.other = musicId;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The int percent goes into extra as a decimal string, e.g. 80 gives "80".
     */
    public static void reportMusicUsed(String code, String detail, String other, int percent) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_used");
        statEvent.value = code;
        statEvent.detail = detail;
        statEvent.other = other;
        statEvent.extra = String.valueOf(percent);
        StatisticsTools.upload(statEvent);
    }

    /**
     * Only isHpGui affects the result, picking the event name; the two branches also use different
     * StatisticsTools calls.
     */
    public static void reportMagicPlay(boolean isHpGui, boolean isFromBack) {
        if (isHpGui) {
            StatisticsTools.uploadEvent("c000_gui_magic_play");
        } else {
            StatisticsTools.upload(new StatisticsEvent("c000_magic_play"));
        }
    }

    public static void reportPauseClick() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_pause_click"));
    }

    public static void reportStickerSortClick(String code, String from) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_sticker_sort_cli");
        statEvent.value = code;
        statEvent.other = from;
        StatisticsTools.upload(statEvent);
    }

    /**
     * On the hpgui branch the event carries no fields; only the other branch records the entry
     * content and local magic id.
     */
    public static void reportMagicUndo(String enterContent, String localMagicId, boolean isHpgui) {
        StatisticsEvent statEvent;
        if (isHpgui) {
            statEvent = new StatisticsEvent("c000_gui_magic_undo");
        } else {
            statEvent = new StatisticsEvent("c000_magic_undo_click");
            statEvent.value = enterContent;
            statEvent.detail = localMagicId;
        }
        StatisticsTools.upload(statEvent);
    }

    public static void reportPlayClick() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_play_click"));
    }

    /**
     * All four strings are copied unchanged into value, detail, extra and other.
     */
    public static void reportStickerUsed(String code, String detail, String extra, String from) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_sticker_used");
        statEvent.value = code;
        statEvent.detail = detail;
        statEvent.extra = extra;
        statEvent.other = from;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Same branching as reportMagicUndo, with the _ok event names; the hpgui event again has no
     * fields.
     */
    public static void reportMagicUndoOk(String enterContent, String localMagicId, boolean isHpgui) {
        StatisticsEvent statEvent;
        if (isHpgui) {
            statEvent = new StatisticsEvent("c000_gui_magic_undo_ok");
        } else {
            statEvent = new StatisticsEvent("c000_magic_undo_ok");
            statEvent.value = enterContent;
            statEvent.detail = localMagicId;
        }
        StatisticsTools.upload(statEvent);
    }

    /**
     * The two source strings go to extra and other respectively.
     */
    public static void reportProsCancel(String code, String detail, String from1, String from2) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_pros_cancel");
        statEvent.value = code;
        statEvent.detail = detail;
        statEvent.extra = from1;
        statEvent.other = from2;
        StatisticsTools.upload(statEvent);
    }

    public static void reportTextAddMore(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_addmore");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Only detail and other are set; value stays unset.
     */
    public static void reportMusicSort(String detail, String other) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_music_sort");
        statEvent.detail = detail;
        statEvent.other = other;
        StatisticsTools.upload(statEvent);
    }

    /**
     * failType must not be null, since a switch on a null String throws NullPointerException.
     * failType is not sent itself; it only picks the value. Example: code "abc" with failType "5"
     * sends "2", while failType "3" keeps "abc". detail is never set.
     */
    public static void reportProsFail(String code, String failType, String extra) {
        StatisticsEvent statEvent = new StatisticsEvent("u000_edit_pros_fail");
        statEvent.value = code;
        // Known fail types override the reported value; "2" and "5" share a code
        switch (failType) {
            case "1":
                statEvent.value = "1";
                break;
            case "2":
                statEvent.value = "2";
                break;
            case "5":
                statEvent.value = "2";
                break;
            default:
                break;
        }
        // Set after the switch, which touches only value, so extra always holds the caller's
        // string.
        statEvent.extra = extra;
        StatisticsTools.upload(statEvent);
    }

    public static void reportTextCancel() {
        StatisticsTools.uploadEvent("c000_edit_text_cancel");
    }

    public static void reportStickerAddOk() {
        StatisticsTools.uploadEvent("c000_edit_sticker_add_ok");
    }

    public static void reportProsShow(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_pros_show");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Cost string goes to value and config info to detail.
     */
    public static void reportTextChange(String cost, String configInfo) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_change");
        statEvent.value = cost;
        statEvent.detail = configInfo;
        StatisticsTools.upload(statEvent);
    }

    public static void reportTextAddOk() {
        StatisticsTools.uploadEvent("c000_edit_text_add_ok");
    }

    /**
     * Success event for the same flow as reportProsFail; cost goes to value and entry content to
     * detail.
     */
    public static void reportProsSuccess(String cost, String enterContent) {
        StatisticsEvent statEvent = new StatisticsEvent("a000_edit_pros_suc");
        statEvent.value = cost;
        statEvent.detail = enterContent;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Color goes through Integer.toHexString as in reportTextColorChoose, e.g. 0xFF000000 gives
     * "ff000000".
     */
    public static void reportTextDelete(String code, int color) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_delete");
        statEvent.value = code;
        statEvent.detail = Integer.toHexString(color);
        StatisticsTools.upload(statEvent);
    }

    /**
     * The flag is sent as extra through uploadEventExtra: true gives "1" and false gives "2".
     */
    public static void reportThemeDur(boolean isBg) {
        StatisticsTools.uploadEventExtra("c000_edit_theme_dur", isBg ? "1" : "2");
    }

    public static void reportRatioLeave(Pair<GPUImageScaleType, VideoCropRatio> ratio, String value) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_ratio_leave");
        GPUImageScaleType scaleType = ratio.first;
        VideoCropRatio cropRatio = ratio.second;
        String ratioValue = null;
        // ratio and ratio.first must be non-null, because a switch on a null enum throws
        // NullPointerException. For FIT and FULL, ratio.second is switched on too and must also be
        // non-null. Any other scale type yields "original" whatever the crop ratio. FIT or FULL
        // with a crop ratio outside the four listed leaves the value null. Example: (FULL,
        // YOUTUBE) gives "16:9*full". Keep these labels in step with reportRatioUse, which builds
        // the same strings.
        switch (scaleType) {
            case FIT:
                switch (cropRatio) {
                    case INS_RECT:
                        ratioValue = "1:1*fit";
                        break;

                    case YOUTUBE:
                        ratioValue = "16:9*fit";
                        break;

                    case MUSICALLY:
                        ratioValue = "9:16*fit";
                        break;

                    case INS_PORTRAIT:
                        ratioValue = "4:5*fit";
                        break;

                    default:
                        break;
                }
                break;

            case FULL:
                switch (cropRatio) {
                    case INS_RECT:
                        ratioValue = "1:1*full";
                        break;

                    case YOUTUBE:
                        ratioValue = "16:9*full";
                        break;

                    case MUSICALLY:
                        ratioValue = "9:16*full";
                        break;

                    case INS_PORTRAIT:
                        ratioValue = "4:5*full";
                        break;

                    default:
                        break;
                }
                break;

            default:
                ratioValue = "original";
                break;
        }
        // ratioValue can be null here, e.g. FIT with a crop ratio not listed, and is uploaded as
        // is; unlike reportRatioUse, "original" is also uploaded. detail carries the caller's
        // string.
        statEvent.value = ratioValue;
        statEvent.detail = value;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Rotation goes to detail as a float string, e.g. 45f gives "45.0".
     */
    public static void reportTextRotate(String code, float rotate) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_rotate");
        statEvent.value = code;
        statEvent.detail = String.valueOf(rotate);
        StatisticsTools.upload(statEvent);
    }

    /**
     * true is sent as "1" and false as "2".
     */
    public static void reportThemeOutroOnOff(boolean isOn) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_theme_outro_onoff");
        statEvent.value = isOn ? "1" : "2";
        StatisticsTools.upload(statEvent);
    }

    /**
     * Builds the same labels as reportRatioLeave but sends fewer events: FULL with CUSTOM returns
     * before any work, scale types other than FIT and FULL return after the switch, and only FIT
     * or FULL pairs reach upload. scaleType must be non-null; cropRatio must be non-null whenever
     * scaleType is FIT or FULL. Example: (FIT, MUSICALLY) uploads "9:16*fit".
     */
    public static void reportRatioUse(GPUImageScaleType scaleType, VideoCropRatio cropRatio) {
        // Uses ==, so this check cannot throw on null and runs before the switch; FULL with CUSTOM
        // matches no listed crop case and would otherwise go out with a null value.
        if (scaleType == GPUImageScaleType.FULL && cropRatio == VideoCropRatio.CUSTOM) {
            return;
        }
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_ratio_use");
        String ratioValue = null;
        switch (scaleType) {
            case FIT:
                switch (cropRatio) {
                    case INS_RECT:
                        ratioValue = "1:1*fit";
                        break;

                    case YOUTUBE:
                        ratioValue = "16:9*fit";
                        break;

                    case MUSICALLY:
                        ratioValue = "9:16*fit";
                        break;

                    case INS_PORTRAIT:
                        ratioValue = "4:5*fit";
                        break;

                    default:
                        break;
                }
                break;

            case FULL:
                switch (cropRatio) {
                    case INS_RECT:
                        ratioValue = "1:1*full";
                        break;

                    case YOUTUBE:
                        ratioValue = "16:9*full";
                        break;

                    case MUSICALLY:
                        ratioValue = "9:16*full";
                        break;

                    case INS_PORTRAIT:
                        ratioValue = "4:5*full";
                        break;

                    default:
                        break;
                }
                break;

            default:
                ratioValue = "original";
                break;
        }
        // The constant comes first, so a null ratioValue does not throw here; a null value, e.g.
        // FIT with CUSTOM, passes this check and is still uploaded.
        if ("original".equals(ratioValue)) {
            return;
        }
        statEvent.value = ratioValue;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Sends the same event name as reportTextRotate, but detail holds cost rather than a rotation
     * and extra holds the content, so that event arrives in two shapes.
     */
    public static void reportTextRotateDetail(String code, float cost, String content) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_rotate");
        statEvent.value = code;
        statEvent.detail = String.valueOf(cost);
        statEvent.extra = content;
        StatisticsTools.upload(statEvent);
    }

    public static void reportThemeOutro() {
        StatisticsTools.uploadEvent("c000_edit_theme_outro");
    }

    /**
     * The three strings fill value, detail and extra in parameter order.
     */
    public static void reportSaveDetail(String cutCount, String videoCount, String functions) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_save_detail");
        statEvent.value = cutCount;
        statEvent.detail = videoCount;
        statEvent.extra = functions;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The only method here that sets label; the cost string goes there and the float to detail,
     * e.g. 1.25f gives "1.25", while value stays unset.
     */
    public static void reportTextLarge(String cost, float configInfo) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_large");
        statEvent.detail = String.valueOf(configInfo);
        statEvent.label = cost;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The int position is sent as a decimal string value.
     */
    public static void reportSubStampClick(int postion) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_sub_stamp_cli");
        statEvent.value = String.valueOf(postion);
        StatisticsTools.upload(statEvent);
    }

    public static void reportSplitCancel() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_split_cancel"));
    }

    /**
     * The float is written to value with its decimal part, e.g. 18f gives "18.0".
     */
    public static void reportTextSize(float cost) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_size");
        statEvent.value = String.valueOf(cost);
        StatisticsTools.upload(statEvent);
    }

    public static void reportAdd() {
        StatisticsTools.uploadEvent("c000_edit_add");
    }

    public static void reportSplitMove() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_split_move"));
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one returns before any event is
     * built or sent.
     */
    public static void reportTextUsed(String cost, String enterContent, String from) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_text_used");
        statEvent.value = cost;
        statEvent.detail = enterContent;
        statEvent.extra = from;
        StatisticsTools.upload(statEvent);
    }

    /**
     * A null argument means nothing is sent; the value goes through uploadWithValue.
     */
    public static void reportBgcolorClick(String scaleType) {
        if (scaleType != null) {
            StatisticsTools.uploadWithValue("c000_edit_bgcolor_cli", scaleType);
        }
    }

    /**
     * Both duration strings are sent unchanged, inserted duration as value and current duration as
     * detail.
     */
    public static void reportSplitSave(String insertDuration, String curDuration) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_split_save");
        statEvent.value = insertDuration;
        statEvent.detail = curDuration;
        StatisticsTools.upload(statEvent);
    }

    /**
     * Only code "1" adds detail; other codes leave it unset. "1".equals puts the constant first,
     * so a null code does not throw and just skips the clip count.
     */
    public static void reportSave(String code, String detailObj) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_save");
        statEvent.value = code;
        if ("1".equals(code)) {
            // Counts the clips in the shared editor data at the moment of the call, e.g. 3 clips
            // give "3".
            statEvent.detail = VideoEditDataManager.getInstance().getClips().size() + "";
        }
        statEvent.extra = detailObj;
        StatisticsTools.upload(statEvent);
    }

    /**
     * A null value sends nothing; any other string, empty included, is uploaded.
     */
    public static void reportBgcolorSave(String value) {
        if (value != null) {
            StatisticsTools.uploadWithValue("c000_edit_bgcolor_save", value);
        }
    }

    public static void reportSplitUsed() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_split_used"));
    }

    /**
     * Float volume is sent with its decimal part, e.g. 0.8f gives "0.8".
     */
    public static void reportVideoVol(float value) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_video_vol");
        statEvent.value = String.valueOf(value);
        StatisticsTools.upload(statEvent);
    }

    /**
     * The count goes through StatisticsTools.uploadCount instead of a field on a built event.
     */
    public static void reportRatioSelect(int childCount) {
        StatisticsTools.uploadCount("c000_edit_ratio_sel", childCount);
    }

    public static void reportTextColor() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_text_color"));
    }

    // Maps a function to its statistics code; "0" for null or unlisted functions
    private static String toStatCode(WowFunction functions) {
        // The null check has to come before the switch, since a switch on a null enum throws
        // NullPointerException.
        if (functions == null) {
            return "0";
        }
        String code;
        // Example: FXCamera gives "5" and StickerFont "6"; any function not listed falls to the
        // default "0", the same code as null.
        switch (functions) {
            case Theme:
                code = "1";
                break;
            case Music:
                code = "2";
                break;
            case Magic:
                code = "3";
                break;
            case Sticker:
                code = "4";
                break;
            case FXCamera:
                code = "5";
                break;
            case StickerFont:
                code = "6";
                break;
            default:
                code = "0";
        }
        return code;
    }

    // Remaps some entry codes to their statistics codes; others pass through unchanged
    public static String normalizeCode(String code) {
        // code must not be null: this first test calls code.equals and throws, while the later
        // tests put the constant first. Examples: "8" becomes "6", "11" becomes "9", "4" stays
        // "4", and "15" is not listed and passes through as "15".
        String ret;
        if (code.equals("12"))
            ret = "5";
        else if ("8".equals(code))
            ret = "6";
        else if ("9".equals(code))
            ret = "7";
        else if ("10".equals(code))
            ret = "8";
        else if ("11".equals(code))
            ret = "9";
        else if ("1".equals(code))
            ret = "1";
        else if ("2".equals(code))
            ret = "2";
        else if ("3".equals(code))
            ret = "3";
        else if ("4".equals(code))
            ret = "4";
        else
            ret = code;
        return ret;
    }

    /**
     * Failure event under the u000 prefix, carrying only the code.
     */
    public static void reportSelectFail(String code) {
        StatisticsEvent statEvent = new StatisticsEvent("u000_edit_select_fail");
        statEvent.value = code;
        StatisticsTools.upload(statEvent);
    }

    /**
     * The act count is passed to uploadCount with no other fields.
     */
    public static void reportTrimCancel(int act) {
        StatisticsTools.uploadCount("c000_edit_trim_can", act);
    }

    public static void reportNewEditClipTab() {
        StatisticsTools.uploadEvent("c000_newedit_clip_tab");
    }

    public static void reportTrimLeftMove() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_trim_left_move"));
    }

    /**
     * Sends the title value together with the flag as a pair, true as "1" and false as "2".
     */
    public static void reportThemeIntroTitle(String value, boolean isBg) {
        StatisticsTools.uploadEventPair("c000_edit_theme_intro_title", value, isBg ? "1" : "2");
    }

    public static void reportTrimPause() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_trim_pause"));
    }

    public static void reportNewEditThemeTab() {
        StatisticsTools.uploadEvent("c000_newedit_theme_tab");
    }

    /**
     * The from string is sent as the value.
     */
    public static void reportTrimPlay(String from) {
        StatisticsEvent statEvent = new StatisticsEvent("c000_edit_trim_play");
        statEvent.value = from;
        StatisticsTools.upload(statEvent);
    }

    public static void reportNewEditEffectTab() {
        StatisticsTools.upload(new StatisticsEvent("c000_newedit_effect_tab"));
    }

    /**
     * The child count goes through uploadCount, as in reportRatioSelect.
     */
    public static void reportTrimCancelPopup(int childCount) {
        StatisticsTools.uploadCount("c000_edit_trim_can_pop", childCount);
    }

    /**
     * code goes through normalizeCode, so it must be non-null, e.g. "9" is sent as "7"; the int
     * channel is turned into the detail string by HomeStatistics.mapChannelCode.
     */
    public static void reportOpenEdit(String code, int channel) {
        StatisticsEvent statEvent = new StatisticsEvent("f000_open_edit");
        statEvent.value = normalizeCode(code);
        statEvent.detail = HomeStatistics.mapChannelCode(channel);
        StatisticsTools.upload(statEvent);
    }

    public static void reportTrimRight() {
        StatisticsTools.upload(new StatisticsEvent("c000_edit_trim_right"));
    }
}
