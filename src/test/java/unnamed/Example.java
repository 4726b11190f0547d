/*
 * Runs a demo under Robolectric. It writes the header for a 70000-byte frame, parses it back and
 * prints the header bytes in hex next to the parsed fields, then prints the process name and the
 * device threat list for the test application.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        ByteArrayBuffer buffer = new ByteArrayBuffer();
        // 70000 does not fit in 16 bits, so writeHeader uses the 24-bit escape form checked in
        // AacUtilsTest.
        AacUtils.writeHeader(70000, buffer);
        // parseHeader reads past the 7 header bytes, so the frame's body follows as zeros.
        FrameInfo info = AacUtils.parseHeader(new BitReader(Arrays.copyOf(buffer.data, 16)));
        // Joins every byte in buffer.data as two upper-case hex digits, separated by single
        // spaces.
        System.out.println("header: " + ArrayUtils.joinToString(buffer.data, " ", new SwitchFunction(5), 30));
        System.out.println("frame length " + info.frameLength + ", sample rate " + info.sampleRate
                + ", samples per frame " + info.samplesPerFrame);

        System.out.println("process name: " + SystemUtils.getProcessName());
        System.out.println("threats: " + SystemUtils.collectDeviceThreats(context));
    }
}
