/*
 * Holds a media source handle, its caller and a forwarding listener in final fields so they can be
 * passed around together.
 */
package unnamed;

public final class ComponentSet {
    public final MediaSourceHandle first;
    public final SourceCaller second;
    public final ForwardingListener third;

    public ComponentSet(MediaSourceHandle first, SourceCaller second, ForwardingListener third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
