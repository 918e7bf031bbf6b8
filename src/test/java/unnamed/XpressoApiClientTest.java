package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.XpressoServer;

@RunWith(RobolectricTestRunner.class)
public class XpressoApiClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final byte[] GIF = "GIF89a-test".getBytes(StandardCharsets.US_ASCII);

    private XpressoServer server;
    private Context context;
    private AssetConfig client;

    /** Records the name of the one result a call reports. */
    static class Result extends DownloadCallback {
        String name;

        @Override
        public void onDeviceRegistrationSuccess(int token, int statusCode, String response) {
            name = "device";
        }

        @Override
        public void onDeviceRegistrationFailure(int token, int statusCode) {
            name = "deviceFailure";
        }

        @Override
        public void onDownloadGifSuccess(int token, int statusCode, byte[] gif, String url, String query) {
            name = "gif";
        }

        @Override
        public void onDownloadGifFailure(int token, int statusCode, String url) {
            name = "gifFailure";
        }
    }

    /** Calls that other test classes left in flight can't report any more, so they are cancelled. */
    public static void cancelRequestsInFlight() throws Exception {
        // The map is static, so calls outlive a test class; its keys are the ids cancelRequest
        // takes.
        Field inFlight = XpressoApiClient.class.getDeclaredField("requests");
        inFlight.setAccessible(true);
        // Keys are copied first, since cancelling may change the map while it is walked.
        for (Object id : ((Map<?, ?>) inFlight.get(null)).keySet().toArray()) {
            XpressoApiClient.cancelRequest((Integer) id);
        }
    }

    @Before
    public void setUp() throws Exception {
        cancelRequestsInFlight();
        File files = folder.getRoot();
        Files.write(new File(files, "cat.gif").toPath(), GIF);
        // Port 0 picks a free port; the server serves the temporary folder holding cat.gif.
        server = XpressoServer.start(0, files);
        System.setProperty("xpresso.server", server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        client = DownloaderFactory.create(context, AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
    }

    @After
    public void tearDown() {
        System.clearProperty("xpresso.server");
        server.stop();
    }

    @Test
    public void cancelledRequestReportsNothing() throws Exception {
        Result result = new Result();
        int id = client.downloadGif(context, result, server.getBaseUrl() + "/files/cat.gif", null, null);
        XpressoApiClient.cancelRequest(id);
        // Gives a late response time to arrive, then runs anything posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.name);
    }

    @Test
    public void pastTheRequestLimitNothingIsSent() throws Exception {
        // Accepts connections but never answers, so every download stays in flight and keeps its
        // slot.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/files/cat.gif";
            int[] ids = new int[HttpRequestClient.DEFAULT_MAX_CONNECTIONS];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = client.downloadGif(context, new Result(), url, null, null);
                assertNotEquals(-100, ids[i]);
            }
            // -100 means that past the limit the call is refused without being sent.
            assertEquals(-100, client.downloadGif(context, new Result(), url, null, null));
            XpressoApiClient.cancelRequest(ids[0]);
            // Cancelling one frees its slot.
            assertNotEquals(-100, client.downloadGif(context, new Result(), url, null, null));
            // Relies on ids being given out one after another: with a limit of 10, ids[0] to
            // ids[0]+10 cover all 11 sent.
            for (int i = 0; i <= ids.length; i++) {
                XpressoApiClient.cancelRequest(ids[0] + i);
            }
        }
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        // No active network counts as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result result = new Result();
        assertEquals(-100, client.registerDevice(context, result, "device-token", "1.0", "device-1", "IN"));
        assertEquals("NONE", NetworkUtils.getConnectedNetwork(context));
        // Waits to show that no callback is posted later.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.name);
    }
}
