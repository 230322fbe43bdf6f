/*
 * Serves four unrelated roles chosen by the constructor, reusing the owner, flags and streams
 * slots and the closed flag in each one. As a disk cache editor it marks entry files as written,
 * opens sinks for them and ends the edit through commit, abort or detach, with all but detach
 * running under the cache's monitor. As a TrackOutputSink wrapper it wraps type 3 tracks in cached
 * TextTrackWriters and passes everything else to the wrapped output. A player constructor sets up
 * handlers for release to post to, and a fourth constructor holds a lock with per-index arrays.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.util.concurrent.locks.ReentrantLock;

public final class TrackProxy implements TrackOutputSink {
    /**
     * Its meaning depends on the role: for the editor, that commit or abort has already run; for
     * the track wrapper, that a non-text track was requested; for the player role, that release
     * will post its task.
     */
    public boolean closed;
    public final Object owner;
    public final Object flags;
    public final Object streams;

    /**
     * Track wrapper role: owner is the wrapped output, flags is the text parser factory, and
     * streams holds the text writers by track id.
     */
    public TrackProxy(TrackOutputSink output, TextParserFactory parserFactory) {
        this.owner = output;
        this.flags = parserFactory;
        this.streams = new SparseArray();
    }

    /**
     * Lock role: a ReentrantLock together with a long array and a boolean array of the given size.
     */
    public TrackProxy(int size) {
        this.owner = new ReentrantLock();
        this.flags = new long[size];
        this.streams = new boolean[size];
    }

    /**
     * Editor role: streams holds the cache and owner the entry, while flags is a two-slot written
     * array only when the entry is not readable yet, and null otherwise.
     */
    public TrackProxy(DiskCache cache, CacheEntry entry) {
        this.streams = cache;
        this.owner = entry;
        this.flags = entry.readable ? null : new boolean[2];
    }

    /**
     * Player role: owner is the application context, streams is a handler on the first looper, and
     * flags is a ListenerDispatcher using a handler on the second looper.
     */
    public TrackProxy(Context context, Looper looper, Looper looper2, PlaybackListener listener, ClockSource clock) {
        this.owner = context.getApplicationContext();
        this.streams = clock.createHandler(looper, null);
        this.flags = new ListenerDispatcher(this, clock.createHandler(looper2, null), listener);
    }

    /**
     * Ends the edit without saving. Only a proxy that is still the entry's current editor
     * completes the edit, but either way the proxy becomes closed and a second call throws.
     */
    public final void abort() {
        DiskCache cache = (DiskCache) this.streams;
        synchronized (cache) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            if (Equality.areEqual(((CacheEntry) this.owner).currentEditor, this)) {
                cache.completeEdit(this, false);
            }
            this.closed = true;
        }
    }

    /**
     * Same as abort, except that the edit is completed as successful.
     */
    public final void commit() {
        DiskCache cache = (DiskCache) this.streams;
        synchronized (cache) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            if (Equality.areEqual(((CacheEntry) this.owner).currentEditor, this)) {
                cache.completeEdit(this, true);
            }
            this.closed = true;
        }
    }

    /**
     * Runs without the cache lock and does not set closed. If this proxy is still the current
     * editor, a closed cache fails the edit at once, while an open cache only flags the entry as
     * zombie.
     */
    public final void detach() {
        CacheEntry entry = (CacheEntry) this.owner;
        if (Equality.areEqual(entry.currentEditor, this)) {
            DiskCache cache = (DiskCache) this.streams;
            if (cache.closed) {
                cache.completeEdit(this, false);
            } else {
                entry.zombie = true;
            }
        }
    }

    @Override
    public final void setDrmInitData(DrmInitInfo drmInitInfo) {
        ((TrackOutputSink) this.owner).setDrmInitData(drmInitInfo);
    }

    public final DataSink openSource(int index) {
        DataSink sink;
        DiskCache cache = (DiskCache) this.streams;
        synchronized (cache) {
            if (this.closed) {
                throw new IllegalStateException("Check failed.");
            }
            // A proxy that is no longer the current editor gets a DiscardingSink instead of a sink
            // for the entry's file.
            if (!Equality.areEqual(((CacheEntry) this.owner).currentEditor, this)) {
                return new DiscardingSink();
            }
            // Only an entry that is not yet readable has a written array, so the marking is
            // skipped otherwise; here an index beyond the array's two slots throws.
            if (!((CacheEntry) this.owner).readable) {
                boolean[] written = (boolean[]) this.flags;
                written.getClass();
                written[index] = true;
            }
            FilePath file = (FilePath) ((CacheEntry) this.owner).dirtyFiles.get(index);
            try {
                // The sink call can throw FileNotFoundException without declaring it.
                if (false) {
                    throw (FileNotFoundException) null;
                }
                FileStore fileStore = cache.fileStore;
                fileStore.getClass();
                file.getClass();
                sink = fileStore.sink(file);
            } catch (FileNotFoundException e) {
                // A missing file yields a DiscardingSink rather than an exception.
                return new DiscardingSink();
            }
            // The file sink is wrapped in a GuardedSink together with a type 9 BoundAction bound
            // to the cache and this proxy.
            return new GuardedSink(sink, new BoundAction(cache, this, (byte) 9));
        }
    }

    @Override
    public final void endTracks() {
        SparseArray sparseArray = (SparseArray) this.streams;
        ((TrackOutputSink) this.owner).endTracks();
        // The wrapped output's endTracks runs first; the cached text writers are marked ended only
        // once a non-text track has been requested.
        if (this.closed) {
            for (int i = 0; i < sparseArray.size(); i++) {
                ((TextTrackWriter) sparseArray.valueAt(i)).ended = true;
            }
        }
    }

    /**
     * Posts a type 7 SelfTask to the handler and clears the flag, so a repeated call does nothing
     * until the flag is set again.
     */
    public final void release() {
        if (!this.closed) {
            return;
        }
        ((HandlerWrapper) this.streams).post(new SelfTask(this, (byte) 7));
        this.closed = false;
    }

    @Override
    public final TrackWriter track(int id, int type) {
        SparseArray sparseArray = (SparseArray) this.streams;
        TrackOutputSink output = (TrackOutputSink) this.owner;
        // Any type other than 3 passes straight through and sets closed, which endTracks reads.
        if (type != 3) {
            this.closed = true;
            return output.track(id, type);
        }
        // Text tracks are cached by id, so asking for id 5 twice returns the same writer wrapping
        // the output's track.
        TextTrackWriter existing = (TextTrackWriter) sparseArray.get(id);
        if (existing != null) {
            return existing;
        }
        TextTrackWriter created = new TextTrackWriter(output.track(id, type), (TextParserFactory) this.flags);
        sparseArray.put(id, created);
        return created;
    }
}
