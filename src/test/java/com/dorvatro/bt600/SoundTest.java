/*
 * Checks the screen for choosing the alert sound, reached from Setting through the ringtonesong
 * button, and the music picker that screen starts for a result. Every MediaPlayer the app creates
 * is recorded through ShadowMediaPlayer's create listener, so last() is the newest player and its
 * data source tells which sound played. Tracks are added to the media store with host.track, and
 * earlier choices are stored through SettingPref before the screen opens. Calls to
 * RingAlertHelper.startRingAlert check what a later alert plays. Host.next gives the activity just
 * started, and Host.closed gives the one uncovered when the front one finishes.
 */
package com.dorvatro.bt600;

import static com.dorvatro.bt600.AlertTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatro.bt600.activity.MusicListActivity;
import com.dorvatro.bt600.activity.Setting;
import com.dorvatro.bt600.activity.SongListActivity;
import com.dorvatro.bt600.help.RingAlertHelper;
import com.dorvatro.bt600.pref.SettingPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The alert sound and the music picker. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final Host host = new Host();
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The five built-in sound buttons; selected() appends each selected button's tag, and the
     * tests expect "1" to "5" in this order.
     */
    private final int[] boxes = {R.id.sound1, R.id.sound2, R.id.sound3, R.id.sound4, R.id.sound5};
    private Activity setting;
    /**
     * The intent the sound screen started the picker with, kept so pick() can answer that same
     * request.
     */
    private Intent pickerRequest;

    @Before
    public void setUp() {
        // Registered before Setting launches so that no player the app creates is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        setting = host.launch(Setting.class);
    }

    @After
    public void tearDown() {
        host.end();
    }

    private Activity songs() {
        setting.findViewById(R.id.ringtonesong).performClick();
        return host.next();
    }

    private Activity picker(Activity songs) {
        songs.findViewById(R.id.music).performClick();
        // Peeking leaves the started intent queued, so host.next() below still finds the picker.
        pickerRequest = shadowOf(songs).peekNextStartedActivityForResult().intent;
        return host.next();
    }

    /** Home on the picker: the pick goes back to the sound screen as Android hands it back. */
    private void pick(Activity picker, Activity songs) {
        picker.findViewById(R.id.home).performClick();
        // receiveResult hands the picker's result code and intent to the sound screen, as
        // onActivityResult would receive them after the picker closes.
        shadowOf(songs).receiveResult(pickerRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(songs, host.closed());
    }

    private ListView rows(Activity picker) {
        ListView list = picker.findViewById(R.id.lvList);
        // populateItems makes the ListView create its row views, so getChildAt returns rows.
        shadowOf(list).populateItems();
        return list;
    }

    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A checked row gets "*" appended, so "Rondo*" means Rondo's check box is on.
            String checked = ((CompoundButton) list.getChildAt(i).findViewById(R.id.check)).isChecked() ? "*" : "";
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + checked);
        }
        return titles;
    }

    private String selected(Activity songs) {
        StringBuilder on = new StringBuilder();
        for (int id : boxes) {
            on.append(songs.findViewById(id).isSelected() ? songs.findViewById(id).getTag() : "");
        }
        // "m" marks the music option; an empty result means no sound is chosen.
        return on + (songs.findViewById(R.id.music).isSelected() ? "m" : "");
    }

    private MediaPlayer last() {
        // Fails with IndexOutOfBoundsException if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private DataSource media(long id) {
        // A media store track plays from its content URI: for id 21, EXTERNAL_CONTENT_URI with
        // "/21" appended.
        return DataSource.toDataSource(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString());
    }

    private Activity save(Activity songs) {
        songs.findViewById(R.id.home).performClick();
        // Home saves and finishes the sound screen, and closed() returns the Setting under it.
        assertTrue(songs.isFinishing());
        return host.closed();
    }

    @Test
    public void aBuiltInSoundIsPreviewedSavedWithHomeAndComesBack() {
        Activity songs = songs();
        // With nothing saved yet, sound1 is the selected sound.
        assertEquals("1", selected(songs));
        songs.findViewById(R.id.sound3).performClick();
        assertEquals("3", selected(songs));
        assertTrue(last().isPlaying());
        // sound3 previews the doorbell raw resource through an android.resource URI.
        assertEquals(DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + R.raw.doorbell),
                shadowOf(last()).getDataSource());

        assertEquals(setting, save(songs));
        assertEquals(host.app.getString(R.string.saveok), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.findViewById(R.id.ringtonesong).isSelected());
        // Reopening the sound screen shows the saved choice.
        assertEquals("3", selected(songs()));

        // An alert started after saving plays the same doorbell sound.
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe1", "foodok");
        assertEquals(DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + R.raw.doorbell),
                shadowOf(last()).getDataSource());
    }

    /** A ring started in the foreground is not ended by the 15 s end of a background ring before it. */
    @Test
    public void aForegroundRingOutlastsTheEndOfAnEarlierBackgroundRing() {
        // Closes the Setting launched in setUp, so the first ring starts with no activity in
        // front.
        host.end();
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe1", "low");
        host.pass(5000);
        host.launch(Setting.class);
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe2", "foodok");
        // The clock moves to 20 s after the first ring, past that ring's 15 s end, yet the newest
        // player, from the foreground ring, must still be playing.
        host.pass(15000);
        assertTrue(last().isPlaying());
    }

    @Test
    public void thePickerListsMusicPlaysATapAndHomeReturnsThePick() {
        host.track(21, "Rondo", "band", 180000, 3000, "/sdcard/Music/rondo.mp3", 1, 3);
        host.track(22, "Etude", "band", 240000, 4000, "/sdcard/Music/etude.mp3", 1, 3);
        Activity songs = songs();
        Activity picker = picker(songs);
        assertEquals(MusicListActivity.class, picker.getClass());
        ListView list = rows(picker);
        // Rows are sorted by title, so Etude comes before Rondo although it was added second.
        assertEquals(List.of("Etude", "Rondo"), titles(list));
        // Position 1 after sorting is Rondo, id 21, so the tap previews media(21).
        shadowOf(list).performItemClick(1);
        assertEquals(media(21), shadowOf(last()).getDataSource());
        assertTrue(last().isPlaying());
        // Repopulating the rows shows the check mark moved to the tapped song.
        assertEquals(List.of("Etude", "Rondo*"), titles(rows(picker)));

        pick(picker, songs);
        assertEquals("Rondo", text(songs, R.id.musicname));
        // Picking music clears the built-in buttons, leaving only "m".
        assertEquals("m", selected(songs));
        save(songs);
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe1", "foodok");
        assertEquals(media(21), shadowOf(last()).getDataSource());
    }

    @Test
    public void onlyMp3MusicOverTwoMinutesOncePerTitleIsListedWithTheSavedSongChecked() {
        // Bolero at exactly 120000 ms is left out while Canon at 120001 ms is listed, so a track
        // must run longer than two minutes.
        host.track(31, "Bolero", "a", 120000, 1, "/sdcard/Music/bolero.mp3", 1, 1);
        host.track(32, "Canon", "a", 120001, 1, "/sdcard/Music/canon.mp3", 1, 1);
        // The .wav file is left out, and so is Echo, whose seventh argument is 0.
        host.track(33, "Dance", "a", 300000, 1, "/sdcard/Music/dance.wav", 1, 1);
        host.track(34, "Echo", "a", 300000, 1, "/sdcard/Ringtones/echo.mp3", 0, 1);
        // The two tracks titled Aria show as one row.
        host.track(35, "Aria", "a", 300000, 1, "/sdcard/Music/aria.mp3", 1, 1);
        host.track(36, "Aria", "b", 300000, 1, "/sdcard/Music/aria2.mp3", 1, 1);
        SettingPref saved = new SettingPref(host.app);
        // Sound off with a song stored: the screen opens with the music option selected, as the
        // next test shows.
        saved.setEnabledRingtone(false);
        saved.setSongPath("/sdcard/Music/canon.mp3");
        saved.setSongName("Canon");
        saved.setSongId(32);

        Activity songs = songs();
        songs.findViewById(R.id.music).performClick();
        // The first tap on music starts no activity; the tap inside picker() opens the picker.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        Activity picker = picker(songs);
        // Canon is checked because its id, 32, is the saved song id.
        assertEquals(List.of("Aria", "Canon*"), titles(rows(picker)));
        picker.findViewById(R.id.back).performClick();
        assertTrue(picker.isFinishing());
        // Back on the picker finishes it with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        host.closed();

        picker = picker(songs);
        // Home without tapping a row returns the saved song, Canon.
        pick(picker, songs);
        assertEquals("Canon", text(songs, R.id.musicname));
        assertEquals("m", selected(songs));
    }

    @Test
    public void aSavedSongComesBackAndNothingChosenTurnsTheSoundOff() {
        host.track(41, "Nocturne", "a", 200000, 1, "/sdcard/Music/nocturne.mp3", 1, 1);
        SettingPref saved = new SettingPref(host.app);
        saved.setEnabledRingtone(false);
        saved.setSongPath("/sdcard/Music/nocturne.mp3");
        saved.setSongName("Nocturne");
        saved.setSongId(41);
        Activity songs = songs();
        assertEquals("m", selected(songs));
        assertEquals("Nocturne", text(songs, R.id.musicname));
        // Tapping the rl row previews the saved song from its file path; tapping again releases
        // that player, leaving it in END.
        songs.findViewById(R.id.rl).performClick();
        MediaPlayer preview = last();
        assertEquals(DataSource.toDataSource("/sdcard/Music/nocturne.mp3"), shadowOf(preview).getDataSource());
        assertTrue(preview.isPlaying());
        songs.findViewById(R.id.rl).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());

        songs.findViewById(R.id.sound2).performClick();
        MediaPlayer sound = last();
        // After 1.5 s, a tap on rl releases the finished sound2 player and starts a new preview.
        host.pass(1500);
        songs.findViewById(R.id.rl).performClick();
        assertEquals("the finished sound's player is released", ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertTrue(last().isPlaying());
        // Back leaves without saving, so reopening still shows the music option.
        songs.findViewById(R.id.back).performClick();
        host.closed();
        songs = songs();
        assertEquals("m", selected(songs));

        songs.findViewById(R.id.sound5).performClick();
        assertEquals("5", selected(songs));
        save(songs);
        songs = songs();
        assertEquals("5", selected(songs));
        // Tapping the selected sound5 again deselects it and leaves nothing chosen; saving that
        // turns the Setting button off.
        songs.findViewById(R.id.sound5).performClick();
        assertEquals("", selected(songs));
        save(songs);
        assertFalse(setting.findViewById(R.id.ringtonesong).isSelected());
        assertEquals("", selected(songs()));
        // Player count before the alert; the same count after it means the alert created no player
        // and so played nothing.
        int made = players.size();
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe1", "foodok");
        assertEquals(made, players.size());
    }
}
