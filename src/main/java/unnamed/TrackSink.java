/*
 * Adds no members to SinkBase; DispatchTask's case 2 casts its payload to it.
 */
package unnamed;

public interface TrackSink extends SinkBase {
}
