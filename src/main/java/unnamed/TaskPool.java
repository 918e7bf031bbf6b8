/*
 * Static holder of task pools. Releasing a task first returns its AssetParams to paramsPool and
 * then calls clear on the task, with both steps under poolLock. paramsPool is built in the static
 * initializer from PoolFactory, which makes a fresh AssetParams whenever the pool needs one.
 */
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

    private static ObjectPool<AssetTask.AssetParams> paramsPool = null;
    private static ObjectPool<AssetTask> textPool = null;

    static {
        paramsPool = new ObjectPool<AssetTask.AssetParams>(new PoolFactory(),20);
    }

    private static final Object poolLock = new Object();

    public static void releaseParams(AssetTask.AssetParams params) {
        synchronized (poolLock) {
            paramsPool.release(params);

        }
    }

    public static void releaseTaskState(BaseAssetTask task) {
        // releaseParams takes poolLock again; Java monitors are reentrant, so the nested lock does
        // not block. Params go back to the pool before clear runs.
        synchronized (poolLock) {
            AssetTask.AssetParams params = task.getParams();
            if(params!=null){
                releaseParams(params);
            }
            task.clear();
        }
    }

}
