// Stand-in for Firebase Auth's GetTokenResult (also named elp in the first commit).
package unnamed;

public class TokenResult {

    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
