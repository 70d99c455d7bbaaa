package com.brirovan.firstsmile.widget.snappy_recycler_view;

/**
 * Lets SnappyRecyclerView ask its layout manager where a fling or drag should settle.
 */
public interface ISnappyLayoutManager {

    //Return the position recycler should land after fling for calculated velocities
    int getPositionForVelocity(int velocityX, int velocityY);

    //Return the position recycler should land after fix scroll
    int getFixScrollPos();
}
