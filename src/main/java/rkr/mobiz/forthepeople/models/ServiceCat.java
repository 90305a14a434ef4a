/*
 * Stores rows of a CC_id and a CC_name in a local SQLite table, and the same class acts as the row
 * object. An instance built from a Context owns a helper and needs open before its reads and
 * writes and close after them; an instance built from values only carries data. All reads select
 * allColumns and go through cursorToServiceCat, which maps columns by position, and getAllRows
 * returns every row with no order requested. The helper's onCreate runs DATABASE_CREATE, and its
 * onUpgrade drops the table by its TABLE name.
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

public class ServiceCat {
	
	public static final String TABLE = "ServiceCat";
	
	public String[] allColumns = {"_id", "CC_id", "CC_name"};
	
	
	/**
	 * Both data columns are not null, so inserting an object whose CC_id or CC_name is null fails.
	 */
	public final String DATABASE_CREATE = "create table "+TABLE+"("+ allColumns[0] + " integer primary key autoincrement" // will use autoincrement
			+ " , "+ allColumns[1] +" integer not null" 
			+ " , "+ allColumns[2] +" text not null"

			+"  );";
	
	/**
	 * _id is null until a row has been inserted and read back.
	 */
	Integer _id;
	Integer CC_id;
	String CC_name;

	Context context;
	
	private SQLiteDatabase database;
	private RKRCitizenEmpowermentSQLiteHelper dbHelper;
	
	public ServiceCat(Context context){
		this.context = context;
		try {
			dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * No context or helper is set here, so this object is passed to Insert or updateRow of an
	 * opened instance rather than opened itself.
	 */
	public ServiceCat(Integer CC_id,String CC_name){
		this.CC_id = CC_id;
		this.CC_name = CC_name;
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

	public String getCC_name() {
		return CC_name;
	}

	public void setCC_name(String CC_name) {
		this.CC_name = CC_name;
	}
	
	public String toString(){
		return CC_name;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}

	
	/**
	 * _id is assigned by SQLite and picked up by re-reading the row. insert returns -1 on failure,
	 * and the read-back then returns null.
	 */
	public ServiceCat Insert(ServiceCat obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[1], obj.getCC_id());
		values.put(allColumns[2], obj.getCC_name());
		long insertId = database.insert(TABLE, null, values);

		Log.i("InserID","ServiceCat : "+insertId);

		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = "+insertId, null, null, null, null);
		ServiceCat newObj = cursor.moveToFirst() ? cursorToServiceCat(cursor) : null;
		cursor.close();
		return newObj;
	}


	/**
	 * _id is written with its own value, which keeps the key. If no row has that _id, or it is
	 * null, nothing is updated and null is returned.
	 */
	public ServiceCat updateRow(ServiceCat obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[0], obj.get_id());
		values.put(allColumns[1], obj.getCC_id());
		values.put(allColumns[2], obj.getCC_name());
		database.update(TABLE, values, allColumns[0] + " = "+ obj.get_id(), null);
		System.out.println("ServiceCat Row Updated with id: " + obj.get_id());
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = "+ obj.get_id(), null, null, null, null);
		ServiceCat newObj = cursor.moveToFirst() ? cursorToServiceCat(cursor) : null;
		cursor.close();
		return newObj;
	}


	public void deleteRow(ServiceCat obj) {
		database.delete(TABLE, allColumns[0] + " = "+ obj.get_id(), null);
		System.out.println("ServiceCat Row deleted with id: " + obj.get_id());
	}

	/**
	 * A null where clause deletes every row.
	 */
	public void deleteAll() {
		database.delete(TABLE, null, null);
		System.out.println("ServiceCat table Deleted ALL");
	}

	
	public ServiceCat getRow(Integer _id) {
		ServiceCat cat = null;
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = "+ _id, null, null, null, null);

		if (cursor.moveToFirst()) { // Cursor is not empty
			cat = cursorToServiceCat(cursor);
		}
		cursor.close();
		return cat;
	}

	
	/**
	 * An empty table leaves the cursor after last at once, so the list comes back empty.
	 */
	public List<ServiceCat> getAllRows() {
		List<ServiceCat> all_cats = new ArrayList<ServiceCat>();

		Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ServiceCat obj = cursorToServiceCat(cursor);

			all_cats.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return all_cats;
	}


	private ServiceCat cursorToServiceCat(Cursor cursor) {
		ServiceCat obj = new ServiceCat(context);
		obj.set_id(cursor.getInt(0));
		obj.setCC_id(cursor.getInt(1));
		obj.setCC_name(cursor.getString(2));

		return obj;
	}


}
