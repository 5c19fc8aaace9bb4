/*
 * Shows one ImageAdView in a plain Robolectric activity against an AdServer, with no assertions.
 * It prints when the image is shown and when the ad closes, waits for the first report, taps the
 * close mark, and prints the collected reports before stopping the server.
 */
package com.ellevan.sdk.main;

import android.app.Activity;

import com.ellevan.SdkTest;
import com.ellevan.sdk.main.activity.view.ImageAdView;
import com.ellevan.sdk.main.data.Constants;
import com.ellevan.sdk.main.module.ADModel;
import com.ellevan.stubs.AdServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Shows an ImageAdView in another program's activity. Run it with: mvn test -Dtest=ShowImageAd */
public class ShowImageAd extends SdkTest {
    @Test
    public void show() throws Exception {
        AdServer server = new AdServer(null);
        // Reports are posted to ADURL, so the server collects them for the final print.
        Constants.ADURL = server.url("/ad");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADModel ad = new ADModel();
        ad.setId("ad-1");
        ad.setContentUrl(server.url("/image.png"));
        ad.setClickUrl("https://ads.example/click");
        ImageAdView view = new ImageAdView(activity, ad, isClose -> System.out.println("closed"));
        view.setOnLoaded(loaded -> System.out.println("image shown"));
        activity.setContentView(view);
        await(() -> server.reports.size() == 1);
        // 400001 is the id ImageAdViewTest uses to find the close mark.
        view.findViewById(400001).performClick();
        System.out.println("reports: " + server.reports);
        server.stop();
    }
}
