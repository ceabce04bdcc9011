package com.cysaren.jinx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysaren.jinx.MainActivity;
import com.cysaren.jinx.testing.TestHost;
import com.sdkplugin.bridge.U3DBridge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad plug-in driven by Unity's messages through U3DBridge (J13). */
@RunWith(RobolectricTestRunner.class)
public class CSJAdsPluginTest {

    @Test
    public void unityInitsLoadsShowsAndExits() throws Exception {
        TestHost.service();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

        String init = "{\"appId\":\"5001121\",\"appName\":\"jinx\",\"codeId\":\"901121365\"}";
        assertEquals(List.of("success csj_init {\"isInited\":true}"), send("csj_init", init));
        assertEquals(List.of("success csj_init {\"isInited\":true}"), send("csj_init", init));
        assertEquals(List.of("success csj_load {\"isLoaded\":true}"), send("csj_load", "{}"));
        assertEquals(List.of("success csj_show {\"isSuccess\":true}"), send("csj_show", "{}"));
        // the shown ad is used up: this show loads a new one and shows it, with no load answer
        assertEquals(List.of("success csj_show {\"isSuccess\":true}"), send("csj_show", "{}"));
        assertEquals(List.of(), send("exit", "{}"));
        assertTrue(game.isFinishing());
    }

    /** Sends one message as Unity does and returns the answers printed for it. */
    private static List<String> send(String cmd, String json) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            U3DBridge.msgFromU3D(cmd, json);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(stdout);
        }
        List<String> answers = new ArrayList<>();
        for (String line : out.toString(StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("{")) {
                JSONObject answer = new JSONObject(line);
                answers.add(answer.getString("status") + " " + answer.getString("cmd") + " " + answer.get("data"));
            }
        }
        return answers;
    }
}
