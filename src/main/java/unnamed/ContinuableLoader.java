/*
 * Contract for a loader that can be asked to continue loading, reports its buffered and next-load
 * positions, and reevaluates its buffer.
 */
package unnamed;

public interface ContinuableLoader {
    boolean continueLoading(LoadingInfo loadingInfo);

    long getBufferedPositionUs();

    long getNextLoadPositionUs();

    boolean isLoading();

    void reevaluateBuffer(long positionUs);
}
