/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the public
 * profile of the logged-in user. Each time the profile is loaded, the tracking profile trackers
 * are told.
 */
package com.facebook;

import android.net.Uri;

public final class Profile
{
    private static Profile current;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;

    public Profile(String id, String firstName, String middleName, String lastName)
    {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile()
    {
        return current;
    }

    public static void setCurrentProfile(Profile profile)
    {
        Profile old = current;
        current = profile;
        ProfileTracker.tell(old, profile);
    }

    public String getId()
    {
        return id;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public Uri getProfilePictureUri(int width, int height)
    {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?height=" + height + "&width=" + width);
    }
}
