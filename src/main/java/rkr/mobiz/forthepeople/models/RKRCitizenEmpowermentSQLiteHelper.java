/*
 * Opens one SQLite database named after the app's package, at a version equal to the app's
 * versionCode, and defines every model table in it. On first creation it runs each model's
 * DATABASE_CREATE. Whenever the versionCode rises, onUpgrade drops each table and rebuilds it
 * empty, so stored rows do not survive such an app update.
 */
package rkr.mobiz.forthepeople.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RKRCitizenEmpowermentSQLiteHelper extends SQLiteOpenHelper{
	
	Context context;
	
	public RKRCitizenEmpowermentSQLiteHelper(Context context) throws PackageManager.NameNotFoundException{
		// getPackageInfo throws NameNotFoundException if the package can't be found, which is why
		// the models build this helper inside a try.
		super(context, context.getPackageName(), null, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// DATABASE_CREATE is an instance field, so each model is constructed here only to read it.
		// Building a SQLiteOpenHelper does not open a database, so the extra helpers those
		// constructors create stay idle.
		database.execSQL(new Counsellor(context).DATABASE_CREATE);
		database.execSQL(new BloodGroup(context).DATABASE_CREATE);
		database.execSQL(new MunicipalitySummary(context).DATABASE_CREATE);
		database.execSQL(new UsefulLinkFetch(context).DATABASE_CREATE);
		database.execSQL(new TelephoneDirectory(context).DATABASE_CREATE);
		database.execSQL(new Patrons(context).DATABASE_CREATE);

		database.execSQL(new Form(context).DATABASE_CREATE);
		database.execSQL(new KudumbasreeModel(context).DATABASE_CREATE);
		database.execSQL(new ServiceCat(context).DATABASE_CREATE);
		database.execSQL(new ServSubCat(context).DATABASE_CREATE);
		database.execSQL(new ServiceList(context).DATABASE_CREATE);
		database.execSQL(new KnowYourRights_fetch(context).DATABASE_CREATE);
		database.execSQL(new Notification_fetch(context).DATABASE_CREATE);

		database.execSQL(new Department(context).DATABASE_CREATE);
		database.execSQL(new Category(context).DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(RKRCitizenEmpowermentSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion 
				+ " to " + newVersion + ", which will destroy all old data");
		// IF EXISTS lets this run even when a table was never created. Each name must match its
		// class's TABLE, since onCreate below recreates the tables from DATABASE_CREATE.
		db.execSQL("DROP TABLE IF EXISTS Counsellor");
		db.execSQL("DROP TABLE IF EXISTS BloodGroup");
		db.execSQL("DROP TABLE IF EXISTS MunicipalitySummary");
		db.execSQL("DROP TABLE IF EXISTS UsefulLinkFetch");
		db.execSQL("DROP TABLE IF EXISTS TelephoneDirectory");
		db.execSQL("DROP TABLE IF EXISTS Patrons");

		db.execSQL("DROP TABLE IF EXISTS Form");
		db.execSQL("DROP TABLE IF EXISTS KudumbasreeModel");
		db.execSQL("DROP TABLE IF EXISTS " + ServiceCat.TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ServSubCat.TABLE);
		db.execSQL("DROP TABLE IF EXISTS ServiceList");
		db.execSQL("DROP TABLE IF EXISTS KnowYourRights_fetch");
		db.execSQL("DROP TABLE IF EXISTS " + Notification_fetch.TABLE);

		db.execSQL("DROP TABLE IF EXISTS Department");
		db.execSQL("DROP TABLE IF EXISTS Category");
		onCreate(db);
	}

}
