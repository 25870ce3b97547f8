/*
 * Thin wrapper over Android Base64 with DEFAULT flags, so encoded output is wrapped with line
 * breaks and decoding accepts them.
 */
package app.codec;

import android.util.Base64;

public class Base64Util {

    /**
     * 解码
     */
    public static byte[] decode(String base64String){
        return Base64.decode(base64String, Base64.DEFAULT);
    }

    /**
     * 编码
     */
    public static String encode(byte[] data){
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

}
