/*
 * Writes to Box_Note through a lazily created singleton backed by the DataBaseHandler write
 * connection. A single note is inserted with ContentValues. A list is inserted through one
 * compiled statement inside a transaction, so either every row is stored or none is. Deletes
 * remove rows by _id one at a time. Every public method is synchronized on the instance, so writes
 * made through one instance run one at a time.
 */
package com.lannevel.adx.sdk.tracker.report.db.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Write Database Access class
 * <p/>
 */
class WriteDataBaseAccess {
    private static WriteDataBaseAccess writeAccess = null;
    private DataBaseHandler handler = null;

    /**
     * Public, so other instances can be made besides the shared one. The Context is not used.
     */
    public WriteDataBaseAccess(Context context) {
        this.handler = DataBaseHandler.getInstance();
    }
    // 静态工厂方法
    public static WriteDataBaseAccess shareInstance(Context context) {
        // The first call creates the instance, and later calls return it whatever Context they
        // pass.
        if (writeAccess == null) {
            synchronized (WriteDataBaseAccess.class) {
                if(writeAccess == null) {
                    writeAccess = new WriteDataBaseAccess(context);
                }
            }
        }
        return writeAccess;
    }

    /*
     * insert data for statics
     */
    public synchronized boolean insertData(Object obj) {
        boolean result = false;
        // Only a BoxNote is accepted. Any other object, including null, prints a message and
        // returns false.
        if (obj instanceof BoxNote) {
            result = insertNote((BoxNote) obj);
        } else {
            System.out.println("Unknown object!");
        }
        return result;
    }

    /*
     * insert data into Box_Note
     */
    private synchronized boolean insertNote(BoxNote note) {
        long id = -1;
        boolean result = true;
        // Stack frame 2 is the caller of this method, here insertData, and its name only labels
        // the handler's log lines.
        SQLiteDatabase db = handler.getWriteConnection(Thread.currentThread().getStackTrace()[2].getMethodName());

        try {
            ContentValues cv = new ContentValues();
            cv.put("appaction", note.getAppAction());
            cv.put("pageinfo", note.getPageInfo());
            cv.put("eventinfo", note.getEventInfo());
            cv.put("exceptioninfo", note.getExceptionInfo());
            // insert returns -1 on failure, and a thrown exception also leaves id at -1, so both
            // paths return false.
            id = db.insert("Box_Note", null, cv);
        } catch (Exception e) {
        }

        if (id == -1) {
            result = false;
        }
        return result;
    }

    /*
     * write new datas to database
     */
    public synchronized boolean insertDatas(ArrayList<?> list) {
        boolean result = false;
        // An empty list returns false, and a null list throws NullPointerException.
        if (list.isEmpty()) {
            System.out.println("no datas");
        } else {
            Object obj = list.get(0);
            // Only the first element's type is checked. A later element of another type fails the
            // cast in insertBoxNotes, and the caught exception rolls back the whole batch.
            if (obj instanceof BoxNote) {
                result = insertBoxNotes(list);
            } else {
                System.out.println("Unknown object!");
            }
        }
        return result;
    }

    /*
     * write new BoxNotes into Box_Note
     */
    private synchronized boolean insertBoxNotes(ArrayList<?> list) {
        boolean result = false;
        SQLiteDatabase db = handler.getWriteConnection(Thread.currentThread().getStackTrace()[2].getMethodName());
        String sql = "insert into Box_Note (appaction,pageinfo,eventinfo,exceptioninfo) values (?,?,?,?)";
        SQLiteStatement statement = null;
        // Unless setTransactionSuccessful is reached, endTransaction in the finally block rolls
        // back every row inserted so far.
        db.beginTransaction();
        try {
            statement = db.compileStatement(sql);
            for (int i = 0; i < list.size(); i++) {
                BoxNote note = (BoxNote) list.get(i);
                // bindString throws on a null value, so a note with any null field makes the whole
                // batch fail and roll back.
                statement.bindString(1, note.getAppAction());
                statement.bindString(2, note.getPageInfo());
                statement.bindString(3, note.getEventInfo());
                statement.bindString(4, note.getExceptionInfo());
                statement.execute();
                // Clears the bound parameters before the next row is bound.
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /*
     * delete notes by their row ids
     */
    public synchronized boolean deleteAllNote(List<String> event_ids) {
        boolean result = true;
        SQLiteDatabase db = handler.getWriteConnection(Thread.currentThread().getStackTrace()[2].getMethodName());
        // One delete per row id.
        String sql = "_id=?";
        // Reset to -1 before each delete, so after the loop it reflects only the last id. A delete
        // that matches no row returns 0, which still counts as success.
        int effectNumber = -1;
        for (String event_id : event_ids) {
            String[] sqlArgs = {String.valueOf(event_id)};
            effectNumber = -1;
            try {
                effectNumber = db.delete("Box_Note", sql, sqlArgs);
            } catch (Exception e) {
                result = false;
            }
        }

        // an empty list, or any delete that failed, gives false
        if (effectNumber == -1) {
            result = false;
        }
        return result;
    }
}
