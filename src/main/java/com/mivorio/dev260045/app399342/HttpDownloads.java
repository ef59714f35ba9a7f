package com.mivorio.dev260045.app399342;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * The HTTP side of FileDownloader.
 */
final class HttpDownloads {

    private HttpDownloads() {
    }

    /** A GET connection to url, not yet connected; acceptHeader and userAgent are sent when not null. */
    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /** Connects; true when the answer's content type (without its parameters) is one of unacceptableTypes. */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection unacceptableTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        return unacceptableTypes.contains(contentType.split(";")[0].trim().toLowerCase(Locale.US));
    }

    /**
     * Copies the answer's body to file, reporting the bytes copied to the listener. An error answer
     * (FileNotFoundException for 404) or a broken connection throws; a cancelled copy returns. A copy
     * broken off either way is deleted, so no partial file stays behind in the cache.
     */
    static void downloadToFile(HttpURLConnection connection, File file, DownloadProgressListener listener) throws IOException {
        try {
            InputStream in = connection.getInputStream();
            try {
                long total = connection.getContentLength();
                OutputStream out = new FileOutputStream(file);
                boolean complete = false;
                try {
                    byte[] buffer = new byte[16384];
                    long copied = 0;
                    int bytesRead;
                    while (!listener.cancelled && (bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        copied += bytesRead;
                        listener.onProgress(copied, total);
                    }
                    complete = !listener.cancelled;
                } finally {
                    out.close();
                    if (!complete) {
                        file.delete();
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
