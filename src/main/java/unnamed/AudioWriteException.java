/*
 * Checked exception for a failed audio track write, carrying the error code, the format in use and
 * whether recovery is possible; KeyFormatter.prefixed builds the message from the code and a fixed
 * prefix.
 */
package unnamed;

public final class AudioWriteException extends Exception {
    public final boolean recoverable;
    public final int errorCode;
    public final AudioFormatInfo audioFormat;

    public AudioWriteException(int errorCode, AudioFormatInfo audioFormat, boolean recoverable) {
        super(KeyFormatter.prefixed(errorCode, "AudioTrack write failed: "));
        this.recoverable = recoverable;
        this.errorCode = errorCode;
        this.audioFormat = audioFormat;
    }
}
