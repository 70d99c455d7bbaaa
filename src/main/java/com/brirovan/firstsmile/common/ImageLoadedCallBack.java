package com.brirovan.firstsmile.common;

import android.widget.ProgressBar;

//holds the progress bar shown while an image loads
public class ImageLoadedCallBack  {

    /**
     * Set at construction for use by subclasses.
     */
    protected ProgressBar progressBar;

    public ImageLoadedCallBack(ProgressBar progBar) {
        progressBar = progBar;

    }
}
