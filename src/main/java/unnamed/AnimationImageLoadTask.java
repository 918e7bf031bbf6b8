/*
 * Loads an animation sticker into an ImageView and first produces whatever is missing. It may
 * delete old animation resources, download and unzip the animation pack, render text layers to PNG
 * files and generate the sticker. Work is split between caller-thread methods and
 * performOnWorkerThread, which runs one TaskType operation at a time; onExecutionComplete then
 * picks the next step, so processDefaultTask is re-entered after deletion and after unzipping.
 * Before most steps, isTaskActive checks that the view still carries this task's tag and that the
 * load type matches the shared default type. The download listener reaches the task through a weak
 * reference and acts only on the token of the latest request.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvatix.resources.ResourceException;
import com.welvatix.resources.oModelClient.CustomizedAvatar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnimationImageLoadTask extends BaseAssetTask {

    /**
     * Operations run by performOnWorkerThread; their ordinals travel as the operation argument and
     * are matched again in onExecutionComplete.
     */
    public static enum TaskType {
        DELETE_ANIMATION_RESOURCES,
        GENERATE_TEXT_IMAGE,
        GENERATE_DEFAULT_STICKER,
        GENERATE_CACHE_STICKER,
        CHECK_BITMAP_CACHED,
        FILL_BITMAP_CACHE,
        QUERY_ANIMATION_URL,
        UNZIP_ANIMATION_BYTES,
    }

    /**
     * generateSticker sets IMAGE_STICKER_GENERATION_PROCESSING under lock before it schedules the
     * sticker work.
     */
    public enum TaskState {
        PROCESSING, IMAGE_STICKER_GENERATION_PROCESSING, FINISHED
    }

    protected static Map<String, StyleParams> styleCache = new HashMap<String, StyleParams>();
    /**
     * Shared by every task instance; splitWords keys it by the text's hash code and the layer
     * count, and stores only non-empty splits.
     */
    protected static Map<String, String[]> wordCache = new HashMap<String, String[]>();
    /**
     * Passed as is_default_text when processDefaultTask renders text layers, and handed on from
     * there to generateTextImageDirectory.
     */
    protected static boolean useDefaultText = false;
    /**
     * Guards defaultType so getDefaultType reads a consistent value across threads.
     */
    private static Object stateLock = new Object();

    /**
     * Text style for a sticker's text layers; generateTextImages overwrites layers with the real
     * number of split lines and fills texturePaths with one PNG path per layer.
     */
    public static class StyleParams {


        String name;
        int width;
        int height;
        int layers = 0;
        String text;
        int color = 0;
        List<String> texturePaths = null;

        /**
         * Equality uses name, layers and text only; width, height, color and texturePaths are
         * ignored, and hashCode combines the same three fields, so equal objects hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StyleParams that = (StyleParams) o;

            if (layers != that.layers) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return !(text != null ? !text.equals(that.text) : that.text != null);

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + layers;
            result = 31 * result + (text != null ? text.hashCode() : 0);
            return result;
        }
    }

    /**
     * Value placed in an ImageView's tag to mark which load the view belongs to; all three fields
     * take part in equality and hashing.
     */
    static class ImageViewTag {
        long startTime;
        long id;
        int kind;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ImageViewTag that = (ImageViewTag) o;

            if (startTime != that.startTime) return false;
            if (id != that.id) return false;
            return !(kind != that.kind);

        }

        @Override
        public int hashCode() {
            int result = (int) (startTime ^ (startTime >>> 32));
            result = 31 * result + (int) (id ^ (id >>> 32));
            result = 31 * result + kind;
            return result;
        }

        /**
         * Joins the fields with underscores, e.g. startTime 5, id 7, kind 2 gives 5_7_2.
         */
        @Override
        public String toString() {
            return startTime+"_"+id+"_"+kind;
        }
    }

    /**
     * Ordinal of the pool kind that counts as active; isTaskActive compares each task's
     * loadImageType with it through getDefaultType.
     */
    protected static int defaultType = TaskPool.PoolKind.GENERATE_DEFAULT.ordinal();

    public static int getDefaultType() {
        synchronized (stateLock) {
            return defaultType;
        }
    }

    /**
     * The tag this task expects on its view; if the view carries a different tag, it has been
     * reused for another load.
     */
    protected ImageViewTag viewTag = null;
    /**
     * Download callback that holds the task only weakly, so a pending download does not keep a
     * released task reachable.
     */
    static class TaskListener extends DownloadCallback {
        private WeakReference<AnimationImageLoadTask> listenerRef;

        TaskListener(AnimationImageLoadTask task) {
            listenerRef = new WeakReference<AnimationImageLoadTask>(task);
        }

        @Override
        public void onDownloadProgress(int progress, int token) {
            // These two callbacks dereference the task without a null check, unlike
            // onAnimationDownloadSuccess.
            listenerRef.get().progressListener.onProgress(listenerRef.get().taskId, progress, AssetTask.TaskType.INSTALL_ANIMATION.ordinal());

        }

        @Override
        public void onDownloadError(int percent, int token, String msg) {
            // Reports the error with the download token, then ends the task.
            listenerRef.get().progressListener.onError(listenerRef.get().taskId, token, AssetTask.TaskType.INSTALL_ANIMATION.ordinal());
            listenerRef.get().finishTask();
        }

        @Override
        public void onAnimationDownloadSuccess(int token, String animationFilePath, String animId, byte[] filearray) {
            // A success is acted on only while the task is still reachable and the token matches
            // httpToken from the latest startDownloadingAnimation call; a stale token is ignored.
            Log.v("AnimationImageLoadTaskImpl", " onAnimationDownloadSuccess token =  "+token+" pack_id = "+animationFilePath+" anim_id = "+animId);
            if(listenerRef != null && listenerRef.get() != null) {
                if (listenerRef.get().httpToken == token) {
                    listenerRef.get().startUnzipping(token, filearray);
                }
            }
            else{
                Log.v("AnimationImageLoadTaskImpl", " onAnimationDownloadSuccess mDownLoadListener =  "+listenerRef);
            }
         }
    }

    /**
     * Created once by startDownloadingAnimation and reused for later downloads; clear drops it.
     */
    protected TaskListener listener = null;
    protected CustomizedAvatar avatar = null;
    static HashMap<String, CustomizedAvatar> avatarCache = new HashMap<String, CustomizedAvatar>();
    /**
     * Token of the last download request, compared in onAnimationDownloadSuccess; zero after
     * clear.
     */
    private int httpToken = 0;
    /**
     * Guards the viewTag comparison in the recycled check, writes to state, and the worker-thread
     * read of imageTaskId.
     */
    protected Object lock = new Object();
    protected String imageTaskId = null;
    protected StyleParams styleParams = null;
    protected TaskState state = null;
    /**
     * Rendered layer bitmaps keyed by the PNG path they will be saved to; generateTextImages fills
     * it on the caller thread, and saveTextImages drains and clears it on the worker thread.
     */
    protected HashMap<String, Bitmap> textBitmaps = new HashMap<String, Bitmap>();

    @Override
    public void initialize() {}

    /**
     * Resets the per-load fields before the base class clears its own, as
     * TaskPool.releaseTaskState does when a task is released; styleParams, state and textBitmaps
     * keep their values.
     */
    @Override
    public void clear() {
        listener = null;
        avatar = null;

        httpToken = 0;
        super.clear();
        viewTag = null;
        imageTaskId = null;
    }

    public String getImageTaskId() {
        return imageTaskId;
    }

    /**
     * Returns false when the view has no tag. With an ImageViewTag on the view, it returns true
     * unless that tag equals viewTag, and a null viewTag makes any tag count as recycled. A tag of
     * any other type also counts as recycled.
     */
    protected boolean isImageViewRecycledDuringTaskExecution(ImageView view) {
        synchronized (lock) {
            Object objectTag = view.getTag();
            Log.v("AnimationImageLoadTaskImpl", " **** isImageViewRecycledDuringTaskExecution image_view tag_ = "+objectTag+" view = "+view+" tag = "+viewTag+" **** ");
            if (objectTag == null) {
                return false;
            }
            if (objectTag instanceof ImageViewTag) {
                ImageViewTag tag = (ImageViewTag) objectTag;
                Log.v("AnimationImageLoadTaskImpl", " **** isImageViewRecycledDuringTaskExecution image_view_tag = "+tag+" view = "+view+" tag = "+viewTag+" **** ");
                return tag == null ? false : viewTag == null ? true : !viewTag.equals(tag);
            }
        }
        return true;
    }

    /**
     * Active means the view was not reused and this task's load type equals the current default.
     * For example, a task whose loadImageType is the CACHE_IMAGE ordinal is inactive while the
     * default is GENERATE_DEFAULT.
     */
    protected boolean isTaskActive() {
        return ! isImageViewRecycledDuringTaskExecution(params.view) && params.loadImageType == getDefaultType();
    }
    /**
     * Returns true only for an active task whose version status is not 1. With status 1 it
     * schedules deletion and returns false; deleteResources then resets the status to 0, so the
     * re-entry after deletion returns true.
     */
    protected boolean needsDownload() {
        boolean needsDownload = false;
        if (isTaskActive()) {
            // status 1: the stored animation resources have to be deleted first
            if(params.animationVersionStatus == 1) {
                requestDeletion();
            }
            else{
                needsDownload = true;
            }
        }
        return needsDownload;
    }

    /**
     * Returns -1 when a ResourceException ends the task, and 1 when new layer bitmaps were queued
     * for saving, with sticker generation following in onExecutionComplete. It returns 0 when the
     * folder is null, or when every layer PNG already exists; in that case the sticker is
     * generated at once if generate_sticker is set.
     */
    public int generateTextImages(StyleParams style_params, boolean generate_sticker, boolean is_default_text, int avatar_cat, String words) {
            try {
                Log.v("AnimationImageLoadTaskImpl", " avatar_cat = "+avatar_cat+" text  = "+words+" isDefaultText =  "+is_default_text);
                String folderName = resourceManager.generateTextImageDirectory(avatar_cat, words, is_default_text);
                // A null folder ends the task here without generating a sticker.
                if(folderName==null) {
                    finishTask();
                    return 0;
                }
                // The capacity comes from the old layer count; the list is rebuilt on each call,
                // so paths from an earlier call are not kept.
                style_params.texturePaths = new ArrayList<String>(style_params.layers);

                Log.v("AnimationImageLoadTaskImpl", " generateTextImages task_params.text  = "+params.text+" style_params.name = "+ style_params.name);
                // The text that gets split is params.text; the words argument only picks the
                // directory and appears in the log.
                String[] words_text = splitWords(params.text, style_params.layers);
                Typeface typeface = TextRenderer.getTypeface(contextRef.get(), style_params.name);
                if (words_text != null && words_text.length > 0) {
                    // The layer count becomes the number of split lines, so it can differ from the
                    // count that was requested.
                    style_params.layers = words_text.length;
                    Log.v("AnimationImageLoadTaskImpl", " generateTextImages style_params.layers  = "+ style_params.layers);
                    for(int i =0;i<style_params.layers;i ++) {

                        // The path is built from the folder, the style name's hash code and the
                        // layer index, e.g. folder /t, hash 42, layer 1 gives /t/42_1.png. The
                        // same name and layer always map to the same file, so a file rendered
                        // earlier is reused.
                        String texturePath = folderName+ File.separator + style_params.name.hashCode() + "_" + i + ".png";
                        Log.v("AnimationImageLoadTaskImpl", " generateTextImages texturePath  = "+texturePath);
                        File file = new File(texturePath);
                        // Only missing files are rendered; existing ones still get their path
                        // added below.
                        if (!file.exists()) {
                            Bitmap bmp = TextRenderer.renderTextBitmap(contextRef.get(), 320, 64, words_text[i], typeface, style_params.color, style_params.width, style_params.height);
                            Log.v("AnimationImageLoadTaskImpl", " generateTextImages path to save the bitmap  = "+texturePath);
                            textBitmaps.put(texturePath, bmp);
                        }

                        style_params.texturePaths.add(texturePath);
                    }
                }
            }
            catch(ResourceException e){
                e.printStackTrace();
                finishTask();
                return -1;
            }

        if(!textBitmaps.isEmpty()) {
            Log.v("AnimationImageLoadTaskImpl", " generateTextImages task_params = "+params);
            // The token is the current time in milliseconds cut to int; a non-failure result leads
            // to generateSticker in onExecutionComplete.
            if (executeOnWorkerThread((int) System.currentTimeMillis(), null, TaskType.GENERATE_TEXT_IMAGE.ordinal(), params) == TaskResult.FAILURE.ordinal()) {
                finishTask();
            }
            return 1;
        }
        else if(generate_sticker){
            generateSticker();
        }
        return 0;
    }

    /**
     * Called from the download listener with the pack bytes. The bytes travel in params to the
     * worker, which extracts them, and completion re-enters processDefaultTask to check again what
     * is on disk.
     */
    void startUnzipping(int token, byte[] filearray) {
        Log.v("AnimationImageLoadTaskImpl", "startProcessingAnimationPackZip pack_id = "+token);
        params.bytes = filearray;
        if (executeOnWorkerThread(token, null, TaskType.UNZIP_ANIMATION_BYTES.ordinal(), params) == TaskResult.FAILURE.ordinal()) {
            finishTask();
        }
    }

    protected boolean isAnimationStickerPresentOnFileSystem(int avatarCategory, String avatar_hash, String animation_id ){
            // The directory is keyed by category and by the hash code of avatar_hash written as
            // text; the sticker file is animation_id.png inside it.
            String stickerDir = resourceManager.getPathQuery().getKeypadImagesPathForAvatar("" + avatarCategory, "" + avatar_hash.hashCode());
            String stickerPath = stickerDir + "/" + animation_id + ".png";
            Log.v("AnimationImageLoadTaskImpl", " isAnimationStickerPresentOnFileSystem path = " + stickerPath);
            return stickerPath != null ? new File(stickerPath).exists() : false;
    }

    protected boolean isAnimationThumbnailDirectoryPresent( int avatarCategory, String avatar_hash, String animation_id, String thumbnail){
            Log.v("AnimationImageLoadTaskImpl", " isAnimationThumbnailDirectoryPresent avatar_category =  animation_id = " + animation_id +" thumbnail = "+thumbnail);
            String thumbnailPath = resourceManager.getPathQuery().getDownloadedAnimation3DThumbnailFilePath("" + avatarCategory, animation_id, thumbnail);
            Log.v("AnimationImageLoadTaskImpl", " isAnimationThumbnailDirectoryPresent path = " + thumbnailPath);
            // Returns false when the path query gives no path.
            return thumbnailPath != null ? new File(thumbnailPath).exists() : false;
    }


    protected boolean unzipBytes(byte[] filearray, int avatarCategory) {
        ByteArrayInputStream filecontent = new ByteArrayInputStream(filearray);
        // Extracts into the category's extraction directory with a trailing slash added; the
        // result is whatever ZipExtractor reports.
        String path = resourceManager.getPathQuery().getDownloadedAnimationExtractionFullPath("" + avatarCategory) + "/";
        Log.v("AnimationImageLoadTaskImpl", " : unzipBytes path = " + path);
        return ZipExtractor.extract(filecontent, path);
    }

    protected void loadAnimationStickerOnView(ImageView view) {
        Log.v("AnimationImageLoadTaskImpl", " loadAnimationStickerOnView  ");
        String pathToFile = "file://" + resourceManager.getPathQuery().getGeneratedStickerPath("" + params.avatarCategory, "" + params.avatarHash.hashCode(), params.animId);
        Log.v("AnimationImageLoadTaskImpl", " loadAnimationStickerOnView path = " + pathToFile);

        if (isTaskActive()) {
            Log.v("AnimationImageLoadTaskImpl", " loadAnimationStickerOnView loading image");
            // The tag is cleared before Glide takes the view, so later recycled checks on this
            // view see no tag and return false.
            view.setTag(null);
            uriQueue.load(Uri.parse(pathToFile)).listener(new RequestListener<Uri, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                  Log.d("AnimationImageLoadTaskImpl", "Glide resource ready loading image "+model+" token_ = " + taskId);
                  // The task ends when the image is shown or its load fails.
                  finishTask();
                  return false;
                }

                @Override
                public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                  e.printStackTrace();
                  Log.d("AnimationImageLoadTaskImpl", "Glide failed loading image "+model);
                  finishTask();
                  return false;
                }
              }).into(view);
        }
    }

    /**
     * Writes each pending bitmap whose file does not exist yet and recycles it after the write,
     * then empties the map; the result is always SUCCESS.
     */
    protected Object saveTextImages(int taskId_) {
        Set<String> keys = textBitmaps.keySet();
        Iterator<String> iter = keys.iterator();
        if (iter == null) {
            return TaskResult.SUCCESS.ordinal();
        }
        while (iter.hasNext()) {
            String imagePath = iter.next();
            Log.v("AnimationImageLoadTaskImpl", "saveTextImages Png path = " + imagePath);
            if (imagePath != null && imagePath.length() > 0) {
                Bitmap bmp = textBitmaps.get(imagePath);
                File file = new File(imagePath);
                if (!file.exists() && bmp != null) {
                    TextRenderer.saveBitmap(bmp, imagePath);
                    bmp.recycle();
                }
            }
        }
        textBitmaps.clear();
        return TaskResult.SUCCESS.ordinal();
    }

    @Override
    protected Object performOnWorkerThread(int token_, int operation, Object params_) {
        if (operation == TaskType.GENERATE_DEFAULT_STICKER.ordinal()) {
            Log.v("AnimationImageLoadTaskImpl", " performOnSeperateThread TASK_TYPE_OPERATION.GENERATE_DEFAULT_STICKER token = " + token_);
            // The only failure in this branch is a null imageTaskId, which is read under lock.
            synchronized (lock) {
                Log.v("AnimationImageLoadTaskImpl", " TASK_TYPE_OPERATION.GENERATE_DEFAULT_STICKER path = " + resourceManager.getPathQuery().getKeypadImagesPathForAvatar("" + params.avatarCategory, "" + params.avatarHash.hashCode()));
                Log.v("AnimationImageLoadTaskImpl", " TASK_TYPE_OPERATION.GENERATE_DEFAULT_STICKER imageTaskId = " + imageTaskId);
                if(imageTaskId == null)
                    return TaskResult.FAILURE.ordinal();
            }
        }
        else if(operation == TaskType.DELETE_ANIMATION_RESOURCES.ordinal()) {
            // A ResourceException from deletion is caught inside deleteResources, so this branch
            // still reports SUCCESS.
            deleteResources(params.avatarCategory, params.avatarHash, params.animId);
        }
        else if (operation == TaskType.QUERY_ANIMATION_URL.ordinal()) {
        }
        else if (operation == TaskType.UNZIP_ANIMATION_BYTES.ordinal()) {
            return unzipAnimationBytes(token_, params.avatarCategory, params.animId, params.bytes);
        }
        else if (operation == TaskType.GENERATE_TEXT_IMAGE.ordinal()) {
            Log.v("AnimationImageLoadTaskImpl", " TASK_TYPE_OPERATION.GENERATE_TEXT_IMAGE  = ");
            return saveTextImages(token_);
        }
        return TaskResult.SUCCESS.ordinal();
    }

    protected Object unzipAnimationBytes(int token, int avatarCategory, String animId, byte[] filearray) {
        boolean unzipped = unzipBytes(filearray, avatarCategory);
        if (unzipped) {
            return TaskResult.SUCCESS.ordinal();
        } else {
            return TaskResult.FAILURE.ordinal();
        }
    }

    @Override
    protected void onExecutionComplete(int token, int operation, Object params_, Object result) {
        try {
            Log.v("AnimationImageLoadTaskImpl", " onExecutionComplete result = " + result);
            if (result != null) {
                // The worker returns boxed TaskResult ordinals, so results from
                // performOnWorkerThread unbox as Integer.
                int returnResult = (Integer) result;
                // Failure ends the task, and the per-operation branches below do not run.
                if (returnResult == TaskResult.FAILURE.ordinal()) {
                    finishTask();
                    return;
                }
                if(operation == TaskType.DELETE_ANIMATION_RESOURCES.ordinal())
                {
                    if(returnResult == TaskResult.SUCCESS.ordinal() && params.loadImageType == TaskPool.PoolKind.GENERATE_DEFAULT.ordinal()){
                        processDefaultTask();
                    }
                }
                else if (operation == TaskType.GENERATE_DEFAULT_STICKER.ordinal()) {
                    Log.v("AnimationImageLoadTaskImpl", " onExecutionComplete TASK_TYPE_OPERATION.GENERATE_DEFAULT_STICKER token = " + token + " returnResult = " + returnResult);
                    if(returnResult == TaskResult.FAILURE.ordinal()){
                        finishTask();
                    }
                }
                else if (operation == TaskType.QUERY_ANIMATION_URL.ordinal()) {
                    startDownloadingAnimation();
                }
                else if (operation == TaskType.UNZIP_ANIMATION_BYTES.ordinal()) {
                   processDefaultTask();
                }
                else if (operation == TaskType.GENERATE_TEXT_IMAGE.ordinal()) {
                    Log.v("AnimationImageLoadTaskImpl", " onExecutionComplete SAVE TEXT Bitmap over generrating sticker !!!");
                    generateSticker();
                }
            }
        } catch (AssetException e) {
            finishTask();
        }
    }

    /**
     * Sets state under lock before it schedules the worker. An inactive task is ended instead of
     * generating a sticker.
     */
    protected void generateSticker() {
        Log.d("AnimationImageLoadTaskImpl","generateSticker called");
        if (isTaskActive()) {
            Log.d("AnimationImageLoadTaskImpl", "Generating stikcer startinganim_id = " + params.animId);
            synchronized (lock) {
                state = TaskState.IMAGE_STICKER_GENERATION_PROCESSING;
            }
            // The task id serves as the worker token, since an active view may carry no tag.
            if (executeOnWorkerThread(taskId, null, TaskType.GENERATE_DEFAULT_STICKER.ordinal(), params) == TaskResult.FAILURE.ordinal()) {
                finishTask();
            }
        } else {
            Log.d("AnimationImageLoadTaskImpl","Generating stikcer task finished");
            finishTask();
        }
    }

    /**
     * The status is reset in finally, even when deletion throws, so processDefaultTask does not
     * request deletion again when it re-enters.
     */
    protected void deleteResources(int avatar_category, String avatarHash, String animation_id) {
        try {
            resourceManager.deleteAnimationResources( avatar_category, avatarHash,  animation_id);
        }
        catch(ResourceException e){
            e.printStackTrace();
        }
        finally {
            params.animationVersionStatus = 0;
        }
    }

    /**
     * Uses taskId as the token; a successful deletion re-enters processDefaultTask from
     * onExecutionComplete.
     */
    protected void requestDeletion() {
        if (executeOnWorkerThread(taskId, null, TaskType.DELETE_ANIMATION_RESOURCES.ordinal(), params) == TaskResult.FAILURE.ordinal()) {
            finishTask();
        }
    }

    /**
     * Reuses one listener. httpToken is overwritten here, so only the newest request's success
     * gets unzipped; a NOT_SENT result is reported to progressListener as an error.
     */
    protected void startDownloadingAnimation() {
        if (listener == null) listener = new TaskListener(this);
        httpToken = assetConfig.downloadAnimation(listener, params.animId, params.url);
        Log.v("AnimationImageLoadTaskImpl", "startDownLoadingAnimation httpRequestToken = " + httpToken+" animation_id = "+params.animId+" task_params.url = "+params.url);
        // -100 marks a failed download request
        if(httpToken == XpressoApiClient.NOT_SENT){
            progressListener.onError(taskId,XpressoApiClient.NOT_SENT,AssetTask.TaskType.LOAD_ANIMATION_IMAGE.ordinal());
        }
    }

    /**
     * Cache key example: text with hash code 3329 split into 2 layers uses key 3329_2. Only
     * non-empty splits are cached, so a null or empty result is computed again on each call.
     */
    private static String[] splitWords(String words, int layers){
        Log.v("AnimationImageLoadTaskImpl", " getWordsFromText text  = "+words);
        String[] words_array;
        words_array = wordCache.get(words.hashCode()+"_"+layers);
        if(words_array == null) {
            words_array = StringSplitter.splitText(words, layers);
            if (words_array != null && words_array.length > 0) {
                wordCache.put(words.hashCode()+"_"+layers, words_array);
                Log.v("AnimationImageLoadTaskImpl", " getWordsFromText inserting into cahce text.hashCode()   = " + words.hashCode()+"_"+layers);
            }
        }
        else{
            Log.v("AnimationImageLoadTaskImpl", " getWordsFromText from cache text.hashCode()   = " + words.hashCode()+"_"+layers);
        }
        return words_array;
    }

    /**
     * Picks the next step from what is on disk: a ready sticker is shown; otherwise a present
     * thumbnail leads to rendering text layers and then the sticker; otherwise the animation is
     * downloaded. onExecutionComplete re-enters it after deletion and after unzipping.
     */
    private void processDefaultTask(){
        Log.v("AnimationImageLoadTaskImpl", " processDefaultTask ");

        if (needsDownload()) {
            // avatar must be set by this point, because the sticker check takes its category from
            // avatar rather than from params.
            if (isAnimationStickerPresentOnFileSystem(avatar.getCategory(), params.avatarHash, params.animId)) {
                Log.v("AnimationImageLoadTaskImpl", " processDefaultTask isAnimationStickerPresentOnFileSystem true task_params toekn = " + taskId);
                loadAnimationStickerOnView(params.view);
                Log.v("AnimationImageLoadTaskImpl", " processDefaultTask isAnimationStickerPresentOnFileSystem loadAnimationStickerOnView called");
                return;
            } else {
                Log.v("AnimationImageLoadTaskImpl", " processDefaultTask isAnimationStickerPresentOnFileSystem false");
                if(isAnimationThumbnailDirectoryPresent(params.avatarCategory, params.avatarHash, params.animId, params.d3Thumbnail)){
                    Log.v("AnimationImageLoadTaskImpl", " processDefaultTask isAnimationThumbnailDirectoryPresent true");
                    generateTextImages(styleParams, true, useDefaultText, params.avatarCategory, params.text);
                    return;
                }
                else{
                    Log.v("AnimationImageLoadTaskImpl", " processDefaultTask isAnimationThumbnailDirectoryPresent false");
                    startDownloadingAnimation();
                    return;
                }
            }
        }
        // needsDownload is also false while a requested deletion runs; its completion goes on
        // from here, so only an inactive task ends.
        else if (!isTaskActive()) {
            finishTask();
        }

    }

}
