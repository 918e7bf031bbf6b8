package unnamed;

/**
 * One pass of a circuit over the CipherState that the implementation holds.
 */
interface BlockTransform {
    /**
     * Fills out from in through the held CipherState, which each call overwrites.
     */
    void transform(byte[] out, byte[] in);
}
