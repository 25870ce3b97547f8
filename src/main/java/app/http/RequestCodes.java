/*
 * Holds the endpoint addresses the SDK talks to: most are the configured base address from
 * GameSDKConfig with a fixed path appended, while the log upload address is a fixed absolute URL.
 * Every value is computed once, when the class is first loaded, so the configuration must already
 * carry its base address by then, and later changes to it never reach these constants.
 */
package app.http;

import com.yr.gamesdk.config.GameSDKConfig;

public class RequestCodes {
    public static final String signKey = "sign";
    /**
     * If getMailingAddress returns null, Java string concatenation gives the literal text null
     * followed by the path instead of failing.
     */
    public static final String initUrl = GameSDKConfig.getInstance().getMailingAddress() + "/init";
    public static final String registerPhoneUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/regp";
    public static final String registerFbUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/regf";
    public static final String loginUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/login";
    public static final String guestUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/guest";
    public static final String changePasswordUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/changepwd";
    public static final String resetPasswordUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/resetpwd";
    public static final String guestBindUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/guestbd";
    public static final String fbBindUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/fbbd";
    public static final String googleLoginUrl = GameSDKConfig.getInstance().getMailingAddress() + "/p/google";
    public static final String webPayUrl = GameSDKConfig.getInstance().getMailingAddress() + "/webpay";
    public static final String contractUrl = GameSDKConfig.getInstance().getMailingAddress() + "/contract";
    public static final String moveUrl = GameSDKConfig.getInstance().getMailingAddress() + "/move";
    public static final String verifySidUrl = GameSDKConfig.getInstance().getMailingAddress() + "/verifySid";
    public static final String distributeUserUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/distribute";
    public static final String surlUrl = GameSDKConfig.getInstance().getMailingAddress() + "/a/surl";
    /**
     * Not built from the configured base address.
     */
    public static final String uploadLogUrl = "http://sdklog.example:12701/file/uploadLog";
}
