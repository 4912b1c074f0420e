/*
 * Builds a message object from a string-to-string map of incoming message data, copying title,
 * content, layout, type, extra, icon and the raw intent JSON into fields. Empty or missing map
 * entries leave the field at its empty-string default. The intent JSON is parsed into a nested
 * IntentBean, and the alarmType string is turned into three feature flags by checking which digits
 * it contains. If a postFilter JSON array is present, each entry is handed to MatchRules.check.
 * The message is then marked as matching only when all six public static filter flags are still
 * true. Without a postFilter, the message always matches.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;

import app.filter.MatchRules;
import app.util.FirebaseLogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingBean {
    /**
     *    消息的类型： 1: 通知栏消息  2：自定义消息   3：Ping消息
     */
    private static final String LAYOUT_TEXT = "1";
    private static final String LAYOUT_ICON = "2";
    private static final String MESSAGE_TYPE_NOTIFICATION = "1";
    private static final String MESSAGE_TYPE_CUSTOM = "2";
    private static final String MESSAGE_TYPE_PING = "3";
    private String mId="";
    private String mType="";
    private String mLayout="";
    private IntentBean mIntentBean;
    private String mIntentString="";
    /**
     *    消息的图片信息；
     */
    private String mIcon="";

    private String mTitle="";
    private String mContent="";
    private String mExtra="";
    private String mAlarmType="";
    private boolean isAlarmEnable =false;
    private boolean isSoundEnable =false;
    private boolean isVibrationEnable =false;
    private boolean mIsMatchFilter =false;
    /**
     * These six flags are static, so every MessagingBean instance shares them. The constructor
     * resets all of them to true before running the filter rules, and reads their combined value
     * afterwards.
     */
    public static boolean filterFlagA =true;
    public static boolean filterFlagB =true;
    public static boolean filterFlagC =true;
    public static boolean filterFlagD =true;
    public static boolean filterFlagE =true;
    public static boolean filterFlagF =true;


    /**
     * When map is null, every field keeps its default, so the getters return empty strings, a null
     * IntentBean, false for the three alarm flags and false for isMatchFilter. The static filter
     * flags are still reset to true.
     */
    public MessagingBean(Map<String, String> map,Context context) {
        //将filter的条件重新设置为真，以便后面的判断；
        filterFlagA =true;
        filterFlagB =true;
        filterFlagC =true;
        filterFlagD =true;
        filterFlagE =true;
        filterFlagF =true;
        if (null != map) {
            //消息的Id赋值
            if(!TextUtils.isEmpty(map.get(""))){
                mId = map.get("");
            }
            //消息的标题
            if (!TextUtils.isEmpty(map.get("title"))) {
                mTitle = map.get("title");
            }
            //消息的内容
            if (!TextUtils.isEmpty(map.get("content"))) {
                mContent = map.get("content");
            }
            //消息的布局匹配
            if (!TextUtils.isEmpty(map.get("layout"))) {
                mLayout = map.get("layout");
            }
            //消息的类型
            if (!TextUtils.isEmpty(map.get("type"))) {
                mType = map.get("type");
            }
            // If the intent JSON fails to parse, the exception is logged and mIntentBean stays
            // null. optInt gives type 0 when the key is missing. Action and bundle are only set
            // when their keys exist, and otherwise stay null.
            if (!TextUtils.isEmpty(map.get("intent"))) {
                mIntentString = map.get("intent");
                try {
                    JSONObject intentObject = new JSONObject(mIntentString);
                    mIntentBean = new IntentBean();
                    mIntentBean.setType(intentObject.optInt("type"));
                    if (intentObject.opt("action") != null) {
                        mIntentBean.setAction(intentObject.optString("action"));
                    }
                    if(intentObject.opt("bundle") != null){
                        mIntentBean.setBundle(intentObject.getString("bundle"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseLogger.logError(String.valueOf(e));
                }
            }
            //消息的携带额外额数据；
            if (!TextUtils.isEmpty(map.get("extra"))) {
                mExtra = map.get("extra");
            }
            // Each digit is tested independently with contains. For example, "13" enables the
            // alarm and vibration flags, leaves sound off, and ignores any other characters.
            if (!TextUtils.isEmpty(map.get("alarmType"))) {
                mAlarmType = map.get("alarmType");
                if(mAlarmType.contains("1")){
                    isAlarmEnable =true;
                }
                if(mAlarmType.contains("2")){
                    isSoundEnable =true;
                }
                if(mAlarmType.contains("3")){
                    isVibrationEnable =true;
                }
            }
            if (!TextUtils.isEmpty(map.get("icon"))) {
                mIcon = map.get("icon");
            }
            //设置过滤器之后的逻辑处理；
            if (!TextUtils.isEmpty(map.get("postFilter"))) {
                FirebaseLogger.logDebug(String.format("******[FilterTest] ,开始测试**************************%s",map.get("postFilter")));
                String filterContent = map.get("postFilter");
                // Every occurrence of the substring null is replaced, including any inside string
                // values. Bare JSON nulls become '' and are read by the parser as empty strings.
                filterContent = filterContent.replace("null", "''");
                try {
                    JSONArray filterJsonArray = new JSONArray(filterContent);
                    for (int index = 0; index < filterJsonArray.length(); index++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // that null is passed to MatchRules.check as it is.
                        JSONObject filter = filterJsonArray.optJSONObject(index);

                        MatchRules.check(filter, context);
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop at that point, and the flags keep whatever
                    // values the rules checked so far left. If the array itself cannot be parsed,
                    // no rule runs, all flags stay true and the message matches.
                    e.printStackTrace();
                }
                // The filter result is the logical AND of all six flags, so any single flag left
                // false rejects the message.
                if(filterFlagA && filterFlagC && filterFlagB && filterFlagD && filterFlagE && filterFlagF) {
                    mIsMatchFilter = true;
                }else{
                    mIsMatchFilter = false;
                }
                FirebaseLogger.logDebug(String.format("******[FilterTest] ，测试结果:isMatchFilter? %b*********\n",isMatchFilter()));
            }else{
                //服务端没有筛选条件，直接展示消息
                mIsMatchFilter = true;
                FirebaseLogger.logDebug(String.format("******[FilterTest] ，测试结果:isMatchFilter? %b*********\n",isMatchFilter()));
            }
        }
    }

    public String getContent() {
        return mContent;
    }
    public String getExtra(){
        return mExtra;
    }
    public String getIcon(){
        return mIcon;
    }
    public String getMessageId(){
        return mId;
    }
    /**
     * What the arrival report carries: the message id.
     */
    public String getReportData(){
        return mId;
    }
    public MessagingBean.IntentBean getIntentBean(){
        return mIntentBean;
    }
    public boolean isMatchFilter(){
        return  mIsMatchFilter;
    }

    public String getLayout() {
        return mLayout;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessageType() {
        return mType;
    }
    /**
     * Returns whether alarmType contained the digit 1, not whether the message type is
     * notification.
     */
    public boolean isNotificationType(){
        return isAlarmEnable;
    }

    /**
     * Returns whether alarmType contained the digit 2.
     */
    public boolean isCustomType(){
        return isSoundEnable;
    }

    /**
     * Returns whether alarmType contained the digit 3.
     */
    public boolean isPingType(){
        return isVibrationEnable;
    }

    /**
     * 消息中intent字段解析后的数据
     */
    public static class IntentBean{
        private String action;
        private int type;
        private String bundle;

        public String getAction() {
            return action;
        }

        public String getBundle() {
            return bundle;
        }

        public int getType() {
            return type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    @Override
    public String toString() {
        // The output includes the constant values and every parsed field. It prints IntentBean
        // with its default Object.toString, because IntentBean does not override it.
        return "MessagingBean{" +
                "LAYOUT_TEXT='" + LAYOUT_TEXT + '\'' +
                ", LAYOUT_ICON='" + LAYOUT_ICON + '\'' +
                ", MESSAGE_TYPE_NOTIFICATION='" + MESSAGE_TYPE_NOTIFICATION + '\'' +
                ", MESSAGE_TYPE_CUSTOM='" + MESSAGE_TYPE_CUSTOM + '\'' +
                ", MESSAGE_TYPE_PING='" + MESSAGE_TYPE_PING + '\'' +
                ", mId='" + mId + '\'' +
                ", mType='" + mType + '\'' +
                ", mLayout='" + mLayout + '\'' +
                ", mIntentBean=" + mIntentBean +
                ", mIntentString='" + mIntentString + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mExtra='" + mExtra + '\'' +
                ", mAlarmType='" + mAlarmType +
                "" + isAlarmEnable +
                ", isSoundEnable=" + isSoundEnable +
                ", isVibrationEnable=" + isVibrationEnable +
                ", mIsMatchFilter=" + mIsMatchFilter +
                '}';
    }
}
