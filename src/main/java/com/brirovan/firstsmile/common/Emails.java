/*
 * Builds contact email rows whose sort key is computed on the first getPinyin call and then cached
 * in the instance. Every instance shares one transliterator held in static fields and guarded by
 * the class lock. It is created at most once. If creating or using it throws, a static flag is set
 * so that creation is not tried again, and the raw key is returned instead.
 */
package com.brirovan.firstsmile.common;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * One contact email row. getPinyin is the sort key: the display name (or the address when there
 * is none) written in Latin letters, so Chinese names sort by their pinyin.
 */
public class Emails implements Item {

    /**
     * Created on the first non-ASCII key seen on Android Q or later, then reused by every instance
     * under the class lock.
     */
    private static Transliterator toLatin;
    /**
     * Once true, creation is never retried for the life of the process, and keys fall back to
     * their raw text unless a transliterator already exists.
     */
    private static boolean toLatinMissing;

    private final String displayName;
    private final String email;
    private String pinyin;

    public Emails(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPinyin() {
        if (pinyin == null) {
            // A name that is only spaces counts as missing, so the row sorts by its email instead.
            String key = (displayName != null && !displayName.trim().isEmpty()) ? displayName.trim() : email;
            if (key == null || key.isEmpty()) {
                // Gives a non-empty key when the name is blank and the email is null or empty.
                key = "#";
            }
            pinyin = toLatin(key);
        }
        return pinyin;
    }

    private static String toLatin(String text) {
        // ASCII-only text, and every device below Q, returns unchanged without taking the lock.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isAscii(text)) {
            return text;
        }
        synchronized (Emails.class) {
            try {
                if (toLatin == null && !toLatinMissing) {
                    toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                if (toLatin != null) {
                    String latin = toLatin.transliterate(text).trim();
                    // An empty transliteration falls back to the original text.
                    if (!latin.isEmpty()) {
                        return latin;
                    }
                }
            } catch (Exception | LinkageError ex) {
                toLatinMissing = true;
                ex.printStackTrace();
            }
        }
        return text;
    }

    private static boolean isAscii(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Any char above 0x7F, including either half of a surrogate pair, makes the text
            // non-ASCII.
            if (text.charAt(i) > 0x7F) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int isSection() {
        return 0;
    }
}
