package com.zenvefen.vianotes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

/**
 * Landing screen: three icon buttons and the options menu each open another screen, and every tap
 * can give a short vibration first.
 */
public class LandingActivity extends AppCompatActivity{
    final String TAG = "VIA_NOTES_TAG";
    String saveFolder = "ViaNotes";
    /**
     * Resolved once when the activity object is built: the external storage root plus "ViaNotes".
     * checkPermissionsAndSetup creates it if needed.
     */
    final File saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + saveFolder);

    //Method used for creating the vibration functionality throughout the application.
    void vibrate()
    {
        // Vibrates only when the stored "Vibration" string is exactly "ON". A missing key reads as
        // "", so there is no vibration until SettingsActivity writes "ON".
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("Vibration", "").equals("ON"))
        {
            // VibrationEffect exists only from API 26 on. Older levels use the plain millisecond
            // overload; both give the same 20 ms pulse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else
            {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            }
        }
    }

    //Method used for freeing RAM on various Android OS levels (This is needed to optimize heap).
    public void freeMemory()
    {
        // These calls only ask the VM to finalize and collect; nothing here forces memory to be
        // released.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    private void setNotification(String notificationMessage) {
    }

    /**
     * Asks for both permissions in one request (code 123) if either is missing. The request does
     * not block, so the directory step below runs before the user answers, and
     * onRequestPermissionsResult makes the folder again once the user has answered.
     */
    public void checkPermissionsAndSetup() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
        // Creates the folder, and any missing parents, when the path is absent or is not a
        // directory.
        if (!saveDirectory.exists() || !saveDirectory.isDirectory()) {
            saveDirectory.mkdirs();
        }
    }

    //Makes the folder once the user has answered the permission request.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        saveDirectory.mkdirs();
    }

    //This sets up what happens when the activity is started.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade applies to this screen's entry.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//Animation settings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);//Using layout from "activity_landing.xml" file
        checkPermissionsAndSetup();
        freeMemory();//Frees RAM on various Android OS levels.
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        // replace() swaps out any title fragment restored from saved state instead of stacking a
        // second one in the same container.
        fragTransaction.replace(R.id.fragForTitleText, TitleTextFragment.newInstance(getString(R.string.pick_section)));//Shows the section title in .fragForTitleText
        fragTransaction.commit();

        //Sets up button listener for ImageButton Icon used for launching "Written_ViewNotesActivity.java".
        ImageButton writtenNoteButton = findViewById(R.id.written_note_icon);
        // Each icon listener vibrates, then launches its screen. A failed launch is only logged,
        // and the user stays on this screen.
        writtenNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                vibrate();
                try
                {
                    Intent goToWrittenNotes = new Intent(LandingActivity.this, Written_ViewNotesActivity.class);
                    startActivity(goToWrittenNotes);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
            }
        });

        //Sets up button listener for ImageButton Icon used for launching "Voice_RecordNotesActivity.java".
        ImageButton voiceNoteButton = findViewById(R.id.voiceNotesIcon);
        voiceNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                try
                {
                    Intent goToVoiceNotes  = new Intent(LandingActivity.this, Voice_RecordNotesActivity.class);
                    startActivity(goToVoiceNotes);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
            }
        });

        //Sets up button listener for ImageButton Icon used for launching "InformationActivity.java".
        ImageButton iButton = findViewById(R.id.informationIcon);
        iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                try {
                    Intent goToInformation = new Intent(LandingActivity.this, InformationActivity.class);
                    startActivity(goToInformation);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    //Sets up options menu with menu items.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.landing_menu, menu);

        //Formats the text in the Settings menu.
        MenuItem settingsItem = menu.findItem(R.id.settings);
        String spanText = getResources().getString(R.string.settings);
        SpannableString settingsTitle = new SpannableString(spanText);
        // Flag 0 with the span over the whole string centers the entire title.
        settingsTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, settingsTitle.length(), 0);
        settingsItem.setTitle(settingsTitle);

        //Formats the text in the More Apps menu.
        MenuItem moreAppsItem = menu.findItem(R.id.moreApps);
        SpannableString moreAppsTitle = new SpannableString(getResources().getString(R.string.more_applications));
        moreAppsTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, moreAppsTitle.length(), 0);
        // Colors only the More Apps entry; Settings keeps the default text color.
        moreAppsTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.dev)), 0, moreAppsTitle.length(), 0);
        moreAppsItem.setTitle(moreAppsTitle);
        return true;
    }

    //This adds functionality to be executed when an option from the options menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. Any other id goes to super.
        int menuItemID = item.getItemId();

        //Determine where to send user always depending on certain conditions
        switch (menuItemID)
        {
            case R.id.settings:
                try {
                    vibrate();
                    Intent goToSettings = new Intent(LandingActivity.this, SettingsActivity.class);
                    startActivity(goToSettings);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
                return true;

            case R.id.moreApps:
                vibrate();
                try {
                    // If no installed app handles ACTION_VIEW for this link, startActivity throws;
                    // the catch logs it and still reports the item as handled.
                    Intent goToStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dev_link)));
                    startActivity(goToStore);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
                return true;

            case R.id.startWrittenNotes:
                vibrate();
                try
                {
                    Intent goToWrittenNotes = new Intent(LandingActivity.this, Written_ViewNotesActivity.class);
                    startActivity(goToWrittenNotes);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
                return true;

            case R.id.startVoiceNotes:
                vibrate();
                try
                {
                    Intent goToVoiceNotes = new Intent(LandingActivity.this, Voice_RecordNotesActivity.class);
                    startActivity(goToVoiceNotes);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //This sets what is to happen when back pressed event is catalyzed
    @Override
    public void onBackPressed() {
        // finish() runs first so the fade set on the next line applies to this screen closing.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//Animation settings.
        super.onBackPressed();
    }

    //This setups what is to happen when on destroy event is called
    @Override
    public void onDestroy()
    {
        // Memory request runs before super.onDestroy, while the activity is still intact.
        freeMemory();//Frees memory on various Android OS levels.

        super.onDestroy();
    }
}
