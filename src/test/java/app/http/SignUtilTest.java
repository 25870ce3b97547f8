/*
 * Checks three things. SignUtil.createSign hashes the key-sorted parameters plus a fixed suffix
 * and gives "" for no parameters. RequestSender sends only when it has a non-empty URL.
 * SortableKeyValue orders pairs by key.
 */
package app.http;

import com.renmenex.yy.yj.AppTestBase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import app.request.RequestSender;
import gamesdk.callback.HttpResultCallback;
import gamesdk.pair.RequestParams;
import gamesdk.pair.SortableKeyValue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class SignUtilTest extends AppTestBase {

    @Test
    public void signsSortedParamsWithAppKey() throws Exception {
        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("appId", "YOUR_APP_ID");
        params.put("deviceId", "OTc3NA==");
        // The expected plain text is the pairs in key order joined by '&' with no leading '&',
        // then '||' and the key string. Its MD5, in lower-case hex, must equal the signature.
        String plain = "appId=YOUR_APP_ID&deviceId=OTc3NA==&type=1||YOUR_APP_KEY";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        assertEquals(HexFormat.of().formatHex(md5), SignUtil.createSign(params));
        assertEquals("", SignUtil.createSign(new RequestParams()));
    }

    @Test
    public void requestsGoOutOnlyWithAUrlAndPairsSortByKey() {
        List<String> results = new ArrayList<>();
        HttpResultCallback listener = recorder(results);
        RequestSender.send(RequestCodes.loginUrl, new RequestParams(), listener);
        // The empty URL throws at once, so only the send to loginUrl records a result once the
        // looper has run. That result is the 90001 status body.
        assertThrows(RuntimeException.class, () -> RequestSender.sendAsync("", new RequestParams(), listener));
        idle(300);
        assertEquals(Arrays.asList("{\"status\":\"90001\"}"), results);

        List<SortableKeyValue> pairs = new ArrayList<>(Arrays.asList(new SortableKeyValue("type", "1"), new SortableKeyValue("appId", "a")));
        Collections.sort(pairs);
        // Sorting puts "appId" before "type", the same key order the signature uses.
        assertEquals("appId", pairs.get(0).key);
    }
}
