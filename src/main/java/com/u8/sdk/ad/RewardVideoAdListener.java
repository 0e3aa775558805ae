package com.u8.sdk.ad;

/**
 * The game's side of a reward video.
 */
public interface RewardVideoAdListener {

    void onRequestADSuccess();

    void onRequestADFail(int errorCode);

    void onRewardVideoAdComplete();

    void onRewardVideoAdClose();
}
