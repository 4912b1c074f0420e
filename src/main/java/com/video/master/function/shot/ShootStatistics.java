/*
 * Builds and uploads statistics events for the shooting screen and its filter, theme, effect and
 * gallery actions. Each method either calls StatisticsTools.uploadEvent with only an ID, or fills
 * a StatisticsEvent's target, detail, tab, extra or remark from its arguments and passes it to
 * StatisticsTools.upload. toFilterName turns the integer filter tab into the text stored in tab.
 * The methods keep no state, so they can be called in any order.
 */
package com.video.master.function.shot;

import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.time.TimeFormat;

/**
 * 拍摄相关统计
 */

public class ShootStatistics {

    /*
    ID: b000_shoot_filter_sort
    事件译名: 滤镜排序
    参数：tab
    */
    public static void reportFilterSort(String tab) {
        // The tab name goes into target as given, without passing through toFilterName.
        StatisticsEvent event = new StatisticsEvent("b000_shoot_filter_sort");
        event.target = tab;
        StatisticsTools.upload(event);
    }

    /*
    ID: c000_shoot_frontback
    事件译名: 前后置切换
    参数：前置/后置
     */
    public static void reportFrontBack(String cameraFacing) {
        // The facing text is stored unchanged in target.
        StatisticsEvent event = new StatisticsEvent("c000_shoot_frontback");
        event.target = cameraFacing;
        StatisticsTools.upload(event);
    }


    /*
    ID: u000_shoot_noface
    事件译名: 未检测到人物
    参数：无
     */
    public static void reportNoFace() {
        // Sent through uploadEvent with the ID alone; no StatisticsEvent fields are filled.
        StatisticsTools.uploadEvent("u000_shoot_noface");
    }

    /*
    ID: c000_shoot_focusing
    事件译名: 对焦
    参数：对焦类型
     */
    public static void reportFocusing(String focusType) {
        // The focus type goes into target as given.
        StatisticsEvent event = new StatisticsEvent("c000_shoot_focusing");
        event.target = focusType;
        StatisticsTools.upload(event);
    }

    /*
    ID: c000_shoot_filter_leave
    事件译名: 滤镜滑出屏幕
    参数1：当前滤镜名称
    参数2：人物/风景/色彩
    参数3：停留当前滤镜的时间
     */
    public static void reportFilterLeave(String filterName, int filterType, int duration) {
        // Filter name goes in target, tab text from toFilterName in tab, and duration as a decimal
        // string in extra; detail is left unset.
        StatisticsEvent event = new StatisticsEvent("c000_shoot_filter_leave");
        event.target = filterName;
        event.tab = toFilterName(filterType);
        event.extra = String.valueOf(duration);
        StatisticsTools.upload(event);
    }

    public static String toFilterName(int filterType) {
        // Only 2 and 3 have their own names; every other value, including 0, 1 and negatives, maps
        // to "people".
        if (filterType == 2) {
            return "color";
        } else if (filterType == 3) {
            return "scenery";
        } else {
            return "people";
        }
    }

    /*
   ID: c000_count_down
    事件译名: 倒计时
    参数1：倒计时
    参数2：滤镜类型
   */
    public static void reportCountDown(int count, int filterType) {
        // Shares the c000_count_down ID with reportCountdownTwo and reportCountdownOne. Only this
        // one fills detail, with the raw filter type number rather than its toFilterName text, and
        // the count goes into target.
        StatisticsEvent event = new StatisticsEvent("c000_count_down");
        event.detail = "" + filterType;
        event.target = "" + count;
        StatisticsTools.upload(event);
    }

    /*
    ID: c000_tap_shoot
    事件译名: 快速单击
     */
    public static void reportTapShoot() {
        StatisticsTools.uploadEvent("c000_tap_shoot");
    }

