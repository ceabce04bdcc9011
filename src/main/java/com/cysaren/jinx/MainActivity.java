/*
 * Starts the game's SDK and its two Unity plug-ins when the activity is created, and forwards
 * resume and pause to the tracker. onCreate fixes the order: the static current is set first, then
 * LGSDK is initialised with the resource-built config, then the plug-ins get the activity, the ad
 * plug-in and the bridge listener. sendMsg reads current from any thread and finishes that
 * activity on the main thread.
 */
package com.cysaren.jinx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cysaren.jinx.ads.SDKPlgCSJAds;
import com.cysaren.jinx.ttt.SDKPlgTTTracker;
import com.sdkplugin.bridge.U3DBridge;
import com.sdkplugin.extend.PluginBasic;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.LGConfig;

/**
 * The game's activity: starts the SDK and the two Unity plug-ins. The Unity player itself is the
 * host's.
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate to the latest created activity; sendMsg reads it.
     */
    private static MainActivity current;

    /**
     * Builds the config from string resources, so any Context, not just this activity, yields the
     * same app id, channel and name.
     */
    public static LGConfig config(Context context) {
        return new LGConfig.Builder()
                .appID(context.getString(R.string.lg_app_id))
                .mChannel(context.getString(R.string.lg_channel))
                .appName(context.getString(R.string.app_name))
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        LGSDK.init(this, config(this));
        PluginBasic.setCurActivity(this);
        // The returned instance is dropped; the call only touches the ad plug-in at startup.
        SDKPlgCSJAds.getInstance();
        // From here the Unity bridge delivers its calls to the tracker.
        U3DBridge.setListener(SDKPlgTTTracker.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super so the tracker sees an already resumed activity.
        SDKPlgTTTracker.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKPlgTTTracker.getInstance().onPause(this);
    }

    /** Ends the game on the main thread; 0 after Unity was told, 1 otherwise. */
    public static void sendMsg(int code) {
        // Copying the field pins the activity, so a later onCreate cannot change which one
        // finishes; before any onCreate nothing happens.
        final MainActivity activity = current;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
