// Stand-in for the video editor (VESDK): where its log lines go.
package com.ss.android.vesdk;

public interface VesdkLogger {
    void write(int level, String msg);
}
