/*
 * Runs the written-notes screen: a title box above a stack of EditText fields, plus a table of the
 * notes saved in DatabaseController. onCreate fills the views, starts an empty note and gives the
 * five editor buttons one shared listener. Saving joins the fields into one content string with
 * line breaks between them, and opening a note splits that string back into one field per line.
 * Save, rename and delete each rebuild the saved-notes table through savedNotesLoader, and each
 * row's buttons capture that row's note title. The database, the title box and both layouts are
 * set in onCreate, and the editor methods rely on onCreate having run first.
 */
package com.zenvefen.vianotes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Written notes: an editor of a title and content fields, saved through DatabaseController, and
 * the list of saved notes with open, rename, share and delete for each.
 */
public class Written_ViewNotesActivity extends AppCompatActivity {

    /**
     * Created in onCreate with version 1. Every read or write in this screen goes through it and
     * picks the note by its title.
     */
    DatabaseController database;
    EditText noteTitle;
    /**
     * Holds only EditText children. saveNote casts every child to EditText, so any other kind of
     * view added here would make saving throw a ClassCastException.
     */
    LinearLayout fieldLayout;
    /**
     * Rebuilt by savedNotesLoader. Each saved note adds three children in this order: the button
     * row, the date line and a divider.
     */
    TableLayout savedNotesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //--set activity transition
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_written_notes);

        //--clean up
        freeMemory();

        //--fragment for title text
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // Puts the screen's heading text into the title fragment slot.
        fragTransaction.replace(R.id.fragForTitleText, TitleTextFragment.newInstance(getString(R.string.written_notes_title)));
        fragTransaction.commit();

        //--permissions & setup
        checkPermissionsAndSetup();
        // The permission request above returns at once, so the database is opened without waiting
        // for the user's answer.
        database = new DatabaseController(this, null, null, 1);

        noteTitle = findViewById(R.id.note_title);
        fieldLayout = findViewById(R.id.fieldLayout);
        savedNotesLayout = findViewById(R.id.savedNotesLayout);
        // Leaves one empty field in place, which the remove button always keeps.
        newNote();

        //--the editor's buttons: each vibrates, then does its own job
        View.OnClickListener editorButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every editor button gives the pulse first, whether or not its action then
                // changes anything.
                vibrate();
                switch (view.getId()) {
                    case R.id.new_note_button:
                        newNote();
                        break;
                    case R.id.add_field_button:
                        addField("");
                        break;
                    case R.id.remove_field_button:
                        //--removes the last field, one always stays
                        if (fieldLayout.getChildCount() > 1) {
                            // With three fields this removes the child at index 2. With only one
                            // field nothing happens.
                            fieldLayout.removeViewAt(fieldLayout.getChildCount() - 1);
                        }
                        break;
                    case R.id.save_button:
                        saveNote();
                        break;
                    case R.id.view_notes_button:
                        savedNotesLoader();
                        // The list is rebuilt on each press, so it matches the database at that
                        // moment, and then made visible.
                        savedNotesLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        // Every editor button shares the listener above, which picks the action from the view id.
        for (int id : new int[]{R.id.new_note_button, R.id.add_field_button, R.id.remove_field_button, R.id.save_button, R.id.view_notes_button}) {
            findViewById(id).setOnClickListener(editorButtonListener);
        }
    }

    //--make sure that all required permissions are given
    public void checkPermissionsAndSetup() {
        // If either permission is missing, both are requested together. The request is
        // asynchronous, so onCreate carries on without the result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
    }

    //----------------------------EDITOR METHODS----------------------------------------------------

    void newNote() {
        noteTitle.setText("");
        // Old fields are removed before the single empty one is added back, so a new note always
        // starts with exactly one field.
        fieldLayout.removeAllViews();
        addField("");
    }

    void addField(String text) {
        // Each field fills the layout's width and grows in height with its text. openNote passes
        // in a stored line, and the add button passes an empty string.
        EditText field = new EditText(this);
        field.setText(text);
        field.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fieldLayout.addView(field);
    }

    void saveNote() {
        String title = noteTitle.getText().toString();

        //--check the title to make sure it's not empty
        if (title.replaceAll(" ", "").equals("")) {
            Toast.makeText(getApplicationContext(), R.string.enter_real_note_name, Toast.LENGTH_SHORT).show();
            return;
        }

        //--the fields' texts joined with a line break make the content
        StringBuilder content = new StringBuilder();
        // Line breaks go only between fields. Fields "a" and "b" give "a\nb", which openNote
        // splits back into the same two fields.
        for (int i = 0; i < fieldLayout.getChildCount(); i++) {
            if (i > 0) content.append("\n");
            content.append(((EditText) fieldLayout.getChildAt(i)).getText().toString());
        }
        // The title is trimmed before storing, so " Plan " is saved as "Plan". The resource date
        // format is passed along for the note's timestamp.
        database.addNote(new NoteController(title.trim(), content.toString()), getString(R.string.date_format));
        // Rebuilds the table so the saved note appears without pressing the view button.
        savedNotesLoader();
    }

    //--addNote stores the content's apostrophes as "_@#!": they are turned back wherever it is read
    String readContent(NoteController note) {
        // Both openNote and the share button read content through here, so a note always shows the
        // same text in the editor and in what is shared.
        return note.getNoteContent().replace("_@#!", "'");
    }

    void openNote(String title) {
        NoteController note = database.findNote(title);
        // The title box takes the stored name rather than the title that was passed in.
        noteTitle.setText(note.getNoteName());
        fieldLayout.removeAllViews();
        // The limit of -1 keeps trailing empty strings. "a\n" therefore reopens as two fields, the
        // second one empty, which is what saveNote joined.
        for (String line : readContent(note).split("\n", -1)) {
            addField(line);
        }
    }

