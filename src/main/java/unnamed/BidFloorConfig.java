/*
 * Bid-floor config that never has a floor: getBidFloor returns null, any two instances are equal,
 * and every instance hashes to 0, so equals and hashCode stay consistent.
 */
package unnamed;

public final class BidFloorConfig implements com.ironsource.ob.b {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj instanceof BidFloorConfig;
    }

    @Override
    public final Double getBidFloor() {
        return null;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "Config(bidFloor=null)";
    }
}
