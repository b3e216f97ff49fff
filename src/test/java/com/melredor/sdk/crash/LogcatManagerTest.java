/*
 * Checks that, with ML_RecordLog on, the app's own log lines end up in LogcatManager's dated dump
 * file under a crashLog directory. Robolectric's log stream is teed into the file named by the
 * LOGCAT_SOURCE environment variable. The test then polls the dump until the init line appears.
 * The finally block restores the stream and stops the manager whatever the outcome.
 */
package com.melredor.sdk.crash;

import static org.junit.Assert.assertTrue;

import com.melredor.sdk.MLSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import qyhx.AppTest;

@RunWith(RobolectricTestRunner.class)
public class LogcatManagerTest extends AppTest {

    /**
     * A file that does not exist yet reads as empty, so the poll can start before the dump is
     * created. An IOException is rethrown unchecked so the helper fits inside the lambda.
     */
    static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void recordLogWritesTheAppsLogLinesToCrashLog() throws Exception {
        int pid = (int) ProcessHandle.current().pid();
        ShadowProcess.setPid(pid); // the app's process is this JVM, as stubs/bin/logcat reports it
        PrintStream console = ShadowLog.stream;
        try (OutputStream device = new FileOutputStream(System.getenv("LOGCAT_SOURCE"))) {
            // Each byte goes both to the original console and to the device file. Autoflush is on,
            // so every println line reaches the file at once.
            ShadowLog.stream = new PrintStream(new OutputStream() {
                public void write(int b) throws IOException {
                    console.write(b);
                    device.write(b);
                }
            }, true);
            MLSDK.getInstance().getSDKParams().put("ML_RecordLog", "true");
            startGame();
            File dump = new File(LogcatManager.logDirectory, "Logcat-dump" + LogcatManager.getDateFormat().format(new Date()) + ".log");
            assertTrue(dump.getPath(), dump.getParent().endsWith("/crashLog"));
            // The expected line carries the process id in both the pid and tid columns, then level
            // I, then tag QYHX. (?s) lets .* span the lines around it.
            waitUntil("the app's log line in the crash log", () -> read(dump).matches("(?s).* " + pid + " +" + pid + " I QYHX: onInitResult: ok\n.*"));
        } finally {
            // ShadowLog.stream is static, so it is put back here, and the manager is stopped, even
            // when the wait fails. Otherwise later tests in this JVM would keep writing to the
            // device file.
            ShadowLog.stream = console;
            LogcatManager.getInstance(null).stop();
        }
    }
}
