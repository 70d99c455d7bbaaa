/*
 * Lays chips out as TextViews in one horizontal row, keeping chipList and the child views in step
 * by index. add appends to both, and remove deletes the same index from both. The click listener
 * is read at tap time, so setting it after chips exist still works. getChipList returns the live
 * list, and editing it directly leaves the views unchanged.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of rounded chips, one per Chip, in the order they were added. Tapping a chip calls the
 * OnChipClickListener with the chip and this view.
 */
public class ChipView extends LinearLayout {

    private final List<Chip> chipList = new ArrayList<Chip>();
    private OnChipClickListener onChipClickListener;
    private float chipTextSize;

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default of 14 sp is converted to pixels once, at construction, for createChipView to
        // use.
        chipTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    /**
     * Text size in pixels, for existing and new chips.
     */
    public void setChipTextSize(int size) {
        // Stored so later chips match. The loop casts every child to TextView, so this view must
        // hold only chip views.
        chipTextSize = size;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        onChipClickListener = listener;
    }

    public List<Chip> getChipList() {
        return chipList;
    }

    public void add(Chip chip) {
        chipList.add(chip);
        addView(createChipView(chip));
    }

    public void remove(Chip chip) {
        // indexOf uses equals, so the first equal chip goes. The view index matches only while
        // every child came from add.
        int index = chipList.indexOf(chip);
        if (index >= 0) {
            chipList.remove(index);
            removeViewAt(index);
        }
    }

    private View createChipView(final Chip chip) {
        TextView tv = new TextView(getContext());
        tv.setText(chip.getText());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, chipTextSize);
        tv.setTextColor(0xFF424242);
        tv.setSingleLine(true);
        // Padding of 12 dp horizontally and 4 dp vertically, with a 16 dp corner radius, gives the
        // rounded chip shape.
        int h = dp(12);
        int v = dp(4);
        tv.setPadding(h, v, h, v);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE0E0E0);
        background.setCornerRadius(dp(16));
        tv.setBackgroundDrawable(background);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        tv.setLayoutParams(params);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChipClickListener != null) {
                    // Passes the chip captured when its view was made, not one looked up by
                    // position, so removing other chips never changes which chip a view reports.
                    onChipClickListener.onChipClick(chip, ChipView.this);
                }
            }
        });
        return tv;
    }

    private int dp(int value) {
        // For example, 12 dp on a density of 2.0 gives 24 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
