package com.jalvavik.view.titlelistview;

/**
 * TitleListView 中的一行：普通行，或分组的标题行(isTitle)。普通行的 title 是它所在分组的标题。
 */
public class TitleListItem {
    private String title;
    private boolean isTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}
