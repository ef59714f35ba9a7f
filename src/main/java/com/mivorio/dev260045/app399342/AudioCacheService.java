/*
 * Runs a long-lived Android service that keeps an in-memory map of cached audio items and drives
 * three helper services: one saves the map to a file, one loads it back, and one downloads audio
 * files into the cache directory. Each helper reports back by broadcast, which the three inner
 * receivers handle; they update the map and re-broadcast app-level AudioCache events. Switching
 * cache files is a two-step sequence: the current map is saved first, and the requested file is
 * loaded only after the saver reports back. The service also implements the same lookup interface
 * as the map and forwards those calls to it.
 */
package com.mivorio.dev260045.app399342;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoadTask {

    private final Handler handler;

    /**
     * Map being served. It is replaced wholesale when a loader result arrives, and set to null in
     * onDestroy, which is why every forwarding method checks it.
     */
    PlaylistLoadTask cache; //package local
    /**
     * Holds whatever setListener receives. Nothing in this class reads it, and it is separate from
     * the listener attached to the map itself.
     */
    CacheListener listener; //package local
    /**
     * Name of the file the current map was last loaded from. It stays empty until the first LOADED
     * broadcast, and switchCache uses that emptiness to load directly instead of saving first.
     */
    String currentFile = "";
    /**
     * File to load once the in-flight save finishes. The saver receiver consumes it on SAVED,
     * CANCELLED or ERROR alike, so a failed save still lets the switch proceed.
     */
    String pendingFile = "";
    boolean loading;
    boolean saving;
    /**
     * Name of the file currently being loaded. loadCache skips a request for the same name, and
     * the loader receiver ignores results for any other name.
     */
    String loadingFile;
    /**
     * Name of the file currently being saved. saveCache skips a duplicate save of the same name,
     * and the saver receiver only reacts to results carrying this exact name.
     */
    String savingFile;

    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    public AudioCacheService() {
        super();
        // The map exists from construction, so the forwarding methods work before onCreate runs.
        cache = new AudioCacheMap();
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created for each bind, wrapping this service instance.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // after all of them have unbound.
        return true;
    }

    @Override
    public void onCreate() {

        // The map is replaced if it was cleared, or if it is the shared EMPTY instance, so the
        // listener is never attached to that shared object.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is registered only while its field is null, so a second pass through here
        // cannot register it twice. onDestroy nulls the fields after unregistering.
        if (downloaderReceiver == null) {
            // Listens to all four downloader outcomes. FileDownloaderReceiver maps them onto item
            // status changes in the map.
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev260045.app399342.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev260045.app399342.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev260045.app399342.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev260045.app399342.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // Registration resets the in-flight save state, so no stale savingFile can block
                // the next save request.
                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                // Same reset for loading, so a loader result can only match a load requested after
                // registration.
                loading = false;
                loadingFile = "";
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start request must carry an action; the branches compare against it directly.
        String action = intent.getAction();

        // START and SET_ITEM do no work here, but they still start the service, which runs
        // onCreate and registers the receivers.
        if (action.equals("com.mivorio.dev260045.app399342.AudioCache.action.START")) {
            // do nothing
        } else if (action.equals("com.mivorio.dev260045.app399342.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the same default cache file for both
            // save and load, so the two requests pair up.
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev260045.app399342_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev260045.app399342.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev260045.app399342_cache.dat";
            }
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev260045.app399342.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD")) {

            String fileUri = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FROM_URI");
            // Both flags default to false when the extras are absent. A plain DOWNLOAD request
            // therefore reuses an existing cached file and does not autoplay.
            boolean forceOverwrite = intent.getBooleanExtra("com.mivorio.dev260045.app399342.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);

            download(fileUri, forceOverwrite, autoplay);

        } else if (action.equals("com.mivorio.dev260045.app399342.AudioCache.action.DELETE")) {

            String fileUri = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FROM_URI");

            deleteItem(fileUri);
        }

        // The service is not recreated with a null intent after being killed, which matters
        // because the action lookup above assumes an intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        // Receivers are unregistered before the final save. The saver's reply therefore never
        // reaches this instance, so pendingFile handling cannot trigger a load during teardown.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // The saving state is cleared here, so the final saveCache below is not suppressed by
            // a save that is still in flight.
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // This has to run before cache is set to null, because saveCache does nothing without a
        // map. If currentFile is still empty, nothing is saved.
        saveCache(currentFile);
        if (cache != null) {
            cache.setListener((CacheListener) null);
        }
        cache = null;
    }

    /**
     * Android 13 (API 33) added the export flag. With RECEIVER_NOT_EXPORTED, the helper-service
     * broadcasts are delivered only from within the app; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts the saver service with the whole map attached as a parcelable extra. A repeat request
     * for the file already being saved is dropped, but a save to a different file replaces
     * savingFile, and results for the earlier file are then ignored.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.FILENAME", filename);
            saving = true;
            savingFile = filename;
            startService(intent);
        }
    }

    /**
     * Example: with currentFile "a.dat", switchCache("b.dat") sets pendingFile to "b.dat" and
     * saves "a.dat". On the SAVED broadcast for "a.dat", the saver receiver calls
     * loadCache("b.dat"), and LOADED later makes "b.dat" current. With no current file, the load
     * starts at once.
     */
    public void switchCache(String newFile) {
        if (newFile != null && newFile.length() > 0) {

            if (currentFile == null || currentFile.length() == 0) {
                loadCache(newFile);
            } else {
                if (!newFile.equals(currentFile)) {
                    pendingFile = newFile;
                    saveCache(currentFile);
                } else { //No change of file
                    // Asking for the already-current file cancels any earlier pending switch
                    // rather than reloading.
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * The loader only receives the file name. The loaded map comes back in its LOADED broadcast
     * and replaces cache there.
     */
    void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.FILENAME", filename);
            loading = true;
            loadingFile = filename;
            startService(intent);
            // A load of the pending file satisfies the pending switch, so it is cleared to keep
            // the saver receiver from loading it again.
            if (filename.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    void broadcastSaved(String filename) {
        Intent saved = new Intent();
        saved.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.mivorio.dev260045.app399342.extra.FILENAME", filename);
        sendBroadcast(saved);
    }

    void broadcastLoaded(String filename) {
        Intent loaded = new Intent();
        loaded.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.mivorio.dev260045.app399342.extra.FILENAME", filename);
        sendBroadcast(loaded);
    }

    void broadcastCancelled(String filename) {
        Intent cancelled = new Intent();
        cancelled.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.CANCELLED");
        cancelled.addCategory(Intent.CATEGORY_DEFAULT);
        cancelled.putExtra("com.mivorio.dev260045.app399342.extra.FILENAME", filename);
        sendBroadcast(cancelled);
    }

    /**
     * Sends an ERROR broadcast without a file name. The FILE extra is an empty string, so
     * receivers cannot tell which file failed.
     */
    void broadcastError() {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev260045.app399342.extra.FILE", "");
        sendBroadcast(error);
    }

    void broadcastFileError(String filename) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev260045.app399342.extra.FILE", filename);
        sendBroadcast(error);
    }

    /**
     * Sends the same ERROR action as broadcastFileError, plus the downloader's message under
     * ERROR_MESSAGE.
     */
    void broadcastErrorMessage(String filename, String error) {
        Intent status = new Intent();
        status.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.ERROR");
        status.addCategory(Intent.CATEGORY_DEFAULT);
        status.putExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE", error);
        status.putExtra("com.mivorio.dev260045.app399342.extra.FILE", filename);
        sendBroadcast(status);
    }

    void broadcastDownloading(String from, String to) {
        Intent downloading = new Intent();
        downloading.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.DOWNLOADING");
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        downloading.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", from);
        downloading.putExtra("com.mivorio.dev260045.app399342.extra.TO_PATH", to);
        sendBroadcast(downloading);
    }

    void notifyDownloaded(String from, String to, boolean autoplay) {

        Intent downloaded = new Intent();
        downloaded.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.DOWNLOADED");
        downloaded.addCategory(Intent.CATEGORY_DEFAULT);
        downloaded.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", from);
        downloaded.putExtra("com.mivorio.dev260045.app399342.extra.TO_PATH", to);
        downloaded.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", autoplay);

        sendBroadcast(downloaded);
    }

    void broadcastDeleted(String from, String to) {
        Intent deleted = new Intent();
        deleted.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.DELETED");
        deleted.addCategory(Intent.CATEGORY_DEFAULT);
        deleted.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", from);
        deleted.putExtra("com.mivorio.dev260045.app399342.extra.TO_PATH", to);
        sendBroadcast(deleted);
    }

    /**
     * The status travels as the enum constant's name string, so receivers must convert it back
     * with CacheState.valueOf.
     */
    void broadcastStatusChange(String file, CacheState status) {
        Intent statusChanged = new Intent();
        statusChanged.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.STATUS_CHANGE");
        statusChanged.addCategory(Intent.CATEGORY_DEFAULT);
        statusChanged.putExtra("com.mivorio.dev260045.app399342.extra.STATUS", status.name());
        statusChanged.putExtra("com.mivorio.dev260045.app399342.extra.FILE", file);
        sendBroadcast(statusChanged);
    }

    /**
     * Only a DOWNLOADING item gets a cancel request sent to the downloader. QUEUED items and items
     * in any other state are left alone, as is an unknown or empty key.
     */
    public void cancelDownload(String file) {
        if (cache != null && file != null && file.length() > 0) {
            CacheState status = cache.getStatus(file);

            if (status == CacheState.QUEUED) {
                // queued items are not cancelled
            } else if (status == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev260045.app399342.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", file);
                startService(intent);
            }
        }

    }

    /**
     * Returns true when the file is already usable or a download was handed to the downloader. It
     * returns false for a null map, an empty key, or no network; in the no-network case the item's
     * status is left unchanged.
     */
    public boolean download(String file, boolean overwrite, boolean autoplay) {
        boolean startedDownload = false;
        if (cache == null || file == null || file.length() == 0) {
            return startedDownload; //false;
        }

        // A cached entry is trusted only if its file still exists on disk. Otherwise control falls
        // through to a fresh download into a newly generated path.
        if (!overwrite && cache.isCached(file)) {
            String path = cache.getPath(file);
            if (new File(path).exists()) {
                cache.setStatus(file, CacheState.READY); // mark ready
                //notify of success
                Intent about = new Intent();
                about.setAction("com.mivorio.dev260045.app399342.AudioCache.broadcast.ALREADY_IN_CACHE");
                about.addCategory(Intent.CATEGORY_DEFAULT);
                about.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", file);
                about.putExtra("com.mivorio.dev260045.app399342.extra.TO_PATH", path);
                about.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", autoplay);
                sendBroadcast(about);
                return true;
            }
        }

        if (NetworkSettings.isAvailable(this)) {

            // QUEUED is set before the downloader starts. The downloader's DOWNLOADING broadcast
            // later moves the item on, and cancelDownload ignores it until then.
            startedDownload = true;

            cache.setStatus(file, CacheState.QUEUED);

            File audioCacheDir = new File(cache.getCacheDirPath());
            // The cache directory is created on demand, because the downloader writes to a path
            // inside it.
            audioCacheDir.mkdirs();

            String toPath = cache.generateFilePath(file);
            // The path is stored before the downloader starts, so DOWNLOADED and DELETE lookups
            // find the same location.
            cache.setPath(file, toPath);

            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", file);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.TO_PATH", cache.getPath(file));
            intent.putExtra("com.mivorio.dev260045.app399342.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", autoplay);
            // The downloader is always asked not to overwrite, whatever the caller's overwrite
            // flag. That flag only decides whether the existing cached copy is skipped above.
            intent.putExtra("com.mivorio.dev260045.app399342.extra.OVERWRITE", false);

            ArrayList<String> unacceptable = new ArrayList<String>();
            // Lists MIME types the downloader should refuse, so an HTML response is not saved as
            // audio.
            unacceptable.add("text/html");

            intent.putStringArrayListExtra("com.mivorio.dev260045.app399342.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

            startService(intent);
        }
        return startedDownload;
    }

    /**
     * Deletion runs only for a cached item while the network check passes. The result is true
     * whenever that guard passes, including when the stored path is empty and nothing is done.
     */
    public boolean deleteItem(String file) {
        boolean started = true;
        if (cache == null || file == null || file.length() == 0 || !NetworkSettings.isAvailable(this) || !cache.isCached(file)) {
            started = false;
        } else {
            String path = cache.getPath(file);
            if (path != null && path.length() > 0) {
                File audioCacheFile = new File(path);
                if (audioCacheFile.exists()) {
                    String[] filelist = {path};
                    // The file is removed asynchronously; the callback receives the key and path
                    // so it can update the map afterwards.
                    DeleteTask deleteTask = new DeleteTask(new DeleteTaskCallback(this, file, path));
                    deleteTask.execute(filelist);
                } else {
                    // The file is already gone, so the entry is marked unavailable and READY right
                    // away, with no delete task.
                    cache.setAvailable(file, false); // can't exist if file does not exist
                    cache.setStatus(file, CacheState.READY); //mark ready
                }
            }
        }
        return started;
    }

    @Override
    public String getCacheDirPath() {
        return (cache != null) ? cache.getCacheDirPath() : "";
    }

    @Override
    public CacheItem getItem(String file) {
        // After onDestroy nulls the map, lookups get neutral defaults (empty item, NONE, false,
        // empty string) instead of failing.
        return (cache != null) ? cache.getItem(file) : CacheItem.empty(); //NullPointerException protection
    }

    @Override
    public String generateFilePath(String pathName) {
        return (cache != null) ? cache.generateFilePath(pathName) : "";
    }

    @Override
    public CacheState getStatus(String pathName) {
        return (cache != null) ? cache.getStatus(pathName) : CacheState.NONE; //NullPointerException protection
    }

    @Override
    public void setStatus(String pathName, CacheState status) {
        if (cache != null) {
            cache.setStatus(pathName, status);
        } //NullPointerException protection
    }

    @Override
    public boolean has(String pathName) {
        return (cache != null) ? cache.has(pathName) : false; //NullPointerException protection
    }

    @Override
    public boolean isCached(String pathName) {
        return (cache != null) ? cache.isCached(pathName) : false; //NullPointerException protection
    }

    @Override
    public void setAvailable(String pathName, boolean status) {
        if (cache != null) {
            cache.setAvailable(pathName, status);
        } //NullPointerException protection
    }

    @Override
    public String getPath(String pathName) {
        return (cache != null) ? cache.getPath(pathName) : "";
    }

    @Override
    public void setPath(String pathName, String filePath) {
        if (cache != null) {
            cache.setPath(pathName, filePath);
        } //NullPointerException protection
    }

    @Override
    public String getFileKey(String pathName) {
        return (cache != null) ? cache.getFileKey(pathName) : ""; //NullPointerException protection
    }

    @Override
    public void setProgress(String pathName, int progress) {
        if (cache != null) {
            cache.setProgress(pathName, progress);
        } //NullPointerException protection
    }

    @Override
    public void setProgressStatus(String pathName, int progress, CacheState status) {
        if (cache != null) {
            cache.setProgressStatus(pathName, progress, status);
        } //NullPointerException protection
    }

    @Override
    public void setListener(CacheListener cacheListener) {
        // This does not forward to the map: the map keeps the listener that onCreate or the loader
        // receiver attached to it.
        listener = cacheListener;
    }

    /**
     * Ends the save step of a cache switch. Whether the save succeeded, was cancelled or failed,
     * the in-flight state is cleared and any pending file load starts, so a switch never stalls on
     * a failed save.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
            super();
            // In the shown code this is the same instance as the outer service, so service.x and
            // plain outer fields refer to the same state.
            service = audioCacheService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
                // A result for any name other than savingFile is ignored, for example one
                // superseded by a later save to a different file.
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        // loadCache clears pendingFile itself when names match; clearing it again
                        // here covers the case where loadCache skips because that file is already
                        // loading.
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Adopts a freshly loaded map. Cancelled or failed loads only clear the loading state and keep
     * the previous map and currentFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
            super();
            service = audioCacheService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // update service and map params
            if ("com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    currentFile = filename;
                    // The map arrives as a new object from the broadcast, so it replaces the old
                    // one. It then needs its own listener, because the old map's listener is not
                    // carried over.
                    cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev260045.app399342.extra.AUDIO_CACHE");
                    // A pending switch to the file just loaded is complete, so nothing further is
                    // loaded.
                    if (filename.equals(pendingFile)) {
                        pendingFile = "";
                    }
                    cache.setListener(new LoaderCacheListener(this));
                    broadcastLoaded(filename);
                    loading = false;
                    loadingFile = "";
                }
            } else if ("com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    broadcastCancelled(filename);
                    loading = false;
                    loadingFile = "";
                }
            } else if ("com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    broadcastError();
                    loading = false;
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Maps downloader progress onto item status in the map: DOWNLOADING, then DOWNLOADED (which
     * also marks the item available), CANCELLED or ERROR. It then re-broadcasts as AudioCache
     * events. Broadcasts for URIs the map does not hold are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService audioCacheService) {
            super();
            service = audioCacheService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // This check stands apart from the else-if chain below. That is harmless, because an
            // intent carries only one action.
            if ("com.mivorio.dev260045.app399342.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FROM_URI");
                if (from != null && from.length() > 0 && service.cache.has(from)) {
                    String to = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.TO_PATH");
                    service.cache.setStatus(from, CacheState.DOWNLOADING);
                    broadcastDownloading(from, to);
                }
            }

            if ("com.mivorio.dev260045.app399342.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FROM_URI");
                if (from != null && from.length() > 0 && service.cache.has(from)) {
                    String to = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.TO_PATH");
                    cache.setAvailable(from, true); // download succeeded - mark file available
                    cache.setStatus(from, CacheState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
                    notifyDownloaded(from, to, autoplay);
                }
            } else if ("com.mivorio.dev260045.app399342.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FROM_URI");
                if (from != null && from.length() > 0 && service.cache.has(from)) {
                    cache.setStatus(from, CacheState.CANCELLED);
                }
            } else if ("com.mivorio.dev260045.app399342.FileDownloader.broadcast.ERROR".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.FROM_URI");
                if (from != null && from.length() > 0 && service.cache.has(from)) {
                    cache.setStatus(from, CacheState.ERROR);
                    String error = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
                    // A non-empty downloader message is forwarded with the URI. Otherwise only a
                    // generic ERROR without a file name is sent.
                    if (error != null && error.length() > 0) {
                        broadcastErrorMessage(from, error);
                    } else {
                        broadcastError();
                    }
                }
            }
        }
    }
}
