/*
 * String checks and hex digests: MD5 and SHA-1 hashes of strings or bytes come back as lowercase
 * hex, and regular expressions test whether text is a signed integer or a signed decimal.
 */
package com.yr.gamesdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utility {
    private static final String HASH_ALGORITHM_MD5 = "MD5";
    private static final String HASH_ALGORITHM_SHA1 = "SHA-1";

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String md5hash(String key) {
        return hashWithAlgorithm(HASH_ALGORITHM_MD5, key);
    }

    public static String sha1hash(String key) {
        return hashWithAlgorithm(HASH_ALGORITHM_SHA1, key);
    }

    public static String sha1hash(byte[] bytes) {
        return hashWithAlgorithm(HASH_ALGORITHM_SHA1, bytes);
    }

    private static String hashWithAlgorithm(String algorithm, String key) {
        // getBytes uses the platform default charset, and a null key throws NullPointerException.
        return hashWithAlgorithm(algorithm, key.getBytes());
    }

    private static String hashWithAlgorithm(String algorithm, byte[] bytes) {
        try {
            MessageDigest hash = MessageDigest.getInstance(algorithm);
            return hashBytes(hash, bytes);
        } catch (NoSuchAlgorithmException e) {
        }

        // Reached only when the algorithm is unavailable, in which case callers get null instead
        // of a digest.
        return null;
    }

    private static String hashBytes(MessageDigest hash, byte[] bytes) {
        hash.update(bytes);
        byte[] digest = hash.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two hex digits, high nibble first, masked so negative bytes work.
            // Byte 0xAB (-85) gives -6 & 0xF = a, then b. 0x05 gives "05", keeping the leading
            // zero, so an MD5 digest always yields 32 characters.
            builder.append(Integer.toHexString((b >> 4) & 0xF));
            builder.append(Integer.toHexString((b >> 0) & 0xF));
        }
        return builder.toString();
    }

    public static boolean isInteger(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        // Accepts an optional sign followed by one or more digits: "+12" and "-7" match, while
        // "1.0" and "1e3" do not. There is no range check.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    public static boolean isDouble(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        // Allows digits with an optional trailing point and fraction, or a point followed by
        // digits: "3.", ".5" and "-2.25" match, while "." alone and "1e3" do not.
        Pattern pattern = Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$");
        return pattern.matcher(str).matches();
    }
}
