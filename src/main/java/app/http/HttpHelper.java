/*
 * Sends HTTP POST requests on the calling thread and reports each outcome through a
 * HttpResultCallback. onSuccess and onError are posted to the handler from
 * YRGameSDKManager.getMainHandler, while onFinish is called directly. postJson starts
 * postJsonWithRetry with a budget of 1. That method calls itself after a one-second sleep, with
 * the budget lowered by one, when it gets a non-200 code, an exception, or a JSON reply whose
 * status is not "0". uploadMultipart sends form fields and files as one multipart/form-data body
 * in a single attempt. Both store the reply text in the responseBody field, which callbackSuccess
 * reads.
 */
package app.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yr.gamesdk.R;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import gamesdk.callback.HttpResultCallback;

public class HttpHelper {
    /**
     * Holds the text of the latest reply. It is reset at the start of each postJsonWithRetry call
     * and filled line by line, so callbackSuccess must copy it before another request on this
     * instance overwrites it.
     */
    String responseBody = "";

    /**
     * 直接POST请求(不使用线程)
     * 注意：多文件上传一般不会使用这个方法
     */
    public void postJson(final String urlPath,final String params,HttpResultCallback listener) {
      // With a budget of 1, a non-200 code or an exception fails at once. A non-"0" status still
      // gets one repeat with budget 0, and that repeat reports success for any parsed reply.
      postJsonWithRetry(urlPath,params,1,listener);
    }

