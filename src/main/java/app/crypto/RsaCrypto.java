/*
 * RSA with RSA/ECB/PKCS1Padding over raw key bytes: single-block encrypt and decrypt with either
 * key, long-data variants, and parsers for Base64 key strings. The long encrypt methods split
 * plaintext into MAX_BLOCK_SIZE chunks, encrypt each one, and join the ciphertexts with SEPARATOR.
 * The long decrypt methods scan the joined bytes for SEPARATOR and decrypt each piece in order.
 * Data encrypted with one key must be decrypted with the other key of the pair, through the
 * matching short or long method. All state is static constants, so calls share nothing.
 */
package app.crypto;

import app.codec.Base64Util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * RSA 非对称加密的实现
 */
public class RsaCrypto {

    /**
     * 非对称密钥算法
     */
    public static final String ALGORITHM = "RSA";

    /**
     * 加密/解密算法/工作模式/填充方式
     *
     * Java 的 RSA 默认使用的是 RSA/ECB/PKCS1Padding.
     *
     * 按照RSA算法原理，其加密的长度不能超过其密钥的长度。当然，这里说的是一次加密的长度，实际上，通过一些分割技术，RSA也可以加密很长的字符串。
     * 在Java中，如果使用默认的RSA加密，待加密明文的长度不能超过密钥长度-11个byte 长度，如1024bit密钥的RSA私钥加密最大只能117个字节。
     */
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 密钥默认长度
     */
    public static final int KEY_SIZE = 2048;

    /**
     * 245 is 2048 / 8 - 11 = 256 - 11, the largest plaintext one PKCS1 block holds with a KEY_SIZE
     * key; the long encrypt methods cut plaintext at this size, so keys of another length need a
     * different value.
     */
    public static final int MAX_BLOCK_SIZE = 245;

    /**
     * 长数据分割符
     */
    public static final byte[] SEPARATOR;
    
    static {
        // getBytes uses the platform default charset; these bytes go between ciphertext blocks in
        // the long encrypt methods, and the long decrypt methods split on the same bytes, so both
        // sides must agree on them.
        SEPARATOR = "#YRSDKRSAKEY#".getBytes();
    }

