/*
 * Reads and writes compact sync-frame headers and holds two exception helpers. parseHeader turns a
 * header read through a BitReader into a FrameInfo of sample rate, total frame length and samples
 * per frame, using sampleRateTable and the sequence counter. writeHeader emits the escaped 24-bit
 * length form that parseHeader accepts. throwUninitialized passes its exception through
 * trimStackTrace so the trace starts at the caller.
 */
package unnamed;

import java.util.Arrays;

public abstract class AacUtils {
    public static boolean equalsNullSafe(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b) ;
    }
    /**
     * Indexed by the 4-bit frame-rate field and read as samples per frame; it has 14 entries, so
     * indices 14 and 15 are never looked up.
     */
    public static final int[] sampleRateTable = new int[]{2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048};

    /**
     * Bytes 2 and 3 are 0xFF, which parseHeader reads as 65535 and takes the 24-bit length path;
     * the last three bytes hold frameLength big-endian. Example: 70000 (0x011170) gives 1, 17,
     * 112. Only the low 24 bits survive.
     */
    public static void writeHeader(int frameLength, ByteArrayBuffer buffer) {
        buffer.reset(7);
        buffer.data[0] = -84;
        buffer.data[1] = 64;
        buffer.data[2] = -1;
        buffer.data[3] = -1;
        buffer.data[4] = (byte)(frameLength >> 16 & 255);
        buffer.data[5] = (byte)(frameLength >> 8 & 255);
        buffer.data[6] = (byte)(frameLength & 255);
    }

    // Reads a sync frame header into its sample rate, total frame length and per-frame count
    public static FrameInfo parseHeader(BitReader reader) {
        int samplesPerFrame;
        int syncword = reader.readBits(16);
        int frameSize = reader.readBits(16);
        int headerSize = 4;
        if (frameSize == 65535) {
            frameSize = reader.readBits(24);
            headerSize = 7;
        }
        // A 16-bit size counts a 4-byte header and an escaped size counts 7. Example: 1000 with
        // syncword 44097 gives 1000 + 4 + 2 = 1006.
        int frameLength = frameSize + headerSize;
        if (syncword == 44097) {
            frameLength += 2;
        }
        // Value 3 starts a run of 2-bit fields, each followed by a bit saying whether another
        // follows; all of them are discarded.
        boolean hasExtendedVersion = reader.readBits(2) == 3;
        if (hasExtendedVersion) {
            do {
                reader.readBits(2);
            } while (reader.readBit());
        }
        int sequenceCounter = reader.readBits(10);
        boolean hasWaitFrames = reader.readBit();
        int waitFrames = hasWaitFrames ? reader.readBits(3) : 0;
        if (waitFrames > 0) {
            reader.skipBits(2);
        }
        int sampleRate = reader.readBit() ? 48000 : 44100;
        int frameRateIndex = reader.readBits(4);
        // At 44100 only index 13 is used, giving 2048 with no counter adjustment. Other indices at
        // 44100, and indices 14 and 15 at 48000, give 0.
        if (sampleRate == 44100 && frameRateIndex == 13) {
            samplesPerFrame = sampleRateTable[frameRateIndex];
        } else if (sampleRate == 48000 && frameRateIndex < sampleRateTable.length) {
            samplesPerFrame = sampleRateTable[frameRateIndex];
            boolean addSampleOnOddStep = false;
            boolean addSampleOnEvenStep = false;
            // At 48000 some counter and index pairs add 1. Counter 6 (6 % 5 = 1) with index 3 gives
            // 1601 + 1 = 1602.
            switch (sequenceCounter % 5) {
                case 1:
                case 3:
                    addSampleOnOddStep = frameRateIndex == 3 || frameRateIndex == 8;
                    break;
                case 2:
                    addSampleOnEvenStep = frameRateIndex == 8 || frameRateIndex == 11;
                    break;
                case 4:
                    addSampleOnEvenStep = frameRateIndex == 3 || frameRateIndex == 8 || frameRateIndex == 11;
                    break;
                default:
                    break;
            }
            if (addSampleOnOddStep || addSampleOnEvenStep) {
                samplesPerFrame += 1;
            }
        } else {
            samplesPerFrame = 0;
        }
        return new FrameInfo(sampleRate, frameLength, samplesPerFrame);
    }
    public static void throwUninitialized(String property) {
        StateException exception = new StateException(StringConcat.concat("lateinit property ", property, " has not been initialized"));
        trimStackTrace(exception, AacUtils.class.getName());
        throw exception;
    }

    /**
     * Drops every frame up to and including the last one whose class equals className, wherever it
     * sits. With no match lastIndex stays -1 and the whole trace is kept.
     */
    public static void trimStackTrace(RuntimeException exception, String className) {
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;

        for (int i = 0; i < length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }

        StackTraceElement[] trimmedTrace =
                Arrays.copyOfRange(stackTrace, lastIndex + 1, length);
        exception.setStackTrace(trimmedTrace);
    }
}
