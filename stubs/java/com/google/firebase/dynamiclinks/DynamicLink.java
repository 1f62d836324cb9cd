// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks), written for this project from its
// callers: the link builder. The short link is made locally from the long one: domain prefix + "/" + a short
// hash of the long link, so the same long link always gives the same short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("a link and a domain URI prefix are required"));
            }
            String prefix = domainUriPrefix.endsWith("/")
                    ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            Uri shortLink = Uri.parse(prefix + "/" + hash(link.toString()));
            Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink(shortLink, previewLink));
        }

        private static String hash(String longLink) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(Arrays.copyOf(digest, 9),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Android options of a link; none are set by this project. */
    public static final class AndroidParameters {

        private AndroidParameters() {
        }

        public static final class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }
}
