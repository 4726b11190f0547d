/*
 * Exercises the SystemUtils helpers over Android APIs under Robolectric: handlers, delayed
 * retries, view and icon getters, audio device maps, persons and notifications, cutout insets,
 * process facts and the device threat list. setUp clears the static caches that isIsolatedProcess
 * and getProcessName fill, so each test begins with nothing cached. Several tests change global
 * state through shadows or by writing Build fields with reflection, and their later assertions
 * depend on the order of those changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Person;
import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.graphics.drawable.Icon;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioGain;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;

import androidx.core.graphics.drawable.IconCompat;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Static caches outlive a single test, so clearing them makes the first call in each test
        // work out its answer afresh.
        SystemUtils.cachedIsolated = null;
        SystemUtils.processName = null;
        // getProcessNameAnswersAndCaches later sets cachedPid to the real pid before it reads that
        // process's cmdline.
        SystemUtils.cachedPid = 0;
    }

    @Test
    public void createdHandlersSendAsynchronousMessages() {
        Looper looper = Looper.getMainLooper();
        // Each of the three factories must give a handler bound to the given looper whose messages
        // are marked asynchronous, which Android lets pass sync barriers.
        for (Handler handler : new Handler[]{SystemUtils.createHandler(looper),
                SystemUtils.createAsyncHandler(looper), SystemUtils.createAsyncHandlerCompat(looper)}) {
            assertSame(looper, handler.getLooper());
            Message message = handler.obtainMessage(1);
            handler.sendMessage(message);
            assertTrue(message.isAsynchronous());
            // Removing the message keeps the main looper from delivering it when it is idled in
            // later steps.
            handler.removeMessages(1);
        }
    }

    @Test
    public void postRetryRunsAfterItsDelayUntilCancelled() {
        Handler handler = new Handler(Looper.getMainLooper());
        int[] runs = new int[1];
        RetryRunnable task = () -> runs[0]++;
        // postRetry returns true; with a 1000 ms delay the task must not have run at 999 ms and
        // must run once when the clock reaches 1000 ms.
        assertTrue(SystemUtils.postRetry(handler, task, 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs[0]);

        SystemUtils.postRetry(handler, task, 100);
        SystemUtils.postRetry(handler, task, 200);
        // Clearing by this token removes both pending retries at once, which shows that postRetry
        // tags each post with retry_token, and the count stays at 1 after a full second.
        handler.removeCallbacksAndMessages("retry_token");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, runs[0]);
    }

    @Test
    public void viewHelpers() {
        CompatTextView textView = new CompatTextView(context);
        // setBaselineHeight must set the first-baseline-to-top height, read back here as 100.
        SystemUtils.setBaselineHeight(textView, 100);
        assertEquals(100, textView.getFirstBaselineToTopHeight());

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // getHoverSlop must agree with the platform's scaled hover slop for this context.
        assertEquals(configuration.getScaledHoverSlop(), SystemUtils.getHoverSlop(configuration));
    }

    @Test
    public void isIsolatedProcessAnswersAndCaches() {
        // The first call sees an isolated process and caches true; after the shadow is reset it
        // still answers true from the cache, and only clearing cachedIsolated lets it see false.
        ShadowProcess.setIsIsolated();
        assertTrue(SystemUtils.isIsolatedProcess());
        ShadowProcess.reset();
        assertTrue(SystemUtils.isIsolatedProcess());
        SystemUtils.cachedIsolated = null;
        assertFalse(SystemUtils.isIsolatedProcess());
    }

    @Test
    public void getProcessNameAnswersAndCaches() throws Exception {
        // On the default SDK the answer matches the process name in the application info, and once
        // processName is set that value comes back without a new lookup.
        assertEquals(context.getApplicationInfo().processName, SystemUtils.getProcessName());
        SystemUtils.processName = "cached";
        assertEquals("cached", SystemUtils.getProcessName());

        // Below API 28 the name is the command line of the process
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        SystemUtils.processName = null;
        int pid = (int) ProcessHandle.current().pid();
        // The expected name is read from this JVM's real /proc entry, so cachedPid gets the real
        // pid.
        SystemUtils.cachedPid = pid;
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")));
        // cmdline ends with a NUL, which trim drops because it removes characters up to U+0020;
        // NULs between the arguments stay on both sides.
        assertEquals(cmdline.trim(), SystemUtils.getProcessName());
    }

    @Test
    public void toIntListGivesAFreshMutableList() {
        int[][] inputs = {{}, {7}, {1, 2, 3}};
        for (int[] input : inputs) {
            // The inputs cover zero, one and several elements, and each result must hold the same
            // ints in the same order.
            ArrayList list = SystemUtils.toIntList(input);
            assertEquals(input.length, list.size());
            for (int i = 0; i < input.length; i++) {
                // assertEquals(Object, Object) boxes input[i] to Integer, so the list elements
                // must be Integer and not Long.
                assertEquals(input[i], list.get(i));
            }
            // add throws on an immutable list such as EMPTY_LIST, so this shows that even the
            // empty input gets a list that may be changed.
            list.add(0);
        }
        assertTrue(EmptyCollections.EMPTY_LIST.isEmpty());
    }

    @Test
    public void toLongAcceptsLongAndInteger() {
        assertEquals(Long.valueOf(5), SystemUtils.toLong(5L));
        assertEquals(Long.valueOf(5), SystemUtils.toLong(5));
        // Only Long and Integer are converted, and both a Short and null give null.
        assertNull(SystemUtils.toLong((short) 5));
        assertNull(SystemUtils.toLong(null));
    }

    @Test
    public void audioDeviceToMapHasElevenEntries() throws Exception {
        // The handle and port classes are hidden platform classes, so they are loaded by name and
        // their constructors are made accessible.
        Class<?> handleClass = Class.forName("android.media.AudioHandle");
        Constructor<?> newHandle = handleClass.getDeclaredConstructor(int.class);
        newHandle.setAccessible(true);
        Constructor<?> newPort = Class.forName("android.media.AudioDevicePort").getDeclaredConstructor(
                handleClass, String.class, int[].class, int[].class, int[].class, int[].class,
                AudioGain[].class, int.class, String.class, int[].class, int[].class);
        newPort.setAccessible(true);
        // 0x4000000 is the internal type of a USB headset output
        Object port = newPort.newInstance(newHandle.newInstance(9), "Headset", new int[]{44100, 48000},
                new int[]{AudioFormat.CHANNEL_OUT_STEREO}, new int[]{3},
                new int[]{AudioFormat.ENCODING_PCM_16BIT}, new AudioGain[0], 0x4000000, "card=1",
                new int[0], new int[0]);
        // The AudioDeviceInfo constructor that takes the port is looked up by the port's runtime
        // class.
        AudioDeviceInfo device = AudioDeviceInfo.class.getConstructor(port.getClass()).newInstance(port);

        Map map = SystemUtils.audioDeviceToMap(device);
        // The keys are compared as a list, so the map must keep this insertion order.
        assertEquals(Arrays.asList("id", "productName", "address", "isSource", "isSink", "sampleRates",
                "channelMasks", "channelIndexMasks", "channelCounts", "encodings", "type"),
                new ArrayList(map.keySet()));
        // id comes from handle 9 and address from card=1; the device is a sink and not a source,
        // channelCounts holds only 2, and type is the public USB headset constant.
        assertEquals(Arrays.asList(9, "Headset", "card=1", false, true, Arrays.asList(44100, 48000),
                Arrays.asList(AudioFormat.CHANNEL_OUT_STEREO), Arrays.asList(3), Arrays.asList(2),
                Arrays.asList(AudioFormat.ENCODING_PCM_16BIT), AudioDeviceInfo.TYPE_USB_HEADSET),
                new ArrayList(map.values()));
    }

    @Test
    public void personsRoundTripAndShowOnNotifications() {
        PersonData data = new PersonData();
        data.name = "Ada";
        data.icon = IconCompat.createWithContentUri("content://unnamed/ada");
        data.uri = "tel:123";
        data.key = "ada";
        data.isBot = true;
        data.isImportant = true;
        // Every PersonData field must survive toAndroidPerson followed by fromAndroidPerson, and
        // the icon comes back as an IconCompat with the same content URI.
        Person person = SystemUtils.toAndroidPerson(data);
        PersonData back = SystemUtils.fromAndroidPerson(person);
        assertEquals("Ada", back.name);
        assertEquals(Uri.parse("content://unnamed/ada"), back.icon.getUri());
        assertEquals("tel:123", back.uri);
        assertEquals("ada", back.key);
        assertTrue(back.isBot);
        assertTrue(back.isImportant);

        data.icon = null;
        // A null icon stays null through the round trip.
        assertNull(SystemUtils.fromAndroidPerson(SystemUtils.toAndroidPerson(data)).icon);

        Notification.Builder builder = new Notification.Builder(context, "channel");
        // addPerson must place the person in the built notification's EXTRA_PEOPLE_LIST.
        SystemUtils.addPerson(builder, person);
        assertEquals(Arrays.asList(person),
                builder.build().extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST, Person.class));

        Notification.Action.Builder action = new Notification.Action.Builder(null, "Reply", null);
        // setSemanticAction must carry the reply constant into the built action.
        SystemUtils.setSemanticAction(action, Notification.Action.SEMANTIC_ACTION_REPLY);
        assertEquals(Notification.Action.SEMANTIC_ACTION_REPLY, action.build().getSemanticAction());
    }

    @Test
    public void collectDeviceThreatsReportsInOrder() throws Exception {
        // On a stock Robolectric device only TAMPER is reported, and changing MANUFACTURER adds
        // EMULATOR ahead of it; results keep the order ROOT, EMULATOR, HOOK, TAMPER for whichever
        // of them appear.
        assertEquals(Arrays.asList("TAMPER"), SystemUtils.collectDeviceThreats(context));
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "GENYMOTION");
        assertEquals(Arrays.asList("EMULATOR", "TAMPER"), SystemUtils.collectDeviceThreats(context));

        // A test-keys tag, a generic fingerprint and a listener on loopback port 27042 together
        // bring in ROOT and HOOK as well.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk/x86:15");
        // try-with-resources closes the listener even when an assertion fails, which frees the
        // port.
        try (ServerSocket listener = new ServerSocket(27042, 1, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(Arrays.asList("ROOT", "EMULATOR", "HOOK", "TAMPER"),
                    SystemUtils.collectDeviceThreats(context));
            // Marking the application debuggable drops TAMPER, while the other three stay.
            context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            assertEquals(Arrays.asList("ROOT", "EMULATOR", "HOOK"), SystemUtils.collectDeviceThreats(context));
        }
    }

    @Test
    public void getMainExecutorRunsOnTheMainLooper() {
        Looper[] ranOn = new Looper[1];
        // The executor must run the task on the main looper once that looper is idled.
        SystemUtils.getMainExecutor(context).execute(() -> ranOn[0] = Looper.myLooper());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ranOn[0]);
    }

    @Test
    public void iconFacts() {
        // A resource icon must report its id, the resource type and its package.
        Icon resource = Icon.createWithResource("unnamed", 0x7f010001);
        assertEquals(0x7f010001, SystemUtils.getIconResId(resource));
        assertEquals(Icon.TYPE_RESOURCE, SystemUtils.getIconType(resource));
        assertEquals("unnamed", SystemUtils.getIconResPackage(resource));
        Uri uri = Uri.parse("content://unnamed/icon");
        assertEquals(uri, SystemUtils.getIconUri(Icon.createWithContentUri(uri)));
        try {
            // A non-Icon argument throws ClassCastException, which shows that getIconType casts
            // its argument to Icon.
            SystemUtils.getIconType("not an icon");
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void cutoutInsetsOnEachEdge() {
        // Insets.of takes left, top, right and bottom in that order, so each getter must return a
        // different one of the values 1 to 4.
        DisplayCutout cutout = new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null);
        assertEquals(1, SystemUtils.getCutoutLeftInset(cutout));
        assertEquals(2, SystemUtils.getCutoutTopInset(cutout));
        assertEquals(3, SystemUtils.getCutoutRightInset(cutout));
        assertEquals(4, SystemUtils.getCutoutBottomInset(cutout));
    }
}
