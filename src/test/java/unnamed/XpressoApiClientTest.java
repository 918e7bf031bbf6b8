package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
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
    private static final byte[] MP4 = "mp4-test".getBytes(StandardCharsets.US_ASCII);

    private XpressoServer server;
    private Context context;
    private AssetConfig client;

    /** Records the one result a call reports. */
    static class Result extends DownloadCallback {
        String name;
        int status;
        String body;
        byte[] bytes;

        void set(String name, int status, String body, byte[] bytes) {
            this.name = name;
            this.status = status;
            this.body = body;
            this.bytes = bytes;
        }

        @Override
        public void onDeviceRegistrationSuccess(int token, int statusCode, String response) {
            set("device", statusCode, response, null);
        }

        @Override
        public void onDeviceRegistrationFailure(int token, int statusCode) {
            set("deviceFailure", statusCode, null, null);
        }

        @Override
        public void onCountryCodeSuccess(int token, int statusCode, String response) {
            set("country", statusCode, response, null);
        }

        @Override
        public void onCountryCodeFailure(int token, int statusCode) {
            set("countryFailure", statusCode, null, null);
        }

        @Override
        public void onRenewSuccess(int token, int statusCode, String response) {
            set("renew", statusCode, response, null);
        }

        @Override
        public void onRenewFailure(int token, int statusCode) {
            set("renewFailure", statusCode, null, null);
        }

        @Override
        public void onUpgradeRegistrationSuccess(int token, int statusCode, String response) {
            set("upgrade", statusCode, response, null);
        }

        @Override
        public void onRenewFirebaseSuccess(int token, int statusCode, String response) {
            set("firebase", statusCode, response, null);
        }

        @Override
        public void onRenewFirebaseFailure(int token, int statusCode) {
            set("firebaseFailure", statusCode, null, null);
        }

        @Override
        public void onInviteCodeSuccess(int token, int statusCode, String response) {
            set("invite", statusCode, response, null);
        }

        @Override
        public void onDownloadGifSuccess(int token, int statusCode, byte[] gif, String url, String query) {
            set("gif", statusCode, query, gif);
        }

        @Override
        public void onDownloadGifFailure(int token, int statusCode, String url) {
            set("gifFailure", statusCode, url, null);
        }

        @Override
        public void onGenerateAnimationSuccess(int token, String response) {
            set("animation", 200, response, null);
        }

        @Override
        public void onDownloadHighResRequested(int token, int statusCode, String tagName, int subToken, String tokenId, String query) {
            set("highRes", statusCode, tagName + "/" + tokenId + ".gif", null);
        }

        @Override
        public void onHighResDownloaded(int token, int statusCode, byte[] gif, String url, String query) {
            set("highResGif", statusCode, query, gif);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Calls that other test classes left in flight can't report any more, so they are cancelled.
        Field inFlight = XpressoApiClient.class.getDeclaredField("requests");
        inFlight.setAccessible(true);
        for (Object id : ((Map<?, ?>) inFlight.get(null)).keySet().toArray()) {
            XpressoApiClient.cancelRequest((Integer) id);
        }
        File files = folder.getRoot();
        Files.write(new File(files, "cat.gif").toPath(), GIF);
        Files.write(new File(files, "cat.mp4").toPath(), MP4);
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

    /** Runs the main looper until the call has reported. */
    private Result await(Result result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.name == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private JSONObject register(String deviceId) throws Exception {
        Result result = new Result();
        assertNotEquals(-100, client.registerDevice(context, result, "device-token", "1.0", deviceId, "IN"));
        assertEquals("device", await(result).name);
        return new JSONObject(result.body);
    }

    /** The token MainApplication.createJwt makes: HS256 over header.claims with the user secret. */
    private static String jwt(String userId, String secret, long exp) throws Exception {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String body = encoder.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(new JSONObject().put("sub", userId).put("partnerId", "xpresso2")
                .put("exp", (double) exp).toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HMACSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(), "HMACSHA256"));
        return body + "." + encoder.encodeToString(mac.doFinal(body.getBytes()));
    }

    @Test
    public void registrationGivesCredentialsAndAKnownDeviceIdGets409() throws Exception {
        JSONObject user = register("device-1");
        assertFalse(user.getString("userId").isEmpty());
        assertFalse(user.getString("userSecret").isEmpty());
        assertFalse(user.getString("authToken").isEmpty());

        Result again = new Result();
        client.registerDevice(context, again, "device-token", "1.0", "device-1", "IN");
        assertEquals("deviceFailure", await(again).name);
        assertEquals(409, again.status);

        assertNotEquals(user.getString("userId"), register("device-2").getString("userId"));
    }

    @Test
    public void expiredTokenGets498AndTheRenewedOneIsAccepted() throws Exception {
        server.setTokenLifetime(0);
        JSONObject user = register("device-1");
        server.setTokenLifetime(60000);
        Result expired = new Result();
        client.updateCountryCode(context, expired, "DE", user.getString("authToken"));
        assertEquals("countryFailure", await(expired).name);
        assertEquals(498, expired.status);

        long exp = System.currentTimeMillis() / 1000 + 3600;
        Result forged = new Result();
        client.renewToken(context, forged, jwt(user.getString("userId"), "not-the-secret", exp));
        assertEquals("renewFailure", await(forged).name);
        Result stale = new Result();
        client.renewToken(context, stale, jwt(user.getString("userId"), user.getString("userSecret"), exp - 7200));
        assertEquals("renewFailure", await(stale).name);

        Result renewed = new Result();
        client.renewToken(context, renewed, jwt(user.getString("userId"), user.getString("userSecret"), exp));
        assertEquals("renew", await(renewed).name);
        Result retry = new Result();
        client.updateCountryCode(context, retry, "DE", new JSONObject(renewed.body).getString("token"));
        assertEquals("country", await(retry).name);
        assertEquals("DE", new JSONObject(retry.body).getString("countryCode"));
    }

    @Test
    public void upgradeGivesNewCredentialsAndItsFirebaseTokenIsExchanged() throws Exception {
        JSONObject user = register("device-1");
        Result unknown = new Result();
        client.renewFirebaseToken(context, unknown, "firebase-1", "YOUR_APP_ID", "uuid");
        assertEquals("firebaseFailure", await(unknown).name);
        assertEquals(401, unknown.status);

        Result upgrade = new Result();
        client.registerUpgrade(context, upgrade, "device-token", user.getString("authToken"), "firebase-1");
        assertEquals("upgrade", await(upgrade).name);
        JSONObject upgraded = new JSONObject(upgrade.body);
        assertEquals(user.getString("userId"), upgraded.getString("userId"));
        assertNotEquals(user.getString("userSecret"), upgraded.getString("userSecret"));
        assertTrue(upgraded.has("extraData"));

        Result exchanged = new Result();
        client.renewFirebaseToken(context, exchanged, "firebase-1", "YOUR_APP_ID", "uuid");
        assertEquals("firebase", await(exchanged).name);
        Result country = new Result();
        client.updateCountryCode(context, country, "FR", new JSONObject(exchanged.body).getString("authToken"));
        assertEquals("country", await(country).name);
    }

    @Test
    public void inviteCodeBelongsToTheUser() throws Exception {
        JSONObject user = register("device-1");
        String[] codes = new String[2];
        for (int i = 0; i < 2; i++) {
            Result invite = new Result();
            client.getInviteCode(context, invite, user.getString("userSecret"), "uuid", user.getString("authToken"));
            assertEquals("invite", await(invite).name);
            codes[i] = new JSONObject(invite.body).getString("inviteCode");
        }
        assertEquals(codes[0], codes[1]);
        Result other = new Result();
        JSONObject second = register("device-2");
        client.getInviteCode(context, other, second.getString("userSecret"), "uuid", second.getString("authToken"));
        assertNotEquals(codes[0], new JSONObject(await(other).body).getString("inviteCode"));
    }

    @Test
    public void downloadsAHeldGifAndReports404ForAMissingOne() throws Exception {
        Result result = new Result();
        client.downloadGif(context, result, server.getBaseUrl() + "/files/cat.gif", null, "en");
        assertEquals("gif", await(result).name);
        assertArrayEquals(GIF, result.bytes);
        assertEquals("en", result.body);

        Result missing = new Result();
        client.downloadGif(context, missing, server.getBaseUrl() + "/files/dog.gif", null, null);
        assertEquals("gifFailure", await(missing).name);
        assertEquals(404, missing.status);
    }

    @Test
    public void highResRequestNamesAGifThatIsThenServed() throws Exception {
        String authToken = register("device-1").getString("authToken");
        Result requested = new Result();
        client.requestHighResGif(context, requested, "cat", "hello", "high", authToken);
        assertEquals("highRes", await(requested).name);
        assertTrue(requested.body.startsWith("high/"));

        Result downloaded = new Result();
        client.downloadHighResGif(context, downloaded, server.getBaseUrl() + "/media/" + requested.body, authToken, "hello");
        assertEquals("highResGif", await(downloaded).name);
        assertArrayEquals(GIF, downloaded.bytes);
        assertEquals("hello", downloaded.body);
    }

    @Test
    public void generatedAnimationIsFetchedFromTheUrlItAnswers() throws Exception {
        Result generated = new Result();
        client.generateAnimation(context, generated, new JSONObject().put("animId", "cat").put("format", "mp4"), "en");
        assertEquals("animation", await(generated).name);
        JSONObject answer = new JSONObject(generated.body);

        Result fetched = new Result();
        client.downloadGif(context, fetched, answer.getString("baseUrl") + answer.getJSONArray("animUrls").get(0), null, null);
        assertEquals("gif", await(fetched).name);
        assertArrayEquals(MP4, fetched.bytes);
    }

    @Test
    public void cancelledRequestReportsNothing() throws Exception {
        Result result = new Result();
        int id = client.downloadGif(context, result, server.getBaseUrl() + "/files/cat.gif", null, null);
        XpressoApiClient.cancelRequest(id);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.name);
    }

    @Test
    public void pastTheRequestLimitNothingIsSent() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/files/cat.gif";
            int[] ids = new int[HttpRequestClient.DEFAULT_MAX_CONNECTIONS];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = client.downloadGif(context, new Result(), url, null, null);
                assertNotEquals(-100, ids[i]);
            }
            assertEquals(-100, client.downloadGif(context, new Result(), url, null, null));
            XpressoApiClient.cancelRequest(ids[0]);
            assertNotEquals(-100, client.downloadGif(context, new Result(), url, null, null));
            for (int i = 0; i <= ids.length; i++) {
                XpressoApiClient.cancelRequest(ids[0] + i);
            }
        }
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result result = new Result();
        assertEquals(-100, client.registerDevice(context, result, "device-token", "1.0", "device-1", "IN"));
        assertEquals("NONE", NetworkUtils.getConnectedNetwork(context));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.name);
    }
}
