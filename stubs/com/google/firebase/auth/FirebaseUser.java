// Stand-in for Firebase Auth's FirebaseUser: one account of the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private boolean emailVerified;
    private int tokenCount;

    public FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUid() {
        return uid;
    }

    /** The e-mail address of the account (null for a Facebook account without one). */
    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    /** A new ID token for this user: its uid and a serial number. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh || tokenCount == 0) {
            tokenCount++;
        }
        // Firebase gives a signed JWT here, not this plain text.
        return new Task<>(new GetTokenResult(uid + "." + tokenCount), null);
    }

    /** The account lives in this process, so there is nothing newer to load. */
    public Task<Void> reload() {
        return new Task<>(null, null);
    }

    public Task<Void> sendEmailVerification(ActionCodeSettings settings) {
        FirebaseAuth.getInstance().sendVerificationMail(this, settings);
        return new Task<>(null, null);
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + ", " + email + "}";
    }
}
