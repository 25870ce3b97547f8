/*
 * Turns a server error code, given as a string, into a localized message from the app's string
 * resources. getErrorMessage picks the resource with a string switch, and getString loads it
 * through the application context, so the text follows the device's current language. A code with
 * no case gives an empty string, not null.
 */
package app.http;

import com.yr.gamesdk.R;
import com.yr.gamesdk.utils.ContextUtil;

public class ErrorCodeUtil {

    /**
     * 根据状态码获取错误信息
     */
    public static String getErrorMessage(String errorCode){
        // The empty string is the result for any code not listed below, so callers must treat ""
        // as "no message known" rather than expect null.
        String msg = "";
        // A null errorCode throws NullPointerException here, because a switch on a String calls
        // hashCode on it.
        switch (errorCode){
            // Most codes map to a resource named after the code, e.g. "90001" to
            // yr_sdk_er_90001_code. To add a code, add the resource and a case that ends with
            // break.
            case "90001":
                msg = getString(R.string.yr_sdk_er_90001_code);
                break;
            case "90002":
                msg = getString(R.string.yr_sdk_er_90002_code);
                break;
            case "90003":
                msg = getString(R.string.yr_sdk_er_90003_code);
                break;
            case "90004":
                msg = getString(R.string.yr_sdk_er_90004_code);
                break;
            case "90005":
                msg = getString(R.string.yr_sdk_er_90005_code);
                break;
            case "91001":
                msg = getString(R.string.yr_sdk_er_91001_code);
                break;
            case "91002":
                msg = getString(R.string.yr_sdk_er_91002_code);
                break;
            case "91003":
                msg = getString(R.string.yr_sdk_er_91003_code);
                break;
            case "91004":
                msg = getString(R.string.yr_sdk_er_91004_code);
                break;
            case "91005":
                msg = getString(R.string.yr_sdk_er_91005_code);
                break;
            case "91006":
                msg = getString(R.string.yr_sdk_er_91006_code);
                break;
            case "91007":
                msg = getString(R.string.yr_sdk_er_91007_code);
                break;
            case "91008":
                // This code and several others (92003, 93001, 93005 and most of the 41xxx group)
                // use descriptively named resources instead of the numbered pattern.
                msg = getString(R.string.yr_sdk_accountexist);
                break;
            case "91009":
                msg = getString(R.string.yr_sdk_er_91009_code);
                break;
            case "91010":
                msg = getString(R.string.yr_sdk_er_91010_code);
                break;
            case "92001":
                msg = getString(R.string.yr_sdk_er_92001_code);
                break;
            case "92002":
                msg = getString(R.string.yr_sdk_er_92002_code);
                break;
            case "92003":
                msg = getString(R.string.yr_sdk_pwferror);
                break;
            case "92004":
                msg = getString(R.string.yr_sdk_er_92004_code);
                break;
            case "93001":
                msg = getString(R.string.yr_sdk_guestforbid);
                break;
            case "93002":
                msg = getString(R.string.yr_sdk_er_93002_code);
                break;
            case "93003":
                msg = getString(R.string.yr_sdk_er_93003_code);
                break;
            case "93004":
                msg = getString(R.string.yr_sdk_er_93004_code);
                break;
            case "93005":
                msg = getString(R.string.yr_sdk_emailformaterror);
                break;
            case "93006":
                msg = getString(R.string.yr_sdk_er_93006_code);
                break;
            case "93007":
                msg = getString(R.string.yr_sdk_er_93007_code);
                break;
            case "94001":
                msg = getString(R.string.yr_sdk_er_94001_code);
                break;
            case "98001":
                msg = getString(R.string.yr_sdk_er_98001_code);
                break;
            case "98002":
                msg = getString(R.string.yr_sdk_er_98002_code);
                break;
            case "98003":
                msg = getString(R.string.yr_sdk_er_98003_code);
                break;
            case "98004":
                msg = getString(R.string.yr_sdk_er_98004_code);
                break;
            case "98005":
                msg = getString(R.string.yr_sdk_er_98005_code);
                break;
            // The order of cases has no effect on lookup, so the 41xxx codes listed after the
            // 98xxx ones work the same way; a repeated case label would not compile.
            case "41001":
                msg = getString(R.string.yr_sdk_oldpwfail);
                break;
            case "41002":
                msg = getString(R.string.yr_sdk_newpasswordnochange);
                break;
            case "41003":
                msg = getString(R.string.yr_sdk_er_41003_code);
                break;
            case "41004":
                msg = getString(R.string.yr_sdk_er_41004_code);
                break;
            case "41005":
                msg = getString(R.string.yr_sdk_usernotexist);
                break;
            case "41006":
                msg = getString(R.string.yr_sdk_emaildiff);
                break;
            case "41007":
                msg = getString(R.string.yr_sdk_guestaccount);
                break;
            case "41008":
                msg = getString(R.string.yr_sdk_er_41008_code);
                // Every case ends in break. If one were dropped, control would fall through and
                // overwrite msg with the next code's text.
                break;
        }
        return msg;
    }

    /**
     * Looks the string up on each call with no caching, and needs ContextUtil to return a live
     * application context before any lookup.
     */
    private static String getString(int resId) {
        return ContextUtil.getApplicationContext().getString(resId);
    }
}
