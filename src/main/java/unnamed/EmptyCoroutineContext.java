/*
 * Acts as the empty ContextChain: it holds no elements, so get finds nothing, minusKey and fold
 * change nothing, and plus returns the other context. readResolve returns INSTANCE so that only
 * one instance exists after deserialization, and the getClass calls reject null arguments.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyCoroutineContext implements ContextChain, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private final Object readResolve() {
        return INSTANCE;
    }

    @Override
    public final Object fold(Object initial, BinaryOperation operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        key.getClass();
        return null;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final ContextChain minusKey(ContextKey key) {
        key.getClass();
        return this;
    }

    @Override
    public final ContextChain plus(ContextChain context) {
        context.getClass();
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
