/*
 * Checks the static helpers of UtilsFacade: the analytics session and events, and crash capture
 * that logs an exception and hands it on. It also covers both paths of downloadApk and the
 * device-identity getters. downloadApk uses the platform DownloadManager when the downloads UI
 * resolves, and a direct HTTP download otherwise. Robolectric shadows supply the telephony, Wi-Fi,
 * settings and download values each getter reads. Installer launches are read from the activity
 * starts that the application records.
 */
package com.melnezo.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.apportable.activity.VerdeActivity;
import com.melnezo.components.UtilsFacade;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsFacadeTest {
    private VerdeActivity activity;
    private Application application;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
        application = activity.getApplication();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a different
     * launch.
     */
    private void assertInstallerOpened(File apk) {
        Intent installer = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    @Test
    public void sessionAndEventsReachAnalytics() {
        UtilsFacade.startSession(activity, "id1", "key1");
        UtilsFacade.logEvent("start");
        UtilsFacade.logEvent("level", "{\"n\":3}");
        UtilsFacade.logEvent("level", "not json");
        // Text that is not JSON drops the attributes but still logs the event.
        assertEquals(List.of("startSession id1 key1", "event start", "event level {\"n\":3}", "event level"), NativeShadows.log("Apsalar"));
    }

    @Test
    public void crashCaptureLogsAndHandsOn() {
        // The default handler is global, so it is restored in finally to keep the one installed
        // here out of other tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed first, so the handler set by enableFlurryCrash finds it and hands exceptions
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            UtilsFacade.enableFlurryCrash();
            RuntimeException crash = new RuntimeException("boom");
            // Calls the newly installed handler directly instead of letting a thread die.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, ShadowLog.getLogsForTag("FlurryAgent").get(0).throwable);
            // The same throwable is logged under FlurryAgent and passed on exactly once.
            assertEquals(List.of(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void downloadThroughDownloadManagerOpensInstaller() {
        Intent downloadsUi = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(
                "com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
        // Making the downloads UI resolvable is what leads downloadApk to the DownloadManager
        // path; the next test leaves it out and gets the direct download.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(downloadsUi, new ResolveInfo());
        UtilsFacade.downloadApk(activity, "http://127.0.0.1/game.apk", "Update", "New version");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request was enqueued.
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor download = manager.query(new DownloadManager.Query());
        download.moveToFirst();
        // The completion broadcast carries the id of the enqueued download, read from the first
        // row of the query.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getLong(download.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent in place for assertInstallerOpened to consume.
        String path = shadowOf(application).peekNextStartedActivity().getData().getPath();
        // The file name follows the same mwb2_update_ plus digits pattern that DownloadApk uses.
        assertTrue(path.matches(".*/Download/mwb2_update_\\d+\\.apk"));
        assertInstallerOpened(new File(path));
    }

    @Test
    public void downloadWithoutDownloadManagerSavesFileAndOpensInstaller() throws Exception {
        // A few known bytes, so the saved file can be compared byte for byte.
        byte[] apk = {'P', 'K', 3, 4, 42};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /game.apk has a handler; /missing.apk gets no file.
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The failing download opens nothing, so the later launch can only come from
            // /game.apk.
            UtilsFacade.downloadApk(activity, base + "/missing.apk", "Update", "New version");
            UtilsFacade.downloadApk(activity, base + "/game.apk", "Update", "New version");
            // Waits up to ten seconds for the background download to finish and start the
            // installer.
            NativeShadows.idleUntil(() -> shadowOf(application).peekNextStartedActivity() != null);
        } finally {
            server.stop(0);
        }
        File saved = new File(shadowOf(application).peekNextStartedActivity().getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertInstallerOpened(saved);
        // Exactly one installer launch happened, so the failed download started none.
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void deviceCallsGiveTheDeviceValues() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("China Mobile");
        assertEquals("China Mobile", UtilsFacade.getCarrierInfo(activity));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // This ANDROID_ID value makes getAndroidUDID return null, while the next one is returned
        // unchanged.
        assertNull(UtilsFacade.getAndroidUDID(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        assertEquals("1234abcd", UtilsFacade.getAndroidUDID(activity));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:12:34:56");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("02:00:00:12:34:56", UtilsFacade.getAndroidMACAddress(activity));

        // Build.SERIAL is a static field, so it is set through reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL42");
        assertEquals("SERIAL42", UtilsFacade.getAndroidIMEISerialID(activity));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        // Once a device id is set, it is returned in place of the serial.
        assertEquals("861234567890123", UtilsFacade.getAndroidIMEISerialID(activity));
    }
}
