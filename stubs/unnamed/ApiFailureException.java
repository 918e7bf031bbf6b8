// Stand-in for Play services' ApiException: a failed Google sign-in and its status code.
package unnamed;

public class ApiFailureException extends Exception {

    private final int statusCode;

    public ApiFailureException(int statusCode) {
        super(statusCode + ": sign-in failed");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
