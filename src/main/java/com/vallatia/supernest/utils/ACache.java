/*
 * Stores string values as files, one file per key, in a subdirectory of the app cache directory.
 * put overwrites the whole file with the value in UTF-8, and getAsString reads it back the same
 * way. I/O failures are printed and swallowed, so put then stores nothing and getAsString gives
 * null.
 */
package com.vallatia.supernest.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * 文件缓存：每个 key 一个文件，放在 cacheDir/ACache 下
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // mkdirs runs on each get so put can open a file at once; an existing directory is left as
        // it is.
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(newFile(key)), "UTF-8")) {
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存时返回 null
     */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File newFile(String key) {
        // The file name is the key's hash code in decimal: key "a" gives file "97", and a negative
        // hash keeps its minus sign.
        return new File(cacheDir, key.hashCode() + "");
    }
}
