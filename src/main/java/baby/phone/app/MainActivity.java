/*
 * Shows a paged board of nine picture slots, each with a matching sound, fetched by keys of the
 * form "p<page>_<slot>" from AppHelper.storage and cached as URL strings in the static imageUrls
 * and audioUrls maps. onCreate sets up views, the sound pool and nine media players, then either
 * loads remote config at once or waits for AuthListener, and posts PageLoadRetry, which calls
 * showPage once enough URLs are cached. loadRemoteConfig sets pageCount and starts preloading
 * nearby pages. showPage resets per-page state and starts a chain in which loadSlot and
 * loadSlotImage fill the slots one after another. A tap on a ready slot copies its bitmap to the
 * main image and plays its sound; next and previous change page, save it and preload the page
 * beyond; the more icon opens an activity chosen by page number modulo 7.
 */
package baby.phone.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.c.b;
import com.google.android.gms.c.c;
import com.google.android.gms.c.h;
import com.google.android.gms.internal.ba;
import com.google.android.gms.internal.bd;
import com.google.android.gms.internal.cp;
import com.google.android.gms.internal.cs;
import com.google.firebase.a.d;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.j;
import com.google.firebase.database.f;
import com.google.firebase.database.m;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class MainActivity extends Activity	implements View.OnClickListener
{
    /**
     * Both are static, so every instance shares them. pendingLoads counts lookups started by
     * preloadPage that have not yet finished. pageCount stays 0 until the GameInfo read supplies
     * PageCount, and page numbers then run from 1 to pageCount.
     */
    public static int pendingLoads = 0, pageCount=0;
    RelativeLayout mainLayout;
    LinearLayout pageLayout;
    FirebaseAuth auth;
    /**
     * Holds auth.c. It is null until a user is found in onCreate or AuthListener sets it after its
     * task completes.
     */
    public j currentUser = null;
    View lastClickedView = null;
    /**
     * Number of PageLoadRetry polls so far. onCreate resets it to 0 before the first poll.
     */
    int retryCount = 0;
    Handler handler=null;
    /**
     * Static caches from a key "p<page>_<slot>" to its URL string. preloadPage and loadSlot fill
     * them, and both are cleared when remote config supplies a positive PageCount.
     */
    public static HashMap<String, String> imageUrls = new HashMap<>();
    public static HashMap<String,String> audioUrls = new HashMap<>();
    /**
     * Per-page key sets that showPage clears. A key enters preparedAudio when its player finishes
     * preparing and loadedImages when its picture is shown, and onClick needs both before it plays
     * a slot.
     */
    HashMap<String,Boolean> preparedAudio = new HashMap<>();
    HashMap<String, Boolean> loadedImages = new HashMap<>();
    /**
     * currentPage is 1-based. showPage keeps it within 1 to pageCount, and page turns save it
     * under CURRENT_PAGE.
     */
    int currentPage = 1, popSoundId, clickSoundId, fireworkSoundId ;
    /**
     * soundPaused is true only between an onPause that cut off a playing sound and the next
     * onResume.
     */
    boolean paused = false, soundPaused = false;
    MediaPlayer currentPlayer = null;
    /**
     * One player per slot, where index = slot number - 1. currentPlayer points at the one last
     * started by a tap.
     */
    MediaPlayer[] players;
    SoundPool soundPool;
    /**
     * The nine slot views in order, so index i (0 to 8) is the view for key suffix i+1.
     */
    ImageView[] pageSlots;
    ImageView pageImage1, pageImage2 , pageImage3, pageImage4, pageImage5, pageImage6, pageImage7, pageImage8, pageImage9;
    ImageView mainImage, nextButton, prevButton, moreButton;
    Animation rotateAnimation, shakeAnimation;

    /**
     * Caches image and audio URLs for all nine slots of a page without showing them, after delay
     * milliseconds, through a new Handler on the calling thread. Nothing is scheduled when page
     * exceeds pageCount or more than 10 lookups are outstanding. The check runs only here, so one
     * call can still add up to 18; a second call made while 12 are pending returns at once.
     */
    public static void preloadPage( final int page, final int delay)
    {
        if (page > pageCount || pendingLoads > 10) return;

        new Handler().postDelayed(new Runnable()
        {
            public void run() {
                for (int i = 1; i <= 9; i ++)
                {
                    // One is added per lookup started, and its success or failure callback takes it
                    // back.
                    String key = "p" + Integer.toString(page) + "_" + Integer.toString(i);
                    // Keys already in the map start no new lookup, so repeating a page only fills
                    // gaps.
                    if (!imageUrls.containsKey(key))
                    {
                        pendingLoads++;
                        final d imageRef = AppHelper.storage.a("BabyPhone/"+ key + ".png");
                        imageRef.b().a(new c<Uri>()
                        {
                            @Override
                            public void a(Uri imageUri)
                            {
                                pendingLoads--;
                                // The stored key is imageRef.a() lowercased with ".png" removed,
                                // not the captured key.
                                String urlName =imageRef.a().toLowerCase().replace(".png","");
                                imageUrls.put(urlName, imageUri.toString());
                            }
                        }).a(new b() {
                            // A failed lookup only gives back its count; the key stays absent, so
                            // a later call tries it again.
                            @Override
                            public void a(Exception exception) { pendingLoads--; }
                        });
                    }
                    if (!audioUrls.containsKey(key))
                    {
                        pendingLoads++;
                        final d audioRef = AppHelper.storage.a("BabyPhone/"+ key + ".mp3");
                        audioRef.b().a(new c<Uri>()
                        {
                            @Override
                            public void a(Uri audioUri)
                            {
                                pendingLoads--;
                                String urlName = audioRef.a().toLowerCase().replace(".mp3", "");
                                audioUrls.put(urlName, audioUri.toString());
                            }
                        }).a(new b() {
                            @Override
                            public void a(Exception exception) { pendingLoads--; }
                        });
                    }
                }
            }
        }, delay);
    }

    /**
     * Called after currentPage changes. It wraps the number, resets per-page state and restarts
     * slot loading.
     */
    final void showPage()
    {
        // Clearing both sets makes every slot of the new page untappable until its picture and
        // sound arrive again.
        loadedImages.clear();
        preparedAudio.clear();
        mainImage.clearAnimation();
        mainImage.setBackgroundResource(R.drawable.top);
        mainImage.setImageResource(R.drawable.baby_face);
        if ( currentPlayer != null && currentPlayer.isPlaying() ) currentPlayer.pause();

        // Example with pageCount 12: next from 12 gives 13, which becomes 1; previous from 1 gives
        // 0, which becomes 12.
        if (currentPage > pageCount)
        {
            currentPage = 1;
        }
        else if (currentPage <= 0)
        {
            currentPage = pageCount;
        }

        // onClick uses the same currentPage % 7 mapping to pick the activity, so the icon matches
        // what opens. For example, page 9 gives 9 % 7 = 2, which shows the chat icon and opens
        // ChatActivity.
        switch (currentPage % 7)
        {
            case 0:
                moreButton.setImageResource(R.drawable.r4);
                break;
            case 1:
                moreButton.setImageResource(R.drawable.call);
                break;
            case 2:
                moreButton.setImageResource(R.drawable.chat);
                break;
            case 3:
                moreButton.setImageResource(R.drawable.dress_2);
                break;
            case 4:
                moreButton.setImageResource(R.drawable.balloon5);
                break;
            case 5:
                moreButton.setImageResource(R.drawable.memory);
                break;
            case 6:
                moreButton.setImageResource(R.drawable.alphabets);
                break;
        }

        // Every slot goes back to the loading picture, with no frame or animation, before the
        // chain refills it.
        for (int i = 0; i < 9; i++)
        {
            ImageView pageSlot = pageSlots[i];
            pageSlot.setBackgroundResource(0);
            pageSlot.clearAnimation();
            pageSlot.setImageResource(R.drawable.loading2);
        }
        // Only slot 0 is requested here. Later slots are requested one by one from loadSlotImage
        // or from the image failure callback in loadSlot.
        loadSlot(0);
        pageLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }
    /**
     * Starts the sound and the picture for one slot (0 to 8) of currentPage independently. A
     * cached URL is used at once; otherwise it is looked up, cached and then used. Only the
     * picture path carries the chain on to further slots.
     */
    final void loadSlot(int slot)
    {
        final String key = "p" + Integer.toString(currentPage) + "_" + Integer.toString(slot+1);

        if (audioUrls.containsKey(key)) prepareAudio(slot, key);
        else
        {
            final d audioRef = AppHelper.storage.a("BabyPhone/"+ key + ".mp3");
            audioRef.b().a(new c<Uri>()
            {
                @Override
                public void a(Uri audioUri)
                {
                    String urlName = audioRef.a().toLowerCase().replace(".mp3", "");
                    audioUrls.put(urlName, audioUri.toString());

                    // The slot number is the last character of the key, which is a single digit
                    // because slots run 1 to 9. Example: "p12_4" gives 4, which is index 3. A sound
                    // of a page already left is only cached, so the slot keeps the new page's sound.
                    int slotIndex = Integer.parseInt(key.substring(key.length()-1));
                    if(slotIndex>0&&slotIndex<10&&key.startsWith("p" + Integer.toString(currentPage) + "_"))
                        prepareAudio(slotIndex-1, key);
                }
            }).a(new b() {
                @Override
                public void a(Exception exception) { }
            });
        }
        // Returning here leaves the next step of the chain to loadSlotImage.
        if (imageUrls.containsKey(key))
        {
            loadSlotImage(slot, key);
            return;
        }
        final d imageRef = AppHelper.storage.a("BabyPhone/"+ key +".png");
        imageRef.b().a(new c<Uri>()
        {
            @Override
            public void a(Uri imageUri)
            {
                String urlName = imageRef.a().toLowerCase().replace(".png", "");
                imageUrls.put(urlName, imageUri.toString());

                // slotIndex is 1 to 9 from the key's last digit, so the view loaded is the same
                // slot that was requested.
                int slotIndex = Integer.parseInt(key.substring(key.length()-1));
                if(slotIndex>0&&slotIndex<10) loadSlotImage(slotIndex-1, key);
            }
        }).a(new b() {
            @Override
            public void a(Exception exception)
            {
                // A picture that can't be fetched is passed over: the chain goes on with the next
                // slot after it that is not loaded yet.
                for (int i = slot + 2; i <= 9; i++)
                {
                    // Example: slot index 2 (suffix 3) fails, so i starts at 4, and loadSlot(3)
                    // runs unless p<page>_4 is already loaded.
                    String nextKey = "p" + Integer.toString(currentPage) + "_" + Integer.toString(i);
                    if (!loadedImages.containsKey(nextKey)) { loadSlot(i - 1); return; }
                }
            }
        });
    }
    /**
     * Points the slot's player at the cached audio URL and prepares it in the background. The key
     * enters preparedAudio only once preparation finishes. Any exception leaves players[slot]
     * null.
     */
    final void prepareAudio(final int slot, final String key)
    {
        try
        {
            // A player left null by an earlier failure is replaced here.
            if (players[slot] == null) players[slot] = new MediaPlayer();
            players[slot].setAudioStreamType(AudioManager.STREAM_MUSIC);
            // reset returns a reused player to its idle state, which MediaPlayer requires before
            // setDataSource accepts a new source.
            players[slot].reset();
            players[slot].setDataSource(audioUrls.get(key));
            players[slot].prepareAsync();
            players[slot].setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer player)
                {
                    preparedAudio.put(key, true);
                }
            });
        }
        catch (Exception ignored) { players[slot] = null; }
    }
    /**
     * The only button, Ok, finishes the activity. AuthListener, PageLoadRetry and the GameInfo
     * read error all use this dialog.
     */
    final void showErrorDialog(String title, String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { finish(); }
        };
        dialog.setPositiveButton("Ok", listener);
        dialog.create().show();
    }
    /**
     * Starts three independent reads on database by path: game settings, a usage counter and
     * other-app entries. Each read copies what it finds into static fields, and only the settings
     * read has an error path that shows anything.
     */
    final void loadRemoteConfig()
    {
        final f database = f.a();
        database.a("10_BabyPhone/GameInfo").a(new m()
        {
            @Override
            public void a(com.google.firebase.database.a gameInfo)
            {
                // Each setting is copied only if present, so an absent key keeps its previous
                // value.
                if ( gameInfo.b("ShowAdsAfterCounter") )
                    AppHelper.adFrequency = gameInfo.a("ShowAdsAfterCounter").a(Integer.class);
                if ( gameInfo.b("ExitMessage") )
                    AppHelper.messageText = gameInfo.a("ExitMessage").a(String.class);
                if ( gameInfo.b("ShareText") )
                    AppHelper.shareText = gameInfo.a("ShareText").a(String.class);
                if ( gameInfo.b("ChatCallNames") )
                    AppHelper.extraText = gameInfo.a("ChatCallNames").a(String.class);
                if ( gameInfo.b("PageCount") )
                    pageCount = gameInfo.a("PageCount").a(Integer.class);

                // A positive pageCount drops all cached URLs and schedules preloads: page 4 after
                // 10 ms, the next page after 5000 ms and the previous page after 10000 ms.
                // Example: currentPage 1 with pageCount 12 preloads page 2, then page 12.
                // preloadPage skips page 4 when pageCount is below 4.
                if (pageCount>0)
                {
                    imageUrls.clear();
                    audioUrls.clear();
                    preloadPage(4,10);
                    int nextPage = currentPage + 1, prevPage = currentPage - 1;
                    preloadPage( nextPage <= pageCount ? nextPage : 1,5000);
                    preloadPage( prevPage > 0 ? prevPage : pageCount,10000);
                }
            }
            @Override
            public void a(com.google.firebase.database.b databaseError) { showErrorDialog("No Internet", "Please check your network connection and try again."); }
        });

        String dateStamp = AppHelper.getDateStamp();
        AppHelper.getClientId();
        // The path includes AppHelper.getDateStamp()'s value, so each distinct stamp gets its own
        // counter.
        final String usagePath = "10_BabyPhone/Usage/" + dateStamp + "_(Usage)";
        database.a(usagePath).a(new m() {
            @Override
            public void a(com.google.firebase.database.a usageCount) {
                // count is 1 when usageCount.a() is null, and otherwise the stored Integer plus 1.
                // It is then written back to the same path, so a stored 41 becomes 42.
                int count = 1;
                if (usageCount.a() != null) count = usageCount.a(Integer.class)+1;
                database.a(usagePath).a(Integer.valueOf(count));
            }
            @Override
            public void a(com.google.firebase.database.b databaseError) { }
        });

        database.a("10_BabyPhone/OtherAppsOnExit").a(new m() {
            @Override
            public void a(com.google.firebase.database.a appsInfo)
            {
                // Other-app entries are copied in the same present-only way, and a read error
                // leaves them unchanged.
                if ( appsInfo.b("OtherAppsTitle") )
                    AppHelper.otherAppText = appsInfo.a("OtherAppsTitle").a(String.class);
                if ( appsInfo.b("App1Visible") )
                    AppHelper.showOtherAppOne = appsInfo.a("App1Visible").a(Integer.class);
                if ( appsInfo.b("App1Img") )
                    AppHelper.otherAppIconUrl1 = appsInfo.a("App1Img").a(String.class);
                if ( appsInfo.b("App1Title") )
                    AppHelper.otherAppTitle1 = appsInfo.a("App1Title").a(String.class);
                if ( appsInfo.b("App1Details") )
                    AppHelper.otherAppDetail1 = appsInfo.a("App1Details").a(String.class);
                if ( appsInfo.b("App1PlayStoreId") )
                    AppHelper.otherAppPackage1 = appsInfo.a("App1PlayStoreId").a(String.class);
                if ( appsInfo.b("App2Visible") )
                    AppHelper.showOtherAppTwo = appsInfo.a("App2Visible").a(Integer.class);
                if ( appsInfo.b("App2Img") )
                    AppHelper.otherAppIconUrl2 = appsInfo.a("App2Img").a(String.class);
                if ( appsInfo.b("App2Title") )
                    AppHelper.otherAppTitle2 = appsInfo.a("App2Title").a(String.class);
                if ( appsInfo.b("App2Details") )
                    AppHelper.otherAppDetail2 = appsInfo.a("App2Details").a(String.class);
                if ( appsInfo.b("App2PlayStoreId") )
                    AppHelper.otherAppPackage2 = appsInfo.a("App2PlayStoreId").a(String.class);
            }
            @Override
            public void a(com.google.firebase.database.b databaseError) { }
        });
    }
    /**
     * Shows one slot's cached picture with Picasso while the slot spins with rotateAnimation. On
     * success it stops the spin, frames the slot, marks the key loaded and asks for the next
     * missing slot. Any exception is caught, and nothing more happens for that slot.
     */
    final void loadSlotImage(final int slot, final String key)
    {
        try
        {
            final ImageView pageSlot = pageSlots[slot];
            pageSlot.setBackgroundResource(0);
            pageSlot.clearAnimation();
            pageSlot.startAnimation(rotateAnimation);
            Picasso.with(this).load(imageUrls.get(key)).placeholder(R.drawable.loading2).into(pageSlot, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    pageSlot.clearAnimation();
                    int slotIndex = Integer.parseInt(key.substring(key.length()-1));
                    // If no key of this page is marked loaded yet and this slot is not the first,
                    // the placeholder goes back in place of the picture and no frame is added. The
                    // key is still marked loaded, so the chain moves on.
                    if (loadedImages.size() == 0 && slotIndex > 1)
                    {
                        pageSlot.setImageResource(R.drawable.loading2);
                    }
                    else
                    {
                        pageSlot.setBackgroundResource(R.drawable.button_yellow);
                    }
                    loadedImages.put(key, true);

                    // continue with the first slot of the page whose image is not loaded yet
                    for (int i = 1; i <= 9; i++)
                    {
                        String pageName = Integer.toString(currentPage);
                        String key = "p" + pageName + "_" + Integer.toString(i);
                        // Example: with suffixes 1 to 3 loaded, i = 4 is the first miss, so
                        // loadSlot(3) runs. Once all nine are in the set, the loop ends and the
                        // chain stops.
                        if (!loadedImages.containsKey(key)) { loadSlot(i - 1); return; }
                    }
                }
                @Override
                public void onError() { }
            });
            // onClick reads this tag to find which key the tapped slot holds.
            pageSlot.setTag(key);
        }
        catch (Exception err){}
    }

    @Override
    public void onBackPressed()
    {
        // The first back press only opens the exit dialog. A real exit is taken only after
        // AppHelper marks it confirmed.
        if ( AppHelper.exitConfirmed )
        {
            // Pending PageLoadRetry polls on handler are dropped before the activity leaves.
            if( handler!= null ) handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        }
        else
            AppHelper.showExitDialog(this);
    }
    /**
     * Every tap pauses the sound now playing and moves the shake animation from the last tapped
     * view to this one. The rest depends on the view id.
     */
    @Override
    public void onClick(View v)
    {
        if (currentPlayer != null && currentPlayer.isPlaying()) currentPlayer.pause();
        v.clearAnimation();
        if ( lastClickedView != null)	lastClickedView.clearAnimation();
        lastClickedView = v;
        v.startAnimation(shakeAnimation);

        if (v.getId() == R.id.iv1 || v.getId() == R.id.iv2 ||v.getId() == R.id.iv3 || v.getId() == R.id.iv4 || v.getId() == R.id.iv5 ||
            v.getId() == R.id.iv6 ||v.getId() == R.id.iv7 || v.getId() == R.id.iv8 ||v.getId() == R.id.iv9)
        {
            String key = (String)v.getTag();
            // A slot plays only when both its picture and its sound are ready on this page; an
            // earlier tap only shakes it.
            if ( loadedImages.containsKey(key) && preparedAudio.containsKey(key) )
            {
                ImageView imageView = (ImageView)v;
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                mainImage.setImageBitmap(bitmap);
                // The key's last digit is 1 to 9, so players[slot-1] is the player prepared for
                // this slot.
                int slot = Integer.parseInt(key.substring(key.length() - 1));
                if (slot>0)
                {
                    currentPlayer = players[slot-1];
                    currentPlayer.start();
                }
            }
        }
        else if (v.getId() == R.id.ivNext)
        {
            // showPage wraps past the end, then the page after the new one is preloaded after 1
            // ms. With pageCount 12, going forward from 11 shows page 12 and preloads page 1.
            currentPage++;
            showPage();
            int nextPage = currentPage + 1;
            preloadPage( nextPage <= pageCount ? nextPage : 1,1);
        }
        else if (v.getId() == R.id.ivPriv)
        {
            // Going back from 2 shows page 1 and preloads page pageCount, because 0 is not above
            // 0.
            currentPage--;
            showPage();
            int prevPage = currentPage - 1;
            preloadPage( prevPage > 0 ? prevPage : pageCount,1);
        }
        else if (v.getId() == R.id.ivMoreIcon)
        {
            // For positive currentPage, % 7 gives 0 to 6, so a case below replaces this intent.
            // Cases 0 and 4 both open BalloonActivity, with FIREWORK set to true and false.
            Intent intent = new Intent(getApplicationContext(), CallActivity.class);
            switch (currentPage%7)
            {
                case 0:
                     intent= new Intent(getApplicationContext(), BalloonActivity.class);
                     intent.putExtra("FIREWORK",true);
                     break;
                case 1:
                     intent= new Intent(getApplicationContext(), CallActivity.class);
                     break;
                case 2:
                     intent= new Intent(getApplicationContext(), ChatActivity.class);
                     break;
                case 3:
                     intent= new Intent(getApplicationContext(), DressActivity.class);
                     break;
                case 4:
                     intent= new Intent(getApplicationContext(), BalloonActivity.class);
                     intent.putExtra("FIREWORK",false);
                     break;
                case 5:
                     intent= new Intent(getApplicationContext(), MemoryActivity.class);
                     break;
                case 6:
                     intent= new Intent(getApplicationContext(), AlphabetsActivity.class);
                     break;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Page turns only: the interstitial call, the click sound, and the new page saved under
        // CURRENT_PAGE so onCreate can restore it. commit writes synchronously.
        if( v.getId() == R.id.ivNext || v.getId() == R.id.ivPriv )
        {
            AppHelper.showInterstitial(false);
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1f);
            SharedPreferences.Editor editor = AppHelper.prefs.edit();
            editor.putInt("CURRENT_PAGE", currentPage);
            editor.commit();
        }
    }

    /**
     * Makes the window full screen, shown over the lock screen and kept on, then wires views,
     * sounds and players, starts sign-in or config loading, and starts the one-second poll. Any
     * exception shows a toast and goes through onBackPressed, whose result depends on
     * AppHelper.exitConfirmed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, which is why it runs first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_main);

            pageLayout = findViewById(R.id.llMain);
            pageLayout.setVisibility(View.GONE);
            mainLayout = findViewById(R.id.rlMain);
            mainLayout.setVisibility(View.VISIBLE);

            mainImage = findViewById(R.id.ivMain);
            pageImage1 = findViewById(R.id.iv1);
            pageImage2 = findViewById(R.id.iv2);
            pageImage3 = findViewById(R.id.iv3);
            pageImage4 = findViewById(R.id.iv4);
            pageImage5 = findViewById(R.id.iv5);
            pageImage6 = findViewById(R.id.iv6);
            pageImage7 = findViewById(R.id.iv7);
            pageImage8 = findViewById(R.id.iv8);
            pageImage9 = findViewById(R.id.iv9);
            nextButton = findViewById(R.id.ivNext);
            prevButton = findViewById(R.id.ivPriv);
            lastClickedView=null;

            pageImage1.setOnClickListener(this);
            pageImage2.setOnClickListener(this);
            pageImage3.setOnClickListener(this);
            pageImage4.setOnClickListener(this);
            pageImage5.setOnClickListener(this);
            pageImage6.setOnClickListener(this);
            pageImage7.setOnClickListener(this);
            pageImage8.setOnClickListener(this);
            pageImage9.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            prevButton.setOnClickListener(this);

            rotateAnimation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_rotate);
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

            // maxStreams is 1, so at most one of these short sounds plays at a time.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            clickSoundId = soundPool.load(this, R.raw.click, 1);
            popSoundId = soundPool.load(this, R.raw.pop, 1);
            fireworkSoundId = soundPool.load(this, R.raw.firework, 1);

            final ImageView walkingDog = findViewById(R.id.walkingdog);
            // The dog's frame animation runs from its background drawable. The slide animation
            // restarts itself in onAnimationEnd, so the dog keeps crossing without end.
            AnimationDrawable walkAnimation = (AnimationDrawable)walkingDog.getBackground();
            walkAnimation.start();

            final Animation slideAnimation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
            walkingDog.startAnimation(slideAnimation);
            slideAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    walkingDog.startAnimation(slideAnimation);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });

            // Reset so that the first back press in this activity opens the exit dialog.
            AppHelper.exitConfirmed = false;

            pageSlots = new ImageView[9];
            pageSlots[0] = pageImage1;
            pageSlots[1] = pageImage2;
            pageSlots[2] = pageImage3;
            pageSlots[3] = pageImage4;
            pageSlots[4] = pageImage5;
            pageSlots[5] = pageImage6;
            pageSlots[6] = pageImage7;
            pageSlots[7] = pageImage8;
            pageSlots[8] = pageImage9;
            /*---- Initialize Media Player Array ----*/
            players = new MediaPlayer[9];
            // Players are created here; prepareAudio replaces one only if it became null.
            for (int i = 0; i<9; i++)
            {
                players[i] = new MediaPlayer();
                players[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            /*--- objects initialization ---*/
            if (AppHelper.prefs == null) AppHelper.prefs = getSharedPreferences("BabyPhone", MODE_PRIVATE);
            // Each is created only while still null, so a later onCreate reuses it.
            if (AppHelper.storage == null) AppHelper.storage = com.google.firebase.a.a.a().b();

            auth = FirebaseAuth.getInstance();
            currentUser = auth.c;
            // With a user already present, config loads at once. Otherwise the task built below
            // runs, and AuthListener then either loads config or shows the error dialog.
            if (currentUser != null)
            {
                loadRemoteConfig();
            }
            else
            {
                // anonymous sign-in, reusing the current user if it is already anonymous
                com.google.android.gms.c.e signInTask;
                if (auth.c != null && auth.c.c())
                {
                    cs anonymousUser = (cs) auth.c;
                    signInTask = h.a(new cp(anonymousUser));
                }
                else
                {
                    com.google.android.gms.common.api.d authApi = auth.b_3;
                    com.google.firebase.b firebaseApp = auth.a;
                    FirebaseAuth.a resultCallback = auth.new a();
                    signInTask = authApi.a(1, ba.a(new bd().a(firebaseApp).a(resultCallback)));
                }
                signInTask.a(this, new AuthListener(this));
            }

            // Restored from CURRENT_PAGE with a default of 1. It is not wrapped into range until
            // showPage runs.
            currentPage = AppHelper.prefs.getInt("CURRENT_PAGE", 1);

            retryCount = 0;
            if (handler == null) handler = new Handler();
            // The first poll runs one second from now, and PageLoadRetry reposts itself until it
            // shows the page or gives up.
            handler.postDelayed(new PageLoadRetry(this), 1000);
            AppHelper.loadInterstitial(this);
            // showPage sets this button's icon and first runs from that poll, after this
            // assignment.
            moreButton = findViewById(R.id.ivMoreIcon);
            moreButton.setOnClickListener(this);
        }
        catch (Exception err)
        {
            Toast.makeText(this, "oops, Something went wrong!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
        // soundPaused marks that a sound was cut off here, so onResume restarts only a sound that
        // this method paused.
        if(currentPlayer != null && currentPlayer.isPlaying()) { currentPlayer.pause(); soundPaused = true; }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        paused = false;
        // Playback resumes only if onPause cut off a sound that had played beyond its first 100 ms.
        if(currentPlayer != null && soundPaused && currentPlayer.getCurrentPosition() > 100)
        {
            currentPlayer.start();
            currentPlayer.seekTo(currentPlayer.getCurrentPosition());
        }
        soundPaused = false;
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Each slot player and the sound pool are released, skipping any entry left null by a
        // failed preparation.
        if (players != null) for (MediaPlayer player : players) if (player != null) player.release();
        if (soundPool != null) soundPool.release();
    }
}
