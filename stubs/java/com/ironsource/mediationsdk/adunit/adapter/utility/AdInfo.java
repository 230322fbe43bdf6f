/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * the details of a served ad that come with each ad event. The app reads none of them.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public final class AdInfo
{
}
