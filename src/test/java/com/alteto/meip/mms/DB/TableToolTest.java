package com.alteto.meip.mms.DB;

import com.alteto.meip.mms.test.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import junit.framework.TestCase;

/**
 * 建表工具的命令行在空库上建一期的记录表
 */
public class TableToolTest extends TestCase {

    public void testCommandLineCreatesTablesOnEmptyDatabase() throws Exception {
        TestServer.cleanDatabase();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            TableMaintainThread.main(new String[] { "-driver", "org.mariadb.jdbc.Driver", "-url",
                    "jdbc:mariadb://localhost:3306/mms", "-user", "mms", "-pass", "mms" });
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString(), out.toString().trim().endsWith("Done"));
        List tables = TestServer.rows("show tables like 'MMS%'");
        assertEquals(tables.toString(), 6, tables.size());
    }
}
