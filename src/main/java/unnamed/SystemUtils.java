/*
 * Groups Android helpers for API 28 and later, some with older fallbacks. Process facts are
 * resolved once and cached in the static fields, where null or zero means not yet known.
 * collectDeviceThreats runs root, emulator, hook, debugger and signature checks in that order and
 * returns the labels that fired. The rest convert platform objects to plain data (Person and
 * PersonData both ways, audio devices to maps via toIntList) or pass straight through to camera2,
 * icon, cutout and view APIs.
 */
package unnamed;

import android.app.Application;
import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.drawable.Icon;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.AudioDeviceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;

import androidx.core.graphics.drawable.IconCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class SystemUtils {

    /**
     * Null until isIsolatedProcess first runs; afterwards it holds the answer, including the FALSE
     * stored when reflection fails.
     */
    public static Boolean cachedIsolated;

    /**
     * Stays null when the name cannot be read, so getProcessName tries again on the next call.
     */
    public static String processName;
    /**
     * Zero means not yet read; below API 28, getProcessName fills it from myPid on first use.
     */
    public static int cachedPid;

    /**
     * Handler.createAsync exists only from API 28. Its messages are asynchronous, so
     * synchronization barriers on the looper do not hold them back.
     */
    public static Handler createHandler(Looper looper){
        return Handler.createAsync(looper);

    }

    /**
     * Below API 28 this falls back to a plain Handler, whose messages are synchronous, so timing
     * around barriers differs between versions.
     */
    public static Handler createAsyncHandlerCompat(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        return new Handler(looper);
    }

    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    /**
     * Posts with the fixed token "retry_token" so pending retries can be removed by token without
     * touching other callbacks. Returns false when the looper is quitting and the task will never
     * run.
     */
    public static boolean postRetry(Handler handler, RetryRunnable task, long delayMillis) {
        return handler.postDelayed(task, "retry_token", delayMillis);
    }

    public static void setBaselineHeight(CompatTextView textView, int height) {
        textView.setFirstBaselineToTopHeight(height);
    }

    /**
     * Scaled hover slop in pixels, from an API 28 ViewConfiguration method.
     */
    public static int getHoverSlop(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledHoverSlop();
    }

    /**
     * Below API 28 this calls the hidden Process.isIsolated by reflection. A reflection failure
     * caches FALSE, so the lookup is not retried. A null result throws StateException, a
     * RuntimeException that escapes the catch and leaves the cache null.
     */
    public static boolean isIsolatedProcess() {
        if (cachedIsolated == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                cachedIsolated = android.os.Process.isIsolated();
            } else {
                try {
                    Method isIsolated = android.os.Process.class.getDeclaredMethod("isIsolated");
                    Object result = isIsolated.invoke(null);
                    if (result == null) {
                        throw new StateException(MessageFormatter.format("expected a non-null reference", new Object[0]));
                    }
                    cachedIsolated = (Boolean) result;
                } catch (ReflectiveOperationException e) {
                    cachedIsolated = Boolean.FALSE;
                    return false;
                }
            }
        }
        return cachedIsolated;
    }

    /**
     * Boxes each int and always copies into a fresh ArrayList, so every branch, including the
     * shared empty list, yields a list the caller may change. Example: {44100, 48000} gives
     * [44100, 48000].
     */
    public static ArrayList toIntList(int[] values) {
        List list;
        switch (values.length) {
            case 0:
                list = EmptyCollections.EMPTY_LIST;
                break;
            case 1:
                list = ListUtils.listOfSingle(values[0]);
                break;
            default:
                ArrayList arrayList = new ArrayList(values.length);
                for (int i : values) {
                    arrayList.add(i);
                }
                list = arrayList;
                break;
        }

        return new ArrayList(list);
    }

    public static String getProcessName() {
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                // Older versions take the name from the first line of /proc/<pid>/cmdline.
                int pid = cachedPid;
                if (pid == 0) {
                    cachedPid = pid = android.os.Process.myPid();
                }
                String name = null;
                if (pid > 0) {
                    BufferedReader reader = null;
                    try {
                        // Capacity 14 covers "/proc/" (6) plus "/cmdline" (8), with room added for
                        // the pid digits. Example: pid 1234 gives 18 and "/proc/1234/cmdline".
                        StringBuilder sb = new StringBuilder(14 + String.valueOf(pid).length());
                        sb.append("/proc/");
                        sb.append(pid);
                        sb.append("/cmdline");
                        String pathName = sb.toString();
                        // Disk reads are allowed only while the file is opened, and finally
                        // restores the old policy even if the open throws. readLine then runs
                        // under the caller's policy.
                        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
                        try {
                            reader = new BufferedReader(new FileReader(pathName));
                        } finally {
                            StrictMode.setThreadPolicy(oldPolicy);
                        }
                        String commandLine = reader.readLine();
                        Checks.checkNotNull(commandLine);
                        // trim removes leading and trailing characters up to U+0020, which
                        // includes the NUL bytes that end cmdline entries.
                        name = commandLine.trim();
                    } catch (IOException e) {
                        // An unreadable cmdline leaves the name unset
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close(); // Ensure BufferedReader is closed
                            } catch (IOException ignored) {
                                // A failed close keeps what was read
                            }
                        }
                    }
                }
                processName = name;
            }
        }
        return processName;
    }
    /**
     * Copies the six PersonData fields into a platform Person. A null icon leaves the Person
     * without one; otherwise the icon is converted with toIcon(null).
     */
    public static Person toAndroidPerson(PersonData person) {

        Person.Builder builder = new Person.Builder()
                .setName(person.name);
        IconCompat iconCompat = person.icon;
        Icon icon = null;
        if (iconCompat != null) {
            icon = iconCompat.toIcon(null);
        }

        return builder.setIcon(icon)
                .setUri(person.uri)
                .setKey(person.key)
                .setBot(person.isBot)
                .setImportant(person.isImportant)
                .build();
    }

    public static void setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }

    public static void addPerson(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    /**
     * Inverse of toAndroidPerson: reads the same six fields back, wrapping a non-null platform
     * Icon with IconCompat.createFromIcon.
     */
    public static PersonData fromAndroidPerson(Person person) {

        CharSequence name = person.getName();
        IconCompat icon = null;
        if (person.getIcon() != null) {
            icon = IconCompat.createFromIcon(person.getIcon());
        }
        String uri = person.getUri();
        String key = person.getKey();
        boolean isBot = person.isBot();
        boolean isImportant = person.isImportant();

        PersonData personData = new PersonData();
        personData.name = name;
        personData.icon = icon;
        personData.uri = uri;
        personData.key = key;
        personData.isBot = isBot;
        personData.isImportant = isImportant;
        return personData;
    }
    /**
     * Labels come in a fixed order, ROOT, EMULATOR, HOOK, DEBUGGER, TAMPER, each at most once; an
     * empty list means no check fired. Every probe absorbs its own errors. The call does file
     * reads and up to two loopback socket connects on the calling thread.
     */
    public static ArrayList collectDeviceThreats(Context context){
        ArrayList threats = new ArrayList(); // Collect detected threat types.

        // Root: su binaries and root manager paths, otherwise a test-keys build
        List suPaths = ListUtils.listOf(new String[]{
                "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/su",
                "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk", "/sbin/.magisk",
                "/data/adb/magisk", "/data/adb/ksu", "/data/adb/ap"
                });
        // Stops at the first listed path that exists; the build-tags check runs only when none
        // does.
        boolean rootPathFound = false;
        for (Object path : suPaths) {
            if (new File((String) path).exists()) {
                rootPathFound = true;
                break;
            }
        }
        if (rootPathFound) {
            threats.add("ROOT");
        } else {
            String buildTags = Build.TAGS;
            if (buildTags != null && StringUtils.contains(buildTags, "test-keys", false)) {
                threats.add("ROOT");
            }
        }

        // Emulator: build properties and emulator device files
        String fingerprint = Build.FINGERPRINT.toLowerCase(Locale.ROOT);
        String model = Build.MODEL.toLowerCase(Locale.ROOT);
        String hardware = Build.HARDWARE.toLowerCase(Locale.ROOT);
        String product = Build.PRODUCT.toLowerCase(Locale.ROOT);
        // Any property match goes to the else branch and reports EMULATOR at once. Only a device
        // that matches none is then checked by manufacturer and the two device files.
        if (!StringUtils.startsWith(fingerprint, "generic", false) && !StringUtils.contains(fingerprint, "emulator", false)
                && !StringUtils.contains(fingerprint, "sdk_gphone", false)
                && !StringUtils.contains(model, "emulator", false) && !StringUtils.contains(model, "android sdk built for", false)
                && !StringUtils.startsWith(model, "sdk_gphone", false) && !StringUtils.contains(hardware, "goldfish", false)
                && !StringUtils.contains(hardware, "ranchu", false) && !StringUtils.contains(hardware, "vbox", false)
                && !StringUtils.contains(product, "sdk", false) && !StringUtils.contains(product, "emulator", false)
                && !StringUtils.contains(product, "vbox", false)) {
            String manufacturer = Build.MANUFACTURER;
            if (StringUtils.contains(manufacturer, "Genymotion", true) || new File("/dev/qemu_pipe").exists()
                    || new File("/dev/socket/qemud").exists()) {
                threats.add("EMULATOR");
            }
        } else {
            threats.add("EMULATOR");
        }

        // Hooks: loaded libraries, thread names, the Xposed bridge class and local instrumentation ports
        String maps;
        try {
            maps = FileUtils.readText(new File("/proc/self/maps"));
        } catch (Throwable e) {
            // An unreadable maps file becomes an empty string, so this probe finds nothing instead
            // of failing.
            maps = "";
        }
        maps = maps.toLowerCase(Locale.ROOT);

        boolean hooked = false;
        List hookFrameworks = ListUtils.listOf(new String[]{
                "frida", "xposed", "lsposed", "substrate"});
        for (Object framework : hookFrameworks) {
            if (StringUtils.contains(maps, (String) framework, false)) {
                hooked = true;
                break;
            }
        }

        // Each later hook probe runs only while no earlier one has fired, so the first hit ends
        // the search.
        if (!hooked) {
            List threadNames;
            try {
                File[] taskDirs = new File("/proc/self/task").listFiles();
                if (taskDirs != null) {
                    ArrayList names = new ArrayList();
                    for (File taskDir : taskDirs) {
                        try {
                            // Each task directory's comm file holds one thread name; unreadable
                            // entries are skipped. A null listing or any outer error leaves an
                            // empty list.
                            names.add(StringUtils.trim(FileUtils.readText(new File(taskDir, "comm"))).toString());
                        } catch (Throwable e) {
                            // Threads that cannot be read are skipped
                        }
                    }
                    threadNames = names;
                } else {
                    threadNames = null;
                }
            } catch (Throwable e) {
                threadNames = null;
            }
            if (threadNames == null) {
                threadNames = EmptyCollections.EMPTY_LIST;
            }
            for (Object threadName : threadNames) {
                if (AacUtils.equalsNullSafe(threadName, "gum-js-loop")
                        || StringUtils.startsWith((String) threadName, "frida", false)) {
                    hooked = true;
                    break;
                }
            }
        }

        if (!hooked) {
            try {
                // Succeeds only when the bridge class loads through this class's loader. Any
                // Throwable, including linkage errors, counts as absent.
                Class.forName("de.robv.android.xposed.XposedBridge");
                hooked = true;
            } catch (Throwable e) {
                // Xposed bridge not present
            }
        }

        if (!hooked) {
            List ports = ListUtils.listOf(new Integer[]{
                    27042, 27043});

            for (Object port : ports) {
                boolean portOpen;
                try {
                    Socket socket = new Socket();
                    try {
                        // A connect to loopback with an 80 ms timeout; success means something is
                        // listening, and two timeouts cost up to 160 ms. On failure the socket is
                        // closed before the exception is rethrown, and the outer catch reads it as
                        // a closed port.
                        socket.connect(new InetSocketAddress("127.0.0.1", ((Number) port).intValue()), 80);
                    } catch (Throwable e) {
                        CloseableUtils.closeFinally(socket, e);
                        throw e;
                    }
                    socket.close();
                    portOpen = true;
                } catch (Throwable e) {
                    portOpen = false;
                }
                if (portOpen) {
                    hooked = true;
                    break; // Exit the loop early
                }
            }
        }
        if (hooked) {
            threats.add("HOOK");
        }

        // Debugger: only checked on non-debuggable builds
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            boolean debugged;
            if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                debugged = true;
            } else {
                Integer tracerPid;
                try {
                    ArrayList statusLines = FileUtils.readLines(new File("/proc/self/status"));
                    String tracerLine = null;
                    int size = statusLines.size();
                    for (int i = 0; i < size; i++) {
                        String line = (String) statusLines.get(i);
                        if (StringUtils.startsWith(line, "TracerPid:", false)) {
                            tracerLine = line;
                            break;
                        }
                    }
                    if (tracerLine != null) {
                        // A line "TracerPid:\t4321" yields 4321 after taking the text after the
                        // colon and trimming it. A missing line or a parse error gives null, read
                        // as 0, meaning not traced.
                        tracerPid = Integer.parseInt(StringUtils.trim(StringUtils.substringAfter(tracerLine, ":")).toString());
                    } else {
                        tracerPid = null;
                    }
                } catch (Throwable e) {
                    tracerPid = null;
                }
                debugged = (tracerPid != null ? tracerPid.intValue() : 0) != 0;
            }
            if (debugged) {
                threats.add("DEBUGGER");
            }
        }

        // Tamper: on non-debuggable builds the signing certificate must match the expected SHA-256
        boolean tampered = false;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            try {
                List signers = null;
                // From API 28 the APK content signers come from SigningInfo; older versions read
                // the legacy signatures array.
                if (Build.VERSION.SDK_INT >= 28) {
                    SigningInfo signingInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                    if (signingInfo != null) {
                        Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
                        if (apkContentsSigners != null) {
                            signers = ArrayUtils.toList(apkContentsSigners);
                        }
                    }
                } else {
                    Signature[] signatures = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                    if (signatures != null) {
                        signers = ArrayUtils.toList(signatures);
                    }
                }
                if (signers == null) {
                    signers = EmptyCollections.EMPTY_LIST;
                }
                // Having no signers counts as tampered, as does any exception from the package
                // lookup or the hashing.
                if (signers.isEmpty()) {
                    tampered = true;
                } else {
                    boolean matched = false;
                    for (Object signer : signers) {
                        // Each signer's certificate bytes are hashed and joined with ":"
                        // separators through the shown transform. One matching signer is enough,
                        // so extra signers do not trip the check.
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(((Signature) signer).toByteArray());
                        if (ArrayUtils.joinToString(digest, ":", new SwitchFunction(5), 30)
                                .equals("8F:04:90:82:92:39:84:A4:C6:2F:0E:DD:06:65:D2:F3:20:5D:CB:FF:55:01:55:74:34:2D:B5:98:9D:69:B3:47")) {
                            matched = true;
                            break;
                        }
                    }
                    tampered = !matched;
                }
            } catch (Throwable e) {
                tampered = true;
            }
        }
        if (tampered) {
            threats.add("TAMPER");
        }
        return threats;
    }

    /**
     * Returns a Long unchanged and widens an Integer; null and every other type, including Short,
     * give null. Example: Integer 7 gives 7L.
     */
    public static Long toLong(Object obj) {
        Long number = obj instanceof Long ? (Long) obj : null;
        if (number == null) {
            Integer num = obj instanceof Integer ? (Integer) obj : null;
            return num != null ? num.longValue() : null;
        }
        return number;
    }

    /**
     * Builds an 11-entry map of the device's fields. The address needs API 28 and is null below
     * it. Each int array goes through toIntList, so the map holds mutable lists of boxed values.
     */
    public static Map audioDeviceToMap(AudioDeviceInfo deviceInfo) {

        String address = null;
        if (Build.VERSION.SDK_INT >= 28) {
            address = deviceInfo.getAddress();
        }
        KeyValue[] entries = new KeyValue[11];
        entries[0] = new KeyValue("id", deviceInfo.getId());
        entries[1] = new KeyValue("productName", deviceInfo.getProductName());
        entries[2] = new KeyValue("address", address);
        entries[3] = new KeyValue("isSource", deviceInfo.isSource());
        entries[4] = new KeyValue("isSink", deviceInfo.isSink());
        int[] sampleRates = deviceInfo.getSampleRates();

        entries[5] = new KeyValue("sampleRates", toIntList(sampleRates));
        int[] channelMasks = deviceInfo.getChannelMasks();

        entries[6] = new KeyValue("channelMasks", toIntList(channelMasks));
        int[] channelIndexMasks = deviceInfo.getChannelIndexMasks();

        entries[7] = new KeyValue("channelIndexMasks", toIntList(channelIndexMasks));
        int[] channelCounts = deviceInfo.getChannelCounts();

        entries[8] = new KeyValue("channelCounts", toIntList(channelCounts));
        int[] encodings = deviceInfo.getEncodings();

        entries[9] = new KeyValue("encodings", toIntList(encodings));
        entries[10] = new KeyValue("type", deviceInfo.getType());
        return MapUtils.mapOf(entries);
    }

    /**
     * Context.getMainExecutor exists from API 28; work given to it runs on the main thread.
     */
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
    /**
     * Fails fast with NullPointerException on a null executor, before the executor-based
     * openCamera overload, which needs API 28.
     */
    public static final void openCamera(CameraManager cameraManager, String cameraId, Executor executor, CameraDevice.StateCallback stateCallback) throws CameraAccessException {
        Objects.requireNonNull(executor);
        cameraManager.openCamera(cameraId, executor, stateCallback);
    }
    public static final List getSessionKeys(CameraCharacteristics cameraCharacteristics) {
        return cameraCharacteristics.getAvailableSessionKeys();
    }

    public static final Set getPhysicalCameraIds(CameraCharacteristics cameraCharacteristics) {
        return cameraCharacteristics.getPhysicalCameraIds();
    }

    public static final List getPhysicalRequestKeys(CameraCharacteristics cameraCharacteristics) {
        return cameraCharacteristics.getAvailablePhysicalCameraRequestKeys();
    }

    /**
     * Both manager and executor are null-checked before registering, so a bad argument fails here
     * and not inside the platform call.
     */
    public static final void registerCameraAvailability(CameraManager cameraManager, Executor executor, CameraManager.AvailabilityCallback availabilityCallback) {
        Objects.requireNonNull(cameraManager);
        Objects.requireNonNull(executor);
        cameraManager.registerAvailabilityCallback(executor, availabilityCallback);
    }

    public static final int getMaxSharedSurfaceCount(OutputConfiguration outputConfiguration) {
        return outputConfiguration.getMaxSharedSurfaceCount();
    }

    public static final void setPhysicalId(OutputConfiguration outputConfiguration, String physicalCameraId) {
        outputConfiguration.setPhysicalCameraId(physicalCameraId);
    }

    public static final void createCaptureSession(CameraDevice cameraDevice, SessionConfiguration sessionConfiguration) throws CameraAccessException {
        cameraDevice.createCaptureSession(sessionConfiguration);
    }

    public static final void setInputConfig(SessionConfiguration sessionConfiguration, InputConfiguration inputConfiguration) {
        sessionConfiguration.setInputConfiguration(inputConfiguration);
    }

    /**
     * Only the configuration is null-checked; captureRequest is passed through as given.
     */
    public static final void setSessionParams(SessionConfiguration sessionConfiguration, CaptureRequest captureRequest) {
        Objects.requireNonNull(sessionConfiguration);
        sessionConfiguration.setSessionParameters(captureRequest);
    }

    public static final Map getPhysicalCameraResults(TotalCaptureResult totalCaptureResult) {      return totalCaptureResult.getPhysicalCameraResults();
    }
    /**
     * The icon getters cast the argument to the platform Icon, so any other type throws
     * ClassCastException. getResId and getResPackage hold only for resource icons and getUri only
     * for URI icons, so check getIconType first.
     */
    public static int getIconResId(Object icon) {
        return ((Icon) icon).getResId();
    }

    public static int getIconType(Object icon) {
        return ((Icon) icon).getType();
    }

    public static Uri getIconUri(Object icon) {
        return ((Icon) icon).getUri();
    }

    public static String getIconResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }


    /**
     * Safe insets in pixels, taken straight from the cutout, one getter per edge.
     */
    public static int getCutoutLeftInset(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }
    public static int getCutoutTopInset(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }
    public static int getCutoutRightInset(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }
    public static int getCutoutBottomInset(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }
}
