// Stand-in for Google sign-in's GoogleSignInClient: the intent that asks the host's sign-in
// screen for an account, and a sign-out that clears the account at once.
package unnamed;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public class SignInClient {

    private final GoogleSignInOptions options;

    SignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        SignInHelper.lastAccount = null;
        return new Task<>(null, null);
    }
}
