package unnamed;

/**
 * What parseHeader reads from a sync frame header.
 */
public final class FrameInfo {
    public final int sampleRate;
    public final int frameLength;
    public final int bitrate;

    public FrameInfo(int sampleRate, int frameLength, int bitrate) {
        this.sampleRate = sampleRate;
        this.frameLength = frameLength;
        this.bitrate = bitrate;
    }
}
