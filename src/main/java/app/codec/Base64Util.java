package app.codec;

import app.base64.Base64Decoder;
import app.base64.Base64Encoder;

public class Base64Util {

    /**
     * 解码
     */
    public static byte[] decode(String base64String){
        return Base64Decoder.decode(base64String);
    }

    /**
     * 编码
     */
    public static String encode(byte[] data){
        return Base64Encoder.encode(data);
    }

}
