/*
 * SQLite helper for a single "notes" table keyed by title, with a body column and a last-modified
 * text column. Each public operation opens the writable database, runs one statement with bound
 * arguments, and closes it. Titles lose apostrophes on insert and rename, and bodies have
 * apostrophes swapped for a marker on insert. Any change in schema version drops the table and
 * recreates it empty.
 */
package com.zenvefen.vianotes;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class DatabaseController extends SQLiteOpenHelper
{
    private final String TAG = "VIA_NOTES_TAG";

    // Database Version
    private static final int DBVersion = 1;

    // Database Name
    private static final String DBName = "ViaNotes.db";

    // Notes table name
    private static final String tableName = "notes";

    // Notes Table Columns names
    private static final String columnTitle = "columnTitle";
    /**
     * Column order title, notes, lastModified matches the fixed indices read in findNote.
     */
    private static final String columnNotes = "columnNotes";
    private static final String lastModified = "lastModified";

    /**
     * The name and version arguments are ignored; DBName and DBVersion are always passed to the
     * superclass.
     */
    DatabaseController(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, DBName, factory, DBVersion);
    }

    /**
     * INSERT OR REPLACE on the primary-key title means saving under a title that already exists
     * replaces that row. The timestamp uses the caller's pattern in Locale.US.
     */
    void addNote(NoteController note, String dateFormat)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Date lastModifiedDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        String dateString=formatter.format(lastModifiedDate);
        // Stripped titles are stored, so a lookup by the original title fails if it had an
        // apostrophe, for example "Bob's" is saved as "Bobs".
        String noteName = note.getNoteName().replaceAll("'","");
        // "it's" is stored as "it_@#!s"; findNote returns the body exactly as stored, with the
        // marker left in.
        String noteContent = note.getNoteContent().replaceAll("'","_@#!");
        String command = "INSERT OR REPLACE INTO " + tableName + " (" + columnTitle + ", " + columnNotes + "," + lastModified +") VALUES (?, ?, ?);";
        db.execSQL(command, new Object[]{noteName, noteContent, dateString});
        db.close();
    }

    void deleteNote(String noteTitle)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String command = "DELETE FROM " + tableName + " WHERE " + columnTitle + "=?";
        // Deleting a title that is not present changes no rows and raises no error.
        db.execSQL(command, new Object[]{noteTitle});
        db.close();
    }

    /**
     * Returns a NoteController filled from the first matching row, or null if there is none.
     */
    NoteController findNote(String noteTitle)
    {
        String query = "SELECT * FROM " + tableName + " WHERE " + columnTitle + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{noteTitle});
        NoteController note = new NoteController();
        if (cursor.moveToFirst())
        {
            cursor.moveToFirst();
            note.setNoteName(cursor.getString(0));
            note.setContent(cursor.getString(1));
            note.setLastModified(cursor.getString(2));
        }
        else { note = null; }
        cursor.close();
        db.close();
        return note;
    }

    ArrayList<String> findAllNoteTitles()
    {
        ArrayList<String> stringValues = new ArrayList<>();

        // Sorts ascending by a key made from 1-based substrings at 1–2, 4–5, 7–8, 10, 12–13 and
        // 15–16 of lastModified. For "aa-bb-cc d ee-ff" the key is "aabbccdeeff". Rows with a NULL
        // lastModified give a NULL key and sort first.
        String query = "SELECT " + columnTitle + " FROM " + tableName + " ORDER BY substr("+lastModified+",1, 2)" +
                "||substr("+lastModified+",4, 2)" +
                "||substr("+lastModified+",7, 2)" +
                "||substr("+lastModified+",10, 1)" +
                "||substr("+lastModified+",12, 2)" +
                "||substr("+lastModified+",15, 2) ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            cursor.moveToFirst();
            do { stringValues.add(cursor.getString(cursor.getColumnIndex(columnTitle))); }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return stringValues;
    }

    /**
     * Renames the row whose title equals oldFileName and refreshes its timestamp. If the stripped
     * new title already belongs to another row, the primary key makes execSQL throw.
     */
    void updateNoteTitle(String oldFileName, String newTitleName, String dateFormat)
    {
        Date lastModifiedDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        String dateString = formatter.format(lastModifiedDate);
        SQLiteDatabase db = this.getWritableDatabase();
        newTitleName =  newTitleName.replaceAll("'","");
        // Only logs the escaped form; the statement itself uses bound arguments.
        Log.d(TAG, DatabaseUtils.sqlEscapeString(newTitleName));
        String query = "UPDATE " + tableName + " SET " + columnTitle + "=?," + lastModified + "=?" +
                " WHERE " + columnTitle + "=?";
        Log.d(TAG, query);
        db.execSQL(query, new Object[]{newTitleName, dateString, oldFileName});
        db.close();
    }

    /**
     * Any failure yields 0, which looks the same as an empty table.
     */
    int getRowCount()
    {
        int i;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            i = (int) DatabaseUtils.queryNumEntries(db, tableName);
            db.close();
        }
        catch(Exception e){ i = 0; }
        return i;
    }
 
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Create Table
        String CREATE_TABLE = "CREATE TABLE " + tableName + "("
                + columnTitle + " PRIMARY KEY," + columnNotes + " TEXT," + lastModified + " TEXT)";
        Log.d(TAG, CREATE_TABLE);
        db.execSQL(CREATE_TABLE);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d(TAG, "ON UPGRADE");
        // Upgrading discards every stored note before recreating the table.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
 
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d(TAG, "ON DOWNGRADE");
        // Downgrading also wipes all notes.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
