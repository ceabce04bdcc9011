// Stand-in for the video editor (VESDK): how a clip is rotated.
package com.ss.android.vesdk;

public enum a_2 {
    ROTATE_NONE
}
