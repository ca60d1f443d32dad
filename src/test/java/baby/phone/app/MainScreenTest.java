/*
 * Each test starts MainActivity through Host.launch, which clears the app's static state and the
 * in-memory database, then advances app time with Host.run and checks the activity's fields,
 * shadows, preferences or database values. Tests that need a different seed, storage folder or
 * locale set the system property or default Locale before launching. settingsBack undoes these
 * after every test so that the next launch reads stubs/database.json and stubs/storage again.
 */
package baby.phone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit makes a new instance for each test, so this holds the default locale as it was before
     * the test began.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void settingsBack() {
        // Host.launch drops the database instance, so with the property cleared the next launch
        // loads the default seed again; the storage root is looked up on every call and needs only
        // the property cleared.
        System.clearProperty("database.seed");
        System.clearProperty("storage.dir");
        Locale.setDefault(locale);
    }

    /**
     * Eleven seconds of app time is also the wait StartTest uses for the first page to finish
     * loading and show.
     */
    private static MainActivity started() throws Exception {
        MainActivity main = Host.launch();
        Host.run(11);
        return main;
    }

    @Test
    public void readySlotShowsItsPictureAndPlaysItsSound() throws Exception {
        MainActivity main = Host.launch();
        // Clicked before any picture has loaded, a slot only shakes: no picture in mainImage and
        // no player yet.
        main.pageSlots[0].performClick();
        assertNull(main.mainImage.getDrawable());
        assertNull(main.currentPlayer);
        assertSame(main.shakeAnimation, main.pageSlots[0].getAnimation());
        Host.run(10);
        // After ten more seconds the fifth slot is loaded, so clicking it copies its own bitmap
        // into mainImage and plays the sound stored under p1_5.
        main.pageSlots[4].performClick();
        assertSame(((BitmapDrawable) main.pageSlots[4].getDrawable()).getBitmap(),
                ((BitmapDrawable) main.mainImage.getDrawable()).getBitmap());
        assertTrue(main.currentPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(MainActivity.audioUrls.get("p1_5")), shadowOf(main.currentPlayer).getDataSource());
        // Taking the screen through pause, stop and destroy must leave every one of the nine
        // players in END.
        Host.screen.pause().stop().destroy();
        for (int i = 0; i < 9; i++) assertEquals(ShadowMediaPlayer.State.END, shadowOf(main.players[i]).getState());
    }

    @Test
    public void aMissingPictureIsPassedOverAndItsFailedLookupLeavesNoPendingLoad() throws Exception {
        // p1_4 is gone, yet p1_9 still loads, so the load carries on past the failed lookup and
        // pendingLoads falls back to 0.
        Host.storageWithout("p1_4.png", "p2_4.png");
        MainActivity main = started();
        assertFalse(main.loadedImages.containsKey("p1_4"));
        assertTrue(main.loadedImages.containsKey("p1_9"));
        assertEquals(0, MainActivity.pendingLoads);
    }

    @Test
    public void pagingWrapsPlaysClickAndIsKeptForTheNextStart() throws Exception {
        MainActivity main = started();
        // The seed has seven pages, so previous from page 1 wraps to 7 and next from 7 wraps back
        // to 1.
        main.prevButton.performClick();
        assertEquals(7, main.currentPage);
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.click));
        main.nextButton.performClick();
        assertEquals(1, main.currentPage);
        main.nextButton.performClick();
        Host.run(3);
        for (int i = 0; i < 9; i++) assertEquals("p2_" + (i + 1), main.pageSlots[i].getTag());
        // The page is saved in the preferences, which outlive the static reset in Host.launch, so
        // a second start opens on page 2.
        assertEquals(2, AppHelper.prefs.getInt("CURRENT_PAGE", 0));
        main.finish();
        MainActivity again = started();
        assertEquals(2, again.currentPage);
        assertEquals("p2_9", again.pageSlots[8].getTag());
    }

    @Test
    public void moreIconFollowsThePageAndOpensItsScreen() throws Exception {
        MainActivity main = started();
        // Both arrays are indexed by page % 7. Page 7 uses index 0 (r4, BalloonActivity with
        // FIREWORK true), and page 5 uses index 4 (balloon5, BalloonActivity with FIREWORK false).
        int[] icons = {R.drawable.r4, R.drawable.call, R.drawable.chat, R.drawable.dress_2, R.drawable.balloon5,
                R.drawable.memory, R.drawable.alphabets};
        Class<?>[] screens = {BalloonActivity.class, CallActivity.class, ChatActivity.class, DressActivity.class,
                BalloonActivity.class, MemoryActivity.class, AlphabetsActivity.class};
        for (int page = 1; page <= 7; page++) {
            assertEquals(page, main.currentPage);
            assertEquals(icons[page % 7], shadowOf(main.moreButton.getDrawable()).getCreatedFromResId());
            main.moreButton.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[page % 7].getName(), opened.getComponent().getClassName());
            // The default passed to getBooleanExtra is the opposite of the expected value, so the
            // check fails when the extra is missing.
            if (screens[page % 7] == BalloonActivity.class) assertEquals(page == 7, opened.getBooleanExtra("FIREWORK", !(page == 7)));
            main.nextButton.performClick();
        }
    }

    @Test
    public void eachStartCountsTodaysUsage() throws Exception {
        // Its month names end in a period, which the database refuses in keys.
        Locale.setDefault(new Locale("hu"));
        Host.launch();
        Host.run(1);
        // Host.read passes the path to f.a, which throws on '.', so the read fails if the date
        // stamp keeps the locale's period.
        String path = "10_BabyPhone/Usage/" + AppHelper.getDateStamp() + "_(Usage)";
        assertEquals(1, Host.read(path));
        // Opening the launcher intent again, without Host.launch, keeps the same in-memory
        // database, so the count goes from 1 to 2.
        Host.open(Host.launcher());
        Host.run(1);
        assertEquals(2, Host.read(path));
    }

    @Test
    public void withoutPageCountTheLoadGivesUpAndOkClosesTheApp() throws Exception {
        // The regex renames the PageCount entry, whatever its number, so the seed no longer has
        // that key.
        Host.seed("\"PageCount\": \\d+", "\"Unused\": 0");
        MainActivity main = Host.launch();
        // No dialog shows after 50 seconds, but one shows by 53, so the load gives up somewhere in
        // between.
        Host.run(50);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.run(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to load!!!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(0.1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreachableDatabaseShowsNoInternet() throws Exception {
        // The seed file can't be read, so f holds a null root and every read reports an error,
        // which the app shows as No Internet.
        System.setProperty("database.seed", "no/such/seed.json");
        Host.launch();
        Host.run(1);
        assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
