// Stand-in for the maker's statistics SDK (com.cs.statistic), which is not served by any registry.
package com.cs.statistic.beans;

/** One upload option: a numbered flag and its value (3 = upload at once, 0 = real-time). */
public class OptionBean {
    private final int mOptionID;
    private final Object mOptionValue;

    public OptionBean(int optionId, Object optionValue) {
        mOptionID = optionId;
        mOptionValue = optionValue;
    }

    public int getOptionID() {
        return mOptionID;
    }

    public Object getOptionValue() {
        return mOptionValue;
    }
}
