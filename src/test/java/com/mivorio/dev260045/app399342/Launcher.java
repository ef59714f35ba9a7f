package com.mivorio.dev260045.app399342;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StationServer;

/**
 * The host's part, played here under Robolectric: starts the stand-in station server, gives the
 * media player its media info, registers the app's services for binding, delivers the intents the
 * app starts services with to the real services, and launches a station screen as the manifest's
 * launcher entry. Run: mvn -q test-compile exec:exec@start -Dstation=Radio75017
 */
public final class Launcher {
    /** The asset tracks are two-second WAV files; a live stream plays on until stopped. */
    static final int TRACK_MILLIS = 2000;
    static final int STREAM_MILLIS = 3600000;

    final Application app = RuntimeEnvironment.getApplication();
    final StationServer server;
    final ActivityController<? extends Activity> controller;
    final Activity screen;
    private final Map<String, Service> services = new HashMap<String, Service>();
    private int startId;

    private Launcher(String station) throws Exception {
        server = StationServer.start(8000, new File("src/main/assets"));
        final DataSource stream = DataSource.toDataSource("http://localhost:8000/" + station + "/");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                dataSource.equals(stream) ? STREAM_MILLIS : TRACK_MILLIS, 100));
        service(AudioService.class.getName());
        Class<? extends Activity> screenClass = Class.forName(getClass().getPackage().getName() + "." + station)
                .asSubclass(Activity.class);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, screenClass));
        controller = Robolectric.buildActivity(screenClass, main).setup();
        screen = controller.get();
        run(0);
    }

    static Launcher launch(String station) throws Exception {
        return new Launcher(station);
    }

    /** The running instance of an app service, created and registered for binding on first use. */
    Service service(String className) throws ClassNotFoundException {
        Service service = services.get(className);
        if (service == null) {
            Class<? extends Service> serviceClass = Class.forName(className).asSubclass(Service.class);
            service = Robolectric.buildService(serviceClass).create().get();
            ComponentName component = new ComponentName(app, serviceClass);
            IBinder binder = service.onBind(new Intent().setComponent(component));
            // Only a service that answers binds is registered; the playlist managers answer none.
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
            }
            services.put(className, service);
        }
        return service;
    }

    /** Lets the app run for the given time, delivering each intent it starts a service with. */
    void run(long millis) throws ClassNotFoundException, InterruptedException {
        long left = millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
                service(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++startId);
            }
            // Playlist managers and tasks work on their own threads; give them a moment.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            long step = Math.min(left, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            left -= step;
        } while (left > 0);
    }

    /** What the screen shows: title, rows, now-playing text and elapsed time. */
    String describe() {
        StringBuilder text = new StringBuilder("title: ").append(screen.getTitle()).append('\n');
        ListAdapter adapter = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            AudioItem item = (AudioItem) adapter.getItem(i);
            text.append("row ").append(i).append(": ").append(item.getTitle()).append(" - ").append(item.getDescription()).append('\n');
        }
        text.append("now playing: ").append(((TextView) screen.findViewById(R.id.track_title)).getText()).append('\n');
        text.append("time: ").append(((TextView) screen.findViewById(R.id.time_current)).getText()).append('\n');
        return text.toString();
    }

    void stop() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Runs the start under Robolectric, which needs its test runner. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            Launcher launcher = launch(System.getProperty("station", "Radio75017"));
            for (int second = 0; second < 3; second++) {
                launcher.run(1000);
                System.out.println("after " + (second + 1) + " s\n" + launcher.describe());
            }
            launcher.stop();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("station", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric leaves a thread running, so the start ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
