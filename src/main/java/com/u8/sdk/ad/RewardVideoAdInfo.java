package com.u8.sdk.ad;

/**
 * Which reward video the game asks for.
 */
public class RewardVideoAdInfo {
    private String rewardVideoAdID;

    public RewardVideoAdInfo(String rewardVideoAdID) {
        this.rewardVideoAdID = rewardVideoAdID;
    }

    public String getRewardVideoAdID() {
        return rewardVideoAdID;
    }
}
