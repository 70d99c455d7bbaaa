/*
 * Saves a SharedPreferences editor through apply when the Editor class exposes that method,
 * otherwise through commit. The method lookup runs once, when the class loads.
 */
package com.brirovan.s3_lib;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Null when apply is absent, which sends every call straight to commit.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // fall through
        }
        return null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        // Reached when apply is missing or its reflective call throws, so the changes are still
        // written, synchronously.
        editor.commit();
    }
}
