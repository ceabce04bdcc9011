// Stand-in for the downloader library: a download's failure.
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {
}
