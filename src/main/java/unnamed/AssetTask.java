/*
 * Declares the poolable contract shared by the asset tasks: a parameter holder, a set of task
 * kinds and a completion callback. AssetParams carries every input a task may need in public
 * fields. Its clear method resets it so that a pooled instance can be handed to the next task.
 * BaseAssetTask calls TaskListener when a task finishes, and AssetManagerImpl's CompletionListener
 * implements it to recycle the task.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface AssetTask  extends Poolable {


    /**
     * The tasks read these fields directly. For most fields, the defaults below are also the
     * values clear restores.
     */
    class AssetParams implements Poolable
    {
        public int avatarCategory = 0;
        public String animId = null;
        public String d3Thumbnail = null;
        public String reVersion = null;
        public String avatarHash = null;
        public String avatarId = null;
        public String url = null;
        public ImageView view = null;


        public ProgressBar progressBar = null;

        public byte[] bytes = null;

        /**
         * A value of 1 makes the cache-image load task request deletion of the animation resources
         * instead of loading.
         */
        public int animationVersionStatus = 0;
        public boolean shouldDeleteResources = false;
        public boolean shouldExtractCertificate = false;

        /**
         * Compared with TaskPool.PoolKind ordinals such as CACHE_IMAGE to decide whether a load
         * also touches the bitmap cache.
         */
        public int loadImageType = 0;
        /**
         * The cache-image task reads and writes bitmaps through this helper keyed by animId, both
         * in memory and on the worker thread.
         */
        public BitmapCache cacheHelper = null;
        public Bitmap bitmap = null;
        public String text = null;
        public long timeStamp = 0;
        public String fontFace = null;
        public int stickerId = 0;
        public String styleName = null;
        public int animLayers = 0;
        public int frameCount = 0;
        public int frameIndex = 0;
        public String resultPath = null;

        @Override
        public void initialize() {

        }

        @Override
        public void clear() {
            // Clearing the view, bitmap, bytes and progress bar ensures that a pooled holder no
            // longer references the previous task's objects.
            avatarCategory = 0;
            animId  = null;
            d3Thumbnail  = null;
            reVersion  = null;
            avatarHash  = null;
            avatarId  = null;

            bytes = null;
            url = null;
            shouldDeleteResources = false;
            shouldExtractCertificate = false;
            view = null;
            progressBar = null;
            animationVersionStatus = 0;
            cacheHelper = null;
            bitmap = null;
            text  = null;

            styleName = null;
            fontFace = null;
            animLayers = 0;
            timeStamp = 0;
            frameCount = 0;
            frameIndex = 0;
            resultPath = null;
        }




        @Override
        public String toString() {
            return "AssetParams{" +
                    "avatar_category=" + avatarCategory +
                    ", anim_id='" + animId + '\'' +
                    ", d3_thumbnail='" + d3Thumbnail + '\'' +
                    ", re_version='" + reVersion + '\'' +
                    ", avatar_hash='" + avatarHash + '\'' +
                    ", avatar_id='" + avatarId + '\'' +
                    ", url='" + url + '\'' +
                    ", animation_version_status=" + animationVersionStatus +
                    ", shouldDeleteResources=" + shouldDeleteResources +
                    ", bShouldExtractCertificate=" + shouldExtractCertificate +
                    ", loadImageType=" + loadImageType +
                    ", cacheHelper=" + cacheHelper +
                    ", text='" + text + '\'' +
                    ", font_face='" + fontFace + '\'' +
                    ", style_name='" + styleName + '\'' +
                    ", anim_layers='" + animLayers + '\'' +
                    ", time_stamp=" + timeStamp +
                    '}';
        }
    }

   enum  TaskType
   {
       INSTALL_ASSET,
       UPDATED_PACK_FROM_SERVER,
       INSTALL_PACK,
       HIDE_PACK,
       DELETE_PACK,

       INSTALL_ANIMATION,
       LOAD_ANIMATION_IMAGE,
       LOAD_CACHE_IMAGE,
       GENERATE_TEXT_IMAGE
   }

   /**
    * BaseAssetTask.finishTask and reportProgressAndFinish call this when a task ends.
    */
   interface TaskListener
   {
      void onTaskComplete(AssetTask task);
   }

}
