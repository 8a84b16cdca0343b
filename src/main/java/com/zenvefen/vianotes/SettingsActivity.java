package com.zenvefen.vianotes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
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
import android.widget.CompoundButton;

/**
 * Settings screen. Its only setting is "Vibration", stored as the string "ON" or "OFF" in the
 * default shared preferences. The vibrate() methods of both activities read this key.
 */
public class SettingsActivity extends AppCompatActivity {
    final String TAG = "VIA_NOTES_TAG";

    //Method used for creating the vibration functionality throughout the application.
    void vibrate()
    {
        // Same rule as LandingActivity: only the exact string "ON" enables the 20 ms pulse.
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("Vibration", "").equals("ON"))
        {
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
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//Animation settings
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);//Using layout from "activity_settings.xml" file
        freeMemory();//Frees RAM on various Android OS levels.
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.replace(R.id.fragForTitleText, TitleTextFragment.newInstance(getString(R.string.application_settings)));
        fragTransaction.commit();

        //Sets up the vibration setting toggle
        final CompoundButton vibrationToggleButton = findViewById(R.id.vibrationButton);
        // One editor is created here and reused by every toggle click.
        final SharedPreferences SharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = SharedPref.edit();
        // A missing key reads as "", so the toggle starts unchecked and vibration stays off.
        if(SharedPref.getString("Vibration", "").equals("ON"))
        {
            vibrationToggleButton.setChecked(true);
        }
        else
        {
            vibrationToggleButton.setChecked(false);
        }
        // A click listener, not a checked-change listener, so the setChecked calls above do not
        // write the preference. By the time onClick runs, the button has already flipped, so
        // isChecked gives the new state.
        vibrationToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vibrationToggleButton.isChecked())
                {
                    editor.putString("Vibration", "ON");
                    // apply() updates the in-memory preferences at once, so the vibrate() call
                    // right after sees the new value. Turning the toggle on gives a confirming
                    // pulse; turning it off gives none.
                    editor.apply();
                    vibrate();
                }
                else
                {
                    editor.putString("Vibration", "OFF");
                    editor.apply();
                    // This call reads "OFF" and does nothing. It is kept in step with the branch
                    // above.
                    vibrate();
                }
            }
        });
    }

    //Sets up options menu with menu items.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);

        //Formats the text in the Home menu.
        MenuItem homeItem = menu.findItem(R.id.home);
        String homeText = getResources().getString(R.string.go_home);
        SpannableString homeTitle = new SpannableString(homeText);
        homeTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, homeTitle.length(), 0);
        homeItem.setTitle(homeTitle);

        //Formats the text in the Start Written Notes menu.
        MenuItem writtenNotesItem = menu.findItem(R.id.startWrittenNotes);
        String writtenNotesText = getResources().getString(R.string.start_written_notes);
        SpannableString writtenNotesTitle = new SpannableString(writtenNotesText);
        writtenNotesTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, writtenNotesTitle.length(), 0);
        writtenNotesItem.setTitle(writtenNotesTitle);

        //Formats the text in the Start Voice Notes menu.
        MenuItem voiceNotesItem = menu.findItem(R.id.startVoiceNotes);
        String voiceNotesText = getResources().getString(R.string.start_voice_notes);
        SpannableString voiceNotesTitle = new SpannableString(voiceNotesText);
        voiceNotesTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, voiceNotesTitle.length(), 0);
        voiceNotesItem.setTitle(voiceNotesTitle);

        //Formats the text in the More Apps menu.
        MenuItem moreAppsItem = menu.findItem(R.id.moreApps);
        SpannableString moreAppsTitle = new SpannableString(getResources().getString(R.string.more_applications));
        moreAppsTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, moreAppsTitle.length(), 0);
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
            case R.id.home:
                vibrate();
                try {
                    // Starts LandingActivity with no intent flags.
                    Intent goToHome  = new Intent(SettingsActivity.this, LandingActivity.class);
                    startActivity(goToHome);
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }
                return true;

            case R.id.moreApps:
                vibrate();
                try {
                    // If no app handles ACTION_VIEW for this link, the exception is logged and the
                    // item still counts as handled.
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
                    Intent goToWrittenNotes = new Intent(SettingsActivity.this, Written_ViewNotesActivity.class);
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
                    Intent goToVoiceNotes = new Intent(SettingsActivity.this, Voice_RecordNotesActivity.class);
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
        // finish() runs first so the fade on the next line applies to this screen closing.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//Animation settings.
        super.onBackPressed();
    }

    //This setups what is to happen when on destroy event is called
    @Override
    public void onDestroy()
    {
        //Frees memory on various Android OS levels.
        freeMemory();
        // Memory request runs before super.onDestroy.
        super.onDestroy();
    }
}
