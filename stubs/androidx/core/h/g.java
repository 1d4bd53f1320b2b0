/*
 * Stand-in: androidx's MenuItemCompat under the short name the screens use (androidx.core.h.g).
 */
package androidx.core.h;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

public class g {
    /** setShowAsAction */
    public static void a(MenuItem item, int actionEnum) {
        MenuItemCompat.setShowAsAction(item, actionEnum);
    }
}
