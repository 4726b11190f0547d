package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Looper;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowTotalCaptureResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private CameraManager manager;
    private CameraCharacteristics characteristics;
    private final Executor direct = Runnable::run;

    @Before
    public void setUp() {
        manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(manager).addCamera("0", characteristics);
    }

    private CameraDevice open(Executor executor) throws Exception {
        CameraDevice[] opened = new CameraDevice[1];
        SystemUtils.openCamera(manager, "0", executor, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice device) {
                opened[0] = device;
            }

            @Override
            public void onDisconnected(CameraDevice device) {
            }

            @Override
            public void onError(CameraDevice device, int error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return opened[0];
    }

    @Test
    public void openCameraOpensThroughTheExecutor() throws Exception {
        int[] executed = new int[1];
        CameraDevice device = open(task -> {
            executed[0]++;
            task.run();
        });
        assertEquals("0", device.getId());
        assertTrue(executed[0] > 0);

        try {
            open(null);
            fail();
        } catch (NullPointerException expected) {
            // the platform itself would refuse a null executor with an IllegalArgumentException
        }
    }

    @Test
    public void registerCameraAvailabilityReceivesAvailability() {
        List<String> events = new ArrayList<>();
        SystemUtils.registerCameraAvailability(manager, direct, new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                events.add(cameraId);
            }
        });
        shadowOf(manager).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1"), events);
    }

    @Test
    public void characteristicsAndResultsPassValuesThrough() {
        CameraMetadataNative metadata = ReflectionHelpers.getField(characteristics, "mProperties");
        metadata.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA});
        metadata.set(CameraCharacteristics.LOGICAL_MULTI_CAMERA_PHYSICAL_IDS, "2\u00003\u0000".getBytes());
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), SystemUtils.getPhysicalCameraIds(characteristics));
        // No session or physical request keys are advertised
        assertNull(SystemUtils.getSessionKeys(characteristics));
        assertNull(SystemUtils.getPhysicalRequestKeys(characteristics));

        TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
        CaptureResult physical = ShadowCaptureResult.newCaptureResult();
        ReflectionHelpers.<Map<String, CaptureResult>>getField(result, "mPhysicalCaptureResults").put("2", physical);
        assertEquals(Collections.singletonMap("2", physical), SystemUtils.getPhysicalCameraResults(result));
    }

    @Test
    public void configurationsPassValuesThrough() throws Exception {
        OutputConfiguration output = new OutputConfiguration(new Size(640, 480), SurfaceTexture.class);
        assertEquals(output.getMaxSharedSurfaceCount(), SystemUtils.getMaxSharedSurfaceCount(output));
        SystemUtils.setPhysicalId(output, "2");
        assertEquals("2", output.getPhysicalCameraId());

        CameraDevice device = open(direct);
        boolean[] configured = new boolean[1];
        SessionConfiguration session = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                Arrays.asList(output), direct, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession captureSession) {
                        configured[0] = true;
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession captureSession) {
                    }
                });
        InputConfiguration input = new InputConfiguration(640, 480, ImageFormat.YUV_420_888);
        SystemUtils.setInputConfig(session, input);
        assertSame(input, session.getInputConfiguration());
        CaptureRequest request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).build();
        SystemUtils.setSessionParams(session, request);
        assertSame(request, session.getSessionParameters());

        SystemUtils.createCaptureSession(device, session);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(configured[0]);

        SystemUtils.setSessionParams(session, null);
        assertNull(session.getSessionParameters());
    }
}
