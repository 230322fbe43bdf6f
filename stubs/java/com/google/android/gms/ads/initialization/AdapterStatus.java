/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * how far one ad network adapter got in starting up.
 */
package com.google.android.gms.ads.initialization;

public class AdapterStatus
{
    public enum State
    {
        NOT_READY,
        READY
    }

    private final State state;
    private final String description;
    private final int latency;

    public AdapterStatus(State state, String description, int latency)
    {
        this.state = state;
        this.description = description;
        this.latency = latency;
    }

    public State getInitializationState()
    {
        return state;
    }

    /** Milliseconds the adapter took to start. */
    public int getLatency()
    {
        return latency;
    }

    @Override
    public String toString()
    {
        return state + ": " + description;
    }
}
