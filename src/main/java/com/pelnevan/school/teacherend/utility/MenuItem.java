package com.pelnevan.school.teacherend.utility;

/**
 * One menu button: a title and a drawable resource id.
 */
public class MenuItem {
    String title;
    int icon;

    public MenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
