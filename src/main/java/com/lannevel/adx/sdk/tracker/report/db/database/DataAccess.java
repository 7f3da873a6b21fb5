/*
 * Gives one entry point to the tracker's SQLite store. A holder-created singleton that, after
 * init, sends reads to ReadDataBaseAccess and writes to WriteDataBaseAccess, both over the shared
 * DataBaseHandler. DataBaseHandler.init must run before init, since its getInstance throws
 * otherwise. Until init runs, the insert, delete, count and load methods return false, 0 or null
 * without touching the database.
 */
package com.lannevel.adx.sdk.tracker.report.db.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The class provide interface to access data
 * <p>
 */
public class DataAccess {

    /**
     * Static but assigned in init, and used by table creation and closeDataBase.
     */
    private static DataBaseHandler handler = null;
    private ReadDataBaseAccess readAccess = null;
    private WriteDataBaseAccess writeAccess = null;
    private Context appContext;

    private static final class DataAccessInstanceHolder {
        private static final DataAccess INSTANCE = new DataAccess();
    }

    public static DataAccess getInstance() {
        return DataAccessInstanceHolder.INSTANCE;
    }

    private DataAccess() {
    }

    /* Methods of DatabaseAccess */
    public void init(Context context) {
        this.appContext = context;
        // Both this call and the next throw IllegalStateException if DataBaseHandler.init has not
        // been called.
        readAccess = ReadDataBaseAccess.shareInstance(appContext);
        handler = DataBaseHandler.getInstance();
        writeAccess = WriteDataBaseAccess.shareInstance(appContext);
    }

    public void closeDataBase() {
        // Throws NullPointerException before init, because handler is only set there.
        handler.close();
    }

    /* Methods for handler */
    /*
     * create all tables
     */
    public void createAllTables() {
        createNoteTable();
        createCustomerTable();
    }

    /*
     * create Note database table
     */
    private void createNoteTable() {
        // The four text columns follow the _id column in the order ReadDataBaseAccess.loadAll
        // reads by index. Because of "if not exists", repeated calls leave an existing table
        // alone.
        String sql = "create table if not exists Box_Note(_id integer primary key autoincrement,"
                + "appaction text,pageinfo text,eventinfo text," + "exceptioninfo text)";
        // createTableWithSQL returns false only when no write connection is available. An SQL
        // error is thrown as an exception instead.
        boolean isCreatedSec = handler.createTableWithSQL(sql);
        if (!isCreatedSec) {
            System.out.println("create table Box_Note failure!");
        }
    }

    /*
     * create customer table
     */
    private void createCustomerTable() {
        String sql = "create table if not exists Box_Customer(_id integer primary key autoincrement,"
                + "name text)";
        boolean isCreatedSec = handler.createTableWithSQL(sql);
        if (!isCreatedSec) {
            System.out.println("create table Box_Customer failure!");
        }
    }

    /* Methods for DatabaseAccess */
    /*
     * insert data for statics
     */
    public synchronized boolean insertData(Object obj) {
        if (writeAccess != null) {
            return writeAccess.insertData(obj);
        }
        return false;
    }

    /**
     * Only lists whose first element is a BoxNote are written, and an empty list returns false.
     */
    public  boolean insertNotes(ArrayList<?> list) {
        if (writeAccess != null) {
            return writeAccess.insertDatas(list);
        }
        return false;
    }

    public boolean insertNote(BoxNote note) {
        if (writeAccess != null) {
            return writeAccess.insertData(note);
        }
        return false;
    }

    /*
     * delete notes by event ids
     */
    public boolean deleteAllNote(List<String> eventIds) {
        // The ids are Box_Note _id values, and one delete runs per id.
        if (writeAccess != null) {
            return writeAccess.deleteAllNote(eventIds);
        }
        return false;
    }

    /*
     * get data size
     */
    public long getDataCount() {
        if (writeAccess != null) {
            return readAccess.getDataCount();
        }
        return 0L;
    }

    /*
     * get all data
     */
    public ArrayList<BoxNote> loadAll() {
        if (writeAccess != null) {
            return readAccess.loadAll();
        }
        return null;
    }


}
