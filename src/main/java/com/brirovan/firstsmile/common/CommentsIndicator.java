/*
 * Holds static comment counters and a selected position, all starting at zero.
 */
package com.brirovan.firstsmile.common;

public class CommentsIndicator {

    public static int totalCommentsCounts = 0;
    public static int editedComments = 0;
    public static int selectedPos = 0;
}
