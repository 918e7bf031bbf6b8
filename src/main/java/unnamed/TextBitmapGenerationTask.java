/*
 * Variant of the animation task that stops once text images are saved. When GENERATE_TEXT_IMAGE
 * completes, it reports finished and ends the task instead of generating a sticker; all other
 * completions are ignored, and worker operations run as in the parent.
 */
package unnamed;

import android.util.Log;

import com.welvatix.resources.oModelClient.CustomizedAvatar;

public class TextBitmapGenerationTask extends AnimationImageLoadTask{


    protected CustomizedAvatar avatar2 = null;
    protected boolean saving = false;


    @Override
    protected Object performOnWorkerThread(int token, int operation, Object params) {
           return super.performOnWorkerThread(token, operation, params);
    }

    @Override
    protected void onExecutionComplete(int token, int operation, Object params, Object result) {
        if (operation == AnimationImageLoadTask.TaskType.GENERATE_TEXT_IMAGE.ordinal()) {
            Log.v("TextBitmapGenerationTaskImpl", " onExecutionComplete SAVE TEXT Bitmap");
            progressListener.onFinished(taskId);
            finishTask();
        }
    }

}
