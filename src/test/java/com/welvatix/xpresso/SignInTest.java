package com.welvatix.xpresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;


import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in and the Firestore bridge, driven as the host drives them: the page's commands through
 * the home screen's chrome client, the sign-in screens' results through SplashScreenActivity, the
 * replies read as the scripts loaded into the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private SplashScreenActivity activity;
    private WebView webView;
    private MainApplication app;
    /**
     * One FirebaseAuth instance serves every test in the class; showHome signs it out before each
     * launch so no user carries over from an earlier test.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server and the system properties that point the app at it are shared with
        // StartAppTest, so this class starts and stops the same instance.
        StartAppTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartAppTest.stopServer();
    }

    /** A registered user on the home screen, with nobody signed in to Firebase. */
    @Before
    public void showHome() throws Exception {
        // Signed out before the activity is built, so the launch starts without a Firebase user.
        auth.signOut();
        activity = StartAppTest.launch(StartAppTest.launchIntent());
        // The web view lookup below finds nothing until the home fragment has a view and a loaded
        // URL.
        StartAppTest.runUntil(() -> StartAppTest.homeUrl(activity) != null);
        webView = StartAppTest.webView(StartAppTest.home(activity).getView());
        app = (MainApplication) activity.getApplication();
    }

    /** The page's prompt("bridge_key", {method, ...fields}). */
    private void send(String method, Object... fields) throws Exception {
        // Fields are name/value pairs: send("x", "email", "a", "password", "b") builds
        // {"method":"x","email":"a","password":"b"}. An odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        JSONObject command = new JSONObject().put("method", method);
        for (int i = 0; i < fields.length; i += 2) {
            command.put((String) fields[i], fields[i + 1]);
        }
        // The prompt's own answer is discarded. Replies are read from the scripts the host loads
        // into the web view.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://web-prod.demo-app.example/#/groupHome",
                "bridge_key", command.toString(), new JsPromptResult(result -> { }));
    }

    private String reply() {
        // Only the last loaded URL is kept, so a command that loads nothing leaves the previous
        // reply in place.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void awaitReply(String script) throws Exception {
        // A prefix match, so a partial call such as "setLoginStatus(true" is enough. If the
        // current reply already starts with the prefix, this returns at once.
        StartAppTest.runUntil(() -> reply().startsWith("javascript:bridge." + script));
    }

    private boolean mailed(String mail) {
        for (String sent : auth.getSentMails()) {
            // Sent mails read as "<kind> <address>", so the prefix picks the kind and the address.
            if (sent.startsWith(mail)) return true;
        }
        return false;
    }

    /** The result of the host's sign-in screen, started for the given request. */
    private void signInScreenAnswers(int requestCode, int resultCode, Intent result) {
        // If nothing was started for a result, this is null and the next line fails with a
        // NullPointerException.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The result goes back to the activity that started the screen, as the system would
        // deliver it.
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
    }

    /** After a sign-in: the upgrade registration's credentials and state, the profile read, the page told. */
    private void assertSignedInAndUpgraded(String oldToken, boolean hasProfile) throws Exception {
        // The upgrade answer arrives after the sign-in, so the token and state checks wait for the
        // reply first.
        awaitReply("setLoginStatus(true");
        assertNotEquals(oldToken, app.getAuthToken());
        assertEquals(MainApplication.RegistrationState.REGISTRATION_AVATAR_PENDING.ordinal(), app.getUserState());
        assertEquals(MainApplication.UpgradeState.UPGRADE_FINISHED.ordinal(), app.getUpgradeState());
        // Arguments in order: avatar hash, auth token, Firebase uid, profile flag, for example
        // setLoginStatus(true,"h","t","u",false).
        assertEquals("javascript:bridge.setLoginStatus(true,\"" + app.getAvatarHash() + "\",\"" + app.getAuthToken()
                + "\",\"" + auth.getCurrentUser().getUid() + "\"," + hasProfile + ")", reply());
    }

    @Test
    public void emailSignUpVerificationSignInResetAndSignOut() throws Exception {
        send("firebase_custom_login_sign_up", "email", "ann@example.com", "password", "secret1");
        assertTrue(mailed("verification ann@example.com"));
        assertEquals(activity.getString(R.string.verification_mail_sent_msg), ShadowToast.getTextOfLatestToast());
        String uid = auth.getCurrentUser().getUid();
        // A profile document under users/<uid>/profile; this is the only test that writes one, and
        // the only one whose sign-in expects the profile flag true.
        send("add_collection", "db", "users/" + uid + "/profile", "key", "main", "data", "{\"gender\":\"female\"}");

        // Not verified yet: the sign-in fails and the mail goes out again.
        int mails = auth.getSentMails().size();
        send("firebase_custom_login_sign_in", "email", "ann@example.com", "password", "secret1");
        assertEquals("javascript:bridge.setLoginFailed()", reply());
        assertEquals(mails + 1, auth.getSentMails().size());

        // Once verified, the wrong password below fails on the credentials, not on the
        // verification.
        auth.openVerificationLink("ann@example.com");
        send("firebase_custom_login_sign_in", "email", "ann@example.com", "password", "wrong1");
        assertEquals(activity.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:bridge.setLoginFailed()", reply());

        send("save_avatar_byte_code", "avatarString", "avatar-1");
        String oldToken = app.getAuthToken();
        send("firebase_custom_login_sign_in", "email", "ann@example.com", "password", "secret1");
        assertSignedInAndUpgraded(oldToken, true);
        // The page renews the auth token with the Firebase token that the app holds since the sign-in.
        send("renew_firebase_token");
        awaitReply("renew_firebase_token_success");

        send("firebase_custom_login_reset_pwd", "email", "ann@example.com");
        assertTrue(mailed("password reset ann@example.com"));
        assertEquals(activity.getString(R.string.pwd_reset_msg), ShadowToast.getTextOfLatestToast());

        // The logout reply has two undefined arguments, unlike the four of a sign-in.
        send("firebase_logout");
        assertNull(auth.getCurrentUser());
        assertEquals("javascript:bridge.setLoginStatus(false,undefined,undefined)", reply());

        // Signed out, the verified address signs in afresh.
        // The application takes the new Firebase token at the sign-in, before the server's upgrade answers.
        send("firebase_custom_login_sign_in", "email", "ann@example.com", "password", "secret1");
        // getIdToken(false) returns the cached token without a refresh. It is compared before the
        // looper runs.
        assertEquals(auth.getCurrentUser().getIdToken(false).getResult().getToken(), app.getFirebaseToken());
        awaitReply("setLoginStatus(true");
    }

    @Test
    public void emailSignInWhileAnotherVerifiedAccountIsSignedInChecksTheNewAccount() throws Exception {
        send("firebase_custom_login_sign_up", "email", "ben@example.com", "password", "secret1");
        send("firebase_custom_login_sign_up", "email", "amy@example.com", "password", "secret1");
        auth.openVerificationLink("amy@example.com");
        // Read after Amy's verification, so it is the token that Ben's failed sign-in must leave
        // as it is.
        String firebaseToken = app.getFirebaseToken();

        // Ben has not opened his mail: he is not logged in, and the mail goes out to him again.
        int mails = auth.getSentMails().size();
        send("firebase_custom_login_sign_in", "email", "ben@example.com", "password", "secret1");
        assertEquals(firebaseToken, app.getFirebaseToken());
        assertEquals(mails + 1, auth.getSentMails().size());
        // Mails are kept in send order, so the first one after the count is the one resent to Ben.
        assertTrue(auth.getSentMails().get(mails).startsWith("verification ben@example.com"));
    }

    @Test
    public void googleSignInThroughTheSplashResult() throws Exception {
        // The user backs out of the sign-in screen, which hands back no intent.
        send("firebase_google_login");
        signInScreenAnswers(9001, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:bridge.setLoginFailed()", reply());

        send("firebase_google_login");
        // A cancel that carries a status code also ends in failure and leaves no Firebase user.
        signInScreenAnswers(9001, Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 12501));
        assertEquals("javascript:bridge.setLoginFailed()", reply());
        assertNull(auth.getCurrentUser());

        String oldToken = app.getAuthToken();
        send("firebase_google_login");
        signInScreenAnswers(9001, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-1").putExtra("idToken", "g-token").putExtra("email", "bob@gmail.com"));
        assertSignedInAndUpgraded(oldToken, false);
        assertEquals("bob@gmail.com", auth.getCurrentUser().getEmail());

        // The cached account is signed out for a fresh choice; the server refuses a stale token.
        app.setAuthToken("stale");
        send("firebase_google_login");
        signInScreenAnswers(9001, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-1").putExtra("idToken", "g-token").putExtra("email", "bob@gmail.com"));
        // The refusal comes back from the server, so the reply is awaited, not read at once.
        awaitReply("setLoginFailed()");
        assertEquals(activity.getString(R.string.general_error_string), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginThroughTheCallbackManager() throws Exception {
        // The user backs out of the login screen, which hands back no intent.
        send("firebase_fb_login");
        signInScreenAnswers(64206, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:bridge.setLoginFailed()", reply());

        int toasts = ShadowToast.shownToastCount();
        send("firebase_fb_login");
        signInScreenAnswers(64206, Activity.RESULT_CANCELED, new Intent());
        assertEquals("javascript:bridge.setLoginFailed()", reply());
        send("firebase_fb_login");
        signInScreenAnswers(64206, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        // One toast each for the cancel with an empty intent and for the error result.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertNull(auth.getCurrentUser());

        // An account without an e-mail address is refused.
        send("firebase_fb_login");
        signInScreenAnswers(64206, Activity.RESULT_OK, new Intent().putExtra("token", "fb-0").putExtra("userId", "f-0"));
        // A different failure call than setLoginFailed, kept for the missing address.
        assertEquals("javascript:bridge.setFbLoginFailed()", reply());
        assertNull(auth.getCurrentUser());

        String oldToken = app.getAuthToken();
        send("firebase_fb_login");
        signInScreenAnswers(64206, Activity.RESULT_OK, new Intent().putExtra("token", "fb-1").putExtra("userId", "f-1")
                .putExtra("email", "cat@example.com").putExtra("name", "Cat"));
        assertSignedInAndUpgraded(oldToken, false);
        assertEquals("cat@example.com", auth.getCurrentUser().getEmail());
    }

    @Test
    public void firestoreFromThePage() throws Exception {
        send("firebase_custom_login_sign_up", "email", "dan@example.com", "password", "secret1");
        String friends = "users/" + auth.getCurrentUser().getUid() + "/friends";
        // The page's callback gets 1, the document data in Java map form in quotes, then the
        // collection path.
        String reported = "javascript:bridge.collectionCallbackListenerAdd( 1,'";

        // Registered before any write, so every change below is reported to the page.
        send("register_collection_callback", "path", friends);
        send("add_collection", "db", friends, "key", "f1", "data", "{\"name\":\"Ann\"}");
        assertEquals(reported + "{name=Ann}','" + friends + "')", reply());
        send("append_collection", "db", "users", "key", auth.getCurrentUser().getUid(), "sub_collection", "friends",
                "sub_document", "f1", "data", "{\"age\":30}");
        // The merged document holds both fields in no fixed order. The JSON number 30 comes back
        // as 30.0.
        assertTrue(reply(), reply().startsWith(reported) && reply().contains("age=30.0") && reply().contains("name=Ann"));
        send("add_collection", "db", friends, "key", "f2", "data", "{\"name\":\"Bob\"}");
        assertEquals(reported + "{name=Bob}','" + friends + "')", reply());
        FirebaseFirestore.getInstance().collection(friends).document("f1").delete();
        // The removal is reported too, with the data of the removed document: Ann, while f2 holds
        // Bob.
        assertTrue(reply(), reply().startsWith(reported) && reply().contains("name=Ann"));

        send("update_document_path", "path", friends + "/f2", "data", "{\"name\":\"Bo\"}", "isRefresh", true);
        assertEquals("javascript:bridge.updateDbResult( 200,'updated successfull ',true)", reply());
        // A collection path given for a document update answers 400.
        send("update_document_path", "path", friends, "data", "{\"name\":\"Bo\"}", "isRefresh", false);
        assertTrue(reply(), reply().startsWith("javascript:bridge.updateDbResult( 400,"));

        send("get_collection_path", "path", friends);
        assertEquals("javascript:bridge.setCollection('[{\"name\":\"Bo\"}]','" + friends + "')", reply());
        send("get_collection_identifier", "path", friends, "key", "r1");
        assertEquals("javascript:bridge.setCollectionIdentifier('[{\"name\":\"Bo\"}]','" + friends + "','r1')", reply());
        send("get_document_path", "path", friends + "/f2");
        assertEquals("javascript:bridge.setCollection('{\"name\":\"Bo\"}','" + friends + "/f2')", reply());
        send("get_document_identifier", "path", friends + "/f1", "key", "r2");
        // f1 was deleted above, so the read gives null.
        assertEquals("javascript:bridge.setCollectionIdentifier(null,'" + friends + "/f1','r2')", reply());

        // A document path where a collection path belongs, and the other way round, reads nothing.
        send("get_collection_path", "path", friends + "/f2");
        assertEquals("javascript:bridge.setCollection(null,'" + friends + "/f2')", reply());
        send("get_document_identifier", "path", friends, "key", "r3");
        assertEquals("javascript:bridge.setCollectionIdentifier(null,'" + friends + "','r3')", reply());
        send("register_collection_callback", "path", friends + "/f2");
        // Data with a quote, a backslash or a line break reaches the page as it is stored.
        send("add_collection", "db", friends, "key", "f3", "data", "{\"name\":\"Al's\\\\\\nline\"}");
        // Escaped for the single-quoted script argument: ' becomes \', the backslash becomes \\,
        // the line break becomes \n.
        assertEquals(reported + "{name=Al\\'s\\\\\\nline}','" + friends + "')", reply());
        send("get_document_path", "path", friends + "/f3");
        // First JSON-escaped (backslash to \\, line break to \n), then script-escaped: the three
        // backslashes double to six and ' becomes \'.
        assertEquals("javascript:bridge.setCollection('{\"name\":\"Al\\'s\\\\\\\\\\\\nline\"}','" + friends + "/f3')", reply());
    }

    @Test
    public void facebookLoginActivitySignsInAndOut() throws Exception {
        FacebookLoginActivity screen = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        TextView name = screen.findViewById(R.id.name);
        TextView email = screen.findViewById(R.id.email);
        assertEquals(screen.getString(R.string.signed_out), name.getText().toString());

        screen.findViewById(R.id.button_facebook_login).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The same request code the splash screen uses for the Facebook login.
        assertEquals(64206, started.requestCode);
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("token", "fb-2")
                .putExtra("userId", "f-2").putExtra("email", "eve@example.com").putExtra("name", "Eve"));
        assertEquals("eve@example.com", auth.getCurrentUser().getEmail());
        assertEquals(screen.getString(R.string.welcome, "Eve"), name.getText().toString());
        assertEquals(screen.getString(R.string.email, "eve@example.com"), email.getText().toString());

        screen.findViewById(R.id.sign_out_button).performClick();
        assertNull(auth.getCurrentUser());
        assertEquals(screen.getString(R.string.signed_out), name.getText().toString());
        // After sign-out the name shows signed_out and the e-mail field is emptied.
        assertEquals("", email.getText().toString());
    }
}
