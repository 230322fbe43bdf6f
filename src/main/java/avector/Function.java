package avector;

import com.pelrivan.worldcupmj16.BuildConfig;

/**
 * Helpers shared by the bridges. The Firebase token and message data are handed to native code.
 */
public class Function
{
    public static boolean isDebug()
    {
        return BuildConfig.DEBUG;
    }

    public static native void sendFirebaseToken(String token);

    public static native void firebaseReceiveData(String data);
}
