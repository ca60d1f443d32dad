/*
 * Holds app-wide static state and helpers: a per-device client id kept in prefs, interstitial ad
 * pacing, the exit dialog with its promoted-app rows and colored message, and counters kept under
 * "10_BabyPhone/..." database paths. loadInterstitial creates interstitialAd at most once every
 * three hours, measured from a time saved by showInterstitialAndLog's listener, and resets
 * callsSinceAd. showInterstitial counts calls and goes on to showInterstitialAndLog only past
 * adFrequency calls or when forced. prefs must be assigned before getClientId, loadInterstitial or
 * the ad-time listener run, since all three read it without a null check.
 */
package baby.phone.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.c.b;
import com.google.android.gms.c.c;
import com.google.firebase.a.d;
import com.google.firebase.database.f;
import com.google.firebase.database.m;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

public final class AppHelper {

    /**
     * Read without a null check by MemoryActivity when it fetches card pictures, so it has to be
     * assigned before a game starts; showExitDialog uses its own local instead.
     */
    public static d storage;
    public static Random random=new Random();

    /**
     * Holds the client id, the last ad time and, for MemoryActivity, the best score.
     */
    public static SharedPreferences prefs;

    /**
     * Cached copy of the id; empty means getClientId has not yet read or built it in this process.
     */
    public static String clientId="";

    /**
     * Exit dialog message; each '#' starts a new line, and buildColoredText gives the lines
     * cycling colors. Blank or whitespace-only text hides the message.
     */
    public static String messageText="";
    /**
     * Text sent by the dialog's share button; blank text hides the button.
     */
    public static String shareText="";
    public static String extraText="";

    /**
     * Heading over the promoted-app rows, hidden when both show flags are 0.
     */
    public static String otherAppText="";

    /**
     * Nonzero shows the first promoted-app row in the exit dialog; the four strings below fill
     * that row.
     */
    public static int showOtherAppOne=0;
    /**
     * A storage path rather than a link: showExitDialog resolves it through storage before handing
     * the resulting Uri to Picasso. Empty skips the icon.
     */
    public static String otherAppIconUrl1="";
    public static String otherAppTitle1="";
    public static String otherAppDetail1="";
    public static String otherAppPackage1="";

    /**
     * Same role as the first row's flag and strings, for the second row.
     */
    public static int showOtherAppTwo=0;
    public static String otherAppDetail2="";
    public static String otherAppTitle2="";
    public static String otherAppIconUrl2="";
    public static String otherAppPackage2="";

    /**
     * Static so the icon download callbacks, which finish after showExitDialog returns, can reach
     * the views found in the dialog.
     */
    public static ImageView otherAppImage1;
    public static ImageView otherAppImage2;

    // Interstitial ads
    public static h interstitialAd=null;

    /**
     * Preferences key of the time saved after an ad; loadInterstitial waits three hours from it.
     */
    public static String lastAdTimeKey="LastAdTimeStamp";

    /**
     * Number of showInterstitial calls after loadInterstitial that must pass before an unforced
     * ad; a value of 0 or less stops every ad, forced ones included.
     */
    public static int adFrequency=5;
    /**
     * Cap on unforced ads, compared with adsShown, which nothing in this class resets, so the cap
     * holds for the whole process.
     */
    public static int maxAdsPerSession=1;

    static int adsShown=0;
    /**
     * Reset by loadInterstitial and raised by every showInterstitial call, ready or not.
     */
    static int callsSinceAd=0;

    static f database=f.a();

    /**
     * Set by the dialog's exit button just before it calls the activity's onBackPressed.
     */
    public static Boolean exitConfirmed=false;

