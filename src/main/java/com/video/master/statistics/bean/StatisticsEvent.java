package com.video.master.statistics.bean;

/**
 * One statistics event (record 1238). The record carries the event id, the sender and five
 * fields: value, detail, extra, extraInfo and remark. Callers written for other versions of this
 * bean set the same slots under the 104-protocol names (entrance, tab, position, target/associated
 * object, remark) and a few others; resolve() folds those into the five slots before upload.
 */
public class StatisticsEvent {
    public String eventId;
    public String sender = "";
    public String value;
    public String detail;
    public String extra;
    public String extraInfo;
    public String remark;

    // Other names for the slots above.
    public String entrance;
    public String source;
    public String group;
    public String tab;
    public String label;
    public String name;
    public String type;
    public String position;
    public String content;
    public String other;
    public String target;
    public String operaId;
    public String param1;
    public String param2;
    public String result;
    public String flag;
    public String logId;
    public String category;
    public String musicId;
    public String number;
    public String count;
    public String musicName;
    public String language;
    public String status;
    public String state;
    public String duration;
    public String uri;
    public String param3;
    public String param4;
    public String userFrom;
    public String usedType;
    public String moduleName;
    public String themeName;
    public String costTime;
    public String clipInfo;
    public String purchaseState;
    public String orderId;
    public String itemId;
    public String kind;
    public String ratio;
    public String param;

    public StatisticsEvent(String eventId) {
        this.eventId = eventId;
    }

    /** Fills each empty slot from the first of its other names that is set. */
    public StatisticsEvent resolve() {
        value = first(value, entrance, source, group, category, musicId, number, count, userFrom, usedType);
        detail = first(detail, tab, label, name, type, musicName, language, status, state, moduleName, themeName);
        extra = first(extra, position, content, other, duration, uri, costTime, itemId, kind, ratio);
        extraInfo = first(extraInfo, target, operaId, param1, param3, clipInfo, param);
        remark = first(remark, result, flag, param2, param4, logId, purchaseState, orderId);
        return this;
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** Builds an event field by field: name is the tab slot, id/key the associated object. */
    public static class EventBuilder {
        private final StatisticsEvent event;

        public EventBuilder(String eventId) {
            event = new StatisticsEvent(eventId);
        }

        public EventBuilder setValue(String value) {
            event.value = value;
            return this;
        }

        public EventBuilder setName(String name) {
            event.name = name;
            return this;
        }

        public EventBuilder setId(String id) {
            event.target = id;
            return this;
        }

        public EventBuilder setKey(String key) {
            event.target = key;
            return this;
        }

        public EventBuilder setContent(String content) {
            event.content = content;
            return this;
        }

        public EventBuilder setResult(String result) {
            event.result = result;
            return this;
        }

        public StatisticsEvent build() {
            return event;
        }
    }
}
