/*
 * Stores Play purchases that still await server delivery in a local SQLite table, with one row per
 * unique purchase token. savePurchase wraps a PurchaseBean and execute writes it; queryPurchases
 * reads every row back by ascending _id, hasPurchase checks for a token and deletePurchase removes
 * one. Each static call opens the database through a new helper on the SDK application context and
 * closes it when the call ends, so no connection is held between calls.
 */
package com.cyrelia.google.database.observer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.cyrelia.google.database.bean.PurchaseBean;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Purchases waiting for delivery, kept in SQLite (one row per purchase token, oldest first) until
 * SqPayHelper has delivered them.
 */
public class PurchaseObservable {
    /**
     * Used by every query below and by the CREATE statement in DbHelper.onCreate, so the schema
     * and the queries stay on one table.
     */
    private static final String TABLE = "purchase";

    private final PurchaseBean bean;

    private PurchaseObservable(PurchaseBean bean) {
        this.bean = bean;
    }

    public static PurchaseObservable savePurchase(PurchaseBean bean) {
        return new PurchaseObservable(bean);
    }

    /**
     * Saving the same purchase again replaces its row.
     */
    public void execute() {
        ContentValues values = new ContentValues();
        // The token column is UNIQUE, so this value decides whether the write inserts a new row or
        // replaces an existing one.
        values.put("token", bean.getPurchase().getPurchaseToken());
        values.put("uuid", bean.getUuid());
        values.put("price", bean.getPrice());
        values.put("currency", bean.getCurrency());
        values.put("json", bean.getPurchase().getOriginalJson());
        values.put("signature", bean.getPurchase().getSignature());
        try (SQLiteDatabase db = open()) {
            // A REPLACE conflict deletes the old row and inserts a new one, so the purchase gets a
            // new _id and moves to the end of the order queryPurchases returns.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static List<PurchaseBean> queryPurchases() {
        List<PurchaseBean> list = new ArrayList<>();
        try (SQLiteDatabase db = open();
             Cursor c = db.rawQuery("SELECT uuid, price, currency, json, signature FROM " + TABLE + " ORDER BY _id", null)) {
            while (c.moveToNext()) {
                try {
                    // Purchase parses the stored original JSON; a row that fails to parse is
                    // logged and left out of the list, but it stays in the table and is skipped
                    // again on later queries.
                    list.add(new PurchaseBean(c.getString(0), c.getString(1), c.getString(2), new Purchase(c.getString(3), c.getString(4))));
                } catch (JSONException e) {
                    SqLogUtil.e("PurchaseObservable", "bad purchase row: " + e);
                }
            }
        }
        return list;
    }

    public static boolean hasPurchase(String token) {
        try (SQLiteDatabase db = open();
             Cursor c = db.rawQuery("SELECT 1 FROM " + TABLE + " WHERE token = ?", new String[]{token})) {
            // True when a row matches; because token is UNIQUE, at most one row can match.
            return c.moveToFirst();
        }
    }

    public static void deletePurchase(String token) {
        try (SQLiteDatabase db = open()) {
            db.delete(TABLE, "token = ?", new String[]{token});
        }
    }

    private static SQLiteDatabase open() {
        // getWritableDatabase creates the file and runs onCreate on first use.
        return new DbHelper(SQContextWrapper.getApplicationContext()).getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Database file name and schema version 1; onUpgrade runs only when this version
            // number is raised.
            super(context, "sq_purchase.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT UNIQUE, uuid TEXT,"
                    + " price TEXT, currency TEXT, json TEXT, signature TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
