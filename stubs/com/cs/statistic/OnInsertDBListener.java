// Stand-in for the maker's statistics SDK (com.cs.statistic), which is not served by any registry.
package com.cs.statistic;

/** Told when a record has been stored. */
public interface OnInsertDBListener {
    void onBeforeInsertToDB();
}
