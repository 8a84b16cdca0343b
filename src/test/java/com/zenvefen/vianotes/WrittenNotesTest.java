/*
 * Robolectric tests that drive the written-notes screen through its buttons and check the results
 * on screen and through a separate DatabaseController opened on the activity's context. Each test
 * first saves notes with write, which resets the editor, fills the title and one field per text,
 * then taps save. The tests then inspect the field layout, the saved-notes table, toasts, dialogs
 * and the started share intent. Row buttons are reached by position through helpers shared with
 * VoiceNotesTest: position 0 opens a note, 1 renames, 2 shares and 4 deletes.
 */
package com.zenvefen.vianotes;

import static com.zenvefen.vianotes.VoiceNotesTest.clickDialog;
import static com.zenvefen.vianotes.VoiceNotesTest.nameInRow;
import static com.zenvefen.vianotes.VoiceNotesTest.rowButton;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WrittenNotesTest {
    Written_ViewNotesActivity activity;
    DatabaseController database;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Written_ViewNotesActivity.class);
        database = new DatabaseController(activity, null, null, 1);
    }

    @Test
    public void editorAddsRemovesFieldsAndSaves() {
        // The editor starts with one field, two adds give three, and one remove gives two.
        assertEquals(1, fields().getChildCount());
        activity.findViewById(R.id.add_field_button).performClick();
        activity.findViewById(R.id.add_field_button).performClick();
        assertEquals(3, fields().getChildCount());
        activity.findViewById(R.id.remove_field_button).performClick();
        assertEquals(2, fields().getChildCount());

        // write taps new note first, so this note has two fields whatever was left above, and its
        // body is the fields joined by newlines.
        write("Groceries", "milk", "eggs");
        assertEquals("milk\neggs", database.findNote("Groceries").getNoteContent());
        assertTrue(activity.getDatabasePath("ViaNotes.db").exists());

        activity.findViewById(R.id.new_note_button).performClick();
        assertEquals("", activity.noteTitle.getText().toString());
        assertEquals(1, fields().getChildCount());
        assertEquals("", ((EditText) fields().getChildAt(0)).getText().toString());
        // Removing the only remaining field is ignored, so the editor keeps at least one field.
        activity.findViewById(R.id.remove_field_button).performClick();
        assertEquals(1, fields().getChildCount());
    }

    @Test
    public void anEmptyTitleIsRefused() {
        // A title of only spaces counts as empty, so the save is refused with a toast and no row
        // is written.
        write("   ", "text");
        assertEquals("Enter a real note name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, database.getRowCount());
    }

    @Test
    public void savedNotesAreListedAndOpenIntoTheEditor() {
        activity.findViewById(R.id.view_notes_button).performClick();
        TableLayout list = activity.findViewById(R.id.savedNotesLayout);
        // Before any save, the table holds a single placeholder text.
        assertEquals("No saved notes", ((TextView) list.getChildAt(0)).getText().toString());

        write("First", "a", "b", "c");
        write("Second", "d");
        // Two notes give six children, so each note takes three table children and the placeholder
        // is gone; the held table refreshes on save without another view tap.
        assertEquals(6, list.getChildCount());
        for (int row = 0; row < 2; row++) {
            String title = database.findAllNoteTitles().get(row);
            assertEquals(title, nameInRow(activity, row));
            // Child row*3+1 holds the last-modified text, so row 1 reads child 4; titles come from
            // findAllNoteTitles because save order is not assumed.
            assertEquals(database.findNote(title).getLastModified(), ((TextView) list.getChildAt(row * 3 + 1)).getText().toString());
        }

        activity.findViewById(R.id.new_note_button).performClick();
        // The row of First is found by its title's index rather than by save order.
        rowButton(activity, database.findAllNoteTitles().indexOf("First"), 0).performClick();
        assertEquals("First", activity.noteTitle.getText().toString());
        assertEquals(Arrays.asList("a", "b", "c"), fieldTexts());
    }

    @Test
    public void apostrophesComeBackWhenOpenedAndShared() {
        write("Quote", "it's", "don't");
        // Storage swaps each apostrophe for a marker sequence, and opening and sharing must turn
        // it back.
        assertEquals("it_@#!s\ndon_@#!t", database.findNote("Quote").getNoteContent());
        activity.findViewById(R.id.new_note_button).performClick();
        rowButton(activity, 0, 0).performClick();
        assertEquals(Arrays.asList("it's", "don't"), fieldTexts());
        rowButton(activity, 0, 2).performClick();
        // The started activity is a chooser whose EXTRA_INTENT carries the send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("it's\ndon't", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savedNoteIsRenamedSharedAndDeleted() {
        write("Draft", "body");

        rowButton(activity, 0, 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // A blank rename is refused like a blank save, and the title stays unchanged.
        name.setText(" ");
        clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a real note name", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Draft"), database.findAllNoteTitles());

        rowButton(activity, 0, 1).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Final");
        clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Final"), database.findAllNoteTitles());
        assertEquals("Final", nameInRow(activity, 0));

        rowButton(activity, 0, 2).performClick();
        // Sharing wraps an ACTION_SEND plain-text intent, with the title as subject and the stored
        // body as text, in a chooser titled Share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Final", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", send.getStringExtra(Intent.EXTRA_TEXT));

        rowButton(activity, 0, 4).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getTitle().toString());
        // Delete asks for confirmation first, and the negative button keeps the row.
        clickDialog(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, database.getRowCount());
        rowButton(activity, 0, 4).performClick();
        clickDialog((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, database.getRowCount());
    }

    LinearLayout fields() {
        return activity.findViewById(R.id.fieldLayout);
    }

    /** Types the title and fields as a user would, then taps save. */
    void write(String title, String... texts) {
        // Starting a new note clears the editor to one empty field, so texts from an earlier note
        // never carry over.
        activity.findViewById(R.id.new_note_button).performClick();
        activity.noteTitle.setText(title);
        for (int i = 0; i < texts.length; i++) {
            // The first field already exists, so one field is added for each later text; three
            // texts take two add taps.
            if (i > 0) activity.findViewById(R.id.add_field_button).performClick();
            ((EditText) fields().getChildAt(i)).setText(texts[i]);
        }
        activity.findViewById(R.id.save_button).performClick();
    }

    /**
     * Reads every field's text in layout order, to compare with the texts given to write.
     */
    java.util.List<String> fieldTexts() {
        String[] texts = new String[fields().getChildCount()];
        for (int i = 0; i < texts.length; i++) texts[i] = ((EditText) fields().getChildAt(i)).getText().toString();
        return Arrays.asList(texts);
    }
}
