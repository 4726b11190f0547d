package unnamed;

/**
 * What parseHeader reads from a sync frame header.
 */
public final class FrameInfo {
    public final int sampleRate;
    public final int frameLength;
    public final int samplesPerFrame;

    public FrameInfo(int sampleRate, int frameLength, int samplesPerFrame) {
        this.sampleRate = sampleRate;
        this.frameLength = frameLength;
        this.samplesPerFrame = samplesPerFrame;
    }
}
