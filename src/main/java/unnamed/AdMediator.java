/*
 * Common lifecycle and state contract shared by ad mediators and their manager.
 */
package unnamed;

public interface AdMediator {
    AdState getState();

    void setState(AdState state);

    void requestAd();

    void initialize();

    void destroy();

    void pause();

    void resume();

    void show();
}
