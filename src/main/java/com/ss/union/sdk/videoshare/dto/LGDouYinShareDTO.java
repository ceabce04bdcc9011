/*
 * Carries a share request: a list of file paths, a media type, the return activity name, the
 * current activity and mini-program info. The constructor sets the type to VIDEO, and addFile
 * resolves each bare file name against the shared DCIM/ttgame directory before storing it, so
 * callers pass names rather than full paths.
 */
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;
import android.os.Environment;

import com.bytedance.sdk.open.aweme.base.DYMicroAppInfo;

import java.io.File;
import java.util.ArrayList;

public class LGDouYinShareDTO {
    /**
     * 分享的类型 : 视频 or 图片
     */
    public enum Type {
        PICTURE("ww"),
        VIDEO("ss");

        Type(String name) {
            this.name = name;
        }

        String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Builds "<external storage>/DCIM/ttgame/" with a trailing separator but never creates the
     * directory; returns an empty string when external storage is not mounted.
     */
    public static String getShareFilePath() {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator +  "ttgame" + File.separator;

        }
        return path;
    }

    /**
     * 分享文件的路径
     */
    public ArrayList<String> pathList = new ArrayList<>();

    /**
     * 默认类型是 视频
     */
    public LGDouYinShareDTO() {
        this.type = Type.VIDEO;
    }

    /**
     * 分享的类型 : 视频 or 图片
     */
    public Type type;

    /**
     * 返回原应用时，要打开的activity名称
     */
    public String backClassName;

    /**
     *  当前activity
     */
    public Activity activity;

    /**
     * 抖音小程序信息
     */
    public DYMicroAppInfo dyMicroAppInfo;

    /**
     * The path is resolved at call time: with storage mounted, "a.mp4" is stored as
     * ".../DCIM/ttgame/a.mp4", and when unmounted the bare "a.mp4" is stored.
     */
    public void addFile(String fileName) {
        pathList.add(getShareFilePath() + fileName);
    }
}
