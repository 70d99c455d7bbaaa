package com.brirovan.stickercamera.util;

import android.graphics.Matrix;

public class MatrixUtils {

    /**
     * Maps the x,y pairs in points through the matrix, in place.
     */
    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }
}
