/*
 * The four commands a screen recording takes: start, pause, resume, stop.
 */
package com.ss.union.sdk.videoshare.dto.enums;

/**
 * 录屏控制操作
 */
public enum LGScreenRecordOperate {
    START,
    PAUSE,
    RESUME,
    STOP
}
