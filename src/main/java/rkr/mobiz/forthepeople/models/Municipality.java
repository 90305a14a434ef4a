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

public class Municipality {
	/**
	 * cursorToMunicipality reads positions 0 and 1, so keep this order.
	 */
	public String[] allColumns = { "mpy_id","mpy_name",  };

	///***Table Name***///
	public static final String TABLE = "Municipality";
	
	/**
	 * Uses allColumns, which must stay declared above; mpy_id is not unique, so duplicate ids
	 * become separate rows.
	 */
	public final String DATABASE_CREATE = "create table " + "Municipality" + "("
										+ allColumns[0] + " integer not null , "
										+ allColumns[1] + " text not null  "
										 + ");";

	// Database fields
	private SQLiteDatabase database;
	// Initializing DB
	private RKRCitizenEmpowermentSQLiteHelper dbHelper;
	Context context;
	//Fields
	 Integer mpy_id;
	 String mpy_name;
	 
	
		public Municipality(Context context) {
			this.context = context;
			// On failure dbHelper stays null and open() or close() throws NullPointerException.
			try {
				dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Leaves dbHelper null; only a value for Insert or updateRow.
		 */
		public Municipality(Integer mpy_id, String mpy_name) {
		super();
		this.mpy_id = mpy_id;
		this.mpy_name = mpy_name;
		
	}
		@Override
		public String toString() {
			return mpy_name ;
		}

		

		
		/***setters & getters***/
		public Integer getMpy_id() {
		return mpy_id;
	}

	public void setMpy_id(Integer mpy_id) {
		this.mpy_id = mpy_id;
	}

	

	public String getMpy_name() {
		return mpy_name;
	}

	public void setMpy_name(String mpy_name) {
		this.mpy_name = mpy_name;
	}

	
	
		/********				DB Operations 			********/
		/**
		 * Open the database in writable mode 
		 * @throws SQLException
		 */
		public void open()throws SQLException{
			// Required before every other database method; database is null until then.
			database = dbHelper.getWritableDatabase();
		}
		
		/**
		 * closes the DB
		 */
		public void close(){
			dbHelper.close();
		}
		
		/**
		 * Inserting into table by getting ContentValues(Values to be inserted to the table)
		 * @throws SQLException
		 * to insert to the table Municipality
		 */
		public Municipality Insert (Municipality obj)
		{
			ContentValues initialValues  = new ContentValues();
			
			// A null id breaks the not-null rule and insert returns -1.
			initialValues.put(allColumns[0], obj.getMpy_id());
			initialValues.put(allColumns[1], obj.getMpy_name());
		
			long insertId = database.insert(TABLE, null,
					initialValues);
			Log.i("InserID", "Municipality : "+insertId);
			// Reads back by the rowid insert returned, so the new row comes back even when an
			// older row has the same mpy_id.
			Cursor cursor = database.query(TABLE,
					allColumns, "rowid = " + insertId, null,
					null, null, null);
			// If nothing matches, null is returned.
			Municipality newObj = cursor.moveToFirst() ? cursorToMunicipality(cursor) : null;
			cursor.close();
			return newObj;
		}
		
		/**
		 * 	Update the table by getting  ContentValues  (Values to be updated in the table)
		 * @param obj
		 * @throws SQLException
		 * to update the table
		 */
		public Municipality updateRow(Municipality obj) {
			ContentValues initialValues = new ContentValues();
			
			initialValues.put(allColumns[0], obj.getMpy_id());
			initialValues.put(allColumns[1], obj.getMpy_name());
		
			// With no matching row nothing changes and null is returned.
			database.update(TABLE, initialValues, allColumns[0] + " = "
					+ obj.getMpy_id(), null);
			System.out.println("Municipality Row Updated with id: " +obj.getMpy_id());
			Cursor cursor = database.query(TABLE,
					allColumns, allColumns[0] + " = " + obj.getMpy_id(), null,
					null, null, null);
			Municipality newObj = cursor.moveToFirst() ? cursorToMunicipality(cursor) : null;
			cursor.close();
			return newObj;
			}

		/**
		 * Deletes the passing model from the table
		 * @param obj
		 * @throws SQLException
		 * To delete from the table
		 */
		public void deleteRow(Municipality obj) {
			database.delete(TABLE,  allColumns[0] + " = "+ obj.getMpy_id(), null);
			System.out.println("Municipality Row deleted with id: "+ obj.getMpy_id());		 
			}
		/**
		 *  To delete all rows From the table
		 */
		public void deleteAll() {
			database.delete(TABLE, null, null);
			System.out.println("Municipality table Deleted ALL");		 
			
		}
		/**
		 * query form  Municipality  table  by passing id
		 * @param Mpy_id
		 * @throws SQLException
		 * to get a specific row of the Municipality table
		 */
		public Municipality getRow(Integer Mpy_id) {
			Municipality object = null;		 
				Cursor cursor = database.query(TABLE, allColumns,
				allColumns[0] + " = " + Mpy_id, null,
				null, null, null);
				// Returns null for a missing id.
				if (cursor.moveToFirst()) {
					object = cursorToMunicipality(cursor);
					cursor.close();
				} else {
					cursor.close();
				}
			
			return object;
		}

		/**
		 * To get All rows in Municipality  table 
		 * @throws SQLException
		 */
		public List<Municipality> getAllRows() {
			List<Municipality> lstObj  = new ArrayList<Municipality>();
			Cursor cursor = database.query(TABLE,
					allColumns, null, null, null, null, null);
			// Empty table: isAfterLast is already true, so an empty list returns.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Municipality obj = cursorToMunicipality(cursor);
				lstObj.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
			return lstObj;
		}

	
		/**
		 * @param cursor
		 * @return Municipality
		 * converts cursor to Municipality  Class object
		 */
		private Municipality cursorToMunicipality(Cursor cursor) {
			Municipality obj = new Municipality(context);
			obj.setMpy_id(cursor.getInt(0));
			obj.setMpy_name(cursor.getString(1));
			
			return obj;
		}
}
