package com.tortetec;

/**
 * The list adapter of XutilDownloadActivity's batch download. That screen never creates or binds
 * it (its download step is empty), so the type holds nothing yet.
 */
public class DownloadAdapter {
}
