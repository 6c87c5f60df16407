package com.jalvavik.view.titlelistview;

/**
 * TitleListItem 的另一名称(新的列表项继承它)。
 */
public class TitleItem extends TitleListItem {
}
