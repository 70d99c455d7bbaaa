/*
 * Holds one notification row (image, title, description, action id) and converts it to and from an
 * Android Bundle, either one item or a whole list. isSection returns 0 for this row kind.
 */
package com.brirovan.firstsmile;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GN_NotifItem implements GNItem {

    /**
     * Key under which bundleOfItems stores the list; itemsFromBundle must read the same key.
     */
    private static final String ARG_ITEMS = "GItem";

    /**
     * Field keys shared by the Bundle constructor and getValuesBundle, so a round trip keeps all
     * four fields.
     */
    private static final String KEY_IMG = "img";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "desc";
    private static final String KEY_ACTID = "act_id";

    public String mainImg;
    public String title;
    public String desc;
    public String actId;

    public GN_NotifItem() {
    }

    public GN_NotifItem(String pImg,String pTitle, String pDesc,String pActId) {
        this.mainImg = pImg;
        this.title = pTitle;
        this.desc = pDesc;
        this.actId = pActId;
    }

    /**
     * A key missing from the bundle leaves the matching field null.
     */
    public GN_NotifItem(Bundle bundle) {
        this.title = bundle.getString(KEY_TITLE);
        this.desc = bundle.getString(KEY_DESC);
        this.mainImg = bundle.getString(KEY_IMG);
        this.actId = bundle.getString(KEY_ACTID);
    }

    public Bundle getValuesBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESC, desc);
        bundle.putString(KEY_IMG, mainImg);
        bundle.putString(KEY_ACTID, actId);
        return bundle;
    }

    /**
     * Turns each item into its own Bundle in list order and stores them as a parcelable ArrayList;
     * an empty list gives an empty ArrayList under the key.
     */
    public static Bundle bundleOfItems(List<GN_NotifItem> items) {
        final int itemCount = items.size();
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        for (int i = 0; i < itemCount; i++) {
            bundles.add(items.get(i).getValuesBundle());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_ITEMS, bundles);
        return bundle;
    }

    /**
     * Rebuilds the items in stored order through the Bundle constructor.
     */
    public static ArrayList<GN_NotifItem> itemsFromBundle(Bundle bundle) {
        ArrayList<Bundle> bundles = bundle.getParcelableArrayList(ARG_ITEMS);
        ArrayList<GN_NotifItem> items = new ArrayList<GN_NotifItem>();
        for (Bundle itemBundle : bundles) {
            items.add(new GN_NotifItem(itemBundle));
        }
        return items;
    }

    public String getMainImg() {
        return mainImg;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getActId() {
        return actId;
    }

    @Override
    public int isSection() {
        return 0;
    }
}
