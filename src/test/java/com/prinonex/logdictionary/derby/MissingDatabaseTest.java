/*
 * Starts the module in a working folder without a usable database and expects no connection. The
 * first start has no database folder at all. The second has an empty database folder beside an
 * existing lookup file.
 */
package com.prinonex.logdictionary.derby;

import com.prinonex.logdictionary.TestDatabase;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.SharedClassObject;

import static org.junit.jupiter.api.Assertions.*;

class MissingDatabaseTest {

    @Test
    void startWithoutUsableDatabaseOpensNoConnection(@TempDir Path work) throws Exception {
        TestDatabase.workingFolder(work, null);
        SharedClassObject.findObject(Installer.class, true).restored();

        LogDictionaryConnectionManager manager = LogDictionaryConnectionManager.getInstance();
        assertFalse(manager.isConnected());
        assertNull(manager.getConnection());
        // No resources folder means no lookup file was written when the database could not be
        // opened.
        assertFalse(Files.exists(work.resolve("resources")));

        // The folder is there but holds no database, and the lookup file is there.
        Files.createDirectories(work.resolve("Well_Log_Mnemonics/Well_Log_DB"));
        Files.createDirectories(work.resolve("resources"));
        try (OutputStream out = new FileOutputStream(work.resolve("resources/log_mnemonics.properties").toFile())) {
            new Properties().storeToXML(out, null);
        }
        SharedClassObject.findObject(Installer.class, true).restored();
        assertFalse(manager.isConnected());
        // Closing with no open connection is expected to return without throwing.
        manager.closeConnection();
    }
}
