package unnamed;

import java.util.Arrays;

public abstract class AacUtils {
    public static boolean equalsNullSafe(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b) ;
    }
    /**
     * Indexed by the 4-bit field read in parseHeader. It holds 14 entries, so indices 14 and 15
     * fall outside it.
     */
    public static final int[] sampleRateTable = new int[]{2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048};

    /**
     * Writes a fixed 7-byte header with the frame length big-endian in the last three bytes. 70000
     * becomes 0x01, 0x11, 0x70, and lengths above 16777215 lose their high bits.
     */
    public static void writeHeader(int frameLength, ByteArrayBuffer buffer) {
        buffer.reset(7);
        buffer.data[0] = (byte)-84;
        buffer.data[1] = 64;
        buffer.data[2] = -1;
        buffer.data[3] = -1;
        buffer.data[4] = (byte)(frameLength >> 16 & 255);
        buffer.data[5] = (byte)(frameLength >> 8 & 255);
        buffer.data[6] = (byte)(frameLength & 255);
    }

    // Reads a sync frame header into its sample rate, total frame length and per-frame count
    public static FrameInfo parseHeader(BitReader reader) {
        int bitrate;
        int sampleRate =0;
        int syncword = reader.readBits(16);
        int frameSize = reader.readBits(16);
        int sampleCount = 4;
        int frameLength = 0;
        // 65535 is an escape: the real size follows in 24 bits, and the header grows from 4 to 7
        // bytes.
        if (frameSize == 65535) {
            frameSize = reader.readBits(24);
            sampleCount = 7;
        }
        // Total length is size plus header, so size 1000 gives 1004. Syncword 44097 adds 2 more,
        // giving 1006.
        frameLength = frameLength + frameSize + sampleCount;
        if (syncword == 44097) {
            frameLength += 2;
        }
        // A value of 3 starts a run of 2-bit groups, each followed by a continuation bit.
        boolean crcProtectionAbsent = reader.readBits(2) == 3;
        if (crcProtectionAbsent) {
            do {
                reader.readBits(2);
            } while (reader.readBit());
        }
        int sampleRateIndex = reader.readBits(10);
        boolean byteAlign = reader.readBit();
        int channelCountPerFormat = byteAlign ? reader.readBits(3) : 0;
        if (channelCountPerFormat > 0) {
            reader.skipBits(2);
        }
        sampleRate = reader.readBit() ? 48000 : 44100;
        int sampleRateIndex2 = reader.readBits(4);
        // At 44100 only index 13 yields a table value; every other index gives 0.
        if (sampleRate == 44100 && sampleRateIndex2 == 13) {
            bitrate = sampleRateTable[sampleRateIndex2];
        } else if (sampleRate == 48000 && sampleRateIndex2 < sampleRateTable.length) {
            bitrate = sampleRateTable[sampleRateIndex2];
            boolean include2048 = false;
            boolean include4096 = false;
            // At 48000 some field and index pairs add 1. Field 6 (6 % 5 = 1) with index 3 gives
            // 1601 + 1 = 1602.
            switch (sampleRateIndex % 5) {
                case 1:
                case 3:
                    include2048 = sampleRateIndex2 == 3 || sampleRateIndex2 == 8;
                    break;
                case 2:
                    include4096 = sampleRateIndex2 == 8 || sampleRateIndex2 == 11;
                    break;
                case 4:
                    include4096 = sampleRateIndex2 == 3 || sampleRateIndex2 == 8 || sampleRateIndex2 == 11;
                    break;
                default:
                    break;
            }
            if (include2048 || include4096) {
                bitrate += 1;
            }
        } else {
            // Also reached at 48000 for indices 14 and 15, which lie past the table.
            bitrate = 0;
        }
        return new FrameInfo(sampleRate, frameLength, bitrate);
    }
    /**
     * Always throws. The trace is trimmed so it starts at the caller rather than inside this
     * class.
     */
    public static void throwUninitialized(String property) {
        StateException exception = new StateException(StringConcat.concat("lateinit property ", property, " has not been initialized"));
        trimStackTrace(exception, AacUtils.class.getName());
        throw exception;
    }

    /**
     * Drops every frame up to and including the last one from className. Frames [A, X, X, B] with
     * className X leave only [B]. If none match, the trace is kept whole.
     */
    public static void trimStackTrace(RuntimeException exception, String className) {
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int size = stackTrace.length;
        int length = stackTrace.length;
        int lastIndex = -1;

        for (int i = 0; i < length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }

        StackTraceElement[] trimmedTrace =
                Arrays.copyOfRange(stackTrace, lastIndex + 1, size);
        exception.setStackTrace(trimmedTrace);
    }
}
