/*
 * Tests that the SDK's logger writes its messages to files, and that HttpHelper's multipart upload
 * sends a log file with form fields to the log server. The local server answers an upload with a
 * JSON summary of what it received, which the test compares with the file on disk.
 */
package com.yr.gamesdk.utils.logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renmenex.yy.yj.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.http.HttpHelper;
import app.http.RequestCodes;
import gamesdk.callback.HttpResultCallback;

import static org.junit.Assert.*;

public class LogUploadTest extends AppTestBase {

    @Test
    public void sdkLogsAreWrittenToFilesAndUploadedToTheLogServer() throws Exception {
        startMainActivity(); // the SDK logs its init result
        // Log files are found by the game_info_log_ prefix; findFirst().get() throws if none was
        // written.
        File log = Arrays.stream(LoggerCreateUtil.getAllLogFiles())
                .filter(f -> f.getName().startsWith("game_info_log_")).findFirst().get();
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("init result:true"));
        // Measured before the upload; the server reports how many bytes of the file it received,
        // which must equal this.
        long length = log.length();

        String[] answer = new String[1];
        // One form field and one file part. Only onSuccess is overridden, so a failure leaves
        // answer[0] null and the await below fails.
        new HttpHelper().uploadMultipart(RequestCodes.uploadLogUrl, Collections.singletonMap("appId", "YOUR_APP_ID"),
                Collections.singletonMap("file", log), new HttpResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        answer[0] = response;
                    }
                });
        await(() -> answer[0] != null);
        Map<String, String> received = server.received.stream().filter(r -> r.path.equals("/file/uploadLog")).findFirst().get().params;
        assertEquals("YOUR_APP_ID", received.get("appId"));
        // The server records a file part by its file name.
        assertEquals(log.getName(), received.get("file"));
        JSONObject a = JSON.parseObject(answer[0]);
        // The server's summary: status 0, one field, one file and the number of bytes received.
        assertEquals("0", a.getString("status"));
        assertEquals(1, a.getIntValue("params"));
        assertEquals(1, a.getIntValue("files"));
        assertEquals(length, a.getLongValue("bytes"));
    }
}
