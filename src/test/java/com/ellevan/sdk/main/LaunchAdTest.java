/*
 * Tests LaunchActivity, the launch ad screen, against an AdServer. A first launch has no stored
 * ad, so it closes at once and fetches and stores one; a later launch can then show it. Before
 * each test the server is started and set as Constants.ADURL, and debug is on so replies come
 * unencrypted. The SDK also counts as initialized, launch ads are on with a launchTime of 1, and
 * POPUPTIME is 0 so an ad is due. The tests cover the countdown and its result code, a tap, types
 * 2 and 3, the cases that close at once, the stored flag used without SDK init, and an encrypted
 * reply.
 */
package com.ellevan.sdk.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;

import com.ellevan.SdkTest;
import com.ellevan.sdk.main.activity.view.LaunchActivity;
import com.ellevan.sdk.main.activity.view.TimerView;
import com.ellevan.sdk.main.data.Constants;
import com.ellevan.sdk.main.data.DownLoadImage;
import com.ellevan.sdk.main.data.UserData;
import com.ellevan.sdk.sdkcommon.AdConfig;
import com.ellevan.sdk.util.DESCoder;
import com.ellevan.sdk.util.LocalStorage;
import com.ellevan.stubs.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchAdTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    private void startServer(String desKey) throws Exception {
        // The key is null except in the encryption test, which restarts the server with one.
        server = new AdServer(desKey);
        Constants.ADURL = server.url("/ad");
    }

    @Before
    public void initSdk() throws Exception {
        startServer(null);
        // DEBUG 1 makes requests ask for debug replies, so the server answers in plain JSON
        // instead of encrypting.
        Constants.DEBUG = 1;
        AdConfig.IS_INIT_SDK = true;
        AdConfig.isLaunchAd = true;
        AdConfig.launchTime = 1;
        // A POPUPTIME of 0 makes an ad due at once; closesAtOnceWhenTheAdIsNotDue shows that
        // MAX_VALUE or an unset value closes the screen instead.
        LocalStorage.getInstance(app).putInt("POPUPTIME", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private LaunchActivity launch(int type) {
        // The ad type goes in the type extra; types 1, 2 and 3 behave differently in the tests
        // below.
        Intent intent = new Intent(app, LaunchActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /** A first launch has nothing to show: it closes, and stores the ad it asked for. */
    private void storeAd(int type) {
        // Waiting for a local image means the download has finished; TYPE then holds the type that
        // was requested.
        assertTrue(launch(type).isFinishing());
        await(() -> !DownLoadImage.getLocalImage(app).isEmpty());
        assertEquals(type, LocalStorage.getInstance(app).getInt("TYPE"));
    }

    private boolean reported(int action) {
        // optInt reads 0 for a report without an action, which never matches the actions 1 and 2
        // checked here.
        return server.reports.stream().anyMatch(r -> r.optInt("action") == action);
    }

    @Test
    public void storedAdShowsWithCountdownAndClosesWithItsType() {
        // With launchTime 1 the shown ad ends by itself. Report 1 is sent, and the activity
        // finishes with a result code equal to the type. There is no report 2 because nothing was
        // tapped.
        storeAd(1);
        LaunchActivity activity = launch(1);
        assertFalse(activity.isFinishing());
        await(() -> reported(1) && activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(reported(2));
    }

    @Test
    public void tapClosesReportsAndOpensTheClickUrl() {
        storeAd(1);
        // A long countdown keeps the ad on screen until the tap.
        AdConfig.launchTime = 30;
        LaunchActivity activity = launch(1);
        // The shown launch also fetches the next ad. ID becoming ad-2 shows that ad was stored,
        // while ad-1 is the one on screen.
        await(() -> "ad-2".equals(LocalStorage.getInstance(app).getString("ID")));
        // Tapping this view finishes the activity and opens the click URL with ACTION_VIEW.
        activity.findViewById(2000010).performClick();
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.example/click", opened.getDataString());
        await(() -> reported(2));
        assertTrue("the ad shown, not the one just stored", server.reports.stream()
                .anyMatch(r -> r.optInt("action") == 2 && r.optString("id").equals("ad-1")));
    }

    @Test
    public void storedAdOfAnotherTypeCloses() {
        storeAd(2);
        // A stored type 2 ad is not shown: the launch of type 2 also finishes at once.
        assertTrue(launch(2).isFinishing());
    }

    @Test
    public void countdownShowsItsCountAndRestartsAfterAStop() {
        TimerView timer = new TimerView(app);
        List<Boolean> ends = new ArrayList<>();
        timer.setOnTimerEnd(ends::add);
        // Before it runs, the timer draws its count as 3S.
        timer.setTimer(3);
        Canvas canvas = new Canvas();
        timer.draw(canvas);
        assertEquals("3S", shadowOf(canvas).getDrawnTextEvent(0).text);
        timer.setSpeed(10);
        timer.starProgress();
        // Starting, stopping, setting 2 and starting again must still lead to an end, so
        // stopProgress leaves the timer able to restart.
        timer.stopProgress();
        timer.setTimer(2);
        timer.starProgress();
        await(() -> ends.size() == 1);
    }

    @Test
    public void typeThreeOpensTheClickUrlWithTheAppsParameters() {
        storeAd(3);
        UserData.APPID = "app7";
        LaunchActivity activity = launch(3);
        assertTrue(activity.isFinishing());
        // Type 3 does not show the ad. The launch finishes and opens the click URL with appId,
        // debug and param appended.
        assertEquals("https://ads.example/click?appId=app7&debug=1&param=com.XiYou.ArcadeRaiden",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void closesAtOnceWhenTheAdIsNotDue() {
        LocalStorage storage = LocalStorage.getInstance(app);
        // MAX_VALUE puts the popup time out of reach. Removing the key shows that an unset time
        // also closes, and isLaunchAd false closes even when an ad is due.
        storage.putInt("POPUPTIME", Integer.MAX_VALUE);
        assertTrue("popup time not reached", launch(1).isFinishing());
        app.getSharedPreferences("ellevan_sdk", 0).edit().remove("POPUPTIME").commit();
        assertTrue("popup time unset", launch(1).isFinishing());
        storage.putInt("POPUPTIME", 0);
        AdConfig.isLaunchAd = false;
        assertTrue("ad switched off", launch(1).isFinishing());
        // None of these launches contacted the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void withoutSdkInitTheStoredFlagAndCountdownDecide() {
        AdConfig.IS_INIT_SDK = false;
        // Without SDK init the launch relies on what earlier runs stored, and with nothing stored
        // it closes.
        assertTrue("nothing stored", launch(1).isFinishing());
        AdConfig.IS_INIT_SDK = true;
        AdConfig.launchTime = 30;
        storeAd(1);
        AdConfig.IS_INIT_SDK = false;
        AdConfig.launchTime = 1;
        // With the ISLAUNCHAD flag and the ad stored by the initialized run, the ad shows even
        // though IS_INIT_SDK is false.
        assertFalse("stored flag and ad", launch(1).isFinishing());
        LocalStorage.getInstance(app).putBoolean("ISLAUNCHAD", false);
        assertTrue("stored flag off", launch(1).isFinishing());
        // Only storeAd's launch requested an ad; the launches without SDK init never contacted the
        // server.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void encryptedReplyIsDecrypted() throws Exception {
        server.stop();
        // The server now encrypts under this 8-byte key, the key length DES uses. DEBUG 0 stops
        // requests from asking for plain replies.
        startServer("8bytekey");
        Constants.DEBUG = 0;
        // The app reads the same key from its manifest metadata under DESCoder.KEY_NAME. It is put
        // there for this test and removed afterwards, so other tests keep running without a key.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString(DESCoder.KEY_NAME, "8bytekey");
        try {
            storeAd(1);
            // A stored content URL equal to the server's image URL shows the reply was decrypted
            // and parsed.
            assertEquals(server.url("/image.png"), LocalStorage.getInstance(app).getString("CONTENTURL"));
        } finally {
            metaData.remove(DESCoder.KEY_NAME);
        }
    }
}
