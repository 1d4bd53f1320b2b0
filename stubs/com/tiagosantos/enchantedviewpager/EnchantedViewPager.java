/*
 * Stand-in for the pager library (not served by any registry): a ViewPager whose side pages
 * may be shown smaller (g) and fainter (unless f turns that off).
 */
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private boolean scale = false;
    private boolean alpha = true;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, (page, position) -> {
            float offset = Math.min(1f, Math.abs(position));
            page.setScaleY(scale ? 1f - 0.1f * offset : 1f);
            page.setAlpha(alpha ? 1f - 0.5f * offset : 1f);
        });
    }

    /** Side pages are shown smaller. */
    public void g() {
        scale = true;
    }

    /** Side pages keep full opacity. */
    public void f() {
        alpha = false;
    }
}
