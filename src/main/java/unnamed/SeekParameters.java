/*
 * Immutable pair of non-negative microsecond tolerances before and after a seek position, compared
 * by value, with ZERO as the shared instance whose tolerances are both 0.
 */
package unnamed;

public final class SeekParameters {
    public static final SeekParameters ZERO = new SeekParameters(0, 0);
    public final long toleranceAfterUs;
    public final long toleranceBeforeUs;

    static {
        new SeekParameters(Long.MAX_VALUE, Long.MAX_VALUE);
        new SeekParameters(Long.MAX_VALUE, 0);
        new SeekParameters(0, Long.MAX_VALUE);
    }

    public SeekParameters(long toleranceBeforeUs, long toleranceAfterUs) {
        // Negative tolerances are rejected; 0 and Long.MAX_VALUE are both accepted.
        Assertions.checkArgument(toleranceBeforeUs >= 0);
        Assertions.checkArgument(toleranceAfterUs >= 0);
        this.toleranceBeforeUs = toleranceBeforeUs;
        this.toleranceAfterUs = toleranceAfterUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than instanceof, and SeekParameters is final anyway.
        if (obj == null || SeekParameters.class != obj.getClass()) {
            return false;
        }
        SeekParameters other = (SeekParameters) obj;
        if (this.toleranceBeforeUs == other.toleranceBeforeUs && this.toleranceAfterUs == other.toleranceAfterUs) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each long is truncated to its low 32 bits before combining; for example, before 1 and
        // after 2 gives 1*31+2 = 33. Equal objects still hash alike, but values that differ only
        // in their high bits collide.
        return (((int) this.toleranceBeforeUs) * 31) + ((int) this.toleranceAfterUs);
    }
}
