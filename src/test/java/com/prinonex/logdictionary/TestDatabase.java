package com.prinonex.logdictionary;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.derby.tools.ij;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Makes a Derby database from the shipped schema with Derby's ij and fills one table with rows.
 */
public final class TestDatabase {

    public static void create(String url, String insertRows) throws Exception {
        try (Connection con = DriverManager.getConnection(url + ";create=true");
                InputStream schema = new FileInputStream("src/main/sql/well_log_schema.sql")) {
            assertEquals(0, ij.runScript(con, schema, "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
            con.createStatement().executeUpdate(insertRows);
        }
    }

    /**
     * Makes dir the working folder, as the platform's start folder is, and with rows given makes
     * its Well_Log_Mnemonics/Well_Log_DB holding them.
     */
    public static void workingFolder(Path dir, String rows) throws Exception {
        System.setProperty("user.dir", dir.toString());
        System.setProperty("derby.system.home", dir.resolve("Well_Log_Mnemonics").toString());
        if (rows != null) {
            create("jdbc:derby:Well_Log_DB", "INSERT INTO WELL_LOG_MNEMONICS_TABLE VALUES " + rows);
        }
    }
}
