package com.talrator.mysdk.core.billing;

import static org.junit.Assert.assertEquals;

import android.app.QueuedWork;

import com.talrator.mysdk.api.billing.IAPInfo;
import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;
import com.talrator.mysdk.core.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A payment left open because the payment app never answered, and the app stopped: in a new
 * process with the same app data, once the game hands in its biller, the purchase is settled and
 * reaches the PayCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPurchaseAfterRestartTest extends BillingRun {

    private static final String DATA = "open.purchase.data";

    private static File prefsDir() {
        return RuntimeEnvironment.getApplication().getSharedPreferencesPath("open_purchases").getParentFile();
    }

    /**
     * The first process: the player pays, the payment app never answers, the process ends and
     * leaves its preferences in the directory the test names.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class FirstProcess extends BillingRun {
        @Test
        public void thePaymentAppNeverAnswers() throws Exception {
            startGame();
            final TestBiller silent = new TestBiller("test", null);
            register(silent);
            BillerManager.INSTANCE.doBilling(new PayInfo.Builder(new IAPInfo(600, "Gold", "100 gold")).withCustomID("cp-open").build());
            StandIn.waitFor(() -> silent.payments == 1);
            QueuedWork.waitToFinish();
            for (File prefs : prefsDir().listFiles()) {
                Files.copy(prefs.toPath(), new File(System.getProperty(DATA), prefs.getName()).toPath());
            }
        }
    }

    @Test
    public void anOpenPurchaseIsSettledAfterTheRestart() throws Exception {
        File data = Files.createTempDirectory("open-purchase").toFile();
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-D" + DATA + "=" + data);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("org.junit.runner.JUnitCore");
        command.add(FirstProcess.class.getName());
        File log = File.createTempFile("first-process", ".log");
        assertEquals("see " + log, 0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor());

        // The new process starts on the same app data.
        File prefsDir = prefsDir();
        prefsDir.mkdirs();
        for (File prefs : data.listFiles()) {
            Files.copy(prefs.toPath(), new File(prefsDir, prefs.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        startGame();
        register(new TestBiller("test", ResultCode.SUCCESS));
        StandIn.waitFor(() -> !results.isEmpty());
        assertEquals(ResultCode.SUCCESS, results.get(0).getResultCode());
        assertEquals("cp-open", results.get(0).getPayInfo().getCustomID());
    }
}
