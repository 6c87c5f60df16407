// Stand-in for the baoyz swipe-menu list's per-row menu title (a UI library not served here): an
// adapter of a SwipeMenuListView that implements it gives the text of each row's menu buttons.
package com.baoyz.swipemenulistview;

public interface SwipeTitleAdapter {

    String getSwipeTitleByPosition(int position);
}
