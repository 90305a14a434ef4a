/*
 * Stores summary records in a SQLite table of 21 columns and turns each row back into an instance
 * of this same class. An instance built with a Context works as the table accessor: open() gets a
 * writable database from the helper, then Insert, updateRow, deleteRow, deleteAll and getAllRows
 * run against it, and close() releases it through the helper. An instance built with the
 * twenty-string constructor has no database of its own and serves as the value passed into those
 * calls. The column names, their positions and the create statement all come from allColumns, so
 * its order ties the schema, the queries and the cursor reads together.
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

public class MunicipalitySummary {
	/**
	 * Order matters: index 0 is the key and indexes 1 to 20 match the AM_ fields. DATABASE_CREATE,
	 * the ContentValues keys and the cursor positions in cursorToMunicipalitySummary all use these
	 * indexes, so inserting or moving a name shifts every one of them.
	 */
	public String[] allColumns = { "_id","AM_established","AM_grade","AM_villages","AM_taluk","AM_district","AM_lokasabha","AM_area","AM_female_population","AM_male_population","AM_castfemale_population","AM_castmale_population",
									"AM_tribefemale_population","AM_tribemale_population","AM_ward","AM_north_border","AM_south_border","AM_east_border","AM_west_border","AM_history","AM_image",  };

	///***Table Name***///
	public static final String TABLE = "MunicipalitySummary";
	
	/**
	 * Built from allColumns when an instance is created, which works because field initializers
	 * run in declaration order and allColumns comes first. The table name is written out here
	 * instead of using TABLE, so a rename must change both. Declaring _id as integer primary key
	 * makes it the rowid alias, which is why Insert can read back by _id using the rowid that
	 * insert returns. Every other column is text not null, and the last entry has no trailing
	 * comma.
	 */
	public final String DATABASE_CREATE = "create table " + "MunicipalitySummary" + "("
										+ allColumns[0] + " integer primary key autoincrement , "
										+ allColumns[1] + " text not null  , "
										+ allColumns[2] + " text not null  , "
										+ allColumns[3] + " text not null  , "
										+ allColumns[4] + " text not null  , "
										+ allColumns[5] + " text not null  , "
										+ allColumns[6] + " text not null  , "
										+ allColumns[7] + " text not null  , "
										+ allColumns[8] + " text not null  , "
										+ allColumns[9] + " text not null  , "
										+ allColumns[10] + " text not null  , "
										+ allColumns[11] + " text not null  , "
										+ allColumns[12] + " text not null  , "
										+ allColumns[13] + " text not null  , "
										+ allColumns[14] + " text not null  , "
										+ allColumns[15] + " text not null  , "
										+ allColumns[16] + " text not null  , "
										+ allColumns[17] + " text not null  , "
										+ allColumns[18] + " text not null  , "
										+ allColumns[19] + " text not null  , "
										+ allColumns[20] + " text not null   "
										+ ");";

	// Database fields
	private SQLiteDatabase database;
	// Initializing DB
	private RKRCitizenEmpowermentSQLiteHelper dbHelper;
	/**
	 * Kept so that cursorToMunicipalitySummary can build each result through the Context
	 * constructor.
	 */
	Context context;
	//Fields
	 Integer _id;
	 String AM_established;
	 String AM_grade;
	 String AM_villages;
	 String AM_taluk;
	 String AM_district;
	 String AM_lokasabha;
	 String AM_area;
	 String AM_female_population;
	 String AM_male_population;
	 String AM_castfemale_population;
	 String AM_castmale_population;
	 String AM_tribefemale_population;
	 String AM_tribemale_population;
	 String AM_ward;
	 String AM_north_border;
	 String AM_south_border;
	 String AM_east_border;
	 String AM_west_border;
	 String AM_history;
	 String AM_image;
	 
	 
		/**
		 * Accessor constructor: creates a database helper for the context. If the helper throws
		 * NameNotFoundException, the exception is only printed and dbHelper stays null. No
		 * database is opened until open() is called.
		 */
		public MunicipalitySummary(Context context) {
			this.context = context;
			try {
				dbHelper = new RKRCitizenEmpowermentSQLiteHelper(context);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Value constructor: fills the twenty AM_ fields and leaves _id, context, dbHelper and
		 * database null, so the object carries data but cannot run database operations itself.
		 * Insert ignores _id, but updateRow and deleteRow select by it, so set it with set_id
		 * before calling them.
		 */
		public MunicipalitySummary(String aM_established, String aM_grade,
				String aM_villages, String aM_taluk, String aM_district,
				String aM_lokasabha, String aM_area,
				String aM_female_population, String aM_male_population,
				String aM_castfemale_population, String aM_castmale_population,
				String aM_tribefemale_population,
				String aM_tribemale_population, String aM_ward,
				String aM_north_border, String aM_south_border,
				String aM_east_border, String aM_west_border, String aM_history,
				String aM_image) {
			super();
			AM_established = aM_established;
			AM_grade = aM_grade;
			AM_villages = aM_villages;
			AM_taluk = aM_taluk;
			AM_district = aM_district;
			AM_lokasabha = aM_lokasabha;
			AM_area = aM_area;
			AM_female_population = aM_female_population;
			AM_male_population = aM_male_population;
			AM_castfemale_population = aM_castfemale_population;
			AM_castmale_population = aM_castmale_population;
			AM_tribefemale_population = aM_tribefemale_population;
			AM_tribemale_population = aM_tribemale_population;
			AM_ward = aM_ward;
			AM_north_border = aM_north_border;
			AM_south_border = aM_south_border;
			AM_east_border = aM_east_border;
			AM_west_border = aM_west_border;
			AM_history = aM_history;
			AM_image = aM_image;
		}

		
		/***setters & getters***/
		public Integer get_id() {
			return _id;
		}

		public void set_id(Integer _id) {
			this._id = _id;
		}

		public String getAM_established() {
			return AM_established;
		}

		public void setAM_established(String aM_established) {
			AM_established = aM_established;
		}

		public String getAM_grade() {
			return AM_grade;
		}

		public void setAM_grade(String aM_grade) {
			AM_grade = aM_grade;
		}

		public String getAM_villages() {
			return AM_villages;
		}

		public void setAM_villages(String aM_villages) {
			AM_villages = aM_villages;
		}

		public String getAM_taluk() {
			return AM_taluk;
		}

		public void setAM_taluk(String aM_taluk) {
			AM_taluk = aM_taluk;
		}

		public String getAM_district() {
			return AM_district;
		}

		public void setAM_district(String aM_district) {
			AM_district = aM_district;
		}

		public String getAM_lokasabha() {
			return AM_lokasabha;
		}

		public void setAM_lokasabha(String aM_lokasabha) {
			AM_lokasabha = aM_lokasabha;
		}

		public String getAM_area() {
			return AM_area;
		}

		public void setAM_area(String aM_area) {
			AM_area = aM_area;
		}

		public String getAM_female_population() {
			return AM_female_population;
		}

		public void setAM_female_population(String aM_female_population) {
			AM_female_population = aM_female_population;
		}

		public String getAM_male_population() {
			return AM_male_population;
		}

		public void setAM_male_population(String aM_male_population) {
			AM_male_population = aM_male_population;
		}

		public String getAM_castfemale_population() {
			return AM_castfemale_population;
		}

		public void setAM_castfemale_population(String aM_castfemale_population) {
			AM_castfemale_population = aM_castfemale_population;
		}

		public String getAM_castmale_population() {
			return AM_castmale_population;
		}

		public void setAM_castmale_population(String aM_castmale_population) {
			AM_castmale_population = aM_castmale_population;
		}

		public String getAM_tribefemale_population() {
			return AM_tribefemale_population;
		}

		public void setAM_tribefemale_population(String aM_tribefemale_population) {
			AM_tribefemale_population = aM_tribefemale_population;
		}

		public String getAM_tribemale_population() {
			return AM_tribemale_population;
		}

		public void setAM_tribemale_population(String aM_tribemale_population) {
			AM_tribemale_population = aM_tribemale_population;
		}

		public String getAM_ward() {
			return AM_ward;
		}

		public void setAM_ward(String aM_ward) {
			AM_ward = aM_ward;
		}

		public String getAM_north_border() {
			return AM_north_border;
		}

		public void setAM_north_border(String aM_north_border) {
			AM_north_border = aM_north_border;
		}

		public String getAM_south_border() {
			return AM_south_border;
		}

		public void setAM_south_border(String aM_south_border) {
			AM_south_border = aM_south_border;
		}

		public String getAM_east_border() {
			return AM_east_border;
		}

		public void setAM_east_border(String aM_east_border) {
			AM_east_border = aM_east_border;
		}

		public String getAM_west_border() {
			return AM_west_border;
		}

		public void setAM_west_border(String aM_west_border) {
			AM_west_border = aM_west_border;
		}

		public String getAM_history() {
			return AM_history;
		}

		public void setAM_history(String aM_history) {
			AM_history = aM_history;
		}

		public String getAM_image() {
			return AM_image;
		}

		public void setAM_image(String aM_image) {
			AM_image = aM_image;
		}

		
		
	
		/********				DB Operations 			********/
		/**
		 * Open the database in writable mode 
		 * @throws SQLException
		 */
		public void open()throws SQLException{
			// Must run before any other database method on this instance, because each of them
			// uses database, which is null until this line assigns it.
			database = dbHelper.getWritableDatabase();
		}
		
		/**
		 * closes the DB
		 */
		public void close(){
			// Closing goes through the helper, and the database field is not reset here.
			dbHelper.close();
		}
		
		/**
		 * Inserting into table by getting ContentValues(Values to be inserted to the table)
		 * @throws SQLException
		 * to insert to the table MunicipalitySummary
		 */
		public MunicipalitySummary Insert (MunicipalitySummary obj)
		{
			// Copies columns 1 to 20 from obj. A getter that returns null breaks a not null
			// constraint, and SQLiteDatabase.insert then returns -1 instead of throwing.
			ContentValues initialValues  = new ContentValues();
			
			// _id is left to autoincrement
			initialValues.put(allColumns[1], obj.getAM_established());
			initialValues.put(allColumns[2], obj.getAM_grade());
			initialValues.put(allColumns[3], obj.getAM_villages());
			initialValues.put(allColumns[4], obj.getAM_taluk());
			initialValues.put(allColumns[5], obj.getAM_district());
			initialValues.put(allColumns[6], obj.getAM_lokasabha());
			initialValues.put(allColumns[7], obj.getAM_area());
			initialValues.put(allColumns[8], obj.getAM_female_population());
			initialValues.put(allColumns[9], obj.getAM_male_population());
			initialValues.put(allColumns[10], obj.getAM_castfemale_population());
			initialValues.put(allColumns[11], obj.getAM_castmale_population());
			initialValues.put(allColumns[12], obj.getAM_tribefemale_population());
			initialValues.put(allColumns[13], obj.getAM_tribemale_population());
			initialValues.put(allColumns[14], obj.getAM_ward());
			initialValues.put(allColumns[15], obj.getAM_north_border());
			initialValues.put(allColumns[16], obj.getAM_south_border());
			initialValues.put(allColumns[17], obj.getAM_east_border());
			initialValues.put(allColumns[18], obj.getAM_west_border());
			initialValues.put(allColumns[19], obj.getAM_history());
			initialValues.put(allColumns[20], obj.getAM_image());
			
			
			
		
			// insertId is the new row's rowid, which equals its _id because _id aliases the rowid.
			long insertId = database.insert(TABLE, null,
					initialValues);
			// Logs -1 when the insert failed.
			Log.i("InserID", "MunicipalitySummary : "+insertId);
			// Reads back by the new rowid: the third row of a fresh table gets insertId 3, filter
			// "_id = 3". When insert returned -1, nothing matches and null is returned.
			Cursor cursor = database.query(TABLE,
					allColumns, allColumns[0] + " = " +
					insertId, null,
					null, null, null);
			// moveToFirst guards against an empty result, and the cursor is closed on both paths
			// before returning.
			MunicipalitySummary newObj = cursor.moveToFirst() ? cursorToMunicipalitySummary(cursor) : null;
			cursor.close();
			return newObj;
		}
		
		/**
		 * 	Update the table by getting  ContentValues  (Values to be updated in the table)
		 * @param obj
		 * @throws SQLException
		 * to update the table
		 */
		public MunicipalitySummary updateRow(MunicipalitySummary obj) {
			// Writes all 21 columns to the row whose _id equals obj's id. The returned object is a
			// fresh read of that row, not obj itself.
			ContentValues initialValues = new ContentValues();
			
			// Putting _id back under its own key leaves the key unchanged, because the filter
			// below selects the row that already has that same value.
			initialValues.put(allColumns[0], obj.get_id());
			initialValues.put(allColumns[1], obj.getAM_established());
			initialValues.put(allColumns[2], obj.getAM_grade());
			initialValues.put(allColumns[3], obj.getAM_villages());
			initialValues.put(allColumns[4], obj.getAM_taluk());
			initialValues.put(allColumns[5], obj.getAM_district());
			initialValues.put(allColumns[6], obj.getAM_lokasabha());
			initialValues.put(allColumns[7], obj.getAM_area());
			initialValues.put(allColumns[8], obj.getAM_female_population());
			initialValues.put(allColumns[9], obj.getAM_male_population());
			initialValues.put(allColumns[10], obj.getAM_castfemale_population());
			initialValues.put(allColumns[11], obj.getAM_castmale_population());
			initialValues.put(allColumns[12], obj.getAM_tribefemale_population());
			initialValues.put(allColumns[13], obj.getAM_tribemale_population());
			initialValues.put(allColumns[14], obj.getAM_ward());
			initialValues.put(allColumns[15], obj.getAM_north_border());
			initialValues.put(allColumns[16], obj.getAM_south_border());
			initialValues.put(allColumns[17], obj.getAM_east_border());
			initialValues.put(allColumns[18], obj.getAM_west_border());
			initialValues.put(allColumns[19], obj.getAM_history());
			initialValues.put(allColumns[20], obj.getAM_image());
			
		
			// The filter is built by joining strings with the Integer. A null id becomes "_id =
			// null", which SQL matches to no row, so nothing is changed.
			database.update(TABLE, initialValues, allColumns[0] + " = "
					+ obj.get_id(), null);
			System.out.println("MunicipalitySummary Row Updated with id: " +obj.get_id());
			// Reads the row back by the same id, so the caller gets what the table now holds.
			Cursor cursor = database.query(TABLE,
					allColumns, allColumns[0] + " = " + obj.get_id(), null,
					null, null, null);
			// With no row found, moveToFirst returns false and null is returned.
			MunicipalitySummary newObj = cursor.moveToFirst() ? cursorToMunicipalitySummary(cursor) : null;
			cursor.close();
			return newObj;
			}

		/**
		 * Deletes the passing model from the table
		 * @param obj
		 * @throws SQLException
		 * To delete from the table
		 */
		public void deleteRow(MunicipalitySummary obj) {
			// Deletes by obj's _id only, and every other field is ignored. A null id gives the
			// filter "_id = null", which removes nothing, and the number of removed rows is not
			// reported.
			database.delete(TABLE,  allColumns[0] + " = "+ obj.get_id(), null);
			System.out.println("MunicipalitySummary Row deleted with id: "+ obj.get_id());		 
			}
		/**
		 *  To delete all rows From the table
		 */
		public void deleteAll() {
			// A null where clause removes every row but keeps the table itself.
			database.delete(TABLE, null, null);
			System.out.println("MunicipalitySummary table Deleted ALL");		 
			
		}
		
		

		/**
		 * To get All rows in MunicipalitySummary  table 
		 * @throws SQLException
		 */
		public List<MunicipalitySummary> getAllRows() {
			List<MunicipalitySummary> lstObj  = new ArrayList<MunicipalitySummary>();
			// No selection and no order are given, so every row comes back in whatever order
			// SQLite chooses.
			Cursor cursor = database.query(TABLE,
					allColumns, null, null, null, null, null);
			// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned, never null.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MunicipalitySummary obj = cursorToMunicipalitySummary(cursor);
				lstObj.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
			return lstObj;
		}

	
		/**
		 * @param cursor
		 * @return MunicipalitySummary
		 * converts cursor to MunicipalitySummary  Class object
		 */
		private MunicipalitySummary cursorToMunicipalitySummary(Cursor cursor) {
			// Each row builds a new accessor instance, and so a new helper, from the stored
			// context. Its database field stays null.
			MunicipalitySummary obj = new MunicipalitySummary(context);
			
			// Positions 0 to 20 are valid only because the query projected allColumns in this same
			// order. For example, position 7 is AM_area because allColumns[7] is "AM_area". getInt
			// fills the Integer _id by autoboxing.
			obj.set_id(cursor.getInt(0));
			obj.setAM_established(cursor.getString(1));
			obj.setAM_grade(cursor.getString(2));
			obj.setAM_villages(cursor.getString(3));
			obj.setAM_taluk(cursor.getString(4));
			obj.setAM_district(cursor.getString(5));
			obj.setAM_lokasabha(cursor.getString(6));
			obj.setAM_area(cursor.getString(7));
			obj.setAM_female_population(cursor.getString(8));
			obj.setAM_male_population(cursor.getString(9));
			obj.setAM_castfemale_population(cursor.getString(10));
			obj.setAM_castmale_population(cursor.getString(11));
			obj.setAM_tribefemale_population(cursor.getString(12));
			obj.setAM_tribemale_population(cursor.getString(13));
			obj.setAM_ward(cursor.getString(14));
			obj.setAM_north_border(cursor.getString(15));
			obj.setAM_south_border(cursor.getString(16));
			obj.setAM_east_border(cursor.getString(17));
			obj.setAM_west_border(cursor.getString(18));
			obj.setAM_history(cursor.getString(19));
			obj.setAM_image(cursor.getString(20));
			
			return obj;
		}
}
