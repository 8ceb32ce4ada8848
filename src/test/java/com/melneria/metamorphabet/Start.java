package com.melneria.metamorphabet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The start (see README): launches the app on its host and steps -Dframes frames, applying the
 * touches of -Dscript=FILE. It prints the module shown and, for a letter, its phase, when they change.
 * Run with: mvn -q test -Dtest=Start -Dframes=600 -Dscript=examples/title.txt
 * -Dletter=K starts as if the app had last been left on letter K (saved progress).
 * Its name does not end in Test, so the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        int frames = Integer.getInteger("frames", 300);
        String script = System.getProperty("script", "");
        List<String[]> steps = script.isEmpty() ? Collections.emptyList()
                : Host.parseScript(Files.readAllLines(Paths.get(script)));
        Host host = new Host(System.getProperty("letter"));
        String key = null;
        String phase = null;
        for (int f = 0; f < frames; f++) {
            for (String[] s : steps) {
                if (Integer.parseInt(s[0]) != f) continue;
                int pointer = s[1].equals("up") ? (s.length > 2 ? Integer.parseInt(s[2]) : 0)
                        : (s.length > 4 ? Integer.parseInt(s[4]) : 0);
                switch (s[1]) {
                    case "down": host.down(pointer, Float.parseFloat(s[2]), Float.parseFloat(s[3])); break;
                    case "move": host.move(pointer, Float.parseFloat(s[2]), Float.parseFloat(s[3])); break;
                    case "up": host.up(pointer); break;
                    default: throw new IllegalArgumentException("unknown touch: " + String.join(" ", s));
                }
                System.out.println("frame " + f + ": touch " + String.join(" ", s).substring(s[0].length() + 1));
            }
            host.frame();
            if (!Objects.equals(key, host.moduleKey()) || !Objects.equals(phase, host.phase())) {
                key = host.moduleKey();
                phase = host.phase();
                System.out.println("frame " + f + ": module " + key + (phase == null ? "" : ", phase " + phase));
            }
        }
    }
}
