/*
 * Ad formats that AdManager uses to choose a mediator or a fallback.
 */
package unnamed;

public enum AdType {
    Interstitial,
    RewaredVideo,
    Banner
}
