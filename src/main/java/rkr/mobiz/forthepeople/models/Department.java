/*
 * Maps rows of the Department table in a local SQLite database to plain objects and holds the
 * queries for that table. An instance made with a Context owns a helper, and open() must run
 * before any query, since open() is what sets the database handle. Objects built with the
 * four-value constructor only carry data and are passed to Insert, updateRow or deleteRow on an
 * opened instance. Every read turns the current cursor row into a new Department through
 * cursorToDepartment, which reads the columns by position.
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

public class Department {
    public static final String TABLE = "Department";

    Context context;
    private RKRCitizenEmpowermentSQLiteHelper dbHelper;
    private SQLiteDatabase database;

    Integer _id;
    Integer DP_id;
    String DP_name;
    String DP_logo;
    Integer DP_order;

    /**
     * The order here is fixed. DATABASE_CREATE defines the columns in this order, every query
     * projects allColumns, and cursorToDepartment reads indexes 0 to 4, so reordering or adding a
     * name shifts every read.
     */
    public String [] allColumns = {"_id", "DP_id", "DP_name", "DP_logo", "DP_order"};

    /**
     * SQLite generates _id, and the other four columns are NOT NULL, so a row with a null DP_id,
     * name, logo or order is refused and insert returns -1.
     */
    public final String DATABASE_CREATE = "create table "
            + TABLE + "("
            + allColumns[0] + " integer primary key autoincrement , " //column PK
            + allColumns[1] + " integer not null , "  //column 1
            + allColumns[2] + " text not null , "  //column 2
            + allColumns[3] + " text not null , " //column 3
            + allColumns[4] + " integer not null  " //column 4
            + ");";

    /**
     * If the helper throws NameNotFoundException, the trace is printed and dbHelper stays null.
     */
    public Department(Context con) {
        context = con;
        try {
            dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Data-only constructor: context and dbHelper stay null, so this object cannot run queries
     * itself. Insert returns a new object carrying the _id and does not set it on this one.
     */
    public Department(Integer DP_id, String DP_name, String DP_logo, Integer DP_order) {
        this.DP_id = DP_id;
        this.DP_name = DP_name;
        this.DP_logo = DP_logo;
        this.DP_order = DP_order;
    }

    @Override
    public String toString() {
        // The text is null when DP_name has not been set.
        return getDP_name();
    }

    public Integer getDP_order() {
        return DP_order;
    }

    public void setDP_order(Integer DP_order) {
        this.DP_order = DP_order;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getDP_id() {
        return DP_id;
    }

    public void setDP_id(Integer DP_id) {
        this.DP_id = DP_id;
    }

    public String getDP_name() {
        return DP_name;
    }

    public void setDP_name(String DP_name) {
        this.DP_name = DP_name;
    }

    public String getDP_logo() {
        return DP_logo;
    }

    public void setDP_logo(String DP_logo) {
        this.DP_logo = DP_logo;
    }

    /**
     * open() must be called first, because database is null until then. The row is read back by
     * its new _id, so the returned object carries the generated key. If the insert fails, insertId
     * is -1, the read-back finds no row, and null is returned.
     */
    public Department Insert(Department obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[1], obj.getDP_id());
        values.put(allColumns[2], obj.getDP_name());
        values.put(allColumns[3], obj.getDP_logo());
        values.put(allColumns[4], obj.getDP_order());
        long insertId = database.insert(TABLE, null, values);
        Log.i("InserID", "Department : " + insertId);
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        Department newObj = cursor.moveToFirst() ? cursorToDepartment(cursor) : null;
        cursor.close();
        return newObj;
    }

    /**
     * Rows are matched on obj's _id, so obj must come from a read or from Insert. A null _id
     * becomes "_id = null", which matches no row, and null is returned.
     */
    public Department updateRow(Department obj) {
        ContentValues values = new ContentValues();
        // Putting _id into the values writes the same key back, so the row keeps its primary key.
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getDP_id());
        values.put(allColumns[2], obj.getDP_name());
        values.put(allColumns[3], obj.getDP_logo());
        values.put(allColumns[4], obj.getDP_order());

        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("Department Row Updated with id: " + obj.get_id());
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        Department newObj = cursor.moveToFirst() ? cursorToDepartment(cursor) : null;
        cursor.close();
        return newObj;
    }

    public void deleteRow(Department obj) {
        // A null _id builds "_id = null", which matches no row, so nothing is removed.
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("Department Row deleted with id: " + obj.get_id());
    }

    public void deleteAll() {
        // A null where clause makes the delete apply to every row in the table.
        database.delete(TABLE,null, null);
        System.out.println("Department table Deleted ALL");
    }

    public void open() throws SQLException {
        // Each call asks the helper for a writable database again and replaces the stored handle.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Looks up by DP_id, not _id, and keeps only the logo of the first matching row. The text is
     * pasted into the SQL, so "4" builds "DP_id = 4". No match gives null.
     */
    public  String getDP_logo(String DP_id){
        String DP_logo = null;
        Cursor cursor = database.query(TABLE, allColumns, allColumns[1] + " = " + DP_id, null, null, null, null);
        if (cursor.moveToFirst()) {
            Department obj = cursorToDepartment(cursor);
            DP_logo = obj.getDP_logo();
        }
        cursor.close();
        return DP_logo;
    }
    /**
     * Returns the DP_id of the first row whose DP_order equals the argument. For example, 2 builds
     * "DP_order = 2". No match, or a null order, gives null.
     */
    public  Integer getDP_id(Integer DP_order){
        Integer DP_id = null;
        Cursor cursor = database.query(TABLE, allColumns, allColumns[4]+ " = " + DP_order, null, null, null, null);
        if (cursor.moveToFirst()) {
            Department obj = cursorToDepartment(cursor);
            DP_id = obj.getDP_id();
        }
        cursor.close();
        return DP_id;
    }

    /**
     * Uses the same DP_id match as getDP_logo but returns the whole first matching row, or null.
     */
    public Department getRow(String DP_id) {
        Department obj = null;
        Cursor cursor = database.query(TABLE, allColumns, allColumns[1] + " = " + DP_id, null, null, null, null);
        if (cursor.moveToFirst()) {
            obj = cursorToDepartment(cursor);
        }
        cursor.close();
        return obj;
    }


    /**
     * True when the table has at least one row. Only the result of moveToFirst is checked.
     */
    public Boolean contains() {
        Boolean flag = false;
        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            flag = true;
        }
        cursor.close();
        return flag;
    }

    public List<Department> getAllRows() {
        List<Department> rowList = new ArrayList<Department>();
        // Returns every row except those with DP_id 9, in whatever order SQLite yields, since
        // there is no ORDER BY. On an empty result, moveToFirst leaves the cursor after the last
        // row, so the loop never runs.
        Cursor cursor = database.query(TABLE, allColumns, allColumns[1] + " != " + 9, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Department row = cursorToDepartment(cursor);
            rowList.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }
    public List<Department> getAllRowsWithoutLatestNews() {
        List<Department> rowList = new ArrayList<Department>();
        // The filter differs from getAllRows: here rows with DP_id 0 are left out, so a DP_id 9
        // row appears here and a DP_id 0 row appears there.
        Cursor cursor = database.query(TABLE, allColumns, allColumns[1] + " != " + 0, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Department row = cursorToDepartment(cursor);
            rowList.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }


    private Department cursorToDepartment(Cursor cursor) {
        // Each row object builds its own helper through the Context constructor.
        Department obj = new Department(context);

        obj.set_id(cursor.getInt(0));
        obj.setDP_id(cursor.getInt(1));
        obj.setDP_name(cursor.getString(2));
        obj.setDP_logo(cursor.getString(3));
        obj.setDP_order(cursor.getInt(4));
        return obj;
    }
}
