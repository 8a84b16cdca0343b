/*
 * Records microphone audio into numbered files in a folder on external storage and lists the saved
 * files as rows that can be played, renamed, shared and deleted. onCreate checks permissions,
 * shows the title, builds the list through savedFileLoader and wires the start and stop buttons.
 * Start runs a background task that calls MediaRecorderExecute, then prepare and start, while
 * holding the activity's lock; stop takes the same lock to stop and release the recorder. The
 * string flags recording and playing ("YES" or "NO") are shared by every handler, and rename,
 * play, delete and the home and settings menu items are refused while either flag is "YES".
 * userInput links the rename dialog to the speech recognition result.
 */
package com.zenvefen.vianotes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout.Alignment;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Voice_RecordNotesActivity extends AppCompatActivity {

    /**
     * Built by MediaRecorderExecute and set back to null after a stop. Both the background start
     * task and the stop handler touch it only while holding the activity's lock.
     */
    MediaRecorder mediaRecorder;
    Button buttonStartRecording, buttonStopRecording;
    Chronometer stopWatch;
    /**
     * Each holds "YES" or "NO" and is compared with equals, so it must be set before any handler
     * or onDestroy reads it, as onCreate does.
     */
    String playing, recording;
    /**
     * Used by playback only: count is the seek bar position in milliseconds, which the timer
     * advances and the seek bar sets; duration is the player's total length in milliseconds.
     */
    int count, duration;

    //--for speech recognition
    EditText userInput;
    final String TAG = "VIA_NOTES_TAG";
    /**
     * The path relative to the external storage root; the rename handler builds its own File from
     * this value, so it stays in step with saveDirectory only through this field.
     */
    String saveFolder = "ViaNotes"+File.separator+"2";
    /**
     * Computed once, when the activity is constructed; checkPermissionsAndSetup creates it with
     * mkdirs when it is missing.
     */
    final File saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + saveFolder);

    /**
     * Being a final int with a constant initializer makes this a compile-time constant, which lets
     * onActivityResult use it as a switch case label.
     */
    final int SPEECH_INPUT_CODE = 123;//arbitrary int to be returned from speech input
    int currentID;//this is needed to know which edit text the voice speech was called from

    /**
     * The permission checks here run only at launch, while the request made by
     * checkPermissionsAndSetup is answered later, so a first run without permissions keeps the
     * refresh title and hidden buttons until the activity is restarted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //--set activity transition
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);

        //--clean up
        freeMemory();

        //--variables
        playing = "NO";
        // Set before savedFileLoader and the listeners are wired, because every handler calls
        // equals on these fields.
        recording = "NO";

        //--fragment for title text
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // The title depends on the permission state at launch; this check runs before
        // checkPermissionsAndSetup asks for anything.
        if (permissionChecker()) {
            fragTransaction.replace(R.id.fragForTitleText, TitleTextFragment.newInstance(getString(R.string.voice_recording_title)));
        } else
        {
            fragTransaction.replace(R.id.fragForTitleText, TitleTextFragment.newInstance(getString(R.string.refresh_application)));//refresh application to see changes
        }
        fragTransaction.commit();

        //--chronometer
        stopWatch = findViewById(R.id.chrono);

        //--permissions & setup
        checkPermissionsAndSetup();

        //--list saved audio recordings
        savedFileLoader();

        //--start and stop recording buttons
        if (permissionChecker()) {
            // The stop button stays hidden until a recording starts, so only one of the two
            // buttons is visible at a time.
            buttonStartRecording = findViewById(R.id.button_start_recording);
            buttonStopRecording = findViewById(R.id.button_stop_recording);
            buttonStopRecording.setVisibility(View.GONE);
            setRecordButtonClickListeners();
        } else {
            // Without both permissions, both buttons are hidden and no listeners are set, so no
            // recorder can be started from this screen.
            buttonStartRecording = findViewById(R.id.button_start_recording);
            buttonStopRecording = findViewById(R.id.button_stop_recording);
            buttonStopRecording.setVisibility(View.GONE);
            buttonStartRecording.setVisibility(View.GONE);
        }
    }


    //--speech recognition
    private void promptVoiceRecognition(int id, String where) {
        currentID = id;//grab which edit text the voice function is being called on

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));

        try {
            // Only the "regular" caller starts the recognizer; any other value returns without
            // starting anything and without a message.
            if (where.equals("regular")) {
                startActivityForResult(intent, SPEECH_INPUT_CODE);
            }
        } catch (ActivityNotFoundException a) {
            // Shown when no installed activity handles the speech recognition intent.
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The transcription is written into userInput, which is the field of the most recently opened
     * rename dialog, not any view looked up by id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SPEECH_INPUT_CODE: {
                // A cancelled recognition or a missing intent leaves the field unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    try {
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        try {
                            //--makes first letter of sentence uppercase
                            String transcription = result.get(0).substring(0, 1).toUpperCase() + result.get(0).substring(1) + getString(R.string.audio_ext);
                            userInput.setText(transcription);
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }

                        //--move cursor to end of text
                        userInput.requestFocus();
                        // This runs even when the inner block failed; if userInput was never
                        // created, the call throws and the outer catch logs it.
                        userInput.setSelection(userInput.length());

                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }
            break;
        }
    }


    //----------------------------AUDIO METHODS-----------------------------------------------------


    public void MediaRecorderExecute() {
        // Only builds the path and configures a new recorder; callers must call prepare and start
        // themselves. The setup runs first so that the directory exists before it is listed.
        checkPermissionsAndSetup();

        String stringAudioSavePathInDevice;//final path for saved audio

        File[] listOfFiles = saveDirectory.listFiles();

        // Every entry counts, folders included, so a directory with three entries gives 4 as the
        // first candidate number.
        int fileNumber = listOfFiles.length + 1;

        //--first thing is checking for duplicate files with the same name
        File audioSavePathInDevice = new File(saveDirectory.toString() + File.separator + getString(R.string.audio_note) + fileNumber + getString(R.string.audio_ext));

        // When the plain numbered name is taken, an underscore suffix is added. count first moves
        // past the suffixes that are taken up to a free one, then the name with count is used if
        // free, otherwise the name with count plus one.
        if (audioSavePathInDevice.exists()) {
            String tempFile = (saveDirectory.toString() + File.separator + getString(R.string.audio_note) + fileNumber + getString(R.string.underscore));
            Pattern pattern = Pattern.compile(tempFile);
            Matcher matcher = pattern.matcher(tempFile);
            // This local count hides the field of the same name that playback uses.
            int count = 0;
            // When the prefix has no regex metacharacters, it matches itself once, so count starts
            // at 1.
            while (matcher.find())
                count++;
            // Worked example with fileNumber 4: if suffix 1 exists and suffix 2 does not, count
            // stays 1, audioCheck (suffix 1) exists and suffix 2 is chosen; if suffix 1 is
            // missing, suffix 1 is chosen.
            while (new File(saveDirectory.toString() + File.separator + getString(R.string.audio_note) + fileNumber + getString(R.string.underscore) + (count+1) + getString(R.string.audio_ext)).exists())
                count++;

            File audioCheck = new File(saveDirectory.toString() + File.separator + getString(R.string.audio_note) + fileNumber + getString(R.string.underscore) + count + getString(R.string.audio_ext));

            if (audioCheck.exists()) {
                stringAudioSavePathInDevice = (saveDirectory.toString() + File.separator + getString(R.string.audio_note) + fileNumber + getString(R.string.underscore) + (count+1) + getString(R.string.audio_ext));
            } else {
                stringAudioSavePathInDevice = (saveDirectory.toString() + File.separator + getString(R.string.audio_note) + fileNumber + getString(R.string.underscore) + count + getString(R.string.audio_ext));
            }
        } else
        {
            stringAudioSavePathInDevice = (saveDirectory.toString() + File.separator + getString(R.string.audio_note) + fileNumber + getString(R.string.audio_ext));
        }

        // The setters go in the order MediaRecorder needs: source, then output format, then
        // encoder and output file, all before prepare. The result is AMR wideband audio in an
        // MPEG-4 container.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        mediaRecorder.setOutputFile(stringAudioSavePathInDevice);
    }

    //--make sure that all required permissions are given
    Boolean permissionChecker() {
        // Returns true only when both audio recording and external storage writing are granted.
        if (ContextCompat.checkSelfPermission(Voice_RecordNotesActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Voice_RecordNotesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    //--permissions setup
    public void checkPermissionsAndSetup() {
        // Asks for both permissions when either is missing. The answer arrives asynchronously, so
        // checks made later in the same pass still see the old state. The request code is the same
        // value as SPEECH_INPUT_CODE.
        if (ContextCompat.checkSelfPermission(Voice_RecordNotesActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Voice_RecordNotesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Voice_RecordNotesActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }

        //--create directory if it's non-existent
        if (!(saveDirectory.exists() && saveDirectory.isDirectory()))
            saveDirectory.mkdirs();
    }

    /**
     * Must run after the buttons and stopWatch have been looked up, as onCreate does.
     */
    public void setRecordButtonClickListeners() {
        buttonStartRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();

                //--checks for permissions, if they're not granted, auto-sets the permissions and also creates the directory if it's non-existent
                checkPermissionsAndSetup();

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//--this keeps the screen from sleeping while recording
                // Set before the background task starts, because that task returns without
                // recording when it reads "NO". A stop pressed before the task takes the lock
                // therefore means no recorder is ever built.
                recording = "YES";

                buttonStartRecording.setVisibility(View.GONE);
                stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Converts the time since the base to whole seconds. For example, 125
                        // elapsed seconds give minutes 2 and seconds 5, shown as "02:05". Minutes
                        // do not wrap, so 3725 seconds show as "62:05".
                        long countUp = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                        long minutes = countUp / 60;
                        long seconds = countUp % 60;

                        String timeToDisplay = String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);
                        String displayStopButtonText = timeToDisplay + "\n" + "(" + getString(R.string.stop_recording) + ")";
                        buttonStopRecording.setText(displayStopButtonText);
                    }
                });

                buttonStopRecording.setText(R.string.stop_recording);
                buttonStopRecording.setVisibility(View.VISIBLE);
                // Resetting the base just before start makes the display count from 00:00 for each
                // recording.
                stopWatch.setBase(SystemClock.elapsedRealtime());
                stopWatch.start();

                //--execute MediaRecorder asynchronously for smoother UI
                Runnable bgRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The plain thread only launches the task; the recorder work runs in the
                        // task's doInBackground.
                        BackgroundAsyncTask1 bgTask = new BackgroundAsyncTask1();
                        bgTask.execute();
                    }
                };
                Thread bgThread = new Thread(bgRunnable);
                bgThread.start();
            }
        });

        buttonStopRecording.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                vibrate();
                // Cleared first, so that a start task which has not yet taken the lock sees "NO"
                // and returns without creating a recorder.
                recording = "NO";

                //--checks for permissions, if they're not granted, auto-sets the permissions and also creates the directory if it's non-existent
                checkPermissionsAndSetup();

                //--clear flag and save files
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // The list is rebuilt here, before the recorder is stopped below.
                savedFileLoader();

                buttonStartRecording.setText(R.string.start_recording);
                buttonStartRecording.setVisibility(View.VISIBLE);

                buttonStopRecording.setVisibility(View.GONE);
                // The text is reset while the button is hidden, so the next recording starts with
                // the plain label until the first tick.
                buttonStopRecording.setText(R.string.not_recording);
                stopWatch.stop();
                // The base is reset so the chronometer shows zero while idle.
                stopWatch.setBase(SystemClock.elapsedRealtime());

                // Errors from stop, such as from a recorder that never started, are only logged,
                // and a recorder that fails to stop is still released. The lock keeps the
                // background start from running between these calls.
                synchronized (Voice_RecordNotesActivity.this) {
                    try {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    } catch (Exception e) {
                        Log.d(TAG, String.valueOf(e));
                        if (mediaRecorder != null) {
                            mediaRecorder.release();
                            mediaRecorder = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs recorder setup, prepare and start off the main thread, unless the stop button has
     * already been pressed. If any step throws, the failed recorder is released and a fresh one is
     * built but never prepared or started, so the stop handler's later stop call fails and is
     * caught there.
     */
    private class BackgroundAsyncTask1 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            synchronized (Voice_RecordNotesActivity.this) {
                // The flag is read inside the lock, so this check and the stop handler's release
                // cannot interleave.
                if (recording.equals("NO")) {
                    return "DONE";
                }
                try {
                    // MediaRecorderExecute also runs checkPermissionsAndSetup, which here happens
                    // on the background thread.
                    MediaRecorderExecute();

                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e));
                    mediaRecorder.release();
                    MediaRecorderExecute();
                }
            }
            return "DONE";
        }
    }

    /**
     * Does the same work as BackgroundAsyncTask1, but it neither checks the recording flag nor
     * takes the activity lock, so nothing orders it against the stop handler.
     */
    private class BackgroundAsyncTask2 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                MediaRecorderExecute();

                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e));
                mediaRecorder.release();
                MediaRecorderExecute();
            }
            return "DONE";
        }
    }

    //--clean up memory
    void freeMemory() {
        // Finalization and collection are requests to the runtime. System.gc and Runtime.gc ask
        // for the same collection.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

//////////////////saved_file_loader//////////////////

    void savedFileLoader() {
        // Rebuilds the whole list from disk on each call. onCreate, the stop button, a successful
        // rename and a confirmed delete all call it, so every row and listener is recreated from
        // the current files.
        freeMemory();

        checkPermissionsAndSetup();

        // File.listFiles gives no guaranteed order, so rows appear in the order the file system
        // returns them. When the directory cannot be read, it returns null; the length check below
        // then throws and the outer catch logs it.
        final File[] listOfFiles = saveDirectory.listFiles();

        final TableLayout verticalButtonContainerLayout = findViewById(R.id.verticalButtonLayout);
        // Clearing first keeps repeated calls from adding the rows twice.
        verticalButtonContainerLayout.removeAllViews();

        // Without both permissions, no rows are built and the refresh button is shown instead.
        if (permissionChecker()) {
            try {
                if (listOfFiles.length < 1) {
                    TextView noFiles = new TextView(getApplicationContext());
                    noFiles.setText(R.string.no_saved_recordings);
                    noFiles.setTypeface(noFiles.getTypeface(), Typeface.BOLD);
                    noFiles.setTextColor(Color.parseColor("#FFFFFF"));
                    noFiles.setPadding(10, 10, 10, 10);
                    noFiles.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                    noFiles.setGravity(Gravity.CENTER);
                    noFiles.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    verticalButtonContainerLayout.addView(noFiles);
                } else {
                    for (int i = 0; i < listOfFiles.length; i++) {

                        // Only regular files get a row. Other entries are skipped, but they still
                        // advance i, so the ids of later rows still follow their position in the
                        // array.
                        if (listOfFiles[i].isFile()) {

                            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final RelativeLayout audioButton = (RelativeLayout) inflater.inflate(R.layout.audio_buttons, verticalButtonContainerLayout, false);//--hack to override layoutparamter for inflated views
                            audioButton.setVisibility(View.VISIBLE);
                            // For i = 2 the ids are 6 for play, 8 for rename, 10 for share, 4 for
                            // delete and 2 for the name label. The listeners below are attached to
                            // these view objects directly, not found by id.
                            audioButton.setId(i * i + i);//--set Ids for the Imagebuttons
                            audioButton.setGravity(Gravity.CENTER_HORIZONTAL);

                            final RelativeLayout editButton = (RelativeLayout) inflater.inflate(R.layout.edit_buttons, verticalButtonContainerLayout, false);//--hack to override layoutparamter for inflated views
                            editButton.setVisibility(View.VISIBLE);
                            editButton.setId(i * i + i + i);//--set Ids for the Imagebuttons
                            editButton.setGravity(Gravity.CENTER_HORIZONTAL);

                            final RelativeLayout shareButton = (RelativeLayout) inflater.inflate(R.layout.share_buttons, verticalButtonContainerLayout, false);//--hack to override layoutparamter for inflated views
                            shareButton.setVisibility(View.VISIBLE);
                            shareButton.setId(i * i + i + i + i);//--set Ids for the Imagebuttons
                            shareButton.setGravity(Gravity.CENTER_HORIZONTAL);

                            final RelativeLayout deleteButton = (RelativeLayout) inflater.inflate(R.layout.trash_buttons, verticalButtonContainerLayout, false);//--hack to override layoutparamter for inflated views
                            deleteButton.setId(i + i);//--set Ids for the Imagebuttons
                            deleteButton.setGravity(Gravity.CENTER_HORIZONTAL);

                            final TextView fileNameOrg = new TextView(getApplicationContext());
                            fileNameOrg.setTextColor(Color.parseColor("#ffffff"));
                            fileNameOrg.setTypeface(fileNameOrg.getTypeface(), Typeface.BOLD);
                            fileNameOrg.setText(listOfFiles[i].getName());
                            fileNameOrg.setId(i);
                            fileNameOrg.setPadding(10, 10, 10, 10);
                            fileNameOrg.setGravity(Gravity.CENTER_HORIZONTAL);
                            fileNameOrg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                            TableRow horizontalButtonTableRow = new TableRow(getApplicationContext());
                            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            tableRowParams.setMargins(0, 15, 0, 0);
                            horizontalButtonTableRow.setLayoutParams(tableRowParams);

                            // The width is 0 so that the weights split the row: four buttons at
                            // 0.1 each plus the name at 0.6 make 1.0, giving each button 10% and
                            // the name 60%. The four buttons share one params object.
                            TableRow.LayoutParams layoutParamsHorizontalButtons = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f);

                            TableRow.LayoutParams layoutParamsHorizontalText = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.6f);

                            //--set layout parameters for buttons
                            audioButton.setLayoutParams(layoutParamsHorizontalButtons);
                            editButton.setLayoutParams(layoutParamsHorizontalButtons);
                            shareButton.setLayoutParams(layoutParamsHorizontalButtons);
                            deleteButton.setLayoutParams(layoutParamsHorizontalButtons);
                            fileNameOrg.setLayoutParams(layoutParamsHorizontalText);

                            //-all views for each file are added in correct order as each new file is processed
                            horizontalButtonTableRow.addView(audioButton);
                            horizontalButtonTableRow.addView(editButton);
                            horizontalButtonTableRow.addView(shareButton);
                            horizontalButtonTableRow.addView(fileNameOrg);
                            horizontalButtonTableRow.addView(deleteButton);

                            // The full path is captured by the listeners for this row. A rename or
                            // delete rebuilds the list, so new listeners capture the new path.
                            final String fileName = (saveDirectory.toString() + File.separator + listOfFiles[i].getName());

                            shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    vibrate();
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("audio/*");
                                    Uri uri = Uri.parse("file://" + fileName);
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                                }
                            });

                            editButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Renaming is refused while a recording or playback is
                                    // running, because the file could be in use.
                                    if (playing.equals("NO") && recording.equals("NO")) {
                                        vibrate();

                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Voice_RecordNotesActivity.this);
                                            builder.setTitle(R.string.rename_voice_note);

                                            // A new EditText is stored in the field on every
                                            // rename, so onActivityResult writes the speech result
                                            // into the dialog that is open. Its fixed id is what
                                            // promptVoiceRecognition receives.
                                            userInput = new EditText(getApplicationContext());
                                            userInput.setId(44452);
                                            final String oldNote = fileNameOrg.getText().toString().trim();
                                            userInput.setText(oldNote);
                                            userInput.setSelection(userInput.length());
                                            userInput.requestFocus();
                                            userInput.setSelection(userInput.length());

                                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            // The weights split the dialog row into 17% for the
                                            // microphone button and 83% for the text field.
                                            TableRow.LayoutParams layoutParamsSpeech = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.17f);
                                            TableRow.LayoutParams layoutParamsEditText = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.83f);
                                            TableLayout tableLayoutForEditText = new TableLayout(getApplicationContext());
                                            TableRow tableRow = new TableRow(getApplicationContext());

                                            final RelativeLayout voiceRecButton = (RelativeLayout) inflater.inflate(R.layout.voice_recognition_black_buttons, tableLayoutForEditText, false);//--hack to override layoutparamter for inflated views
                                            voiceRecButton.setGravity(Gravity.CENTER_VERTICAL);
                                            voiceRecButton.setLayoutParams(layoutParamsSpeech);

                                            userInput.setLayoutParams(layoutParamsEditText);
                                            userInput.setTextColor(Color.parseColor("#000000"));

                                            tableRow.addView(voiceRecButton);
                                            tableRow.addView(userInput);

                                            tableLayoutForEditText.addView(tableRow);

                                            voiceRecButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    vibrate();
                                                    try {
                                                        promptVoiceRecognition(userInput.getId(), "regular");
                                                    } catch (Exception e) {
                                                        Log.d(TAG, String.valueOf(e));
                                                    }
                                                }
                                            });

                                            builder.setView(tableLayoutForEditText);

                                            builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    vibrate();

                                                    File saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + saveFolder);
                                                    // The old name comes from the row's label, which
                                                    // savedFileLoader filled with the file name.
                                                    File oldFileName = new File(saveDirectory, (fileNameOrg.getText().toString().trim()));
                                                    // All spaces are removed before the empty check, so
                                                    // input made only of spaces is rejected. If renameTo
                                                    // fails, or another note has the new name, the
                                                    // failure is only logged and the list is not rebuilt.
                                                    String newFileNameString = userInput.getText().toString().replaceAll(" ", "");

                                                    //--check the user's edit text input to make sure it's not empty
                                                    if (newFileNameString.equals("")) {
                                                        dialog.cancel();
                                                        Toast.makeText(getApplicationContext(), R.string.enter_real_note_name, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // The name is used as typed after the spaces are
                                                        // stripped; no extension is added. For example, "my
                                                        // note" becomes "mynote", with no extension unless
                                                        // the user kept one.
                                                        File newFileName = new File(saveDirectory, newFileNameString.trim());
                                                        // The exists check runs first and short-circuits
                                                        // renameTo, so an existing file is never replaced.
                                                        // Renaming to the same name counts as a failure.
                                                        boolean fine = !newFileName.exists() && oldFileName.renameTo(newFileName);
                                                        if (fine) {
                                                            savedFileLoader();
                                                        } else {
                                                            Log.d(TAG, getString(R.string.error_with_renaming));
                                                        }
                                                    }

                                                }
                                            });

                                            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    vibrate();
                                                    dialog.cancel();
                                                }
                                            });

                                            final AlertDialog dialogAlert = builder.create();
                                            dialogAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//--this ensures that keyboard is pulled up when the dialog is shown
                                            dialogAlert.show();

                                        } catch (Exception e) {
                                            Log.d(TAG, String.valueOf(e));
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.must_stop_recording_or_audio, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            // Each press creates its own player and timer. The seek bar, stop
                            // button and labels are shared views from the layout, and their
                            // listeners are replaced on every play, so they act on the newest
                            // player.
                            audioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (playing.equals("NO") && recording.equals("NO")) {
                                        final MediaPlayer mediaPlayer = new MediaPlayer();
                                        final Timer timer = new Timer();

                                        final TextView audio_playing = findViewById(R.id.audio_playing);
                                        final TextView audio_time = findViewById(R.id.audio_time);
                                        final SeekBar music_bar = findViewById(R.id.music_bar);

                                        music_bar.setEnabled(true);
                                        music_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                            @Override
                                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                // Example: a duration of 125000 ms gives toMinutes 2
                                                // and toSeconds 125 - 120 = 5, shown as "02:05". The
                                                // current position is formatted the same way from
                                                // count.
                                                String total = String.format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),

                                                        TimeUnit.MILLISECONDS.toSeconds(duration) -

                                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                                                );
                                                String current = String.format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(count),

                                                        TimeUnit.MILLISECONDS.toSeconds(count) -

                                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(count))
                                                );
                                                audio_time.setText(current + "-" + total);

                                            }

                                            @Override
                                            public void onStartTrackingTouch(SeekBar seekBar) {
                                                // Setting playing to "NO" while the user drags stops
                                                // the timer from advancing count.
                                                mediaPlayer.pause();
                                                playing = "NO";
                                            }

                                            @Override
                                            public void onStopTrackingTouch(SeekBar seekBar) {
                                                // Example: releasing the thumb at 30000 restarts the
                                                // player, seeks to 30000 ms, and the timer goes on
                                                // counting from 30000.
                                                mediaPlayer.start();
                                                playing = "YES";
                                                count = seekBar.getProgress();
                                                mediaPlayer.seekTo(count);
                                            }

                                        });

                                        final ImageButton stop_button = findViewById(R.id.stop_button);
                                        stop_button.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    vibrate();
                                                    // Full teardown: the player is stopped, reset and
                                                    // released, the bar is hidden and the timer is
                                                    // cancelled. Any error, for example from a player
                                                    // that is already released, is only logged.
                                                    mediaPlayer.stop();
                                                    mediaPlayer.reset();
                                                    mediaPlayer.release();
                                                    stop_button.setVisibility(View.GONE);
                                                    audio_playing.setVisibility(View.GONE);
                                                    audio_time.setVisibility(View.GONE);
                                                    music_bar.setVisibility(View.GONE);
                                                    timer.cancel();
                                                    count = 0;
                                                    music_bar.setProgress(count);
                                                    playing = "NO";
                                                } catch (Exception e) {
                                                    Log.d(TAG, String.valueOf(e));
                                                }
                                            }
                                        });

                                        // Runs the same cleanup as the stop button when the file
                                        // ends, then releases the finished player.
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                            @Override
                                            public void onCompletion(MediaPlayer mp) {

                                                stop_button.setVisibility(View.GONE);
                                                audio_playing.setVisibility(View.GONE);
                                                audio_time.setVisibility(View.GONE);
                                                music_bar.setVisibility(View.GONE);
                                                timer.cancel();
                                                count = 0;
                                                music_bar.setProgress(count);
                                                playing = "NO";
                                                mp.release();
                                            }
                                        });

                                        try {
                                            vibrate();
                                            // The stream is closed right after setDataSource,
                                            // which the platform allows for a file descriptor, and
                                            // before prepare.
                                            FileInputStream fis = new FileInputStream(fileName);
                                            mediaPlayer.setDataSource(fis.getFD());
                                            fis.close();
                                            mediaPlayer.prepare();
                                            mediaPlayer.start();
                                            // Set only after start succeeds; a failure before this
                                            // line leaves the flag "NO".
                                            playing = "YES";

                                            if (mediaPlayer.isPlaying()) {
                                                stop_button.setVisibility(View.VISIBLE);
                                                audio_playing.setVisibility(View.VISIBLE);
                                                audio_time.setVisibility(View.VISIBLE);
                                                music_bar.setVisibility(View.VISIBLE);

                                                // The bar's maximum is the length in milliseconds,
                                                // so progress and count are both positions in
                                                // milliseconds.
                                                duration = mediaPlayer.getDuration();
                                                music_bar.setMax(duration);
                                                count = 0;
                                                // The timer runs on its own thread and adds 1 every
                                                // 1 ms while playing is "YES". count therefore
                                                // follows elapsed play time only as closely as the
                                                // timer keeps that period; it is never read back
                                                // from the player.
                                                timer.scheduleAtFixedRate(new TimerTask() {

                                                    public void run() {
                                                        if (playing.equals("YES")) {
                                                            count++;//--every millisecond that passes adds 1 to the progress
                                                            music_bar.setProgress(count);
                                                        }
                                                    }
                                                    //--the seekbar's progress from left to right equals the total time of the audio in milliseconds
                                                }, 0, 1);
                                            } else {
                                                // When the player reports it is not playing after
                                                // start, the player bar is hidden and no timer is
                                                // scheduled.
                                                stop_button.setVisibility(View.GONE);
                                                music_bar.setVisibility(View.GONE);
                                                audio_playing.setVisibility(View.GONE);
                                                audio_time.setVisibility(View.GONE);
                                            }

                                        } catch (Exception e) {
                                            // On any failure while opening, preparing or starting,
                                            // the player is released and the unused timer is
                                            // cancelled.
                                            Log.d(TAG, String.valueOf(e));
                                            mediaPlayer.release();
                                            timer.cancel();
                                        }
                                    } else {

                                        Toast.makeText(getApplicationContext(), R.string.must_stop_recording_or_audio, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Deleting is refused while a recording or playback is
                                        // running.
                                        if (playing.equals("NO") && recording.equals("NO")) {
                                            vibrate();
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Voice_RecordNotesActivity.this);

                                            builder.setTitle(R.string.are_you_sure);

                                            //--trash can
                                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            final RelativeLayout trashImage = (RelativeLayout) inflater.inflate(R.layout.trash_question_image, deleteButton, false);//--hack to override layoutparamter for inflated views

                                            // Slides the trash image 700 px to the right over 6
                                            // seconds, repeating for as long as the dialog is
                                            // shown.
                                            TranslateAnimation animation = new TranslateAnimation(0.0f, 700.0f, 0.0f, 0.0f);
                                            animation.setDuration(6000);

                                            animation.setRepeatCount(Animation.INFINITE);//--set it so that animation is repeated for infinite times
                                            animation.setFillAfter(true);

                                            trashImage.startAnimation(animation);

                                            builder.setView(trashImage);

                                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    vibrate();
                                                    File deleteFile = new File(fileName);
                                                    // The result of delete is ignored; the list is
                                                    // rebuilt either way, so a file that could not be
                                                    // deleted simply stays in it.
                                                    deleteFile.delete();
                                                    savedFileLoader();
                                                }
                                            });

                                            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    vibrate();
                                                    dialog.cancel();
                                                }
                                            });

                                            AlertDialog dialogAlert = builder.create();
                                            dialogAlert.show();
                                        }
                                        else
                                        {
                                            Toast.makeText(getApplicationContext(), R.string.must_stop_recording_or_audio, Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        Log.d(TAG, String.valueOf(e));
                                    }
                                }
                            });

                            View hr = new View(this);
                            // A divider 2 px high across the full width, drawn in green.
                            hr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                            hr.setBackgroundColor(Color.parseColor("#006c0a"));

                            Date lastModified = new Date(listOfFiles[i].lastModified());

                            // The pattern comes from resources and is formatted in the US locale.
                            // A new formatter is made for each file.
                            SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format), Locale.US);
                            String formattedDateString = formatter.format(lastModified);

                            TextView dateView = new TextView(getApplicationContext());
                            dateView.setText(formattedDateString);
                            dateView.setTextColor(Color.parseColor("#6a6c6a"));

                            // Each file adds three children in this order: the button row, the
                            // date line and the divider.
                            verticalButtonContainerLayout.addView(horizontalButtonTableRow);
                            verticalButtonContainerLayout.addView(dateView);
                            verticalButtonContainerLayout.addView(hr);

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while building stops the loop, so the rows added before it stay
                // and the rest are missing.
                Log.d(TAG, e.toString());
            }
        } else {
            //--this means that permissions were not granted, thus show re-start button
            Button refreshButton = findViewById(R.id.refreshButton);
            // Restarting with the same intent runs onCreate again, which is the only place where
            // the permission state changes what the screen shows.
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    //--restart activity
                    try {
                        finish();
                        startActivity(getIntent());
                    } catch (Exception e) {
                        Log.d(TAG, String.valueOf(e));
                    }
                }
            });
        }
    }

