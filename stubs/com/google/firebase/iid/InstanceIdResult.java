// Stands in for Firebase InstanceId's InstanceIdResult (com.google.firebase.iid): the registration service needs its servers, so the token is issued locally.
package com.google.firebase.iid;

/** The result of FirebaseInstanceId.getInstanceId(). */
public interface InstanceIdResult {

    /** The registration token for this app instance. */
    String getToken();
}
