/*
 * Tracks asset tasks, recycles each one after it reports completion, and shows local files in
 * image views through Glide. When a task calls its listener, CompletionListener posts a
 * TASK_EXECUTION_COMPLETE message carrying the task to MessageHandler. That handler runs on the
 * thread that built the manager. It removes the task from the static task list by id and passes it
 * to TaskPool.releaseTaskState. Both helpers reach the manager only through weak references, so
 * once the manager has been collected they do nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

 class AssetManagerImpl implements AnimationParams {

   private static BitmapCache instance = null;

   /**
    * Shared by every instance. removeTask searches it by task id.
    */
   private static List<AnimationImageLoadTask> taskList = new ArrayList<>();
   private static Object taskLock = new Object();
   private static boolean debugEnabled = false;
   private static boolean loggingEnabled = false;

   private WeakReference<Context> contextRef = null;
   private static String path = null;
   private static String key = null;

   private Handler messageHandler = null;
   AssetTask.TaskListener completionListener = null;
   File cacheDir = null;
   RequestManager requestManager = null;

   enum HandlerMessageType{
       EXECUTE_TASK,
       TASK_EXECUTION_COMPLETE,
   }

   private Object lock = new Object();
   private boolean busy = false;

    AssetManagerImpl(Context context)
   {
      // Only the application context is kept, and only weakly, so the manager does not hold an
      // activity. Glide is tied to that same context.
      this.contextRef = new WeakReference<Context>(context.getApplicationContext());
      Log.v("AssetManagerImpl", " AssetManagerImpl  context = " + this.contextRef);
      messageHandler = new MessageHandler(this);
      completionListener = new CompletionListener(this);
      requestManager = Glide.with(context.getApplicationContext());
   }

    private void postMessageToRecycleTask(AssetTask task){
        Log.v("AssetManagerImpl", " postMessageToRecycleTask = "+task);

        // Removal goes through the handler rather than running inside the task's own finishTask
        // call. Message.obtain reuses pooled message objects.
        Message msg = Message.obtain();
        msg.obj = task;
        msg.arg1 = HandlerMessageType.TASK_EXECUTION_COMPLETE.ordinal();
        messageHandler.sendMessage(msg);

    }
  private void removeTask(BaseAssetTask task)
  {
      synchronized (lock) {

          // Finds the position of the first task whose id matches. If none matches, the list is
          // left unchanged. The rest of the method only logs the tasks still in the list.
          int position_to_remove = -1;
          int pos = 0;
          Log.v("AssetManagerImpl", " removeTask task to remove _token = " + task.getTaskId());

          for (BaseAssetTask item : taskList) {
                      if (item.getTaskId() == task.getTaskId()) {
                          position_to_remove = pos;
                          break;
                      }

                  pos++;

              }
          Log.v("AssetManagerImpl", " removeTask tasklist position_to_remove = " + position_to_remove);
          if (position_to_remove >= 0) {
              taskList.remove(position_to_remove);
          }
          Log.v("AssetManagerImpl", " removeTask tasklist size = " + taskList.size());
          if (taskList.size() > 0) {
              for (BaseAssetTask item : taskList) {
                  if (task instanceof AnimationImageLoadTask) {
                      Log.v("AssetManagerImpl", " AnimationImageLoadTaskImpl not removed = " + item.getTaskId() + "image token " + ((AnimationImageLoadTask) item).getImageTaskId());
                  } else if (task instanceof AnimationCacheImageLoadTask) {
                      Log.v("AssetManagerImpl", " AnimationCacheImageLoadTaskImpl not removed = " + item.getTaskId() + "image token " + ((AnimationImageLoadTask) item).getImageTaskId());
                  } else if (task instanceof TextBitmapGenerationTask) {
                      Log.v("AssetManagerImpl", " TextBitmapGenerationTaskImpl not removed = " + item.getTaskId());
                  }
              }
          }
      }
 }

    @Override
    public void display(ImageView view, String url){
        synchronized (lock) {
            String _url = "file://" + url;

            Glide.with(contextRef.get())
                    .load(Uri.parse(_url))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view);
        }
    }

    static class CompletionListener implements AssetTask.TaskListener
    {

        private final WeakReference<AssetManagerImpl> assetManagerRef;

        CompletionListener( AssetManagerImpl assetManager) {
            assetManagerRef = new WeakReference<>(assetManager);
        }

        @Override
        public void onTaskComplete(AssetTask task) {
            Log.v("AssetManagerImpl", " onTaskComplete ******** " +
                " " + ((BaseAssetTask) task).getTaskId());
            // Does nothing once the manager has been collected. Otherwise the message is posted
            // while holding the manager's lock.
            if (assetManagerRef != null && assetManagerRef.get() != null) {
                synchronized (assetManagerRef.get().lock) {
                    assetManagerRef.get().postMessageToRecycleTask(task);
                }

            }
        }
    }

    static class MessageHandler extends Handler
    {
        private final WeakReference<AssetManagerImpl> assetManagerRef;

        MessageHandler(AssetManagerImpl assetManager) {
            assetManagerRef = new WeakReference<>(assetManager);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 holds the HandlerMessageType ordinal set by postMessageToRecycleTask.
            // EXECUTE_TASK has no action.
            HandlerMessageType msgType = HandlerMessageType.values()[msg.arg1];
            if (assetManagerRef != null && assetManagerRef.get() != null) {
                AssetManagerImpl assetManager = assetManagerRef.get();

                switch (msgType) {
                    case EXECUTE_TASK:

                        break;
                    case TASK_EXECUTION_COMPLETE:
                        try {
                            // The task leaves the list before its state is released to the pool.
                            // An AssetException from either step is only printed.
                            assetManager.removeTask(((BaseAssetTask) msg.obj));
                            TaskPool.releaseTaskState(((BaseAssetTask) msg.obj));
                        }catch (AssetException e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

}
