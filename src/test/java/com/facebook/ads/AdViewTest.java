/*
 * Robolectric tests of the AdView banner. Each test listens through an AdListener that records
 * every callback as a string in heard, so the assertions check both which callbacks came and their
 * order. The tests cover a load followed by attaching the view, a destroy before the first load,
 * the refused interstitial size and an empty placement id.
 */
package com.facebook.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and an
     * empty heard list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    private AdListener recorder() {
        return new AdListener() {
            @Override public void onAdLoaded(Ad ad) { heard.add("loaded"); }
            @Override public void onError(Ad ad, AdError error) { heard.add("error: " + error.getErrorMessage()); }
            @Override public void onAdClicked(Ad ad) { heard.add("clicked"); }
            @Override public void onLoggingImpression(Ad ad) { heard.add("impression"); }
        };
    }

    @Test
    public void loadsThenLogsTheImpressionWhenShown() {
        AdView adView = new AdView(activity, "placement", AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(recorder());

        adView.loadAd();
        assertEquals(List.of("loaded"), heard);
        // A successful load puts one child into the AdView; with the empty placement id below it
        // stays at zero.
        assertEquals(1, adView.getChildCount());

        // The load alone logs no impression; attaching the loaded view to the activity's window is
        // what adds it.
        activity.setContentView(adView);
        assertEquals(List.of("loaded", "impression"), heard);
    }

    @Test
    public void aViewDestroyedBeforeItsFirstLoadLoadsNothing() {
        AdView adView = new AdView(activity, "placement", AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(recorder());
        // After destroy, the later loadAd reports nothing at all, not even an error.
        adView.destroy();

        adView.loadAd();

        assertEquals(List.of(), heard);
    }

    @Test
    public void refusesTheInterstitialSize() {
        assertThrows(IllegalArgumentException.class, () -> new AdView(activity, "placement", AdSize.INTERSTITIAL));
    }

    @Test
    public void anEmptyPlacementIdIsAnError() {
        AdView adView = new AdView(activity, "", AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(recorder());

        adView.loadAd();

        // The empty id gives exactly one error callback with this message and no loaded callback.
        assertEquals(List.of("error: placement id is empty"), heard);
        assertEquals(0, adView.getChildCount());
    }
}
