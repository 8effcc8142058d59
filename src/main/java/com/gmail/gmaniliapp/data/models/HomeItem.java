package com.gmail.gmaniliapp.data.models;

import android.graphics.drawable.Drawable;

/**
 * A card of the home screen: its texts, its icon and the navigation item it opens.
 */
public class HomeItem {

    private final String title;
    private final String subtitle;
    private final Drawable icon;
    private final int navigationItemId;

    public HomeItem(String title, String subtitle, Drawable icon, int navigationItemId) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.navigationItemId = navigationItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getNavigationItemId() {
        return navigationItemId;
    }
}
