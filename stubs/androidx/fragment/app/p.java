/*
 * Stand-in: androidx's FragmentTransaction under the short name the screens use
 * (androidx.fragment.app.p), handing each call on to the real one.
 */
package androidx.fragment.app;

public class p {
    public static final int TRANSIT_FRAGMENT_OPEN = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;

    private final FragmentTransaction transaction;

    p(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public p a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** replace */
    public p b(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** hide */
    public p b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** setTransition */
    public p c(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    /** addToBackStack */
    public p a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }
}
