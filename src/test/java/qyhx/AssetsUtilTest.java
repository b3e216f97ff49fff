package qyhx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AssetsUtilTest extends AppTest {

    /** A GET of the url, as the WebView hands it to its client. */
    static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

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
    public void mimeTypeComesFromTheLastDotOfTheAssetName() {
        AssetsUtil util = AssetsUtil.inst();
        assertEquals("image/png", util.geMimeTypeByUrl("https://cdn.example/game/assets/ui/logo.v2.png?v=1"));
        assertEquals("image/jpeg", util.geMimeTypeByUrl("https://cdn.example/game/assets/bg.jpg?v=1"));
        assertEquals("text/plain", util.geMimeTypeByUrl("https://cdn.example/game/assets/cfg.json?v=1"));
        assertEquals("", util.geMimeTypeByUrl("https://cdn.example/game/assets/ui/logo?v=1"));
        assertEquals("", util.geMimeTypeByUrl("https://cdn.example/game/index.html"));
    }
}
