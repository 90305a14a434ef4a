/*
 * Maps rows of the Form table to objects and runs the inserts, updates, deletes and searches on
 * that table. An instance made with a Context must call open() before anything else, because
 * open() sets the database handle. search returns an open cursor that the caller passes to
 * getAllRows(Cursor). That method turns the rows into objects without closing the cursor, so the
 * caller closes it. cursorToForm reads fields by position, so it relies on the table's columns
 * following the order of allColumns.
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

public class Form {
    public static final String TABLE = "Form";
    Context context;
    Integer _id;
    String frm_title;
    String frm_fees;
    String frm_uplodsample;
    String frm_forms;
    String frm_keyword;

    private RKRCitizenEmpowermentSQLiteHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * DATABASE_CREATE and cursorToForm both follow this order, and search uses SELECT *. Changing
     * the order here changes which field each index fills.
     */
    public String [] allColumns = {"_id","frm_title", "frm_fees", "frm_uplodsample", "frm_forms", "frm_keyword"};

    /**
     * All five text columns are NOT NULL, so a Form with any null field fails to insert and Insert
     * returns null.
     */
    public final String DATABASE_CREATE = "create table "
            + TABLE + "("
            + allColumns[0] + " integer primary key autoincrement , " //column PK
            + allColumns[1] + " text not null , "  //column 1
            + allColumns[2] + " text not null , "  //column 2
            + allColumns[3] + " text not null , "  //column 3
            + allColumns[4] + " text not null , "  //column 4
            + allColumns[5] + " text not null  "  //column 5
            + ");";

    public Form(Context con) {
        context = con;
        try {
            dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Data-only constructor: it sets no context or helper, and _id stays null until a read fills
     * it.
     */
    public Form(String frm_title, String frm_fees, String frm_uplodsample, String frm_forms, String frm_keyword) {


        this.frm_title = frm_title;
        this.frm_fees = frm_fees;
        this.frm_uplodsample = frm_uplodsample;
        this.frm_forms = frm_forms;
        this.frm_keyword = frm_keyword;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getFrm_title() {
        return frm_title;
    }

    public void setFrm_title(String frm_title) {
        this.frm_title = frm_title;
    }

    public String getFrm_fees() {
        return frm_fees;
    }

    public void setFrm_fees(String frm_fees) {
        this.frm_fees = frm_fees;
    }

    public String getFrm_uplodsample() {
        return frm_uplodsample;
    }

    public void setFrm_uplodsample(String frm_uplodsample) {
        this.frm_uplodsample = frm_uplodsample;
    }

    public String getFrm_forms() {
        return frm_forms;
    }

    public void setFrm_forms(String frm_forms) {
        this.frm_forms = frm_forms;
    }

    public String getFrm_keyword() {
        return frm_keyword;
    }

    public void setFrm_keyword(String frm_keyword) {
        this.frm_keyword = frm_keyword;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Needs open() first. The returned object is read back by the generated _id. A failed insert
     * gives -1, finds no row, and null is returned.
     */
    public Form Insert(Form obj) {
        ContentValues values = new ContentValues();

        values.put(allColumns[1], obj.getFrm_title());
        values.put(allColumns[2], obj.getFrm_fees());
        values.put(allColumns[3], obj.getFrm_uplodsample());
        values.put(allColumns[4], obj.getFrm_forms());
        values.put(allColumns[5], obj.getFrm_keyword());

        long insertId = database.insert(TABLE, null, values);

        Log.i("InserID", "Form : " + insertId);

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        Form newObj = cursor.moveToFirst() ? cursorToForm(cursor) : null;
        cursor.close();
        return newObj;
    }

    /**
     * Matches on obj's _id and writes that same _id back, so the key does not change. A null _id
     * builds "_id = null", which matches nothing, and null is returned.
     */
    public Form updateRow(Form obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getFrm_title());
        values.put(allColumns[2], obj.getFrm_fees());
        values.put(allColumns[3], obj.getFrm_uplodsample());
        values.put(allColumns[4], obj.getFrm_forms());
        values.put(allColumns[5], obj.getFrm_keyword());

        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("Form Row Updated with id: " + obj.get_id());
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        Form newObj = cursor.moveToFirst() ? cursorToForm(cursor) : null;
        cursor.close();
        return newObj;
    }

    public void deleteRow(Form obj) {
        // Nothing is removed when _id is null or no row has it.
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("Form Row deleted with id: " + obj.get_id());
    }

    public void deleteAll() {
        // With no where clause, every row is deleted.
        database.delete(TABLE, null, null);
        System.out.println("Form table Deleted ALL");
    }

    public Cursor search(String inputText) {
        // prefix match on title and fees, substring match on keyword
        String query = "SELECT * FROM Form WHERE " + allColumns[1] + " LIKE ?" + " OR " + allColumns[2] + " LIKE ?" + " OR " + allColumns[5] + " LIKE ?" + " ";
        // The input is bound as arguments rather than pasted into the SQL. For "tax", the
        // arguments are "tax%", "tax%" and "%tax%". SQLite's default LIKE ignores ASCII case.
        return database.rawQuery(query, new String[]{inputText + "%", inputText + "%", "%" + inputText + "%"});
    }

    public List<Form> getAllRows(Cursor cursor) {
        List<Form> rowList = new ArrayList<Form>();

        // Rewinds to the first row, so any earlier position is discarded. The cursor is left open
        // for the caller.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Form row = cursorToForm(cursor);
            rowList.add(row);
            cursor.moveToNext();
        }
        return rowList;
    }

    public List<Form> getAllRows() {
        List<Form> rowList = new ArrayList<Form>();
        // There is no filter and no ORDER BY, so every row comes back in SQLite's order. An empty
        // table gives an empty list.
        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Form row = cursorToForm(cursor);
            rowList.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }

    private Form cursorToForm(Cursor cursor) {
        // Each row object builds its own helper through the Context constructor.
        Form obj = new Form(context);
        obj.set_id(cursor.getInt(0));
        obj.setFrm_title(cursor.getString(1));
        obj.setFrm_fees(cursor.getString(2));
        obj.setFrm_uplodsample(cursor.getString(3));
        obj.setFrm_forms(cursor.getString(4));
        obj.setFrm_keyword(cursor.getString(5));
        return obj;
    }
}
