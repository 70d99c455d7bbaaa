/*
 * Serves both spinner views with one row built in code: a LinearLayout holding an icon and a
 * single-line title. The row is built only when no LinearLayout can be reused. getView and
 * getDropDownView differ only in that the collapsed bar hides the icon. Item ids are the list
 * positions.
 */
package com.brirovan.firstsmile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovan.firstsmile.dal.SpinnerNavItem;

import java.util.ArrayList;

/**
 * Adapter for the action bar's list navigation. The bar shows the selected title; the drop-down
 * rows show each item's icon and title.
 */
public class TitleNavigationAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<SpinnerNavItem> spinnerNavItem;

    public TitleNavigationAdapter(Context context, ArrayList<SpinnerNavItem> spinnerNavItem) {
        this.context = context;
        this.spinnerNavItem = spinnerNavItem;
    }

    @Override
    public int getCount() {
        return spinnerNavItem.size();
    }

    @Override
    public Object getItem(int position) {
        return spinnerNavItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids follow the order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, true);
    }

    /**
     * A reused row is expected to hold the icon at child 0 and the title at child 1, as built
     * below; visibility is reset on every bind because the row may come from the other mode.
     */
    private View bindRow(int position, View convertView, boolean withIcon) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // dp turns density-independent units into pixels, so 8 becomes 16 pixels at density
            // 2.0.
            int padding = dp(8);
            row.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
            iconParams.rightMargin = dp(8);
            row.addView(icon, iconParams);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setSingleLine(true);
            row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        SpinnerNavItem item = spinnerNavItem.get(position);
        ImageView icon = (ImageView) row.getChildAt(0);
        icon.setImageResource(item.getIcon());
        // GONE rather than INVISIBLE, so the collapsed bar leaves no room for the icon or its 8dp
        // right margin.
        icon.setVisibility(withIcon ? View.VISIBLE : View.GONE);
        ((TextView) row.getChildAt(1)).setText(item.getTitle());
        return row;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
