/*
 * Declares seven callbacks reporting completion, failure, session results and details, status
 * changes, actions and updates; any implementer, such as NoOpTrackingListener, must supply all of
 * them.
 */
package unnamed;

public interface TrackingListener {

    void onCompleted();

    void onFailed(int resultCode, String serviceName);

    void onResult(int resultCode, String sessionId, String serviceName);

    void onDetail(int resultCode, String sessionId, String detailName, String serviceName);

    void onStatusChanged(int resultCode, String message, boolean userInput);

    void onAction(String action, String promptText, String callingActivity);

    void onUpdate(int updateStatus, String sessionId, boolean userInput);

}
