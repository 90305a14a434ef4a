/*
 * Serves both as one patron's row value and as the accessor of the Patrons SQLite table. An
 * instance built with a Context holds the helper and must be opened before Insert, deleteAll or
 * any query, then closed. One built from field values only carries data for Insert. Queries return
 * instances built by cursorToPatrons, which reads columns by position, so allColumns,
 * DATABASE_CREATE and that method must keep the same column order.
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

/**
 * Row value and table accessor of the patrons (Collector, Chairman, MLA, MP, Ministers), told
 * apart by their user type.
 */
public class Patrons {
    public static final String TABLE = "Patrons";

    Integer _id;
    String name;
    String number;
    String email;
    String address;
    String about;
    String image;
    Integer utype;

    private SQLiteDatabase database;
    /**
     * Every query selects these columns in this order, so cursor positions 0 to 7 match this
     * array's indices.
     */
    public String[] allColumns = {"_id", "name", "number", "email", "address", "about", "image", "utype"};

    /**
     * Every column but the key is NOT NULL, so an insert with any null field fails.
     */
    public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0] +
            " integer primary key autoincrement , " +
            allColumns[1] + " text not null , " +
            allColumns[2] + " text not null , " +
            allColumns[3] + " text not null , " +
            allColumns[4] + " text not null , " +
            allColumns[5] + " text not null , " +
            allColumns[6] + " text not null , " +
            allColumns[7] + " integer not null  " +
            ");";
    Context context;
    private RKRCitizenEmpowermentSQLiteHelper dbHelper;

    /**
     * Accessor constructor, which creates the helper but opens no database until open().
     */
    public Patrons(Context context) {
        this.context = context;
        try {
            this.dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Value constructor, which has no helper, so open() and the query methods are not for this
     * instance.
     */
    public Patrons(String name, String number, String email, String address, String about, String image, Integer utype) {
        this.name = name;
        this.number = number;
        this.email = email;
        this.address = address;
        this.about = about;
        this.image = image;
        this.utype = utype;
    }

    public Integer get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getAbout() {
        return about;
    }

    public String getImage() {
        return image;
    }

    public void open() throws SQLException {
        // Must run before any other database method, because all of them use this field.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The _id is left out, so SQLite assigns the next autoincrement key. The logged id is -1 when
     * the insert fails.
     */
    public void Insert(Patrons obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[1], obj.name);
        values.put(allColumns[2], obj.number);
        values.put(allColumns[3], obj.email);
        values.put(allColumns[4], obj.address);
        values.put(allColumns[5], obj.about);
        values.put(allColumns[6], obj.image);
        values.put(allColumns[7], obj.utype);
        long insertId = database.insert(TABLE, null, values);
        Log.i("InserID", TABLE + " : " + insertId);
    }

    public void deleteAll() {
        database.delete(TABLE, null, null);
        System.out.println(TABLE + " table Deleted ALL");
    }

    /**
     * The type is bound as a string argument. With no matching row the list comes back empty.
     */
    public List<Patrons> getRows(Integer utype) {
        List<Patrons> list = new ArrayList<Patrons>();
        Cursor cursor = database.query(TABLE, allColumns, allColumns[7] + " = ?", new String[]{String.valueOf(utype)}, null, null, null);
        cursor.moveToFirst();
        // moveToFirst on an empty cursor leaves it after the last row, so this loop then adds
        // nothing.
        while (!cursor.isAfterLast()) {
            list.add(cursorToPatrons(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * The row with this _id, or null when there is none.
     */
    public Patrons getRow(Integer _id) {
        return firstRow(database.query(TABLE, allColumns, allColumns[0] + " = ?", new String[]{String.valueOf(_id)}, null, null, null));
    }

    /**
     * The first row of this user type, or null when there is none.
     */
    public Patrons getRowWithUserType(Integer utype) {
        return firstRow(database.query(TABLE, allColumns, allColumns[7] + " = ?", new String[]{String.valueOf(utype)}, null, null, null));
    }

    /**
     * Closes the cursor whether or not it had a row.
     */
    private Patrons firstRow(Cursor cursor) {
        // Stays null when the cursor is empty, which gives the documented null results of getRow
        // and getRowWithUserType.
        Patrons obj = null;
        if (cursor.moveToFirst()) {
            obj = cursorToPatrons(cursor);
        }
        cursor.close();
        return obj;
    }

    private Patrons cursorToPatrons(Cursor cursor) {
        // Built with the context, so each returned row is also an accessor with its own helper.
        Patrons obj = new Patrons(context);
        obj._id = cursor.getInt(0);
        obj.name = cursor.getString(1);
        obj.number = cursor.getString(2);
        obj.email = cursor.getString(3);
        obj.address = cursor.getString(4);
        obj.about = cursor.getString(5);
        obj.image = cursor.getString(6);
        obj.utype = cursor.getInt(7);
        return obj;
    }
}
