// Stand-in for the video editor (VESDK): its native libraries; the stand-in renderer is plain Java.
package com.ss.android.ttve.nativePort;

public class NativeLibLoader {
    /** Nothing native to load here. */
    public static void load() {
    }
}
