/*
 * Keeps favorites and downloads in a local SQLite database whose two tables are created by the
 * inner helper and dropped and rebuilt on an upgrade. Most methods open the writable database into
 * the shared database field, run their statement and close it again. deleteDownload instead relies
 * on a caller that already holds it open, which getAllDownloads does while it removes rows whose
 * local file no longer exists. getAllFavorites also writes the favorites of a type to a JSON file
 * through FileUtils, or deletes that file when none are left; insertFavorite and deleteFavorite
 * call it afterwards to keep the file in step. Both read methods skip rows whose block value is
 * not 0 when AppState.kidsMode is 1.
 */
package com.torrelia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrelia.config.AppState;
import com.torrelia.model.Category;
import com.torrelia.model2.DownloadItem;
import com.torrelia.util.AppUtils;
import com.torrelia.util.DebugLog;
import com.torrelia.util.FileUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DatabaseManager {

	private static final String DATABASE_NAME = "db_name.db";

	/**
	 * Database version
	 */
	private static final int DB_VERSION = 2;

	/**
	 * The database field is only valid between an open call and the next closeDatabase; the
	 * methods share it rather than passing a handle.
	 */
	private DatabaseHelper helper;
	private SQLiteDatabase database;

	private final Context context;
	private String tag = "MyDataBase";
	/**
	 * categories and downloads are replaced at the start of each read; callers receive the same
	 * list objects.
	 */
	private ArrayList<Category> categories;
	private ArrayList<DownloadItem> downloads;

	/**
	 * getAllFavorites appends a ? to this text, so the type is bound as a parameter rather than
	 * pasted into the SQL.
	 */
	String favoriteQuery = "select * from favorite" + "  WHERE type =";


	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			// DEBUG
			DebugLog.logMessage(tag + " INIT ", "SQLiteOpenHelper");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DebugLog.logMessage("Creat Database", "Created DB");		

			// The favorite table has no key, so inserting the same id twice stores two rows;
			// isFavorite and deleteFavorite match by id alone, across all types.
			db.execSQL("create table favorite (id text, name text, image text, optionview text, block text, type text );");
			db.execSQL("create table download (id INTEGER PRIMARY KEY  AUTOINCREMENT, name text, name_esp text, image text, locallink text, block text, status text );");
		
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DebugLog.logMessage("Creat Database", "onUpgrade DB");
			// An upgrade does not migrate data: both tables are dropped and recreated empty, so
			// raising DB_VERSION discards every stored favorite and download.
			db.execSQL("DROP TABLE IF EXISTS favorite");
			db.execSQL("DROP TABLE IF EXISTS download");
			onCreate(db);
		}
	}

	public DatabaseManager(Context context) {
		this.context = context;
		DebugLog.logMessage(tag + " INIT ", "Constro");		
		helper = new DatabaseHelper(this.context, DATABASE_NAME, null,
				DB_VERSION);
	}

	public void openDatabase() {
		openWritable();
	}

	public void closeDatabase() {
		// Calling this before any open call throws a NullPointerException, because database is
		// still null.
		database.close();
		DebugLog.logMessage(tag, "close");
	}

	public void openWritable() {
		// The first call creates the database file or runs onUpgrade when the stored version is
		// older.
		database = helper.getWritableDatabase();
	}

	/**
	 * Favorite process
	 */
	public void insertFavorite(Category category) {
		try {
			DebugLog.logMessage(tag, "insertFavority: "+category.getType());
			// open
			openDatabase();

			ContentValues values = new ContentValues();
			values.put("id", category.getID());
			values.put("name", category.getName());
			values.put("image", category.getImage());
			values.put("optionview", category.getOpView());
			values.put("block", category.getBlock18());
			values.put("type", category.getType());

			// insert reports failure through its return value, which is ignored here, rather than
			// by throwing.
			database.insert("favorite", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// close
		closeDatabase();
		// Rewrites or deletes the JSON file for this type so that it matches the table after the
		// insert.
		getAllFavorites(category.getType());
	}
	/**
	 * Insert favorites
	 * 
	 * @param categories
	 */

	public void insertFavorites(ArrayList<Category> categories) {
		try {

			// Unlike insertFavorite, this batch insert does not refresh the JSON file through
			// getAllFavorites.
			openDatabase();
			// favorite
			for (int i = 0; i < categories.size(); i++) {
				ContentValues values = new ContentValues();

				values.put("id", categories.get(i).getID());
				values.put("name", categories.get(i).getName());
				values.put("image", categories.get(i).getImage());
				values.put("optionview", categories.get(i).getOpView());
				values.put("block", categories.get(i).getBlock18());
				values.put("type", categories.get(i).getType());
				//favorite
				database.insert("favorite", null, values);
			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// close database
		closeDatabase();

	}

	/**
	 * remove favorites
	 * 
	 * @param type
	 */

	public void removeFavorites(String type) {
		openWritable();

		// Removes every favorite of the type but leaves the JSON file for that type as it is.
		database.delete("favorite", "type = ?", new String[] { String.valueOf(type) });
		// close database
		closeDatabase();

	}

	/**
	 * Download process
	 * 
	 */

	/**
	 * Insert Download
	 * 
	 * @param path local file path
	 * @param title title stored as name_esp
	 */
	public void insertDownload(Category category, String path, String title, String type) {
		try {
			DebugLog.logMessage(tag, "insertDownload: "+category.getType()); // open
			openDatabase();

			ContentValues values = new ContentValues();
			values.put("name", category.getName());
			values.put("name_esp", title);
			values.put("image", category.getImage());
			values.put("locallink", path);
			values.put("block", category.getBlock18());
			// The status column is filled from category.getType(); getAllDownloads later matches
			// this column against its status argument.
			values.put("status", category.getType());

			database.insert("download", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// close
		closeDatabase();
	}


	/**
	 * Downloads with the given status whose local files still exist
	 * @param status
	 */
	public  ArrayList<DownloadItem> getAllDownloads(String status) {

		// Returns null when no row matches. When rows match, it returns a list, which is empty if
		// every matched file is gone. For example, two matching rows with one missing file give a
		// one-item list, and that row is deleted from the table.
		downloads = new ArrayList<DownloadItem>();

		try {

			openDatabase();

			DebugLog.logMessage(tag, "getAllDownload: " + status);

			String downloadQuery;

			downloadQuery = "select * from download" + "  WHERE status = ?";

			// In kids mode only rows stored with block 0 are returned.
			if(AppState.kidsMode == 1) {
				downloadQuery += " AND block = 0";
			}
			Cursor cursor = database.rawQuery(downloadQuery, new String[] { String.valueOf(status) });

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					String locallink = cursor.getString(cursor.getColumnIndexOrThrow("locallink"));
					String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
					DebugLog.logMessage(tag,"ID: "+id);
					// keep only downloads whose local file still exists
					if (AppUtils.fileExists(locallink)){
						DownloadItem item = new DownloadItem();
						item.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
						item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
						item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("name_esp")));
						item.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("locallink")));
						downloads.add(item);
					} else {
						//delete item
						deleteDownload(id);
					}

				} while (cursor.moveToNext());

				// On this path the cursor and database are closed before returning, because the
				// final closeDatabase below is never reached.
				cursor.close();
				closeDatabase();
				return downloads;
			}
			cursor.close();

		} catch (Exception e) {
			closeDatabase();
			e.printStackTrace();
		}

		closeDatabase();
		return null;
	}


	/**
	 * Deletes by id only; type is used just to refresh the JSON file afterwards. Returns the
	 * number of rows removed, or -1 if anything throws.
	 */
	public int deleteFavorite(String selectedfavoriteID, String type) {
		int delCount = 0;

		try {
			openDatabase();
			// delete the row in the favorite table
			delCount = database.delete("favorite", "id = ?",
					new String[] { String.valueOf(selectedfavoriteID) });

			closeDatabase();
			getAllFavorites(type);


		} catch (Exception e) {
			e.printStackTrace();
			closeDatabase();
			return -1;
		}

		return delCount;
	}

	/**
	 * Opens and closes nothing. The caller must already hold the database open, as getAllDownloads
	 * does while it iterates.
	 */
	public int deleteDownload(String downloadId) {
		int delCount = 0;

		try {

			DebugLog.logMessage(tag, "Deleted file ID: " + downloadId);
			// delete the row in the download table
			delCount = database.delete("download", "id = ?",
					new String[] { String.valueOf(downloadId) });

		} catch (Exception e) {
			e.printStackTrace();

			return -1;
		}
		return delCount;
	}

	/**
	 * Opens the database itself, so it can be called on its own; returns the row count, or -1 on
	 * an exception.
	 */
	public int deleteDownloadManaged(String downloadId) {
		int delCount = 0;

		try {
			openDatabase();
			DebugLog.logMessage(tag, "Deleted file ID: " + downloadId);
			// delete the row in the download table
			delCount = database.delete("download", "id = ?",
					new String[] { String.valueOf(downloadId) });

		} catch (Exception e) {
			closeDatabase();
			e.printStackTrace();
			closeDatabase();
			return -1;
		}
		return delCount;
	}


	/**
	 * True when at least one favorite of any type has this id; an exception leaves the count at 0
	 * and so returns false.
	 */
	public boolean isFavorite(String selectedfavoriteID) {
		int cursorSize = 0;
		try {

			openDatabase();

			// Process query
			Cursor cursor = database.query("favorite", null, "id = ?",
					new String[] { String.valueOf(selectedfavoriteID) }, null, null, null);


			cursorSize = cursor.getCount();
			cursor.close();
			DebugLog.logMessage(tag, "isExistedFavority: " + cursorSize);

		} catch (Exception e) {
			e.printStackTrace();
		}

		closeDatabase();

		if (cursorSize > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param type
	 */
	public  ArrayList<Category> getAllFavorites(String type) {	

		// type must parse as an integer, because it names the JSON file. A non-numeric type throws
		// inside the try and returns null.
		categories = new ArrayList<Category>();
		
		try {

			openDatabase();

			DebugLog.logMessage(tag, "getAllFavorite: " + type);

			String query = favoriteQuery + "?";

			if(AppState.kidsMode == 1){
				query += " AND block = 0";
			}

			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(type) });

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					Category category = new Category();
					category.setID(cursor.getString(cursor.getColumnIndexOrThrow("id")));
					category.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					category.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
					category.setOpView(cursor.getString(cursor.getColumnIndexOrThrow("optionview")));
					category.setBlock18(cursor.getString(cursor.getColumnIndexOrThrow("block")));
					category.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
					categories.add(category);

				} while (cursor.moveToNext());

				cursor.close();
				closeDatabase();	
				//Save to File
				Gson gson = new Gson();
				String jsonCategory = gson.toJson(categories);
				// Writes all favorites of this type as one JSON array into the file selected by
				// the type number.
				FileUtils.saveToFile(jsonCategory, Integer.parseInt(type));

			} else {
				cursor.close();
				// No favorites of this type are left, so the file is deleted and null is returned
				// instead of an empty list.
				FileUtils.deleteFile(Integer.parseInt(type));
				closeDatabase();
				return null;
			}

		} catch (Exception e) {
			closeDatabase();
			e.printStackTrace();
			return null;
		}

		return categories;
	}

}
