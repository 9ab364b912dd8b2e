package com.dorvatro.bt600;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.dorvatro.bt600.activity.SongListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What Android does for the app and Robolectric does not, done as Android would: the user's
 * Allow, Bluetooth and location on, the screen a started intent names (the screen it covers is
 * stopped, a finished one destroyed), time passing, the media store's music and playable media
 * for the built-in sounds and that music.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Object[]> tracks = new ArrayList<>();

    public Host() {
        for (int id : SongListActivity.soundFile) {
            playable("android.resource://" + app.getPackageName() + "/" + id, 1000);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ARTIST,
                        Media.DURATION, Media.SIZE, Media.DATA, Media.IS_MUSIC, Media.ALBUM_ID});
                List<Object[]> rows = new ArrayList<>(tracks);
                if (Media.TITLE_KEY.equals(order)) {
                    rows.sort(Comparator.comparing(row -> ((String) row[1]).toLowerCase()));
                }
                rows.forEach(cursor::addRow);
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private static void playable(String source, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** An audio file in the media store, playable by its content URI and by its path. */
    public void track(long id, String title, String artist, long duration, long size, String path, int isMusic, int albumId) {
        tracks.add(new Object[]{id, title, artist, duration, size, path, isMusic, albumId});
        playable(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id).toString(), (int) duration);
        playable(path, (int) duration);
    }

    /** The user taps Allow on the activity's last permission request. */
    public void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public void locationOn() {
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The user opens the app at this screen from the launcher. */
    public <T extends Activity> T launch(Class<T> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return show(Robolectric.buildActivity(type, intent));
    }

    /**
     * The screen the app's latest started intent names (Robolectric hands out the latest first): a
     * new one, or the running singleTask one.
     */
    public Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        String name = intent.getComponent().getClassName();
        try {
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> running : screens) {
                    if (running.get().getClass().getName().equals(name)) {
                        return bringBack(running, intent);
                    }
                }
            }
            return show(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent));
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends Activity> T show(ActivityController<T> controller) {
        ActivityController<? extends Activity> covered = last();
        if (covered != null) {
            covered.pause();
        }
        screens.add(controller.setup());
        if (covered != null) {
            covered.stop();
            if (covered.get().isFinishing()) {
                screens.remove(covered.destroy());
            }
        }
        return controller.get();
    }

    private Activity bringBack(ActivityController<? extends Activity> running, Intent intent) {
        ActivityController<? extends Activity> covered = last();
        covered.pause();
        running.newIntent(intent);
        if (running != covered) {
            running.restart();
        }
        running.resume();
        while (last() != running) {
            ActivityController<? extends Activity> above = screens.remove(screens.size() - 1);
            above.get().finish();
            if (above == covered) {
                above.stop();
            }
            above.destroy();
        }
        return running.get();
    }

    /** After the top screen finished itself: it goes, and the screen below comes back. */
    public Activity closed() {
        ActivityController<? extends Activity> gone = screens.remove(screens.size() - 1);
        gone.pause();
        ActivityController<? extends Activity> below = last();
        if (below != null) {
            below.restart().resume();
        }
        gone.stop().destroy();
        return below == null ? null : below.get();
    }

    /** The app's screens are torn down, the top one first. */
    public void end() {
        if (last() != null) {
            last().pause().stop();
        }
        while (!screens.isEmpty()) {
            screens.remove(screens.size() - 1).destroy();
        }
    }

    public Activity top() {
        return screens.isEmpty() ? null : last().get();
    }

    private ActivityController<? extends Activity> last() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** ms pass on the main looper's clock: what the app posted for that time runs. */
    public void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Real time passes too, for the app's worker threads, until done holds or ms are up. */
    public boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            Thread.sleep(100);
            pass(100);
        }
        return done.getAsBoolean();
    }
}
