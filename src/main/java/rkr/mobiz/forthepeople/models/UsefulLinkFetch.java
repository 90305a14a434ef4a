/*
 * Holds titled links in the UsefulLinkFetch SQLite table, with one class serving as both the link
 * record and the code that stores and lists it. Only an instance created from a Context gets the
 * helper; open must set the database before insert, update, delete or listing. Each write re-reads
 * the row by _id, and every read goes through cursorToUsefulLinkFetch, which maps the three
 * columns by position.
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

public class UsefulLinkFetch {

	public static final String TABLE = "UsefulLinkFetch";

	/**
	 * Order fixes the table layout and the positions read back, with index 0 as the key.
	 */
	public String[] allColumns = { "_id", "usefullink_title", "usefullink_link" };
	/**
	 * Both text columns are not null, so a link without a title or address is rejected on insert.
	 */
	public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0]
			+ " integer primary key autoincrement , " + allColumns[1] + " text not null , " + allColumns[2]
			+ " text not null  );";

	Integer _id;
	String usefullink_title;
	String usefullink_link;

	Context context;
	/**
	 * Null when the field constructor built the instance, which is then only a record.
	 */
	private RKRCitizenEmpowermentSQLiteHelper dbHelper;

	private SQLiteDatabase database;

	public UsefulLinkFetch(Context con) {
		this.context = con;
		try {
			dbHelper = new RKRCitizenEmpowermentSQLiteHelper(con);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}




	/**
	 * No _id is set; the table assigns one on insert.
	 */
	public UsefulLinkFetch(String usefullink_title, String usefullink_link) {
		this.usefullink_title = usefullink_title;
		this.usefullink_link = usefullink_link;
	}




	public Integer get_id() {
		return _id;
	}




	public void set_id(Integer _id) {
		this._id = _id;
	}




	public String getUsefullink_title() {
		return usefullink_title;
	}




	public void setUsefullink_title(String usefullink_title) {
		this.usefullink_title = usefullink_title;
	}




	public String getUsefullink_link() {
		return usefullink_link;
	}




	public void setUsefullink_link(String usefullink_link) {
		this.usefullink_link = usefullink_link;
	}

	
	@Override
	public String toString(){
		return usefullink_title;
	}




	/**
	 * Required first, since every database method uses the connection set here.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public UsefulLinkFetch Insert(UsefulLinkFetch obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[1], obj.getUsefullink_title());
		values.put(allColumns[2], obj.getUsefullink_link());
		// insert gives -1 on failure, so the query for _id = -1 below finds nothing and the method
		// returns null.
		long insertId = database.insert(TABLE, null, values);
		Log.i("InserID", TABLE + " : " + insertId);
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
		UsefulLinkFetch newObj = cursor.moveToFirst() ? cursorToUsefulLinkFetch(cursor) : null;
		cursor.close();
		return newObj;
	}

	public UsefulLinkFetch updateRow(UsefulLinkFetch obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[0], obj.get_id());
		values.put(allColumns[1], obj.getUsefullink_title());
		values.put(allColumns[2], obj.getUsefullink_link());
		// Keyed on _id, so at most one row changes; an unknown key changes none and the method
		// returns null.
		database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
		System.out.println(TABLE + " Row Updated with id: " + obj.get_id());
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
		UsefulLinkFetch newObj = cursor.moveToFirst() ? cursorToUsefulLinkFetch(cursor) : null;
		cursor.close();
		return newObj;
	}

	public void deleteRow(UsefulLinkFetch obj) {
		// Removes by key only; the other fields of obj are not used.
		database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
		System.out.println(TABLE + " Row deleted with id: " + obj.get_id());
	}

	public void deleteAll() {
		// Deletes every link but keeps the table.
		database.delete(TABLE, null, null);
		System.out.println(TABLE + " table Deleted ALL");
	}
	

	public List<UsefulLinkFetch> getAllRows() {
		List<UsefulLinkFetch> list = new ArrayList<UsefulLinkFetch>();
		// With no rows, isAfterLast is true right after moveToFirst, so the list comes back empty.
		Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UsefulLinkFetch obj = cursorToUsefulLinkFetch(cursor);
			list.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}


	/**
	 * Reads positions 0 to 2 in allColumns order and builds each record with the Context
	 * constructor, giving it its own helper.
	 */
	private UsefulLinkFetch cursorToUsefulLinkFetch(Cursor cursor) {
		UsefulLinkFetch obj = new UsefulLinkFetch(context);
		obj.set_id(cursor.getInt(0));
		obj.setUsefullink_title(cursor.getString(1));
		obj.setUsefullink_link(cursor.getString(2));
		return obj;
	}

}
