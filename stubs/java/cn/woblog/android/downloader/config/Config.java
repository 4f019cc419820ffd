package cn.woblog.android.downloader.config;

/**
 * Stand-in for the woblog downloader's Config (not served by any registry here): the settings
 * that MyApp.initDown gives.
 */
public class Config {

    private int downloadThread;
    private int eachDownloadThread;
    private int connectTimeout;
    private int readTimeout;

    public void setDownloadThread(int downloadThread) {
        this.downloadThread = downloadThread;
    }

    public void setEachDownloadThread(int eachDownloadThread) {
        this.eachDownloadThread = eachDownloadThread;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
