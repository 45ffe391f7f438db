/*
 * Checks that the committed R class matches the symbol list aapt wrote. The list is read from the
 * path in the system property aapt.symbols, or target/aapt/R.txt when that is unset. Every public
 * field of R's nested classes is collected under "class/name", together with a reverse map from
 * int ids to their owners. Each R.txt line is then compared against these maps, and every mismatch
 * is gathered so that one failure lists them all.
 */
package com.selsatec;

import com.selsatec.app.R;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** The committed R.java agrees with the ids aapt assigned (target/aapt/R.txt). */
public class RConsistencyTest {
    @Test
    public void aaptAssignmentAgreesWithCommittedR() throws Exception {
        File txt = new File(System.getProperty("aapt.symbols", "target/aapt/R.txt"));
        Map<String, Object> committed = new HashMap<>();
        Map<Integer, String> byId = new HashMap<>();
        for (Class<?> c : R.class.getDeclaredClasses()) {
            for (Field f : c.getFields()) {
                Object v = f.get(null);
                committed.put(c.getSimpleName() + "/" + f.getName(), v);
                // Styleable int fields are indexes into styleable arrays, not resource ids, so
                // they are kept out of byId where they would collide with real ids.
                if (v instanceof Integer && !c.getSimpleName().equals("styleable"))
                    byId.put((Integer) v, c.getSimpleName() + "/" + f.getName());
            }
        }
        List<String> problems = new ArrayList<>();
        for (String line : Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8)) {
            // Lines have the form "type class name value". Limiting the split to 4 keeps an array
            // value such as "{ 0x7f010001, 0x7f010002 }" whole in p[3].
            String[] p = line.split(" ", 4);
            String key = p[1] + "/" + p[2];
            Object mine = committed.get(key);
            if (p[0].equals("int[]")) {
                // The brace-and-space strip turns "{ 0x7f010001, 0x7f010002 }" into
                // "0x7f010001,0x7f010002". The committed array is rendered the same way in
                // lowercase hex, so it matches only when the order is identical. An empty array
                // renders as "", and an array missing from R renders as null.
                String want = p[3].replaceAll("[{} ]", "");
                String have = mine == null ? null : Arrays.stream((int[]) mine)
                        .mapToObj(i -> "0x" + Integer.toHexString(i)).reduce((x, y) -> x + "," + y).orElse("");
                if (!want.equals(have)) problems.add(key + " aapt=" + want + " R=" + have);
                continue;
            }
            // Integer.decode accepts the 0x prefix that R.txt writes.
            int id = Integer.decode(p[3]);
            if (mine != null) {
                if ((Integer) mine != id) problems.add(key + " aapt=0x" + Integer.toHexString(id)
                        + " R=0x" + Integer.toHexString((Integer) mine));
            } else {
                // A symbol that aapt lists but R lacks is reported only when its id is already
                // taken by some other field of R.
                String owner = byId.get(id);
                if (owner != null) problems.add(key + " (not in R) took 0x" + Integer.toHexString(id)
                        + " which R gives to " + owner);
            }
        }
        assertTrue(String.join("\n", problems), problems.isEmpty());
    }
}
