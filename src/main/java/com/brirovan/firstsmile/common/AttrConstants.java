/*
 * Holds four package-private integer codes, 1 to 4, for no reversal, reversal on X, reversal on Y,
 * or reversal on both axes.
 */
package com.brirovan.firstsmile.common;

/**
 * Attributes constants
 */
public class AttrConstants {
	static final int REVERSE_NONE = 1;
	static final int REVERSE_X = 2;
	static final int REVERSE_Y = 3;
	static final int REVERSE_BOTH = 4;
}
