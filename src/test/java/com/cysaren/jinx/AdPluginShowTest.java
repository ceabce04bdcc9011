/*
 * Drives the ad plug-in through a three-line session and then two direct show calls, and checks
 * the answers printed to the captured standard output in order: init, a failed show, a load, then
 * two successful shows.
 */
package com.cysaren.jinx;

import static org.junit.Assert.assertEquals;

import com.cysaren.jinx.launcher.InteractiveSession;
import com.sdkplugin.bridge.U3DBridge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The ad plug-in's show when its load fails, and when Unity asks for two at once. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginShowTest {

    @Test
    public void failedLoadAnswersTheShowAndTwoShowsAtOnceShowTwoAds() throws Exception {
        // The init carries no codeId, so the first show's load has none and that show answers
        // isSuccess false.
        String input = "csj_init {\"appId\":\"5001121\",\"appName\":\"jinx\"}\n"
                + "csj_show\n" // no code id yet: the load fails
                + "csj_load {\"codeId\":\"901121365\"}\n";
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            InteractiveSession.run(new StringReader(input));
            // both before the main thread shows the loaded ad
            U3DBridge.msgFromU3D("csj_show", null);
            U3DBridge.msgFromU3D("csj_show", null);
            // The two direct calls skip InteractiveSession's settling, so their main-looper work
            // is run here, before the answers are read.
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(stdout);
        }

        assertEquals(List.of("success csj_init {\"isInited\":true}", "success csj_show {\"isSuccess\":false}",
                "success csj_load {\"isLoaded\":true}", "success csj_show {\"isSuccess\":true}",
                "success csj_show {\"isSuccess\":true}"), AdPluginSessionTest.answers(out.toString(StandardCharsets.UTF_8)));
    }
}
