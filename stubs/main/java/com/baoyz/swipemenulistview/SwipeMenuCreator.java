// Stand-in for the baoyz swipe-menu list's menu creator (a UI library not served here): fills the
// menu that each row of a SwipeMenuListView opens.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
