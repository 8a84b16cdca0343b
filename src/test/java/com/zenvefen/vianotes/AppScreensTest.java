/*
 * Robolectric checks across the app's screens. They cover the landing title, storage folder and
 * permission request, navigation from icons and option menus, the shared "Vibration" preference,
 * and the information screen's toasts. Each check reads what an activity recorded through its
 * shadow, such as the next started intent, the last toast or the vibrator state, rather than
 * running the started screen. The helpers at the end read a title fragment's text and drive an
 * options menu by hand, and VoiceNotesTest reuses choose.
 */
package com.zenvefen.vianotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Test
    public void landingShowsTitleMakesFolderAndAsksPermissions() {
        // setupActivity takes the activity through create, start and resume, so everything
        // onCreate does has already happened.
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        assertEquals("PICK A SECTION", titleIn(activity, R.id.fragForTitleText));
        // Expects the landing screen to have made the ViaNotes folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ViaNotes").isDirectory());
        // Both permissions are expected in a single request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void iconsAndMenusOpenTheirScreens() {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        // getNextStartedActivity removes the intent it returns, so each click must be followed by
        // its own check before the next click.
        landing.findViewById(R.id.written_note_icon).performClick();
        assertStarted(landing, Written_ViewNotesActivity.class);
        landing.findViewById(R.id.voiceNotesIcon).performClick();
        assertStarted(landing, Voice_RecordNotesActivity.class);
        landing.findViewById(R.id.informationIcon).performClick();
        assertStarted(landing, InformationActivity.class);
        assertMenuOpens(landing, R.id.settings, SettingsActivity.class);
        assertMenuOpens(landing, R.id.startWrittenNotes, Written_ViewNotesActivity.class);
        assertMenuOpens(landing, R.id.startVoiceNotes, Voice_RecordNotesActivity.class);
        // A null screen means the item opens the developer link in a VIEW intent rather than a
        // screen of the app.
        assertMenuOpens(landing, R.id.moreApps, null);

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertMenuOpens(settings, R.id.home, LandingActivity.class);
        assertMenuOpens(settings, R.id.startWrittenNotes, Written_ViewNotesActivity.class);
        assertMenuOpens(settings, R.id.startVoiceNotes, Voice_RecordNotesActivity.class);
        assertMenuOpens(settings, R.id.moreApps, null);

        InformationActivity information = Robolectric.setupActivity(InformationActivity.class);
        assertMenuOpens(information, R.id.home, LandingActivity.class);
        assertMenuOpens(information, R.id.settings, SettingsActivity.class);
        assertMenuOpens(information, R.id.moreApps, null);

        Voice_RecordNotesActivity voice = Robolectric.setupActivity(Voice_RecordNotesActivity.class);
        // assertMenuOpens returns the item's title, which lets this line also check the label of
        // the voice screen's home item.
        assertEquals("Home", assertMenuOpens(voice, R.id.home, LandingActivity.class));
        assertMenuOpens(voice, R.id.settings, SettingsActivity.class);
        assertMenuOpens(voice, R.id.moreApps, null);
    }

    @Test
    public void vibrationSettingIsStoredAndGatesEveryScreensPulse() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        CompoundButton toggle = settings.findViewById(R.id.vibrationButton);
        ShadowVibrator vibrator = shadowOf((Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE));
        // No preference is stored yet, so the toggle starts unchecked.
        assertFalse(toggle.isChecked());

        // One click should both store "ON" and give a 20 ms pulse.
        toggle.performClick();
        assertEquals("ON", PreferenceManager.getDefaultSharedPreferences(settings).getString("Vibration", ""));
        assertEquals(20, vibrator.getMilliseconds());
        // A new settings screen must read the stored value back and show the toggle checked.
        assertTrue(Robolectric.setupActivity(SettingsActivity.class).<CompoundButton>findViewById(R.id.vibrationButton).isChecked());
        // Each screen is a freshly set-up activity, and its vibrate method is called directly.
        Runnable[] screens = {
                Robolectric.setupActivity(LandingActivity.class)::vibrate,
                Robolectric.setupActivity(InformationActivity.class)::vibrate,
                Robolectric.setupActivity(Voice_RecordNotesActivity.class)::vibrate,
                Robolectric.setupActivity(Written_ViewNotesActivity.class)::vibrate,
                settings::vibrate};
        for (Runnable screen : screens) {
            // Resetting before each call stops a 20 left from the previous screen from passing the
            // check.
            ShadowVibrator.reset();
            screen.run();
            assertEquals(20, vibrator.getMilliseconds());
        }

        ShadowVibrator.reset();
        // A second click turns the setting off and stores "OFF".
        toggle.performClick();
        assertEquals("OFF", PreferenceManager.getDefaultSharedPreferences(settings).getString("Vibration", ""));
        assertFalse(Robolectric.setupActivity(SettingsActivity.class).<CompoundButton>findViewById(R.id.vibrationButton).isChecked());
        for (Runnable screen : screens) {
            screen.run();
        }
        // With the setting off, no screen may start a vibration.
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void informationShowsSectionsAndDescribesEachIcon() {
        InformationActivity activity = Robolectric.setupActivity(InformationActivity.class);
        assertEquals("GENERAL INSTRUCTIONS", titleIn(activity, R.id.fragForTitleText));
        assertEquals("WRITTEN NOTES", titleIn(activity, R.id.fragForWrittenNotes));
        assertEquals("VOICE NOTES", titleIn(activity, R.id.fragForVoiceNotes));

        // Each pair holds an icon id and the string its toast must show. The two pencil icons
        // share a string, as do the two trash icons.
        int[][] toasts = {
                {R.id.info_open_file_icon, R.string.info_open_note_icon},
                {R.id.info_pencil_icon1, R.string.info_rename_icon},
                {R.id.info_pencil_icon2, R.string.info_rename_icon},
                {R.id.info_trash_icon1, R.string.info_delete_icon},
                {R.id.info_trash_icon2, R.string.info_delete_icon},
                {R.id.info_add_button, R.string.info_new_note_icon},
                {R.id.info_folder_icon, R.string.info_view_saved_notes_icon},
                {R.id.info_plus_icon, R.string.info_add_field_icon},
                {R.id.info_minus_icon, R.string.info_remove_field_icon},
                {R.id.info_save_icon, R.string.info_save_note_icon},
                {R.id.info_audio_icon, R.string.info_play_voice_note_button_clicked},
                {R.id.info_button_start_recording, R.string.info_start_recording_button}};
        for (int[] pair : toasts) {
            activity.findViewById(pair[0]).performClick();
            assertEquals(activity.getString(pair[1]), ShadowToast.getTextOfLatestToast());
        }
        activity.findViewById(R.id.info_share_icon).performClick();
        // The share icon's toast is checked against literal text instead of a string resource.
        assertEquals("Share Button Clicked", ShadowToast.getTextOfLatestToast());
    }

    static String titleIn(Activity activity, int container) {
        View frame = activity.findViewById(container);
        // Each title slot holds a fragment whose text view has the id textView.
        return ((TextView) frame.findViewById(R.id.textView)).getText().toString();
    }

    static void assertStarted(Activity from, Class<?> screen) {
        // Checks the class name of the next started activity, and consumes that intent.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks the menu item as the screen inflates and titles it. */
    static MenuItem choose(Activity activity, int itemId) {
        // A RoboMenu is filled by the screen's own onCreateOptionsMenu, so the item ids and titles
        // come from the screen's menu.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        // The item must report it was handled by returning true.
        assertTrue(activity.onOptionsItemSelected(item));
        return item;
    }

    /** The screen the menu item opens; null for More apps. Returns the item's title. */
    static String assertMenuOpens(Activity activity, int itemId, Class<?> screen) {
        MenuItem item = choose(activity, itemId);
        if (screen != null) {
            assertStarted(activity, screen);
        } else {
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // More apps must open a VIEW intent whose data is the dev_link string.
            assertEquals(activity.getString(R.string.dev_link), store.getDataString());
        }
        return item.getTitle().toString();
    }
}
