/*
 * Stores rows that pair an SB_id and SB_name with a CC_id in a local SQLite table, and the same
 * class is the row object. An instance made from a Context owns a helper and needs open before any
 * read or write and close after; an instance made from the three values only carries data for
 * Insert or updateRow. Reads select allColumns and convert each row through cursorToServSubCat by
 * column position. getAllRows(CC_id) filters on the CC_id column, which ServiceCat also stores,
 * and getAllRows() returns the whole table in no requested order.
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

public class ServSubCat {
	
	public static final String TABLE = "ServSubCat";
	
	/**
	 * These positions are the cursor indexes read in cursorToServSubCat, so reordering the names
	 * breaks that mapping and the schema below.
	 */
	public String[] allColumns = {"_id", "SB_id", "SB_name",
			"CC_id"};
	
	
	public final String DATABASE_CREATE = "create table "+TABLE+"("+ allColumns[0] + " integer primary key autoincrement" // will use autoincrement
			+ " , "+ allColumns[1] +" integer not null" 
			+ " , "+ allColumns[2] +" text not null" 
			+ " , "+ allColumns[3] +" integer not null" 

			+"  );";
	
	/**
	 * _id is null until the row is inserted and re-read; each of the other three fields holds one
	 * column.
	 */
	Integer _id;
	Integer SB_id;
	String SB_name;
	Integer CC_id;

	Context context;
	
	private SQLiteDatabase database;
	private RKRCitizenEmpowermentSQLiteHelper dbHelper;
	
	/**
	 * If the helper's package lookup fails, the stack trace is printed and dbHelper stays null.
	 */
	public ServSubCat(Context context){
		this.context = context;
		try {
			dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	public ServSubCat(Integer SB_id,String SB_name, Integer CC_id){
		this.SB_id = SB_id;
		this.SB_name = SB_name;
		this.CC_id = CC_id;
	}

	
	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	
	public Integer getCC_id() {
		return CC_id;
	}

	public void setCC_id(Integer CC_id) {
		this.CC_id = CC_id;
	}

	public Integer getSB_id() {
		return SB_id;
	}

	public void setSB_id(Integer SB_id) {
		this.SB_id = SB_id;
	}
	public String getSB_name() {
		return SB_name;
	}

	public void setSB_name(String SB_name) {
		this.SB_name = SB_name;
	}
	
	public String toString(){
		return SB_name;
	}
	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}


	/**
	 * _id is left for SQLite to assign, and the inserted row is re-read so the result holds it. A
	 * failed insert returns -1, and the read-back then returns null.
	 */
	public ServSubCat Insert(ServSubCat obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[1], obj.getSB_id());
		values.put(allColumns[2], obj.getSB_name());
		values.put(allColumns[3], obj.getCC_id());
		long insertId = database.insert(TABLE, null, values);

		Log.i("InserID", "ServSubCat : "+insertId);

		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = "+insertId, null, null, null, null);
		ServSubCat newObj = cursor.moveToFirst() ? cursorToServSubCat(cursor) : null;
		cursor.close();
		return newObj;
	}


	/**
	 * The key is unchanged because _id is written with its own value. A null _id gives "_id =
	 * null", which matches no row, so nothing changes and null is returned.
	 */
	public ServSubCat updateRow(ServSubCat obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[0], obj.get_id());
		values.put(allColumns[1], obj.getSB_id());
		values.put(allColumns[2], obj.getSB_name());
		values.put(allColumns[3], obj.getCC_id());
		database.update(TABLE, values, allColumns[0] + " = "+ obj.get_id(), null);
		System.out.println("ServSubCat Row Updated with id: " + obj.get_id());
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = "+ obj.get_id(), null, null, null, null);
		ServSubCat newObj = cursor.moveToFirst() ? cursorToServSubCat(cursor) : null;
		cursor.close();
		return newObj;
	}


	public void deleteRow(ServSubCat obj) {
		database.delete(TABLE, allColumns[0] + " = "+ obj.get_id(), null);
		System.out.println("ServSubCat Row deleted with id: " + obj.get_id());
	}

	public void deleteAll() {
		database.delete(TABLE, null, null);
		System.out.println("ServSubCat table Deleted ALL");
	}

	
	public ServSubCat getRow(Integer _id) {
		ServSubCat cat = null;
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = "+ _id, null, null, null, null);

		if (cursor.moveToFirst()) { // Cursor is not empty
			cat = cursorToServSubCat(cursor);
		}
		cursor.close();
		return cat;
	}



	public List<ServSubCat> getAllRows(Integer CC_id) {
		List<ServSubCat> all_cats = new ArrayList<ServSubCat>();

		// CC_id is placed into the where text, so 4 gives "CC_id = 4". A null CC_id gives "CC_id =
		// null", which matches nothing, so the list comes back empty.
		Cursor cursor = database.query(TABLE, allColumns, allColumns[3] + " = " + CC_id, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ServSubCat obj = cursorToServSubCat(cursor);

			all_cats.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return all_cats;
	}

	public List<ServSubCat> getAllRows() {
		List<ServSubCat> all_cats = new ArrayList<ServSubCat>();

		Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ServSubCat obj = cursorToServSubCat(cursor);

			all_cats.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return all_cats;
	}


	private ServSubCat cursorToServSubCat(Cursor cursor) {
		// Positions 0 to 3 hold because each query passes allColumns as its projection. The result
		// gets a fresh, unopened helper.
		ServSubCat obj = new ServSubCat(context);
		obj.set_id(cursor.getInt(0));
		obj.setSB_id(cursor.getInt(1));
		obj.setSB_name(cursor.getString(2));
		obj.setCC_id(cursor.getInt(3));

		return obj;
	}


}
