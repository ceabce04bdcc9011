/*
 * Plain bean for one cross promotion: parsePromotions fills it from the served JSON, LogDatabase
 * stores and reads it, and FloatViewManager shows its video and counts its shows. No setter
 * validates, so unset fields stay null, 0 or false.
 */
package com.ss.union.gamecommon.model;

/**
 * One recommended game of the cross promotion, as a row of LogDatabase's cross_promotion table.
 */
public class PromotionItem {
    /**
     * The served rec_id; it keys the video download and the show-count update.
     */
    private int recId;
    private String appId;
    private String downloadUrl;
    /**
     * Remote address handed to DownloadVideoService, unlike videoLocalPath.
     */
    private String videoUrl;
    /**
     * False until something sets it; needsReport is its negation.
     */
    private boolean startDownload;
    private String gameName;
    private String pkgName;
    private String title;
    /**
     * FloatViewManager writes the value plus one through LogDatabase, not this setter, so the
     * object keeps its old count.
     */
    private int showCount;
    private int gameId;
    private boolean videoDownload;
    /**
     * File that FloatViewManager plays in the floating window.
     */
    private String videoLocalPath;

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isStartDownload() {
        return startDownload;
    }

    public void setStartDownload(boolean startDownload) {
        this.startDownload = startDownload;
    }

    /**
     * A promotion whose download nobody started is retired when its window closes.
     */
    public boolean needsReport() {
        return !startDownload;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public boolean isVideoDownload() {
        return videoDownload;
    }

    public void setVideoDownload(boolean videoDownload) {
        this.videoDownload = videoDownload;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }
}
