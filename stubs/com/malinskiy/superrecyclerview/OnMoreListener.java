// Stand-in for superrecyclerview's OnMoreListener (com.malinskiy:superrecyclerview, served only for
// the old support library): told when the list is scrolled near its end.
package com.malinskiy.superrecyclerview;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
