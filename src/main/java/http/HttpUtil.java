/*
 * Sends a URL-encoded form POST on the calling thread and reports the outcome through the
 * callback. The body of a 200 response goes to onSuccess, and any other status or a thrown
 * exception goes to onFailure. At most one of those two runs, and onFinish follows in every case.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单POST请求(在调用者的线程中执行)
 */
public class HttpUtil {

    public static void post(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        HttpURLConnection conn = null;
        // Set just before a result callback runs, so an exception thrown inside onSuccess or
        // onFailure is not reported a second time as a failure.
        boolean answered = false;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                // URLEncoder encodes a space as '+', so {name="a b"} becomes name=a+b. A null
                // params map throws here and is reported as onFailure(-1, ...).
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other code, other 2xx codes included, goes to
            // onFailure with the response's reason phrase.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                in.close();
                answered = true;
                callback.onSuccess(result.toString("UTF-8"));
            } else {
                answered = true;
                callback.onFailure(code, conn.getResponseMessage());
            }
        } catch (Exception e) {
            if (!answered) {
                // -1 marks a failure that has no HTTP status, such as a timeout after the
                // 10-second connect or read limit.
                callback.onFailure(-1, e.toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            callback.onFinish();
        }
    }
}
