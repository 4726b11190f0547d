/*
 * Checks how AacUtils writes and parses frame headers, how it throws for an uninitialized property
 * and how it compares values that may be null. Headers for parseHeader are written as bit strings,
 * which a helper packs into bytes most significant bit first, the order in which BitReader reads
 * them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class AacUtilsTest {
    @Test
    public void writeHeaderPutsTheLengthInTheLastThreeBytes() {
        ByteArrayBuffer buffer = new ByteArrayBuffer();
        AacUtils.writeHeader(70000, buffer);
        // 70000 is 0x011170, so after the two 0xFF escape bytes the last three bytes hold 01 11
        // 70, and the header is seven bytes long.
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x40, (byte) 0xFF, (byte) 0xFF, 0x01, 0x11, 0x70},
                Arrays.copyOf(buffer.data, 7));
    }

    /** The header as bits, most significant first: syncword, 16-bit size, then the bits given. */
    private static FrameInfo parse(int syncword, int size, String rest) {
        // %16s right-aligns each binary string in 16 columns, and replace turns that padding into
        // zeros, so 1000 becomes 0000001111101000; spaces in rest only group the bits.
        String bits = String.format("%16s%16s", Integer.toBinaryString(syncword), Integer.toBinaryString(size))
                .replace(' ', '0') + rest.replace(" ", "");
        // The two spare bytes hold any partial last byte and leave zeros for bits that parseHeader
        // reads past the given ones; 32 + 18 = 50 bits give 6 + 2 = 8 bytes.
        byte[] data = new byte[bits.length() / 8 + 2];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                // Bit i goes into byte i / 8, counted from the top bit, which matches BitReader's
                // 0x80 >> (position & 7).
                data[i / 8] |= 0x80 >> (i % 8);
            }
        }
        return AacUtils.parseHeader(new BitReader(data));
    }

    @Test
    public void parseHeaderReadsLengthRateAndSamplesPerFrame() {
        // version 0, counter 0, no wait frames, 44100, index 13
        FrameInfo info = parse(0xAC41, 1000, "00 0000000000 0 0 1101");
        // The same 16-bit size of 1000 gives 1006 here with syncword 0xAC41 and 1004 below with
        // 0xAC40.
        assertEquals(1006, info.frameLength);
        assertEquals(44100, info.sampleRate);
        assertEquals(2048, info.samplesPerFrame);

        // Only the last syncword bit and the index differ from the first case.
        info = parse(0xAC40, 1000, "00 0000000000 0 0 0011");
        assertEquals(1004, info.frameLength);
        assertEquals(0, info.samplesPerFrame);

        // 0xFFFF escapes to a 24-bit size, 70000, and a 7-byte header
        info = parse(0xAC40, 0xFFFF, "000000010001000101110000 00 0000000000 0 1 0000");
        // The 24 size bits come right after the escape and the usual fields follow them, so the
        // length is 70000 + 7 = 70007.
        assertEquals(70007, info.frameLength);
        assertEquals(48000, info.sampleRate);
        assertEquals(2002, info.samplesPerFrame);

        // version 3 starts two 2-bit groups; counter 6 with 1 wait frame and 2 skipped bits;
        // 48000 index 3 adds 1
        info = parse(0xAC40, 1000, "11 01 1 10 0 0000000110 1 001 11 1 0011");
        assertEquals(48000, info.sampleRate);
        // The counter-5 case below shows that index 3 at 48000 is 1601 in the table, so 1602 is
        // that value plus one.
        assertEquals(1602, info.samplesPerFrame);

        // counter 5 names no pair, so index 3 keeps its table value
        assertEquals(1601, parse(0xAC40, 1000, "00 0000000101 0 1 0011").samplesPerFrame);
        // index 14 lies past the table
        assertEquals(0, parse(0xAC40, 1000, "00 0000000000 0 1 1110").samplesPerFrame);
    }

    /**
     * The message names the property, and the top stack frame is this test method rather than
     * AacUtils, so the helper's own frames are removed before the exception is thrown.
     */
    @Test
    public void throwUninitializedThrowsFromTheCaller() {
        try {
            AacUtils.throwUninitialized("name");
            fail();
        } catch (StateException e) {
            assertEquals("lateinit property name has not been initialized", e.getMessage());
            assertEquals(AacUtilsTest.class.getName(), e.getStackTrace()[0].getClassName());
            assertEquals("throwUninitializedThrowsFromTheCaller", e.getStackTrace()[0].getMethodName());
        }
        // getStackTrace returns a copy, so trace keeps the frames as they were, and a class name
        // that appears nowhere in the trace must leave it unchanged.
        RuntimeException exception = new RuntimeException();
        StackTraceElement[] trace = exception.getStackTrace();
        AacUtils.trimStackTrace(exception, "no.such.Class");
        assertArrayEquals(trace, exception.getStackTrace());
    }

    @Test
    public void equalsNullSafeHandlesNullOnEitherSide() {
        assertTrue(AacUtils.equalsNullSafe(null, null));
        assertFalse(AacUtils.equalsNullSafe(null, "a"));
        assertFalse(AacUtils.equalsNullSafe("a", null));
        // new String makes a distinct object, so this passes only through equals and not through
        // reference identity.
        assertTrue(AacUtils.equalsNullSafe("a", new String("a")));
    }
}
