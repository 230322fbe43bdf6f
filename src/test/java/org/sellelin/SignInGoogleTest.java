/*
 * Runs the shared Google sign-in bridge tests against SignInGoogle, expecting account details in
 * the native line only for result 1.
 */
package org.sellelin;

import avector.google.GoogleSignInBridgeBase;

public class SignInGoogleTest extends GoogleSignInBridgeBase
{
    @Override
    protected Class<?> bridge()
    {
        return SignInGoogle.class;
    }

    @Override
    protected String line(int result)
    {
        return "org.sellelin.SignInGoogle.nativeLoginResult(" + result
            + (result == 1 ? ", 1098, " + EMAIL + ", Ann Lee, https://example.com/ann.png)" : ", , , , )");
    }
}
