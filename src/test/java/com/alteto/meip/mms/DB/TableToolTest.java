/*
 * Runs the table-maintenance command line twice against an emptied database. It checks that the
 * first run creates exactly this period's MMS tables. It also checks that a second run over the
 * existing tables still finishes with "Done".
 */
package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.client.MMSUtil;
import com.alteto.meip.mms.test.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * 建表工具的命令行在空库上建一期的记录表
 */
public class TableToolTest extends TestCase {

    public void testCommandLineCreatesThisPeriodsTablesOnEmptyDatabaseAndRunsAgain() throws Exception {
        TestServer.cleanDatabase();
        // The tool's stdout must end in "Done".
        assertTrue(runTool().endsWith("Done"));
        List tables = TestServer.rows("show tables like 'MMS%'");
        List expected = new ArrayList(Arrays.asList(MMSUtil.getAllTableName()));
        // Both lists are sorted, so the comparison does not depend on the order in which the
        // database lists its tables.
        Collections.sort(tables);
        Collections.sort(expected);
        assertEquals(expected, tables);
        assertTrue(runTool().endsWith("Done"));
    }

    /**
     * Swaps System.out for a buffer while TableMaintainThread.main runs. The finally block puts
     * the real stream back even if main throws, so later output is not lost.
     */
    private static String runTool() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            TableMaintainThread.main(new String[] { "-driver", "org.mariadb.jdbc.Driver", "-url",
                    "jdbc:mariadb://localhost:3306/mms", "-user", "mms", "-pass", "mms" });
        } finally {
            System.setOut(stdout);
        }
        return out.toString().trim();
    }
}