    /*
   ID: c000_shoot_filter_used
    事件译名: 使用滤镜
    参数1：当前选中滤镜名称
    参数2：滤镜强度
    参数3：人物/风景/色彩
    参数4：使用率
   */
    public static void reportFilterUsed(String filterName, float filterStrength, int filterType, float percent) {
        // Name goes in target, strength in detail, tab text in tab and percent in extra, each
        // float written with String.valueOf, so 0.5f becomes "0.5".
        StatisticsEvent event = new StatisticsEvent("c000_shoot_filter_used");
        event.target = filterName;
        event.detail = String.valueOf(filterStrength);
        event.tab = toFilterName(filterType);
        event.extra = String.valueOf(percent);
        StatisticsTools.upload(event);
    }
    public static void reportFilterUsedLevel(int level) {
        // Levels 1, 2 and 3 become "20", "40" and "60"; any other level leaves the empty string,
        // which is still uploaded. The value goes through uploadWithValue under the same ID as
        // reportFilterUsed.
        String wrappedLevel = "";
        switch (level){
            case 3:
                wrappedLevel = "60";
                break;
            case 2:
                wrappedLevel = "40";
                break;
            case 1:
                wrappedLevel = "20";
                break;
            default:
                break;
        }

        StatisticsTools.uploadWithValue("c000_shoot_filter_used", wrappedLevel);
    }

    /*
    ID: c000_shoot_back
    事件译名: 返回
     */
    public static void reportBack() {
        StatisticsTools.uploadEvent("c000_shoot_back");
    }

    /*
   ID: c000_shoot_push_shoot
    事件译名: 长按拍摄
   */
    public static void reportPushShoot() {
        StatisticsTools.uploadEvent("c000_shoot_push_shoot");
    }

    /*
    ID: c000_press_shoot
    事件译名: 单击拍摄
     */
    public static void reportPressShoot() {
        StatisticsTools.uploadEvent("c000_press_shoot");
    }

    /*
    ID: f000_shoot_back_pop
    事件译名: 返回弹出
    参数：弹出提示框中的选择
     */
    public static void reportBackPopup(String backChoice) {
        // The chosen option text goes into target.
        StatisticsEvent event = new StatisticsEvent("f000_shoot_back_pop");
        event.target = backChoice;
        StatisticsTools.upload(event);
    }

    /*
   ID: c000_shoot_old_degree
    事件译名: 拖动度
    参数1:数值
    参数2:0/1
   */
    public static void reportOldDegree(String degree, boolean push) {
        // Degree text goes in target; detail is "1" when push is true and "0" otherwise.
        StatisticsEvent event = new StatisticsEvent("c000_shoot_old_degree");
        event.target = degree;
        event.detail = push ? "1" : "0";
        StatisticsTools.upload(event);
    }

    /*
     ID: c000_shoot_theme_ent
      事件译名: 进入主题
      参数：主题id
     */
    public static void reportThemeEnter(String themeId) {
        StatisticsEvent event = new StatisticsEvent("c000_shoot_theme_ent");
        event.target = themeId;
        StatisticsTools.upload(event);
    }

    /*
   ID: c000_shoot_old_ent
    事件译名: 进入怀旧
    参数1：当前概率值0/20/40/60
    参数2:0/1
   */
    public static void reportOldEnter(int oldPercent, boolean enter) {
        StatisticsEvent event = new StatisticsEvent("c000_shoot_old_ent");
        // Unlike reportFilterUsedLevel, an unmatched level falls back to "0" here, so 0 or 4 both
        // report "0"; 1 to 3 map to "20", "40" and "60".
        String p = "0";
        switch (oldPercent) {
            case 1:
                p = "20";
                break;
            case 2:
                p = "40";
                break;
            case 3:
                p = "60";
                break;
        }

        event.target = p;
        event.detail = enter ? "1" : "0";
        StatisticsTools.upload(event);
    }

    /*
ID: c000_shot_old_save
 事件译名: 怀旧保存
 参数1：当前概率值
 参数2:0/1
*/
    public static void reportOldSave(String percent, boolean enable) {
        // The percent text is stored as passed, without the level mapping used in reportOldEnter.
        StatisticsEvent event = new StatisticsEvent("c000_shot_old_save");
        event.target = percent;
        event.detail = enable ? "1" : "0";
        StatisticsTools.upload(event);
    }

    /*
 ID: c000_shoot_old_sub
  事件译名: 更改风景概率
 */
    public static void reportOldSub() {
        // Builds an empty StatisticsEvent and sends it through upload, not uploadEvent.
        StatisticsTools.upload(new StatisticsEvent("c000_shoot_old_sub"));
    }

    /*
    ID: c000_shoot_finish
    事件译名: 拍摄完成
    参数1：结果
    参数2：附加信息
     */
    public static void reportShootFinish(String msg, String profile) {
        // Result goes in target and the extra information in detail.
        StatisticsEvent event = new StatisticsEvent("c000_shoot_finish");
        event.target = msg;
        event.detail = profile;
        StatisticsTools.upload(event);
    }

