// Stand-in for SpaceNavigationView: a bottom bar of items (icon over name, each with a badge)
// split by a centre button; it keeps the selection and badges and tells its listener of clicks.
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every change to the items, selection, badges or badge text rebuilds the whole row at once in
 * this stub, with the centre button placed before item number size/2 (four items give two, centre,
 * two). A click on an unselected item selects it through changeCurrentItem and then tells the
 * listener, while a click on the selected item only reports a reselection. Saved state is kept in
 * the bundle under spaceSelected, spaceBadgeCounts and spaceBadgeColors.
 */
public class SpaceNavigationView extends LinearLayout {
    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private HashMap<Integer, Integer> badgeCounts = new HashMap<>();
    private HashMap<Integer, Integer> badgeColors = new HashMap<>();
    private int selected;
    private boolean fullBadgeText;
    private SpaceOnClickListener listener;
    private final ImageView centre;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        centre = new ImageView(context);
        centre.setImageResource(android.R.drawable.ic_input_add);
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCentreButtonClick();
            }
        });
        setCentreButtonIconColorFilterEnabled(true);
    }

    /** Restores the selection and badges saved by onSaveInstanceState(Bundle). */
    @SuppressWarnings("unchecked")
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey("spaceSelected")) return;
        selected = savedInstanceState.getInt("spaceSelected");
        badgeCounts = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("spaceBadgeCounts");
        badgeColors = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("spaceBadgeColors");
        build();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("spaceSelected", selected);
        outState.putSerializable("spaceBadgeCounts", badgeCounts);
        outState.putSerializable("spaceBadgeColors", badgeColors);
    }

    public void clearSpaceItems() {
        items.clear();
        build();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    /** Badges show their whole count when true, else "9+" above nine. */
    public void shouldShowFullBadgeText(boolean fullBadgeText) {
        this.fullBadgeText = fullBadgeText;
        build();
    }

    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
        if (enabled) centre.setColorFilter(Color.WHITE);
        else centre.clearColorFilter();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    public void setSpaceBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Selects an item without telling the listener. */
    public void changeCurrentItem(int index) {
        selected = index;
        build();
    }

    /** The badge count of an item, 0 when it has none. */
    public int getBadgeCountAtIndex(int index) {
        Integer count = badgeCounts.get(index);
        return count == null ? 0 : count;
    }

    public void showBadgeAtIndex(int index, int count, int color) {
        badgeCounts.put(index, count);
        badgeColors.put(index, color);
        build();
    }

    public void hideBadgeAtIndex(int index) {
        badgeCounts.remove(index);
        badgeColors.remove(index);
        build();
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) addView(centre, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            final int index = i;
            final SpaceItem item = items.get(i);
            FrameLayout cell = new FrameLayout(getContext());
            TextView label = new TextView(getContext());
            label.setText(item.name);
            label.setGravity(Gravity.CENTER);
            label.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            label.setTextColor(i == selected ? Color.WHITE : 0x99ffffff);
            cell.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            int count = getBadgeCountAtIndex(i);
            if (count > 0) {
                TextView badge = new TextView(getContext());
                badge.setText(fullBadgeText || count < 10 ? String.valueOf(count) : "9+");
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(badgeColors.get(i));
                cell.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == selected) {
                        if (listener != null) listener.onItemReselected(index, item.name);
                        return;
                    }
                    changeCurrentItem(index);
                    if (listener != null) listener.onItemClick(index, item.name);
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
