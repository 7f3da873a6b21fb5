/*
 * Reads the tracker's stored rows through the shared DataAccess instance. init creates the tables
 * and getDataCount counts the rows. getDataBlock turns every row into a DataBlock entry keyed by
 * its row id.
 */
package com.lannevel.adx.sdk.tracker.report.db.helper;

import com.lannevel.adx.sdk.tracker.report.db.database.BoxNote;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.adx.sdk.tracker.report.model.DataBlock;

import java.util.List;

/**
 * The tracker's access to its stored rows.
 */
public class StaticsAgent {
    public static void init() {
        DataAccess.getInstance().createAllTables();
    }

    public static long getDataCount() {
        return DataAccess.getInstance().getDataCount();
    }

    /** Every stored row, as an event with its row id; null when the rows cannot be read. */
    public static DataBlock getDataBlock() {
        List<BoxNote> notes = DataAccess.getInstance().loadAll();
        if (notes == null) {
            return null;
        }
        DataBlock block = new DataBlock();
        for (BoxNote note : notes) {
            // A row keeps its JSON in one of three columns. The first non-empty one wins, in the
            // order event, page, app action; when the first two are empty the app action is used
            // as it is.
            String json = !note.getEventInfo().isEmpty() ? note.getEventInfo()
                    : !note.getPageInfo().isEmpty() ? note.getPageInfo() : note.getAppAction();
            block.add(String.valueOf(note.getId()), json);
        }
        return block;
    }
}
