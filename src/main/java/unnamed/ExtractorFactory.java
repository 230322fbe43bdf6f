/*
 * One class implements many callback and factory interfaces, and the final byte kind picks the
 * behaviour that each kind-dependent method performs, so an instance keeps one behaviour for its
 * whole life. Most overridden methods switch on kind, and any value without its own case falls
 * into the default branch. onActivityResult and onComplete ignore kind and always delegate. Static
 * helpers build and throw exceptions from concatenated messages. loadConstructor looks up optional
 * extractor constructors by reflection.
 */
package unnamed;

import android.app.ApplicationExitInfo;
import android.content.Context;

import avector.Function;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ExtractorFactory implements ExtractorSource, ResultListener, Continuation, LibraryVersionComponent.VersionExtractor, ProgressListener, ActivityResultListener, OnCompleteListener {

    /**
     * Chosen once by the constructor. Values without a case in a method's switch use that method's
     * default branch.
     */
    public final byte kind;

    public ExtractorFactory(byte kind) {
        this.kind = kind;
    }

    public static ApplicationExitInfo asApplicationExitInfo(Object obj) {
        return (ApplicationExitInfo) obj;
    }

    public static void throwIllegalArgumentEndingWithNumber(int number, String message) {
        // Appends a trailing period after the number; for example, message "limit is " with number
        // 5 gives "limit is 5.".
        throw new IllegalArgumentException(message + number + '.');
    }

    public static void throwFileNotFound(Object value, String message) {
        // The checked exception is thrown and caught at once so that sneakyThrow can rethrow it
        // unchanged without a throws clause.
        try {
            throw new FileNotFoundException(message + value);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwAssertionError(String message, Object first, Object second, Object third) {
        throw new AssertionError(message + first + second + third);
    }

    public static void throwIllegalArgument(String message, Object first, Object second, Object third, Object fourth) {
        throw new IllegalArgumentException(message + first + second + third + fourth);
    }

    public static void throwIllegalState(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    public static void throwFormattedIllegalArgument(String format, Object[] args) {
        throw new IllegalArgumentException(String.format(format, args));
    }

    public static void throwRuntimeException(StringBuilder builder, Object value) {
        // Mutates the caller's builder before throwing, so the builder still holds the appended
        // value afterwards.
        builder.append(value);
        throw new RuntimeException(builder.toString());
    }

    public static void throwIllegalArgumentWithNumber(int number, String message) {
        throw new IllegalArgumentException(message + number);
    }

    @Override
    public final void consume(Object obj, TrackOutput trackOutput) {
        // Every kind takes the same path, so consume ignores trackOutput.
        switch (this.kind) {
            default:
                // The cast still checks the argument: a non-null object that is not a NoOpListener
                // throws ClassCastException.
                NoOpListener listener = (NoOpListener) obj;
                return;
        }
    }

    @Override
    public final Extractor[] createExtractors() {
        // Kind 23 yields a FlacExtractor, and any other kind yields a DefaultExtractor, each in a
        // new one-element array.
        switch (this.kind) {
            default:
                return new Extractor[]{new DefaultExtractor()};
            case 23:
                return new Extractor[]{new FlacExtractor()};
        }
    }

    @Override
    public final String extract(Object obj) {
        // Casts obj to Context and passes it to one of four FirebaseCommonRegistrar helpers: kinds
        // 19, 20 and 21 each have their own, and every other kind uses a.
        switch (this.kind) {
            case 19:
                return FirebaseCommonRegistrar.c((Context) obj);
            case 20:
                return FirebaseCommonRegistrar.b((Context) obj);
            case 21:
                return FirebaseCommonRegistrar.d((Context) obj);
            default:
                return FirebaseCommonRegistrar.a((Context) obj);
        }
    }

    /**
     * Both arguments are ignored; kind 0 routes invoke to the NoOpListener branch.
     */
    public ExtractorFactory(MediaContext mediaContext, int i) {
        this.kind = 0;
    }

    /**
     * Arguments are ignored; kind 1 shares the NoOpListener branch of invoke with kind 0.
     */
    public ExtractorFactory(MediaContext mediaContext, ExtractorOptions extractorOptions) {
        this.kind = (byte) 1;
    }

    @Override
    public final void invoke(Object obj) {
        // Kinds 0 and 1 only check that obj is a NoOpListener, kind 13 reports a playback error,
        // and every other kind signals the first rendered frame.
        switch (this.kind) {
            case 0:
            case 1: {
                NoOpListener listener = (NoOpListener) obj;
                return;
            }
            // Builds a PlaybackException that wraps a ReleaseTimedOutError with the codes 2 and
            // 1003 and passes it to the listener's onPlayerError.
            case 13: {
                int ignored = PlayerConstants.baseValue;
                ((PlayerListener) obj).onPlayerError(new PlaybackException(2, new ReleaseTimedOutError("Player release timed out."), 1003));
                return;
            }
            default:
                ((PlayerListener) obj).onRenderedFirstFrame();
                return;
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        FullScreenWebViewDisplay.g((ActivityResult) obj);
    }

    @Override
    public final void onComplete(Task task) {
        Function.onRatingLaunchComplete(task);
    }

    @Override
    public final Object then(Task task) {
        // Kind 15 delegates to FcmBroadcastProcessor.d and every other kind to c, passing the task
        // through unchanged.
        switch (this.kind) {
            default:
                return FcmBroadcastProcessor.c(task);
            case 15:
                return FcmBroadcastProcessor.d(task);
        }
    }

    public final Constructor loadConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        switch (this.kind) {
            default:
                // Loads the class by name, so ClassNotFoundException propagates when it is absent,
                // and asSubclass rejects a class that is not an Extractor.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor(new Class[0]);
            case 3:
                // Calls the static isAvailable with a null receiver. Only an exact Boolean.TRUE
                // result returns the FlacExtractor constructor that takes one int.
                if (Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", new Class[0]).invoke((Object) null, new Object[0]))) {
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(new Class[]{Integer.TYPE});
                }
                // When isAvailable is false or not a Boolean, the result is null, so callers of
                // kind 3 must handle a null constructor.
                return null;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
