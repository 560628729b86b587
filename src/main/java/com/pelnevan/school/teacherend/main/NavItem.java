package com.pelnevan.school.teacherend.main;

/**
 * One drawer row: a title and the name of its drawable icon.
 */
public class NavItem {
    String title, icon;

    public NavItem(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
