/*
 * A small, centred text view styled entirely in code, so it needs no layout attributes to look
 * like a badge.
 */
package com.prilaren.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A count in white on a red pill.
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius above half the view's height rounds the ends fully; 100 px does so for heights
        // up to 200 px, giving a circle or pill.
        background.setCornerRadius(100);
        setBackground(background);
        setTextColor(Color.WHITE);
        // The size is in sp, the default unit of setTextSize.
        setTextSize(10);
        setGravity(Gravity.CENTER);
        // 4 dp of side padding, converted to pixels and truncated, with no vertical padding.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }
}
