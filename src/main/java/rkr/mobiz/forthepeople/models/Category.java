/*
 * Acts both as a category value (LC_id and LC_name) and, when built with a Context, as the
 * accessor for the Category table in the app's SQLite database through
 * RKRCitizenEmpowermentSQLiteHelper. Callers construct it with a Context, call open(), then
 * insert, update, query or delete, then call close(). The two-argument constructor builds row data
 * only, with no helper, for passing to Insert or updateRow. Rows read back are mapped into new
 * Context-built objects that carry their _id.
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

public class Category {
    public static final String TABLE = "Category";

    Integer _id;
    Integer LC_id;
    String LC_name;

    private SQLiteDatabase database;
    public String[] allColumns = {"_id", "LC_id", "LC_name"};
    public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0] + " integer primary key " +
            "autoincrement , " + allColumns[1] + " integer not null , " + allColumns[2] + " text not null   " + ");";
    Context context;
    private RKRCitizenEmpowermentSQLiteHelper dbHelper;

    public Category(Context context) {
        this.context = context;
        try {
            // A NameNotFoundException is only printed. dbHelper then stays null, and open() throws
            // NullPointerException.
            this.dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Category(Integer LC_id, String LC_name) {
        this.LC_id = LC_id;
        this.LC_name = LC_name;
    }


    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getLC_id() {
        return LC_id;
    }

    public void setLC_id(Integer LC_id) {
        this.LC_id = LC_id;
    }

    public String getLC_name() {
        return LC_name;
    }

    public void setLC_name(String LC_name) {
        this.LC_name = LC_name;
    }

    @Override
    public String toString() {
        // A list widget showing these objects displays LC_name through this method.
        return getLC_name();
    }

    public void open() throws SQLException {
        // Must run before any other database method, since database is null until then.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Category Insert(Category obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[1], obj.getLC_id());
        values.put(allColumns[2], obj.getLC_name());
        // A null LC_id or LC_name violates NOT NULL, and insert returns -1. No row then has that
        // _id, and null is returned.
        long insertId = database.insert(TABLE, null, values);

        Log.i("InsertID", TABLE + " : " + insertId);


        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        Category newObj = cursor.moveToFirst() ? cursorToCategory(cursor) : null;
        cursor.close();
        return newObj;
    }


    /**
     * The update is keyed by obj's _id and writes _id itself too. A null _id yields "_id = null",
     * which matches no row, so null is returned.
     */
    public Category updateRow(Category obj) {

        ContentValues values = new ContentValues();
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getLC_id());
        values.put(allColumns[2], obj.getLC_name());

        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println(TABLE + " Row Updated with id: " + obj.get_id());

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        Category newObj = cursor.moveToFirst() ? cursorToCategory(cursor) : null;
        cursor.close();
        return newObj;
    }


    public void deleteRow(Category obj) {
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println(TABLE + " Row deleted with id: " + obj.get_id());
    }


    public void deleteAll() {
        database.delete(TABLE, null, null);
        System.out.println(TABLE + " table Deleted ALL");
    }

    /**
     * LC_id is placed unquoted into the clause, so it must be number text: "5" gives "LC_id = 5".
     * A null gives "LC_id = null", which matches nothing and returns null. Only the first match is
     * returned.
     */
    public Category getRow(String LC_id) {
        Category obj = null;

        Cursor cursor = database.query(TABLE, allColumns, allColumns[1] + " = " + LC_id, null, null, null, null);

        if (cursor.moveToFirst()) {
            obj = cursorToCategory(cursor);
        }
        cursor.close();
        return obj;
    }

    public List<Category> getAllRows() {
        List<Category> list = new ArrayList<Category>();

        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
        // An empty table leaves the cursor after the last row, so the loop is skipped and an empty
        // list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Category obj = cursorToCategory(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    /**
     * Column indexes follow allColumns, which is the projection of every query in this class.
     */
    private Category cursorToCategory(Cursor cursor) {
        Category obj = new Category(context);
        obj.set_id(cursor.getInt(0));
        obj.setLC_id(cursor.getInt(1));
        obj.setLC_name(cursor.getString(2));
        return obj;
    }

}
