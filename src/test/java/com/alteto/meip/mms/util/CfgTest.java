/*
 * Checks that Cfg resolves slash-separated paths from the root element, trims text, and returns
 * the default for missing paths and for values that do not parse.
 */
package com.alteto.meip.mms.util;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

public class CfgTest extends TestCase {

    public void testPathLookupAndDefaults() throws Exception {
        File f = new File("target/cfg-test.xml");
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write("<config><a><b> text </b><n>12</n><bad>x</bad><on>true</on></a><b>top</b></config>");
        w.close();
        Cfg cfg = new Cfg(f.getPath(), false);
        assertEquals("text", cfg.get("a/b", "d"));
        // "b" finds the top-level element, not a/b, because each segment descends exactly one
        // level from the root.
        assertEquals("top", cfg.get("b", "d"));
        assertEquals("d", cfg.get("a/missing", "d"));
        assertEquals("d", cfg.get("missing/b", "d"));
        assertEquals(12, cfg.getInt("a/n", 5));
        // "x" cannot be parsed as a number, so the default 5 is returned.
        assertEquals(5, cfg.getInt("a/bad", 5));
        assertEquals(7L, cfg.getLong("a/missing", 7L));
        assertTrue(cfg.getBoolean("a/on", false));
        assertTrue(cfg.getBoolean("a/missing", true));
        // An unparseable boolean reads as false rather than falling back to the default, unlike a
        // missing key at 334.
        assertFalse(cfg.getBoolean("a/bad", true));
    }
}
