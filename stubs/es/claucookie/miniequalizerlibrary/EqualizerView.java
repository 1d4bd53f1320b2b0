/*
 * Stand-in for the equalizer library (not served by any registry): three bars that rise and
 * fall while the view animates.
 */
package es.claucookie.miniequalizerlibrary;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class EqualizerView extends LinearLayout {
    private final ArrayList<ObjectAnimator> animators = new ArrayList<>();

    /**
     * Colour and timing are fixed here and the attributes reach only LinearLayout, unlike the
     * library, which reads foregroundColor and animDuration from them.
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(Color.rgb(255, 152, 0));
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(2, 0, 2, 0);
            addView(bar, params);
            ObjectAnimator animator = ObjectAnimator.ofFloat(bar, "scaleY", 0.2f, 1f);
            animator.setDuration(300 + 120 * i);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(animator);
        }
    }

    public void animateBars() {
        for (ObjectAnimator animator : animators) {
            if (!animator.isStarted()) animator.start();
        }
    }

    public void stopBars() {
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
    }
}
