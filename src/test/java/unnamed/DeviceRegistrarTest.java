package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvatix.xpresso.MainApplication;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.XpressoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRegistrarTest {

    private XpressoServer server;

    @Before
    public void setUp() throws Exception {
        XpressoApiClientTest.cancelRequestsInFlight();
        // Port 0 lets the system pick a free port; getBaseUrl reports the one chosen.
        server = XpressoServer.start(0, new File("target"));
        // Points calls at this server; tearDown clears it for later tests.
        System.setProperty("xpresso.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("xpresso.server");
        server.stop();
    }

    @Test
    public void aConflictRegistersAgainUnderANewDeviceId() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // An array so the anonymous callback can count: the first registration and the one after
        // the conflict.
        final int[] registrations = new int[1];
        DeviceRegistrar registrar = new DeviceRegistrar(app, null, new DownloadCallback() {
            @Override
            public void onDeviceRegistrationSuccess(int token, int statusCode, String response) {
                registrations[0]++;
            }
        });
        registrar.registerDevice();
        // The server answers 409 for a device id it knows; the client hands that on as a failure.
        registrar.new RegistrationCallback(registrar).onDeviceRegistrationFailure(0, 409);

        // Polls for up to 10 s, idling the main looper so callbacks posted from network threads
        // run.
        long end = System.currentTimeMillis() + 10000;
        while (registrations[0] < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, registrations[0]);
        assertTrue(app.getTracker().hits.toString().contains("REGISTRATION_FAILED"));
    }

    @Test
    public void aConflictAfterTheContextIsGoneIsReportedAsAFailure() {
        final int[] failures = new int[1];
        DeviceRegistrar registrar = new DeviceRegistrar(RuntimeEnvironment.getApplication(), null, new DownloadCallback() {
            @Override
            public void onDeviceRegistrationFailure(int token, int statusCode) {
                failures[0] = statusCode;
            }
        });
        // With the context gone the conflict can't start a new registration, so the 409 reaches
        // the callback unchanged.
        registrar.contextRef.clear();
        registrar.new RegistrationCallback(registrar).onDeviceRegistrationFailure(0, 409);
        assertEquals(409, failures[0]);
    }
}
