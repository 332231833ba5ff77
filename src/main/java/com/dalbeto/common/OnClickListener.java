package com.dalbeto.common;

/**
 * Row callbacks from HistoryRecycleViewAdapter: type 1 is a tap on the row at the anchor x, y,
 * type 2 a tap on its favourite star.
 */
public interface OnClickListener {
    void onClick(int position, int x, int y, int type);
}
