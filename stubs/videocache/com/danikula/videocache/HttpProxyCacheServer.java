/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer, which no registry here serves. It has
 * only the members the app calls: it keeps the file at a URL in the app's cache directory,
 * fetched once and then reused, and gives MediaPlayer the cached file's location.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class HttpProxyCacheServer {
    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * @return the cached file's URI, or the URL itself when it cannot be fetched
     */
    public String getProxyUrl(String url) {
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
        if (!file.exists()) {
            File part = new File(cacheDir, file.getName() + ".download");
            try (InputStream in = new URL(url).openStream()) {
                cacheDir.mkdirs();
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Log.w("HttpProxyCacheServer", "Not cached: " + url, e);
                return url;
            }
        }
        return Uri.fromFile(file).toString();
    }
}
