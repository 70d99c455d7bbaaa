package com.brirovan.stickercamera.customview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

/**
 * TextView that can switch to a font file by name: a full path, a file in the app's fonts folder,
 * or an asset under fonts/ or the assets root.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the current typeface when no such font can be loaded.
     */
    public boolean applyCustomFont(Context context, String fontName) {
        Typeface typeface = loadFont(context, fontName);
        if (typeface == null)
            return false;
        setTypeface(typeface);
        return true;
    }

    private static Typeface loadFont(Context context, String fontName) {
        if (fontName == null || fontName.length() == 0)
            return null;
        File[] candidates = {
                new File(fontName),
                new File(new File(context.getFilesDir(), "fonts"), fontName),
                context.getExternalFilesDir(null) == null ? null : new File(new File(context.getExternalFilesDir(null), "fonts"), fontName)
        };
        for (File file : candidates) {
            if (file != null && file.isFile()) {
                try {
                    return Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] assets = {"fonts/" + fontName, fontName};
        for (String asset : assets) {
            try {
                return Typeface.createFromAsset(context.getAssets(), asset);
            } catch (RuntimeException e) {
                // not in the assets
            }
        }
        return null;
    }
}
