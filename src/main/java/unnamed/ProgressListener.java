package unnamed;

/**
 * A listener that can be notified when the download or upload progress has changed.
 */
public interface ProgressListener {

    /**
     * downloadedPercent is an int, so progress is reported in whole percent.
     */
    void onProgress(long current, int downloadedPercent, int totalLength);

    void onContentLength(long contentLength);

    void onError(long taskId, int errorCode, int taskType);

    void onFinished(long taskId);
}
