/*
 * Stores notification rows in a local SQLite table, and the same class is also the row object. An
 * instance built from a Context gets its own helper and needs open before any read or write and
 * close afterwards; an instance built from field values only carries data for Insert or updateRow.
 * Every read selects allColumns and goes through cursorToNotification_fetch, which maps columns by
 * position. The list reads sort by notid, highest first, and take a row limit from the caller.
 */
package rkr.mobiz.forthepeople.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Notification_fetch {

    public static final String TABLE = "Notification_fetch";

    /**
     * Column order here fixes the cursor indexes read in cursorToNotification_fetch and the column
     * order in DATABASE_CREATE, so reordering or inserting a name shifts both.
     */
    public String[] allColumns = {"_id", "message", "uploads", "notid", "type", "utype", "date"};


    /**
     * Every column but _id is not null, so inserting an object with any field unset fails. This is
     * an instance field, so the helper's onCreate constructs an object only to read it.
     */
    public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0] + " integer primary key autoincrement"
            + " , " + allColumns[1] + " text not null"
            + " , " + allColumns[2] + " text not null"
            + " , " + allColumns[3] + " integer not null"
            + " , " + allColumns[4] + " text not null"
            + " , " + allColumns[5] + " integer not null"
            + " , " + allColumns[6] + " text not null"

            + "  );";

    Integer _id;
    String message;
    String uploads;
    Long notid;
    String type;
    Integer utype;
    String date;

    Context context;

    private SQLiteDatabase database;
    private RKRCitizenEmpowermentSQLiteHelper dbHelper;

    /**
     * If the helper's package lookup throws NameNotFoundException, the stack trace is printed and
     * dbHelper stays null.
     */
    public Notification_fetch(Context context) {
        this.context = context;
        try {
            dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * No context or helper is set here, so the object is handed to Insert or updateRow of an
     * opened instance rather than opened itself. _id stays null until SQLite assigns one.
     */
    public Notification_fetch(String message, String uploads, Long notid, String type, Integer utype, String date) {
        this.message = message;
        this.uploads = uploads;
        this.notid = notid;
        this.type = type;
        this.utype = utype;
        this.date = date;
    }

    public String toString() {
        return message;
    }


    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String getUploads() {
        return uploads;
    }

    public void setUploads(String uploads) {
        this.uploads = uploads;
    }

    public Long getNotid() {
        return notid;
    }

    public void setNotid(Long notid) {
        this.notid = notid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getUtype() {
        return utype;
    }

    public void setUtype(Integer utype) {
        this.utype = utype;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper and with it the database it handed out, so open must be called again
     * before any further query.
     */
    public void close() {
        dbHelper.close();
    }


    /**
     * _id is not written, so SQLite assigns it. The row is then read back so the returned object
     * carries that _id. insert returns -1 on failure, and the read-back then returns null.
     */
    public Notification_fetch Insert(Notification_fetch obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[1], obj.getMessage());
        values.put(allColumns[2], obj.getUploads());
        values.put(allColumns[3], obj.getNotid());
        values.put(allColumns[4], obj.getType());
        values.put(allColumns[5], obj.getUtype());
        values.put(allColumns[6], obj.getDate());
        long insertId = database.insert(TABLE, null, values);

        Log.i("InserID", "Notification_fetch : " + insertId);

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        Notification_fetch newObj = cursor.moveToFirst() ? cursorToNotification_fetch(cursor) : null;
        cursor.close();
        return newObj;
    }


    /**
     * Matches the row by _id and rewrites every field, _id included with its own value, so the key
     * does not change. If no row has that _id, or _id is null so the clause reads "_id = null"
     * (which SQL never treats as true), nothing is updated and the re-read returns null.
     */
    public Notification_fetch updateRow(Notification_fetch obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getMessage());
        values.put(allColumns[2], obj.getUploads());
        values.put(allColumns[3], obj.getNotid());
        values.put(allColumns[4], obj.getType());
        values.put(allColumns[5], obj.getUtype());
        values.put(allColumns[6], obj.getDate());
        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("Notification_fetch Row Updated with id: " + obj.get_id());
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        Notification_fetch newObj = cursor.moveToFirst() ? cursorToNotification_fetch(cursor) : null;
        cursor.close();
        return newObj;
    }


    /**
     * Removes only the row whose _id matches, so an unsaved object with a null _id deletes
     * nothing.
     */
    public void deleteRow(Notification_fetch obj) {
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("Notification_fetch Row deleted with id: " + obj.get_id());
    }

    public void deleteAll() {
        database.delete(TABLE, null, null);
        System.out.println("Notification_fetch table Deleted ALL");
    }


    public Notification_fetch getRow(Integer _id) {
        Notification_fetch notification_fetch = null;
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + _id, null, null, null, null);

        if (cursor.moveToFirst()) {
            notification_fetch = cursorToNotification_fetch(cursor);
        }
        cursor.close();
        return notification_fetch;
    }

    /**
     * True when at least one row has this notid; the schema does not make notid unique, so several
     * rows may share it.
     */
    public Boolean contains(Long notid) {
        Boolean rv;
        Cursor cursor = database.query(TABLE, allColumns, allColumns[3] + " = " + notid, null, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            rv = true;
        } else {
            cursor.close();
            rv = false;
        }
        return rv;
    }

    /**
     * Returns the _id of the first row the cursor yields for this notid, or null if there is none.
     * No order is requested, so when notid values repeat, which _id comes back is not fixed.
     */
    public Integer get_id(Long notid) {
        Integer rv = null;
        Cursor cursor = database.query(TABLE, allColumns, allColumns[3] + " = " + notid, null, null, null, null);

        if (cursor.moveToFirst()) {
            Notification_fetch notification_fetch = cursorToNotification_fetch(cursor);
            rv = notification_fetch.get_id();
        }
        cursor.close();
        return rv;
    }

    public List<Notification_fetch> getAllRows(Integer limit) {
        List<Notification_fetch> rowList = new ArrayList<Notification_fetch>();

        // The limit is appended to the orderBy text, so a limit of 20 yields "notid DESC limit
        // 20", the 20 rows with the highest notid. An empty table leaves the cursor after last at
        // once, so the list comes back empty.
        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, allColumns[3]+" DESC limit "+limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification_fetch obj = cursorToNotification_fetch(cursor);
            rowList.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }

    public List<Notification_fetch> getAllRows(String type, Integer limit) {
        List<Notification_fetch> rowList = new ArrayList<Notification_fetch>();

        // type is bound as a selection argument, so its text is never parsed as SQL.
        // String.valueOf turns a null type into the text "null", which matches only rows holding
        // that text.
        Cursor cursor = database.query(TABLE, allColumns, allColumns[4] + " = ? ", new String[]{String.valueOf(type)}, null, null, allColumns[3]+" DESC limit "+limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification_fetch obj = cursorToNotification_fetch(cursor);

            rowList.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }

    public List<Notification_fetch> getAllRows(String type, Integer utype, Integer limit) {
        List<Notification_fetch> rowList = new ArrayList<Notification_fetch>();

        // This is OR, not AND: with type "a" and utype 2, rows with either value are returned,
        // sorted together by notid and capped at limit in total.
        Cursor cursor = database.query(TABLE, allColumns, allColumns[4] + " = ? OR " + allColumns[5] + " = " + utype, new String[]{String.valueOf(type)}, null, null, allColumns[3]+" DESC limit "+limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification_fetch obj = cursorToNotification_fetch(cursor);

            rowList.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }

    /**
     * Overloads getAllRows(String, Integer), so a call whose first argument is a literal null fits
     * both and needs a cast to compile.
     */
    public List<Notification_fetch> getAllRows(Integer utype, Integer limit) {
        List<Notification_fetch> rowList = new ArrayList<Notification_fetch>();

        Cursor cursor = database.query(TABLE, allColumns, allColumns[5] + " = " + utype, null, null, null, allColumns[3]+" DESC limit "+limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification_fetch obj = cursorToNotification_fetch(cursor);

            rowList.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }


    private Notification_fetch cursorToNotification_fetch(Cursor cursor) {
        // Positions 0 to 6 hold because every caller queries with allColumns as the projection.
        // Each result gets its own unopened helper.
        Notification_fetch obj = new Notification_fetch(context);
        obj.set_id(cursor.getInt(0));
        obj.setMessage(cursor.getString(1));
        obj.setUploads(cursor.getString(2));
        obj.setNotid(cursor.getLong(3));
        obj.setType(cursor.getString(4));
        obj.setUtype(cursor.getInt(5));
        obj.setDate(cursor.getString(6));

        return obj;
    }
}
