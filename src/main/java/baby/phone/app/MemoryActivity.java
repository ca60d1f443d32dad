/*
 * Runs a card-matching game over 12 face-down cards holding 6 random image pairs. onCreate builds
 * the deck in a posted task: it draws six distinct images from one random page, doubles and
 * shuffles them, resolves each through AppHelper.storage and, once Picasso loads a card, records
 * its URL in cardUrls, shows the card back and tags the view with its path. onClick accepts a card
 * only when the deck is ready and nothing is animating, and flipCard turns it in two animator
 * halves before comparing it with firstCard. A match plays matchAnimation on both cards, whose end
 * hides them, counts the pair and ends the game at six; a mismatch flips the earlier card back and
 * keeps the new one face up as the next firstCard.
 */
package baby.phone.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.c.b;
import com.google.android.gms.c.c;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class MemoryActivity extends Activity implements OnClickListener {

    //Second half of a card flip
    AnimatorSet flipLeftAnimator;
    //First half of a card flip
    AnimatorSet flipRightAnimator;
    //Animation on 2 matching Cards
    Animation matchAnimation;

    TextView touchCountText;
    TextView bestCountText;

    ImageView[] cardImages;

    //There are 12 Cards : we will have 6 pairs (2 cards for each pair)
      int [] cardIds = {R.id.ivImg1, R.id.ivImg2, R.id.ivImg3, R.id.ivImg4,
                        R.id.ivImg5, R.id.ivImg6, R.id.ivImg7, R.id.ivImg8,
                        R.id.ivImg9, R.id.ivImg10, R.id.ivImg11, R.id.ivImg12};


    //All User Actions should ignore if 'animating' is true
    boolean animating=false;
    /**
     * Accepted clicks this game; shown live and saved as BEST_COUNT when it beats the record.
     */
    int clickCount=0;
    /**
     * Loaded from "BEST_COUNT", where 0 means no finished game; it is not updated during play, so
     * the end dialog shows the record from before this game.
     */
    int bestCount;
    /**
     * Raised once per matched pair by matchAnimation's end; six ends the game.
     */
    int matchedPairs=0;

    /**
     * Twelve keys of the form "p<page>_<1..9>", each present twice and shuffled, so
     * cardKeys.get(i) is the picture behind cardImages[i].
     */
    ArrayList<String> cardKeys=new ArrayList<>();
    /**
     * Keyed by storage path, so both cards of a pair share one entry and the map reaches six
     * entries once every image has loaded.
     */
    HashMap<String,String> cardUrls=new HashMap <>();

    /**
     * Equals the number of distinct images; onClick waits until all of them have URLs.
     */
    int minCachedCards=6;

    MediaPlayer backgroundMusic=null;
    SoundPool soundPool;

    public int clickSoundId;
    public int matchSoundId;
    public int winSoundId;

    /**
     * The card left face up waiting for a partner; null when no card is selected.
     */
    ImageView firstCard=null;
    /**
     * The most recently accepted card, set by onClick before its flip starts so flipCard's end
     * steps can read it.
     */
    ImageView secondCard=null;

    boolean paused=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Lets the game show over the lock screen and keeps the screen on while it runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_memory);

            touchCountText = findViewById(R.id.tvTouchCountText);
            bestCountText = findViewById(R.id.ivTouchCountBest);
            bestCount = AppHelper.prefs.getInt("BEST_COUNT", 0);
            // A stored 0 hides the best label.
            if (bestCount == 0) {
                bestCountText.setVisibility(View.GONE);
            } else {
                bestCountText.setText("Best is " + Integer.toString(bestCount) + " clicks");
            }


            cardImages = new ImageView[cardIds.length];

            for (int i = 0; i < cardIds.length; i++) {
                cardImages[i] = findViewById(cardIds[i]);
                // One listener, this activity, serves all twelve cards; onClick tells them apart
                // only by the view passed in.
                cardImages[i].setOnClickListener(this);
            }


            /// Load all sounds
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // A maxStreams of 1 lets only one of these sounds play at a time.
            clickSoundId = soundPool.load(this, R.raw.click2, 1);
            matchSoundId = soundPool.load(this, R.raw.right, 2);
            winSoundId = soundPool.load(this, R.raw.welldone, 1);

            matchAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.together);
            matchAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The identity check ties the flag to this Animation; animating blocks onClick
                    // from the start of the match effect to its end.
                    if (matchAnimation == animation) {
                        animating = true;
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (matchAnimation == animation) {

                        animating = false;

                        // The view itself is made transparent (a float alpha), which onClick
                        // reads; firstCard is cleared so the next click starts a new selection.
                        if (secondCard != null) {
                            secondCard.setAlpha(0f);
                            secondCard.clearAnimation();
                        }

                        if (firstCard != null) {
                            firstCard.setAlpha(0f);
                            firstCard.clearAnimation();
                            firstCard = null;
                        }
                        // Both cards run the one Animation object, whose end comes once, so this
                        // counts one per pair.
                        matchedPairs++;

                        //All Pairs have matched : Game is over!
                        if (matchedPairs >= 6) {

                            //Record best count in shared preferences
                            if (clickCount < bestCount || bestCount == 0) {
                                // A lower count, or any count when no record exists, becomes the
                                // new record.
                                SharedPreferences.Editor edit = AppHelper.prefs.edit();
                                edit.putInt("BEST_COUNT", clickCount);
                                edit.commit();
                            }
                            soundPool.play(winSoundId, 1, 1, 1, 0, 1f);
                            final Dialog dlg = new Dialog(MemoryActivity.this);
                            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlg.setContentView(R.layout.game_over);

                            // Uses the field read in onCreate, so a previous best of 30 and a
                            // 24-click game give "Completed in 24 clicks. (Best:30)".
                            final String bestText = (bestCount > 0) ? " (Best:" + Integer.toString(bestCount) + ")" : "";


                            TextView tvTitle = dlg.findViewById(R.id.tvTitle);
                            ImageView ivImg = dlg.findViewById(R.id.ivWellDoneImg);

                            //Register Home button, if clicked leave the game
                            TextView tvHome = dlg.findViewById(R.id.tvHome);
                            //Register Play Again button, if clicked start the game once again i.e. rebuild the game
                            final TextView tvNext = dlg.findViewById(R.id.tvNext);


                            tvTitle.setText("Completed in " + Integer.toString(clickCount) + " clicks." + bestText);
                            ivImg.setVisibility(View.VISIBLE);
                            dlg.show();

                            // Home and the picture both leave through onBackPressed, so AppHelper
                            // counts the exit toward its next ad.
                            tvHome.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            });

                            tvNext.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    // The deck is built only in onCreate, so playing again relies
                                    // on the activity being started anew through this intent.
                                    Intent intent = new Intent(MemoryActivity.this, MemoryActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });


                            ivImg.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            });

                            // The listener returns true for every key, so only Back does anything
                            // while the dialog shows; Back finishes the activity, closes the
                            // dialog and runs onBackPressed.
                            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        finish();
                                        dlg.dismiss();
                                        onBackPressed();
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The deck is built in a task posted 10 ms later on this thread's looper, so onCreate
            // returns before any card is fetched.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // One page, chosen below MainActivity.pageCount, supplies every card.
                    int pageIndx = new Random().nextInt(MainActivity.pageCount);

                    // Keys go in two at a time, so the loop ends at exactly 12; the contains check
                    // rejects repeats, and since a page has nine images six distinct ones are
                    // always found. Draws 4, 4, 7 on page 3 add "p3_5" twice, skip the repeat,
                    // then add "p3_8" twice.
                    while (cardKeys.size() < 12) {
                        int imgIndx = new Random().nextInt(9);
                        String key = "p" + Integer.toString(pageIndx) + "_" + Integer.toString(imgIndx + 1);
                        if (!cardKeys.contains(key)) {
                            //Record two of every 12 images -- this means there will be 6 pairs of cards
                            cardKeys.add(key);
                            cardKeys.add(key);
                        }
                    }

                    // After shuffling, position ii decides the picture behind cardImages[ii].
                    Collections.shuffle(cardKeys);

                    for (int ii = 0; ii < cardImages.length; ii++) {
                        final int index = ii;
                        final String cardKey = cardKeys.get(ii);

                        // For example "BabyPhone/p3_5.png"; this path, not the key, becomes the
                        // view's tag and the cardUrls key.
                        final String path = "BabyPhone/" + cardKey + ".png";

                        AppHelper.storage.a(path).b()
                                .a(new c<Uri>() {
                                    @Override
                                    public void a(Uri downloadUrl) {
                                        final String url = downloadUrl.toString();
                                        // Until this load succeeds the view shows the loading
                                        // placeholder and has no tag, so onClick ignores it; on
                                        // success the URL is kept and the face is covered by the
                                        // card back. On error nothing is recorded and the card
                                        // stays untagged.
                                        Picasso.with(MemoryActivity.this).load(url).placeholder(R.drawable.loading2).into(cardImages[index], new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                if (!cardUrls.containsKey(path)) {
                                                    cardUrls.put(path, url);
                                                }
                                                cardImages[index].setImageResource(R.drawable.pt_card);
                                                cardImages[index].setTag(path);
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });


                                    }
                                }).a(new b() {
                            @Override
                            public void a(Exception exception) {
                                // A card that can't be fetched says so and leaves the game, once.
                                if (isFinishing()) return;
                                Toast.makeText(MemoryActivity.this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        });
                    }
                }
            }, 10);

        } catch (Exception ex) {
            // Only failures during setup land here; exceptions thrown later inside the callbacks
            // are outside this try.
            Toast.makeText(this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
    }

    /**
     * Turns view in two halves: flip_right runs first, its end swaps the picture and starts
     * flip_left, whose end runs the matching step. Both animator fields are replaced on each call,
     * and onClick checks those fields, so a click is refused while the latest flip's halves run.
     */
    public final void flipCard(final ImageView view,final boolean faceUp) {

        final String key = (String) view.getTag();

        //Load both halves of the flip animation
        flipRightAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,R.animator.flip_right);
        flipLeftAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,R.animator.flip_left);

        //When the Flip Right animation ends start Flip Left animation
        flipRightAnimator.setTarget(view);
        flipRightAnimator.start();
        flipRightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if(faceUp){
                    // The tag holds the storage path, which is how cardUrls is keyed; the face is
                    // the same URL already loaded while dealing.
                    Picasso.with(MemoryActivity.this).load(cardUrls.get(key)).into(view, null);
                } else {
                    view.setImageResource(R.drawable.pt_card);
                }

                flipLeftAnimator.setTarget(view);
                flipLeftAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });


        flipLeftAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // After a mismatch the earlier card is face down again, and the newer card, still
                // face up, becomes the one waiting for a partner.
                if(!faceUp) {
                    //If not faceUp, we have arrived because we just flipped back the first card.
                    firstCard = secondCard;

                } else {
                    //Arrived because a clicked card was just turned over
                    if (firstCard == null) {
                        // A first selection only waits; nothing turns back until a second card
                        // arrives.
                        firstCard = view;
                    } else {
                        //if the 2 cards match do the animation

                        if (key.compareTo((String) firstCard.getTag()) == 0) {

                            // Equal tags mean the same storage path, so the two views are the two
                            // cards of one pair; view can't be firstCard itself because onClick
                            // refuses that card.
                            soundPool.play(matchSoundId, 1, 1, 1, 0, 1f);

                            view.startAnimation(matchAnimation);
                            firstCard.startAnimation(matchAnimation);
                        } else {
                            //If the 2 cards do not match ...

                            flipCard(firstCard, false);
                        }
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every exit from the game counts as one showInterstitial call before the normal back
        // handling.
        AppHelper.showInterstitial(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Cards are ignored until all 6 distinct images have URLs, and each until its own picture
        // has loaded and set its tag.
        if(cardUrls.size() < minCachedCards || v.getTag() == null) return;

        // matchAnimation's end sets matched cards to alpha 0, which is how they are recognised and
        // refused here.
        float alpha=v.getAlpha();

        //Ignore the first card, hidden cards, and clicks while an animation is running
        if(v != firstCard && !animating &&  alpha != 0 && (flipLeftAnimator == null || !flipLeftAnimator.isRunning()) && (flipRightAnimator == null || !flipRightAnimator.isRunning())){

            // Only an accepted click plays the sound, raises the count and starts a flip.
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1f);

            //Increment Click count
            clickCount++;

            touchCountText.setText(Integer.toString(clickCount)+" Clicks");
            secondCard = (ImageView)v;
            flipCard(secondCard, true);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // soundPool is null when onCreate failed before creating it.
        if(soundPool != null) soundPool.release();
    }

    @Override
    public void onPause(){
        super.onPause();
        paused = true;
        if((backgroundMusic != null) && backgroundMusic.isPlaying()){
            backgroundMusic.pause();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        paused = false;

        if(backgroundMusic != null){
            backgroundMusic.start();
            backgroundMusic.seekTo(backgroundMusic.getCurrentPosition());
        }
    }
}
