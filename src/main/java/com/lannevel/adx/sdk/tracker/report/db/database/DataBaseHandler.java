package com.lannevel.adx.sdk.tracker.report.db.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SQLite database handler.
 * <p/>
 * You need to init() this helper as early as possible (the last resort is in Application.onCreate).
 * Then you can use getInstance() to get a shared instance.
 * <p/>
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    /**
     * The counters are only incremented. Only the call that raises a counter to 1 opens the
     * database, and later calls return the cached reference.
     */
    private AtomicInteger mReadCounter = new AtomicInteger();
    private AtomicInteger mWriteCounter = new AtomicInteger();
    private SQLiteDatabase mReadDatabase, mWriteDatabase;

    private static final String DB_NAME = "boxlog.db";
    /**
     * onUpgrade does nothing, so raising the version keeps the existing tables as they are.
     */
    private static final int DB_VERSION = 1;
    private static DataBaseHandler INSTANCE = null;

    protected DataBaseHandler(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Only the first context is kept, and later calls are ignored.
     */
    public static synchronized void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DataBaseHandler(context);
        }
    }

    public static synchronized DataBaseHandler getInstance() throws IllegalStateException {
        if (INSTANCE == null) {
            throw new IllegalStateException(
                    DataBaseHandler.class.getSimpleName() +
                            " is not initialized, call initialize(..) method first."
            );
        }
        return INSTANCE;
    }

    protected DataBaseHandler(Context context) {
        this(context, DB_NAME, DB_VERSION);
    }

    protected DataBaseHandler(Context context, int version) {
        this(context, DB_NAME, version);
    }

    /**
     * Tables are not created here but by DataAccess.createAllTables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Get a read SQLiteDatabase.
     *
     * The database is opened on the first call only; later calls return the shared instance.
     *
     * @return A read SQLiteDatabase
     */
    public synchronized SQLiteDatabase getReadConnection(String method) {
        // Logged at error level under "dblog", using the caller's label.
        BLogger.e("dblog", method + " read begin");
        if (mReadCounter.incrementAndGet() == 1) {
            try {
                // If opening fails, the counter has already passed 1, so this and all later calls
                // return null without another attempt.
                mReadDatabase = getReadableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BLogger.e("dblog", method + " read end");
        return mReadDatabase;
    }

    /**
     * Get a write SQLiteDatabase.
     *
     * The database is opened on the first call only; later calls return the shared instance.
     *
     * @return A write SQLiteDatabase
     */
    public synchronized SQLiteDatabase getWriteConnection(String method) {
        BLogger.e("dblog", method + " write begin");
        if (mWriteCounter.incrementAndGet() == 1) {
            try {
                // As with reads, a failed first open is not retried, and the null result is
                // cached.
                mWriteDatabase = getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BLogger.e("dblog", method + " write end");
        return mWriteDatabase;
    }

    @Override
    public void close() {
        super.close();
    }


    /*
     * executing the specified SQL statement
     */
    public boolean createTableWithSQL(String sql) {
        boolean result = false;
        // Returns false only when the connection is null.
        SQLiteDatabase db = getWriteConnection("createTableWithSQL");
        if (db != null) {
            db.execSQL(sql);
            result = true;
        }
        return result;
    }

}
