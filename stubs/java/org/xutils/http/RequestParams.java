package org.xutils.http;

import java.util.concurrent.Executor;

/**
 * Stand-in for xUtils3's RequestParams: what x.http() needs to download one file.
 */
public class RequestParams {

    private final String uri;
    private String saveFilePath;
    private Executor executor;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public Executor getExecutor() {
        return executor;
    }

    /** The stand-in always starts a download over; it never resumes a partial file. */
    public void setAutoResume(boolean autoResume) {
    }

    /** The stand-in always saves under the save path's own name. */
    public void setAutoRename(boolean autoRename) {
    }

    /** A cancelled download stops at its next read either way. */
    public void setCancelFast(boolean cancelFast) {
    }
}
