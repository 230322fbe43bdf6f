/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * a rewarded-video placement and the reward it grants.
 */
package com.ironsource.mediationsdk.model;

public class Placement
{
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String rewardName, int rewardAmount)
    {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName()
    {
        return rewardName;
    }

    public int getRewardAmount()
    {
        return rewardAmount;
    }
}
