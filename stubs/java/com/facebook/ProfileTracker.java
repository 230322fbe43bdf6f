/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): told of the
 * current profile while it is tracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker
{
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking()
    {
        if (!tracking.contains(this))
        {
            tracking.add(this);
        }
    }

    public void stopTracking()
    {
        tracking.remove(this);
    }

    static void tell(Profile oldProfile, Profile currentProfile)
    {
        for (ProfileTracker tracker : new ArrayList<>(tracking))
        {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
