// Stand-in for SpaceNavigationView's item: a name and an icon resource.
package com.luseen.spacenavigation;

public class e_2 {
    final String name;
    final int icon;

    public e_2(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
