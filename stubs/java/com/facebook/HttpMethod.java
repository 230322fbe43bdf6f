/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the HTTP
 * methods of Graph requests.
 */
package com.facebook;

public enum HttpMethod
{
    GET,
    DELETE
}
