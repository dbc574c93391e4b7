/*
 * Runs a Derby network server on localhost port 1527 with its system home in a temporary folder.
 * It creates welllogdb there from the shipped schema with two rows and reads them through a
 * Well_Log_Dictionary_Lookup built with no arguments. It checks the row order, that the result set
 * scrolls and is updatable, and that closing a result set closes its statement.
 */
package com.prinonex.logdictionary.util;

import com.prinonex.logdictionary.TestDatabase;
import java.net.InetAddress;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class Well_Log_Dictionary_LookupTest {

    @Test
    void readsEveryRowThroughTheNetworkServer(@TempDir Path home) throws Exception {
        System.setProperty("derby.system.home", home.toString());
        NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), 1527);
        server.start(null);
        try {
            // Pings up to 50 times, 200 ms apart, about 10 seconds in all, until the server
            // answers. Failed pings are swallowed, and after the last one the run carries on.
            for (int i = 0; i < 50; i++) {
                try {
                    server.ping();
                    break;
                } catch (Exception notYetUp) {
                    Thread.sleep(200);
                }
            }
            TestDatabase.create("jdbc:derby://localhost:1527/welllogdb", "INSERT INTO WELL_LOG_MNEMONICS VALUES "
                    + "(1,'GR','Gamma Ray','Gamma ray log','gAPI','radioactivity'),(2,'DEPT','Depth','Measured depth','m','length')");

            Well_Log_Dictionary_Lookup lookup = new Well_Log_Dictionary_Lookup();
            ResultSet first = lookup.getResultForCategoryAndDescription();
            Statement firstStatement = first.getStatement();
            first.close();
            assertTrue(firstStatement.isClosed());
            ResultSet rs = lookup.getResultForCategoryAndDescription();
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getString("UNIT_CATEGORY") + "|" + rs.getString("DESCRIPTION"));
            }
            assertEquals(List.of("Gamma Ray|Gamma ray log", "Depth|Measured depth"), rows);
            // After the loop has run past the last row, previous() goes back to Depth, which needs
            // a scrollable result set.
            assertTrue(rs.previous());
            assertEquals("Depth", rs.getString(1));
            assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
            assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
            rs.close();
            // Both calls used one connection: its session and the one asking are all that is open.
            assertTrue(server.getRuntimeInfo().contains("# Active Sessions : 2"));
        } finally {
            // Shutting down in finally frees port 1527 even when an assertion fails.
            server.shutdown();
        }
    }
}
