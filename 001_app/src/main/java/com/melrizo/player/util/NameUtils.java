package com.melrizo.player.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Names: the stored form of the user id (Base64 of its UTF-8 bytes) and file names from URLs.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /** The stored form of a user id; null or "" gives "". */
    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) return "";
        // NO_WRAP gives one line with no line breaks. Example: "ab" is stored as "YWI=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The inverse of {@link #encode}; null, "" or text that is not Base64 gives "". */
    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) return "";
        try {
            // Base64.decode throws IllegalArgumentException on bad input; that is caught below and
            // gives "".
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The last path segment of a URL or path, without query or fragment
     * ("https://h/a/b.mp4?x=1" gives "b.mp4"); a plain name is returned as is; null when none.
     */
    public static String getFileName(String nameOrUrl) {
        if (TextUtils.isEmpty(nameOrUrl)) return null;
        // Only text with "://" is parsed as a URI. A plain path is cut by hand below.
        String name = nameOrUrl.contains("://") ? Uri.parse(nameOrUrl).getLastPathSegment() : nameOrUrl;
        if (name == null) return null;
        int cut = name.length();
        // The cut is at the first '?' or '#', whichever comes first: "a/b.mp4?x=1#t" gives
        // "b.mp4".
        for (char c : new char[] {'?', '#'}) {
            int i = name.indexOf(c);
            if (i >= 0 && i < cut) cut = i;
        }
        name = name.substring(0, cut);
        name = name.substring(name.lastIndexOf('/') + 1);
        // A name that ends empty, such as "dir/", gives null.
        return name.isEmpty() ? null : name;
    }
}