//--------------------------------------------------------------------------------------------------------------------------------------------------

    //--only run the vibrate command if the user has set vibration to ON
    void vibrate() {
        // Vibrates only when the stored "Vibration" preference is exactly "ON"; a missing value
        // reads as an empty string and gives no vibration.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String pref = preferences.getString("Vibration", "");

        if (pref.equals("ON")) {
            //--Oreo and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // A 20 ms pulse: through VibrationEffect on API 26 and up, and through the older
                // long-based call below that.
                v.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));

            } else {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(20);
            }
        }
    }

    //--menu creation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.voice_notes_menu, menu);

        // Each title is wrapped in a centre alignment span; the more-apps item also gets the
        // colour from resources.
        MenuItem homeItem = menu.findItem(R.id.home);
        SpannableString homeTitle = new SpannableString(getResources().getString(R.string.go_home));
        homeTitle.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_CENTER), 0, homeTitle.length(), 0);
        homeItem.setTitle(homeTitle);

        MenuItem settingsItem = menu.findItem(R.id.settings);
        SpannableString settingsTitle = new SpannableString(getResources().getString(R.string.settings));
        settingsTitle.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_CENTER), 0, settingsTitle.length(), 0);
        settingsItem.setTitle(settingsTitle);

        MenuItem moreAppsItem = menu.findItem(R.id.moreApps);
        SpannableString moreAppsTitle = new SpannableString(getResources().getString(R.string.more_applications));
        moreAppsTitle.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_CENTER), 0, moreAppsTitle.length(), 0);
        moreAppsTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.dev)), 0, moreAppsTitle.length(), 0);
        moreAppsItem.setTitle(moreAppsTitle);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home and settings are refused while recording or playing; more apps is always allowed.
        // Any other item goes to the superclass, which sets the returned value.
        int menuItemID = item.getItemId();
        boolean handled = true;
        Intent goToStore, goToSettings, goToHome;

        switch (menuItemID) {
            case R.id.home:
                if (recording.equals("NO") && playing.equals("NO")) {
                    vibrate();
                    try {
                        goToHome = new Intent(this, LandingActivity.class);
                        startActivity(goToHome);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.must_stop_recording_or_audio, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.settings:
                if (recording.equals("NO") && playing.equals("NO")) {
                    vibrate();
                    try {
                        goToSettings = new Intent(this, SettingsActivity.class);
                        startActivity(goToSettings);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.must_stop_recording_or_audio, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.moreApps:
                vibrate();
                try {
                    // Opens the link from resources with ACTION_VIEW; a missing handler throws,
                    // and the exception is caught and logged.
                    goToStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dev_link)));
                    startActivity(goToStore);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // finish runs before the transition is overridden, and the superclass handler still runs
        // afterwards.
        finish();
        //--set activity transition
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        //--a recording or playback still running is stopped, which releases its recorder or player
        if (recording.equals("YES")) {
            // performClick runs the stop button's handler, so the locked stop and release and the
            // list rebuild happen just as for a user press.
            buttonStopRecording.performClick();
        }
        if (playing.equals("YES")) {
            // The stop button's listener belongs to the latest playback, so this stops that player
            // and cancels its timer.
            findViewById(R.id.stop_button).performClick();
        }

        //--free memory
        freeMemory();
        super.onDestroy();
    }

}//--end of class
