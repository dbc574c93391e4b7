/*
 * Exercises the module start hook in a temporary working folder whose Derby table holds three
 * rows, checking whether the mnemonic lookup file is rebuilt or loaded and which connection the
 * shared manager then offers. The folder, the lookup file path and the singleton manager are
 * static and shared by all tests, so each start runs on the file and connection that earlier tests
 * left.
 */
package com.prinonex.logdictionary.derby;

import com.prinonex.logdictionary.TestDatabase;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.SharedClassObject;

import static org.junit.jupiter.api.Assertions.*;

class InstallerTest {

    @TempDir
    static Path work;
    static Path lookupFile;
    static LogDictionaryConnectionManager manager = LogDictionaryConnectionManager.getInstance();

    @BeforeAll
    static void makeDatabase() throws Exception {
        // The rows cover a full entry, a null category, and a blank description with a null unit
        // class, so the rebuilt file shows how each case is written.
        TestDatabase.workingFolder(work, "(1,'GR','Gamma Ray','Gamma ray log','gAPI','radioactivity'),"
                + "(2,'DEPT',NULL,'Depth','m','length'),(3,'BS','Size',' ','in',NULL)");
        lookupFile = work.resolve("resources").resolve(LogDictionaryConnectionManager.MNEMONICS_LOOKUP_FILE_NAME);
    }

    static void startModule() {
        // findObject with true creates the Installer singleton once, so each call reruns restored
        // on one instance.
        SharedClassObject.findObject(Installer.class, true).restored();
    }

    @Test
    void startWithoutLookupFileRebuildsItFromTheTable() throws Exception {
        Files.deleteIfExists(lookupFile);
        startModule();

        assertTrue(manager.isConnected());
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(lookupFile.toFile())) {
            saved.loadFromXML(in);
        }
        // Each value joins unit class, category and description with commas. DEPT's null category
        // is left out. BS gets an empty unit class field and loses its blank description.
        assertEquals("radioactivity,Gamma Ray,Gamma ray log", saved.get("GR"));
        assertEquals("length,Depth", saved.get("DEPT"));
        assertEquals(",Size", saved.get("BS"));
        assertEquals(saved, manager.getMnemonicsLookupFile());
    }

    @Test
    void startWithLookupFileLoadsIt() throws Exception {
        Files.createDirectories(lookupFile.getParent());
        Properties file = new Properties();
        // No table row would produce this value, so finding it shows the manager read the file
        // instead of rebuilding it.
        file.put("GR", "from the file");
        try (OutputStream out = new FileOutputStream(lookupFile.toFile())) {
            file.storeToXML(out, null);
        }
        startModule();

        assertEquals(file, manager.getMnemonicsLookupFile());
        assertTrue(manager.isConnected());
    }

    @Test
    void connectionForOtherModules() throws Exception {
        startModule();

        assertEquals("jdbc:derby:Well_Log_DB", manager.getDatabaseUrl());
        assertEquals(work.resolve("Well_Log_Mnemonics/Well_Log_DB").toString(), manager.getDatabaseLocation());
        ResultSet rs = manager.getConnection().createStatement()
                .executeQuery("select count(*) from " + manager.getDatabaseTableName());
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
        Connection second = manager.getConnection2();
        assertTrue(second.isValid(5));
        assertSame(second, manager.getConnection());
        manager.closeConnection();
        assertTrue(second.isClosed());
    }
}