    /**
     * 重试进行网络请求
     * @param urlPath 网络请求地址
     * @param params 网络请求参数
     * @param iteration 请求次数
     * @param listener 网络请求回调
     */
    public void postJsonWithRetry(final String urlPath, final String params, int iteration, HttpResultCallback listener) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        SDKLoggerUtil.getLogger().i("----iteration:" + iteration);
        String sresult = "";
        responseBody = sresult;
        // times keeps the budget this call started with. iteration is lowered just before a retry,
        // so in finally only the call that stopped retrying still has iteration == times. A retry
        // chain therefore ends with one onFinish from its deepest call, and because it is not
        // posted it can run before the posted onSuccess or onError.
        final int times = iteration;
        try {
            URL urlObj = new URL(urlPath);
            //创建连接
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The 7 s connect and read timeouts apply to each attempt separately, not to the whole
            // retry chain.
            conn.setConnectTimeout(7 * 1000);
            conn.setReadTimeout(7 * 1000);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();

            //POST请求
            OutputStream out = conn.getOutputStream();
            if(params != null && !TextUtils.isEmpty(params)){
                out.write(params.getBytes());
                out.flush();
                out.close();
            }


            //读取响应
            if (conn.getResponseCode() == 200) {
                // inputStream is kept only so the finally block can close it; the reader below is
                // built from its own getInputStream call.
                inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line = "";
                // Lines are joined without separators, so any line breaks in the reply are
                // dropped.
                while ((line = bufferedReader.readLine()) != null) {
                    sresult += line;
                }
                responseBody = sresult;
                //判断是否需要重新请求
                JSONObject jsobj = JSON.parseObject(responseBody);
                // The parse result is used directly. A body that does not parse into a JSON object
                // throws and ends in the catch block, where it is retried or failed like a network
                // error.
                if (jsobj.containsKey("status")) {
                    String status = jsobj.getString("status");
                    // Status retries need iteration >= 1, while HTTP and exception retries need >
                    // 1. This is why budget 1 allows a repeat only for a non-"0" status.
                    if ((!status.equals("0")) && iteration >= 1) {
                        try {
                            // The sleep blocks the calling thread for one second before the
                            // recursive attempt.
                            Thread.currentThread().sleep(1 * 1000);

                            SDKLoggerUtil.getLogger().e("-----KEY_STATUS iteration:%s-----", iteration);
                            iteration--;
                            postJsonWithRetry(urlPath, params, iteration, listener);
                        } catch (InterruptedException e) {
                            // If the pause is interrupted, the busy-network string is logged and
                            // the reply already read is reported as success.
                            String msg = getString(R.string.yr_sdk_networkbusy);
                            SDKLoggerUtil.getLogger().e(msg);
                            callbackSuccess(listener);
                            e.printStackTrace();
                        }

                    }else{
                        callbackSuccess(listener);
                    }
                }else{
                    callbackSuccess(listener);
                }
            } else {
                // A non-200 code retries only while more than one attempt remains; the last
                // attempt reports failure with a null message.
                if (iteration > 1) {
                    try {
                        Thread.currentThread().sleep(1 * 1000);
                        SDKLoggerUtil.getLogger().e("-----request fail iteration:%s-----",iteration);
                        iteration--;
                        postJsonWithRetry(urlPath, params, iteration, listener);
                    } catch (InterruptedException e) {
                        callbackFail(listener, e.getMessage());
                        e.printStackTrace();
                    }

                }else{
                    callbackFail(listener, null);
                }
            }
        } catch (Exception e) {
            // Any exception from connecting, writing, reading or parsing lands here. A budget of 1
            // or less reports the message, and a larger one tries again after a second.
            e.printStackTrace();
            if (iteration <= 1) {
                callbackFail(listener, e.getMessage());
            } else {
                try {
                    Thread.currentThread().sleep(1 * 1000);
                    SDKLoggerUtil.getLogger().e("-----exception iteration:%s-----",iteration);
                    iteration--;
                    postJsonWithRetry(urlPath, params, iteration, listener);
                } catch (InterruptedException ex) {
                    callbackFail(listener, ex.getMessage());
                    ex.printStackTrace();
                }
            }

        }finally {
            //重试时只由最后一次请求通知结束
            if (listener != null && iteration == times) {
                listener.onFinish();
            }
            // The recursion runs inside the try, so an outer attempt releases its stream and
            // connection only after all nested attempts have returned.
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 网络请求成功回调
     * @param listener
     */
    private void callbackSuccess(HttpResultCallback listener){
        // Copies the listener and the current responseBody into finals. The posted Runnable then
        // reports this reply even if the field changes before the main handler runs it.
        final HttpResultCallback listener2 = listener;
        final String body = responseBody;
        YRGameSDKManager.getInstance().getMainHandler().post(new Runnable(){
            @Override
            public void run() {
                if (listener2 != null) {
                    listener2.onSuccess(body);
                }
            }
        });
    }

    /**
     *  网络请求失败回调
     * @param listener
     * @param errorMsg
     */
    private void callbackFail(HttpResultCallback listener,final String errorMsg){
        // onError always gets code 0. errorMsg is null for a non-200 reply, and otherwise it is
        // the exception message.
        final HttpResultCallback listener2 = listener;
        YRGameSDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener2 != null) {
                    SDKLoggerUtil.getLogger().e("call back fail msg:" + errorMsg);
                    listener2.onError(0, errorMsg);
                }
            }
        });
    }

    /**
     * Resolves a string resource through the application context held by ContextUtil.
     */
    public String getString(int resId) {
        return ContextUtil.getApplicationContext().getResources().getString(resId);
    }

    /**
     * 上传文件
     *
     * 多文件上传需要共用一个requestURL和同一个params,采用这个方法
     * @param requestURL 发送请求URL
     * @param params  参数
     * @param files  文件
     * @param listener 请求结果回调
     */
    public void uploadMultipart(String requestURL, Map<String,String> params, Map<String,File> files, HttpResultCallback listener) {
        // Builds the whole request body by hand and makes one attempt, with 15 s connect and read
        // timeouts and no retry.
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            // A random UUID serves as the boundary, so it is unlikely to appear inside field
            // values or file bytes. Every part opens with --BOUNDARY and the body closes with
            // --BOUNDARY--.
            String BOUNDARY = UUID.randomUUID().toString();

            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);// 设置读取超时为15秒
            // 设置请求方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            StringBuilder sb = new StringBuilder();
            // params must be non-null. Each entry becomes one part: boundary line,
            // Content-Disposition with the key, text/plain and 8bit headers, a blank line, then
            // the value and CRLF. For example, uid=42 yields the headers followed by
            // "\r\n\r\n42\r\n".
            for (Map.Entry<String, String> entry: params.entrySet()){
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                sb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
                sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
                sb.append("\r\n");
                sb.append(entry.getValue());
                sb.append("\r\n");
            }
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(sb.toString().getBytes());

            // 发送文件数据
            if (files != null)
                for (Map.Entry<String, File> file: files.entrySet())
                {
                    StringBuilder sb1 = new StringBuilder();
                    // The part name is the map key and the filename is File.getName, without the
                    // directory.
                    sb1.append("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName() + "\"\r\n");
                    sb1.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
                    sb1.append("\r\n");
                    outStream.write(("--" + BOUNDARY + "\r\n").getBytes());
                    outStream.write(sb1.toString().getBytes());
                    InputStream is = new FileInputStream(file.getValue());
                    try {
                        // Copies the file in 1 KB chunks; the finally block closes the file even
                        // if a read or write fails.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    // The CRLF ends the file part, so the next boundary starts on its own line.
                    outStream.write("\r\n".getBytes());
                }

            // 请求结束标志
            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
            outStream.write(end_data);
            outStream.flush();
            // getResponseCode completes sending the request and reads the status line. The second
            // call below returns the status already read.
            SDKLoggerUtil.getLogger().e("upload logger response code:" + conn.getResponseCode());
            if(conn.getResponseCode() == 200){
                inputStream = conn.getInputStream();
                //定义BufferedReader输入流来读取URL的响应
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line = "";
                // Resetting the field keeps text from an earlier request out of this reply.
                responseBody = "";
                while ((line = bufferedReader.readLine()) != null) {
                    responseBody += line;
                }
                JSONObject jsobj = JSON.parseObject(responseBody);
                // A 200 reply that parses is reported through callbackSuccess whatever its status
                // value.
                if(jsobj.containsKey("status")){
                    String status = jsobj.getString("status");
                    if(!status.equals("0")){
                        callbackSuccess(listener);
                    }else{
                        callbackSuccess(listener);
                    }
                }else{
                    callbackSuccess(listener);
                }
            }else {
                // A non-200 code is reported with a null message.
                callbackFail(listener, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callbackFail(listener, e.getMessage());
        }finally {
            if (conn != null){
                conn.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
