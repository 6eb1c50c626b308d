package com.syrinor.starcard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrinor.starcard.R;

/**
 * A tab of the bottom bar: an icon over a text; both follow the item's selected state.
 */
public class NavigationItem extends LinearLayout {
    private final ImageView image;
    private final TextView text;

    public NavigationItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_navigation_item, this, true);
        image = findViewById(R.id.nav_image);
        text = findViewById(R.id.nav_text);
    }

    public void setNavigationImage(int resId) {
        image.setImageResource(resId);
    }

    public void setNavigationText(String navigationText) {
        text.setText(navigationText);
    }
}
