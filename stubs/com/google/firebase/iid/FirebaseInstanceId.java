// Stands in for Firebase InstanceId (com.google.firebase.iid.FirebaseInstanceId): the registration service needs its servers, so the token is issued locally.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Issues one random token per process, shaped like an FCM registration token
 * ("<instance id>:APA91b<random>"), and hands it out through a completed Task.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final SecureRandom RANDOM = new SecureRandom();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String issued = token();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return issued;
            }
        });
    }

    private synchronized String token() {
        if (token == null) {
            token = randomText(8) + ":APA91b" + randomText(100);
        }
        return token;
    }

    private static String randomText(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
