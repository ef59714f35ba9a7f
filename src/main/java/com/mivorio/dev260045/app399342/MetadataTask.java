/*
 * Fetches 7.html beside the stream URL, matches its body against STATUS and builds a StreamInfo
 * from six integers and the trailing text. doInBackground keeps the URL and a reason code (-1 for
 * a failed read, -3 for a page that does not match) in fields that onPostExecute hands to onError.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Shoutcast v1 status page (7.html, beside the stream) of the live stream whose URL is
 * the first parameter, on a background thread, and hands the StreamInfo to the listener on the
 * main thread, or the stream's URL and a reason to its onError.
 */
public final class MetadataTask extends AsyncTask<String, Void, StreamInfo> implements BackgroundTask {
    /**
     * Seven groups: six comma-separated integers, then everything up to </body>. DOTALL lets the
     * last group span line breaks. For example, <body>1,1,5,32,3,128,Song</body> gives 1, 1, 5,
     * 32, 3, 128 and "Song".
     */
    private static final Pattern STATUS =
            Pattern.compile("<body>(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(.*)</body>", Pattern.DOTALL);

    private TrackLoadListener listener;
    private String url;
    /**
     * Written on the worker thread and read in onPostExecute only when doInBackground returned
     * null.
     */
    private int reason;

    public MetadataTask(TrackLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... urls) {
        url = urls[0];
        String page;
        try {
            page = read(NetworkUtils.resolveUrl("7.html", url));
        } catch (IOException e) {
            reason = -1;
            return null;
        }
        Matcher m = STATUS.matcher(page);
        if (!m.find()) {
            reason = -3;
            return null;
        }
        return new StreamInfo(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
                Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)), m.group(7));
    }

    private static String read(String statusUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(statusUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Shoutcast v1 answers 7.html only to a browser-like agent.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try {
            // Any status but 200 becomes an IOException, which doInBackground turns into reason
            // -1.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + statusUrl);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int bytesRead; (bytesRead = in.read(buffer)) != -1;) {
                out.write(buffer, 0, bytesRead);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        // Both checks stop a result reaching a screen that cancelled the task, since onCancelled
        // drops the listener.
        if (isCancelled() || listener == null) {
            return;
        }
        if (streamInfo == null) {
            listener.onError(url, reason);
        } else {
            listener.onLoaded(streamInfo);
        }
    }
}
