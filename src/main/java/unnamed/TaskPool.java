package unnamed;

import java.util.HashMap;

public class TaskPool {

    public enum PoolKind{
        GENERATE_DEFAULT,
        CACHE_IMAGE
    }

    private static HashMap<AssetTask.TaskType, String> messageNames = null;

    private static ObjectPool<AssetTask> pool = null;
    private static ObjectPool<AssetTask> pool2 = null;
    private static ObjectPool<AssetTask> pool3 = null;
    private static ObjectPool<AssetTask> pool4 = null;
    private static ObjectPool<AssetTask> pool5 = null;

    static class PoolFactory implements PoolableFactory<AssetTask.AssetParams> {

        @Override
        public Poolable create() {
            return new AssetTask.AssetParams();
        }
    }

    private static ObjectPool<AssetTask.AssetParams> imagePool = null;
    private static ObjectPool<AssetTask> textPool = null;

    static {
        // Parameter objects are pooled with a size of 20 and shared by all tasks.
        imagePool = new ObjectPool<AssetTask.AssetParams>(new PoolFactory(),20);
    }

    private static final Object poolLock = new Object();

    public static void releaseTask(AssetTask.AssetParams task) {
        synchronized (poolLock) {
            imagePool.release(task);

        }
    }

    public static void releaseTaskState(BaseAssetTask task) {
        synchronized (poolLock) {
            AssetTask.AssetParams params = task.getParams();
            if(params!=null){
                releaseTask(params);
            }
            // Params go back to the pool before clear runs; the task must not use them after this
            // call.
            task.clear();
        }
    }

}
