/*
 * Keeps one SQLite row for each Amazon receipt id, holding its user and its status as the enum's
 * name. open must be called before any other method, since the database handle is only set there.
 * getPurchaseRecord reads a row back, and updatePurchaseStatus moves a receipt between statuses
 * only from an expected status, so a step such as PAID to FULFILLED succeeds just once.
 */
package com.seltator.cleopatraslots;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seltator.cleopatraslots.MyPurchasingManager.PurchaseRecord;

/**
 * SQLite record of each Amazon receipt: one row a receipt with its user and status.
 */
public class PurchaseDataSource {
    public enum PurchaseStatus {
        PAID,
        FULFILLED,
        UNAVAILABLE
    }

    /**
     * receipt_id is the primary key, so a receipt has at most one row whatever its user.
     */
    private static final String TABLE_PURCHASES = "purchases";
    private static final String COLUMN_RECEIPT_ID = "receipt_id";
    private static final String COLUMN_USER_ID = "user_id";
    private static final String COLUMN_STATUS = "status";

    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public PurchaseDataSource(Context context) {
        // Database file purchases.db at schema version 1; its table is made on first open.
        dbHelper = new SQLiteOpenHelper(context, "purchases.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_PURCHASES + " (" + COLUMN_RECEIPT_ID
                        + " TEXT PRIMARY KEY, " + COLUMN_USER_ID + " TEXT NOT NULL, "
                        + COLUMN_STATUS + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Until this is called the database field is null and every query or update below fails.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void createPurchase(String receiptId, String userId, PurchaseStatus status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECEIPT_ID, receiptId);
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_STATUS, status.name());
        // CONFLICT_IGNORE keeps the first row for a receipt: recording the same receipt again
        // neither throws nor changes its user or status.
        database.insertWithOnConflict(TABLE_PURCHASES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Returns the record of the receipt for that user, or null when there is none.
     */
    public PurchaseRecord getPurchaseRecord(String receiptId, String userId) {
        // Both receipt id and user id must match, so a receipt recorded for another user gives
        // null.
        Cursor cursor = database.query(TABLE_PURCHASES, new String[] {COLUMN_STATUS},
                COLUMN_RECEIPT_ID + " = ? AND " + COLUMN_USER_ID + " = ?",
                new String[] {receiptId, userId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PurchaseRecord record = new PurchaseRecord();
            record.setReceiptId(receiptId);
            record.setUserId(userId);
            // The stored text is turned back into the enum; text that names no status makes
            // valueOf throw.
            record.setStatus(PurchaseStatus.valueOf(cursor.getString(0)));
            return record;
        } finally {
            // The cursor is closed in finally, on the null return as well as on an exception.
            cursor.close();
        }
    }

    /**
     * Moves the receipt from status from (any status when from is null) to status to. Returns
     * true only when a row changed.
     */
    public boolean updatePurchaseStatus(String receiptId, PurchaseStatus from, PurchaseStatus to) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, to.name());
        if (from == null) {
            return database.update(TABLE_PURCHASES, values, COLUMN_RECEIPT_ID + " = ?",
                    new String[] {receiptId}) > 0;
        }
        // Acts as a compare-and-set: with PAID to FULFILLED, the first call changes the row and
        // returns true, and a second finds FULFILLED where PAID is required and returns false.
        return database.update(TABLE_PURCHASES, values,
                COLUMN_RECEIPT_ID + " = ? AND " + COLUMN_STATUS + " = ?",
                new String[] {receiptId, from.name()}) > 0;
    }
}
