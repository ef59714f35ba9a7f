/*
 * Downloads a URL to a file on the device as an Android IntentService and reports each stage with
 * broadcasts. A start intent carries the source URI, target path and options. onHandleIntent runs
 * these intents one at a time on the worker thread and hands them to downloadFile. onStartCommand
 * sees a cancel intent as soon as it arrives, before it is queued, and sets flags shared with the
 * running download through volatile fields and the listener. The outcome is sent as a started,
 * progress, finished, error or cancelled broadcast, each tagged with the source URI.
 */
package com.mivorio.dev260045.app399342;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * URI of the intent being handled now; written on the worker thread and read in onStartCommand
     * to match a cancel request, so it is volatile.
     */
    private volatile String currentUri;
    /**
     * Set from onStartCommand or onDestroy while the worker may still be downloading; checked
     * after downloadFile returns to choose the cancelled broadcast over the finished one.
     */
    private volatile boolean cancelled;
    /**
     * Listener of the current download, kept so a cancel can reach it through its own cancelled
     * flag.
     */
    DownloadProgressListener listener;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file, or null after an IOException that has already been broadcast as an
     * error. If the file exists and overwriting is off, no request is made and the existing file
     * is returned, so the caller still reports it as finished.
     */
    private File downloadFile(String downloadUriString, String targetPathString, String acceptHeader, Collection unacceptableTypes, boolean overwriteExisting) {
        File targetFile = null;

        if ((downloadUriString != null) && (targetPathString != null)) {
            targetFile = new File(targetPathString);

            // A directory target gets a file name guessed from the URL, e.g. a path "/sdcard/dl"
            // with a URL ending in "song.mp3" can give "/sdcard/dl/song.mp3".
            if (targetFile.isDirectory()) {
                final String filename = URLUtil.guessFileName(downloadUriString, /*contentDisposition*/null, /*mimeType*/ null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }

                targetFile = new File(targetFile, filename);
            }

            if ((overwriteExisting == true) || (!targetFile.exists())) {
                final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                // Keeps Wi-Fi awake during the transfer; with reference counting off, one release
                // frees it however often it was acquired.
                WifiManager.WifiLock wl = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                try {
                    if (wl != null) {
                        wl.setReferenceCounted(false);

                        try {
                            wl.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }

                    final String targetPathStringToBeSent = targetFile.getAbsolutePath();
                    // Sends the resolved absolute path, which may differ from the requested one
                    // when a directory was given.
                    broadcastStartedDownload(downloadUriString, targetPathStringToBeSent);

                    listener = new DownloadProgressListener(this, downloadUriString);
                    final DownloadProgressListener progressListener = listener;
                    if (downloadUriString == null) {
                        throw new IllegalArgumentException("spec cannot be null");
                    }
                    HttpURLConnection connection = HttpDownloads.openConnection(downloadUriString, acceptHeader, null, 30000, 60000);
                    if (connection != null) {
                        // A rejected content type is thrown as FileNotFoundException, an
                        // IOException, so it takes the same error-broadcast path below.
                        if ((unacceptableTypes != null) && HttpDownloads.hasUnacceptableContentType(connection, unacceptableTypes)) {
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                        HttpDownloads.downloadToFile(connection, targetFile, progressListener);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(downloadUriString, e.getMessage());
                    return null;
                } finally {
                    // Runs on success, error or runtime exception, so the lock is not left held.
                    if ((wl != null) && (wl.isHeld())) {
                        wl.release();
                    }
                }
            }
        }
        return targetFile;
    }

    /**
     * Tells receivers that the download of this URI failed, with a message that may be null.
     */
    private void broadcastError(String downloadUriString, String errorMessage) {
        final Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ACTION_ERROR);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_FROM_URI, downloadUriString);
        bcIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(bcIntent);
    }

    private void broadcastCancelled(String downloadUriString) {
        final Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ACTION_CANCELLED);
        bcIntent.putExtra(EXTRA_FROM_URI, downloadUriString);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(bcIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents were already handled in onStartCommand; they reach this queue only
        // because super.onStartCommand enqueues every intent.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        String targetPathString = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwriting defaults to true when the extra is missing.
        final boolean overwriteExisting = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // Missing source or target is reported at once; the URI in this error may be null.
        if ((currentUri == null) || (targetPathString == null)) {
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
        } else {
            File file = downloadFile(currentUri, targetPathString, acceptHeader, unacceptableContentTypes, overwriteExisting);
            // A cancel wins even if downloadFile returned a file, so a cancelled job never gets a
            // finished broadcast.
            if (cancelled == true) {
                broadcastCancelled(currentUri);
            } else if (file != null) {
                final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                broadcastFinishedDownload(currentUri, file.getAbsolutePath(), autoplay);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ((action != null) && (action.equals(ACTION_CANCEL))) {
                final String downloadUriString = intent.getStringExtra(EXTRA_FROM_URI);
                // A cancel with no URI stops whatever is running; one with a URI acts only if it
                // equals the current URI, e.g. "x" while "x" downloads. An empty URI matches
                // nothing.
                if ((downloadUriString == null) || ((downloadUriString.length() > 0) && (downloadUriString.equals(currentUri)))) {
                    cancelled = true;
                    if (listener != null) {
                        listener.cancelled = true;
                    }
                    // Stopping the service leads to onDestroy, which sets the same flags again.
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Flags the running download so it can stop when the service is torn down for any reason.
        cancelled = true;
        if (listener != null) {
            listener.cancelled = true;
        }
        super.onDestroy();
    }

    /**
     * Keys for intent extras, used both in start or cancel requests and in outgoing broadcasts.
     */
    public static final String EXTRA_TO_PATH = "com.mivorio.dev260045.app399342.extra.TO_PATH";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev260045.app399342.extra.FROM_URI";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev260045.app399342.extra.ACCEPT_HEADER";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev260045.app399342.extra.OVERWRITE";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev260045.app399342.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev260045.app399342.extra.AUTOPLAY";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev260045.app399342.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev260045.app399342.extra.TOTAL_BYTES";

    /**
     * Intent action for cancel requests, followed by the actions of the broadcasts this service
     * sends.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev260045.app399342.FileDownloader.action.CANCEL";
    public static final String BROADCAST_ACTION_STARTED = "com.mivorio.dev260045.app399342.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ACTION_FINISHED = "com.mivorio.dev260045.app399342.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev260045.app399342.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_ACTION_CANCELLED = "com.mivorio.dev260045.app399342.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ACTION_PROGRESS = "com.mivorio.dev260045.app399342.FileDownloader.broadcast.PROGRESS";

    /**
     * Reports bytes so far and expected total for one URI; package-private and final, unlike the
     * other broadcast helpers.
     */
    final void broadcastProgress(String downloadUriString, long progressSize, long totalSize) {
        final Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ACTION_PROGRESS);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_FROM_URI, downloadUriString);
        bcIntent.putExtra(EXTRA_PROGRESS_BYTES, progressSize);
        bcIntent.putExtra(EXTRA_TOTAL_BYTES, totalSize);
        sendBroadcast(bcIntent);
    }

    private void broadcastStartedDownload(String downloadUriString, String targetPathString) {
        final Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ACTION_STARTED);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_FROM_URI, downloadUriString);
        bcIntent.putExtra(EXTRA_TO_PATH, targetPathString);
        sendBroadcast(bcIntent);
    }

    /**
     * The autoplay value is copied from the start intent (default false) into the broadcast for
     * receivers.
     */
    private void broadcastFinishedDownload(String downloadUriString, String targetPathString, boolean autoPlay) {
        final Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ACTION_FINISHED);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_FROM_URI, downloadUriString);
        bcIntent.putExtra(EXTRA_TO_PATH, targetPathString);
        bcIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(bcIntent);
    }

}
