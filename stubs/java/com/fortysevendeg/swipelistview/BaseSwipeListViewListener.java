// Stand-in for the swipe list view library's listener base class: every callback is an empty hook.
package com.fortysevendeg.swipelistview;

public abstract class BaseSwipeListViewListener {
    public void onOpened(int position, boolean toRight) {}
    public void onClosed(int position, boolean fromRight) {}
    public void onListChanged() {}
    public void onMove(int position, float x) {}
    public void onStartOpen(int position, int action, boolean right) {}
    public void onStartClose(int position, boolean right) {}
    public void onClickFrontView(int position) {}
    public void onClickBackView(int position) {}
    public void onDismiss(int[] reverseSortedPositions) {}
}
