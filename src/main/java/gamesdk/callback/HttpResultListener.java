/*
 * Callback that receives an HTTP reply's URL, status code, headers and body text.
 */
package gamesdk.callback;

public interface HttpResultListener {

    public void onHttpResult(String url, int statusCode, String[] headers, String result);

}
