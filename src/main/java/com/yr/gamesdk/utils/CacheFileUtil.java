/*
 * Stores and reads text caches as files named <name>.txt under an SDKDataCache folder in the app's
 * internal files directory. saveCacheText creates the folder if needed, encodes the text with the
 * given charset name and writes the file, while loadCacheText decodes the file with the charset
 * passed to it, so both calls must use the same encoding. Failures are logged and come back as
 * false or null rather than being thrown.
 */
package com.yr.gamesdk.utils;

import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 类说明：缓存文件的创建、读取操作
 */
public class CacheFileUtil {

    /**
     * The slash on each side lets this be appended straight to the files directory path, with the
     * file name appended after it.
     */
    private static final String CACHE_DIR_NAME = "/SDKDataCache/";

    /**
     * 保存缓存文本
     */
    public static boolean saveCacheText(String cacheFileName, String text, String encode) {
        boolean isSucc = false;
        ensureCacheDir();
        String filePath = getCacheFilePath(cacheFileName);
        try {
            // An unknown charset name throws here and is caught below, so the method returns false
            // without writing anything.
            byte[] b = text.getBytes(encode);
            isSucc = writeFile(filePath, b);
        } catch (Exception e) {
            SDKLoggerUtil.getLogger().e(e.getMessage());
        }
        return isSucc;
    }

    /**
     * 读取缓存文本
     */
    public static String loadCacheText(String cacheFileName, String encode) {
        String text = null;
        String filePath = getCacheFilePath(cacheFileName);
        File fileObj = new File(filePath);
        if (!fileObj.exists()) {
            SDKLoggerUtil.getLogger().e(cacheFileName + "该文件不存在，读取失败！");
        } else {
            // readFile returns null when reading fails; the String constructor then throws, the
            // catch logs it, and text stays null.
            byte[] b = readFile(filePath);
            try {
                text = new String(b, encode);
            } catch (Exception e) {
                SDKLoggerUtil.getLogger().e(e.getMessage());
                text = null;
            }
        }
        return text;
    }

    private static boolean writeFile(String filePath, byte[] b) {
        boolean isSucc = false;
        // Opening without append mode truncates an existing file, so each save replaces the
        // previous content.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(b);
            out.close();
            isSucc = true;
        } catch (Exception e) {
            SDKLoggerUtil.getLogger().e(e.getMessage());
        }
        return isSucc;
    }

    private static byte[] readFile(String filePath) {
        byte[] b;
        try (FileInputStream in = new FileInputStream(filePath)) {
            b = new byte[in.available()];
            in.read(b);
            in.close();
        } catch (Exception e) {
            SDKLoggerUtil.getLogger().e(e.getMessage());
            b = null;
        }
        return b;
    }

    /**
     * 添加缓存文件夹
     */
    private static void ensureCacheDir() {
        String cacheDirPath = getCacheDirPath();
        File dir = new File(cacheDirPath);
        if (!dir.exists()) {
            SDKLoggerUtil.getLogger().i("SDKDataCache文件不存在，进行创建");
            dir.mkdirs();
        }
    }

    /**
     * 获取缓存文件夹的路径
     */
    private static String getCacheDirPath() {
        return ContextUtil.getApplicationContext().getFilesDir().getPath() + CACHE_DIR_NAME;
    }

    /**
     * 获取该缓存名的文件全路径
     */
    private static String getCacheFilePath(String cacheFileName) {
        return getCacheDirPath() + cacheFileName + ".txt";
    }

}
