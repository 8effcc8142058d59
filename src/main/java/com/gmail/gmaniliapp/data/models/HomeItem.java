package com.gmail.gmaniliapp.data.models;

import android.graphics.drawable.Drawable;

/**
 * A card of the home screen: its texts, its icon and the navigation item it opens.
 */
public class HomeItem {

    private final String title;
    private final String subtitle;
    private final Drawable icon;
    private final int fragment;

    public HomeItem(String title, String subtitle, Drawable icon, int fragment) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.fragment = fragment;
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

    public int getFragment() {
        return fragment;
    }
}
