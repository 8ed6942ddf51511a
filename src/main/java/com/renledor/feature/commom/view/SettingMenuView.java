/*
 * Builds a vertical menu: a fixed-height tab row, a 1 px divider and a content frame that takes
 * the remaining height. setupMenus adds tab i and content i at matching indices in their parents.
 * select relies on that pairing, walking both by index to mark one tab selected and show only its
 * content.
 */
package com.renledor.feature.commom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renledor.video.R;

import java.util.List;

/**
 * Bottom menu: a row of tab icons, a divider, and the selected tab's content below them.
 */
public class SettingMenuView extends LinearLayout {

    public static class MenuItem {
        public int icon;
        public View content;
    }

    private final LinearLayout tabRow;
    private final View divider;
    private final FrameLayout contentFrame;

    public SettingMenuView(Context context) {
        this(context, null);
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.setting_menu_bg));
        tabRow = new LinearLayout(context);
        // The row's height comes from a dimension resource, so tabs keep a fixed height.
        addView(tabRow, LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.setting_menu_tab_height));
        divider = new View(context);
        // One pixel high, with no colour until setDividerColor is called.
        addView(divider, LayoutParams.MATCH_PARENT, 1);
        contentFrame = new FrameLayout(context);
        // Height 0 with weight 1 makes the frame fill whatever height is left.
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /**
     * Builds one tab per item, in list order, and shows the first.
     */
    public void setupMenus(List<MenuItem> menus) {
        // Clearing both parents keeps tab and content indices in step when the menus are set
        // again.
        tabRow.removeAllViews();
        contentFrame.removeAllViews();
        for (final MenuItem menu : menus) {
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(menu.icon);
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tab.setBackgroundResource(R.drawable.bg_setting_menu_tab);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener holds its own item's content, so a tap shows that content.
                    select(v, menu.content);
                }
            });
            // Weight 1 on zero width gives every tab an equal share of the row.
            tabRow.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            contentFrame.addView(menu.content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // An empty list leaves both parents empty and selects nothing.
        if (!menus.isEmpty()) {
            select(tabRow.getChildAt(0), menus.get(0).content);
        }
    }

    private void select(View tab, View content) {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            tabRow.getChildAt(i).setSelected(tabRow.getChildAt(i) == tab);
            // Indexes the frame by the row's count, which holds because setupMenus adds one
            // content per tab.
            contentFrame.getChildAt(i).setVisibility(contentFrame.getChildAt(i) == content ? VISIBLE : GONE);
        }
    }
}
