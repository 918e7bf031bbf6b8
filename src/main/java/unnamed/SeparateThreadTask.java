package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs performOnSeperateThread on one worker thread shared by every task, then hands its result to
 * onExecutionComplete on the thread that created the task.
 */
public abstract class SeparateThreadTask {

    /**
     * Created by the first task constructed and shared by all of them, so tasks run one at a time
     * in the order they were posted.
     */
    private static Handler workerHandler = null;

    /**
     * Binds to the constructing thread's looper, so a task must be created on a thread that has
     * one.
     */
    private final Handler callerHandler = new Handler();

    public SeparateThreadTask() {
        // The lock keeps two tasks constructed at once from each starting a worker thread.
        synchronized (SeparateThreadTask.class) {
            if (workerHandler == null) {
                HandlerThread worker = new HandlerThread("SeparateThreadTask");
                worker.start();
                workerHandler = new Handler(worker.getLooper());
            }
        }
    }

    public void executeOnSeperateThread(final int token, final Object data) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // data never reaches performOnSeperateThread; it is only carried through to
                // onExecutionComplete.
                final Object result = performOnSeperateThread(token);
                callerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExecutionComplete(token, data, result);
                    }
                });
            }
        });
    }

    protected abstract Object performOnSeperateThread(int token);

    protected abstract void onExecutionComplete(int token, Object data, Object result);
}
