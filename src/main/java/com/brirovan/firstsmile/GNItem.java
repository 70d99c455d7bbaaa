/*
 * Row type for the notification list; GN_NotifItem's isSection returns 0.
 */
package com.brirovan.firstsmile;

public interface GNItem {

    public int isSection();
}
