package com.brirovan.stickercamera.util;

public class GPUImageFilterTools {

    /**
     * ORIGINAL leaves the photo as it is; each ACV_ type is a tone curve filter.
     */
    public enum FilterType {
        ORIGINAL, ACV_1977, ACV_ADEN, ACV_BLACKANDWHITE, ACV_BUBBLEGUM, ACV_CHARMES, ACV_CLARENDON,
        ACV_EARLYBIRD, ACV_GRACE, ACV_HEFE, ACV_HUDSON, ACV_LOFI, ACV_MAYFAIR, ACV_NASHVILLE, ACV_REYES,
        ACV_SOOTHE, ACV_VELENCIA, ACV_VINTAGE, ACV_WALDEN, ACV_XPROII
    }
}
