package app.http;

import com.renmenex.yy.yj.AppTestBase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import gamesdk.pair.RequestParams;

import static org.junit.Assert.assertEquals;

public class SignUtilTest extends AppTestBase {

    @Test
    public void signsSortedParamsWithAppKey() throws Exception {
        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("appId", "YOUR_APP_ID");
        params.put("deviceId", "OTc3NA==");
        String plain = "appId=YOUR_APP_ID&deviceId=OTc3NA==&type=1||YOUR_APP_KEY";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        assertEquals(HexFormat.of().formatHex(md5), SignUtil.createSign(params));
        assertEquals("", SignUtil.createSign(new RequestParams()));
    }
}
