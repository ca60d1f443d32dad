/*
 * Runs a letter-finding game over 26 image tiles: after a short delay onCreate shuffles the
 * letters, and loadLetter walks the tiles one at a time, each tile waiting for its picture URL,
 * its picture and then its tile image before the next tile starts. When the last tile lands, the
 * prompt order is shuffled and the first "Tap on" prompt appears; onClick then scores taps against
 * currentLetter. A right tap shows that letter's picture in a zooming overlay and plays its sound,
 * and the zoom-out at the end of the sound hides the tile and sets the next prompt. More than 15
 * taps, or a back press once any tap is scored, opens a result dialog. One MediaPlayer is shared
 * by the loading chain and the answer sounds.
 */
package baby.phone.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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

public class AlphabetsActivity extends Activity implements
        OnClickListener {
    /**
     * Overlay for the big picture of a correctly tapped letter, hidden again when the zoom-out
     * ends.
     */
    ImageView alphabetImage;

    Animation rotateAnimation;
    Animation zoomInAnimation;
    Animation zoomOutAnimation;
    Animation shakeAnimation;
    TextView tapNameText;
    String currentLetter;
    /**
     * Plays the wrong and well-done effects; built with one stream, so at most one of them sounds
     * at a time.
     */
    SoundPool soundPool;
    int wrongSoundId;
    int welldoneSoundId;
    /**
     * Taps scored so far; their sum drives checkGameOver and their values fill the result dialog.
     */
    int wrongCount = 0;
    int rightCount = 0;
    MediaPlayer mediaPlayer = null;
    /**
     * Tile of the last right answer, faded to alpha 0 when its zoom-out ends.
     */
    ImageView selectedImage;
    ImageView[] letterViews;
    /**
     * Exactly 26 ids, matching the 26 entries of alphabet, so the two must change together.
     */
    int[] letterViewIds = {R.id.ivAlpha1, R.id.ivAlpha2, R.id.ivAlpha3,
            R.id.ivAlpha4, R.id.ivAlpha5, R.id.ivAlpha6, R.id.ivAlpha7,
            R.id.ivAlpha8, R.id.ivAlpha9, R.id.ivAlpha10, R.id.ivAlpha11,
            R.id.ivAlpha12, R.id.ivAlpha13, R.id.ivAlpha14, R.id.ivAlpha15,
            R.id.ivAlpha16, R.id.ivAlpha17, R.id.ivAlpha18, R.id.ivAlpha19,
            R.id.ivAlpha20, R.id.ivAlpha21, R.id.ivAlpha22, R.id.ivAlpha23,
            R.id.ivAlpha24, R.id.ivAlpha25, R.id.ivAlpha26};
    /**
     * Source of the letters list; its length of 26 is also the count loadedImages must reach
     * before play starts.
     */
    String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
            "x", "y", "z"};
    /**
     * Position in shuffledOrder of the next prompt, incremented each time a prompt is set.
     */
    int nextIndex = 0;
    /**
     * The 26 letters in shuffled order; the letter at position i is the one loaded onto tile i.
     */
    ArrayList<String> letters = new ArrayList<String>();
    /**
     * Holds 0 to 25 in order while tiles load, so loading visits the tiles in order, and is
     * shuffled once all are loaded to give the prompt order. Example: shuffled to [7, 2, ...], the
     * first prompt is letters.get(7).
     */
    ArrayList<Integer> shuffledOrder = new ArrayList<Integer>();
    /**
     * Tile indices whose sound finished preparing during loading.
     */
    HashMap<Integer, Boolean> preparedSounds = new HashMap<Integer, Boolean>();
    /**
     * Keyed by letter: soundUrls holds the sound URL and imageUrls the picture URL, both filled in
     * loadLetter and read by onClick.
     */
    HashMap<String, String> soundUrls = new HashMap<String, String>();
    HashMap<String, String> imageUrls = new HashMap<String, String>();
    /**
     * Position in shuffledOrder of the tile being loaded, advanced only after that tile's image
     * displays.
     */
    int loadIndex = 0;
    /**
     * Letter to tile-image URL, filled only once a tile image displays, so its size counts
     * finished tiles.
     */
    HashMap<String, String> loadedImages = new HashMap<String, String>();
    /**
     * True from a right tap until its picture finishes zooming in; onClick ignores taps meanwhile.
     */
    boolean busy = false;
    /**
     * Set by showGameOver so the next back press leaves instead of showing the dialog again.
     */
    boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup shows a toast and backs out; the counts are still zero then,
        // so onBackPressed leaves the screen.
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Keeps the screen on and shows the game above the lock screen.
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            setContentView(R.layout.activity_alphabats);

            alphabetImage = findViewById(R.id.ivAlphabet);

            rotateAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.anim_rotate_alpha);
            zoomInAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.zoom_in_alpha);
            zoomOutAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.zoom_out_alpha);
            shakeAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.shake);

            // Zoom-out ends a right answer: the overlay is hidden, the answered tile goes
            // invisible and the next prompt is set.
            zoomOutAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    alphabetImage.setVisibility(View.GONE);

                    // Alpha 0 is what onClick uses to ignore a tile already answered.
                    selectedImage.setAlpha(0.0f);

                    currentLetter = letters.get(shuffledOrder.get(nextIndex++));

                    // The spaces pad the letter, e.g. "Tap on   K   ".
                    Spannable prompt = new SpannableString("Tap on   "
                            + currentLetter.toUpperCase() + "   ");

                    // Characters 0 to 6 are "Tap on " (seven characters), so only they turn blue
                    // and the letter keeps the default color.
                    prompt.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
                            7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tapNameText.setText(prompt);
                    checkGameOver();
                }
            });

            // Taps are accepted again as soon as the picture finishes zooming in, while its sound
            // may still be playing.
            zoomInAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    busy = false;
                }
            });

            tapNameText = findViewById(R.id.tvTapName);
            // Stays hidden until all tiles are loaded and the first prompt is set.
            tapNameText.setVisibility(View.GONE);

            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            wrongSoundId = soundPool.load(this, R.raw.wrong, 1);
            welldoneSoundId = soundPool.load(this, R.raw.welldone, 1);

            letterViews = new ImageView[letterViewIds.length];

            for (int i = 0; i < letterViewIds.length; i++) {
                letterViews[i] = findViewById(letterViewIds[i]);
                letterViews[i].setOnClickListener(this);
            }
            Handler handler = new Handler();
            // Fills letters with the alphabet and shuffledOrder with 0 to 25, then starts the
            // loading chain at tile 0.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < alphabet.length; i++) {
                        letters.add(alphabet[i]);
                        shuffledOrder.add(i);
                    }

                    // Only letters is shuffled here; shuffledOrder must stay in order so the
                    // loading chain visits tiles 0, 1, 2 and so on.
                    Collections.shuffle(letters);

                    loadIndex = 0;
                    loadLetter(0);
                }
            }, 10);
        } catch (Exception e) {
            Toast.makeText(this, "oops, Something went wrong!",
                    Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Ends the round on the 16th scored tap, e.g. 10 right and 6 wrong gives 16, which is more
     * than 15.
     */
    final void checkGameOver() {
        if ((rightCount + wrongCount) > 15) {
            showGameOver();
        }
    }

    @Override
    public void onBackPressed() {
        // Back during a round with any scored tap shows the results first; showGameOver sets
        // finished, so the next back leaves.
        if ((rightCount > 0 || wrongCount > 0) && !finished) {
            showGameOver();
        } else {
            AppHelper.showInterstitial(false);
            super.onBackPressed();
        }
    }

    /**
     * Shows the round's result dialog; its home, picture and back paths go through onBackPressed,
     * which leaves because finished is now true, and next starts this activity again.
     */
    private void showGameOver() {
        soundPool.play(welldoneSoundId, 1, 1, 1, 0, 1f);
        finished = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_over);

        TextView titleText = dialog.findViewById(R.id.tvTitle);
        ImageView wellDoneImage = dialog.findViewById(R.id.ivWellDoneImg);
        // A round with no right answer shows the try-again image instead of well done.
        if (rightCount == 0) {
            wellDoneImage.setImageResource(R.drawable.tryagain);
        } else {
            wellDoneImage.setImageResource(R.drawable.welldone);
        }

        TextView homeButton = dialog.findViewById(R.id.tvHome);
        TextView nextButton = dialog.findViewById(R.id.tvNext);

        // For 3 right and 13 wrong this reads "Right: 3" and "Wrong: 13" on two lines.
        String result = "Right: " + Integer.toString(rightCount)
                + "\nWrong: " + Integer.toString(wrongCount);

        titleText.setText(result);

        wellDoneImage.setVisibility(View.VISIBLE);
        dialog.show();

        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A new instance starts a new round with zeroed counts and a fresh shuffle.
                Intent intent = new Intent(AlphabetsActivity.this,
                        AlphabetsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wellDoneImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Back closes the activity; every key is consumed because the listener returns true.
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                    onBackPressed();
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Nothing is playable until all 26 tiles have their tag and tile image. A failed fetch
        // leaves the screen instead.
        if (loadedImages.size() < alphabet.length) {
            Toast.makeText(this, "Loading", Toast.LENGTH_SHORT).show();
            return;
        }

        // Hidden tiles are already answered, and busy blocks taps while a right answer's picture
        // zooms in.
        if (v.getAlpha() == 0 || busy) {
            return;
        }

        // Tags are set only when a tile image finishes loading, and all 26 are in place by this
        // point.
        final String tag = (String) v.getTag();

        // Case is ignored, though both the tag and currentLetter come from the lowercase alphabet.
        if (tag.compareToIgnoreCase(currentLetter) != 0) {
            wrongCount++;
            v.startAnimation(rotateAnimation);
            tapNameText.startAnimation(shakeAnimation);
            soundPool.play(wrongSoundId, 1, 1, 1, 0, 1f);
            checkGameOver();
            return;
        }

        // Without a picture URL the tap is left unscored, since rightCount is raised only below.
        if (!imageUrls.containsKey(tag)) {
            return;
        }

        // Set before the picture loads and cleared by the zoom-in listener, so a second tap cannot
        // start another picture.
        busy = true;

        rightCount++;

        selectedImage = (ImageView) v;

        // The picture shows, zooms in and its sound plays; the sound's completion starts the
        // zoom-out that advances the prompt.
        Callback pictureShown = new Callback() {
            @Override
            public void onSuccess() {

                alphabetImage.setVisibility(View.VISIBLE);
                alphabetImage.startAnimation(zoomInAnimation);

                if (!soundUrls.containsKey(tag)) {
                    return;
                }

                String url = soundUrls.get(tag);

                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // reset clears whatever source the shared player held, from the loading chain
                    // or an earlier answer, before setDataSource.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    // prepareAsync returns at once; playback begins in onPrepared.
                    mediaPlayer.prepareAsync();
                    mediaPlayer
                            .setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer.start();
                                }
                            });

                    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            alphabetImage.startAnimation(zoomOutAnimation);
                        }
                    });
                } catch (Exception e) {
                    // A player that failed to set up is dropped so the next right tap builds a new
                    // one.
                    mediaPlayer = null;
                }
            }

            @Override
            public void onError() {
            }
        };

        // Picasso loads the letter's picture URL into the overlay and calls pictureShown once it
        // displays.
        Picasso.with(this).load(imageUrls.get(tag)).into(alphabetImage, pictureShown);
    }

    boolean paused = false;
    /**
     * True only when onPause interrupted a sound that was playing.
     */
    boolean soundPaused = false;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            soundPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Only a sound that onPause cut off plays on.
        if (mediaPlayer != null && soundPaused) {
            mediaPlayer.start();
            // Seeking to the current position keeps playback where it stopped.
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
        }
        soundPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players hold native resources and are released with the activity.
        if (mediaPlayer != null) mediaPlayer.release();
        if (soundPool != null) soundPool.release();
    }

    // Fetches the sound, the picture and the tile image of one letter, then
    // moves on to the next letter until all 26 tiles are loaded.
    final void loadLetter(int letterIndex) {
        // letterIndex is both the tile index and the position in letters, so tile i gets
        // letters.get(i).
        final String letter = letters.get(letterIndex);

        // Paths come from the letter, e.g. "k" gives "BabyPhone/alphk.mp3", with "BabyPhone/k.png"
        // for the picture and "BabyPhone/kt.png" for the tile.
        String soundPath = "BabyPhone/alph" + letter + ".mp3";
        final int i = letterIndex;

        // Stores the sound URL by letter and, while no prompt exists yet, prepares it in the
        // shared player.
        c<Uri> soundResultHandler = new c<Uri>() {
            @Override
            public void a(Uri result) {
                final String urlString = result.toString();
                soundUrls.put(letter, urlString);
                // Once play has begun the shared player belongs to the answers' sounds.
                if (currentLetter != null) return;

                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // Each letter's sound resets the same player, so only the most recent one
                    // stays prepared.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(urlString);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Records the tile index, not the letter.
                            preparedSounds.put(i, true);
                        }
                    });
                } catch (Exception ex) {
                    mediaPlayer = null;
                }
            }
        };

        AppHelper.storage.a(soundPath).b().a(soundResultHandler);

        // The tile spins while its files load; the spin is cleared when the picture shows and
        // again when the tile image shows.
        letterViews[i].startAnimation(rotateAnimation);
        final int currentLoadIndex = letterIndex;

        String picturePath = "BabyPhone/" + letter + ".png";

        // Stores the picture URL, shows the picture in the tile, and only then asks for the tile
        // image.
        c<Uri> pictureResultHandler = new c<Uri>() {
            @Override
            public void a(Uri result) {
                String urlString = result.toString();

                imageUrls.put(letter, urlString);

                Callback pictureShown = new Callback() {
                    @Override
                    public void onSuccess() {
                        // The picture gives way to the loading image, which spins while the tile
                        // image is fetched.
                        letterViews[currentLoadIndex].clearAnimation();
                        letterViews[currentLoadIndex]
                                .setImageResource(R.drawable.loading2);

                        letterViews[currentLoadIndex]
                                .startAnimation(rotateAnimation);

                        String tilePath = "BabyPhone/" + letter + "t.png";

                        c<Uri> tileResultHandler = new c<Uri>() {
                            @Override
                            public void a(Uri result) {
                                String urlString = result.toString();

                                Callback tileShown = new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        letterViews[currentLoadIndex]
                                                .clearAnimation();
                                        // This tag is what onClick compares against currentLetter.
                                        letterViews[currentLoadIndex]
                                                .setTag(letter);
                                        loadedImages.put(letter, urlString);

                                        // The 26th finished tile starts play instead of loading
                                        // further, so loadIndex never passes 25.
                                        if (loadedImages.size() >= alphabet.length) {
                                            // Shuffled only now, after loading has used it in
                                            // order.
                                            Collections.shuffle(shuffledOrder);
                                            tapNameText
                                                    .setVisibility(View.VISIBLE);

                                            currentLetter = letters
                                                    .get(shuffledOrder
                                                            .get(nextIndex++));

                                            Spannable prompt = new SpannableString(
                                                    "Tap on   "
                                                            + currentLetter
                                                            .toUpperCase()
                                                            + "   ");

                                            prompt.setSpan(
                                                    new ForegroundColorSpan(
                                                            Color.BLUE), 0, 7,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                            tapNameText.setText(prompt);
                                            return;
                                        }

                                        // shuffledOrder is still in order here, so this is the
                                        // following tile; e.g. after tile 4 comes tile 5.
                                        int nextLoadIndex = shuffledOrder
                                                .get(++loadIndex);
                                        loadLetter(nextLoadIndex);
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                };

                                // The placeholder shows until the tile image arrives; tileShown
                                // continues the chain.
                                Picasso.with(AlphabetsActivity.this)
                                        .load(urlString).placeholder(R.drawable.loading2)
                                        .into(letterViews[currentLoadIndex], tileShown);
                            }
                        };

                        // A failed tile fetch says so and leaves the screen.
                        b tileFailureListener = new b() {
                            @Override
                            public void a(Exception ex) {
                                Toast.makeText(AlphabetsActivity.this, "oops, Something went wrong!",
                                        Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        };

                        AppHelper.storage.a(tilePath).b().a(tileResultHandler)
                                .a(tileFailureListener);
                    }

                    @Override
                    public void onError() {
                    }

                };

                // The picture is shown in the tile first; pictureShown then swaps in the loading
                // image and requests the tile image.
                Picasso.with(AlphabetsActivity.this)
                        .load(urlString).placeholder(R.drawable.loading2)
                        .into(letterViews[currentLoadIndex], pictureShown);
            }
        };

        // A failed picture fetch says so and leaves the screen.
        b pictureFailureListener = new b() {
            @Override
            public void a(Exception ex) {
                Toast.makeText(AlphabetsActivity.this, "oops, Something went wrong!",
                        Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        };

        AppHelper.storage.a(picturePath).b().a(pictureResultHandler).a(
                pictureFailureListener);
    }

}
