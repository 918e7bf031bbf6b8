// Stand-in for the Facebook SDK's FacebookException (also named jt in the first commit).
package unnamed;

public class SocialLoginException extends RuntimeException {

    public SocialLoginException(String message) {
        super(message);
    }
}
