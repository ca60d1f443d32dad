package baby.phone.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.f;
import com.google.firebase.database.m;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The host's part of running the app in Robolectric: a fresh process for each run, media that plays,
 * the launcher activity as the manifest names it, and the screens the app starts.
 */
final class Host {
    /** The app's static state as its classes first had it, which a new process starts with. */
    private static final Map<Field, Object> firstValues = new HashMap<>();

    /** Resets what outlives a run in Robolectric's shared class loader, then starts the launcher activity. */
    static MainActivity launch() throws Exception {
        Field database = f.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        FirebaseAuth.getInstance().c = null;
        for (Class<?> type : new Class<?>[] {AppHelper.class, MainActivity.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                field.setAccessible(true);
                if (!firstValues.containsKey(field)) firstValues.put(field, field.get(null));
                Object first = firstValues.get(field);
                if (first instanceof Map) ((Map<?, ?>) first).clear();
                field.set(null, first);
            }
        }
        AppHelper.database = f.a();
        // Frames come as app time passes, as on a device: the app's endless animations (the walking
        // dog, the loading spin) would otherwise never let the looper go idle.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        imageLoader();
        return (MainActivity) open(launcher());
    }

    /** The image loader's dispatcher thread, which each frame lets finish its work. */
    private static Looper imageLoader;

    /**
     * A fresh image loader for this process, decoding on its dispatcher thread rather than in a pool,
     * so that a picture comes in the frame after the loader's own delay, as on an idle device.
     */
    private static void imageLoader() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).executor(new AbstractExecutorService() {
            public void execute(Runnable task) { task.run(); }
            public void shutdown() { }
            public java.util.List<Runnable> shutdownNow() { return null; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        }).build();
        Picasso.setSingletonInstance(picasso);
        Field dispatcher = Picasso.class.getDeclaredField("dispatcher");
        dispatcher.setAccessible(true);
        Object work = dispatcher.get(picasso);
        Field thread = work.getClass().getDeclaredField("dispatcherThread");
        thread.setAccessible(true);
        imageLoader = ((HandlerThread) thread.get(work)).getLooper();
    }

    /** The intent the launcher starts the app with, as the manifest names it. */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("baby.phone.app");
    }

    /** The life cycle of the screen opened last. */
    static ActivityController<? extends Activity> screen;

    /** Starts the activity an intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, intent).setup();
        return screen.get();
    }

    /** The screen that More opens on the given page, once the main page has loaded. */
    static Activity more(int page) throws Exception {
        MainActivity main = launch();
        run(11);
        for (int i = 1; i < page; i++) main.nextButton.performClick();
        main.moreButton.performClick();
        return next(main);
    }

    /** Opens the screen the activity last started. */
    static Activity next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Points the database at a copy of the seed with each pattern replaced by the text after it. */
    static void seed(String... replacements) throws Exception {
        String text = new String(Files.readAllBytes(new File("stubs/database.json").toPath()), "UTF-8");
        for (int i = 0; i < replacements.length; i += 2) text = text.replaceAll(replacements[i], replacements[i + 1]);
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), text.getBytes("UTF-8"));
        System.setProperty("database.seed", seed.getPath());
    }

    /** Points the storage at a copy of stubs/storage that lacks the given files of BabyPhone/. */
    static void storageWithout(String... missing) throws Exception {
        Path storage = Files.createTempDirectory("storage");
        Path from = new File("stubs/storage").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = storage.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else if (!Arrays.asList(missing).contains(file.getFileName().toString())) Files.copy(file, copy);
            }
        }
        System.setProperty("storage.dir", storage.toString());
    }

    /** The url the storage gives for a file of BabyPhone/. */
    static String stored(String file) {
        return Uri.fromFile(new File("stubs/storage/BabyPhone/" + file).getAbsoluteFile()).toString();
    }

    /** Has the image loader hold pictures of BabyPhone/ in its memory, as after an earlier visit. */
    static void cached(String file) {
        Picasso.with(RuntimeEnvironment.getApplication()).load(stored(file)).fetch();
        shadowOf(imageLoader).idle();
    }

    /** The value the database holds at a path, once the read is heard. */
    static Object read(String path) {
        Object[] value = new Object[1];
        AppHelper.database.a(path).a(new m() {
            @Override
            public void a(com.google.firebase.database.a snapshot) {
                value[0] = snapshot.a();
            }

            @Override
            public void a(com.google.firebase.database.b error) {
            }
        });
        run(0.02);
        return value[0];
    }

    /** Lets the main looper run for some seconds of app time, a frame at a time. */
    static void run(double seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            shadowOf(imageLoader).idle();
        }
    }
}
