// Stand-in for Firebase Auth's FirebaseAuth: a plain sign-in service whose accounts live in memory.
// openVerificationLink and getSentMails are for a run or a test: they play the user who opens the mail.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    // Accounts by e-mail for passwords, and by "provider:account id" for Google and Facebook.
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<String> sentMails = new ArrayList<>();
    private FirebaseUser currentUser;
    private String languageCode;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs out. */
    public void signOut() {
        currentUser = null;
    }

    /** Sets the language of the mails. */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /** Creates an unverified account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Only an "@" is checked here; Firebase rejects more malformed addresses.
        if (email == null || !email.contains("@")) {
            return failed("The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            return failed("The given password is invalid. Password should be at least 6 characters");
        }
        if (users.containsKey(email)) {
            return failed("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, null);
        users.put(email, user);
        passwords.put(email, password);
        return signedIn(user);
    }

    /** Signs in with e-mail and password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // An unknown e-mail gets this password message here; Firebase answers instead that no user
        // record exists.
        if (password == null || !password.equals(passwords.get(email))) {
            return failed("The password is invalid or the user does not have a password.");
        }
        return signedIn(users.get(email));
    }

    /** Signs in with a Google or Facebook credential; the first sign-in makes the account. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.accountId == null) {
            return failed("The supplied auth credential is malformed or has expired.");
        }
        String key = credential.provider + ":" + credential.accountId;
        if (!users.containsKey(key)) {
            users.put(key, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), credential.email, credential.displayName));
        }
        return signedIn(users.get(key));
    }

    /** Sends a password-reset mail. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!passwords.containsKey(email)) {
            return new Task<>(null, new Exception("There is no user record corresponding to this identifier."));
        }
        sentMails.add("password reset " + email + " " + languageCode);
        return new Task<>(null, null);
    }

    /** Records a verification mail for the user; FirebaseUser.sendEmailVerification calls it. */
    public void sendVerificationMail(FirebaseUser user, ActionCodeSettings settings) {
        sentMails.add("verification " + user.getEmail() + " " + languageCode + " " + settings.url + " " + settings.packageName);
    }

    /** The user opened the link of a verification mail sent to this address. */
    public void openVerificationLink(String email) {
        for (String mail : sentMails) {
            if (mail.startsWith("verification " + email + " ")) {
                users.get(email).setEmailVerified(true);
            }
        }
    }

    public List<String> getSentMails() {
        return sentMails;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return new Task<>(new AuthResult(user), null);
    }

    private static Task<AuthResult> failed(String message) {
        return new Task<>(null, new Exception(message));
    }
}
