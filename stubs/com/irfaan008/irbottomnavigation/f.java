/*
 * Stand-in for the bottom bar library (not served by any registry): one item of the bar,
 * a name and an icon.
 */
package com.irfaan008.irbottomnavigation;

public class f {
    final String name;
    final int icon;

    public f(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