    /*
    ID: c000_edit_theme_edit
    事件译名: 主题编辑
    参数1：当前主题id
    参数2：当前主题名称
    参数3：停留编辑时长
    参数4：贴图数量
     */
    public static void reportThemeEdit(long id, String themeName, long duration, int stickerSize) {
        StatisticsEvent event = new StatisticsEvent("c000_edit_theme_edit");
        // The id is stored as text in target and the name in detail. The duration is formatted by
        // TimeFormat.formatSecondsDecimal into tab, and the sticker count goes into extra.
        event.target = id + "";
        event.detail = themeName;
        event.tab = TimeFormat.formatSecondsDecimal(duration);
        event.extra = stickerSize + "";
        StatisticsTools.upload(event);
    }

    /*
  ID: c000_shoot_theme_chge_filter
   事件译名: 主题滤镜改变
   参数1：当前主题id
   参数2：当前主题名称
   参数3：人物/风景/色彩
   参数4：位置
 */
    public static void reportThemeFilterChange(long id, String themeName, int tabType, long position) {
        // Same field layout as reportThemeEdit, except tab carries the toFilterName text of
        // tabType and extra holds the position.
        StatisticsEvent event = new StatisticsEvent("c000_shoot_theme_chge_filter");
        event.target = String.valueOf(id);
        event.detail = themeName;
        event.tab = toFilterName(tabType);
        event.extra = String.valueOf(position);

        StatisticsTools.upload(event);
    }
    /*
 ID: c000_shoot_theme_shoot
  事件译名: 主题拍摄完成
  参数1：主题id
  参数2：主题名称
 */
public static void reportThemeShoot(long id, String themeName) {
    // Id as text goes in target and theme name in detail; reportThemePreview, reportThemeDownload
    // and reportThemePic fill the same two fields.
    StatisticsEvent event = new StatisticsEvent("c000_shoot_theme_shoot");
    event.target = id + "";
    event.detail = themeName;
    StatisticsTools.upload(event);
}

    /*
  ID: c000_shoot_theme_preview
   事件译名: 主题预览
   参数1：当前主题id
   参数2：当前主题名称
 */
    public static void reportThemePreview(long id, String name) {
        StatisticsEvent event = new StatisticsEvent("c000_shoot_theme_preview");
        event.target = id + "";
        event.detail = name;
        StatisticsTools.upload(event);
    }

    /*
   ID: c000_shoot_theme_down
    事件译名: 主题下载
    参数1：当前主题id
    参数2：当前主题名称
  */
    public static void reportThemeDownload(long id, String name) {
        StatisticsEvent event = new StatisticsEvent("c000_shoot_theme_down");
        event.target = id + "";
        event.detail = name;
        StatisticsTools.upload(event);
    }
    /*
    ID: c000_shoot_theme_pic
     事件译名: 主题拍照
     参数1：当前主题id
     参数2：当前主题名称
   */
    public static void reportThemePic(long id, String name) {
            StatisticsEvent event = new StatisticsEvent("c000_shoot_theme_pic");
            event.target = id + "";
            event.detail = name;
            StatisticsTools.upload(event);
    }

    /*
  ID: u000_shoot_theme_down_fail
   事件译名: 主题下载失败
   参数：报错信息
 */
    public static void reportThemeDownloadFail(String errMsg) {
        // The error message text is sent unchanged in target.
        StatisticsEvent event = new StatisticsEvent("u000_shoot_theme_down_fail");
        event.target = errMsg;
        StatisticsTools.upload(event);
    }

    /*
      ID: a000_shoot_theme_down_ok
       事件译名: 正常下载主题
       参数：耗时
     */
    public static void reportThemeDownloadOk(long duration) {
        StatisticsEvent event = new StatisticsEvent("a000_shoot_theme_down_ok");
        // Only the formatted duration is sent, in target.
        event.target = TimeFormat.formatSecondsDecimal(duration);
        StatisticsTools.upload(event);
    }

    /*
      ID: u000_shoot_theme_seterror
       事件译名: 主题设置失败
       参数：主题id
     */
    public static void reportThemeSetError(long id) {
        StatisticsEvent event = new StatisticsEvent("u000_shoot_theme_seterror");
        // The id becomes text in target by string concatenation.
        event.target = "" + id;
        StatisticsTools.upload(event);
    }


