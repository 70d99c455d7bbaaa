package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.brirovan.firstsmile.R;

//Class For calulate Screen Height
//Calculate width based on ratio in req
//Class For Dp and Px

public class HeightCenter {

    public static final float DEFAULT_PIXEL = 1242;

    //Declase local variable
    //FOR IMG COVER
    public static int COVER_HEIGHT = 0;
    public static int COVER_HEIGHT_MINI = 0;

    public static int PHOTO_MINI_By2 = 0;
    public static int PHOTO_MINI_By3 = 0;
    public static int PHOTO_MINI_By4 = 0;

    //Phone Screen
    public static int DEVICE_HEIGHT = 0;
    public static int DEVICE_WIDTH = 0;


    //SET HEIGHT FOR PHOTO
    public static int PHOTO_POST_HEIGHT = 0;

    //Target widths for resizing images
    public static int RESIZE_WIDTH_MINI = 90;
    public static int RESIZE_WIDTH = 280;
    public static int RESIZE_WIDTH_FULLSCREEN = 800;
    public static int RESIZE_WITH_EXPLORE = 650;
    public static int RESIZE_WIDTH_PROFILE = 100;

    //Calculate screen, cover and photo sizes
    public static void initHeight(Activity activity) {

        int width = 0;
        int height= 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //For Lolipop & Marshmallow can use new function getSize
        {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        }
        else //Can use getWidth or getHeight for lower API
        {
            width = activity.getWindowManager().getDefaultDisplay().getWidth();
            height = activity.getWindowManager().getDefaultDisplay().getHeight();
        }

        Bitmap map = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank_cover);
        // Scales blank_cover to fit the screen width minus 16dp. For example, width 1080, 16dp as
        // 48px and a 1000x400 bitmap give 1032/1000 = 1.032, so the cover height is 412.
        float scale = ((float) width - dpToPx(16,activity)) / map.getWidth();
        int cover_height = (int) (map.getHeight() * scale);
        // The bitmap is decoded only for its size and freed at once.
        map.recycle();

        COVER_HEIGHT = cover_height;
        // All of these fields stay 0 until initHeight has run.
        COVER_HEIGHT_MINI = cover_height / 2;

        PHOTO_MINI_By2 = width / 2;
        PHOTO_MINI_By3 = width / 3;
        PHOTO_MINI_By4 = width / 4;

        DEVICE_HEIGHT = height;
        DEVICE_WIDTH = width;

        // Post photos are 70% of the screen width, e.g. 1080 gives 756.
        PHOTO_POST_HEIGHT = (int) (width * 0.7);

    }

    //if you want use DP than PX.
    //Dp Value
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses xdpi, the physical horizontal density, not the density bucket, so the result can
        // differ from dpToPxExactly. For example, 16dp at xdpi 403 gives 16*403/160 = 40.3, which
        // rounds to 40.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    public static float dpToPxExactly(int dp, Context context) {
        Resources r = context.getResources();
        // Standard density scaling: 16dp at density 3.0 gives 48.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }


    //Calculate based on Ratio Image with my resize height or width
    public static int findRatioWidth(int originalWidth,int originalHeight,int setterHeight)
    {
        //Calculate Image Ratio Width & Height
        float imageRatio = originalWidth / ((originalHeight*1.0f));
        //find ratio width
        int ratioWidth = (int) (setterHeight * imageRatio);

        // Width keeps the aspect ratio and is truncated. For example, 1600x1200 at height 300
        // gives 400. A height of 0 makes the ratio infinite.
        return ratioWidth;
    }

    public static int findRatioHeight(int originalWidth,int originalHeight,int setterWidth)
    {
        //Calculate Image Ratio Width & Height
        float imageRatio = originalWidth / ((originalHeight*1.0f));
        //find ratio height
        int ratioHeight =  (int) (setterWidth / imageRatio);

        // Height keeps the aspect ratio and is truncated. For example, 1600x1200 at width 400
        // gives 300.
        return ratioHeight;
    }

}
