/*
 * Calls UpgradeRes on the activity returned by startMainActivity and waits until the server
 * records a /log/gamelog request. It then checks that request's parameters, and that sign is the
 * MD5 of appId, deviceId, type and updateResult joined by commas with SdkServerStandIn.LOG_KEY
 * appended.
 */
package utils;

import com.renmenex.yy.yj.AppTestBase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import sdkserver.SdkServerStandIn;

import static org.junit.Assert.assertEquals;

public class UpgradeTrackingTest extends AppTestBase {

    @Test
    public void upgradeResPostsTheSignedTrackingEventToTheLogServer() throws Exception {
        startMainActivity().UpgradeRes("1", "|");
        await(() -> server.received.stream().anyMatch(r -> r.path.equals("/log/gamelog")));
        Map<String, String> p = server.received.stream().filter(r -> r.path.equals("/log/gamelog")).findFirst().get().params;
        assertEquals("YOUR_APP_ID", p.get("appId"));
        assertEquals("OTc3NGQ1NmQ2ODJlNTQ5Yw==", p.get("deviceId")); // base64 of ANDROID_ID
        assertEquals("1", p.get("type"));
        assertEquals("1", p.get("updateResult"));
        String signed = "YOUR_APP_ID,OTc3NGQ1NmQ2ODJlNTQ5Yw==,1,1," + SdkServerStandIn.LOG_KEY;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // HexFormat.of() writes lowercase hex, so the posted sign matches only as a lowercase hex
        // digest.
        assertEquals(HexFormat.of().formatHex(md5), p.get("sign"));
    }
}
