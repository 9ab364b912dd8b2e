/*
 * Checks the Setting screen opened from Main, using a Thermometer that reports one probe
 * temperature and a battery level. It also checks what the screen shows and what its choices
 * change back on Main and on the alert. Each test builds Main through AlertTest.main, opens the
 * screen with the setting button and leaves with a back press. Host.next hands over each activity
 * the app started, in order. Each test instance has its own Host and Vibrator, and Host.end runs
 * after every test.
 */
package com.dorvatro.bt600;

import static com.dorvatro.bt600.AlertTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorvatro.bt600.activity.Alert;
import com.dorvatro.bt600.activity.Main;
import com.dorvatro.bt600.activity.Setting;
import com.dorvatro.bt600.standin.Thermometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Settings: unit, vibration, battery, versions, the user manual. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Host host = new Host();
    private final Vibrator vibrator = host.app.getSystemService(Vibrator.class);
    /**
     * One-element array because the lambda in main() must assign the Thermometer, and a local
     * captured by a lambda has to be effectively final; later steps change its readings through
     * this slot.
     */
    private final Thermometer[] thermometer = new Thermometer[1];

    @After
    public void tearDown() {
        host.end();
    }

    private Main main(int fahrenheit) throws InterruptedException {
        // Probe 0 goes in with the given reading and battery 60; the reading is treated as
        // Fahrenheit, since 212 later shows as 100 once Celsius is chosen.
        return AlertTest.main(host, t -> thermometer[0] = t.insert(0, true).temp(0, fahrenheit).battery(60));
    }

    private Activity settings(Main main) {
        main.findViewById(R.id.setting).performClick();
        return host.next();
    }

    private Main back(Activity setting) {
        setting.onBackPressed();
        // The cast holds because leaving Setting uncovers the same Main, as the first test checks
        // with assertEquals(main, back(setting)).
        return (Main) host.next();
    }

    private static byte[] bytes(InputStream in) throws IOException {
        // try-with-resources closes the stream whether readAllBytes returns or throws.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void settingsShowTheDeviceSwitchTheUnitBuzzAndOpenTheManual() throws Exception {
        Main main = main(212);
        Activity setting = settings(main);
        assertEquals(Setting.class, setting.getClass());
        // Battery 60 gives drawable level 3; with the third test's pairs, levels are quarters
        // rounded up: 60 / 25 = 2.4, which rounds up to 3.
        assertEquals(3, ((ImageView) setting.findViewById(R.id.battery)).getDrawable().getLevel());
        assertEquals("1.07-2.01", text(setting, R.id.firmwareversion));
        assertEquals("1.4", text(setting, R.id.versiondate));

        // The first tap turns vibration off, so nothing vibrates; the second turns it back on and
        // vibrates once for 500 ms.
        setting.findViewById(R.id.vibration).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        setting.findViewById(R.id.vibration).performClick();
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // The manual is opened by a view intent for a PDF on a content URI with read permission
        // granted; the byte comparison shows the copy under the cache directory equals the bundled
        // asset.
        setting.findViewById(R.id.usermanual).performClick();
        Intent pdf = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://com.dorvatro.bt600.fileprovider/shared_pdfs/manual.pdf", pdf.getDataString());
        assertArrayEquals(bytes(host.app.getAssets().open("shared_pdfs/manual.pdf")),
                bytes(new FileInputStream(new File(host.app.getCacheDir(), "shared_pdfs/manual.pdf"))));

        // Choosing Celsius and going back converts the 212 °F reading to 100 on Main.
        setting.findViewById(R.id.c).performClick();
        assertEquals(main, back(setting));
        assertEquals("°C", text(main, R.id.famtt));
        assertEquals("100", text(main, R.id.temp));
    }

    @Test
    public void theSavedUnitAndVibrationComeBackAndReachMainAndTheAlert() throws InterruptedException {
        Main main = main(150);
        Activity setting = settings(main);
        setting.findViewById(R.id.c).performClick();
        setting.findViewById(R.id.vibration).performClick();
        back(setting);
        // 150 °F is (150 − 32) × 5 / 9 = 65.56 °C, shown as 66, so the value is rounded, not cut
        // off.
        assertEquals("66", text(main, R.id.temp));

        setting = settings(main);
        // On reopening, the saved unit is checked and vibration shows as off.
        assertTrue(((CompoundButton) setting.findViewById(R.id.c)).isChecked());
        assertFalse(((CompoundButton) setting.findViewById(R.id.f)).isChecked());
        assertFalse(setting.findViewById(R.id.vibration).isSelected());
        setting.findViewById(R.id.f).performClick();
        back(setting);
        assertEquals("°F", text(main, R.id.famtt));
        assertEquals("150", text(main, R.id.temp));

        // Raising the reading to 165 and running due tasks opens Alert, and the vibration switched
        // off earlier stays off there too.
        thermometer[0].temp(0, 165);
        host.pass(0);
        assertEquals(Alert.class, host.next().getClass());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void theBatteryIconRoundsUpToQuartersAndTheVersionFollowsTheDevice() throws InterruptedException {
        Main main = main(100);
        // Pairs of {battery percent, expected icon level}: 25 stays at 1, 26 rounds up to 2, and
        // 100 is 4.
        int[][] levels = {{25, 1}, {26, 2}, {100, 4}};
        Activity setting = null;
        for (int[] level : levels) {
            thermometer[0].battery(level[0]);
            host.pass(0);
            setting = settings(main);
            assertEquals(level[1], ((ImageView) setting.findViewById(R.id.battery)).getDrawable().getLevel());
            // The last Setting screen stays open so the version change below can be seen on it.
            if (level[0] < 100) {
                back(setting);
            }
        }
        thermometer[0].version("1.08-2.02");
        thermometer[0].drop();
        Activity shown = setting;
        // After the version changes and drop() is called, the open screen must show the new
        // firmware text within 20 s of waiting.
        assertTrue(host.await(() -> "1.08-2.02".equals(text(shown, R.id.firmwareversion)), 20000));
    }
}
