/*
 * Saves ad videos in a cache folder so that they can play from disk. downloadVideoDataSource
 * fetches a video on its own thread; getVideoDataSource returns the local file only once the
 * download has finished, and the url until then. Both methods work out the same file name from the
 * url, so the two calls must be given the same folder and url.
 */
package com.lannevel.adx.sdk.helper;

import com.lannevel.adx.sdk.base.utils.L;
import com.melneza.retrofithttp.RetrofitHttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps ad videos in a cache folder so that they play without waiting: a video is fetched in the background, under
 * a name made from its url, and played from the file once it is whole.
 */
public class VideoCacheUtil {

    private static File file(File cacheDir, String url) {
        // The name is the url's hash code in hex. A hash of 255 gives "ff.mp4"; a negative hash
        // such as -1 gives "ffffffff.mp4".
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + ".mp4");
    }

    public static void downloadVideoDataSource(final File cacheDir, final String url) {
        // Returns before any thread starts when there is no url or the finished file already
        // exists.
        if (url == null || file(cacheDir, url).exists()) {
            return;
        }
        new Thread(() -> {
            File target = file(cacheDir, url);
            // Data is written to a separate .part file and renamed only at the end.
            // getVideoDataSource checks only the final name, so it never hands out a half-written
            // file.
            File part = new File(cacheDir, target.getName() + ".part");
            cacheDir.mkdirs();
            try (Response response = RetrofitHttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(target);
            } catch (Exception e) {
                L.e("video cache failed: " + e.getMessage());
                // After any failure the partial file is removed, so the next call starts from
                // nothing.
                part.delete();
            }
        }, "VideoCache").start();
    }

    /** The cached file's path once the video is whole, otherwise the url itself. */
    public static String getVideoDataSource(File cacheDir, String url) {
        File cached = file(cacheDir, url);
        // With no finished file the player is given the remote url and streams the video instead.
        return cached.exists() ? cached.getAbsolutePath() : url;
    }
}
