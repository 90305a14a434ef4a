/*
 * Maps rows of the KudumbasreeModel table, each an aim, title and services text, to objects and
 * holds the queries for that table. A Context-built instance must call open() before any query,
 * because that sets the database handle. Reads go only through getAllRows, which turns each cursor
 * row into a new object through cursorToKudumbasreeModel. Objects from the three-text constructor
 * carry data only and are written through Insert, updateRow or deleteRow on an opened instance.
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

public class KudumbasreeModel {
    public static final String TABLE = "KudumbasreeModel";
    Context context;
    Integer _id;
    String kbsre_aim;
    String kbsre_title;
    String kbsre_services;

    private RKRCitizenEmpowermentSQLiteHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * The create statement, the projections and the positional reads in cursorToKudumbasreeModel
     * all follow this order.
     */
    public String [] allColumns = {"_id","kbsre_aim", "kbsre_title", "kbsre_services"};

    /**
     * _id is generated, and the three text columns are NOT NULL.
     */
    public final String DATABASE_CREATE = "create table "
            + TABLE + "("
            + allColumns[0] + " integer primary key autoincrement , " //column PK
            + allColumns[1] + " text not null , "  //column 1
            + allColumns[2] + " text not null , "  //column 2
            + allColumns[3] + " text not null  "  //column 3
            + ");";

    /**
     * If the helper throws NameNotFoundException, the trace is printed and dbHelper stays null.
     */
    public KudumbasreeModel(Context con) {
        context = con;
        try {
            dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Data-only constructor: it sets no context or helper. Insert returns a new object carrying
     * the _id and leaves this one unchanged.
     */
    public KudumbasreeModel(String kbsre_aim, String kbsre_title, String kbsre_services) {


        this.kbsre_aim = kbsre_aim;
        this.kbsre_title = kbsre_title;
        this.kbsre_services = kbsre_services;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getKbsre_aim() {
        return kbsre_aim;
    }
    public void setKbsre_aim(String kbsre_aim) {
        this.kbsre_aim = kbsre_aim;
    }

    public String getKbsre_title() {
        return kbsre_title;
    }
    public void setKbsre_title(String kbsre_title) {
        this.kbsre_title = kbsre_title;
    }

    public String getKbsre_services() {
        return kbsre_services;
    }
    public void setKbsre_services(String kbsre_services) {
        this.kbsre_services = kbsre_services;
    }

    public void open() throws SQLException {
        // Each call asks the helper for a writable database and replaces the stored handle.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Needs open() first. Every column is NOT NULL, so a null aim, title or services makes the
     * insert fail with -1. The read-back then finds no row and returns null.
     */
    public KudumbasreeModel Insert(KudumbasreeModel obj) {
        ContentValues values = new ContentValues();

        values.put(allColumns[1], obj.getKbsre_aim());
        values.put(allColumns[2], obj.getKbsre_title());
        values.put(allColumns[3], obj.getKbsre_services());

        long insertId = database.insert(TABLE, null, values);

        Log.i("InserID", "KudumbasreeModel : " + insertId);

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        KudumbasreeModel newObj = cursor.moveToFirst() ? cursorToKudumbasreeModel(cursor) : null;
        cursor.close();
        return newObj;
    }

    /**
     * Matches on obj's _id and writes the same _id back. A null _id matches no row, and null
     * is returned.
     */
    public KudumbasreeModel updateRow(KudumbasreeModel obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getKbsre_aim());
        values.put(allColumns[2], obj.getKbsre_title());
        values.put(allColumns[3], obj.getKbsre_services());

        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("KudumbasreeModel Row Updated with id: " + obj.get_id());
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        KudumbasreeModel newObj = cursor.moveToFirst() ? cursorToKudumbasreeModel(cursor) : null;
        cursor.close();
        return newObj;
    }

    public void deleteRow(KudumbasreeModel obj) {
        // Removes the row with obj's _id. A null _id builds "_id = null" and removes nothing.
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("KudumbasreeModel Row deleted with id: " + obj.get_id());
    }

    public void deleteAll() {
        // A null where clause deletes every row.
        database.delete(TABLE, null, null);
        System.out.println("KudumbasreeModel table Deleted ALL");
    }

    public List<KudumbasreeModel> getAllRows() {
        List<KudumbasreeModel> rowList = new ArrayList<KudumbasreeModel>();
        // There is no filter and no ORDER BY, so every row comes back in SQLite's order. An empty
        // table gives an empty list.
        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            KudumbasreeModel row = cursorToKudumbasreeModel(cursor);
            rowList.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }

    private KudumbasreeModel cursorToKudumbasreeModel(Cursor cursor) {
        // Each row object builds its own helper through the Context constructor. Indexes 1 to 3
        // are aim, title and services, as in allColumns.
        KudumbasreeModel obj = new KudumbasreeModel(context);
        obj.set_id(cursor.getInt(0));
        obj.setKbsre_aim(cursor.getString(1));
        obj.setKbsre_title(cursor.getString(2));
        obj.setKbsre_services(cursor.getString(3));
        return obj;
    }}
