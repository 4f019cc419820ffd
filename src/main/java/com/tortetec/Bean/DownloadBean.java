package com.tortetec.Bean;

/**
 * One entry of XutilDownloadActivity's batch download. Its download step is empty, so the bean
 * holds nothing yet.
 */
public class DownloadBean {
}
