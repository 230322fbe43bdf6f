/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the answer
 * to a Graph request, a JSON object or an error.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse
{
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error)
    {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject()
    {
        return jsonObject;
    }

    public FacebookRequestError getError()
    {
        return error;
    }
}
