/*
 * Keeps institution contact entries in the TelephoneDirectory SQLite table, with one class serving
 * as the entry itself and as the access layer over its table. Only the Context constructor creates
 * the helper; open must then set the database before any write, read or search. Insert and
 * updateRow write through ContentValues and then re-read the row by _id, and every read goes
 * through cursorToTelephoneDirectory, which maps columns by position. search yields a cursor the
 * caller reads with getAllRows(Cursor) and closes.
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

public class TelephoneDirectory {

	public static final String TABLE = "TelephoneDirectory";

	/**
	 * Index positions here fix both the created table layout and the order
	 * cursorToTelephoneDirectory reads; index 0 is the key.
	 */
	public String[] allColumns = { "_id", "TD_inst_name", "TD_Landphone", "TD_Mobile", "TD_Address", "TD_PO", "TD_Email" };
	/**
	 * Every contact column is text and not null, so an entry missing any value, even an unused
	 * email, cannot be inserted.
	 */
	public final String DATABASE_CREATE = "create table " + TABLE + "(" + allColumns[0] + " integer primary key autoincrement , " + allColumns[1] + " text not null , "
			+ allColumns[2] + " text not null , " + allColumns[3] + " text not null , " + allColumns[4] + " text not null , " + allColumns[5] + " text not null , "
			+ allColumns[6] + " text not null   );";

	Integer _id;
	String TD_inst_name;
	String TD_Landphone;
	String TD_Mobile;
	String TD_Address;
	String TD_PO;
	String TD_Email;
	
	Context context;
	/**
	 * Set only by the Context constructor; it stays null if the helper throws or if the field
	 * constructor is used.
	 */
	private RKRCitizenEmpowermentSQLiteHelper dbHelper;

	/**
	 * Assigned by open and used unchecked by every query method.
	 */
	private SQLiteDatabase database;

	public TelephoneDirectory(Context con) {
		this.context = con;
		try {
			dbHelper = new RKRCitizenEmpowermentSQLiteHelper(con);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * _id stays null here and Insert never uses it, so the table assigns the key.
	 */
	public TelephoneDirectory(String TD_inst_name, String TD_Landphone, String TD_Mobile, String TD_Address,String TD_PO, String TD_Email) {
		this.TD_inst_name = TD_inst_name;
		this.TD_Landphone = TD_Landphone;
		this.TD_Mobile = TD_Mobile;
		this.TD_Address = TD_Address;
		this.TD_PO = TD_PO;
		this.TD_Email = TD_Email;
	}

	@Override
	public String toString() {
		// The text form shows the name and mobile number, for example "Name = Town Hall Mobile =
		// 9876543210".
		return "Name = "+TD_inst_name+" Mobile = "+TD_Mobile;
	}

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer id) {
		this._id = id;
	}

	public String getTD_inst_name() {
		return TD_inst_name;
	}

	public void setTD_inst_name(String tD_inst_name) {
		TD_inst_name = tD_inst_name;
	}

	public String getTD_Landphone() {
		return TD_Landphone;
	}

	public void setTD_Landphone(String tD_Landphone) {
		TD_Landphone = tD_Landphone;
	}

	public String getTD_Mobile() {
		return TD_Mobile;
	}

	public void setTD_Mobile(String tD_Mobile) {
		TD_Mobile = tD_Mobile;
	}

	public String getTD_Address() {
		return TD_Address;
	}

	public void setTD_Address(String tD_Address) {
		TD_Address = tD_Address;
	}

	public String getTD_PO() {
		return TD_PO;
	}

	public void setTD_PO(String tD_PO) {
		TD_PO = tD_PO;
	}

	public String getTD_Email() {
		return TD_Email;
	}

	public void setTD_Email(String tD_Email) {
		TD_Email = tD_Email;
	}

	/**
	 * Call before any other database method.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public TelephoneDirectory Insert(TelephoneDirectory obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[1], obj.getTD_inst_name());
		values.put(allColumns[2], obj.getTD_Landphone());
		values.put(allColumns[3], obj.getTD_Mobile());
		values.put(allColumns[4], obj.getTD_Address());
		values.put(allColumns[5], obj.getTD_PO());
		values.put(allColumns[6], obj.getTD_Email());
		// On a rejected row insert returns -1, so the re-read finds no _id of -1 and null comes
		// back.
		long insertId = database.insert(TABLE, null, values);
		Log.i("InserID", TABLE + " : " + insertId);
		// The returned copy carries the key the table assigned, unlike the argument.
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + insertId, null, null, null, null);
		TelephoneDirectory newObj = cursor.moveToFirst() ? cursorToTelephoneDirectory(cursor) : null;
		cursor.close();
		return newObj;
	}

	public TelephoneDirectory updateRow(TelephoneDirectory obj) {
		ContentValues values = new ContentValues();
		values.put(allColumns[0], obj.get_id());
		values.put(allColumns[1], obj.getTD_inst_name());
		values.put(allColumns[2], obj.getTD_Landphone());
		values.put(allColumns[3], obj.getTD_Mobile());
		values.put(allColumns[4], obj.getTD_Address());
		values.put(allColumns[5], obj.getTD_PO());
		values.put(allColumns[6], obj.getTD_Email());
		// Updates only the row whose key equals obj's _id; if none matches, the method returns
		// null after the empty re-read.
		database.update(TABLE, values, allColumns[0] + " = " + obj.get_id(), null);
		System.out.println(TABLE + " Row Updated with id: " + obj.get_id());
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + obj.get_id(), null, null, null, null);
		TelephoneDirectory newObj = cursor.moveToFirst() ? cursorToTelephoneDirectory(cursor) : null;
		cursor.close();
		return newObj;
	}

	public void deleteRow(TelephoneDirectory obj) {
		// Only the key of obj matters here.
		database.delete(TABLE, allColumns[0] + " = " + obj.get_id(), null);
		System.out.println(TABLE + " Row deleted with id: " + obj.get_id());
	}

	public void deleteAll() {
		// Clears every entry; the table itself remains.
		database.delete(TABLE, null, null);
		System.out.println(TABLE + " table Deleted ALL");
	}
	
	/**
	 * One prefix pattern serves five columns, and TD_PO is not searched. Matching runs only from
	 * the start of each value: the query "98" becomes "98%", which matches a TD_Mobile of
	 * "9876543210" but not "0998". The returned cursor is left open for the caller.
	 */
	public Cursor search(String query) {
		String prefix = query + "%";
		return database.rawQuery("SELECT * FROM " + TABLE + " WHERE " + allColumns[1] + " LIKE ? OR "
				+ allColumns[2] + " LIKE ? OR " + allColumns[3] + " LIKE ? OR "
				+ allColumns[4] + " LIKE ? OR " + allColumns[6] + " LIKE ? ",
				new String[] { prefix, prefix, prefix, prefix, prefix });
	}

	public List<TelephoneDirectory> getAllRows() {
		List<TelephoneDirectory> list = new ArrayList<TelephoneDirectory>();
		Cursor cursor = database.query(TABLE, allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TelephoneDirectory obj = cursorToTelephoneDirectory(cursor);
			list.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Converts rows from a cursor such as search's, always starting at its first row; the cursor
	 * is not closed here. An empty cursor gives an empty list.
	 */
	public List<TelephoneDirectory> getAllRows(Cursor cursor) {
		List<TelephoneDirectory> list = new ArrayList<TelephoneDirectory>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TelephoneDirectory obj = cursorToTelephoneDirectory(cursor);
			list.add(obj);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * Filters on the primary key, so the list holds at most one entry; a null _id makes the
	 * condition _id = null and gives an empty list.
	 */
	public  List<TelephoneDirectory> getAllRows(Integer _id) {
		List<TelephoneDirectory> list = new ArrayList<TelephoneDirectory>();
		Cursor cursor = database.query(TABLE, allColumns, allColumns[0] + " = " + _id, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TelephoneDirectory obj = cursorToTelephoneDirectory(cursor);
			list.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Positions 0 to 6 line up with allColumns and with the table's own order, so it also reads
	 * SELECT * cursors correctly.
	 */
	private TelephoneDirectory cursorToTelephoneDirectory(Cursor cursor) {
		TelephoneDirectory obj = new TelephoneDirectory(context);
		obj.set_id(cursor.getInt(0));
		obj.setTD_inst_name(cursor.getString(1));
		obj.setTD_Landphone(cursor.getString(2));
		obj.setTD_Mobile(cursor.getString(3));
		obj.setTD_Address(cursor.getString(4));
		obj.setTD_PO(cursor.getString(5));
		obj.setTD_Email(cursor.getString(6));
		return obj;
	}

}
