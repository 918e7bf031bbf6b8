// Stand-in for Firebase Auth's AuthResult (also named eld in the first commit).
package unnamed;

public class SignInResult {

    private final AuthUser user;

    public SignInResult(AuthUser user) {
        this.user = user;
    }

    public AuthUser getUser() {
        return user;
    }
}
