package qyhx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AssetsUtilTest extends AppTest {

    @Test
    public void listedVersionIsServedFromThePackageOtherVersionsAreFetchedIntoTheCache() throws Exception {
        MainActivity activity = startGame();
        WebView view = gameView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        byte[] shipped = activity.getAssets().open("gameAssets/ui/logo.png").readAllBytes();

        assertArrayEquals(shipped, client.shouldInterceptRequest(view,
                request("https://cdn.example/game/assets/ui/logo.png?v=3")).getData().readAllBytes());

        String v4 = "https://sdk.test:8443/game/assets/ui/logo.png?v=4";
        assertNull(client.shouldInterceptRequest(view, request(v4)));
        File index = new File(activity.getCacheDir(), "assets/fileVersion.json");
        waitUntil("the asset in the cache", () -> index.length() > 0);
        assertNotNull(SdkServer.lastRequest("/game/assets/ui/logo.png"));
        String cached = new JSONObject(new String(Files.readAllBytes(index.toPath()))).getString("assets/ui/logo.png");
        assertArrayEquals(shipped, Files.readAllBytes(new File(cached).toPath()));
        assertArrayEquals(shipped, client.shouldInterceptRequest(view, request(v4)).getData().readAllBytes());
    }

    @Test
    public void anAssetStillDownloadingIsNotServedHalfWritten() throws Exception {
        MainActivity activity = startGame();
        WebView view = gameView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        byte[] whole = activity.getAssets().open("gameAssets/ui/logo.png").readAllBytes();
        CountDownLatch halfSent = new CountDownLatch(1);
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/", ex -> { // sends the first half, the rest on the test's word
            ex.sendResponseHeaders(200, whole.length);
            ex.getResponseBody().write(whole, 0, whole.length / 2);
            ex.getResponseBody().flush();
            halfSent.countDown();
            try {
                rest.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.getResponseBody().write(whole, whole.length / 2, whole.length - whole.length / 2);
            ex.close();
        });
        cdn.setExecutor(Executors.newCachedThreadPool());
        cdn.start();
        try {
            String url = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/game/assets/ui/logo.png?v=5";
            assertNull(client.shouldInterceptRequest(view, request(url)));
            halfSent.await(10, TimeUnit.SECONDS);
            Thread.sleep(300); // the first half written
            assertNull(client.shouldInterceptRequest(view, request(url)));
            rest.countDown();
            File index = new File(activity.getCacheDir(), "assets/fileVersion.json");
            waitUntil("the asset in the cache", () -> index.length() > 0);
            assertArrayEquals(whole, client.shouldInterceptRequest(view, request(url)).getData().readAllBytes());
        } finally {
            cdn.stop(0);
        }
    }

    @Test
    public void mimeTypeComesFromTheLastDotOfTheAssetName() {
        AssetsUtil util = AssetsUtil.inst();
        assertEquals("image/png", util.geMimeTypeByUrl("https://cdn.example/game/assets/ui/logo.v2.png?v=1"));
        assertEquals("image/jpeg", util.geMimeTypeByUrl("https://cdn.example/game/assets/bg.jpg?v=1"));
        assertEquals("text/plain", util.geMimeTypeByUrl("https://cdn.example/game/assets/cfg.json?v=1"));
        assertEquals("", util.geMimeTypeByUrl("https://cdn.example/game/assets/ui/logo?v=1"));
        assertEquals("", util.geMimeTypeByUrl("https://cdn.example/game/index.html"));
    }
}
