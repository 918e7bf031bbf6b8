// Stand-in for the Facebook SDK's AccessToken: the token of a Facebook login and the account it
// belongs to.
package com.facebook;

public class AccessToken {

    /**
     * Only in memory; the SDK also persists it.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String email;
    private final String name;

    public AccessToken(String token, String userId, String email, String name) {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.name = name;
    }

    /** The token of the current login, or null once logged out. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
