/*
 * Android activity that hosts the game. onCreate sets up a full-screen window, display density,
 * the static instance and asset manager, launch statistics, game state and the platform bridge.
 * onResume creates a service client and sets TimeConverter flags from it. It then starts the game
 * directly or through a service check behind a progress dialog, and resumes the renderer and
 * engine. onPause pauses both and tears services down, onActivityResult starts or exits, and
 * exitApp posts ExitRunnable to the UI thread.
 */
package platforms.Android;

import app.map.Display;
import app.map.GameEngine;
import app.map.ServiceHost;
import app.map.core.GameState;
import app.map.core.Startup;
import app.map.core.TimeConverter;
import platforms.common.PlatformBridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SolonGame extends Activity {

    /**
     * Launch number read in trackLaunch. It is 1 on the first launch.
     */
    static int launchCount;
    /**
     * Assigned in onCreate. exitApp posts through it.
     */
    public static SolonGame instance = null;
    GameRenderer renderer;
    private static AssetManager assets;
    private com.google.android.apps.analytics.d analytics;
    /**
     * onActivityResult starts the game on a successful result only while this is false.
     */
    boolean gameReady = false;
    mominis.gameconsole.services.l exitService = null;
    ProgressDialog progressDialog = null;
    mominis.gameconsole.services.g serviceClient = null;

    /**
     * Sizes the buffer from available() and loops read until the buffer is full or the stream
     * reports its end. A short read continues at the offset already reached.
     */
    public static final byte[] readAssetBytes(String asset) throws IOException {
        InputStream is = openAsset(asset);

        byte[] dat = new byte[is.available()];
        int offset = 0;
        int read;
        do {
            read = is.read(dat, offset, dat.length - offset);
            offset += read;
        } while (read != -1 && offset < dat.length);
        is.close();

        return dat;
    }

    /**
     * Strips one leading slash, so "/levels/a.bin" becomes "levels/a.bin". assets is assigned in
     * onCreate, which must run first.
     */
    public static final InputStream openAsset(String filename) throws IOException {
        if (filename.startsWith("/")) {
            filename = filename.substring(1);
        }
        return assets.open(filename);
    }

    private void trackLaunch() {

        SharedPreferences prefs = getSharedPreferences("installation", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // On the first run the default is a fresh clock read taken after now, so now <= firstRun
        // holds and the launch is marked and stored. Later runs read an older stored value.
        long firstRun = prefs.getLong("installation.first_run", System.currentTimeMillis());
        boolean firstLaunch = false;
        if (now <= firstRun) {
            prefs.edit().putLong("installation.first_run", now).commit();
            firstRun = now;
            firstLaunch = true;
        }

        // 3 days and 5 hours is 277200000 ms, which divides to 3. Partial days round down.
        int daysSinceFirstLaunch = (int) ((now - firstRun) / 86400000L); // 24hours
        // With nothing stored, launchCount is 1 and 2 is written for the next launch.
        launchCount = prefs.getInt("installation.launches", 1);
        prefs.edit().putInt("installation.launches", launchCount + 1).commit();

        // A UUID is generated only when none is stored. It is written back so later launches reuse
        // it.
        String installationUuid = prefs.getString("installation.uuid", UUID.randomUUID().toString());
        prefs.edit().putString("installation.uuid", installationUuid).commit();

        analytics = com.google.android.apps.analytics.d.a();
        analytics.a("UA-00000000-0", this); // Android GA
        analytics.d();
        analytics.f();
        analytics.b("utm_campaign=organic&utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic");
        analytics.a(1, "installationUuid", installationUuid);
        analytics.a(2, "gameLaunches", Integer.toString(launchCount));
        analytics.a(3, "daysSinceFirstLaunch", Integer.toString(daysSinceFirstLaunch));

        if (firstLaunch) {
            trackPage("/activation");
        }
    }

    final void initGame() {

        boolean startNow = true;

        // Starts right away unless servicesRequired is nonzero and the n.a call returns true. In
        // that case nothing is started here.
        if (TimeConverter.servicesRequired != 0) {
            startNow = !mominis.gameconsole.services.n.a(this, new ServiceCallback(this));
        }

        if (startNow) {
            ServiceHost.initializeServices();
            ServiceHost.setSocialService(new SocialServiceListener(this), getIntent());

            startOnUiThread();

        }
    }

    final void startOnUiThread() {
        runOnUiThread(new StartRunnable(this));
    }

    private void checkServicesAndStart() throws mominis.gameconsole.services.c, mominis.gameconsole.services.o {
        final AtomicBoolean cancel = new AtomicBoolean(false);
        final AtomicBoolean initialized = new AtomicBoolean(false);

        // If serviceClient.c() is true, initGame runs at once. Otherwise an indeterminate,
        // cancellable progress dialog shows while ServiceInitThread runs. The thread shares both
        // flags with the dialog's cancel listener.
        if (serviceClient.c()) {
            // Init without waiting
            initGame();
        } else {
            progressDialog = ProgressDialog.show(SolonGame.this, "", "Initializing Playscape...", true, true, new ProgressCancelListener(this, cancel));
            new ServiceInitThread(this, initialized, cancel).start();
        }
    }

    final void exitGame() {
        if (exitService != null) {
            try {
                exitService.a();
                startActivity(mominis.gameconsole.services.n.a(getPackageName(), "launchEvent_exitGame"));
            } catch (mominis.gameconsole.services.m e) {
                // ignore
            }
        }
    }

    public final void exitApp() {
        // Posts through the static instance, so ExitRunnable runs on that activity's UI thread.
        instance.runOnUiThread(new ExitRunnable(this));
    }

    public final void trackPage(String page) {
        if (page == null) {
            return;
        }

        // Strips every leading slash: "//menu" becomes "menu" and is sent as
        // "/game/<package>/menu". A lone "/" becomes empty and is skipped.
        while (page.indexOf('/') == 0) {
            page = page.substring(1);
        }

        if (page.length() == 0) {
            return;
        }

        analytics.a(String.format("/game/%s/%s", this.getPackageName(), page));
    }

    public final void submitScores(Hashtable scores) {
        Map<String, Float> androidScores = new HashMap<String, Float>();
        for (Map.Entry<String, Integer> score : (Set<Map.Entry<String, Integer>>) scores.entrySet()) {
            // Each integer score is divided by 2880, so 5760 is sent as 2.0.
            androidScores.put(score.getKey(), score.getValue().intValue() / (2880.0f));
        }

        try {
            serviceClient.a(androidScores);
        } catch (mominis.gameconsole.services.c e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK exits the app.
        if (resultCode == RESULT_OK) {
            if (!gameReady) {
                startOnUiThread();
            }
        } else {
            exitApp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A density of 1.5 gives 240 dpi.
        Display.densityDpi = (int) (metrics.density * 160);
        AndroidSupport.init(this);


        // Set before trackLaunch and Startup run, so the static instance and asset helpers are
        // usable. A Startup failure is reported and exits the app.
        instance = this;
        assets = getAssets();

        this.trackLaunch();
        GameState.initState();
        try {
            Startup.start();
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }

        PlatformBridge.init(this);
        PlatformBridge.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformBridge.shutdown();
        SolonGame.this.exitGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Renderer and engine may not exist yet, so each is paused only when present. Services are
        // torn down only if initialized.
        if (renderer != null) {
            renderer.pause();
        }
        if (GameEngine.current != null) {
            GameEngine.current.pause();
        }
        if (ServiceHost.isInitialized()) {
            mominis.gameconsole.services.n.a(this);
            ServiceHost.destroyServices();
        }
    }

    @Override
    protected void onResume() {
        // A new client is built on every resume. A true a() sets legacyMode, and b() of 8 or more
        // sets servicesRequired, both to 2880. servicesRequired picks the start path below.
        serviceClient = new mominis.gameconsole.services.g(SolonGame.this);
        if (serviceClient.a()) {
            TimeConverter.legacyMode = 2880;
        }
        if (serviceClient.b() >= 8) {
            TimeConverter.servicesRequired = 2880;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // An exception from starting is reported and exits the app, as refused services do.
        try {
            if (TimeConverter.servicesRequired != 0) {
                checkServicesAndStart();
            } else {
                initGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
        if (renderer != null) {
            renderer.resume();
        }
        if (GameEngine.current != null) {
            GameEngine.current.resume();
        }
        super.onResume();
    }
}
