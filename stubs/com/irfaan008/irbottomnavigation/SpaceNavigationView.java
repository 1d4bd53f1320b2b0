/*
 * Stand-in for the bottom bar library (not served by any registry): a row of the items added,
 * with a centre button between their two halves. The first item starts selected.
 */
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {
    private final ArrayList<f> items = new ArrayList<>();
    private final Button centreButton;
    private g listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        centreButton = new Button(context);
        centreButton.setText("Library");
        // No side padding, so the whole word fits the button's share of a narrow bar.
        centreButton.setPadding(0, centreButton.getPaddingTop(), 0, centreButton.getPaddingBottom());
        centreButton.setOnClickListener(v -> {
            if (listener != null) listener.a();
        });
    }

    /** Restores nothing: the bar starts on its first item. */
    public void a(Bundle savedInstanceState) {
        selected = 0;
    }

    public void a(f item) {
        items.add(item);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == (items.size() + 1) / 2) addView(centreButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(itemView(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (items.size() == 1) addView(centreButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setSpaceOnClickListener(g listener) {
        this.listener = listener;
    }

    private TextView itemView(final int index) {
        TextView view = new TextView(getContext());
        view.setText(items.get(index).name);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, items.get(index).icon, 0, 0);
        view.setTextColor(index == selected ? Color.WHITE : Color.LTGRAY);
        view.setOnClickListener(v -> {
            if (listener == null) return;
            if (index == selected) {
                listener.b(index, items.get(index).name);
            } else {
                selected = index;
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof TextView && getChildAt(i) != centreButton)
                        ((TextView) getChildAt(i)).setTextColor(Color.LTGRAY);
                }
                view.setTextColor(Color.WHITE);
                listener.a(index, items.get(index).name);
            }
        });
        return view;
    }
}
