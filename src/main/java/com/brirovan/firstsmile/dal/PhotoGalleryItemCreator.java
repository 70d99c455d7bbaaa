/*
 * Collects PhotoGalleryItem objects in insertion order: each addItem call builds one item from its
 * 22 string arguments and appends it, and getItemList hands back the list itself.
 */
package com.brirovan.firstsmile.dal;

import java.util.ArrayList;

public class PhotoGalleryItemCreator {

    ArrayList<PhotoGalleryItem> items;

    public PhotoGalleryItemCreator() {
        items = new ArrayList<PhotoGalleryItem>();

    }

    public void addItem(
            String id, String path, String caption, String pDate, String pLoveCount, String pCommentCount,
            String hasaccessedit, String hasaccessdelete, String hasaccesspublic, String hasaccessshare,
            String hasaccessprivte, String isPrivate, String PhotoTag, String loved, String photoType,
            String videoLink, String albumname, String hasaccessdownload, String hasaccesseditdate,
            String hasaccessremovetag, String hasaccessedittag, String photouploader) {
        // Arguments are passed through in the same order as the PhotoGalleryItem constructor, so
        // the two signatures must change together.
        items.add(
                new PhotoGalleryItem(
                        id, path, caption, pDate, pLoveCount, pCommentCount, hasaccessedit, hasaccessdelete
                        , hasaccesspublic, hasaccessshare, hasaccessprivte, isPrivate, PhotoTag, loved, photoType
                        , videoLink, albumname, hasaccessdownload, hasaccesseditdate, hasaccessremovetag
                        , hasaccessedittag,photouploader));
    }

    /**
     * Returns the live list, not a copy, so later addItem calls show up in it and changes by the
     * caller affect this creator.
     */
    public ArrayList<PhotoGalleryItem> getItemList() {
        return items;
    }
}
