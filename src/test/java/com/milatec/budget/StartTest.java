/*
 * Starts MainFrame in a separate JVM with the same class path, in a new empty directory. The test
 * passes if budgetdb/budget.mv.db appears there and the process is still running two seconds
 * later.
 */
package com.milatec.budget;

import static org.junit.Assert.assertTrue;

import com.milatec.pf.framework.systemmanager.MainFrame;

import java.io.File;

import org.junit.Test;

/**
 * README's start without any setting: the main window opens over a new database under the working directory
 */
public class StartTest {
    @Test
    public void startsWithTheDefaultDatabase() throws Exception {
        // The unique temp file is deleted and its name reused as a fresh directory.
        File dir = File.createTempFile("budgetstart", "");
        dir.delete();
        dir.mkdirs();
        Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), MainFrame.class.getName()).directory(dir)
                .redirectErrorStream(true).redirectOutput(new File(dir, "start.log")).start();
        try {
            File db = new File(dir, "budgetdb/budget.mv.db");
            // Waits at most 600 × 50 ms = 30 s, ending early once the file appears or the process
            // exits.
            for (int i = 0; i < 600 && !db.exists() && start.isAlive(); i++)
                Thread.sleep(50);
            // The extra two seconds let a start that fails right after creating the file show up
            // as a dead process.
            Thread.sleep(2000);
            assertTrue(db.exists());
            assertTrue(start.isAlive());
        } finally {
            // Destroying the process in finally keeps the child JVM from outliving a failed
            // assert.
            start.destroy();
        }
    }
}
