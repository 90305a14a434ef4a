/*
 * Maps rows of the KnowYourRights_fetch table, each a title, description and keyword, to objects
 * and holds the queries for that table. A Context-built instance must call open() first, because
 * that sets the database handle that every other method uses. Rows come back through getRow by
 * primary key, through getAllRows, or through search. search hands an open cursor to
 * getAllRows(Cursor), and the caller closes that cursor. Every path ends in
 * cursorToKnowYourRights_fetch, which reads the columns by position.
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

public class KnowYourRights_fetch {
public static final String TABLE = "KnowYourRights_fetch";
    Context context;
    Integer _id;
    String kyr_title;
    String kyr_discrp;
    String kyr_keyword;

    private RKRCitizenEmpowermentSQLiteHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * DATABASE_CREATE, the projections and the positional reads all follow this order, so the
     * names must stay in it.
     */
    public String [] allColumns = {"_id","kyr_title", "kyr_discrp", "kyr_keyword"};

    /**
     * All three text columns are NOT NULL, so a null title, description or keyword makes the
     * insert fail.
     */
    public final String DATABASE_CREATE = "create table "
            + TABLE + "("
            + allColumns[0] + " integer primary key autoincrement , " //column PK
            + allColumns[1] + " text not null , "  //column 1
            + allColumns[2] + " text not null , "  //column 2
            + allColumns[3] + " text not null  "  //column 3
            + ");";

    public KnowYourRights_fetch(Context con) {
        context = con;
        try {
            dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Data-only constructor: context and dbHelper stay null, and _id is unset until a read fills
     * it.
     */
    public KnowYourRights_fetch(String kyr_title, String kyr_discrp, String kyr_keyword) {


        this.kyr_title = kyr_title;
        this.kyr_discrp = kyr_discrp;
        this.kyr_keyword = kyr_keyword;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getKyr_title() {
        return kyr_title;
    }
    public void setKyr_title(String kyr_title) {
        this.kyr_title = kyr_title;
    }

    public String getKyr_discrp() {
        return kyr_discrp;
    }
    public void setKyr_discrp(String kyr_discrp) {
        this.kyr_discrp = kyr_discrp;
    }

    public String getKyr_keyword() {
        return kyr_keyword;
    }
    public void setKyr_keyword(String kyr_keyword) {
        this.kyr_keyword = kyr_keyword;
    }

    /**
     * The string form is the title, or null if none has been set.
     */
    @Override
    public String toString(){
        return kyr_title;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Needs open() first. The result is read back by the generated _id. A failed insert gives -1,
     * finds no row, and null is returned.
     */
    public KnowYourRights_fetch Insert(KnowYourRights_fetch obj) {
        ContentValues values = new ContentValues();

        values.put(allColumns[1], obj.getKyr_title());
        values.put(allColumns[2], obj.getKyr_discrp());
        values.put(allColumns[3], obj.getKyr_keyword());

        long insertId = database.insert(TABLE, null, values);

        Log.i("InserID", "KnowYourRights_fetch : " + insertId);

        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
        KnowYourRights_fetch newObj = cursor.moveToFirst() ? cursorToKnowYourRights_fetch(cursor) : null;
        cursor.close();
        return newObj;
    }

    /**
     * Matches on obj's _id, so obj must come from a read or from Insert. If no row has that id,
     * null is returned.
     */
    public KnowYourRights_fetch updateRow(KnowYourRights_fetch obj) {
        ContentValues values = new ContentValues();
        values.put(allColumns[0], obj.get_id());
        values.put(allColumns[1], obj.getKyr_title());
        values.put(allColumns[2], obj.getKyr_discrp());
        values.put(allColumns[3], obj.getKyr_keyword());

        database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("KnowYourRights_fetch Row Updated with id: " + obj.get_id());
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
        KnowYourRights_fetch newObj = cursor.moveToFirst() ? cursorToKnowYourRights_fetch(cursor) : null;
        cursor.close();
        return newObj;
    }

    public void deleteRow(KnowYourRights_fetch obj) {
        // Removes the row with obj's _id. A null _id builds "_id = null" and removes nothing.
        database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
        System.out.println("KnowYourRights_fetch Row deleted with id: " + obj.get_id());
    }
    public void deleteAll() {
        // A null where clause deletes every row.
        database.delete(TABLE, null, null);
        System.out.println("KnowYourRights_fetch table Deleted ALL");
    }
    /**
     * Looks up by primary key, so at most one row matches. For example, 5 builds "_id = 5". A null
     * id, or an id with no row, returns null.
     */
    public KnowYourRights_fetch getRow(Integer id) {
        KnowYourRights_fetch obj = null;
        Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + id, null, null, null, null);
        if (cursor.moveToFirst()) {
            obj = cursorToKnowYourRights_fetch(cursor);
        }
        cursor.close();
        return obj;
    }

    public Cursor search(String inputText) {
        // prefix match on title and description, substring match on keyword
        String query = "SELECT * FROM KnowYourRights_fetch WHERE " + allColumns[1] + " LIKE ?" + " OR " + allColumns[2] + " LIKE ?" + " OR " + allColumns[3] + " LIKE ?" + " ";
        // The input is bound as arguments. For "vote", the arguments are "vote%", "vote%" and
        // "%vote%". SQLite's default LIKE ignores ASCII case.
        return database.rawQuery(query, new String[]{inputText + "%", inputText + "%", "%" + inputText + "%"});
    }

    public List<KnowYourRights_fetch> getAllRows() {
        List<KnowYourRights_fetch> rowList = new ArrayList<KnowYourRights_fetch>();
        // Returns every row with no filter or ORDER BY. An empty table gives an empty list,
        // because the loop sees isAfterLast at once.
        Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            KnowYourRights_fetch row = cursorToKnowYourRights_fetch(cursor);
            rowList.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        return rowList;
    }

    public List<KnowYourRights_fetch> getAllRows(Cursor cursor) {
        List<KnowYourRights_fetch> rowList = new ArrayList<KnowYourRights_fetch>();

        // Rewinds to the first row and leaves the cursor open; the caller owns it and must close
        // it.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            KnowYourRights_fetch row = cursorToKnowYourRights_fetch(cursor);
            rowList.add(row);
            cursor.moveToNext();
        }
        return rowList;
    }

    private KnowYourRights_fetch cursorToKnowYourRights_fetch(Cursor cursor) {
        // Each row object builds its own helper through the Context constructor, and the fields
        // are read by position.
        KnowYourRights_fetch obj = new KnowYourRights_fetch(context);
        obj.set_id(cursor.getInt(0));
        obj.setKyr_title(cursor.getString(1));
        obj.setKyr_discrp(cursor.getString(2));
        obj.setKyr_keyword(cursor.getString(3));
        return obj;
    }
}