    /**
     * Returns the cached id, else the saved "Client_Id", else builds "<date stamp> -
     * <manufacturer>-<model>-<n>" and saves it. A device reporting manufacturer "Maker", model
     * "M.2" and a draw of 41 gets the tag "Maker-M2-41" once the characters below are stripped.
     */
    public static String getClientId(){

        if(clientId.length() > 0) return clientId;

        clientId=prefs.getString("Client_Id", "");

        if(clientId.length()==0) {

            // nextInt(99) yields 0..98, so the suffix runs 1..99; it only lowers the chance that
            // two same-model devices first run on the same day share an id.
            int indx=random.nextInt(99) + 1;

            String manufacturer= Build.MANUFACTURER;
            String model=Build.MODEL;

            String tag = manufacturer + "-" + model + "-" + Integer.toString(indx);
            String dateStamp=getDateStamp();
            clientId=dateStamp + " - " + tag;

            //Remove special characters unauthorized by firebase
            clientId=clientId.replace(".", "").replace("#", "").replace("$", "").replace("[", "").replace("]", "");

            // The id becomes a path segment in recordShare, so it is stripped before saving;
            // commit writes synchronously, so later reads see the saved id.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("Client_Id", clientId);
            edit.commit();       }

        return clientId;
    }

    public static void loadInterstitial(Context context){

        // Reset even when the time check below returns early, so the adFrequency count restarts
        // from this call.
        callsSinceAd=0;

        long lastAdTimeStamp=prefs.getLong(lastAdTimeKey, 0);

        long elapsedMillis=(System.currentTimeMillis() - lastAdTimeStamp);

        // 3 * 60 * 60 * 1000 is 10,800,000 ms, three hours. A missing key reads as 0, so a first
        // run always gets past this check. An early return leaves interstitialAd as it was,
        // possibly null.
        if(elapsedMillis < (3 * 60 * 60 * 1000)) return;

        interstitialAd=new h(context);
        interstitialAd.a("ca-app-pub-0000000000000000/0000000000");

        c_2 adRequest=new c_2.a().a(true).a();

        interstitialAd.a(adRequest);
    }

    /**
     * Clears tokens, then fills it with the non-empty pieces of value between delimiter
     * characters: "Hi#there##bye" with "#" gives Hi, there, bye.
     */
    public static void splitTokens(String value, String delimiterStr, ArrayList<String> tokens) {
        tokens.clear();

        try {
            // The tokenizer starts with whitespace delimiters, and the first
            // nextToken(delimiterStr) switches it to delimiterStr for later calls, so only the
            // first hasMoreTokens judges by whitespace. A whitespace-only value gives no tokens,
            // and a value of "#" passes that check but has no piece, so the catch ends the loop
            // with tokens empty.
            StringTokenizer tokenizer = new StringTokenizer(value);
            while (tokenizer.hasMoreTokens()) {

                String token = tokenizer.nextToken(delimiterStr);
                if (token.length() > 0) tokens.add(token);
            }
        } catch (NoSuchElementException ex) { }
    }

