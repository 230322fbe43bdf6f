/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): a Graph API
 * request, answered on the main looper by a Graph stand-in from the token's user and app. It knows
 * GET /me (with fields=id,token_for_business), GET /me/ids_for_business and DELETE
 * /me/permissions, which revokes the token. A request without a live token fails.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private static final Set<String> revokedTokens = new HashSet<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            GraphResponse response;
            try
            {
                response = answer();
            }
            catch (JSONException e)
            {
                response = error(e.getMessage());
            }
            if (callback != null)
            {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() throws JSONException
    {
        if (accessToken == null || accessToken.isExpired() || revokedTokens.contains(accessToken.getToken()))
        {
            return error("An active access token must be used to query information about the current user.");
        }
        String userId = accessToken.getUserId();
        String[] pathAndQuery = graphPath.split("\\?", 2);
        String path = pathAndQuery[0].replaceAll("/+$", "");
        JSONObject answer = new JSONObject();
        if (httpMethod == HttpMethod.GET && path.equals("/me"))
        {
            answer.put("id", userId);
            String fields = pathAndQuery.length > 1 && pathAndQuery[1].startsWith("fields=") ? pathAndQuery[1].substring(7) : "";
            for (String field : fields.split(","))
            {
                if (field.equals("token_for_business"))
                {
                    // The same for the user in every app of the business.
                    answer.put(field, UUID.nameUUIDFromBytes(("business:" + userId).getBytes(StandardCharsets.UTF_8)).toString());
                }
                else if (!field.isEmpty() && !field.equals("id"))
                {
                    return error("Tried accessing nonexisting field (" + field + ")");
                }
            }
        }
        else if (httpMethod == HttpMethod.GET && path.equals("/me/ids_for_business"))
        {
            // The business has this one app, where the user's id is the token's.
            JSONObject app = new JSONObject().put("id", accessToken.getApplicationId());
            answer.put("data", new JSONArray().put(new JSONObject().put("id", userId).put("app", app)));
        }
        else if (httpMethod == HttpMethod.DELETE && path.equals("/me/permissions"))
        {
            revokedTokens.add(accessToken.getToken());
            answer.put("success", true);
        }
        else
        {
            return error("Unknown path components: " + graphPath);
        }
        return new GraphResponse(answer, null);
    }

    private static GraphResponse error(String message)
    {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
