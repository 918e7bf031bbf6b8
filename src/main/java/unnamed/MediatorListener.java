package unnamed;

/**
 * used to capture callbacks from InterstitialMediator and RewardedVideoMediator
 * when an ad fails to load or is opened
 */

public interface MediatorListener {

    void onMediatorFailed(AdMediator mdt);

    void onMediatorOpened(AdMediator mdt);
}
