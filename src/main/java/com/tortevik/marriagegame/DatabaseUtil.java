/*
 * Saves game sessions in a single SQLite table, where each row holds an integer session id and the
 * Java-serialized MarriageSession as a blob. insertOrUpdateToDB is the write entry point. It loads
 * and deserializes every stored session, updates the row whose id matches, or else inserts a new
 * row. Before inserting, it deletes the lowest-id row once six or more rows exist. getNewSessionId
 * supplies ids for new sessions. Any change of DATABASE_VERSION wipes every stored session.
 */
package com.tortevik.marriagegame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class DatabaseUtil extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Taas.db";
    public static final int DATABASE_VERSION = 1;

    public static final String MARRIAGE_TABLE_NAME = "marriage";

    private String COL_SID = "SID";
    private String COL_SESSION = "SESSION";

    /**
     * SID is the caller-chosen session id, not an auto-assigned one, and SESSION holds the
     * ObjectOutputStream bytes of a MarriageSession.
     */
    private final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS " + MARRIAGE_TABLE_NAME + " (" + COL_SID + " INTEGER PRIMARY KEY, " + COL_SESSION + " BLOB)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + MARRIAGE_TABLE_NAME;

    public DatabaseUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Drops the table and recreates it empty, so every saved session is lost on a version change.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * A downgrade takes the same drop-and-recreate path as an upgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Reads only the SID column, sorted descending, so the first row holds the largest id. For
     * example, stored ids 2, 5 and 9 give 10, and an empty table gives 1.
     */
    public int getNewSessionId() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] tableColumns = new String[] {
                COL_SID
        };

        String order = COL_SID + " DESC";

        Cursor c = db.query(
                MARRIAGE_TABLE_NAME,
                tableColumns,
                null,
                null,
                null,
                null,
                order
        );

        // Highest stored id plus one, so ids stay unique after old sessions are removed
        int newId = c.moveToFirst() ? c.getInt(0) + 1 : 1;
        c.close();
        return newId;
    }

    /**
     * Finds out whether the session is present by deserializing all stored sessions and comparing
     * sessionId, so a row whose blob cannot be read counts as absent.
     */
    public void insertOrUpdateToDB(MarriageSession s) {
        ArrayList<MarriageSession> sessions = getSessionsFromDB();
        Boolean isSessionPresent = false;

        for (MarriageSession ms: sessions) {
            if (ms.sessionId == s.sessionId) {
                isSessionPresent= true;
                break;
            }
        }

        if (isSessionPresent) {
            updateSessionToDB(s);
        }
        else{
            // Sessions come back in ascending SID order, so index 0 is the lowest id. With six
            // rows stored, one is deleted and one is inserted, which leaves six.
            if (sessions.size() > 5) {
                removeSessionFromDB(sessions.get(0));
                insertSessionToDB(s);
            }
            else{
                insertSessionToDB(s);
            }
        }
    }

    /**
     * Returns the readable sessions ordered by SID ascending, or an empty list when the table is
     * empty.
     */
    public ArrayList<MarriageSession> getSessionsFromDB() {
        ArrayList<MarriageSession> sessions = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] tableColumns = new String[] {
                COL_SID,
                COL_SESSION
        };

        String order = COL_SID +" ASC";

        Cursor c = db.query(
                MARRIAGE_TABLE_NAME,
                tableColumns,
                null,
                null,
                null,
                null,
                order
        );

        int numEntries = c.getCount();
        if (numEntries>0) {
            while ( c.moveToNext()) {
                try {
                    // Index 1 is SESSION because of the order in tableColumns.
                    byte[] data = c.getBlob(1);
                    ByteArrayInputStream bi = new ByteArrayInputStream(data);
                    MarriageSession ms = (MarriageSession) new ObjectInputStream(bi).readObject();
                    sessions.add(ms);
                }
                catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        c.close();
        db.close();
        return sessions;
    }

    private void removeSessionFromDB(MarriageSession s) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selection = COL_SID + "=?";
        String[] selectionArgs = { String.valueOf(s.sessionId) };
        db.delete(MARRIAGE_TABLE_NAME, selection, selectionArgs);
        db.close();
    }

    /**
     * Replaces only the blob of the row with this sessionId. If no such row exists, nothing
     * changes. If serialization fails, data stays null and the database is not touched.
     */
    private void updateSessionToDB(MarriageSession s) {
        byte[] data = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bos);
            so.writeObject(s);
            so.flush();
            data = bos.toByteArray();
        }
        catch (Exception e) {
            System.out.println(e);
        }

        if (data != null) {
            SQLiteDatabase db = this.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put(COL_SESSION, data);

            String selection = COL_SID + "=?";
            String[] selectionArgs = { String.valueOf(s.sessionId) };
            db.update(MARRIAGE_TABLE_NAME, values, selection, selectionArgs);
            db.close();
        }
    }

    /**
     * Writes both the blob and the session's own id. If a row with that SID already exists, the
     * primary key rejects the row and SQLiteDatabase.insert returns -1 without throwing.
     */
    private void insertSessionToDB(MarriageSession s) {
        byte[] data = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bos);
            so.writeObject(s);
            so.flush();
            data = bos.toByteArray();
        }
        catch (Exception e) {
            System.out.println(e);
        }

        if (data != null) {
            SQLiteDatabase db = this.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put(COL_SESSION, data);
            values.put(COL_SID, s.sessionId);
            db.insert(MARRIAGE_TABLE_NAME, null, values);
            db.close();
        }
    }
}
