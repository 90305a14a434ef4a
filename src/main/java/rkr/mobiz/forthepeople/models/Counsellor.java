/*
 * Acts both as a counsellor record (name, designation, image and mobile, all kept as text) and,
 * when built with a Context, as the accessor for the Counsellor table in the app's SQLite database
 * through RKRCitizenEmpowermentSQLiteHelper. Callers construct it with a Context, call open(),
 * then insert, update, list or delete rows, then call close(). The four-argument constructor
 * builds row data only, with no helper, for Insert or updateRow. Rows are read back by
 * cursorToCounsellor into new Context-built objects with _id set, and can be fetched only all at
 * once through getAllRows.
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

public class Counsellor {
    public static final String TABLE = "Counsellor";

    Integer _id;
    String name;
    String desg;
    String image;
    String mobile;

    private SQLiteDatabase database;
    public String[] allColumns = {"_id", "name", "desg", "image", "mobile"};

    /**
     * Every data column is NOT NULL, so Insert of a record with any null value fails.
     */
    public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0] +
            " integer primary key autoincrement , " +
            allColumns[1] + " text not null , " +
            allColumns[2] + " text not null , " +
            allColumns[3] + " text not null , " +
            allColumns[4] + " text not null  " +
            ");";
    Context context;
    private RKRCitizenEmpowermentSQLiteHelper dbHelper;

    public Counsellor(Context context) {
        this.context = context;
        try {
            // If the helper cannot be built, the exception is printed and dbHelper stays null, so
            // open() then throws NullPointerException.
            this.dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Counsellor(String name, String desg, String image, String mobile) {
        this.name = name;
        this.desg = desg;
        this.image = image;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesg() {
        return desg;
    }

    public void setDesg(String desg) {
        this.desg = desg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }


    public void open() throws SQLException {
        // database stays null until this runs, so every read and write below needs open() first.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes the database opened by open(), so open() must be called again
        // before further use.
        dbHelper.close();
    }

    public Counsellor Insert(Counsellor obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[1], obj.getName());
        values.put(allColumns[2], obj.getDesg());
        values.put(allColumns[3], obj.getImage());
        values.put(allColumns[4], obj.getMobile());

        // Returns -1 if a NOT NULL column is null. The read-back query then finds no row, and
        // null is returned.
        long insertId = database.insert(TABLE, null, values);

        Log.i("InserID", TABLE + " : " + insertId);

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        Counsellor newObj = cursor.moveToFirst() ? cursorToCounsellor(cursor) : null;
        cursor.close();
        return newObj;
    }


    /**
     * Writes every column, _id included, into the row matching obj's _id, then reads that row
     * back. A null _id yields "_id = null", which matches nothing, so null is returned.
     */
    public Counsellor updateRow(Counsellor obj) {

        ContentValues values = new ContentValues();
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getName());
        values.put(allColumns[2], obj.getDesg());
        values.put(allColumns[3], obj.getImage());
        values.put(allColumns[4], obj.getMobile());

        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println(TABLE + " Row Updated with id: " + obj.get_id());

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        Counsellor newObj = cursor.moveToFirst() ? cursorToCounsellor(cursor) : null;
        cursor.close();
        return newObj;
    }


    public void deleteRow(Counsellor obj) {
        // Deletes by _id only. An object never read from the table has a null _id and deletes
        // nothing.
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println(TABLE + " Row deleted with id: " + obj.get_id());
    }


    public void deleteAll() {
        database.delete(TABLE, null, null);
        System.out.println(TABLE + " table Deleted ALL");
    }


    public List<Counsellor> getAllRows() {
        List<Counsellor> list = new ArrayList<Counsellor>();

        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
        // An empty table leaves the cursor after the last row, so the loop is skipped and the list
        // is empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Counsellor obj = cursorToCounsellor(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    /**
     * Reads by index in allColumns order, which every query here uses as its projection.
     */
    private Counsellor cursorToCounsellor(Cursor cursor) {
        Counsellor obj = new Counsellor(context);
        obj.set_id(cursor.getInt(0));
        obj.setName(cursor.getString(1));
        obj.setDesg(cursor.getString(2));
        obj.setImage(cursor.getString(3));
        obj.setMobile(cursor.getString(4));
        return obj;
    }

}
