// Stand-in for the video editor (VESDK): the listener of a compile.
package com.ss.android.vesdk;

public class l {
    public interface a {
        /** The output is written. */
        void a();

        /** The compile failed. */
        void a(int errorCode, int errorCodeExt, float f, String msg);

        /** Part done, 0..1. */
        void a(float progress);
    }
}
