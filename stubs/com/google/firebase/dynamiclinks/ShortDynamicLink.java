// Stands in for Firebase Dynamic Links' ShortDynamicLink (com.google.firebase.dynamiclinks): a link service whose short links need its servers, so they are derived locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The result of DynamicLink.Builder.buildShortDynamicLink(). */
public interface ShortDynamicLink {

    /** The short link, e.g. https://links.example/abcdefghijklmnopq. */
    Uri getShortLink();

    /** The short link's preview (flowchart) page: the short link with "?d=1". */
    Uri getPreviewLink();
}
