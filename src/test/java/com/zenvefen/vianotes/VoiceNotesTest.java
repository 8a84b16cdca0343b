/*
 * Robolectric checks of the voice-notes screen: recording to numbered files in ViaNotes/2,
 * stopping, the saved-recordings list, playback controls, rename, share and delete. setUp grants
 * both permissions and makes the folder before each test. The files a test creates decide which
 * recording names and list rows the screen produces. Recording starts on a background thread, so
 * startRecording polls the recorder's shadow state. The row helpers find buttons by the layout
 * shared with the written-notes screen, where each note takes three table children.
 */
package com.zenvefen.vianotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {
    File folder;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the screen goes down its recording path rather
        // than showing the refresh button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "ViaNotes/2");
        folder.mkdirs();
    }

    @Test
    public void recordingGoesToTheNextNumberedFile() throws Exception {
        // With one file in the folder, the test expects the new recording to be named Voice_Note2.
        new File(folder, "old.mp4").createNewFile();
        Voice_RecordNotesActivity activity = Robolectric.setupActivity(Voice_RecordNotesActivity.class);
        // Robolectric leaves the window GONE, which keeps a Chronometer from ticking: show it.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        MediaRecorder recorder = startRecording(activity);
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
        // Expects microphone input, an MPEG-4 container and the AMR wideband encoder.
        assertEquals(MediaRecorder.AudioEncoder.AMR_WB, shadow.getAudioEncoder());
        assertEquals(new File(folder, "Voice_Note2.mp4").getPath(), shadow.getOutputPath());
        assertTrue(keepsScreenOn(activity));

        // Moves the main looper's clock on 2.5 seconds, so the chronometer shows 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02\n(Stop recording)", activity.buttonStopRecording.getText().toString());

        activity.buttonStopRecording.performClick();
        // After stop, the recorder must be released, the keep-screen-on flag cleared and the start
        // button shown again.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertFalse(keepsScreenOn(activity));
        assertEquals(View.VISIBLE, activity.buttonStartRecording.getVisibility());
    }

    @Test
    public void aTakenNameGetsTheUnderscoreName() throws Exception {
        // The computed name Voice_Note2.mp4 already exists, so the test expects the suffix _1.
        new File(folder, "Voice_Note2.mp4").createNewFile();
        Voice_RecordNotesActivity activity = Robolectric.setupActivity(Voice_RecordNotesActivity.class);
        MediaRecorder recorder = startRecording(activity);
        activity.buttonStopRecording.performClick();
        assertEquals(new File(folder, "Voice_Note2_1.mp4").getPath(), shadowOf(recorder).getOutputPath());

        // Two files make the count give 3. With Voice_Note3 and its _1 taken, the test expects the
        // next suffix, _2.
        new File(folder, "Voice_Note2.mp4").renameTo(new File(folder, "Voice_Note3.mp4"));
        new File(folder, "Voice_Note3_1.mp4").createNewFile();
        recorder = startRecording(activity);
        activity.buttonStopRecording.performClick();
        assertEquals(new File(folder, "Voice_Note3_2.mp4").getPath(), shadowOf(recorder).getOutputPath());

        // After a deletion the count gives 4 again, with _1 and _2 both taken
        new File(folder, "Voice_Note3.mp4").renameTo(new File(folder, "Voice_Note4.mp4"));
        new File(folder, "Voice_Note3_1.mp4").renameTo(new File(folder, "Voice_Note4_1.mp4"));
        new File(folder, "Voice_Note4_2.mp4").createNewFile();
        recorder = startRecording(activity);
        activity.buttonStopRecording.performClick();
        assertEquals(new File(folder, "Voice_Note4_3.mp4").getPath(), shadowOf(recorder).getOutputPath());
    }

    @Test
    public void stopRightAfterStartLeavesNoRecorderRunning() throws Exception {
        Voice_RecordNotesActivity activity = Robolectric.setupActivity(Voice_RecordNotesActivity.class);
        activity.buttonStartRecording.performClick();
        activity.buttonStopRecording.performClick();
        // Waits a second so the background setup finishes. After that the recorder must be either
        // absent or released.
        Thread.sleep(1000);
        MediaRecorder recorder = activity.mediaRecorder;
        assertTrue(recorder == null || shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RELEASED);
    }

    @Test
    public void leavingTheScreenStopsTheRecordingAndThePlayback() throws Exception {
        new File(folder, "Idea.mp4").createNewFile();
        // A controller is used so the test can drive pause, stop and destroy itself.
        ActivityController<Voice_RecordNotesActivity> controller = Robolectric.buildActivity(Voice_RecordNotesActivity.class).setup();
        MediaRecorder recorder = startRecording(controller.get());
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Leaving the screen while recording must release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // Gives every data source a 60-second duration so the shadow player can prepare and play
        // it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures each player the screen creates so its state can be read after the screen is
        // gone.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        controller = Robolectric.buildActivity(Voice_RecordNotesActivity.class).setup();
        rowButton(controller.get(), 0, 0).performClick();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // END means the player was released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void listShowsOneRowPerFileOrTheEmptyText() throws Exception {
        Voice_RecordNotesActivity activity = Robolectric.setupActivity(Voice_RecordNotesActivity.class);
        TableLayout table = activity.findViewById(R.id.verticalButtonLayout);
        assertEquals("No saved recordings", ((TextView) table.getChildAt(0)).getText().toString());

        File note = new File(folder, "Idea.mp4");
        note.createNewFile();
        activity.savedFileLoader();
        // One file gives three children: the button row, the date line and the divider.
        assertEquals(3, table.getChildCount());
        assertEquals("Idea.mp4", nameInRow(activity, 0));
        // The date line must match the file's modified time in the yy/MM/dd aKK:mm pattern, US
        // locale.
        String date = new SimpleDateFormat("yy/MM/dd aKK:mm", Locale.US).format(new Date(note.lastModified()));
        assertEquals(date, ((TextView) table.getChildAt(1)).getText().toString());
    }

    @Test
    public void withoutPermissionsTheRefreshButtonRestartsTheScreen() {
        // With recording denied, the screen shows refresh instead of start. Refresh must finish
        // the screen and start it again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Voice_RecordNotesActivity activity = Robolectric.setupActivity(Voice_RecordNotesActivity.class);
        View refresh = activity.findViewById(R.id.refreshButton);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, activity.buttonStartRecording.getVisibility());
        refresh.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Voice_RecordNotesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playingShowsTheControlsAndBlocksOtherActions() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        Voice_RecordNotesActivity activity = openWithIdea();
        int[] controls = {R.id.stop_button, R.id.audio_playing, R.id.audio_time, R.id.music_bar};

        rowButton(activity, 0, 0).performClick();
        assertTrue(player[0].isPlaying());
        for (int id : controls) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

        // During playback, rename, delete and a second play are each refused with the same toast,
        // and no dialog opens.
        for (View refused : new View[]{rowButton(activity, 0, 1), rowButton(activity, 0, 4), rowButton(activity, 0, 0)}) {
            ShadowToast.reset();
            refused.performClick();
            assertEquals("Stop the recording or the playback first", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        // The home menu item is refused as well, and no screen is started.
        AppScreensTest.choose(activity, R.id.home);
        assertEquals("Stop the recording or the playback first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.stop_button).performClick();
        for (int id : controls) assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        assertEquals("NO", activity.playing);

        // The player is released when the note plays to its end, and when it can't be played
        rowButton(activity, 0, 0).performClick();
        // Finishing the note must release the player.
        shadowOf(player[0]).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        // A null media info makes the source unplayable. The player must still end up released and
        // playing reset to "NO".
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        rowButton(activity, 0, 0).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertEquals("NO", activity.playing);
    }

    @Test
    public void renameTakesTypedOrSpokenNameAndRefusesAnEmptyOne() throws Exception {
        Voice_RecordNotesActivity activity = openWithIdea();

        rowButton(activity, 0, 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Idea.mp4", activity.userInput.getText().toString());
        // A name of only spaces is refused with a toast, and the file keeps its name.
        activity.userInput.setText("   ");
        clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a real note name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "Idea.mp4").exists());

        // The name of another note is refused: that note is kept
        new File(folder, "Old.mp4").createNewFile();
        rowButton(activity, 0, 1).performClick();
        activity.userInput.setText("Old.mp4");
        // Renaming to an existing file's name must leave both files in place.
        clickDialog((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(folder, "Idea.mp4").exists());
        assertTrue(new File(folder, "Old.mp4").delete());

        rowButton(activity, 0, 1).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) activity.userInput.getParent()).getChildAt(0).performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("plan")));
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, spoken);
        // The spoken "plan" is expected to become "Plan.mp4", capitalised and with the extension
        // added.
        assertEquals("Plan.mp4", activity.userInput.getText().toString());

        clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(folder, "Idea.mp4").exists());
        assertTrue(new File(folder, "Plan.mp4").exists());
        assertEquals("Plan.mp4", nameInRow(activity, 0));
    }

    @Test
    public void shareSendsTheFileAsAudio() throws Exception {
        Voice_RecordNotesActivity activity = openWithIdea();
        File note = new File(folder, "Idea.mp4");
        rowButton(activity, 0, 2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.parse("file://" + note.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstAndYesDeletes() throws Exception {
        Voice_RecordNotesActivity activity = openWithIdea();
        File note = new File(folder, "Idea.mp4");

        rowButton(activity, 0, 4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getTitle().toString());
        // Cancel must keep the file.
        clickDialog(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(note.exists());

        rowButton(activity, 0, 4).performClick();
        clickDialog((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(note.exists());
        TableLayout table = activity.findViewById(R.id.verticalButtonLayout);
        // Deleting the only note leaves the empty-list text.
        assertEquals("No saved recordings", ((TextView) table.getChildAt(0)).getText().toString());
    }

    /** The voice screen opened with one saved note, Idea.mp4. */
    Voice_RecordNotesActivity openWithIdea() throws Exception {
        new File(folder, "Idea.mp4").createNewFile();
        return Robolectric.setupActivity(Voice_RecordNotesActivity.class);
    }

    static MediaRecorder startRecording(Voice_RecordNotesActivity activity) throws InterruptedException {
        activity.buttonStartRecording.performClick();
        // The recorder is set up and started on a background thread.
        for (int i = 0; i < 250; i++) {
            MediaRecorder recorder = activity.mediaRecorder;
            if (recorder != null && shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RECORDING) return recorder;
            Thread.sleep(20);
        }
        throw new AssertionError("the recorder did not start");
    }

    static boolean keepsScreenOn(Activity activity) {
        // Tests only the keep-screen-on bit of the window flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Row buttons in list order: play or open, rename, share, the name, delete. */
    static View rowButton(Activity activity, int row, int index) {
        TableLayout table = activity.findViewById(R.id.verticalButtonLayout);
        // Falls back to the written screen's table, so the same helper works on both screens.
        if (table == null) table = activity.findViewById(R.id.savedNotesLayout);
        // Multiplied by 3 because each note adds a row, a date line and a divider.
        return ((TableRow) table.getChildAt(row * 3)).getChildAt(index);
    }

    static String nameInRow(Activity activity, int row) {
        // Index 3 in a row is the name text.
        return ((TextView) rowButton(activity, row, 3)).getText().toString();
    }

    static void clickDialog(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so the work the button click posts runs before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
