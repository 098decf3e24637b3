// Stand-in for the MediaLoader library's com.vincan.medialoader.DownloadManager (not served): a
// cache of downloaded media files. enqueue downloads a URL with HttpURLConnection on a background
// thread into <app cache>/medialoader, under a name made from the URL; the file counts as cached
// only once the whole download has arrived (it is written to a .part file and renamed at the end).
package com.vincan.medialoader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    private final File cacheDir;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** URLs queued or being downloaded, so a URL is fetched once at a time. */
    private final Set<String> pending = new HashSet<>();

    public static class Request {
        private final String url;

        public Request(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private DownloadManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "medialoader");
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public File getCacheFile(String url) {
        String name = md5(url);
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        if (dot > slash && url.length() - dot <= 5) {
            name += url.substring(dot);
        }
        return new File(cacheDir, name);
    }

    public boolean isCached(String url) {
        return getCacheFile(url).isFile();
    }

    public void enqueue(Request request) {
        final String url = request.getUrl();
        synchronized (pending) {
            if (isCached(url) || !pending.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + url, e);
                } finally {
                    synchronized (pending) {
                        pending.remove(url);
                    }
                }
            }
        });
    }

    private void download(String url) throws IOException {
        File target = getCacheFile(url);
        File part = new File(target.getPath() + ".part");
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot make " + cacheDir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename " + part);
            }
        } finally {
            connection.disconnect();
            if (part.exists() && !target.exists()) {
                part.delete();
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
