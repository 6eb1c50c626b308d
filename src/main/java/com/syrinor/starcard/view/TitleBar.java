/*
 * A custom title bar inflated from view_title_bar, whose four child views are found by id and set
 * through methods that return this, so calls chain, e.g.
 * setMiddleTitleText("Home").withBackIcon(). The right text and right icon setters also make their
 * view visible; the left icon's image and its visibility are set by separate calls. Listener
 * setters only attach click handlers.
 */
package com.syrinor.starcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrinor.starcard.R;

/**
 * A title bar with a back icon, a middle title, a right text and a right icon; setters chain.
 */
public class TitleBar extends RelativeLayout {
    private final ImageView leftIcon;
    private final TextView middleTitle;
    private final TextView rightText;
    private final ImageView rightIcon;

    /**
     * The two-argument constructor is the one XML inflation uses, so the bar can be placed in
     * layouts.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the inflated children part of the bar before the findViewById
        // calls.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftIcon = findViewById(R.id.title_left_icon);
        middleTitle = findViewById(R.id.title_middle_text);
        rightText = findViewById(R.id.title_right_text);
        rightIcon = findViewById(R.id.title_right_icon);
    }

    public TitleBar setMiddleTitleText(String title) {
        middleTitle.setText(title);
        return this;
    }

    public TitleBar withBackIcon() {
        // Only visibility changes here; the image comes from the layout or setLeftIcon.
        leftIcon.setVisibility(VISIBLE);
        return this;
    }

    public TitleBar setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        return this;
    }

    public TitleBar setLeftIconListener(View.OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
        return this;
    }

    public TitleBar setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        return this;
    }

    public TitleBar setRightTextListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
        return this;
    }

    public TitleBar setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
        return this;
    }

    public TitleBar setRightIconListener(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
        return this;
    }
}
