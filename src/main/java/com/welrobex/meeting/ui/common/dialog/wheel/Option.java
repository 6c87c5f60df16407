package com.welrobex.meeting.ui.common.dialog.wheel;

/**
 * One entry of a picker wheel: the value it stands for (id) and the text the wheel shows.
 * Option(5, "时") shows "5时"; a month option shows its name, after its year when it has one
 * ("2021年1月") or before it in English ("Jan 2021").
 */
public class Option {
    private int id;
    private String text;

    public Option(int id, String unit) {
        this(id, unit, null, true, false);
    }

    /**
     * @param name   the unit after the id, or the whole name when withId is false
     * @param year   shown with the name when not null
     * @param withId whether the id is shown before the name
     * @param isEn   English order: the year goes after the name
     */
    public Option(int id, String name, String year, boolean withId, boolean isEn) {
        this.id = id;
        String label = withId ? id + name : name;
        if (year == null) {
            text = label;
        } else {
            text = isEn ? label + " " + year : year + label;
        }
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
