// Stands in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.FirebaseDynamicLinks): a link service whose short links need its servers (shut down in 2025), so links are built locally.
package com.google.firebase.dynamiclinks;

/** Entry point: hands out builders for Dynamic Links. */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
