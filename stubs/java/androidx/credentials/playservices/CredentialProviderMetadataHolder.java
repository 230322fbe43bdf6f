/*
 * Stand-in for credentials-play-services-auth's service entry: a service that is never run, only
 * there for the manifest meta-data that names the Google account credential provider.
 */
package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class CredentialProviderMetadataHolder extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