    /**
     * 使用指定长度生成密钥对
     *
     * @return KeyPair
     */
    public static KeyPair generateKeyPair(int keySize) {
        // Returns null when no RSA provider is available, because that exception is only printed;
        // callers must check the result.
        KeyPair keyPair = null;
        try {
            // 获得非对称密钥生成器
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
            // 密钥大小
            keyPairGen.initialize(keySize);
            // 生成密钥对
            keyPair = keyPairGen.genKeyPair();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyPair;
    }

    /**
     * 使用公钥加密数据
     */
    public static byte[] encryptWithPublicKey(byte[] content, byte[] keyBytes) throws Exception {
        // 生成公钥
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // keyBytes must be an X.509 SubjectPublicKeyInfo DER encoding, otherwise generatePublic
        // throws InvalidKeySpecException to the caller.
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        // 对数据加密
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // doFinal rejects content longer than the key length minus 11 bytes, so longer data must
        // go through encryptLongWithPublicKey.
        return cipher.doFinal(content);
    }

    /**
     * 使用私钥加密数据
     */
    public static byte[] encryptWithPrivateKey(byte[] content, byte[] keyBytes) throws Exception {
        // 生成私钥
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        // keyBytes must be a PKCS#8 DER private key; parse failures propagate as exceptions.
        KeyFactory kf = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateKey = kf.generatePrivate(keySpec);
        // 数据处理
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        // The result is meant to be recovered with decryptWithPublicKey and the matching public
        // key.
        return cipher.doFinal(content);
    }

    /**
     * 使用公钥解密数据
     */
    public static byte[] decryptWithPublicKey(byte[] toDecrypt, byte[] keyBytes) throws Exception {
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        // toDecrypt must be exactly one ciphertext block produced with the matching private key;
        // anything else makes doFinal throw.
        return cipher.doFinal(toDecrypt);
    }

    /**
     * 使用私钥解密数据
     */
    public static byte[] decryptWithPrivateKey(byte[] toDecrypt, byte[] keyBytes) throws Exception {
        // No exception is caught here, so a bad key or ciphertext propagates, and the null initial
        // value is never returned on success.
        byte[] decryptBytes = null;
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PrivateKey pvtK = keyFactory.generatePrivate(keySpec);
            Cipher dec = Cipher.getInstance(TRANSFORMATION);
            dec.init(Cipher.DECRYPT_MODE, pvtK);

            decryptBytes = dec.doFinal(toDecrypt);

        return decryptBytes;
    }

    /**
     * 公钥加密长度过长的数据
     *
     * @param data 待加密的数据，超过 MAX_BLOCK_SIZE 时分段加密，各段密文之间以 SEPARATOR 分隔
     * @param keyBytes 加密密钥
     * @return 加密后的数据
     */
    public static byte[] encryptLongWithPublicKey(byte[] data, byte[] keyBytes) throws Exception {
        byte[] encryptBytes = null;
        int length = data.length;
        // Input that fits one block is encrypted directly, so the output contains no separator.
        if (length <= MAX_BLOCK_SIZE) {
            encryptBytes = encryptWithPublicKey(data, keyBytes);
        } else {
            int count = 0;
            int blockCount = 0;
            List<Byte> dataList = new ArrayList<>(2048);
            byte[] buffer = new byte[MAX_BLOCK_SIZE];
            for (int i = 0; i < length; i++) {
                buffer[count] = data[i];
                count++;
                // A block closes when the buffer is full or on the last input byte. Example: 600
                // bytes close at i = 244, 489 and 599, giving blocks of 245, 245 and 110 bytes
                // and, with a 2048-bit key, 256 + separator + 256 + separator + 256 output bytes.
                if (count == MAX_BLOCK_SIZE || i == (length - 1)) {
                    blockCount++;
                    // The separator is written before every block except the first, so it appears
                    // only between ciphertexts.
                    if (blockCount != 1) {
                        //加分隔符
                        for (byte b : SEPARATOR) {
                            dataList.add(b);
                        }
                    }
                    // The whole buffer is encrypted, which is why its size has to match exactly
                    // the bytes copied into it.
                    byte[] encryptB = encryptWithPublicKey(buffer, keyBytes);
                    for (byte b : encryptB) {
                        dataList.add(b);
                    }
                    count = 0;
                    if (i == (length - 1)) {
                        // No bytes remain after the last block, so no new buffer is needed.
                        buffer = null;
                    } else {
                        int last = length - i - 1;
                        // The next buffer is sized to what remains, so a short final block holds
                        // no leftover zero bytes; in the 600-byte example, after i = 489 last is
                        // 110.
                        buffer = new byte[Math.min(MAX_BLOCK_SIZE, last)];
                    }
                }
            }
            // Unbox the collected bytes into the returned primitive array.
            encryptBytes = new byte[dataList.size()];
            int index = 0;
            for (byte b : dataList) {
                encryptBytes[index++] = b;
            }
        }
        return encryptBytes;
    }

    /**
     * 私钥加密长度过长的数据
     */
    public static byte[] encryptLongWithPrivateKey(byte[] data, byte[] keyBytes) throws Exception {
        // Same splitting and joining as encryptLongWithPublicKey, but each block goes through
        // encryptWithPrivateKey; its output is meant for decryptLongWithPublicKey.
        byte[] encryptBytes = null;
        int length = data.length;
        if (length <= MAX_BLOCK_SIZE) {
            encryptBytes = encryptWithPrivateKey(data, keyBytes);
        } else {
            int count = 0;
            int blockCount = 0;
            List<Byte> dataList = new ArrayList<>(2048);
            byte[] buffer = new byte[MAX_BLOCK_SIZE];
            for (int i = 0; i < length; i++) {
                buffer[count] = data[i];
                count++;
                if (count == MAX_BLOCK_SIZE || i == (length - 1)) {
                    blockCount++;
                    if (blockCount != 1) {
                        //加分隔符
                        for (byte b : SEPARATOR) {
                            dataList.add(b);
                        }
                    }
                    byte[] encryptB = encryptWithPrivateKey(buffer, keyBytes);
                    for (byte b : encryptB) {
                        dataList.add(b);
                    }
                    count = 0;
                    if (i == (length - 1)) {
                        buffer = null;
                    } else {
                        int last = length - i - 1;
                        buffer = new byte[Math.min(MAX_BLOCK_SIZE, last)];
                    }
                }
            }
            encryptBytes = new byte[dataList.size()];
            int index = 0;
            for (byte b : dataList) {
                encryptBytes[index++] = b;
            }
        }
        return encryptBytes;
    }

    /**
     * 公钥解密长度过长的数据
     */
    public static byte[] decryptLongWithPublicKey(byte[] data, byte[] keyBytes) throws Exception {
        // Walks the input once, cutting it at each SEPARATOR match and decrypting each piece with
        // decryptWithPublicKey, then concatenates the plaintexts in input order.
        byte[] decryptBytes = null;
        //按分隔符拆分密文，逐段解密
        int separatorLen = SEPARATOR.length;
        // With an empty separator the whole input is treated as one block.
        if(separatorLen <= 0){
            decryptBytes = decryptWithPublicKey(data, keyBytes);
        }else {
            int length = data.length;
            List<Byte> dataList = new ArrayList<>(1024);
            int start = 0;
            for(int i=0;i<length;i++){
                byte b = data[i];
                boolean split = false;
                // Reaching the last byte decrypts everything from start to the end, so input with
                // no separator is decrypted as a single block.
                if(i == length - 1){
                    byte[] buffer = new byte[length - start];
                    System.arraycopy(data, start, buffer, 0, buffer.length);
                    byte[] decryptB = decryptWithPublicKey(buffer, keyBytes);
                    for(byte b2 : decryptB){
                        dataList.add(b2);
                    }
                    // Moving i past the end of the array makes the loop stop after this final
                    // piece.
                    start = i + separatorLen;
                    i = start - 1;
                }else if(b == SEPARATOR[0]){
                    if (separatorLen <= 1) {
                        split = true;
                    }else {
                        // The full separator plus at least one following byte must fit before the
                        // match is tested, so the compare below never reads past the array.
                        if(i + separatorLen<length){
                            for(int j=1;j<separatorLen;j++){
                                // Any mismatched byte leaves split false, and scanning continues
                                // at the next byte.
                                if(SEPARATOR[j] != data[i + j]){
                                    break;
                                }
                                if(j == separatorLen - 1){
                                    split = true;
                                }
                            }
                        }
                    }
                }
                //分割
                if(split){
                    // The piece runs from start up to, but not including, the separator's first
                    // byte. Example: 256 bytes, separator, 256 bytes splits at i = 256.
                    byte[] buffer = new byte[i - start];
                    System.arraycopy(data, start, buffer, 0, buffer.length);
                    byte[] decryptB = decryptWithPublicKey(buffer, keyBytes);
                    for(byte b2 : decryptB){
                        dataList.add(b2);
                    }
                    // After the loop's i++, scanning resumes on the first byte after the
                    // separator, which is also where the next piece begins.
                    start = i + separatorLen;
                    i = start - 1;
                }
            }
            decryptBytes = new byte[dataList.size()];
            int count = 0;
            for(byte b:dataList){
                decryptBytes[count++] = b;
            }
        }

        return decryptBytes;
    }

    /**
     * 使用私钥解密长数据
     */
    public static byte[] decryptLongWithPrivateKey(byte[] data, byte[] keyBytes) throws Exception {
        // Mirrors decryptLongWithPublicKey exactly, but each piece goes through
        // decryptWithPrivateKey; it reverses encryptLongWithPublicKey.
        byte[] decryptBytes = null;
        //按分隔符拆分密文，逐段解密
        int separatorLen = SEPARATOR.length;
        if(separatorLen <= 0){
            decryptBytes = decryptWithPrivateKey(data, keyBytes);
        }else {
            int length = data.length;
            List<Byte> dataList = new ArrayList<>(1024);
            int start = 0;
            for(int i=0;i<length;i++){
                byte b = data[i];
                boolean split = false;
                if(i == length - 1){
                    byte[] buffer = new byte[length - start];
                    System.arraycopy(data, start, buffer, 0, buffer.length);
                    byte[] decryptB = decryptWithPrivateKey(buffer, keyBytes);
                    for(byte b2 : decryptB){
                        dataList.add(b2);
                    }
                    start = i + separatorLen;
                    i = start - 1;
                }else if(b == SEPARATOR[0]){
                    if (separatorLen <= 1) {
                        split = true;
                    }else {
                        if(i + separatorLen<length){
                            for(int j=1;j<separatorLen;j++){
                                if(SEPARATOR[j] != data[i + j]){
                                    break;
                                }
                                if(j == separatorLen - 1){
                                    split = true;
                                }
                            }
                        }
                    }
                }
                //分割
                if(split){
                    byte[] buffer = new byte[i - start];
                    System.arraycopy(data, start, buffer, 0, buffer.length);
                    byte[] decryptB = decryptWithPrivateKey(buffer, keyBytes);
                    for(byte b2 : decryptB){
                        dataList.add(b2);
                    }
                    start = i + separatorLen;
                    i = start - 1;
                }
            }
            decryptBytes = new byte[dataList.size()];
            int count = 0;
            for(byte b:dataList){
                decryptBytes[count++] = b;
            }
        }

        return decryptBytes;
    }

    /**
     * 解析经过 Base64 编码的私钥
     */
    public static PrivateKey parsePrivateKey(String key){
        // Returns null when the decoded bytes are not a valid PKCS#8 RSA key or RSA is
        // unavailable. Exceptions thrown by Base64 decoding are not caught and reach the caller.
        PrivateKey privateKey = null;
        try {
            byte[] decode = Base64Util.decode(key);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decode);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            privateKey = keyFactory.generatePrivate(spec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    /**
     * 解析经过 Base64 编码的公钥
     */
    public static PublicKey parsePublicKey(String key){
        // Returns null when the decoded bytes are not a valid X.509 RSA public key or RSA is
        // unavailable. Base64 decoding errors are not caught and reach the caller.
        PublicKey publicKey = null;
        try {
            byte[] decode = Base64Util.decode(key);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(decode);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            publicKey = keyFactory.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return publicKey;
    }

}
