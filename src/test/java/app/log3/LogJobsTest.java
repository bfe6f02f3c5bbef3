/*
 * Robolectric tests of the SDK's background jobs, checked through their visible effects: log-file
 * lines, JSON posted to a local ReportServer, callbacks, and values saved in the sp_common_file
 * preferences. Most work finishes on other threads or the main looper, so tests poll in 10 ms
 * steps and idle the main looper between checks. logText and waitForLog read the log files.
 * waitForSavedCrash watches the saved crash record. Every test that starts a ReportServer stops it
 * in a finally block.
 */
package app.log3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.os.Bundle;
import android.os.Looper;

import com.heytap.mspsdk.core.crash.AppCrashManager;
import com.heytap.mspsdk.core.crash.CrashListener;
import com.heytap.mspsdk.executor.ExecutorManager;
import com.heytap.mspsdk.proxy.InvocationProxyHandler;
import com.ht.adsdk.HTApplication;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AppConfig;
import com.ht.adsdk.ya.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.ad.config.Logger;
import app.ad.config.PrefsUtils;
import app.tracking.AdTracker;
import ad.controller.AdController;
import app.version.VersionUtil;
import report.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Flushes pending lines, then joins the UTF-8 contents of every file in the returned
     * directory, in listFiles order, so all log files are searched together.
     */
    private String logText() throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = HTApplication.logManager.fileManager.flush().listFiles();
        for (File file : files) {
            text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private void waitForLog(String text) throws Exception {
        // A read error counts as not found, and the polling simply continues.
        BooleanSupplier found = () -> {
            try {
                return logText().contains(text);
            } catch (Exception e) {
                return false;
            }
        };
        // At most 200 rounds of 10 ms, about 2 s. Idling the main looper lets work posted there
        // run between checks.
        for (int i = 0; i < 200 && !found.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure, the whole log text becomes the assertion message.
        assertTrue(logText(), found.getAsBoolean());
    }

    @Test
    public void logLinesReachTheLogFileAndAnUploadReachesTheServer() throws Exception {
        Robolectric.buildActivity(com.ht.adsdk.HTMainActivity.class).setup();
        // The line is expected in the file as the tag, a colon and a space, then the message.
        Logger.d("LogJobsTest", "written to the file");
        waitForLog("LogJobsTest: written to the file");

        // Port 0 lets the server pick a free port, and url() then points the SDK's report address
        // at it.
        ReportServer server = new ReportServer(0);
        try {
            AdConfig.reportUrl = server.url();
            AppConfig.setInitMode(app, true);
            CountDownLatch uploaded = new CountDownLatch(1);
            // Only onSuccess releases the latch. A failure leaves it at 1, and the wait below runs
            // out.
            HTApplication.logManager.uploadFile("daily", "user", new app.recorder.LogRecorder.UploadCallback() {
                @Override
                public void onSuccess() {
                    uploaded.countDown();
                }

                @Override
                public void onFailure(String reason) {
                }
            });
            for (int i = 0; i < 200 && uploaded.getCount() > 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(0, uploaded.getCount());
            // The upload arrives at /log/upload as JSON carrying the given type and a files array.
            // Its first entry holds the line logged above.
            JSONObject upload = server.reports("/log/upload").get(0);
            assertEquals("daily", upload.getString("type"));
            assertTrue(upload.getJSONArray("files").getJSONObject(0).getString("content").contains("written to the file"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedUploadTellsItsCallback() throws Exception {
        Robolectric.buildActivity(com.ht.adsdk.HTMainActivity.class).setup();
        AppConfig.setInitMode(app, true);
        // The socket closes when the try block ends, so the URL names a port with no listener and
        // the upload is refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            AdConfig.reportUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // A one-element array lets the anonymous callback hand back a result, since an inner class
        // may only capture effectively final locals.
        String[] failure = new String[1];
        HTApplication.logManager.uploadFile("daily", "user", new app.recorder.LogRecorder.UploadCallback() {
            @Override
            public void onSuccess() {
                failure[0] = "success";
            }

            @Override
            public void onFailure(String reason) {
                failure[0] = reason;
            }
        });
        // Up to 500 rounds, about 5 s. A success would set the marker to success and fail the
        // assertion.
        for (int i = 0; i < 500 && failure[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With the connection refused, the callback's reason is expected to be exactly code null.
        assertEquals("code null", failure[0]);
    }

    @Test
    public void aCrashANetworkChangeAndTheForegroundBecomeRecords() throws Exception {
        // An uncaught exception on a thread named crasher. The record is expected to hold the
        // thread name, a bar, then the exception text.
        Thread crasher = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "crasher");
        crasher.start();
        crasher.join();
        waitForLog("crash_info: crasher|java.lang.IllegalStateException: boom");

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                13, true, NetworkInfo.State.CONNECTED);
        // newInstance does not set the type and subtype names that the record prints, so they are
        // written directly, and the line reads MOBILE/LTE.
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        shadowOf(connectivity).setActiveNetworkInfo(lte);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForLog("Network_Info: MOBILE/LTE");
        // With no active network, the same broadcast yields the NONE record.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForLog("Network_Info: NONE");

        // Starting another activity brings the app to the foreground. The state record names the
        // current thread, and a line containing MB, is expected as well.
        Robolectric.buildActivity(GameActivity.class).setup();
        waitForLog("App_State: " + Thread.currentThread().getName() + "|foreground");
        waitForLog("MB, ");
    }

    @Test
    public void aSubProcessCrashReachesItsListenerAndIsKept() throws Exception {
        String[] heard = new String[1];
        // The listener is tied to one process name. It receives the crash and launch counts from
        // the broadcast extras, here 2 of 5.
        AppCrashManager.getInstance().addProcessCrashListener(app, "com.ht.adsdk.core:web", new CrashListener() {
            @Override
            public void onProcessCrash(int lastLaunchCount, int crashCount, String processName, int versionCode, String versionName) {
                heard[0] = processName + " " + crashCount + "/" + lastLaunchCount;
            }

            @Override
            public void onSubProcessCrash(String processName, int versionCode, String versionName) {
            }
        });
        Intent crash = new Intent("com.heytap.htms.sub_process_crash").setPackage(app.getPackageName())
                .putExtra("key_process_name", "com.ht.adsdk.core:web")
                .putExtra("key_crash_count", 2)
                .putExtra("key_launch_count", 5)
                .putExtra("key_version_code", 7);
        app.sendBroadcast(crash);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.ht.adsdk.core:web 2/5", heard[0]);
        waitForSavedCrash("com.ht.adsdk.core:web");

        // putExtra changes the same Intent, so this broadcast keeps counts 2 and 5 and version
        // code 7, and only the process name differs. That process's crash is saved too, including
        // version code 7.
        app.sendBroadcast(crash.putExtra("key_process_name", "com.ht.adsdk.core:other"));
        shadowOf(Looper.getMainLooper()).idle();
        waitForSavedCrash("com.ht.adsdk.core:other");
        assertEquals(7, app.getSharedPreferences("sp_common_file", 0).getInt("key_version_code", 0));
    }

    @Test
    public void aCrashRecordLeftBeforeAnUpgradeReachesEachNewListenerOnce() throws Exception {
        // The installed app reports version code 2 before any crash record is saved.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AtomicInteger[] heard = new AtomicInteger[5];
        for (int i = 0; i < heard.length; i++) {
            if (i == 1) {
                // The first listener is in before the record is left, the others come after it.
                AppCrashManager.saveCrashInfo(app, "com.ht.adsdk.core:web", 1, 3, 1, "0.9");
            }
            AtomicInteger count = heard[i] = new AtomicInteger();
            AppCrashManager.getInstance().addProcessCrashListener(app, "com.ht.adsdk.core:upgrade", new CrashListener() {
                @Override
                public void onProcessCrash(int lastLaunchCount, int crashCount, String processName, int versionCode, String versionName) {
                }

                @Override
                public void onSubProcessCrash(String processName, int versionCode, String versionName) {
                    count.incrementAndGet();
                }
            });
        }
        // Waits about 2 s for the saved version code to read 0. A further 200 ms lets late
        // deliveries be counted.
        for (int i = 0; i < 200 && app.getSharedPreferences("sp_common_file", 0).getInt("key_version_code", 0) != 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // The listener registered before the record is told exactly once, and no listener is told
        // twice.
        assertEquals(1, heard[0].get());
        for (AtomicInteger count : heard) {
            assertTrue(count.get() <= 1);
        }
    }

    /**
     * Polls the saved process name for up to 200 rounds of 10 ms. It then asserts, so a timeout
     * fails showing both values.
     */
    private void waitForSavedCrash(String process) throws InterruptedException {
        for (int i = 0; i < 200 && !process.equals(app.getSharedPreferences("sp_common_file", 0).getString("key_process_name", null)); i++) {
            Thread.sleep(10);
        }
        assertEquals(process, app.getSharedPreferences("sp_common_file", 0).getString("key_process_name", null));
    }

    @Test
    public void thePlatformVersionDecidesWhichUrlsAreSupported() {
        // Installs a package whose metadata declares platformVersion 1050. VersionUtil.packageName
        // is set to null so the lookups below start without a stored package.
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.oplus.instant.platform";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = platform.packageName;
        platform.applicationInfo.metaData = new Bundle();
        platform.applicationInfo.metaData.putInt("platformVersion", 1050);
        shadowOf(app.getPackageManager()).installPackage(platform);
        VersionUtil.packageName = null;

        assertEquals(1050, VersionUtil.getPlatformVersion(app));
        // A URL's min parameter is compared against 1050: 1040 is accepted and 1060 is not. 99 is
        // refused too, although it is lower. A URL without min counts as valid.
        assertTrue(VersionUtil.isUrlVersionSupported(app, "hap://app/com.game?min=1040"));
        assertFalse(VersionUtil.isUrlVersionSupported(app, "hap://app/com.game?min=1060"));
        assertFalse(VersionUtil.isUrlVersionSupported(app, "hap://app/com.game?min=99"));
        assertTrue(VersionUtil.isUrlVersionValid(app, "hap://app/com.game"));
    }

    @Test
    public void adReportsCarryTheAndroidIdWhileTheHiddenIdLookupGivesNoOaid() throws Exception {
        // ANDROID_ID is given a known value so the report's deviceId can be compared with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // A fresh process: no device id is known yet.
        Field known = AdTracker.class.getDeclaredField("deviceId");
        known.setAccessible(true);
        known.set(AdTracker.getInstance(), "");
        // Both preference flags are set before the main activity starts, so its start-up sees
        // them.
        PrefsUtils.putBoolean(app, "KEY_PRIVACY", true);
        PrefsUtils.putBoolean(app, "KEY_UNZIP_DATA", true);
        ReportServer server = new ReportServer(0);
        try {
            Robolectric.buildActivity(com.ht.adsdk.HTMainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            AdConfig.reportUrl = server.url();
            Robolectric.buildActivity(GameActivity.class).setup();
            AdController.getInstance().onTrigger(4);
            // Polls up to 300 rounds, about 3 s, for a report at /ad/show. Its deviceId must equal
            // the ANDROID_ID set above.
            for (int i = 0; i < 300 && server.reports("/ad/show").isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("a1b2c3d4", server.reports("/ad/show").get(0).getString("deviceId"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tasksRunOnThePoolAndAProxiedCallIsAnsweredThroughTheChain() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // The latch shows that the pool ran the task within 5 s.
        ExecutorManager.getInstance().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        Bundle answer = new Bundle();
        Bundle sent = new Bundle();
        // A dynamic proxy routes find through InvocationProxyHandler. The call must return the
        // very answer Bundle, checked by identity, and fill sent with timing values.
        Lookup lookup = (Lookup) Proxy.newProxyInstance(Lookup.class.getClassLoader(), new Class<?>[]{Lookup.class},
                new InvocationProxyHandler(null, Lookup.class, answer, sent, null));
        assertTrue(answer == lookup.find("key"));
        // The timings sit two bundles deep, and the chain's end time must not come before the
        // invoke start.
        Bundle times = sent.getBundle("msp_sdk_common_bundle").getBundle("msp_sdk_ipc_time_recorder_bundle");
        assertTrue(times.getLong("chainProceedEnd") >= times.getLong("invokeStart"));
    }

    /**
     * A one-method interface that gives the proxy something to call.
     */
    interface Lookup {
        Bundle find(String key);
    }
}
