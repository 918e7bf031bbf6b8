/*
 * Gives each asset task a round trip between two threads. Work posted with executeOnWorkerThread
 * runs on one background HandlerThread shared by all tasks. Its result is then sent back to the
 * task itself, which is a Handler, and handled in onExecutionComplete. The token travels as the
 * message's what field, and the command and cookie travel in TaskArgs, so subclasses dispatch on
 * the command in both callbacks. finishTask and reportProgressAndFinish make the view visible,
 * hide the progress bar and notify the task listener. clear drops the worker handler and params;
 * after that, posting returns FAILURE and finishTask does nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.welvatix.db.helper.QugoDbQueryHelper;
import com.welvatix.resources.ResourceManager;

import java.lang.ref.WeakReference;

public abstract class BaseAssetTask extends Handler implements AssetTask  {



    private static final boolean debugEnabled = AssetDebug.isEnabled();

    /**
     * Carries one request to the worker and its result back. For example, executeOnWorkerThread(7,
     * null, cmd, params) leads to performOnWorkerThread(7, cmd, params) on the worker and later to
     * onExecutionComplete(7, cmd, null, result). So arg3 reaches only the worker, and arg1 reaches
     * only the completion.
     */
    public final static class TaskArgs {
        // Sender handler
        Handler sender;
        // Work args
        Object arg1;
        int arg2;
        Object arg3;
        // Work result
        Object result;

        protected TaskArgs() {}
    }
    /**
     * Results travel as ordinals, so SUCCESS is 0 and FAILURE is 1. Reordering the constants
     * changes what every caller compares against.
     */
    public enum TaskResult {
        SUCCESS,
        FAILURE,
        IMAGE_NOT_FOUND
    }
    /**
     * There is one looper for the whole class, so work from all tasks runs one message at a time,
     * in the order posted.
     */
    private static Looper workerLooper = null;
    private Handler workerHandler = null;

    protected static UriQueue<Uri> uriQueue = null;
    protected static BitmapCache cacheHelper = null;
    protected  WeakReference<Context> contextRef = null;

    protected  AssetTask.AssetParams params = null;
    protected QugoDbQueryHelper dbHelper = null;
    protected TaskListener taskListener = null;

    protected ProgressListener progressListener = null;
    protected int taskId = 0;

    protected  AssetConfig assetConfig = null;

    protected ResourceManager resourceManager = null;

    /**
     * As a Handler built with no looper argument, the task is bound to the looper of the thread
     * that constructs it, and completion callbacks run on that thread.
     */
    protected BaseAssetTask()
    {

        // The class lock makes the lazy thread start happen once, even if tasks are built on
        // several threads. Each task still gets its own handler on the shared looper.
        synchronized (BaseAssetTask.class) {
            if (workerLooper == null) {
                HandlerThread worker = new HandlerThread(
                        "BaseAssetTask");
                worker.start();
                workerLooper = worker.getLooper();
            }
        }
        workerHandler = createWorkerHandler(workerLooper);
    }

    /**
     * Posts the work to the worker thread, where {@link #performOnWorkerThread(int, int, Object)}
     * runs; {@link #onExecutionComplete(int, int, Object, Object)} is then called on this handler
     * with the result.
     * @param token the token
     * @param arg1 an opaque object
     * @param arg2 the command
     * @param arg3 another opaque object
     * @return SUCCESS ordinal if the work was posted, FAILURE ordinal if there is no worker handler
     */
    public final int executeOnWorkerThread(int token, Object arg1, int arg2, Object arg3) {
        if (debugEnabled) Log.v("BaseAssetTask", " executeOnSeperateThread token = "+ token + " mWorkerThreadHandler = "+workerHandler);

        int response = TaskResult.FAILURE.ordinal();

        if (workerHandler == null) {
            // no worker thread handler: the result stays FAILURE
        } else {
            Message msg = workerHandler.obtainMessage(token);
            // arg1 = 1 marks a work request. The worker runs performOnWorkerThread only for this
            // value and echoes it back so that handleMessage passes the reply on.
            msg.arg1 = 1;
            BaseAssetTask.TaskArgs args = new BaseAssetTask.TaskArgs();
            args.sender = this;
            args.arg1 = arg1;
            args.arg2 = arg2;
            args.arg3 = arg3;
            msg.obj = args;
            if (workerHandler != null) {
                workerHandler.sendMessage(msg);
            }
            response = TaskResult.SUCCESS.ordinal();
        }
        return response;
    }


    public long getTaskId() {
        return taskId;
    }


    protected Handler createWorkerHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    public class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            BaseAssetTask.TaskArgs args = (BaseAssetTask.TaskArgs) msg.obj;
            int token = msg.what;
            // A message with any other arg1 still gets a reply, with its result left null, and
            // handleMessage then ignores it.
            switch (msg.arg1) {
                case 1:
                    args.result = performOnWorkerThread(token, args.arg2, args.arg3);
                    if (debugEnabled)
                        Log.d("BaseAssetTask", "WorkerHandler.handleMsg: args.result = " + args.result);
                    break;
            }

            // The reply goes to the sending task with the same token as what, so
            // onExecutionComplete receives the token the work was posted with.
            Message reply = args.sender.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = msg.arg1;
            if (debugEnabled)
                Log.d("BaseAssetTask", "WorkerHandler.handleMsg: msg.arg1=" + msg.arg1 + ", reply.what=" + reply.what);

            reply.sendToTarget();

        }
    }

    protected abstract Object performOnWorkerThread(int token, int cmd, Object arg);

    protected abstract void onExecutionComplete(int token, int cmd, Object cookie, Object result);



    /**
     * Requires params and params.view to be non-null; finishTask, by contrast, checks both.
     * Progress is reported before the listener is told the task ended.
     */
    protected void reportProgressAndFinish(long _token, int total_so_far, int total_count)
    {
        if (progressListener != null) progressListener.onProgress(_token, total_so_far, total_count);
        params.view.setVisibility(View.VISIBLE);
        if ( params.progressBar != null)
        {
            params.progressBar.setVisibility(View.INVISIBLE);
            params.progressBar.setVisibility(View.GONE);
        }

        if (taskListener != null) taskListener.onTaskComplete(this);
    }

    public AssetParams getParams(){
        return params;
    }
    /**
     * When params is null nothing happens, not even the listener call. After clear, therefore, a
     * task can no longer report completion.
     */
    protected void finishTask() {
        if (debugEnabled) Log.v("BaseAssetTask", " taskFinished listener = " + taskListener);

        if (params != null) {
            if (params.view  != null)params.view.setVisibility(View.VISIBLE);
            if ( params.progressBar != null)
            {
                params.progressBar.setVisibility(View.INVISIBLE);
                params.progressBar.setVisibility(View.GONE);
            }
            if (taskListener != null) taskListener.onTaskComplete(this);
        }
    }
    @Override
    public void initialize() {


    }


    @Override
    public void clear() {
        if (debugEnabled) Log.v("BaseAssetTask", " CLEAR CALLED -----");
        // With the worker handler gone, executeOnWorkerThread returns FAILURE from now on.
        workerHandler = null;
        progressListener = null;
        taskListener = null;
        params = null;
        dbHelper = null;
        taskId = 0;
        assetConfig = null;


    }
    @Override
    public void handleMessage(Message msg) {
        // Runs on the task's own looper. Only work replies (arg1 of 1) are passed on, with arg2 as
        // the command and arg1 as the cookie.
        TaskArgs args = (TaskArgs) msg.obj;
        int token = msg.what;
        switch (msg.arg1) {
            case 1:
                onExecutionComplete(token, args.arg2, args.arg1, args.result);
                break;
        }
    }
}
