/*
 * Takes commands from the game bridge to start a reward-video ad SDK, load a rewarded video, show
 * it and exit the game. handlerMsg picks the action by message name and fills missing JSON fields
 * from the stored code id or the default orientation. Each ad flow ends by sending a result map
 * through Tools.msg2U3D under the same command name. A loaded ad waits in objAd until one show
 * uses it up. A show asked for with no ad in objAd sets _isNdShow and starts a load, which then
 * either displays the ad or reports failure.
 */
package com.cysaren.jinx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sdkplugin.bridge.U3DBridge;
import com.sdkplugin.extend.PluginBasic;
import com.sdkplugin.tools.Tools;
import com.cysaren.jinx.MainActivity;

import org.json.JSONObject;

public class SDKPlgCSJAds extends PluginBasic {
    /**
     * Set at the start of the first init, so later init commands only resend the init result.
     */
    private boolean _isInited = false;
    /**
     * True while a show is waiting for a load to finish; cleared when the ad is actually shown or
     * the load fails.
     */
    private boolean _isNdShow = false;
    /**
     * Holds the single instance that getInstance registers with U3DBridge.
     */
    private static SDKPlgCSJAds _instance = null;

    /** 初始化 */
    static final String CMD_Init = "csj_init";
    /** 加载对象 */
    static final String CMD_Load = "csj_load";
    /** 显示广告 */
    static final String CMD_Show = "csj_show";
    /** 退出游戏 */
    static final String CMD_Exit = "exit";

    //AdSlot：代码位信息
    private AdSlot adSlot;
    //用于请求广告的对象
    private TTAdNative mTTAdNative;
    /**
     * The loaded ad that has not been shown yet; null means a show must load first. Set in
     * onRewardVideoAdLoad and cleared in _onShow, so each ad is displayed once.
     */
    private TTRewardVideoAd objAd;

    /**
     * Reward result of the ad being shown, set by onRewardVerify and cleared in _CBShow. A show
     * whose ad never verifies therefore reports false.
     */
    private boolean _isSuccess = false;

    public SDKPlgCSJAds() {
        logLevel = 0;
        logHead = "csjAds";
    }

    /** 默认屏幕方向 */
    int defODir = 2;
    /**
     * Code id the current adSlot was built with; empty until the first slot is built.
     */
    String codeId = "" ;
    /**
     * Orientation stored with codeId, reused by the argument-less _onLoad.
     */
    int orientation = defODir;

    @Override
    protected void handlerMsg(String msg, JSONObject json) throws Exception {
        // appId and appName fall back to empty strings, and codeId to the stored one. Orientation
        // falls back to defODir, not to the last orientation used.
        int dir = 0;
        String appId = "", appName = "";
        String cdid = "";
        switch (msg) {
            case CMD_Init:
                appId = json.has("appId") ? json.getString("appId") : appId;
                appName = json.has("appName") ? json.getString("appName") : appName;
                cdid = json.has("codeId") ? json.getString("codeId") : codeId;
                // Example: {"codeId":"A"} with no orientation gives dir 2 here.
                dir = json.has("orientation") ? json.getInt("orientation") : defODir;
                _onInit(appId,appName,cdid,dir);
                break;
            case CMD_Load:
                cdid = json.has("codeId") ? json.getString("codeId") : codeId;
                dir = json.has("orientation") ? json.getInt("orientation") : defODir;
                _onLoad(cdid,dir);
                break;
            // The exit command always takes the non-offline path, so it sends no result map.
            case CMD_Exit:
                callExitGame(false);
                break;
            case CMD_Show:
                _onShow();
                break;
            default:
            	// Commands not handled here are passed to PluginBasic.
            	super.handlerMsg(msg, json);
        }
    }

    /** 初始化SDK */
    private void _onInit(String appId,String appName,String cdid,int dir) {
        //已初始化,直接回调
        if (_isInited) {
            _CBInit();
            return;
        }
        // 标记已初始化
        _isInited = true;
        //TTAdManager：穿山甲SDK的总入口
        Context context = getCurContext();
        // The holder must be initialised before get() below returns its manager.
        TTAdManagerHolder.init(context, appId, appName);
        //获取TTAdManager对象
        TTAdManager mTTAdManager = TTAdManagerHolder.get();
        //申请必要权限
        mTTAdManager.requestPermissionIfNecessary(context);
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = mTTAdManager.createAdNative(context.getApplicationContext());
        //创建AdSlot对象，进行广告请求相关的属性设置
        _onInitAdSlot(cdid,dir);
        // SDK 初始化完成,执行回调
        _CBInit();
    }

