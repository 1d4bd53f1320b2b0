/*
 * Stand-in: androidx's FragmentManager under the short name the screens use
 * (androidx.fragment.app.j), handing each call on to the real one.
 */
package androidx.fragment.app;

import java.util.List;

public class j {
    private final FragmentManager manager;

    j(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public p a() {
        return new p(manager.beginTransaction());
    }

    /** getBackStackEntryCount */
    public int c() {
        return manager.getBackStackEntryCount();
    }

    /** getFragments */
    public List<Fragment> d() {
        return manager.getFragments();
    }
}
