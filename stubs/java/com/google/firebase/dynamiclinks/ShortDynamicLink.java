// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks), written for this project from its
// callers: the short link built by DynamicLink.Builder.buildShortDynamicLink().
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class ShortDynamicLink {

    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    /** The short link with d=1, which shows the link's preview page. */
    public Uri getPreviewLink() {
        return previewLink;
    }
}