    /** 初始化广告槽 */
    private void _onInitAdSlot(String cdid,int dir){
        //未提供参数,返回
        if (cdid == null || cdid.isEmpty()){
            return;
        }
        //代码位无变更,返回
        if( !((null == adSlot) ? true : !cdid.equals(codeId)) ){
            return;
        }
        codeId = cdid;
        orientation = dir;
        logInfo(String.format("cid = [%s],dir = [%s]" , cdid ,dir));
        // Reward name, amount and user id are fixed; only the code id and orientation vary.
        adSlot = new AdSlot.Builder()
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //广告图片期望的大小
                .setImageAcceptedSize(1080, 1920)
                //激励视频参数
                .setRewardName("rwd") //奖励的名称
                .setRewardAmount(1) //奖励的数量
                .setUserID("jinx_user")//用户id
                .setCodeId(cdid)
                //屏幕方向
                .setOrientation(dir)
                .build();
    }

    /** 执行初始化回调 */
    void _CBInit(){
        // The shared mapData is cleared so that only isInited is sent; it is true on both paths
        // that reach this.
        mapData.clear();
        mapData.put("isInited", _isInited);
        Tools.msg2U3D("success", "", CMD_Init, mapData);
    }

    private void _onLoad() {
        // Used when a show has to load first: it reuses the last code id and orientation.
        _onLoad(codeId,orientation);
    }

    /** 显示广告或执行广告加载 */
    private void _CShowOrLoad(){
        // 如果需要执行显示操作
        if (_isNdShow) {
            _onShow();
        } else {
            _CBLoad();
        }
    }

    /** 加载广告对象 */
    private void _onLoad(String codeId,int orientation) {
        // 如果已经加载完成,直接显示或回调事件
        if (objAd != null) {
            _CShowOrLoad();
            return;
        }
        //初始化广告槽
        _onInitAdSlot(codeId,orientation);
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                logInfo(code + " = " + message);
                // Load failure answers a pending show with isSuccess false and clears it, otherwise
                // the load with isLoaded false.
                if (_isNdShow) {
                    _isNdShow = false;
                    _CBShow();
                } else {
                    _CBLoad();
                }
            }

            //视频资源缓存完成的回调
            @Override
            public void onRewardVideoCached() {
            }

            //广告素材加载完成的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Cached so that _onShow can take it; it stays here until shown.
                objAd = ad;
                //设置广告互动监听回调
                objAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Closing the ad reports the show, carrying whatever onRewardVerify
                        // recorded.
                        _CBShow();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {

                    }
                    //奖励验证回调
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Read and cleared by _CBShow when the ad closes.
                        _isSuccess = rewardVerify;
                    }

                    public void onSkippedVideo() {

                    }
                });

                // Download progress is not tracked; every callback is empty.
                objAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });

                // Success path: display the ad now if a show is waiting, otherwise report isLoaded
                // true.
                _CShowOrLoad();
            }
        });

    }

    /** 执行加载完成回调 */
    void _CBLoad() {
        mapData.clear();
        // isLoaded tells whether an ad is cached at the moment of reporting.
        mapData.put("isLoaded", objAd != null);
        Tools.msg2U3D("success", "", CMD_Load, mapData);
    }

    void _onShow() {
        // 对象为空,标记需要显示并开始加载
        if (objAd == null ) {
            // The pending flag makes the load's completion display the ad instead of reporting the
            // load.
            _isNdShow = true;
            _onLoad();
            return;
        }
        // 重置显示标记
        _isNdShow = false;
        // The ad is taken and objAd cleared before posting. A second show before display therefore
        // starts a new load rather than reusing this ad.
        final TTRewardVideoAd ad = objAd;
        objAd = null;
        //在主线程展示广告
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                // getCurActivity is read when the runnable runs on the main thread, not when the
                // show was asked for.
                ad.showRewardVideoAd(getCurActivity());
            }
        });
    }

    /** 执行显示完成回调 */
    void _CBShow() {
        // Read-and-clear, so each show report carries only its own verification.
        boolean res = _isSuccess;
        _isSuccess = false;
        mapData.clear();
        mapData.put("isSuccess", res);
        Tools.msg2U3D("success", "", CMD_Show, mapData);
    }

    /**
     * 退出游戏
     */
    public void callExitGame(boolean isOffline) {
        // Offline exit reports to the game and then sends 0 to MainActivity; otherwise only 1 is
        // sent.
        if (isOffline) {
            Tools.msg2U3D("success", "成功退出", CMD_Exit, mapData);
            MainActivity.sendMsg(0);
        } else {
            MainActivity.sendMsg(1);
        }
    }

    public static SDKPlgCSJAds getInstance() {
        // The first call creates the instance and registers it as the bridge listener; later calls
        // return that same instance.
        if (_instance == null) {
            _instance = new SDKPlgCSJAds();
            U3DBridge.setListener(_instance);
        }
        return _instance;
    }

}
