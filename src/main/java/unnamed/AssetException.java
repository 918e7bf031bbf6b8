package unnamed;

/**
 * Thrown while an asset task runs; unchecked, since the task code around it declares nothing.
 */
public class AssetException extends RuntimeException {
}
