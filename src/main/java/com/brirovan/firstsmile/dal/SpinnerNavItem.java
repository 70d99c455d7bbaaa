package com.brirovan.firstsmile.dal;

/**
 * One entry of the action bar's drop-down navigation: a title and an icon resource.
 */
public class SpinnerNavItem {

    private final String title;
    private final int icon;

    public SpinnerNavItem(String title, int icon) {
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
