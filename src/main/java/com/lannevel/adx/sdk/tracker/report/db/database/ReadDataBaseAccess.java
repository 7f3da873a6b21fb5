/*
 * Reads Box_Note through a lazily created singleton that takes its connection from
 * DataBaseHandler. Both queries catch every exception and signal failure with a sentinel: -1 for
 * the count and null for the list.
 */
package com.lannevel.adx.sdk.tracker.report.db.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Read Database Access class
 * <p/>
 */
class ReadDataBaseAccess {

    private DataBaseHandler handler = null;
    /**
     * Created once through double-checked locking, and any Context passed later is ignored.
     */
    private static ReadDataBaseAccess readAccess = null;

    protected ReadDataBaseAccess(Context context) {
        handler = DataBaseHandler.getInstance();
    }

    public static ReadDataBaseAccess shareInstance(Context context) {
        if (readAccess == null) {
            synchronized (ReadDataBaseAccess.class) {
                if (readAccess == null) {
                    readAccess = new ReadDataBaseAccess(context);
                }
            }
        }
        return readAccess;
    }

    /*
     * get statistics data size
     */
    public long getDataCount() {
        long number = -1;
        SQLiteDatabase db;
        // Stack frame 2 is the caller of this method, and its name only labels the log lines
        // written by getReadConnection.
        db = handler.getReadConnection(Thread.currentThread().getStackTrace()[2].getMethodName());
        String sql = "select count(*) from Box_Note";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            // A count(*) query always returns exactly one row, so the first row can be read
            // directly.
            cursor.moveToFirst();
            number = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) {
            // -1 marks a failed query, which an empty table's 0 cannot be confused with.
            number = -1;
        }
        return number;
    }

    /*
     * get all data from Box_Note
     */
    public ArrayList<BoxNote> loadAll() {
        ArrayList<BoxNote> noteList = null;
        SQLiteDatabase db = handler.getReadConnection(Thread.currentThread().getStackTrace()[2].getMethodName());
        String sql = "select * from Box_Note";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            noteList = new ArrayList<BoxNote>();
            // Columns are read by position in table order: _id, appaction, pageinfo, eventinfo,
            // exceptioninfo.
            while (cursor.moveToNext()) {
                BoxNote note = new BoxNote();
                note.setId(cursor.getLong(0));
                note.setAppAction(cursor.getString(1));
                note.setPageInfo(cursor.getString(2));
                note.setEventInfo(cursor.getString(3));
                note.setExceptionInfo(cursor.getString(4));
                noteList.add(note);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure at any point, even after some rows were read, discards them and returns
            // null. An empty table gives an empty list.
            noteList = null;
        }
        return noteList;
    }

}
