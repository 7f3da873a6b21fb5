package app.util;

import java.io.IOException;

/**
 * Queue of download items, where fetch takes the next item and may block or throw.
 */
public interface Scheduler {

    void enqueue(DownloadItem model);

    DownloadItem fetch() throws IOException, com.ss.android.socialbase.downloader.e.a, InterruptedException;

    void cancel();

}
