// Stands in for Firebase Dynamic Links' DynamicLink (com.google.firebase.dynamiclinks): a link service whose short links need its servers, so links are built locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A long Dynamic Link, built as the service documents it:
 * {@code <domain uri prefix>/?link=<encoded deep link>&apn=<package>&ibi=<bundle id>&isi=<app store id>}.
 */
public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private static final int SHORT_SUFFIX_LENGTH = 17;

        private final Map<String, String> parameters = new LinkedHashMap<>();
        private String domainUriPrefix;
        private Uri longLink;

        Builder() {
        }

        /** The deep link the Dynamic Link opens (query parameter "link"). */
        public Builder setLink(Uri link) {
            parameters.put("link", link.toString());
            return this;
        }

        /** The link domain without scheme, e.g. "example.page.link"; the prefix is https://domain. */
        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            domainUriPrefix = "https://" + dynamicLinkDomain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.putAll(iosParameters.parameters);
            return this;
        }

        /** An existing long link, to be shortened with buildShortDynamicLink. */
        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(longLink());
        }

        /**
         * Shortens the long link (the one set with setLongLink, else the one built from the
         * parameters): the long link's scheme and host (or the domain URI prefix, when set and no
         * long link was given) plus a 17-character suffix derived from the whole long link, so
         * the same long link always gets the same short link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri link = longLink();
            String base = longLink == null ? trimSlash(domainUriPrefix)
                    : link.getScheme() + "://" + link.getEncodedAuthority();
            final Uri shortLink = Uri.parse(base + "/" + suffix(link.toString()));
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }

        private Uri longLink() {
            if (longLink != null) {
                return longLink;
            }
            if (domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                throw new IllegalArgumentException(
                        "FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
            }
            Uri prefix = Uri.parse(domainUriPrefix);
            String path = prefix.getPath();
            Uri.Builder builder = new Uri.Builder()
                    .scheme(prefix.getScheme())
                    .authority(prefix.getAuthority())
                    .path(path == null || path.isEmpty() ? "/" : path);
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return builder.build();
        }

        private static String trimSlash(String text) {
            return text.endsWith("/") ? text.substring(0, text.length() - 1) : text;
        }

        private static String suffix(String longLink) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                return new BigInteger(1, digest).toString(36).substring(0, SHORT_SUFFIX_LENGTH);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The Android app that opens the link (query parameter "apn"). */
    public static final class AndroidParameters {
        final Map<String, String> parameters;

        private AndroidParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder(String packageName) {
                parameters.put("apn", packageName);
            }

            public AndroidParameters build() {
                return new AndroidParameters(new LinkedHashMap<>(parameters));
            }
        }
    }

    /** The iOS app that opens the link (query parameters "ibi" and "isi"). */
    public static final class IosParameters {
        final Map<String, String> parameters;

        private IosParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder(String bundleId) {
                parameters.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                parameters.put("isi", appStoreId);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(new LinkedHashMap<>(parameters));
            }
        }
    }
}
