/*
 * Acts both as a blood group value and, when built with a Context, as the accessor for the
 * BloodGroup table in the app's SQLite database through RKRCitizenEmpowermentSQLiteHelper. Callers
 * construct it with a Context, call open() to get the writable database, run inserts, updates,
 * queries or deletes, then call close(). Objects built with the two-argument constructor carry no
 * helper and serve only as row data passed to Insert or updateRow. Rows read back are mapped by
 * cursorToBloodGroup into new Context-built objects with _id filled in.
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

public class BloodGroup {
    public static final String TABLE = "BloodGroup";

    Integer _id;
    String bloodgroup_name;
    /**
     * Kept as an Integer here, though DATABASE_CREATE declares its column as text. SQLite stores 3
     * as "3", and getInt reads it back as 3.
     */
    Integer bloodgroup_id;

    private SQLiteDatabase database;
    public String[] allColumns = {"_id", "bloodgroup_name", "bloodgroup_id"};
    public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0] + " integer primary key " +
            "autoincrement , " + allColumns[1] + " text not null  , " + allColumns[2] + " text not null   " + ");";
    Context context;
    private RKRCitizenEmpowermentSQLiteHelper dbHelper;

    public BloodGroup(Context context) {
        this.context = context;
        try {
            // If the helper cannot be built, the exception is only printed. dbHelper then stays
            // null, and a later open() throws NullPointerException.
            this.dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public BloodGroup(String bloodgroup_name, Integer bloodgroup_id) {
        this.bloodgroup_name = bloodgroup_name;
        this.bloodgroup_id = bloodgroup_id;
    }

    public String getBloodgroup_name() {
        return bloodgroup_name;
    }

    public void setBloodgroup_name(String bloodgroup_name) {
        this.bloodgroup_name = bloodgroup_name;
    }


    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getBloodgroup_id() {
        return bloodgroup_id;
    }

    public void setBloodgroup_id(Integer bloodgroup_id) {
        this.bloodgroup_id = bloodgroup_id;
    }


    @Override
    public String toString() {
        // Lets a list widget showing these objects display the group name. It returns null when
        // the name was never set.
        return bloodgroup_name;

    }


    public void open() throws SQLException {
        // database stays null until this runs, so every query and write method needs open() first.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public BloodGroup Insert(BloodGroup obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[1], obj.getBloodgroup_name());
        values.put(allColumns[2], obj.getBloodgroup_id());
        // insert returns -1 on failure. Then no row matches, and null is returned.
        long insertId = database.insert(TABLE, null, values);

        Log.i("InserID", TABLE + " : " + insertId);

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        BloodGroup newObj = cursor.moveToFirst() ? cursorToBloodGroup(cursor) : null;
        cursor.close();
        return newObj;
    }


    /**
     * Writes all three columns, _id included, into the row whose _id matches. With a null _id the
     * clause becomes "_id = null", which matches nothing, so null is returned.
     */
    public BloodGroup updateRow(BloodGroup obj) {

        ContentValues values = new ContentValues();
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getBloodgroup_name());
        values.put(allColumns[2], obj.getBloodgroup_id());

        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println(TABLE + " Row Updated with id: " + obj.get_id());

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        BloodGroup newObj = cursor.moveToFirst() ? cursorToBloodGroup(cursor) : null;
        cursor.close();
        return newObj;
    }


    public void deleteRow(BloodGroup obj) {
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println(TABLE + " Row deleted with id: " + obj.get_id());
    }


    public void deleteAll() {
        database.delete(TABLE, null, null);
        System.out.println(TABLE + " table Deleted ALL");
    }

    public BloodGroup getRow(Integer bloodgroup_id) {
        BloodGroup obj = null;

        // The column has TEXT affinity, so SQLite converts the numeric literal to text before
        // comparing, and 3 matches a stored "3". Returns the first match, or null.
        Cursor cursor = database.query(TABLE, allColumns, allColumns[2] + " = " + bloodgroup_id, null, null, null, null);

        if (cursor.moveToFirst()) {
            obj = cursorToBloodGroup(cursor);
        }
        cursor.close();
        return obj;
    }

    public List<BloodGroup> getAllRows() {
        List<BloodGroup> list = new ArrayList<BloodGroup>();

        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BloodGroup obj = cursorToBloodGroup(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    /**
     * Reads columns by index, which matches allColumns because every query here projects
     * allColumns in that order.
     */
    private BloodGroup cursorToBloodGroup(Cursor cursor) {
        BloodGroup obj = new BloodGroup(context);
        obj.set_id(cursor.getInt(0));
        obj.setBloodgroup_name(cursor.getString(1));
        obj.setBloodgroup_id(cursor.getInt(2));
        return obj;
    }

}
