package unnamed;

/**
 * An object that an ObjectPool hands out again: initialize() runs when it is obtained, clear() when
 * it is released.
 */
public interface Poolable {

    void initialize();

    /**
     * Runs on release, even when the pool then drops the object.
     */
    void clear();
}