//////////////////saved_notes_loader//////////////////

    void savedNotesLoader() {
        freeMemory();
        // Clears the old rows first, so a rebuild never shows a note twice.
        savedNotesLayout.removeAllViews();

        // With no rows, the table holds just one message line and no buttons.
        if (database.getRowCount() < 1) {
            TextView noNotes = new TextView(getApplicationContext());
            noNotes.setText(R.string.no_saved_notes);
            noNotes.setTypeface(noNotes.getTypeface(), Typeface.BOLD);
            noNotes.setTextColor(Color.parseColor("#FFFFFF"));
            noNotes.setPadding(10, 10, 10, 10);
            noNotes.setGravity(Gravity.CENTER);
            noNotes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            savedNotesLayout.addView(noNotes);
            return;
        }

        // Each title is final, so the listeners built in this pass keep acting on the note this
        // row was made for.
        for (final String title : database.findAllNoteTitles()) {
            TableRow horizontalButtonTableRow = new TableRow(getApplicationContext());
            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Leaves a 15-pixel gap above each row.
            tableRowParams.setMargins(0, 15, 0, 0);
            horizontalButtonTableRow.setLayoutParams(tableRowParams);

            //--same row as the voice list: three buttons, the name, then delete
            addRowButton(horizontalButtonTableRow, R.layout.open_buttons, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    openNote(title);
                }
            });

            addRowButton(horizontalButtonTableRow, R.layout.edit_buttons, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    renameNote(title);
                }
            });

            addRowButton(horizontalButtonTableRow, R.layout.share_buttons, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    // The content is fetched when the button is clicked, so the shared text
                    // includes saves made after the list was built.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, readContent(database.findNote(title)));
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                }
            });

            TextView noteName = new TextView(getApplicationContext());
            noteName.setTextColor(Color.parseColor("#ffffff"));
            noteName.setTypeface(noteName.getTypeface(), Typeface.BOLD);
            noteName.setText(title);
            noteName.setPadding(10, 10, 10, 10);
            noteName.setGravity(Gravity.CENTER_HORIZONTAL);
            noteName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // The width of 0 lets the weights share the row. The name's 0.6 plus four buttons at
            // 0.1 each make 1.0, so the name takes 60% of the row.
            noteName.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.6f));
            horizontalButtonTableRow.addView(noteName);

            addRowButton(horizontalButtonTableRow, R.layout.trash_buttons, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    deleteNote(title);
                }
            });

            TextView dateView = new TextView(getApplicationContext());
            // Fetches the note a second time for each row, to show its last-modified text under
            // the buttons.
            dateView.setText(database.findNote(title).getLastModified());
            dateView.setTextColor(Color.parseColor("#6a6c6a"));

            View hr = new View(this);
            // A 2-pixel-high divider that closes each note's three-child group.
            hr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 2));
            hr.setBackgroundColor(Color.parseColor("#006c0a"));

            // The order of row, date and divider is fixed. Row n's buttons sit at child n*3, and
            // VoiceNotesTest.rowButton looks them up there.
            savedNotesLayout.addView(horizontalButtonTableRow);
            savedNotesLayout.addView(dateView);
            savedNotesLayout.addView(hr);
        }
    }

    void addRowButton(TableRow row, int layout, View.OnClickListener listener) {
        // Inflated with a parent but not attached, so the layout root's own attributes are still
        // read. The params are replaced on the next line because the button goes into a TableRow.
        View button = getLayoutInflater().inflate(layout, savedNotesLayout, false);
        // Weight 0.1 gives each of the four buttons a tenth of the row's width.
        button.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f));
        button.setOnClickListener(listener);
        row.addView(button);
    }

    //--Cancel in the rename and delete dialogs
    final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            vibrate();
            dialog.cancel();
        }
    };

    void renameNote(final String oldTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Written_ViewNotesActivity.this);
        builder.setTitle(R.string.rename_note);

        final EditText userInput = new EditText(getApplicationContext());
        // The box starts with the current title, so a small change needs no retyping.
        userInput.setText(oldTitle);
        userInput.setTextColor(Color.parseColor("#000000"));
        builder.setView(userInput);

        builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vibrate();
                String newTitle = userInput.getText().toString();

                //--check the user's edit text input to make sure it's not empty
                if (newTitle.replaceAll(" ", "").equals("")) {
                    dialog.cancel();
                    Toast.makeText(getApplicationContext(), R.string.enter_real_note_name, Toast.LENGTH_SHORT).show();
                } else {
                    // The new title is trimmed, as in saveNote, and the resource date format goes
                    // with it for the modified time.
                    database.updateNoteTitle(oldTitle, newTitle.trim(), getString(R.string.date_format));
                    savedNotesLoader();
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, cancelListener);
        builder.create().show();
    }

    void deleteNote(final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Written_ViewNotesActivity.this);
        builder.setTitle(R.string.are_you_sure);
        builder.setView(getLayoutInflater().inflate(R.layout.trash_question_image, null));

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vibrate();
                // After the last note is deleted, the reload shows the no-notes message instead of
                // rows.
                database.deleteNote(title);
                savedNotesLoader();
            }
        });

        builder.setNegativeButton(R.string.Cancel, cancelListener);
        builder.create().show();
    }

    //--only run the vibrate command if the user has set vibration to ON
    void vibrate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Vibration happens only when the stored string is exactly "ON". A missing key falls back
        // to "", so the default is no vibration.
        if (preferences.getString("Vibration", "").equals("ON")) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            //--Oreo and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 20 ms pulse on API 26 and above. Older versions use the 20 ms call on the next
                // branch.
                v.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(20);
            }
        }
    }

    //--clean up memory
    void freeMemory() {
        // Asks for pending finalizers to run and then requests garbage collection, both on the
        // calling thread.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen, then sets the fade animations for the exit.
        finish();
        //--set activity transition
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        //--free memory
        freeMemory();
        // Requests collection again as the screen is destroyed, then hands on to the framework.
        super.onDestroy();
    }
}
