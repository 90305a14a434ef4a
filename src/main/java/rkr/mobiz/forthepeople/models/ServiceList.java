/*
 * Stores and retrieves rows of the ServiceList SQLite table, with one class acting as both the
 * record (one field per column) and the data-access object that holds the helper and the open
 * database. An instance built from a Context gets the helper, and open must run before any insert,
 * update, delete, query or search, since each of these uses the database that open sets. Writes
 * re-read the affected row by _id and rebuild it through cursorToServiceList, which maps cursor
 * columns by position in allColumns order. search returns a live cursor that getAllRows(Cursor)
 * turns into a list.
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

public class ServiceList {

	public static final String TABLE = "ServiceList";

	/**
	 * The order here is the order of the created table and of the positions cursorToServiceList
	 * reads, with index 0 as the key, so reordering it shifts every mapped value.
	 */
	public String[] allColumns = { "_id", "CerCat", "SubCat", "ser_title", "ser_requirement", "ser_fee", "ser_keyword" };
	/**
	 * Built from allColumns, so the table's columns follow the array order; _id autoincrements and
	 * every other column is not null, so an insert carrying a null value is rejected.
	 */
	public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0]
			+ " integer primary key autoincrement , " + allColumns[1] + " integer not null , " + allColumns[2]
			+ " integer not null , " + allColumns[3] + " text not null , " + allColumns[4] + " text not null , "
			+ allColumns[5] + " text not null , " + allColumns[6] + " text not null  );";

	Integer _id;
	Integer CerCat;
	Integer SubCat;
	String ser_title;
	String ser_requirement;
	String ser_fee;
	String ser_keyword;
	

	/**
	 * Only the Context constructor sets the context and helper; an instance built from field
	 * values serves only as a record.
	 */
	Context context;
	private RKRCitizenEmpowermentSQLiteHelper dbHelper;

	/**
	 * Null until open runs, and every query method uses it without checking.
	 */
	private SQLiteDatabase database;

	public ServiceList(Context con) {
		this.context = con;
		try {
			dbHelper = new RKRCitizenEmpowermentSQLiteHelper(con);
		} catch (PackageManager.NameNotFoundException e) {
			// The error is only printed, and dbHelper stays null.
			e.printStackTrace();
		}
	}

	/**
	 * Leaves _id null; Insert never reads _id and lets the table assign it.
	 */
	public ServiceList(Integer CerCat, Integer SubCat, String ser_title, String ser_requirement,String ser_fee, String ser_keyword){
		this.CerCat = CerCat;
		this.SubCat = SubCat;
		this.ser_title = ser_title;
		this.ser_requirement = ser_requirement;
		this.ser_fee = ser_fee;
		this.ser_keyword = ser_keyword;
	}

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public Integer getSubCat() {
		return SubCat;
	}

	public void setSubCat(Integer subCat) {
		SubCat = subCat;
	}

	public Integer getCerCat() {
		return CerCat;
	}

	public void setCerCat(Integer cerCat) {
		CerCat = cerCat;
	}

	public String getSer_title() {
		return ser_title;
	}

	public void setSer_title(String ser_title) {
		this.ser_title = ser_title;
	}

	public String getSer_requirement() {
		return ser_requirement;
	}

	public void setSer_requirement(String ser_requirement) {
		this.ser_requirement = ser_requirement;
	}

	public String getSer_fee() {
		return ser_fee;
	}

	public void setSer_fee(String ser_fee) {
		this.ser_fee = ser_fee;
	}

	public String getSer_keyword() {
		return ser_keyword;
	}

	public void setSer_keyword(String ser_keyword) {
		this.ser_keyword = ser_keyword;
	}

	/**
	 * The title alone is the text form of a record.
	 */
	@Override
	public String toString() {
		return ser_title;
	}

	/**
	 * Must precede every read or write, because they all go through the database this sets.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper that owns the connection; call open again before further queries.
	 */
	public void close() {
		dbHelper.close();
	}

	public ServiceList Insert(ServiceList obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[1], obj.getCerCat());
		values.put(allColumns[2], obj.getSubCat());
		values.put(allColumns[3], obj.getSer_title());
		values.put(allColumns[4], obj.getSer_requirement());
		values.put(allColumns[5], obj.getSer_fee());
		values.put(allColumns[6], obj.getSer_keyword());
		// insert returns -1 when the row is rejected, for example a null title under the not null
		// rule, so the query below looks for _id = -1, finds nothing, and the method returns null.
		long insertId = database.insert(TABLE, null, values);
		Log.i("InserID", TABLE + " : " + insertId);
		// Re-reading returns the stored record with its assigned key: an insertId of 7 yields a
		// copy whose get_id() is 7.
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
		ServiceList newObj = cursor.moveToFirst() ? cursorToServiceList(cursor) : null;
		cursor.close();
		return newObj;
	}

	public ServiceList updateRow(ServiceList obj) {
		ContentValues values = new ContentValues();
		// _id is written back with its own value, so the key does not change.
		values.put(allColumns[0], obj.get_id());
		values.put(allColumns[1], obj.getCerCat());
		values.put(allColumns[2], obj.getSubCat());
		values.put(allColumns[3], obj.getSer_title());
		values.put(allColumns[4], obj.getSer_requirement());
		values.put(allColumns[5], obj.getSer_fee());
		values.put(allColumns[6], obj.getSer_keyword());
		// Matches by primary key, so at most one row changes; with no such _id nothing changes and
		// the re-read below returns null.
		database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
		System.out.println(TABLE + " Row Updated with id: " + obj.get_id());
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
		ServiceList newObj = cursor.moveToFirst() ? cursorToServiceList(cursor) : null;
		cursor.close();
		return newObj;
	}

	/**
	 * Only obj's _id is used, and an unknown id deletes nothing.
	 */
	public void deleteRow(ServiceList obj) {
		database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
		System.out.println(TABLE + " Row deleted with id: " + obj.get_id());
	}

	/**
	 * Removes every row but keeps the table.
	 */
	public void deleteAll() {
		database.delete(TABLE, null, null);
		System.out.println(TABLE + " table Deleted ALL");
	}

	/**
	 * Returns null when no row has this _id.
	 */
	public ServiceList getRow(Integer _id) {
		ServiceList obj = null;
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + _id, null, null, null, null);
		if (cursor.moveToFirst()) {
			obj = cursorToServiceList(cursor);
		}
		cursor.close();
		return obj;
	}

	/**
	 * SubCat and ser_title match from the start, ser_keyword anywhere: a query of "12" gives "12%"
	 * and "%12%". LIKE compares the integer SubCat as text, so SubCat 120 matches as well. The
	 * cursor stays open for the caller to read with getAllRows(Cursor) and then close.
	 */
	public Cursor search(String query) {
		return database.rawQuery("SELECT * FROM " + TABLE + " WHERE " + allColumns[2] + " LIKE ? OR "
				+ allColumns[3] + " LIKE ? OR " + allColumns[6] + " LIKE ? ",
				new String[] { query + "%", query + "%", "%" + query + "%" });
	}

	
	/**
	 * Starts from the first row whatever the cursor's position, and leaves the cursor open for its
	 * owner. On an empty cursor isAfterLast is already true, so the list is empty.
	 */
	public List<ServiceList> getAllRows(Cursor cursor) {
		List<ServiceList> list = new ArrayList<ServiceList>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ServiceList obj = cursorToServiceList(cursor);
			list.add(obj);
			cursor.moveToNext();
		}
		return list;
	}
	
	/**
	 * Exact match on SubCat, unlike search; a null argument makes the condition SubCat = null,
	 * which is never true, so the list is empty.
	 */
	public List<ServiceList> getAllRows(Integer SubCat) {
		List<ServiceList> list = new ArrayList<ServiceList>();
		Cursor cursor = database.query(TABLE, allColumns, allColumns[2] + " = " + SubCat, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ServiceList obj = cursorToServiceList(cursor);
			list.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public List<ServiceList> getAllRows() {
		List<ServiceList> list = new ArrayList<ServiceList>();
		Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ServiceList obj = cursorToServiceList(cursor);
			list.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Reads by position, which works both for the allColumns queries and for search's SELECT *,
	 * because the table was created in allColumns order. Each record is built with the Context
	 * constructor, so it gets its own helper.
	 */
	private ServiceList cursorToServiceList(Cursor cursor) {
		ServiceList obj = new ServiceList(context);
		obj.set_id(cursor.getInt(0));
		obj.setCerCat(cursor.getInt(1));
		obj.setSubCat(cursor.getInt(2));
		obj.setSer_title(cursor.getString(3));
		obj.setSer_requirement(cursor.getString(4));
		obj.setSer_fee(cursor.getString(5));
		obj.setSer_keyword(cursor.getString(6));
		return obj;
	}
	
}
