package com.prinonex.logdictionary.derby;

import com.prinonex.logdictionary.TestDatabase;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.SharedClassObject;

import static org.junit.jupiter.api.Assertions.*;

class MissingDatabaseTest {

    @Test
    void startWithoutDatabaseFolderOpensNoConnection(@TempDir Path work) throws Exception {
        TestDatabase.workingFolder(work, null);
        SharedClassObject.findObject(Installer.class, true).restored();

        LogDictionaryConnectionManager manager = LogDictionaryConnectionManager.getInstance();
        assertFalse(manager.isConnected());
        assertNull(manager.getConnection());
        assertFalse(Files.exists(work.resolve("resources")));
    }
}
