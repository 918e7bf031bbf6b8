/*
 * Lifecycle states that mediators and AdManager assign to an ad.
 */
package unnamed;

public enum AdState {
    Initiated,
    UserLoaded,
    Loaded,
    Displayed,
    Closed,
    Rewarded,
    LoadingAgain,
    PreLoaded
}