    /*
ID: a000_shoot_fulltime
 参数1：阶段
 参数2：拍摄耗时
*/
    public static void reportFullTime(int stage, int duration) {
        // Stage and duration are both written as decimal text, into target and detail.
        StatisticsEvent event = new StatisticsEvent("a000_shoot_fulltime");
        event.target = stage + "";
        event.detail = duration + "";
        StatisticsTools.upload(event);
    }

    /*
 ID: c000_edit_art_choose
  事件译名: 选择特效
  参数1：特效
  参数2：当前特效时长
 */
    public static void reportArtChoose(String code, long duration) {
        // Effect code goes in target and duration in extra; detail is left unset.
        StatisticsEvent event = new StatisticsEvent("c000_edit_art_choose");
        event.target = code;
        event.extra = "" + duration;
        StatisticsTools.upload(event);
    }

    /*
 ID: c000_edit_art_cannel
  事件译名: 取消特效
 */
    public static void reportArtCancel(String code, String detail) {
        // Field layout differs from reportArtChoose: the effect code goes into remark and the
        // second argument into target.
        StatisticsEvent event = new StatisticsEvent("c000_edit_art_cannel");
        event.remark = code;
        event.target = detail;
        StatisticsTools.upload(event);
    }


    /*
   ID: u000_gallery_openfile_error
    事件译名: 打开相片失败
    参数1：文件路径
    参数2：错误类型
    参数3：耗时
    参数4：图片大小
   */
    public static void reportGalleryOpenError(String path, String errMsg, long decodeTime, String fileSize) {
        // Path goes in target, error text in detail, decode time formatted by
        // TimeFormat.formatSecondsDecimal in tab, and the size text in extra.
        StatisticsEvent event = new StatisticsEvent("u000_gallery_openfile_error");
        event.target = path;
        event.detail = errMsg;
        event.tab = TimeFormat.formatSecondsDecimal(decodeTime);
        event.extra = fileSize;
        StatisticsTools.upload(event);
    }

    /*
    ID: c000_shoot_filter_choose
     事件译名: 选择滤镜
     参数1：滤镜名称
     参数2：人物/风景/色彩
     参数3：当前选中时间
    */
    public static void reportFilterChoose(String filterName, int tabIndex, long filterSelectedMillis) {
        // Tab index passes through toFilterName, so indexes other than 2 and 3 are reported as
        // "people". The selection time goes into extra unformatted, unlike the durations passed to
        // TimeFormat elsewhere.
        StatisticsEvent event = new StatisticsEvent("c000_shoot_filter_choose");
        event.target = filterName;
        event.tab = toFilterName(tabIndex);
        event.extra = String.valueOf(filterSelectedMillis);
        StatisticsTools.upload(event);
    }

    /*
   ID: c000_shoot_filter_ent
    事件译名: 进入滤镜
  */
    public static void reportFilterEnter() {
        StatisticsTools.upload(new StatisticsEvent("c000_shoot_filter_ent"));
    }

    /*
   ID: c000_shoot_filter_per
    事件译名: 选择滤镜强度
   */
    public static void reportFilterPercent(int per) {
        StatisticsEvent event = new StatisticsEvent("c000_shoot_filter_per");
        // The strength value goes into detail, not target.
        event.detail = String.valueOf(per);
        StatisticsTools.upload(event);
    }

    /*
   ID: c000_count_down
    事件译名: 二秒倒计时
   */
    public static void reportCountdownTwo() {
        // Sends target "2" under the same ID as reportCountDown, with detail left unset.
        StatisticsEvent event = new StatisticsEvent("c000_count_down");
        event.target = "2";
        StatisticsTools.upload(event);
    }

    /*
ID: c000_count_down
 事件译名: 一秒倒计时
*/
    public static void reportCountdownOne() {
        // Same as reportCountdownTwo but with target "1".
        StatisticsEvent event = new StatisticsEvent("c000_count_down");
        event.target = "1";
        StatisticsTools.upload(event);
    }

    /*
   ID: u000_shoot_fail
    事件译名: 拍摄异常
    参数1：错误码
    参数2：错误信息
   */
    public static void reportShootFail(int what, String message) {
        StatisticsEvent event = new StatisticsEvent("u000_shoot_fail");
        // The code is stored as text in target and the message in remark.
        event.target = what + "";
        event.remark = message;
        StatisticsTools.upload(event);
    }

}
