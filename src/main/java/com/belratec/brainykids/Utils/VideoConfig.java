package com.belratec.brainykids.Utils;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoConfig {
    // no player key ships with the app
    private static final String YOUTUBE_API_KEY = "";

    /**
     * Group 1 stops at the first ?, &, # or /, so "youtu.be/abc?t=5" gives "abc" and
     * "watch?v=abc&list=x" gives "abc".
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([^?&#/]+)");
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    public static String getApiKey() {
        return YOUTUBE_API_KEY;
    }

    /** The id from a v= parameter, youtu.be/ID or /embed/ID; anything else is taken as the id itself. */
    public static String extractYoutubeId(String url) {
        if (url == null) {
            return "";
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return url.trim();
    }

    /** The last run of digits in the url's path, or "" when there is none. */
    public static String extractVimeoId(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        String id = "";
        Matcher matcher = DIGITS.matcher(path == null ? "" : path);
        while (matcher.find()) {
            id = matcher.group();
        }
        return id;
    }
}
