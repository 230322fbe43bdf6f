/*
 * Stand-in for the Facebook SDK (plain, for running the app's code under Robolectric): the result
 * of a share.
 */
package com.facebook.share;

public interface Sharer
{
    final class Result
    {
        /** The id of the post the share made, if the share screen gave one. */
        final String postId;

        public Result(String postId)
        {
            this.postId = postId;
        }
    }
}
