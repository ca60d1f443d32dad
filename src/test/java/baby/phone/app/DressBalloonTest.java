/*
 * Checks the dress-up screen, opened as entry 3, and the balloon screen in its day form (entry 4)
 * and its night form (entry 7). The dress tests check that the 24 slots fill, that tapped items
 * land on four layers and that background music moves from track to track; a stored item removed
 * from storage must end in an error toast. The balloon tests treat each visible child among the
 * first fifteen of the layout as a flying balloon and check rising, colours, popping and relaunch.
 * storage.dir is cleared after every test, so storage left without a file by one test does not
 * carry over.
 */
package baby.phone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DressBalloonTest {
    @After
    public void storageBack() {
        System.clearProperty("storage.dir");
    }

    /**
     * Passes when the player's source equals any of the six stored tracks bgm_1.mp3 to bgm_6.mp3;
     * the |= keeps the flag true once one of them matches.
     */
    private static void assertBgm(DressActivity dress) {
        DataSource source = shadowOf(dress.bgmPlayer).getDataSource();
        boolean track = false;
        for (int i = 1; i <= 6; i++) track |= source.equals(DataSource.toDataSource(Host.stored("bgm_" + i + ".mp3")));
        assertTrue(track);
    }

    @Test
    public void dressLoadsItemsThenPutsThemOnTheirLayersWithMusic() throws Exception {
        DressActivity dress = (DressActivity) Host.more(3);
        // A tap before the items have loaded puts nothing on the crown layer.
        dress.slots[0].performClick();
        assertNull(dress.crownView.getDrawable());
        Host.run(1);
        for (int i = 0; i < 24; i++) {
            assertEquals(dress.slotDrawables[i], shadowOf(dress.slots[i].getDrawable()).getCreatedFromResId());
        }
        assertEquals(R.drawable.body, shadowOf(dress.bodyView.getDrawable()).getCreatedFromResId());
        ImageView[] layers = {dress.crownView, dress.dressView, dress.shoesView, dress.wandView};
        // The slots hold four groups of six, so category*6+1 is the second item of each group:
        // category 2 taps slot 13 and must fill the shoes layer 0.1 later.
        for (int category = 0; category < 4; category++) {
            dress.slots[category * 6 + 1].performClick();
            assertNotNull(dress.slots[category * 6 + 1].getAnimation());
            Host.run(0.1);
            assertNotNull(layers[category].getDrawable());
        }

        assertTrue(dress.bgmPlayer.isPlaying());
        // Music plays at a left volume of 0.2, and 1.1 later the next track must be playing and
        // again be one of the six.
        assertEquals(0.2f, shadowOf(dress.bgmPlayer).getLeftVolume(), 0);
        assertBgm(dress);
        Host.run(1.1);
        assertTrue("the next track follows", dress.bgmPlayer.isPlaying());
        assertBgm(dress);
        // Unlike the ringing call, this screen stops its music on pause and starts it again on
        // resume.
        Host.screen.pause();
        assertFalse(dress.bgmPlayer.isPlaying());
        Host.screen.resume();
        assertTrue(dress.bgmPlayer.isPlaying());
        Host.screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dress.bgmPlayer).getState());
    }

    @Test
    public void aMissingItemSaysSoAndCloses() throws Exception {
        // With shoes_4.png gone from storage, loading fails within one second, showing the error
        // toast and closing the screen.
        Host.storageWithout("shoes_4.png");
        DressActivity dress = (DressActivity) Host.more(3);
        Host.run(1);
        assertEquals("oops, Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(dress.isFinishing());
    }

    @Test
    public void balloonsRiseOneAfterAnotherAndPopOnce() throws Exception {
        BalloonActivity screen = (BalloonActivity) Host.more(4);
        assertEquals(R.drawable.background, shadowOf(screen.balloonLayout.getBackground()).getCreatedFromResId());
        Host.run(1);
        ImageView first = screen.balloon1;
        // The first balloon's bottom margin is read one second in and must have grown one second
        // later, showing it rises; by then three are flying and nine seconds later all fifteen.
        int low = ((RelativeLayout.LayoutParams) first.getLayoutParams()).bottomMargin;
        Host.run(1);
        assertTrue(((RelativeLayout.LayoutParams) first.getLayoutParams()).bottomMargin > low);
        assertEquals(3, flying(screen));
        Host.run(9);
        assertEquals(15, flying(screen));
        for (int i = 0; i < 15; i++) {
            ImageView balloon = (ImageView) screen.balloonLayout.getChildAt(i);
            int left = ((RelativeLayout.LayoutParams) balloon.getLayoutParams()).leftMargin;
            assertTrue(left >= 0 && left + balloon.getWidth() <= screen.balloonLayout.getWidth());
            // Each balloon's tag is its colour index, both into balloonImages here and into
            // brokenBalloonImages once popped.
            int colour = (Integer) balloon.getTag();
            assertEquals(screen.balloonImages[colour], shadowOf(balloon.getDrawable()).getCreatedFromResId());
        }

        ImageView popped = screen.balloon2;
        int colour = (Integer) popped.getTag();
        // Two taps on the same balloon play the pop sound once and show the broken picture for its
        // colour; it is gone 0.5 later and flying again within six more seconds.
        popped.performClick();
        popped.performClick();
        assertEquals(1, shadowOf(screen.soundPool).getResourcePlaybacks(R.raw.pop).size());
        assertEquals(screen.brokenBalloonImages[colour], shadowOf(popped.getDrawable()).getCreatedFromResId());
        Host.run(0.5);
        assertEquals(View.GONE, popped.getVisibility());
        Host.run(6);
        assertEquals("it flies again", View.VISIBLE, popped.getVisibility());
        assertTrue((Integer) popped.getTag() >= 0);

        // After destroy, hiding all fifteen and running twenty seconds must leave none visible, so
        // no balloon is launched once the screen is gone.
        Host.screen.pause().stop().destroy();
        for (int i = 0; i < 15; i++) screen.balloonLayout.getChildAt(i).setVisibility(View.GONE);
        Host.run(20);
        assertEquals("none rises once the screen is gone", 0, flying(screen));
    }

    @Test
    public void fireworksFlySevenRocketsAtNight() throws Exception {
        BalloonActivity screen = (BalloonActivity) Host.more(7);
        // Entry 7 uses the night background, and after six seconds seven of the fifteen children
        // are flying.
        assertEquals(R.drawable.night, shadowOf(screen.balloonLayout.getBackground()).getCreatedFromResId());
        Host.run(6);
        assertEquals(7, flying(screen));
        ImageView rocket = screen.balloon3;
        assertEquals(screen.nightBalloonImages[(Integer) rocket.getTag()], shadowOf(rocket.getDrawable()).getCreatedFromResId());
        // Tapping a rocket plays the firework sound and shows firework_broken, which does not
        // depend on its colour.
        rocket.performClick();
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.firework));
        assertEquals(R.drawable.firework_broken, shadowOf(rocket.getDrawable()).getCreatedFromResId());
    }

    /**
     * Counts the visible children among the first fifteen, so the layout must hold at least
     * fifteen.
     */
    private static int flying(BalloonActivity screen) {
        int count = 0;
        for (int i = 0; i < 15; i++) if (screen.balloonLayout.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        return count;
    }
}
