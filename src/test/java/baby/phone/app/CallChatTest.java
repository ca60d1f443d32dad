/*
 * Drives the call and chat screens, which Host.more opens as entries 1 and 2, through their timed
 * sounds and taps. Each test opens one screen, lets it run in fixed steps with Host.run, and
 * checks the media players, views and finishing state after each step. The call test counts rings
 * by watching the calling player go from stopped to playing. The chat test sends one tap, then
 * walks the picture grid through four page turns and one turn back. The database.seed property
 * that Host.seed rewrites is cleared after every test.
 */
package baby.phone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CallChatTest {
    @After
    public void seedBack() {
        // Clearing it after every test keeps a seed rewritten by one test, such as the emptied
        // names below, from reaching the next test.
        System.clearProperty("database.seed");
    }

    @Test
    public void callRingsThreeTimesThenPlaysTheVoiceAndCloses() throws Exception {
        CallActivity call = (CallActivity) Host.more(1);
        String title = call.callTitle.getText().toString();
        assertTrue(title, title.matches("Calling (Mom|Dad|Grand Ma|Teddy Bear)"));
        // The voice file checked later is named from the title with spaces turned into
        // underscores, so "Calling Grand Ma" gives Grand_Ma.mp3.
        String name = title.substring("Calling ".length()).replace(" ", "_");
        Host.run(1.1);
        assertTrue(call.dialPlayer.isPlaying());
        // A pause and resume while the call is ringing must neither stop the dial tone nor start
        // the voice early.
        Host.screen.pause();
        Host.screen.resume();
        assertTrue("the ring plays on", call.dialPlayer.isPlaying());
        assertFalse("the voice waits for its turn", call.voicePlayer.isPlaying());
        assertSame(call.shakeAnimation, call.callButton.getAnimation());
        assertNotEquals(R.drawable.loading2, shadowOf(call.callerImage.getDrawable()).getCreatedFromResId());
        int rings = 0;
        boolean ringing = false;
        // A ring is counted on each rising edge, where the calling player is stopped on one 0.05
        // step and playing on the next, so exactly three edges must pass before the voice starts.
        while (!call.voicePlayer.isPlaying()) {
            Host.run(0.05);
            if (call.callingPlayer.isPlaying() && !ringing) rings++;
            ringing = call.callingPlayer.isPlaying();
        }
        assertEquals(3, rings);
        assertEquals(DataSource.toDataSource(Host.stored(name + ".mp3")), shadowOf(call.voicePlayer).getDataSource());
        assertEquals(R.drawable.end, shadowOf(call.callButton.getDrawable()).getCreatedFromResId());
        assertFalse(call.isFinishing());
        // The screen stays open while the voice plays and is only finishing after another 1.1.
        Host.run(1.1);
        assertTrue(call.isFinishing());
    }

    @Test
    public void aVoiceReadyOnlyAfterTheRingingStillPlays() throws Exception {
        for (String name : new String[] {"Mom", "Dad", "Grand_Ma", "Teddy_Bear"}) {
            // MediaInfo takes the duration and then the preparation delay, so each voice is one
            // second long but ready only after ten seconds, well after the three rings; at 10.5 it
            // must still be playing.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.stored(name + ".mp3")), new ShadowMediaPlayer.MediaInfo(1000, 10000));
        }
        CallActivity call = (CallActivity) Host.more(1);
        Host.run(10.5);
        assertTrue(call.voicePlayer.isPlaying());
    }

    @Test
    public void tappingTheCallButtonClosesAtOnce() throws Exception {
        CallActivity call = (CallActivity) Host.more(1);
        call.callButton.performClick();
        assertTrue(call.isFinishing());
        Host.run(3);
        assertFalse(call.dialPlayer.isPlaying());
        // Taking the screen through pause, stop and destroy must leave each of the three players
        // in END.
        Host.screen.pause().stop().destroy();
        for (android.media.MediaPlayer player : new android.media.MediaPlayer[] {call.dialPlayer, call.callingPlayer, call.voicePlayer}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void callWithoutNamesSaysSomethingWentWrongAndCloses() throws Exception {
        // The pattern replaces whatever string ChatCallNames holds in the seed with an empty one,
        // leaving the call no name to pick.
        Host.seed("\"ChatCallNames\": \"[^\"]*\"", "\"ChatCallNames\": \"\"");
        CallActivity call = (CallActivity) Host.more(1);
        assertEquals("oops, Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void chatRepliesShowsTapsAndPages() throws Exception {
        ChatActivity chat = (ChatActivity) Host.more(2);
        String title = chat.tvChatTitle.getText().toString();
        assertTrue(title, title.matches("Chat With (Mom|Dad|Grand_Ma|Teddy_Bear)"));
        Host.run(0.5);
        // The chat opens on page 4, so after 0.5 the eight slots carry the tags p4_1 to p4_8 and
        // each of those keys is loaded.
        for (int i = 0; i < 8; i++) {
            assertEquals("p4_" + (i + 1), chat.imageViews[i].getTag());
            assertTrue(chat.loadedKeys.containsKey("p4_" + (i + 1)));
        }
        // One reply line is already in the chat log and its sound is playing; the pause and resume
        // after it ends must not start it again.
        assertEquals(1, chat.chatLayout.getChildCount());
        View reply = chat.chatLayout.getChildAt(0);
        assertTrue(((ImageView) reply.findViewById(R.id.ivAutoPersonImg)).getDrawable() instanceof BitmapDrawable);
        assertTrue(chat.mp.isPlaying());
        Host.run(1.1);
        Host.screen.pause();
        Host.screen.resume();
        assertFalse("a finished reply stays finished", chat.mp.isPlaying());

        // Tapping the third slot adds a line that shows the very bitmap object of that slot and
        // makes mps[2] the playing player; 1.5 later an answering line follows.
        chat.imageViews[2].performClick();
        assertEquals(2, chat.chatLayout.getChildCount());
        ImageView line = chat.chatLayout.getChildAt(1).findViewById(R.id.ivChatImg);
        assertSame(((BitmapDrawable) chat.imageViews[2].getDrawable()).getBitmap(), ((BitmapDrawable) line.getDrawable()).getBitmap());
        assertSame(chat.mps[2], chat.mp);
        assertTrue(chat.mp.isPlaying());
        Host.run(1.5);
        assertEquals(3, chat.chatLayout.getChildCount());
        assertNotNull(chat.chatLayout.getChildAt(2).findViewById(R.id.ivAutoChatImg));
        // The slot's player still holds the clip that MainActivity.audioUrls keeps for p4_3.
        assertEquals("the slot keeps its clip", DataSource.toDataSource(MainActivity.audioUrls.get("p4_3")), shadowOf(chat.mps[2]).getDataSource());

        // Next turns from page 4 through 5, 6 and 7 and wraps to 1, each checked by the eighth
        // slot's tag and loaded key; prev from 1 then wraps back to 7.
        int[] pages = {5, 6, 7, 1};
        for (int page : pages) {
            chat.nextButton.performClick();
            Host.run(1);
            assertEquals("p" + page + "_8", chat.imageViews[7].getTag());
            assertTrue("page " + page, chat.loadedKeys.containsKey("p" + page + "_8"));
        }
        chat.prevButton.performClick();
        assertEquals(7, chat.page);

        // Setting callsSinceAd to adFrequency makes this back press the one that shows an ad,
        // which the check below reads as false.
        AppHelper.callsSinceAd = AppHelper.adFrequency;
        chat.onBackPressed();
        assertFalse(AppHelper.interstitialAd.a.a());
        assertTrue(chat.isFinishing());
        // Destroying the screen must leave all eight slot players in END.
        Host.screen.pause().stop().destroy();
        for (int i = 0; i < 8; i++) assertEquals(ShadowMediaPlayer.State.END, shadowOf(chat.mps[i]).getState());
    }
}
