/*
 * Runs the shared sign-in tests on SignInGoogleOld; its result lines carry id, email and name only
 * for result 1.
 */
package avector.google;

public class SignInGoogleOldTest extends GoogleSignInBridgeBase
{
    @Override
    protected Class<?> bridge()
    {
        return SignInGoogleOld.class;
    }

    @Override
    protected String line(int result)
    {
        return "avector.google.SignInGoogleOld.nativeLoginResult(" + result
            + (result == 1 ? ", 1098, " + EMAIL + ", Ann Lee)" : ", , , )");
    }
}
