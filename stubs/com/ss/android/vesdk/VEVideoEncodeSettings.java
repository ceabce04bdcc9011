// Stand-in for the video editor (VESDK): the output settings of a compile.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    public final int usage;
    public int width;
    public int height;
    public int fps;
    public int gop;
    public boolean includeAudio;

    private VEVideoEncodeSettings(int usage) {
        this.usage = usage;
    }

    /** Builder. */
    public static class a {
        private final VEVideoEncodeSettings settings;

        public a(int usage) {
            settings = new VEVideoEncodeSettings(usage);
        }

        /** Output size. */
        public a a(int width, int height) {
            settings.width = width;
            settings.height = height;
            return this;
        }

        /** Frames per second. */
        public a a(int fps) {
            settings.fps = fps;
            return this;
        }

        /** Seconds between key frames. */
        public a b(int gop) {
            settings.gop = gop;
            return this;
        }

        /** Whether the output keeps sound. */
        public a b(boolean includeAudio) {
            settings.includeAudio = includeAudio;
            return this;
        }

        public VEVideoEncodeSettings a() {
            return settings;
        }
    }
}
