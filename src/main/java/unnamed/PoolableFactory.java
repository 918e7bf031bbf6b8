package unnamed;

/**
 * Makes a new instance when its ObjectPool has none free.
 */
public interface PoolableFactory<T extends Poolable> {

    /**
     * Returns Poolable, but ObjectPool casts the result to T.
     */
    Poolable create();
}
