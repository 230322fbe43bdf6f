/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the access
 * token the login gives, for one user of one app, and the token the app holds now.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken
{
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Date expires)
    {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        current = accessToken;
    }

    public String getToken()
    {
        return token;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getUserId()
    {
        return userId;
    }

    public boolean isExpired()
    {
        return !new Date().before(expires);
    }
}
