package com.cysaren.jinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysaren.jinx.launcher.InteractiveSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad plug-in as Unity drives it through U3DBridge, in the launcher's session. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginSessionTest {

    @Test
    public void unityInitsLoadsShowsAndExits() throws Exception {
        // This init carries the codeId, so the later csj_load and csj_show need no data of their
        // own.
        String init = "csj_init {\"appId\":\"5001121\",\"appName\":\"jinx\",\"codeId\":\"901121365\"}\n";
        String input = init + init // the second init only answers
                + "csj_show\n" // no ad yet: loads one and shows it without a load answer
                + "csj_load\ncsj_show\nexit\n";
        // Restored in finally so a failing run cannot leave later tests printing into this buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        MainActivity game;
        try {
            game = InteractiveSession.run(new StringReader(input));
        } finally {
            System.setOut(stdout);
        }

        // Only the answers are checked. The READY line and the closing line are not JSON and get
        // dropped.
        List<String> answers = answers(out.toString(StandardCharsets.UTF_8));
        assertEquals(List.of("success csj_init {\"isInited\":true}", "success csj_init {\"isInited\":true}",
                "success csj_show {\"isSuccess\":true}",
                "success csj_load {\"isLoaded\":true}", "success csj_show {\"isSuccess\":true}"), answers);
        // "exit" goes to the plug-ins, not to the session's "quit", so the session stops because
        // the game finished itself.
        assertTrue(game.isFinishing());
    }

    /** The answers that Unity got in the output: status, command and data of each. */
    static List<String> answers(String output) throws Exception {
        List<String> answers = new ArrayList<>();
        for (String line : output.split("\n")) {
            // Every answer is a JSON object on its own line. Other printed lines start with
            // something else.
            if (!line.startsWith("{")) continue;
            JSONObject answer = new JSONObject(line);
            // data is read with get, not getString. Its toString gives compact JSON, which is the
            // form the expected strings use.
            answers.add(answer.getString("status") + " " + answer.getString("cmd") + " " + answer.get("data"));
        }
        return answers;
    }
}
