/*
 * Checks the main screen's back handling, the exit dialog, the client id and the ad rules that
 * AppHelper keeps in its static fields and prefs. The first back press shows an ad, and a later
 * one opens the exit dialog, whose texts, colour spans, other-app entries, share and exit actions
 * are checked. Shown ads and shares are counted through Host.read under paths built from the date
 * stamp and the client id. Because AppHelper's state is static, tests set fields such as adsShown,
 * adFrequency and interstitialAd directly to reach a case.
 */
package baby.phone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitAndAdsTest {
    @After
    public void seedBack() {
        System.clearProperty("database.seed");
    }

    /**
     * The per-day counter for shown ads; both ad tests expect it to rise by one for each ad shown.
     */
    private static String adsPath() {
        return "10_BabyPhone/Usage/" + AppHelper.getDateStamp() + "_(Ads)";
    }

    @Test
    public void firstBackShowsTheAdThenTheExitDialogSharesOpensAppsAndExits() throws Exception {
        MainActivity main = Host.launch();
        Host.run(10);
        // The first back press, ten seconds in, shows the ad instead of a dialog; 0.1 later the
        // day's count is 1 and LastAdTimeStamp is set.
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppHelper.interstitialAd.a.a());
        Host.run(0.1);
        assertEquals(1, Host.read(adsPath()));
        assertNotEquals(0L, AppHelper.prefs.getLong("LastAdTimeStamp", 0));

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tvMessage);
        assertEquals("Thank you for playing!\nSee you soon\nTell your friends", message.getText().toString());
        Spanned spans = (Spanned) message.getText();
        int[] colours = {Color.BLACK, Color.BLUE, Color.RED};
        // The three lines start at 0, 23 and 36, since "Thank you for playing!" and its newline
        // are 23 characters and "See you soon" and its newline 13 more; each start must carry its
        // own span in black, blue and red.
        int[] starts = {0, 23, 36};
        for (int i = 0; i < 3; i++) {
            ForegroundColorSpan span = spans.getSpans(starts[i], starts[i] + 1, ForegroundColorSpan.class)[0];
            assertEquals(colours[i], span.getForegroundColor());
            assertEquals(starts[i], spans.getSpanStart(span));
        }
        assertEquals("More apps for kids", ((TextView) dialog.findViewById(R.id.tvOtherApp)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlOtherApp2).getVisibility());
        assertEquals("Kids Drums", ((TextView) dialog.findViewById(R.id.tvOtherAppTitle1)).getText().toString());
        assertEquals("Meet the animals and hear them", ((TextView) dialog.findViewById(R.id.tvOtherAppDetail2)).getText().toString());
        // By 0.3 the first other-app icon no longer shows the logo drawable.
        Host.run(0.3);
        ImageView icon = dialog.findViewById(R.id.ivOtherAppImg1);
        assertNotEquals(R.drawable.logo, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The second entry opens the market page for its package, and share opens a chooser
        // holding the share text; 0.1 later one share is counted under the client id.
        dialog.findViewById(R.id.rlOtherApp2).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=example.animal.sounds", store.getDataString());

        dialog.findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A phone toy for little ones: pictures, sounds and games.", share.getStringExtra(Intent.EXTRA_TEXT));
        Host.run(0.1);
        assertEquals(1, Host.read("10_BabyPhone/ShareInfo/" + AppHelper.getClientId()));

        dialog.findViewById(R.id.tvExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dialogHidesWhatTheSettingsLeaveOut() throws Exception {
        // ExitMessage and ShareText become a single space, and each App?Visible set to 1 becomes
        // 0, the dot matching any one character; with adsShown at 1 the first back press goes
        // straight to the dialog, where all five views are hidden.
        Host.seed("\"(ExitMessage|ShareText)\": \"[^\"]*\"", "\"$1\": \" \"", "\"(App.Visible)\": 1", "\"$1\": 0");
        MainActivity main = Host.launch();
        Host.run(10);
        AppHelper.adsShown = 1;
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.tvMessage, R.id.tvShare, R.id.tvOtherApp, R.id.rlOtherApp1, R.id.rlOtherApp2}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
    }

    @Test
    public void clientIdIsMadeOnceWithoutRefusedCharactersAndKept() throws Exception {
        // A maker and model holding a dot, a hash, brackets and a dollar sign must come out as
        // MakerCo-Tab7, after the date stamp and " - " and before a one or two digit number.
        ShadowBuild.setManufacturer("Maker.Co");
        ShadowBuild.setModel("Tab#[7]$");
        Host.launch();
        String id = AppHelper.getClientId();
        assertTrue(id, id.matches(java.util.regex.Pattern.quote(AppHelper.getDateStamp()) + " - MakerCo-Tab7-\\d{1,2}"));
        assertEquals(id, AppHelper.prefs.getString("Client_Id", ""));
        // Clearing the id held in memory must bring back the same id from prefs rather than make a
        // new one.
        AppHelper.clientId = "";
        assertEquals(id, AppHelper.getClientId());
    }

    @Test
    public void adsLoadAfterThreeHoursAndShowByCountCapAndForce() throws Exception {
        MainActivity main = Host.launch();
        Host.run(10);
        // Five next taps leave the ad unshown and the sixth shows it, the first ad of the day.
        for (int i = 0; i < 5; i++) main.nextButton.performClick();
        assertTrue(AppHelper.interstitialAd.a.a());
        main.nextButton.performClick();
        assertFalse(AppHelper.interstitialAd.a.a());
        Host.run(0.1);
        assertEquals(1, Host.read(adsPath()));

        // With the last ad two hours back no ad loads, while four hours back one does; seven
        // unforced shows then do nothing as one ad was already shown, a forced show with frequency
        // 0 does nothing either, and with frequency 5 it shows and the count reaches 2.
        long now = System.currentTimeMillis();
        AppHelper.prefs.edit().putLong("LastAdTimeStamp", now - 2 * 3600 * 1000).commit();
        AppHelper.interstitialAd = null;
        AppHelper.loadInterstitial(main);
        assertNull(AppHelper.interstitialAd);
        AppHelper.prefs.edit().putLong("LastAdTimeStamp", now - 4 * 3600 * 1000).commit();
        AppHelper.loadInterstitial(main);
        for (int i = 0; i < 7; i++) AppHelper.showInterstitial(false);
        assertTrue("one ad a session", AppHelper.interstitialAd.a.a());
        AppHelper.adFrequency = 0;
        AppHelper.showInterstitial(true);
        assertTrue("no ads at all", AppHelper.interstitialAd.a.a());
        AppHelper.adFrequency = 5;
        AppHelper.showInterstitial(true);
        assertFalse(AppHelper.interstitialAd.a.a());
        Host.run(0.1);
        assertEquals(2, Host.read(adsPath()));
    }
}
