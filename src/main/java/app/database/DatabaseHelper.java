/*
 * Opens the app's one SQLite database and creates its two tables from the SQL strings in
 * StoreSchema and FavoritoEntidade. The first getInstance call builds the helper and later calls
 * return the same one, so every DAO shares it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.schema.StoreSchema;

/** The app's SQLite database: stores kept offline ("lojas") and favourite stores ("favoritos"). */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String NAME = "ralratro.db";
	public static final int VERSION = 1;

	private static DatabaseHelper instance;

	public static synchronized DatabaseHelper getInstance(Context context) {
		// Built on the application context, so the shared instance does not hold the activity that
		// called first.
		if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(StoreSchema.CREATE);
		db.execSQL(FavoritoEntidade.CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, so offline stores and
		// favourites are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + StoreSchema.TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + FavoritoEntidade.TABLE);
		onCreate(db);
	}
}
