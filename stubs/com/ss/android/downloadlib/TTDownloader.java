// Stand-in for the downloader library: binds downloads to listeners and fetches them through the configured http service.
package com.ss.android.downloadlib;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.download.api.config.AppStatusChangeListener;
import com.ss.android.download.api.config.DownloadActionListener;
import com.ss.android.download.api.config.DownloadAutoInstallInterceptListener;
import com.ss.android.download.api.config.DownloadClearSpaceLisenter;
import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.download.api.config.DownloadNetworkFactory;
import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.config.DownloadUIFactory;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadEventModel;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads are keyed by url: one model and one listener each, a new bind replacing the old.
 * An action fetches the bound model's file into the app's download folder on a thread of its own;
 * listeners hear of it on the main thread, the configured event logger on the fetching thread.
 */
public class TTDownloader {
    private static TTDownloader instance;

    private final Configure configure = new Configure();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadModel> models = new ConcurrentHashMap<>();
    private final Map<String, DownloadStatusChangeListener> listeners = new ConcurrentHashMap<>();
    private final Set<String> running = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static synchronized TTDownloader inst(Context context) {
        if (instance == null) {
            instance = new TTDownloader();
        }
        return instance;
    }

    public Configure getDownloadConfigure() {
        return configure;
    }

    public void bind(Context context, DownloadStatusChangeListener listener, DownloadModel model) {
        models.put(model.getDownloadUrl(), model);
        listeners.put(model.getDownloadUrl(), listener);
        if (!running.contains(model.getDownloadUrl())) {
            listener.onIdle();
        }
    }

    /** Drops the url's listener; a running download goes on. */
    public void unbind(String url, int hashCode) {
        listeners.remove(url);
    }

    /** Starts the bound model's download unless it is already running. */
    public void action(final String url, int actionType, final DownloadEventConfig eventConfig, DownloadController controller) {
        final DownloadModel model = models.get(url);
        if (model == null || !running.add(url)) {
            return;
        }
        if (eventConfig.isEnableClickEvent()) {
            logEvent(eventConfig.getClickButtonTag(), eventConfig.getClickStartLabel(), model);
        }
        DownloadStatusChangeListener listener = listeners.get(url);
        if (listener != null) {
            listener.onDownloadStart(model, controller);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(model);
                    if (eventConfig.isEnableCompletedEvent()) {
                        logEvent(eventConfig.getClickButtonTag(), "download_finish", model);
                    }
                } catch (Exception e) {
                    notifyListener(url, FAILED, new DownloadShortInfo(model.getId(), 0, -1, null), 0);
                    logEvent(eventConfig.getClickButtonTag(), eventConfig.getDownloadFailedLabel(), model);
                } finally {
                    running.remove(url);
                }
            }
        }, "TTDownloader").start();
    }

    private void download(DownloadModel model) throws IOException {
        DownloaderBuilder builder = GlobalInfo.getDownloaderBuilder();
        File dir = builder.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, Uri.parse(model.getDownloadUrl()).getLastPathSegment());
        try (IDownloadHttpService.Connection connection = builder.getHttpService().downloadWithConnection(model.getDownloadUrl())) {
            if (connection.getResponseCode() != 200) {
                throw new IOException("http " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            long done = 0;
            int shown = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        notifyListener(model.getDownloadUrl(), ACTIVE,
                                new DownloadShortInfo(model.getId(), done, total, file.getPath()), percent);
                    }
                }
            }
            notifyListener(model.getDownloadUrl(), FINISHED, new DownloadShortInfo(model.getId(), done, done, file.getPath()), 100);
        }
    }

    private static final int ACTIVE = 1;
    private static final int FINISHED = 2;
    private static final int FAILED = 3;

    private void notifyListener(final String url, final int what, final DownloadShortInfo info, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusChangeListener listener = listeners.get(url);
                if (listener == null) {
                    return;
                }
                if (what == ACTIVE) {
                    listener.onDownloadActive(info, percent);
                } else if (what == FINISHED) {
                    listener.onDownloadFinished(info);
                } else {
                    listener.onDownloadFailed(info);
                }
            }
        });
    }

    private void logEvent(String tag, String label, DownloadModel model) {
        DownloadEventLogger logger = GlobalInfo.getDownloadEventLogger();
        if (logger != null) {
            logger.onEvent(new DownloadEventModel(tag, label, model.getId(), model.getExtraValue(), null));
        }
    }

    /**
     * The downloader's set-up. Only the event logger and the http service are used here; UI,
     * permissions, installs and the rest belong to steps this stand-in does not have.
     */
    public static class Configure {
        public Configure setDownloadPermissionChecker(DownloadPermissionChecker checker) {
            return this;
        }

        public Configure setEventLogger(DownloadEventLogger logger) {
            GlobalInfo.setDownloadEventLogger(logger);
            return this;
        }

        public Configure setDownloadUIFactory(DownloadUIFactory factory) {
            return this;
        }

        public Configure setDownloadNetworkFactory(DownloadNetworkFactory factory) {
            return this;
        }

        public Configure setActionListener(DownloadActionListener listener) {
            return this;
        }

        public Configure setDownloadMonitorListener(BaseDownloadMonitorListener listener) {
            return this;
        }

        public Configure setDownloadSettings(DownloadSettings settings) {
            return this;
        }

        public Configure setAppStatusChangeListener(AppStatusChangeListener listener) {
            return this;
        }

        public Configure setDownloadAutoInstallInterceptListener(DownloadAutoInstallInterceptListener listener) {
            return this;
        }

        public Configure setFileProviderAuthority(String authority) {
            return this;
        }

        public Configure setDownloadClearSpaceLisenter(DownloadClearSpaceLisenter listener) {
            return this;
        }

        public void initDownloader(DownloaderBuilder builder) {
            GlobalInfo.setDownloaderBuilder(builder);
        }
    }
}
