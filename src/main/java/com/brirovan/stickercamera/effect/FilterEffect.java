package com.brirovan.stickercamera.effect;

import com.brirovan.stickercamera.util.GPUImageFilterTools;

/**
 * One entry of the filter list: its label, the filter it applies and its strength.
 */
public class FilterEffect {

    private final String title;
    private final GPUImageFilterTools.FilterType type;
    private final int degree;

    public FilterEffect(String title, GPUImageFilterTools.FilterType type, int degree) {
        this.title = title;
        this.type = type;
        this.degree = degree;
    }

    public String getTitle() {
        return title;
    }

    public GPUImageFilterTools.FilterType getType() {
        return type;
    }
}
