// Stand-in for the Facebook SDK's FacebookCallback (also named jr in the first commit).
package unnamed;

public interface LoginCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(SocialLoginException error);
}
