/*
 * Loads an animation thumbnail into an ImageView through a bitmap cache, and falls back to
 * generating text images when the cache has nothing. processDefaultTask picks the route: a version
 * status of 1 requests deletion, an existing thumbnail directory leads to a cache load, and
 * anything else starts a download. Each slow step is posted to the shared worker thread with
 * executeOnWorkerThread. There performOnWorkerThread does the cache or file work and returns a
 * TaskResult ordinal. onExecutionComplete then reads that ordinal on the task's own handler and
 * either starts the next step or calls finishTask. Both callbacks hold the inherited lock, so a
 * worker step and a completion handler cannot run at the same time.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class AnimationCacheImageLoadTask extends AnimationImageLoadTask {

    protected AnimationCacheImageLoadTask() {
    }


    /**
     * Drops the entry for animId only when a cache helper is set. An IOException from the helper
     * is ignored, so the caller carries on as if the removal had worked.
     */
    private void removeFromCache(String animId )
    {
        try {
            if (params.cacheHelper != null)
                params.cacheHelper.remove(animId);
        } catch (IOException e) {
            return;
        }

    }

    /**
     * Tries the in-memory cache first, on the calling thread. A hit is shown at once and ends the
     * task. A miss posts CHECK_BITMAP_CACHED so that the slower lookup runs on the worker.
     * params.cacheHelper is dereferenced without a check, so it must be set.
     */
    private void loadBitmap(String animId, ImageView view)
    {
        {
            Log.v("AnimationCacheImageLoadTaskImpl", " loadBitmap anim_id = "+animId);
            Bitmap bitmap = params.cacheHelper.getFromMemory(animId);
            Log.v("AnimationCacheImageLoadTaskImpl", " loadBitmap bitmap = "+bitmap);

            if (bitmap != null) {

                view.setImageBitmap(bitmap);
                finishTask();
            }
            else
            {
                // The task id becomes the message token, since an active view may carry no tag.
                if (executeOnWorkerThread(taskId, null, TaskType.CHECK_BITMAP_CACHED.ordinal(), this.params) == TaskResult.FAILURE.ordinal())
                {
                    // executeOnWorkerThread reports FAILURE only when the worker handler is null,
                    // as after clear. No reply will ever arrive in that case, so the task has to
                    // end here.
                    finishTask();
                }
            }

        }
    }

    /**
     * A task no longer active simply ends. onExecutionComplete also re-enters this method after a
     * successful DELETE_ANIMATION_RESOURCES for a cache-image load.
     */
    private void processDefaultTask()
    {

        if (!isTaskActive()) {
            finishTask();
        }
        else {
                {
                    // Status 1 sends the task to requestDeletion instead of loading. Any other
                    // value goes on to the thumbnail-directory check.
                    if (params.animationVersionStatus == 1) {

                        requestDeletion();

                    } else {
                        Log.v("AnimationCacheImageLoadTaskImpl", " processGenerateTask isAnimationStickerPresentOnFileSystem false");

                        {
                            // If the thumbnail directory exists, only the bitmap caches need to be
                            // consulted. Without it, the animation is downloaded first.
                            if (isAnimationThumbnailDirectoryPresent(params.avatarCategory, params.avatarHash, params.animId, params.d3Thumbnail)) {
                                    Log.v("AnimationCacheImageLoadTaskImpl", " processGenerateTask isAnimationThumbnailDirectoryPresent true");
                                    loadBitmap(params.animId, params.view);

                            } else {
                                Log.v("AnimationCacheImageLoadTaskImpl", " processGenerateTask isAnimationThumbnailDirectoryPresent false");
                                startDownloadingAnimation();
                            }

                        }

                    }
                }
        }
    }
     @Override
    protected Object performOnWorkerThread(int token, int cmd, Object cookie) {
        // Runs on the shared worker thread. Each command handled here returns a TaskResult ordinal
        // boxed as an Integer, which onExecutionComplete unboxes. Commands not listed go to the
        // superclass.
        synchronized (lock) {
            if (cmd == TaskType.CHECK_BITMAP_CACHED.ordinal()) {
                Log.v("AnimationCacheImageLoadTaskImpl", " performOnSeperateThread CHECK_BITMAP_CACHED ");
                // A miss returns FAILURE and leaves params.bitmap as it was. A hit is stored in
                // params.bitmap so that the completion handler, on the task's thread, can set it
                // on the view.
                Bitmap bitmap = params.cacheHelper.get(params.animId);
                Log.v("AnimationCacheImageLoadTaskImpl", " performOnSeperateThread CHECK_BITMAP_CACHED bitmap from disc cache =  " + bitmap);

                if (bitmap == null) return TaskResult.FAILURE.ordinal();
                    params.bitmap = bitmap;

            } else if (cmd == TaskType.GENERATE_CACHE_STICKER.ordinal()) {
                Log.v("AnimationCacheImageLoadTaskImpl", " performOnSeperateThread GENERATE_CACHE_STICKER ");
                synchronized (lock) {
                }
                Log.v("AnimationCacheImageLoadTaskImpl", " task_params.view =  "+ params.view + " imageTaskId = " + imageTaskId);

                // With no image task id this step returns FAILURE, which ends the task at
                // completion. Otherwise it returns SUCCESS.
                if (imageTaskId ==  null) {
                    return TaskResult.FAILURE.ordinal();
                }

            } else if (cmd == TaskType.DELETE_ANIMATION_RESOURCES.ordinal()) {
                Log.v("AnimationCacheImageLoadTaskImpl", " performOnSeperateThread DELETE_ANIMATION_RESOURCES ");

                // Resources are deleted for every load type. Only a cache-image load also checks
                // the view and evicts the cached bitmap. If the view is judged recycled, FAILURE
                // is returned before eviction, and the completion handler turns that into
                // finishTask.
                deleteResources(params.avatarCategory, params.avatarHash, params.animId);
                if (params.loadImageType == TaskPool.PoolKind.CACHE_IMAGE.ordinal()) {
                    if (isImageViewRecycledDuringTaskExecution(params.view)) {
                        return TaskResult.FAILURE.ordinal();
                    }
                    removeFromCache(params.animId);
                }
            } else if (cmd == TaskType.FILL_BITMAP_CACHE.ordinal()) {
                Log.v("AnimationCacheImageLoadTaskImpl", " performOnSeperateThread FILL_BITMAP_CACHE ");

                    try {
                            // Stores params.bitmap under animId. A failing put only prints the
                            // stack trace, and the command still returns SUCCESS.
                            params.cacheHelper.put(params.animId, params.bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

            }else {

                return super.performOnWorkerThread(token, cmd, cookie);
            }
        }
        return TaskResult.SUCCESS.ordinal();
    }

    @Override
    protected void onExecutionComplete(int token, int cmd, Object cookie, Object result) {
        synchronized (lock) {
            // A null result ends the task. Any other result is unboxed below as an Integer
            // ordinal.
            if (result == null) {
                Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete result == null ");
                finishTask();

            } else {
                int taskResult = (int) result;

                if (cmd == TaskType.CHECK_BITMAP_CACHED.ordinal()) {
                    // The recycled-view check comes before the result is read. A view judged
                    // recycled is therefore never given this bitmap, whatever the lookup found.
                    if (isImageViewRecycledDuringTaskExecution(params.view)) {
                        Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete CHECK_BITMAP_CACHED isImageViewRecycledDuringTaskExecution -- "+" ");

                        finishTask();

                    } else if (taskResult == TaskResult.SUCCESS.ordinal()) {
                        Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete CHECK_BITMAP_CACHED bitmap from disc cache =  " + params.bitmap);
                        params.view.setImageBitmap(params.bitmap);
                        finishTask();
                    } else {
                        // A disk miss keeps the task open and hands off to generateTextImages
                        // instead of finishing.
                        Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete CHECK_BITMAP_CACHED bitmap from disc cache =  " + params.bitmap + " so generate text and then sticker");
                            generateTextImages(styleParams, true, useDefaultText, params.avatarCategory, params.text);
                    }
                } else if (cmd == TaskType.GENERATE_CACHE_STICKER.ordinal()) {
                    Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete GENERATE_CACHE_STICKER ");
                    // Only FAILURE ends the task here. SUCCESS takes no further step in this
                    // handler.
                    if (taskResult == TaskResult.FAILURE.ordinal()) {
                        finishTask();
                    }

                } else if (cmd == TaskType.DELETE_ANIMATION_RESOURCES.ordinal()) {
                    Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete DELETE_ANIMATION_RESOURCES ");
                    // Only a successful deletion for a cache load goes on; on FAILURE, or for any
                    // other load type, the task ends here.
                    if (taskResult == TaskResult.SUCCESS.ordinal() && params.loadImageType == TaskPool.PoolKind.CACHE_IMAGE.ordinal()) {
                        // An AssetException from re-running the route is printed and then ends the
                        // task, so the listener still hears that the task is done.
                        try {
                            processDefaultTask();
                        } catch (AssetException e) {
                            e.printStackTrace();
                            finishTask();
                        }
                    } else {
                        finishTask();
                    }
                } else if (cmd == TaskType.FILL_BITMAP_CACHE.ordinal()) {
                    Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete FILL_BITMAP_CACHE ");
                    finishTask();

                }else if (cmd == TaskType.UNZIP_ANIMATION_BYTES.ordinal()) {
                    Log.v("AnimationCacheImageLoadTaskImpl", " onExecutionComplete UNZIP_ANIMATION_BYTES ");
                    // A failed unzip ends the task instead of going on to text generation.
                    if (taskResult == TaskResult.FAILURE.ordinal()) {
                        finishTask();
                    } else {
                       generateTextImages(styleParams, true, useDefaultText, params.avatarCategory, params.text);
                    }

                } else {
                    // Any other command is handled by the superclass.
                    super.onExecutionComplete(token, cmd, cookie, result);
                }
            }
        }
    }

    @Override
    protected boolean isAnimationStickerPresentOnFileSystem(int category_id, String hash, String stickerId)
    {
        // The directory key is the decimal hashCode of hash, so hash must not be null. For
        // example, category 3, hash "abc" (hashCode 96354) and stickerId "s1" check the cache
        // directory for ("3", "96354") followed by "/s1.png".
        String path = resourceManager.getPathQuery().geAnimationImagesCache(""+category_id, ""+hash.hashCode()) + "/" + stickerId + ".png";
        Log.v("AnimationCacheImageLoadTaskImpl", " isAnimationStickerPresentOnFileSystem path = " + path);
        if (path != null)
        {
            File bitmapFile = new File(path );
            if ((bitmapFile).exists()) {

                return true;
            }
        }
        return false;
    }


    @Override
    protected void generateSticker()
    {
        Log.d("AnimationCacheImageLoadTaskImpl", "generateSticker called");

        // An inactive task skips generation and ends at once.
        if (isTaskActive())
        {
            // The state is written under the same lock the worker and completion code hold, before
            // the sticker work is posted.
            synchronized (lock) {state = TaskState.IMAGE_STICKER_GENERATION_PROCESSING;}
                    if (executeOnWorkerThread(taskId, null, TaskType.GENERATE_CACHE_STICKER.ordinal(), this.params) == TaskResult.FAILURE.ordinal())
                    {
                        finishTask();
                    }
        }
        else
        {
            Log.d("AnimationCacheImageLoadTaskImpl", "generateSticker taskFinished");
            finishTask();
        }

    }


}
