/*
 * Checks the static lookups of LogDictionaryQueryManager on one connection, opened by the module
 * start, over a six-row table. The rows are chosen for edge cases. GR appears twice, BS has a
 * category that differs from Depth only by case and spaces, and CALI has a blank category. GR'S
 * carries a quote, written doubled in the SQL literal. All tests share the static connection and
 * only read.
 */
package com.prinonex.logdictionary.derby;

import com.prinonex.logdictionary.TestDatabase;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.SharedClassObject;

import static com.prinonex.logdictionary.derby.LogDictionaryQueryManager.*;
import static org.junit.jupiter.api.Assertions.*;

class LogDictionaryQueryManagerTest {

    @TempDir
    static Path work;
    static Connection conn;

    @BeforeAll
    static void startModule() throws Exception {
        TestDatabase.workingFolder(work, "(1,'GR','Gamma Ray','Gamma ray log','gAPI','radioactivity'),"
                + "(2,'GR','Gamma Ray','Gamma ray, second run','gAPI','radioactivity'),"
                + "(3,'DEPT','Depth','Measured depth','m','length'),(4,'BS',' depth ','Bit size','in','length'),"
                + "(5,'CALI',' ','Caliper','in','length'),(6,'GR''S','Gamma Ray','Spectral gamma ray','API','radioactivity')");
        SharedClassObject.findObject(Installer.class, true).restored();
        conn = LogDictionaryConnectionManager.getInstance().getConnection();
    }

    @Test
    void categoryAndDescription() throws Exception {
        assertArrayEquals(new String[]{"Depth", "Measured depth"}, getCategoryAndDescription(conn, "DEPT"));
    }

    @Test
    void categoryAndUnitClass() throws Exception {
        // Spaces around the mnemonic are ignored.
        assertArrayEquals(new String[]{"Depth", "length"}, getCategoryAndUnitClass(conn, " DEPT "));
    }

    @Test
    void units() throws Exception {
        assertEquals("m", getUnits(conn, "DEPT"));
    }

    @Test
    void categoryForMnemonicInAllForms() throws Exception {
        assertEquals("Depth", getCategoryForMnemonic(conn, "DEPT"));
        try (Statement stmt = getStatement(conn)) {
            assertEquals("Gamma Ray", getCategoryForMnemonic(conn, stmt, "GR"));
            assertEquals("Depth", getCategoryForMnemonic(conn, "DEPT", stmt));
        }
        // A mnemonic with no row, here NONE, is left out of the map rather than mapped to null.
        assertEquals(Map.of("DEPT", "Depth", "GR", "Gamma Ray"),
                getCategoryForMnemonic(conn, new ArrayList<>(List.of("DEPT", "GR", "NONE"))));
    }

    @Test
    void mnemonicsForCategory() {
        // Only DEPT matches. BS's category ' depth ' is not equal to Depth, so matching is exact.
        assertArrayEquals(new String[]{"DEPT"}, getMnemonicsForCategory(conn, "Depth"));
        assertEquals(0, getMnemonicsForCategory(conn, "None").length);
    }

    @Test
    void mnemonicsForUnitClassAreDistinct() {
        // Set.of throws on duplicate elements, so a second GR from the two GR rows would fail the
        // call.
        assertEquals(Set.of("GR", "GR'S"), Set.of(getMnemonicsForUnitClass(conn, "radioactivity")));
    }

    @Test
    void unitCategoriesDropRepeatsDifferingInCaseOrSpaces() throws Exception {
        List<?> categories = getUnitCategories(conn);
        Set<String> normalized = new TreeSet<>();
        for (Object category : categories) {
            normalized.add(((String) category).trim().toLowerCase());
        }
        // The six categories reduce to three after trimming and lower-casing. A size of three
        // shows that Depth and ' depth ' come back once between them, and the three Gamma Ray rows
        // come back once.
        assertEquals(Set.of("gamma ray", "depth", ""), normalized);
        assertEquals(3, categories.size());
    }

    @Test
    void unitsForCategoryAreDistinct() {
        assertEquals(Set.of("gAPI", "API"), Set.copyOf(getUnitsForCategory(conn, "Gamma Ray")));
    }

    @Test
    void unitClass() {
        assertEquals("length", getUnitClass(conn, "Depth"));
        // A blank category gives an empty string, though CALI's row with a blank category holds
        // length.
        assertEquals("", getUnitClass(conn, " "));
    }

    @Test
    void wholeTable() throws Exception {
        ResultSet all = getAllRecords(conn);
        int rows = 0;
        while (all.next()) {
            rows++;
        }
        assertEquals(6, rows);
        assertEquals(6, all.getMetaData().getColumnCount());
        ResultSet catDesc = getResultForCategoryAndDescription(conn);
        // last() needs a scrollable result set, and its row number 6 shows every row is returned,
        // duplicates included.
        assertTrue(catDesc.last());
        assertEquals(6, catDesc.getRow());
        assertEquals("UNIT_CATEGORY", catDesc.getMetaData().getColumnName(1));
        assertEquals("DESCRIPTION", catDesc.getMetaData().getColumnName(2));
    }

    @Test
    void unknownMnemonic() throws Exception {
        // An unknown mnemonic gives an array of two nulls here but null from the other lookups.
        assertArrayEquals(new String[2], getCategoryAndDescription(conn, "NONE"));
        assertNull(getCategoryAndUnitClass(conn, "NONE"));
        assertNull(getUnits(conn, "NONE"));
        assertNull(getCategoryForMnemonic(conn, "NONE"));
    }

    @Test
    void blankCategoryIsReplaced() throws Exception {
        // CALI's blank category is replaced by the second value of each pair, its description or
        // its unit class.
        assertArrayEquals(new String[]{"Caliper", "Caliper"}, getCategoryAndDescription(conn, "CALI"));
        assertArrayEquals(new String[]{"length", "length"}, getCategoryAndUnitClass(conn, "CALI"));
    }

    @Test
    void quotedMnemonic() throws Exception {
        // A mnemonic already wrapped in quotes, with any inner quote doubled, matches as the bare
        // mnemonic.
        assertEquals("Depth", getCategoryAndDescription(conn, "'DEPT'")[0]);
        assertEquals("API", getUnits(conn, "'GR''S'"));
        assertEquals("Gamma Ray", getCategoryForMnemonic(conn, "GR'S"));
    }

    @Test
    void lookupsCloseTheirStatements() throws Exception {
        List<Statement> opened = new ArrayList<>();
        // The proxy forwards every call to the shared connection and records each Statement it
        // returns, prepared ones included.
        Connection tracked = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    Object result = method.invoke(conn, args);
                    if (result instanceof Statement) {
                        opened.add((Statement) result);
                    }
                    return result;
                });
        getCategoryAndDescription(tracked, "DEPT");
        getCategoryAndUnitClass(tracked, "DEPT");
        getCategoryAndUnitClass(tracked, "NONE");
        getUnits(tracked, "DEPT");
        getUnitCategories(tracked);
        getUnitsForCategory(tracked, "Depth");
        getUnitClass(tracked, "Depth");
        // The seven lookups open seven statements in all, and each must be closed, also on the
        // path for an unknown mnemonic.
        assertEquals(7, opened.size());
        for (Statement statement : opened) {
            assertTrue(statement.isClosed());
        }
    }
}
