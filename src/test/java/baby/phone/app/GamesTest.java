/*
 * Plays the memory game, opened as entry 5, and the letter game, opened as entry 6, through to
 * their end dialogs. playMemory builds its tap order from the cards' tags, pairing each card with
 * the next one of the same tag, and returns the clicks made, which the click label, the end dialog
 * and BEST_COUNT in prefs must all match. The letter test finds tiles through tile, answers one
 * right and fifteen wrong, and reads the scores from the dialog. The storage.dir property that
 * storageWithout changes is cleared after every test.
 */
package baby.phone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    @After
    public void storageBack() {
        System.clearProperty("storage.dir");
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Plays a whole board, opening one wrong pair first when asked; gives the clicks made. */
    private static int playMemory(MemoryActivity memory, boolean oneMistake) {
        // Every card must start face down, showing pt_card.
        List<ImageView> cards = new ArrayList<>();
        for (ImageView card : memory.cardImages) {
            assertEquals(R.drawable.pt_card, shadowOf(card.getDrawable()).getCreatedFromResId());
            cards.add(card);
        }
        int clicks = 0;
        // other ends as the last card whose tag differs from the first; after it is tapped the
        // first flips back and other stays open as firstCard, so it moves to the front and the
        // loop below does not tap it again, while these two taps count.
        if (oneMistake) {
            ImageView first = cards.get(0), other = cards.get(1);
            for (ImageView card : cards) if (!card.getTag().equals(first.getTag())) other = card;
            first.performClick();
            Host.run(0.5);
            other.performClick();
            Host.run(1);
            assertEquals("the first flips back", R.drawable.pt_card, shadowOf(first.getDrawable()).getCreatedFromResId());
            assertSame(other, memory.firstCard);
            cards.remove(other);
            cards.add(0, other);
            clicks = 2;
        }
        // Each round takes the front card, taps it unless it is already open, then taps its one
        // remaining twin; the label must show the running count and a second later the card is
        // transparent, so six pairs take 12 clicks, or 2 plus 11 is 13 with the mistake.
        while (!cards.isEmpty()) {
            ImageView card = cards.remove(0);
            if (memory.firstCard != card) {
                card.performClick();
                clicks++;
                Host.run(0.5);
            }
            for (ImageView twin : cards) {
                if (twin.getTag().equals(card.getTag())) {
                    twin.performClick();
                    clicks++;
                    assertEquals(clicks + " Clicks", memory.touchCountText.getText().toString());
                    cards.remove(twin);
                    break;
                }
            }
            Host.run(1);
            assertEquals(0f, card.getAlpha(), 0);
        }
        return clicks;
    }

    @Test
    public void memoryIsPlayedToItsEndAndKeepsTheBest() throws Exception {
        MemoryActivity memory = (MemoryActivity) Host.more(5);
        assertEquals(View.GONE, memory.bestCountText.getVisibility());
        // A tap before the board has loaded counts nothing.
        memory.cardImages[0].performClick();
        assertEquals(0, memory.clickCount);
        Host.run(1);
        int clicks = playMemory(memory, true);
        assertEquals(13, clicks);
        assertTrue(shadowOf(memory.soundPool).wasResourcePlayed(R.raw.right));
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("Completed in 13 clicks.", title(over));
        // The first game's 13 becomes BEST_COUNT, and a tap on a vanished card leaves the count at
        // 13.
        assertEquals(13, AppHelper.prefs.getInt("BEST_COUNT", 0));
        memory.cardImages[0].performClick();
        assertEquals("vanished cards ignore taps", 13, memory.clickCount);

        over.findViewById(R.id.tvNext).performClick();
        // Next opens a new MemoryActivity showing the best of 13; a 12-click game beats it, so the
        // dialog adds "(Best:13)" and 12 is stored.
        MemoryActivity again = (MemoryActivity) Host.next(memory);
        assertEquals("Best is 13 clicks", again.bestCountText.getText().toString());
        Host.run(1);
        assertEquals(12, playMemory(again, false));
        over = ShadowDialog.getLatestDialog();
        assertEquals("Completed in 12 clicks. (Best:13)", title(over));
        assertEquals(12, AppHelper.prefs.getInt("BEST_COUNT", 0));
        over.findViewById(R.id.tvHome).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCardStillLoadingTakesNoTap() throws Exception {
        // From here the main looper is stepped one task at a time, so the board can be stopped
        // with all twelve keys chosen but only six pictures placed.
        MemoryActivity memory = (MemoryActivity) Host.more(5);
        while (memory.cardKeys.size() < 12) shadowOf(Looper.getMainLooper()).runOneTask();
        // Pictures seen before come from the loader's memory at once, so the cards fill one after
        // another in order, and the last is still loading once each picture has one card shown.
        for (String key : memory.cardKeys) Host.cached(key + ".png");
        while (memory.cardUrls.size() < 6) shadowOf(Looper.getMainLooper()).runOneTask();
        // The twelfth card has no tag yet, and a tap on it leaves the count at 0.
        assertNull(memory.cardImages[11].getTag());
        memory.cardImages[11].performClick();
        assertEquals(0, memory.clickCount);
    }

    /**
     * Finds the first tile that is not yet transparent whose tag equals the asked letter when
     * right is true, or differs from it when false, and fails the test if there is none.
     */
    private static ImageView tile(AlphabetsActivity letters, boolean right) {
        for (ImageView tile : letters.letterViews) {
            if (tile.getAlpha() != 0 && tile.getTag().equals(letters.currentLetter) == right) return tile;
        }
        throw new AssertionError("no tile");
    }

    @Test
    public void lettersAreAskedAnsweredAndScored() throws Exception {
        AlphabetsActivity letters = (AlphabetsActivity) Host.more(6);
        // Before the letters are ready a tap only shows "Loading"; after twelve seconds the prompt
        // is "Tap on", three spaces, the letter in capitals and three spaces, with a blue span
        // covering "Tap on" and the first space after it, which is why it ends at 7.
        letters.letterViews[0].performClick();
        assertEquals("Loading", ShadowToast.getTextOfLatestToast());
        Host.run(12);
        Spanned prompt = (Spanned) letters.tapNameText.getText();
        assertEquals("Tap on   " + letters.currentLetter.toUpperCase() + "   ", prompt.toString());
        ForegroundColorSpan blue = prompt.getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(Color.BLUE, blue.getForegroundColor());
        assertEquals(7, prompt.getSpanEnd(blue));

        String asked = letters.currentLetter;
        ImageView right = tile(letters, true);
        // A right tap shows the letter picture with the zoom-in and plays alph plus the letter
        // plus .mp3; two seconds later the picture hides, the tile is transparent and another
        // letter is asked.
        right.performClick();
        Host.run(0.1);
        assertEquals(View.VISIBLE, letters.alphabetImage.getVisibility());
        assertSame(letters.zoomInAnimation, letters.alphabetImage.getAnimation());
        assertTrue(letters.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(Host.stored("alph" + asked + ".mp3")), shadowOf(letters.mediaPlayer).getDataSource());
        Host.run(2);
        assertEquals(View.GONE, letters.alphabetImage.getVisibility());
        assertEquals(0f, right.getAlpha(), 0);
        assertTrue(!asked.equals(letters.currentLetter));
        Host.screen.pause();
        Host.screen.resume();
        assertFalse("a finished sound stays finished", letters.mediaPlayer.isPlaying());

        // Taps 2 to 16 are all wrong, each rotating the tapped tile and shaking the prompt; after
        // them the round is over with 1 right and 15 wrong and the well-done picture.
        for (int tap = 2; tap <= 16; tap++) {
            ImageView wrong = tile(letters, false);
            wrong.performClick();
            assertSame(letters.rotateAnimation, wrong.getAnimation());
            assertSame(letters.shakeAnimation, letters.tapNameText.getAnimation());
            Host.run(0.7);
        }
        assertEquals(15, shadowOf(letters.soundPool).getResourcePlaybacks(R.raw.wrong).size());
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("Right: 1\nWrong: 15", title(over));
        assertEquals(R.drawable.welldone, shadowOf(((ImageView) over.findViewById(R.id.ivWellDoneImg)).getDrawable()).getCreatedFromResId());

        over.findViewById(R.id.tvNext).performClick();
        AlphabetsActivity again = (AlphabetsActivity) Host.next(letters);
        Host.run(12);
        // In the new round, one wrong tap and a back press end it early with 0 right and the
        // try-again picture, and a second back press closes the screen.
        tile(again, false).performClick();
        again.onBackPressed();
        over = ShadowDialog.getLatestDialog();
        assertEquals("Right: 0\nWrong: 1", title(over));
        assertEquals(R.drawable.tryagain, shadowOf(((ImageView) over.findViewById(R.id.ivWellDoneImg)).getDrawable()).getCreatedFromResId());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aLetterThatCantBeFetchedSaysSoAndCloses() throws Exception {
        // Each of the two files, once removed, must end the round in the error toast and close the
        // screen; prefs are cleared before the next pass.
        for (String missing : new String[] {"q.png", "qt.png"}) {
            Host.storageWithout(missing);
            AlphabetsActivity letters = (AlphabetsActivity) Host.more(6);
            Host.run(12);
            assertEquals(missing, "oops, Something went wrong!", ShadowToast.getTextOfLatestToast());
            assertTrue(missing, letters.isFinishing());
            AppHelper.prefs.edit().clear().commit();
        }
    }
}
