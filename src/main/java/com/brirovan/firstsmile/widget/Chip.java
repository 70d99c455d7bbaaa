package com.brirovan.firstsmile.widget;

/**
 * One chip of a ChipView: its label and a type the owner may use.
 */
public interface Chip {

    String getText();

    int getType();
}
