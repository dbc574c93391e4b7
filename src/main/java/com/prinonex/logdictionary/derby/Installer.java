/*
 * Decides how the log dictionary starts when the module is restored. If the offline mnemonics file
 * already exists in the working directory's resources folder, the lookup is loaded from it;
 * otherwise the connection manager rebuilds that file from the database.
 */
package com.prinonex.logdictionary.derby;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

    /**
     * This method is called immediately after this module was enabled
     * "restored" during IDE start.
     *
     */
    @Override
    public void restored() {

        LogDictionaryConnectionManager logManager = LogDictionaryConnectionManager.getInstance();

        File logMnemonicsFile = new File(System.getProperty("user.dir")+"/resources", LogDictionaryConnectionManager.MNEMONICS_LOOKUP_FILE_NAME);

        // Links are not followed, so a dangling symbolic link with the file's name still counts as
        // present.
        boolean exists = Files.exists(logMnemonicsFile.toPath(), LinkOption.NOFOLLOW_LINKS);

        if (exists) {
            logManager.initConnection(false);
        } else {

            logManager.initConnection(true);
        }
    }

}
