// Stand-in for Firebase Instance ID (com.google.firebase.iid), written for this project from its callers:
// the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
