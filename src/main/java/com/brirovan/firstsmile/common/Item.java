/*
 * Common type for list entries; EmailContact's lists hold Emails objects through it.
 */
package com.brirovan.firstsmile.common;

public interface Item {
   public int isSection();
}
