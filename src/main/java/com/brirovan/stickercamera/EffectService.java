/*
 * Supplies the fixed catalogue of photo filters through a lazily created single instance.
 * getLocalFilters builds a new list on every call. Each entry pairs a display label with a
 * GPUImageFilterTools.FilterType and a third argument of 0. The order is fixed: Original first,
 * then the ACV types in alphabetical order of their labels.
 */
package com.brirovan.stickercamera;

import com.brirovan.stickercamera.effect.FilterEffect;
import com.brirovan.stickercamera.util.GPUImageFilterTools;

import java.util.ArrayList;
import java.util.List;

public class EffectService {
    /**
     * Private, so getInst is the only way to get an instance.
     */
    private EffectService() {
    }

    /**
     * Stays null until the first getInst call.
     */
    private static EffectService mInstance;

    /**
     * The check outside the lock lets later calls skip synchronization; the second check inside it
     * stops two simultaneous first callers from each creating an instance.
     */
    public static EffectService getInst() {
        if (mInstance == null) {
            synchronized (EffectService.class) {
                if (mInstance == null) {
                    mInstance = new EffectService();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns a fresh ArrayList on each call, so a caller may reorder or change it without
     * affecting other callers; it always holds 20 entries.
     */
    public List<FilterEffect> getLocalFilters() {
        List<FilterEffect> list = new ArrayList<FilterEffect>();

        // The unfiltered entry comes first, so its position is 0 in the list.
        list.add(new FilterEffect("Original",
                GPUImageFilterTools.FilterType.ORIGINAL, 0));
        list.add(new FilterEffect("1977",
                GPUImageFilterTools.FilterType.ACV_1977, 0));
        list.add(new FilterEffect("Aden",
                GPUImageFilterTools.FilterType.ACV_ADEN, 0));
        list.add(new FilterEffect("B & W",
                GPUImageFilterTools.FilterType.ACV_BLACKANDWHITE, 0));
        list.add(new FilterEffect("Bubblegum",
                GPUImageFilterTools.FilterType.ACV_BUBBLEGUM, 0));
        list.add(new FilterEffect("Charmes",
                GPUImageFilterTools.FilterType.ACV_CHARMES, 0));
        list.add(new FilterEffect("Clarendon",
                GPUImageFilterTools.FilterType.ACV_CLARENDON, 0));
        list.add(new FilterEffect("Earlybird",
                GPUImageFilterTools.FilterType.ACV_EARLYBIRD, 0));
        list.add(new FilterEffect("Grace",
                GPUImageFilterTools.FilterType.ACV_GRACE, 0));
        list.add(new FilterEffect("HeFe", GPUImageFilterTools.FilterType.ACV_HEFE, 0));
        list.add(new FilterEffect("Hudson",
                GPUImageFilterTools.FilterType.ACV_HUDSON, 0));
        list.add(new FilterEffect("Lo-fi",
                GPUImageFilterTools.FilterType.ACV_LOFI, 0));
        list.add(new FilterEffect("Mayfair",
                GPUImageFilterTools.FilterType.ACV_MAYFAIR, 0));
        list.add(new FilterEffect("Nashville",
                GPUImageFilterTools.FilterType.ACV_NASHVILLE, 0));
        list.add(new FilterEffect("Reyes",
                GPUImageFilterTools.FilterType.ACV_REYES, 0));
        list.add(new FilterEffect("Soothe",
                GPUImageFilterTools.FilterType.ACV_SOOTHE, 0));
        // The label reads Valencia while the type constant is spelled ACV_VELENCIA; the label is
        // what users see.
        list.add(new FilterEffect("Valencia",
                GPUImageFilterTools.FilterType.ACV_VELENCIA, 0));
        list.add(new FilterEffect("Vintage",
                GPUImageFilterTools.FilterType.ACV_VINTAGE, 0));
        list.add(new FilterEffect("Walden",
                GPUImageFilterTools.FilterType.ACV_WALDEN, 0));
        list.add(new FilterEffect("X-ProII",
                GPUImageFilterTools.FilterType.ACV_XPROII, 0));

        return list;
    }
}
