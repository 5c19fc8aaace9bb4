/*
 * Exercises ImageAdView and two helpers, HttpRequest and LocalStorage, against an AdServer on the
 * loopback. The main test shows an ad and waits for the image to load and the first report to
 * arrive. It then taps the image and the close mark, checking the opened URL, the close callbacks
 * and the second report. Other tests check transform's corner rounding, that HTTP failures reach
 * onFailure with a status or -1, and the defaults LocalStorage returns for unstored keys.
 */
package com.ellevan.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ellevan.SdkTest;
import com.ellevan.sdk.http.HttpCallback;
import com.ellevan.sdk.http.HttpRequest;
import com.ellevan.sdk.main.activity.view.ImageAdView;
import com.ellevan.sdk.main.data.Constants;
import com.ellevan.sdk.main.module.ADModel;
import com.ellevan.sdk.util.LocalStorage;
import com.ellevan.stubs.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageAdViewTest extends SdkTest {

    @Test
    public void imageLoadsThenCloseMarkAndTapsReachTheListener() throws Exception {
        // No DES key is given; this test uses the server only for the image and the reports.
        AdServer server = new AdServer(null);
        // Reports are posted to ADURL, so pointing it at the server lets the test read them from
        // server.reports.
        Constants.ADURL = server.url("/ad");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ADModel ad = new ADModel();
            ad.setId("ad-9");
            ad.setContentUrl(server.url("/image.png"));
            ad.setClickUrl("https://ads.example/click");
            List<String> closes = new ArrayList<>();
            List<ImageAdView> loaded = new ArrayList<>();
            ImageAdView view = new ImageAdView(activity, ad, isClose -> closes.add("close " + isClose));
            view.setOnLoaded(loaded::add);
            activity.setContentView(view);
            // The close mark starts invisible; the await shows it turns visible once the image has
            // loaded and the first report has arrived.
            View closeMark = view.findViewById(400001);
            assertEquals(View.INVISIBLE, closeMark.getVisibility());
            await(() -> closeMark.getVisibility() == View.VISIBLE && server.reports.size() == 1);
            assertEquals(Arrays.asList(view), loaded);

            View image = view.findViewById(400000);
            // Tapping the image starts an activity for the click URL, and the close listener is
            // also called with true.
            image.performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://ads.example/click", opened.getDataString());
            closeMark.performClick();
            // There are two close true entries: one from the image tap and one from the close
            // mark.
            assertEquals(Arrays.asList("close true", "close true"), closes);
            await(() -> server.reports.size() == 2);
            // Report actions in order: 1 after the image loaded, 2 after the taps, and the second
            // report carries the ad id.
            assertEquals(Arrays.asList(1, 2), Arrays.asList(server.reports.get(0).getInt("action"),
                    server.reports.get(1).getInt("action")));
            assertEquals("ad-9", server.reports.get(1).getString("id"));

            // refreshLayout rebuilds the image view, so looking up the same id returns a new
            // instance.
            view.refreshLayout();
            View refreshed = view.findViewById(400000);
            assertNotSame(image, refreshed);
            // upViewDatda replaces the shown ad and detaches the previous image view, even when it
            // is given the same ad.
            view.upViewDatda(ad);
            assertFalse("the old ad is taken down", refreshed.isAttachedToWindow());
        } finally {
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transformRoundsTheCorners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The source is a solid red square, 500 by 500. After rounding, the corner pixel is fully
        // transparent while the center stays red.
        Bitmap source = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap rounded = new ImageAdView(activity).transform(source);
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(250, 250));
    }

    @Test
    public void requestFailuresReachTheCallback() throws Exception {
        AdServer server = new AdServer(null);
        List<String> failures = new ArrayList<>();
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String object) {
                failures.add("success");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                failures.add(String.valueOf(errorCode));
            }
        };
        // The server has no context for /missing, so this request fails with status 404.
        new HttpRequest<String>(null, null, reply -> reply, callback, HttpRequest.POST)
                .execute(server.url("/missing"), "{}");
        await(() -> failures.size() == 1);
        // With the server stopped, the connection itself fails, and onFailure gets -1 instead of
        // an HTTP status.
        server.stop();
        new HttpRequest<String>(null, null, reply -> reply, callback, HttpRequest.POST)
                .execute(server.url("/ad"), "{}");
        await(() -> failures.size() == 2);
        assertEquals(Arrays.asList("404", "-1"), failures);
    }

    @Test
    public void localStorageReadsUnstoredValuesAsDefaults() {
        // Keys never stored read as defaults: the given default when one is passed, otherwise 0
        // for ints and an empty string for strings.
        LocalStorage storage = LocalStorage.getInstance(Robolectric.buildActivity(Activity.class).get());
        assertTrue(storage.getBoolean("NONE", true));
        assertEquals(0, storage.getInt("NONE"));
        assertEquals(-1, storage.getInt("NONE", -1));
        assertEquals("", storage.getString("NONE"));
    }
}
