package com.brirovan.firstsmile.widget;

import android.view.View;

/**
 * Click listener
 */
public interface OnChipClickListener {

    /**
     * On click
     *
     * @param chipView 클릭한 chip view
     * @param chipList chip view 들이 담긴 부모 ViewGroup
     */
    void onChipClick(Chip chipView, View chipList);
    
}
