/*
 * Collects request parameters in a TreeMap, so every output lists them in ascending key order. The
 * outputs are a JSON object, a raw &key=value string or a URL-encoded query string.
 */
package gamesdk.pair;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数，按key排序，用于签名和生成JSON请求体
 */
public class RequestParams {
    private final TreeMap<String, Object> params = new TreeMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, value);
    }

    /**
     * 用JSON内容替换全部参数
     */
    public void setJson(String json) {
        params.clear();
        params.putAll(JSON.parseObject(json));
    }

    public JSONObject getJsonObject() {
        // The object is built over a separate sorted copy, so a later put or setJson does not
        // change a JSON object already handed out.
        return new JSONObject(new TreeMap<String, Object>(params));
    }

    /**
     * 按key排序的 &key=value 串
     */
    public StringBuilder getParamString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every pair, the first one included, gets a leading '&', and values are not encoded:
            // {appId=a, type=1} gives "&appId=a&type=1".
            builder.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder;
    }

    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.append('&').append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }
        // substring(1) drops the first '&'. {a="x y"} gives "?a=x%20y", and no parameters give ""
        // rather than "?".
        return builder.length() == 0 ? "" : "?" + builder.substring(1);
    }
}
