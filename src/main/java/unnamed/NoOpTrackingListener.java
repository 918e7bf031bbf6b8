/*
 * Implements every TrackingListener callback with an empty body, for use wherever a listener must
 * be passed but no reaction to the events is wanted.
 */
package unnamed;

public class NoOpTrackingListener implements TrackingListener {

    public NoOpTrackingListener(){}

    @Override
    public void onCompleted(){}

    @Override
    public void onFailed(int resultCode, String serviceName){}

    @Override
    public void onResult(int resultCode, String sessionId, String serviceName){}

    @Override
    public void onDetail(int resultCode, String sessionId, String detailName, String serviceName){}

    @Override
    public void onStatusChanged(int resultCode, String message, boolean userInput){}

    @Override
    public void onAction(String action, String promptText, String callingActivity){}

    @Override
    public void onUpdate(int updateStatus, String sessionId, boolean userInput){}

}
