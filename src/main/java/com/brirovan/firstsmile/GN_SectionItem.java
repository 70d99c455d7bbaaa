package com.brirovan.firstsmile;

/**
 * Section header row of the notification list. isSection returns the flag given to the
 * constructor, 1 for a header.
 */
public class GN_SectionItem implements GNItem {

    private final String title;
    private final int section;

    public GN_SectionItem(String title, int section) {
        this.title = title;
        this.section = section;
    }

    @Override
    public int isSection() {
        return section;
    }
}
