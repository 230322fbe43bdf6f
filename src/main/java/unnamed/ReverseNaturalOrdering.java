/*
 * Compares Comparable values in reverse natural order as a serializable singleton whose reversal,
 * d, gives back the natural ordering.
 */
package unnamed;

import java.io.Serializable;

public final class ReverseNaturalOrdering extends BaseOrdering implements Serializable {
    public static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    /**
     * Deserialization returns the shared INSTANCE instead of keeping a second copy.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Comparable left = (Comparable) obj;
        Comparable right = (Comparable) obj2;
        // A null first argument throws NullPointerException here, before any comparison.
        left.getClass();
        // Identical references give 0 without calling compareTo; otherwise right.compareTo(left)
        // flips the order, so comparing 1 with 3 is positive and 3 sorts first.
        return left == right ? 0 : right.compareTo(left);
    }

    @Override
    public final BaseOrdering d() {
        return NaturalOrder.INSTANCE;
    }

    @Override
    public final String toString() {
        return "Ordering.natural().reverse()";
    }

    public ReverseNaturalOrdering() {
        super(0);
    }
}
