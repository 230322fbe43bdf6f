/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * told when IronSource.init has completed.
 */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener
{
    void onInitializationComplete();
}
