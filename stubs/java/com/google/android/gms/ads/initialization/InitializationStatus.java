/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * the status of each adapter once start-up has finished, by adapter class name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InitializationStatus
{
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap)
    {
        this.adapterStatusMap = Collections.unmodifiableMap(new HashMap<>(adapterStatusMap));
    }

    public Map<String, AdapterStatus> getAdapterStatusMap()
    {
        return adapterStatusMap;
    }
}