    /**
     * Turns texts[0] into a Spannable where each '#' becomes a line break and each piece, with the
     * break after it, gets the next of five colors. "Hi#there" gives pieces Hi and there in
     * "Hi\nthere" (8 chars): piece 0 spans 0..3 in black, piece 1 spans 3..9, clamped to 8, in
     * blue. Only texts[0] is read.
     */
    static private Spannable buildColoredText(String ... texts){

        int startIndx=0;
        int endIndx=0;

        ForegroundColorSpan fcs;
        ArrayList<String> list=new ArrayList<>();
        String text=texts[0];

        AppHelper.splitTokens(text, "#", list);

        text=text.replace("#","\n");

        Spannable spannable=new SpannableString(text);

        // Span ends are running sums of piece length plus one for its break, which follow the text
        // as long as pieces are separated by single '#' characters with none leading.
        for(int ii=0;ii<list.size();ii++) {

            startIndx = endIndx;
            endIndx = startIndx + list.get(ii).length() + 1;

            // The last piece has no break after it, so its end would pass the text length by one;
            // clamping keeps setSpan in range.
            if(endIndx > spannable.length()) {
                endIndx = spannable.length();
            }

            // Span to set text color to some RGB value
            fcs = null;

            // Colors cycle every five pieces, so the sixth piece is black again.
            switch (ii % 5){

                case 0: fcs = new ForegroundColorSpan(Color.BLACK);
                    break;
                case 1: fcs = new ForegroundColorSpan(Color.BLUE);
                    break;
                case 2: fcs = new ForegroundColorSpan(Color.RED);
                    break;
                case 3: fcs = new ForegroundColorSpan(Color.MAGENTA);
                    break;
                case 4: fcs = new ForegroundColorSpan(Color.parseColor("#8e4600"));
                    break;
            }

            spannable.setSpan(fcs, startIndx, endIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Forced calls skip the session cap and the call count; unforced calls need adsShown below
     * maxAdsPerSession and more than adFrequency calls since loadInterstitial. With the defaults 5
     * and 1, the sixth call is the first that can pass, and only if no ad has been shown yet.
     */
    public static void showInterstitial(boolean forceShow) {

        callsSinceAd+=1;

        // Both branches need a non-null interstitialAd whose a.a() returns true; null means
        // loadInterstitial has not created one.
        if(interstitialAd==null || !interstitialAd.a.a()){
            return;
        }

        if(adFrequency > 0 && forceShow){
            showInterstitialAndLog();
            return;
        }

        if(adFrequency > 0 && adsShown < maxAdsPerSession && callsSinceAd > adFrequency){
            showInterstitialAndLog();
        }
    }

    /**
     * Format "yyyy-MMM-dd (EEEE)" in the default locale. The month and day names change with the
     * device language, and so do the database keys built from this; periods, which some languages
     * put in month names and the database refuses in keys, are left out.
     */
    public static String getDateStamp() {

        String datePattern="yyyy-MMM-dd";

        Calendar calendar = Calendar.getInstance();
        Date date=new Date();
        SimpleDateFormat df = new SimpleDateFormat(datePattern);
        String dateStr=df.format(calendar.getTime());

        SimpleDateFormat df2 = new SimpleDateFormat("EEEE");
        String dayStr = df2.format(date);
        dateStr=dateStr + " (" + dayStr + ")";

        return dateStr.replace(".", "");

    }

    /**
     * On an exit while adsShown is 0 and interstitialAd.a.a() is true, the forced ad takes the
     * dialog's place, and the dialog appears on the next exit. adsShown is raised here as well as
     * in showInterstitialAndLog, so that one ad leaves it at 2. Otherwise the dialog is built from
     * the static text and flag fields.
     */
    public static void showExitDialog(final Context context) {

        if(adsShown==0 && interstitialAd != null && interstitialAd.a.a()){
            showInterstitial(true);
            adsShown++;
            return;
        }

        final Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.exit_dialog);

        RelativeLayout rl1=dlg.findViewById(R.id.rlOtherApp1);
        RelativeLayout rl2=dlg.findViewById(R.id.rlOtherApp2);

        TextView tvOtherApp=dlg.findViewById(R.id.tvOtherApp);

        // The heading shows when either row will show.
        if(showOtherAppOne==0 && showOtherAppTwo==0){
            tvOtherApp.setVisibility(View.GONE);
        } else {
            tvOtherApp.setText(otherAppText);
            tvOtherApp.setVisibility(View.VISIBLE);
        }

        final d storage = com.google.firebase.a.a.a().b();

        if(showOtherAppOne!=0) {

            rl1.setVisibility(View.VISIBLE);

            rl1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + otherAppPackage1)));
                }
            });

            otherAppImage1=dlg.findViewById(R.id.ivOtherAppImg1);

            if(otherAppIconUrl1.length() > 0) {

                // Resolves the icon path to a download Uri, then Picasso loads it with the logo as
                // placeholder; the failure callback is empty, so a failed resolve leaves the image
                // view untouched.
                storage.a(otherAppIconUrl1).b()
                        .a(new c<Uri>() {
                            @Override
                            public void a(Uri downloadUrl) {
                                String url = downloadUrl.toString();
                                Picasso.with(context).load(url).placeholder(R.drawable.logo).into(otherAppImage1, null);
                            }
                        }).a(new b() {
                    @Override
                    public void a(Exception exception) {
                    }
                });
            }

            TextView tvTitle1=dlg.findViewById(R.id.tvOtherAppTitle1);
            TextView tvDetail1=dlg.findViewById(R.id.tvOtherAppDetail1);

            tvTitle1.setText(otherAppTitle1);
            tvDetail1.setText(otherAppDetail1);
        }

        if(showOtherAppTwo!=0) {

            rl2.setVisibility(View.VISIBLE);

            rl2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + otherAppPackage2)));
                }
            });

            otherAppImage2=dlg.findViewById(R.id.ivOtherAppImg2);

            // Same resolve-then-load step as the first row, into the second image.
            if(otherAppIconUrl2.length() > 0) {
                storage.a(otherAppIconUrl2).b()
                        .a(new c<Uri>() {
                            @Override
                            public void a(Uri downloadUrl) {
                                String url = downloadUrl.toString();
                                Picasso.with(context).load(url).placeholder(R.drawable.logo).into(otherAppImage2, null);
                            }
                        }).a(new b() {
                    @Override
                    public void a(Exception exception) {
                    }
                });
            }

            TextView tvTitle2=dlg.findViewById(R.id.tvOtherAppTitle2);
            TextView tvDetail2=dlg.findViewById(R.id.tvOtherAppDetail2);

            tvTitle2.setText(otherAppTitle2);
            tvDetail2.setText(otherAppDetail2);
        }

        TextView tvMsg = dlg.findViewById(R.id.tvMessage);

        TextView tvShare = dlg.findViewById(R.id.tvShare);

        TextView tvExit = dlg.findViewById(R.id.tvExit);

        if(messageText.trim().length() > 0){
            tvMsg.setText(buildColoredText(messageText));
        } else {
            tvMsg.setVisibility(View.GONE);
        }

        if(shareText.trim().length() > 0){
            tvShare.setVisibility(View.VISIBLE);
        } else {
            tvShare.setVisibility(View.GONE);
        }

        // The cast requires context to be an Activity; exitConfirmed is already true when
        // onBackPressed runs, and the dialog is not dismissed here.
        tvExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.exitConfirmed = true;
                ((Activity)context).onBackPressed();
            }
        });

        // Opens a chooser for plain text, then adds one to this client's share count.
        tvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent,"Share App Using: "));
                recordShare();
            }
        });

        dlg.show();
    }

    /**
     * Adds one to this client's count at "10_BabyPhone/ShareInfo/<client id>", which is why
     * getClientId strips characters from the id: a stored 4 becomes 5, and no stored value becomes
     * 1.
     */
    public static void recordShare() {

        final String id=AppHelper.getClientId();

        AppHelper.database.a("10_BabyPhone/ShareInfo/" + id).a(new m() {

            @Override
            public void a(com.google.firebase.database.a snapshot) {

                int count=1;

                if(snapshot.a() !=null) {
                    count+=snapshot.a(Integer.class);
                }
                AppHelper.database.a("10_BabyPhone/ShareInfo/" + id).a(count);
            }

            @Override
            public void a(com.google.firebase.database.b error) {
            }
        });
    }

    /**
     * Only when interstitialAd.a.a() is true does it call a.b(), raise adsShown and bump a per-day
     * counter, counted the same way recordShare counts shares.
     */
    private static void showInterstitialAndLog() {

        if(interstitialAd==null) return;

        if(interstitialAd.a.a()){
            interstitialAd.a.b();
            adsShown+=1;

            // The date stamp follows the device language, so one day's ads can land under more
            // than one key.
            final String dateStamp=AppHelper.getDateStamp() + "_(Ads)";

            AppHelper.database.a("10_BabyPhone/Usage/" + dateStamp).a(new m() {
                @Override
                public void a(com.google.firebase.database.a snapshot) {
                    int count=1;

                    if(snapshot.a() !=null) {
                        count+=snapshot.a(Integer.class);
                    }
                    AppHelper.database.a("10_BabyPhone/Usage/" + dateStamp).a(count);
                }

                @Override
                public void a(com.google.firebase.database.b error) {
                }
            });
        }
        // Registered whether or not the branch above ran; its a() saves the current time under
        // lastAdTimeKey, the value loadInterstitial's three-hour wait measures from.
        interstitialAd.a(new a_2() {

            @Override
            public void a() {
                SharedPreferences.Editor edit = AppHelper.prefs.edit();
                edit.putLong(lastAdTimeKey, System.currentTimeMillis());
                edit.commit();
            }
        });
    }
}
