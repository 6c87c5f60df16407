/*
 * Describes one way of grouping meeting participants: a type code taken from the constants below,
 * a display name, an optional range of initial letters, and a count. The four-argument constructor
 * sets everything except count, which only setCount changes. toString returns the name alone.
 */
package com.welrobex.meeting.entity;

public class SortInfo {
    //0表示所有与会者
    public static final int SORT_TYPE_ALL = 0;
    //1表示当前正在发言的
    public static final int SORT_TYPE_BROADCAST_SPEAK = 1;
    //2表示以拼音开头的
    public static final int SORT_TYPE_BY_HEADER = 2;
    //3表示请求发言的与会者
    public static final int SORT_TYPE_RAISE_HANDS_MEMBER = 3;
    //4表示当前正在发言的与会者
    public static final int SORT_TYPE_SPEAK_MEMBER = 4;

    //排序类型
    public int sortType;
    //排序名字
    public String name;
    //排序开始的首字母，如果没有则传空即可
    public char startHeader;
    //排序结束的首字母，如果没有则传空即可
    public char endHeader;
    //数量
    private int count;

    public SortInfo() {
    }

    /**
     * The header range is stored as given. Nothing checks that startHeader comes before endHeader,
     * or that sortType is one of the constants.
     */
    public SortInfo(int sortType, String name, char startHeader, char endHeader) {
        this.sortType = sortType;
        this.name = name;
        this.startHeader = startHeader;
        this.endHeader = endHeader;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public char getStartHeader() {
        return startHeader;
    }

    public void setStartHeader(char startHeader) {
        this.startHeader = startHeader;
    }

    public char getEndHeader() {
        return endHeader;
    }

    public void setEndHeader(char endHeader) {
        this.endHeader = endHeader;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No constructor sets count, so it reads 0 until setCount is called.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return name;
    }
}
