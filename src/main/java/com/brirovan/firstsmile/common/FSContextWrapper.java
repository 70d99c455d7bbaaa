/*
 * Returns a context whose configuration carries the given locale and layout direction, and also
 * makes that locale the process default. On API 17 and later a separate configuration context is
 * built and the passed context is left alone. On older releases the passed context's resources are
 * updated in place instead.
 */
package com.brirovan.firstsmile.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps a context so that its resources use the given locale.
 */
public class FSContextWrapper extends ContextWrapper {

    public FSContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // This changes Locale.getDefault for the whole process, not only for the returned context.
        Locale.setDefault(locale);
        // Copying the configuration keeps the base context's own configuration object unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.locale = locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(locale);
            return new FSContextWrapper(context.createConfigurationContext(config));
        }
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return new FSContextWrapper(context);
    }
}
