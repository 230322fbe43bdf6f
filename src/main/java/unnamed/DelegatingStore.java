/*
 * Adapts a BackingStore to KeyedFinder and TypedSource: find passes all three arguments straight
 * to the store, and getType reads the store's type field on each call.
 */
package unnamed;

public final class DelegatingStore implements KeyedFinder, TypedSource {
    public final BackingStore delegate;

    public DelegatingStore(BackingStore store) {
        this.delegate = store;
    }

    @Override
    public final Object find(String key, ViewOperation viewOperation, SuspendCallback callback) {
        return this.delegate.find(key, viewOperation, callback);
    }

    @Override
    public final StoreType getType() {
        return this.delegate.type;
    }
}
