package unnamed;

import java.util.ArrayList;

/**
 * Keeps up to maxSize released objects for reuse; obtain() makes a new one through the factory when
 * none is free.
 */
public class ObjectPool<T extends Poolable> {

    private final PoolableFactory<T> factory;
    private final int maxSize;
    private final ArrayList<T> free = new ArrayList<T>();

    public ObjectPool(PoolableFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
    }

    @SuppressWarnings("unchecked")
    public synchronized T obtain() {
        // Takes from the end of the list, so removal shifts nothing. The cast holds only when the
        // factory returns T.
        T object = free.isEmpty() ? (T) factory.create() : free.remove(free.size() - 1);
        object.initialize();
        return object;
    }

    public synchronized void release(T object) {
        object.clear();
        // Objects past maxSize are cleared and then dropped. A maxSize of 0 turns reuse off.
        if (free.size() < maxSize) {
            free.add(object);
        }
    }
}
