// Stand-in for the downloader library: the http service downloads are fetched through.
package com.ss.android.socialbase.downloader.network;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface IDownloadHttpService {
    /** Opens a GET of url; the caller closes the connection. */
    Connection downloadWithConnection(String url) throws IOException;

    interface Connection extends Closeable {
        int getResponseCode();

        /** -1 when unknown. */
        long getContentLength();

        InputStream getInputStream() throws IOException;
    }
}
