/*
 * Help screen that shows three instruction fragments and sets every sample icon to show a toast
 * explaining it, with an optional short vibration. It shows a default credit line and starts
 * BackgroundService. The local "createdBy" broadcast it receives replaces that line. The receiver
 * is registered in onCreate before the service starts and is unregistered in onDestroy. The
 * options menu goes to the landing screen, the settings screen, or an external link taken from
 * resources.
 */
package com.zenvefen.vianotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class InformationActivity extends AppCompatActivity
{
    final String TAG = "VIA_NOTES_TAG";
    /**
     * Assigned in onCreate before the receiver is registered, so onReceive always finds it set.
     */
    TextView createdByTextView;

    // Puts the credit that BackgroundService fetched in place of the default one
    BroadcastReceiver createdByReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // If the broadcast has no "createdByText" extra, getStringExtra returns null and the
            // text view is cleared.
            createdByTextView.setText(intent.getStringExtra("createdByText"));
        }
    };

    // This method vibrates the device for a short amount of time
    void vibrate()
    {
        // Get Shared Preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Get Vibration Settings
        String vibrationSettings = sp.getString("Vibration","");

        // Did the user turn vibration on or off?
        if(vibrationSettings.equals("ON"))
        {
            // Yes, is the device Android O or newer?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Yes, vibrate the user's phone for 20ms
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else
            {
                // No, vibrate the user's phone for 20ms
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
            }
        }
    }

    // This method creates a Toast message with 'msg'
    void toast(String msg)
    {
        // Uses the application context, so the toast does not depend on this activity's lifecycle.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public InformationActivity() { /* Do Nothing */ }

    /**
     * Must run after setContentView, since every view comes from findViewById. Each handler only
     * shows a toast explaining the tapped icon and may vibrate.
     */
    void addClickEvents()
    {
        ImageView open_file_icon = findViewById(R.id.info_open_file_icon);

        open_file_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_open_note_icon));
                vibrate();
            }
        });

        // The pencil, trash and share listeners are each shared by two views below, so changing
        // one affects both.
        View.OnClickListener pencil_listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_rename_icon));
                vibrate();
            }
        };
        View.OnClickListener trash_listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_delete_icon));
                vibrate();
            }
        };
        View.OnClickListener share_listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows fixed text instead of a string resource, unlike the other handlers.
                toast("Share Button Clicked");
                vibrate();
            }
        };

        // Two pencil, two trash and two share views reuse the three shared listeners.
        ImageView pencil_icon1 = findViewById(R.id.info_pencil_icon1);
        pencil_icon1.setOnClickListener(pencil_listener);
        ImageView trash_icon1 = findViewById(R.id.info_trash_icon1);
        trash_icon1.setOnClickListener(trash_listener);
        ImageView pencil_icon2 = findViewById(R.id.info_pencil_icon2);
        pencil_icon2.setOnClickListener(pencil_listener);
        ImageView share_icon = findViewById(R.id.info_share_icon);
        share_icon.setOnClickListener(share_listener);
        ImageView share_button = findViewById(R.id.info_share_button);
        share_button.setOnClickListener(share_listener);
        ImageView trash_icon2 = findViewById(R.id.info_trash_icon2);
        trash_icon2.setOnClickListener(trash_listener);

        // Each remaining icon gets its own listener with its own help string.
        ImageView add_button = findViewById(R.id.info_add_button);
        add_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_new_note_icon));
                vibrate();
            }
        });

        ImageView folder_icon = findViewById(R.id.info_folder_icon);
        folder_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_view_saved_notes_icon));
                vibrate();
            }
        });

        ImageView plus_icon = findViewById(R.id.info_plus_icon);
        plus_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_add_field_icon));
                vibrate();
            }
        });

        ImageView minus_icon = findViewById(R.id.info_minus_icon);
        minus_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_remove_field_icon));
                vibrate();
            }
        });

        ImageView save_icon = findViewById(R.id.info_save_icon);
        save_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast(getString(R.string.info_save_note_icon));
                vibrate();
            }
        });

        ImageView play_audio = findViewById(R.id.info_audio_icon);
        play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_play_voice_note_button_clicked));
                vibrate();
            }
        });

        // The recording button is a Button, not an ImageView, and only shows help text here.
        Button start_rec_btn = findViewById(R.id.info_button_start_recording);
        start_rec_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toast(getString(R.string.info_start_recording_button));
                vibrate();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Load Animation
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        super.onCreate(savedInstanceState);
        // Load the Content View of the Activity:
        setContentView(R.layout.activity_information);

        // Three containers each get a TitleTextFragment with its own instruction string, and one
        // commit adds all three.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        fragTransaction.replace(R.id.fragForTitleText, TitleTextFragment.newInstance(getString(R.string.general_instructions)));
        fragTransaction.replace(R.id.fragForWrittenNotes, TitleTextFragment.newInstance(getString(R.string.written_instructions)));
        fragTransaction.replace(R.id.fragForVoiceNotes, TitleTextFragment.newInstance(getString(R.string.voice_instructions)));
        fragTransaction.commit();

        // Called after setContentView so the icons it looks up exist.
        addClickEvents();

        // Get the information activity text view
        createdByTextView = findViewById(R.id.createdBy);
        // The default credit stays shown until the broadcast arrives; if the fetch fails, no
        // broadcast comes and it remains.
        createdByTextView.setText(getString(R.string.created_by) + " Jane Doe\n"+getString(R.string.company)+" Sample Labs");

        // Fetch the creator credit in the background
        LocalBroadcastManager.getInstance(this).registerReceiver(createdByReceiver, new IntentFilter("createdBy"));
        // Registering the receiver first matters: a local broadcast sent before registration is
        // lost.
        startService(new Intent(this, BackgroundService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.information_menu, menu);

        //********************************************************************************************
        // Get settings options menu
        MenuItem settingsItem = menu.findItem(R.id.settings);
        // Each menu title is wrapped in a SpannableString so an AlignmentSpan can center it.
        String settingsText = getResources().getString(R.string.settings);
        // Variable To Hold The Center Aligned Title String
        SpannableString settingsTitle = new SpannableString(settingsText);
        // Align the title string to center
        settingsTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, settingsTitle.length(), 0);
        // Set the title string to the menu item title
        settingsItem.setTitle(settingsTitle);

        //********************************************************************************************
        // Get more applications options menu
        MenuItem moreAppsItem = menu.findItem(R.id.moreApps);
        // Variable To Hold The Center Aligned Title String
        SpannableString moreAppsTitle = new SpannableString(getResources().getString(R.string.more_applications));
        // Align the title string to center
        moreAppsTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, moreAppsTitle.length(), 0);
        // Change the foreground color
        moreAppsTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),R.color.dev)), 0, moreAppsTitle.length(), 0);
        // Set the title string to the menu item title
        moreAppsItem.setTitle(moreAppsTitle);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item vibrates, starts its target, logs any launch failure, and returns
        // true.
        int menuItemID = item.getItemId();
        switch (menuItemID)
        {
            // Here vibration happens before the try block, so it runs even if starting the
            // activity fails.
            case R.id.home:
                // Vibrate User's Phone
                vibrate();
                // Goto Landing Activity
                try
                {
                    Intent goToHome = new Intent(this, LandingActivity.class);
                    startActivity(goToHome);
                }
                catch (Exception e){ Log.d(TAG, e.toString()); }
                return true;

            // Here vibration is inside the try, so an exception from vibrate is caught as well.
            case R.id.settings:
                // Goto Settings Activity
                try
                {
                    // Vibrate User's Phone
                    vibrate();
                    Intent goToSettings = new Intent(this,SettingsActivity.class);
                    startActivity(goToSettings);
                }
                catch(Exception e){ Log.d(TAG, e.toString()); }
                return true;

            case R.id.moreApps:
                // Vibrate User's Phone
                vibrate();
                // Goto Google Play Store
                try
                {
                    // Get the developer link off of strings
                    Intent goToStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dev_link)));
                    // If no app can open the link, startActivity throws ActivityNotFoundException,
                    // which is caught and logged.
                    startActivity(goToStore);
                }
                catch(Exception e){ Log.d(TAG, e.toString()); }
                return true;

            default:
                // Items not handled above go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish runs first, then the transition is set for the close, then the default back
        // handling.
        finish();
        // Load Animation
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    /**
     * Asks the runtime to run finalizers and collect garbage; the runtime may ignore it.
     */
    public void freeMemory()
    {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onDestroy()
    {
        // Matches the registration in onCreate so the local broadcast manager no longer holds this
        // activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(createdByReceiver);
        freeMemory();
        super.onDestroy();
    }
}
