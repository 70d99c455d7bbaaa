/*
 * Keeps the app's local SQLite state: per-member key/value settings, a photo upload queue, a video
 * import queue, a queue of pending server posts, three game-activity tables and two offline queues
 * for comments and love bits. Most methods get their own connection from openDB and close it
 * before returning. openDB opens the file through the Context and runs onUpgrade whenever the
 * version saved by SessionCenter is below DATABASE_VERSION. Nested holder classes supply every
 * table and column name; CreateTable builds all tables from them with CREATE TABLE IF NOT EXISTS,
 * and the settings methods call it again when a query throws. Query results come back as JSONArray
 * rows from cur2Json, and many methods scope rows to a member ID, either passed in or read from
 * SessionCenter.
 */
package com.brirovan.firstsmile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, but no method here calls getReadableDatabase or getWritableDatabase.
 * Every connection comes from openDB, so schema creation and upgrades inside this class run
 * through CreateTable, reCreateQueueTable and openDB's version check, not through the helper's own
 * lifecycle.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * The same name goes to the helper constructor and to openOrCreateDatabase, so both refer to
	 * one database file.
	 */
	private static final String DATABASE_NAME = "FirstSmileDB";
	/**
	 * openDB compares this against the version stored by SessionCenter. Raising it makes the next
	 * openDB call run onUpgrade once, and onUpgrade then stores the new value.
	 */
	public static final int DATABASE_VERSION = 5;

	/**
	 * Used to open the database file and to read and write the member ID and schema version kept
	 * by SessionCenter.
	 */
	private Context parentContext;

	public String memID = "";

	public DatabaseHandler(Context context) {
		// The version passed here only matters to the helper's own open path. The upgrade check
		// that the methods below rely on is the one in openDB.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.parentContext = context;
	}

	/**
	 * Left empty because tables are built by CreateTable with IF NOT EXISTS, which can run at any
	 * time against an existing file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	public SQLiteDatabase openDB() {
		// Each call returns a new connection that the caller owns and must close. Every caller
		// here closes it before returning, except where an exception skips the close.
		SQLiteDatabase myDataBase = null;
		try {
			// MODE_PRIVATE opens or creates the file for this app only, and with no cursor
			// factory.
			myDataBase = this.parentContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,
					null);
			// The schema version is kept in SessionCenter rather than in SQLite's user_version, so
			// this check runs on every open. It only does work while the stored value is below
			// DATABASE_VERSION; for example, stored 4 against constant 5 triggers one upgrade.
			int CURRENT_VERSION = SessionCenter
					.getDatabaseVersion(this.parentContext);
			if (CURRENT_VERSION < DATABASE_VERSION) {
				this.onUpgrade(myDataBase, CURRENT_VERSION, DATABASE_VERSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or upgrading becomes null. Callers check for null and
			// return their own default, such as 0, -1 or null.
			myDataBase = null;
		}
		return myDataBase;
	}

	/**
	 * This is to Create table if not exists
	 */
	public void CreateTable() {
		// Runs all CREATE TABLE IF NOT EXISTS statements on one connection. It can run repeatedly,
		// which is why the settings methods call it from their catch blocks.
		SQLiteDatabase myDataBase = openDB();
		String CREATE_CONTACTS_TABLE = "";
		// General Settings
		GeneralDB genDB = new GeneralDB();
		// This table has no primary key or unique constraint. Keeping one row per (gen_code,
		// mem_id) depends on updateGenSetings checking for a row before it inserts;
		// insertGeneralSettings inserts without that check.
		CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + genDB.TABLE_GENERAL + "("
				+ genDB.GEN_CODE + " TEXT," + genDB.GEN_DESC + " TEXT,"
				+ genDB.GEN_MEM + " TEXT," + genDB.GEN_VALUE + " TEXT" + ")";
		myDataBase.execSQL(CREATE_CONTACTS_TABLE);

		// Queue table
		QueueDB queueDB = new QueueDB();
		// INTEGER PRIMARY KEY without AUTOINCREMENT makes id the rowid, which insertQueue reads
		// back by taking the highest id. The need_delete column is not in this statement; the
		// ALTER TABLE steps in reCreateQueueTable and onUpgrade add it, and insertQueue writes to
		// it.
		CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + queueDB.TABLE_QUEUE + "("
				+ queueDB.ID + " INTEGER PRIMARY KEY, " + queueDB.PHOTO_PATH
				+ " TEXT, " + queueDB.PHOTO_DATE + " TEXT, "
				+ queueDB.PHOTO_DATE_ORI + " TEXT, " + queueDB.PHOTO_LAT
				+ " TEXT, " + queueDB.PHOTO_LONG + " TEXT, "
				+ queueDB.PHOTO_SIZE + " TEXT, " + queueDB.PHOTO_WIDTH
				+ " TEXT, " + queueDB.PHOTO_HEIGHT + " TEXT, "
				+ queueDB.PHOTO_MODEL + " TEXT, " + queueDB.CREATED_DATE
				+ " INTEGER, " + queueDB.BATCH_DATE + " INTEGER, "
				+ queueDB.UPLOAD_STATUS_TEXT + " TEXT, "
				+ queueDB.UPLOAD_STATUS + " INTEGER, " + queueDB.TYPE
				+ " INTEGER, " + queueDB.IS_ORIGINAL + " INTEGER, "
				+ queueDB.BBID + " TEXT, " + queueDB.PHOTO_THUMB + " TEXT, "
				+ queueDB.PHOTO_TAG + " TEXT, " + queueDB.PHOTO_CAPTION
				+ " TEXT, " + queueDB.ALBUMID + " TEXT, " + queueDB.MEMID
				+ " INTEGER, " + queueDB.UPLOAD_SECTION + " INTEGER)";
		myDataBase.execSQL(CREATE_CONTACTS_TABLE);

		// Post Server Queue
		PostQueueDB postDB = new PostQueueDB();
		// PSQ_RetryCount defaults to 0 and PostQueueInsert never sets it. AUTOINCREMENT means a
		// deleted PSQ_ID is never handed out again.
		CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + postDB.TABLE_POSTQUEUE + "("
				+ postDB.PSQ_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ postDB.PSQ_MemID + " TEXT," + postDB.PSQ_PostName
				+ " TEXT," + postDB.PSQ_DictParam + " TEXT,"
				+ postDB.PSQ_RetryCount + " INTEGER NOT NULL DEFAULT 0" +")";
		myDataBase.execSQL(CREATE_CONTACTS_TABLE);

        // Video Queue
        ImportVideoDB videoQueueDB = new ImportVideoDB();
        // The id here is supplied by the caller in insertVideoQueue rather than generated. Because
        // the column is INTEGER PRIMARY KEY, SQLite stores numeric text as an integer and rejects
        // text that is not an integer.
        CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + videoQueueDB.TABLE_QUEUE + "("
                + videoQueueDB.ID + " INTEGER PRIMARY KEY, " + videoQueueDB.VIDEO_PATH
                + " TEXT, " + videoQueueDB.VIDEO_THUMBNAIL + " TEXT, "
                + videoQueueDB.MEMBER_ID + " TEXT, "
                + videoQueueDB.VIDEO_COMPRESSED_PATH + " TEXT, "
                + videoQueueDB.VIDEO_TRIM_END + " INTEGER, "
                + videoQueueDB.VIDEO_TRIM_START + " INTEGER, "
                + videoQueueDB.VIDEO_ESTIMATED_SIZE + " DOUBLE, "
                + videoQueueDB.VIDEO_STATUS + " INTEGER )";
        myDataBase.execSQL(CREATE_CONTACTS_TABLE);

        //Game - First Album
		Game_FirstAlbumDB gameAlbumDB = new Game_FirstAlbumDB();
		// The three game tables share one four-column layout with no key. Repeated inserts of the
		// same ActID produce duplicate rows until the matching Clean method empties the table.
		CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + gameAlbumDB.TABLE_FIRST_ALBUM + "("
				+ gameAlbumDB.GAME_ACTID + " INTEGER," + gameAlbumDB.GAME_ACTNAME + " TEXT,"
				+ gameAlbumDB.GAME_ACTTYPE + " INTEGER," + gameAlbumDB.GAME_STATUS
				+ " INTEGER" + ")";
		myDataBase.execSQL(CREATE_CONTACTS_TABLE);

		//Game - First Badge
		Game_FirstBadgeDB gameBadgeDB = new Game_FirstBadgeDB();
		CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + gameBadgeDB.TABLE_FIRST_BADGE + "("
				+ gameBadgeDB.GAME_ACTID + " INTEGER," + gameBadgeDB.GAME_ACTNAME + " TEXT,"
				+ gameBadgeDB.GAME_ACTTYPE + " INTEGER," + gameBadgeDB.GAME_STATUS
				+ " INTEGER" + ")";
		myDataBase.execSQL(CREATE_CONTACTS_TABLE);

		//Game - Special Tag
		Game_SpecialTagDB gameTagDB = new Game_SpecialTagDB();
		CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + gameTagDB.TABLE_SPECIALTAG + "("
				+ gameTagDB.GAME_ACTID + " INTEGER," + gameTagDB.GAME_ACTNAME + " TEXT,"
				+ gameTagDB.GAME_ACTTYPE + " INTEGER," + gameTagDB.GAME_STATUS
				+ " INTEGER" + ")";
		myDataBase.execSQL(CREATE_CONTACTS_TABLE);

        // Offline LoveBit Queue
        OfflineLoveBitQueueDB lbQueueDB = new OfflineLoveBitQueueDB();
        // LB_ID is the identifier that deleteOfflineLoveBitEntry takes. insertOfflineLoveBitEntry
        // treats the (LB_Type, LB_TypeID) pair as the logical key.
        CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + lbQueueDB.TABLE_OFFLINE_LOVEBIT + "("
                + lbQueueDB.LB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + lbQueueDB.LB_Type
                + " TEXT," + lbQueueDB.LB_TypeID + " TEXT," + lbQueueDB.LB_Date
                + " TEXT," + lbQueueDB.LB_LoveBit + " TEXT" + ")";
        myDataBase.execSQL(CREATE_CONTACTS_TABLE);


        // Offline Comment Queue
        OfflineCommentQueueDB cmtQueueDB = new OfflineCommentQueueDB();
        // CMT_ID is the identifier passed to deleteOfflineCommentEntry. No member column exists,
        // so these queued comments are shared by all members on the device.
        CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + cmtQueueDB.TABLE_OFFLINE_COMMENT + "("
                + cmtQueueDB.CMT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + cmtQueueDB.CMT_Type
                + " TEXT," + cmtQueueDB.CMT_TypeID + " TEXT," + cmtQueueDB.CMT_Date
                + " TEXT," + cmtQueueDB.CMT_CommentStr + " TEXT" + ")";
        myDataBase.execSQL(CREATE_CONTACTS_TABLE);

        myDataBase.close();
 	}
	
	public void reCreateQueueTable() {
		// Brings only the photo queue table up to date: it creates the table if absent, then tries
		// to add the SECTION and need_delete columns one at a time.
		SQLiteDatabase myDataBase = openDB();
		String CREATE_CONTACTS_TABLE = "";
		
		// Queue table
		QueueDB queueDB = new QueueDB();
		CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + queueDB.TABLE_QUEUE + "("
				+ queueDB.ID + " INTEGER PRIMARY KEY, " + queueDB.PHOTO_PATH
				+ " TEXT, " + queueDB.PHOTO_DATE + " TEXT, "
				+ queueDB.PHOTO_DATE_ORI + " TEXT, " + queueDB.PHOTO_LAT
				+ " TEXT, " + queueDB.PHOTO_LONG + " TEXT, "
				+ queueDB.PHOTO_SIZE + " TEXT, " + queueDB.PHOTO_WIDTH
				+ " TEXT, " + queueDB.PHOTO_HEIGHT + " TEXT, "
				+ queueDB.PHOTO_MODEL + " TEXT, " + queueDB.CREATED_DATE
				+ " INTEGER, " + queueDB.BATCH_DATE + " INTEGER, "
				+ queueDB.UPLOAD_STATUS_TEXT + " TEXT, "
				+ queueDB.UPLOAD_STATUS + " INTEGER, " + queueDB.TYPE
				+ " INTEGER, " + queueDB.IS_ORIGINAL + " INTEGER, "
				+ queueDB.BBID + " TEXT, " + queueDB.PHOTO_THUMB + " TEXT, "
				+ queueDB.PHOTO_TAG + " TEXT, " + queueDB.PHOTO_CAPTION
				+ " TEXT, " + queueDB.ALBUMID + " TEXT, " + queueDB.MEMID
				+ " INTEGER, " + queueDB.UPLOAD_SECTION + " INTEGER)";
		myDataBase.execSQL(CREATE_CONTACTS_TABLE);
		// SQLite has no ADD COLUMN IF NOT EXISTS. Adding a column that already exists throws a
		// duplicate-column error, which is caught and printed. SECTION is already part of the
		// CREATE statement above, so this step only takes effect on tables created before that
		// column existed.
		try {
			CREATE_CONTACTS_TABLE = "ALTER TABLE " + queueDB.TABLE_QUEUE
					+ " ADD COLUMN " + queueDB.UPLOAD_SECTION
					+ " INTEGER DEFAULT 0;";

			myDataBase.execSQL(CREATE_CONTACTS_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This needs its own try block so that a failure adding SECTION does not stop need_delete
		// from being added.
		try {
			CREATE_CONTACTS_TABLE = "ALTER TABLE " + queueDB.TABLE_QUEUE
					+ " ADD COLUMN " + queueDB.NeedDelete
					+ " INTEGER NOT NULL DEFAULT 0;";

			myDataBase.execSQL(CREATE_CONTACTS_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		myDataBase.close();
	}
	
	/**
	 * Removes the photo queue table together with all its rows, including successful uploads.
	 * Queue methods then fail until reCreateQueueTable or CreateTable recreates it.
	 */
	public void DropQueueTable() {
		SQLiteDatabase myDataBase = null;
		try {
			myDataBase = openDB();
			String DROP_QUEUE_TABLE = "";

			// Queue table
			QueueDB queueDB = new QueueDB();
			// DROP TABLE without IF EXISTS throws when the table is absent. The catch only closes
			// the connection, so the call is silently a no-op in that case.
			DROP_QUEUE_TABLE = "DROP TABLE " + queueDB.TABLE_QUEUE + ";";
			myDataBase.execSQL(DROP_QUEUE_TABLE);
			myDataBase.close();
		} catch (Exception e) {
			if (myDataBase != null)
				myDataBase.close();

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase myDataBase, int oldVersion,
                          int newVersion) {
		// Stays true unless adding mem_id fails with "no such table". That outcome stops the
		// stored version from advancing, so the next openDB tries the upgrade again.
		boolean hasTable = true;
		// The queue table columns are only added once the target version is reached
		for (int version = oldVersion; version <= newVersion; version++) {
			if (version == newVersion) {
				try {
					QueueDB queueDB = new QueueDB();
					try {
						String CREATE_CONTACTS_TABLE = "ALTER TABLE "
								+ queueDB.TABLE_QUEUE + " ADD COLUMN "
								+ queueDB.MEMID + " INTEGER DEFAULT 0;";
						myDataBase.execSQL(CREATE_CONTACTS_TABLE);
					} catch (Exception e) {
						// The "no such table" text identifies a database where the queue table has
						// not been created yet. Any other failure, such as the column already
						// existing, leaves hasTable true.
						if (e.getMessage().toLowerCase()
								.contains("no such table"))
							hasTable = false;
					}

					// Skips the remaining column additions when there is no table to alter. The
					// finally block still runs but does not save the version, and the loop then
					// ends because version passes newVersion.
					if (!hasTable) {
						continue;
					}
					// SECTION and need_delete are each added in their own try block. A
					// duplicate-column error on one does not stop the other, and neither blocks
					// saving the version.
					try {
						String CREATE_CONTACTS_TABLE = "ALTER TABLE "
								+ queueDB.TABLE_QUEUE + " ADD COLUMN "
								+ queueDB.UPLOAD_SECTION
								+ " INTEGER DEFAULT 0;";
						myDataBase.execSQL(CREATE_CONTACTS_TABLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						String CREATE_CONTACTS_TABLE = "ALTER TABLE "
								+ queueDB.TABLE_QUEUE + " ADD COLUMN "
								+ queueDB.NeedDelete
								+ " INTEGER NOT NULL DEFAULT 0;";
						myDataBase.execSQL(CREATE_CONTACTS_TABLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on both the normal path and the continue path. The version is recorded
					// only when the table existed, even if an individual ALTER failed.
					if (hasTable)
						SessionCenter.setDatabaseVersion(this.parentContext, newVersion);
				}
				// Returning here stops the code after the loop from storing the version a second
				// time.
				return;
			}
		}

		// Reached only when the loop body never returns: either oldVersion is above newVersion, so
		// the loop does not run and the version is stored, or the continue path ran, in which case
		// hasTable is false and nothing is stored.
		if (hasTable)
			SessionCenter.setDatabaseVersion(this.parentContext, newVersion);
	}

	/**
	 * This is to update the General Setting by GenCode, or insert it if it does not exist
	 *
	 * @param genCode
	 * @param genValue
	 * @param genDesc
	 * @return TotalRow
	 */
	public long updateGenSetings(String genCode, String genValue, String genDesc) {
		// Returns the rows updated, the new rowid from an insert (or -1 if SQLite rejects the
		// insert), and 0 when the database cannot be opened or anything throws.
		long totalRow = 0;
		try {
			// The member ID is read before the database opens. Every read and write below is
			// scoped to it, so the same gen_code can hold a different value for each member.
			String genMemId = SessionCenter.getMemID(this.parentContext);
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null) {
				return 0;
			}
			GeneralDB genDB = new GeneralDB();
			// Looks for an existing row for this code and member. On a fresh install the table may
			// not exist yet; the query then throws, CreateTable runs in the catch and 0 is
			// returned, so the value is written only on the next call.
			Cursor cGen = myDataBase.query(genDB.TABLE_GENERAL, new String[] { genDB.GEN_CODE,
							genDB.GEN_DESC, genDB.GEN_VALUE }, genDB.GEN_CODE
							+ "=? and " + genDB.GEN_MEM + "=?",
					new String[] { genCode, genMemId }, null, null, null, null);
			// A matching row is updated in place instead of inserted again, so this method never
			// adds a second row for a (code, member) pair.
			if (cGen.getCount() > 0) {
				// Update
				ContentValues values = new ContentValues();
				values.put(genDB.GEN_DESC, genDesc);
				values.put(genDB.GEN_VALUE, genValue);

				// The update repeats the lookup filter, so if duplicate rows already exist, all of
				// them get the new description and value.
				totalRow = myDataBase.update(genDB.TABLE_GENERAL, values,
						genDB.GEN_CODE + " = ? and " + genDB.GEN_MEM + "=?",
						new String[] { String.valueOf(genCode), genMemId });
			} else {
				// Insert
				ContentValues values = new ContentValues();
				values.put(genDB.GEN_CODE, genCode);
				values.put(genDB.GEN_DESC, genDesc);
				values.put(genDB.GEN_VALUE, genValue);
				values.put(genDB.GEN_MEM, genMemId);
				// gen_mem comes from the session rather than a parameter, so the row belongs to
				// whoever is logged in when this runs.
				totalRow = myDataBase.insert(genDB.TABLE_GENERAL, null, values);
			}
			cGen.close();
			// 4. close
			myDataBase.close();
		} catch (Exception e) {
			// Any exception, including a missing table or a null genCode rejected as a bind
			// argument, recreates tables and reports 0. A cursor or connection opened before the
			// exception is not closed on this path.
			CreateTable();
			totalRow = 0;
		}

		return totalRow;
	}

	/**
	 * This is to Update the General Setting value by GenCode and GenDesc
	 *
	 * @param genCode
	 * @param genValue
	 * @param genDesc
	 * @return TotalRow
	 */
	public long updateGenSetingsGenCodeGenDescId(String genCode,
                                                 String genDesc, String genValue) {
		// The parameter order here is (genCode, genDesc, genValue), unlike updateGenSetings, which
		// takes (genCode, genValue, genDesc). Only the value changes, and only where code, member
		// and description all match. The result is the number of rows affected; nothing is
		// inserted when none match.
		long totalRow = 0;
		try {
			SQLiteDatabase myDataBase = openDB();

			if (myDataBase == null) {
				return 0;
			}
			String genMemId = SessionCenter.getMemID(this.parentContext);
			// Update
			GeneralDB genDB = new GeneralDB();
			ContentValues values = new ContentValues();
			values.put(genDB.GEN_VALUE, genValue);
			totalRow = myDataBase.update(genDB.TABLE_GENERAL, values,
					genDB.GEN_CODE + " = ? and " + genDB.GEN_MEM + "=? and "
							+ genDB.GEN_DESC + "=?", new String[] {
							String.valueOf(genCode), genMemId, genDesc });
			// 4. close
			myDataBase.close();
		} catch (Exception e) {
			CreateTable();
			totalRow = 0;
		}

		return totalRow;
	}

	/**
	 * This is to get General Setting value by GenCode
	 *
	 * @param genCode
	 * @return General_Settings
	 */
	public General_Settings getSingleGenSettings(String genCode) {
		// Returns the first row for this code and the current member, or null when no row matches,
		// the database cannot be opened, or the query throws.
		General_Settings gensObj = null;
		try {
			// 1. get reference to readable DB
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null) {
				return null;
			}
			String genMemId = SessionCenter.getMemID(this.parentContext);

			// 2. build query
			GeneralDB genDB = new GeneralDB();
			String[] selectedCols = new String[] { genDB.GEN_CODE,
					genDB.GEN_DESC, genDB.GEN_VALUE, genDB.GEN_MEM };
			Cursor cursor = myDataBase.query(genDB.TABLE_GENERAL, selectedCols,
					genDB.GEN_CODE + "=? and " + genDB.GEN_MEM + "=?",
					new String[] { String.valueOf(genCode), genMemId }, null,
					null, null, null);
			// moveToFirst must come before reading columns. When the count is 0 the cursor has no
			// row, and the check below skips construction.
			if (cursor != null)
				cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				// Columns 0 to 2 follow the projection order (code, description, value). mem_id is
				// selected as column 3 but is not passed to General_Settings.
				gensObj = new General_Settings(cursor.getString(0),
						cursor.getString(1), cursor.getString(2));
			}
			cursor.close();
			// 4. close
			myDataBase.close();
		} catch (Exception e) {
			CreateTable();
			gensObj = null;
		}

		return gensObj;
	}

	/**
	 * This is to get General Setting value by GenCode and GenDesc
	 *
	 * @param genCode
	 * @param genDesc
	 * @return General_Settings
	 */
	public General_Settings getSingleGenSettings(String genCode, String genDesc) {
		// Same lookup as the single-argument overload with gen_desc added to the filter. It suits
		// codes stored under several descriptions for one member.
		General_Settings gensObj = null;
		try {
			// 1. get reference to readable DB
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null) {
				return null;
			}
			String genMemId = SessionCenter.getMemID(this.parentContext);
			// 2. build query
			GeneralDB genDB = new GeneralDB();
			String[] selectedCols = new String[] { genDB.GEN_CODE,
					genDB.GEN_DESC, genDB.GEN_VALUE, genDB.GEN_MEM };
			Cursor cursor = myDataBase.query(genDB.TABLE_GENERAL, selectedCols,
					genDB.GEN_CODE + "=? and " + genDB.GEN_MEM + "=? and "
							+ genDB.GEN_DESC + "=?", new String[] {
							String.valueOf(genCode), genMemId,
							genDesc }, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			if (cursor.getCount() > 0)
				gensObj = new General_Settings(cursor.getString(0),
						cursor.getString(1), cursor.getString(2));
			cursor.close();
			// 4. close
			myDataBase.close();
		} catch (Exception e) {
			CreateTable();
			gensObj = null;
		}

		return gensObj;
	}

	/**
	 * This is to Update the General Setting
	 *
	 * @param genSet
	 * @return TotalRow
	 */
	public int updateGeneralSettings(General_Settings genSet) {

		// 1. get reference to writable DB
		int totalRow = 0;
		// Copies the description and value from genSet onto every row matching its code for the
		// current member. It returns the affected count and never inserts, so 0 means no such row
		// or a failure.
		try {

			SQLiteDatabase myDataBase = openDB();

			if (myDataBase == null) {
				return 0;
			}

			GeneralDB genDB = new GeneralDB();
			ContentValues values = new ContentValues();
			values.put(genDB.GEN_DESC, genSet.getGenDesc());
			values.put(genDB.GEN_VALUE, genSet.getGenValue());
			String genMemId = SessionCenter.getMemID(this.parentContext);
			// 3. updating row
			totalRow = myDataBase.update(genDB.TABLE_GENERAL, values,
					genDB.GEN_CODE + " = ? and " + genDB.GEN_MEM + "=?",
					new String[] { String.valueOf(genSet.getGenCode()),
							genMemId });

			// 4. close
			myDataBase.close();
		} catch (Exception e) {
			CreateTable();
			totalRow = 0;
		}
		return totalRow;
	}

	/**
	 * Unlike the other settings methods this has no try block, so exceptions such as a missing
	 * table reach the caller. With no existence check, a second call for the same code and member
	 * adds a duplicate row, and getSingleGenSettings then returns whichever matching row the query
	 * yields first.
	 */
	public long insertGeneralSettings(String g_code, String g_desc, String g_val) {
		// 1. get reference to writable DB

		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null) {
			return 0;
		}
		GeneralDB genDB = new GeneralDB();
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		String genMemId = SessionCenter.getMemID(this.parentContext);
		values.put(genDB.GEN_CODE, g_code);
		values.put(genDB.GEN_DESC, g_desc);
		values.put(genDB.GEN_VALUE, g_val);
		values.put(genDB.GEN_MEM, genMemId);
		// 3. insert
		long totalRow = myDataBase.insert(genDB.TABLE_GENERAL, null, values);

		// 4. close
		myDataBase.close();
		return totalRow;
	}

	/**
	 * This is to delete General Setting object
	 *
	 * @param contact
	 * @return TotalRow
	 */
	public int deleteGeneralSettings(General_Settings contact) {
		// The return value is 1 whenever the delete call completes, even if no row matched. It is
		// 0 only when the open fails or something throws.
		int totalRow = 0;
		String genMemId = "";
		try {
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null) {
				return 0;
			}
			genMemId = SessionCenter.getMemID(this.parentContext);
			GeneralDB genDB = new GeneralDB();
			// The delete matches both code and member, so other members' settings with the same
			// code are kept.
			myDataBase.delete(genDB.TABLE_GENERAL, genDB.GEN_CODE + " = ? and "
					+ genDB.GEN_MEM + "=?", new String[] {
					String.valueOf(contact.getGenCode()), genMemId });
			myDataBase.close();
			totalRow = 1;
		} catch (Exception e) {
			CreateTable();
		}
		return totalRow;
	} 	

	/**
	 * This is to insert new queue
	 * @return INDEX
	 */
	public int insertQueue(String pPhotoPath, String pPhotoDate, String pPhotoDateOri,
						   String pPhotoLat, String pPhotoLong,
						   String pPhotoSize, String pPhotoWidth, String pPhotoHeight,
						   String pPhotoModel, long pCreatedDate, long pBatchDate,
						   int pIsOriginal, int pType, String pBBID, String pThumb,
						   String pTag, String pCaption, String pAlbumID, int pSection, long pMemID, int needDelete) {
		// Returns the id of the newest queue row after inserting, or 0 when the database cannot be
		// opened or the id cannot be read back.
		SQLiteDatabase myDataBase = openDB();
		int index = 0;
		if (myDataBase == null)
			return index;

		QueueDB queueDB = new QueueDB();
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();

		values.put(queueDB.PHOTO_PATH, pPhotoPath);
		values.put(queueDB.PHOTO_DATE, pPhotoDate);
		values.put(queueDB.PHOTO_DATE_ORI, pPhotoDateOri);
		values.put(queueDB.PHOTO_LAT, pPhotoLat);
		values.put(queueDB.PHOTO_LONG, pPhotoLong);
		values.put(queueDB.PHOTO_SIZE, pPhotoSize);
		values.put(queueDB.PHOTO_WIDTH, pPhotoWidth);
		values.put(queueDB.PHOTO_HEIGHT, pPhotoHeight);
		values.put(queueDB.PHOTO_MODEL, pPhotoModel);
		values.put(queueDB.CREATED_DATE, pCreatedDate);
		values.put(queueDB.BATCH_DATE, pBatchDate);
		// Every new entry starts in READY_TO_UPLOAD with empty status text, so the upload listings
		// pick it up straight away.
		values.put(queueDB.UPLOAD_STATUS, QueueDB.READY_TO_UPLOAD);
		values.put(queueDB.UPLOAD_STATUS_TEXT, "");
		values.put(queueDB.IS_ORIGINAL, pIsOriginal);
		values.put(queueDB.TYPE, pType);
		values.put(queueDB.BBID, pBBID);
		values.put(queueDB.PHOTO_THUMB, pThumb);
		values.put(queueDB.PHOTO_TAG, pTag);
		values.put(queueDB.PHOTO_CAPTION, pCaption);
		values.put(queueDB.ALBUMID, pAlbumID);	
		values.put(queueDB.UPLOAD_SECTION, pSection);		
		values.put(queueDB.MEMID, pMemID);	
		// need_delete exists only after an ALTER TABLE from reCreateQueueTable or onUpgrade. On a
		// table built only by CreateTable, SQLite rejects the insert and insert returns -1 instead
		// of throwing.
		values.put(queueDB.NeedDelete, needDelete);

		// 3. insert
		myDataBase.insert(queueDB.TABLE_QUEUE, null, values);

		// The insert's own rowid is discarded; the id is re-read as the highest id in the table
		// for any member. With rows 4 and 7 present, the new row becomes 8 and this query returns
		// 8, provided no other connection inserts in between.
		try {
			Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, null,
					null, null, null, queueDB.ID + " DESC", "1");
			// When the table is empty, for example because the insert above was rejected,
			// getJSONObject(0) throws JSONException, and index stays 0.
			JSONArray ja = cur2Json(cur);
			index = ja.getJSONObject(0).getInt(queueDB.ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		myDataBase.close();
		return index;
	}

	public int insertVideoQueue(String ID, String memberID, String pVideoPath,
                                long pVideoTrimStart,
						        long pVideoTrimEnd,
						        double pVideoEstSize,
                                String pVideoThumbnail, String pVideoProcessedPath, boolean needCompress) {
		// The caller supplies the row id, which later status, path and delete calls use to find
		// this entry.
		SQLiteDatabase myDataBase = openDB();
        int success = 0;
		if (myDataBase == null)
			return success;

        ImportVideoDB queueDB = new ImportVideoDB();
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(queueDB.ID, ID);
		values.put(queueDB.VIDEO_PATH, pVideoPath);
        values.put(queueDB.MEMBER_ID, memberID);
		values.put(queueDB.VIDEO_TRIM_START, pVideoTrimStart);
		values.put(queueDB.VIDEO_TRIM_END, pVideoTrimEnd);
		values.put(queueDB.VIDEO_ESTIMATED_SIZE, pVideoEstSize);
        values.put(queueDB.VIDEO_THUMBNAIL, pVideoThumbnail);
        values.put(queueDB.VIDEO_COMPRESSED_PATH, pVideoProcessedPath);
        // NOT_COMPRESSED marks a video that still needs processing. NO_NEED_COMPRESSED marks one
        // that can be used as it is.
        if(needCompress)
        {
            values.put(queueDB.VIDEO_STATUS, ImportVideoDB.NOT_COMPRESSED);
        }else
        {
            values.put(queueDB.VIDEO_STATUS, ImportVideoDB.NO_NEED_COMPRESSED);
        }


        // 3. insert
		myDataBase.insert(queueDB.TABLE_QUEUE, null, values);
        myDataBase.close();
        success = 1;
		return success;
	}

	/**
	 * This is to Update the status of the queue
	 * @param id, status, text
	 */
	public int updateQueueStatus(int id, int status, String text)
	{
		// Sets both the numeric status and its text for one queue row. It returns 1 once the
		// update runs, whether or not the id matched, and 0 when anything fails, since exceptions
		// are swallowed.
		int success = 0;
		try{
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null)
				return success;		
			
			QueueDB queueDB = new QueueDB();
			ContentValues values = new ContentValues();
			values.put(queueDB.UPLOAD_STATUS, status);
			values.put(queueDB.UPLOAD_STATUS_TEXT, text);
			myDataBase.update(queueDB.TABLE_QUEUE, values, queueDB.ID
					+ "=?", new String[] { String.valueOf(id) });

			myDataBase.close();
			success = 1;
		}catch (Exception e){}
		return success;
	}

    /**
     * Overload that replaces only the status text and leaves upload_status unchanged.
     */
    public int updateQueueStatus(int id, String text)
    {
        int success = 0;
        try{
            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return success;

            QueueDB queueDB = new QueueDB();
            ContentValues values = new ContentValues();
            values.put(queueDB.UPLOAD_STATUS_TEXT, text);
            myDataBase.update(queueDB.TABLE_QUEUE, values, queueDB.ID
                    + "=?", new String[] { String.valueOf(id) });

            myDataBase.close();
            success = 1;
        }catch (Exception e){}
        return success;
    }

    /**
     * Records a video's processing result: status plus output and thumbnail paths. Passing null
     * for a path stores NULL, which getVideoCompressedPath and getVideoThumbnailPath then return
     * as null.
     */
    public int updateVideoQueueStatus(int id, int pVideoStatus, String videoProcessedPath, String videoThumbnail)
    {
        int success = 0;
        try{
            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return success;

            ImportVideoDB queueDB = new ImportVideoDB();
            ContentValues values = new ContentValues();
            values.put(queueDB.VIDEO_STATUS, pVideoStatus);
            values.put(queueDB.VIDEO_COMPRESSED_PATH, videoProcessedPath);
            values.put(queueDB.VIDEO_THUMBNAIL, videoThumbnail);
            myDataBase.update(queueDB.TABLE_QUEUE, values, queueDB.ID
                    + "=? ", new String[] { String.valueOf(id) });

            myDataBase.close();
            success = 1;
        }catch (Exception e){}
        return success;

    }

    /**
     * Changes only video_status and keeps the stored paths.
     */
    public int updateVideoQueueStatus2(int id, int pVideoStatus)
    {
        int success = 0;
        try{
            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return success;

            ImportVideoDB queueDB = new ImportVideoDB();
            ContentValues values = new ContentValues();
            values.put(queueDB.VIDEO_STATUS, pVideoStatus);
            myDataBase.update(queueDB.TABLE_QUEUE, values, queueDB.ID
                    + "=? ", new String[] { String.valueOf(id) });

            myDataBase.close();
            success = 1;
        }catch (Exception e){}
        return success;

    }

    /**
     * Returns the stored status, or -1 when the database cannot be opened, no row has this id, or
     * the query throws. -1 matches none of ImportVideoDB's status constants, so callers can tell
     * these cases apart from a real status.
     */
    public int getVideoImportStatus(int id)
    {
        int status = -1;
        try{
            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return status;

            ImportVideoDB queueDB = new ImportVideoDB();
            Cursor cSettings = myDataBase.query(queueDB.TABLE_QUEUE,
                    new String[] { queueDB.VIDEO_STATUS}, queueDB.ID
                            + "=? ", new String[] { String.valueOf(id)}, null,
                    null, null, null);
            if (cSettings != null)
                cSettings.moveToFirst();
            if (cSettings.getCount() > 0) {
                status = cSettings.getInt(0);
            }
            cSettings.close();

            myDataBase.close();
        }catch (Exception e){
            status = -1;
        }
        return status;

    }

    /**
     * Has three outcomes: null when the open fails or the query throws; an empty string when no
     * row has this id; otherwise the stored value, which is itself null if the column was never
     * set.
     */
    public String getVideoCompressedPath(int id)
    {
        String path = null;
        try{
            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return path;

            ImportVideoDB queueDB = new ImportVideoDB();
            Cursor cSettings = myDataBase.query(queueDB.TABLE_QUEUE,
                    new String[] { queueDB.VIDEO_COMPRESSED_PATH}, queueDB.ID
                            + "=? ", new String[] { String.valueOf(id)}, null,
                    null, null, null);
            // Switching from null to "" here is what lets a caller tell "row not found" from
            // "database or query failed".
            path = "";
            if (cSettings != null)
                cSettings.moveToFirst();
            if (cSettings.getCount() > 0) {
                path = cSettings.getString(0);
            }
            cSettings.close();
            myDataBase.close();
        }catch (Exception e){
            path =  null;
        }
        return path;

    }

    /**
     * Same three-way result as getVideoCompressedPath, read from the thumbnail column instead.
     */
    public String getVideoThumbnailPath(int id)
    {
        String path = null;
        try{
            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return path;

            ImportVideoDB queueDB = new ImportVideoDB();
            Cursor cSettings = myDataBase.query(queueDB.TABLE_QUEUE,
                    new String[] { queueDB.VIDEO_THUMBNAIL}, queueDB.ID
                            + "=? ", new String[] { String.valueOf(id)}, null,
                    null, null, null);
            path = "";
            if (cSettings != null)
                cSettings.moveToFirst();
            if (cSettings.getCount() > 0) {
                path = cSettings.getString(0);
            }
            cSettings.close();
            myDataBase.close();
        }catch (Exception e){
            path =  null;
        }
        return path;

    }

    /**
     * The string id is compared against the integer id column. SQLite's type affinity converts
     * numeric text, so "12" matches row 12. The method returns 1 whenever the delete runs, even if
     * nothing matched.
     */
    public int deleteVideoQueueEntry(String ID)
    {
        int success = 0;
        SQLiteDatabase myDataBase = openDB();
        if (myDataBase == null)
            return success;

        ImportVideoDB queueDB = new ImportVideoDB();
        myDataBase.delete(queueDB.TABLE_QUEUE, queueDB.ID + " = ? ",
                new String[] { ID });
        myDataBase.close();
        success = 1;
        return success;
    }

	/**
	 * This is to Retry all the failed and uploading queue entries as ready to upload
	 * @param memID
	 */
	public int retryQueueStatus(String memID)
	{
		// Revives this member's FAIL and UPLOADING photo rows as READY_TO_UPLOAD, clears their
		// status text and gives them all one new batch date. It returns 1 once the update runs and
		// 0 when the open fails or anything throws.
		int success = 0;
		try{
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null)
				return success;
					
			// One timestamp in milliseconds shared by every revived row puts them in a single
			// batch. The upload listings sort batch_date descending, so this batch comes ahead of
			// older ones.
			long PhotoBatch = new Date().getTime();
		
			QueueDB queueDB = new QueueDB();
			ContentValues values = new ContentValues();
			values.put(queueDB.UPLOAD_STATUS, QueueDB.READY_TO_UPLOAD);
			values.put(queueDB.UPLOAD_STATUS_TEXT, "");
			values.put(queueDB.BATCH_DATE, PhotoBatch);
			myDataBase.update(queueDB.TABLE_QUEUE, values, queueDB.UPLOAD_STATUS
					+ " IN(?,?) AND "+
					queueDB.MEMID + "=? ", new String[] { String.valueOf(QueueDB.FAIL),String.valueOf(QueueDB.UPLOADING),memID });

			myDataBase.close();
			success = 1;
		}catch (Exception e){}
		return success;				
	}	
	
	/**
	 * This is to mark all ready to upload and uploading queue entries as failed
	 * @param memID
	 */
	public int cancelQueueStatus(String memID)
	{
		// The reverse of retryQueueStatus: READY_TO_UPLOAD and UPLOADING rows become FAIL, and
		// batch_date is kept. A later retryQueueStatus can move the same rows back into the upload
		// queue.
		int success = 0;
		try{
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null)
				return success;		
			
			QueueDB queueDB = new QueueDB();
			ContentValues values = new ContentValues();
			values.put(queueDB.UPLOAD_STATUS, QueueDB.FAIL);
			values.put(queueDB.UPLOAD_STATUS_TEXT, "");
			myDataBase.update(queueDB.TABLE_QUEUE, values, queueDB.UPLOAD_STATUS
					+ " IN(?,?) AND "+
					queueDB.MEMID + "=? ", new String[] { String.valueOf(QueueDB.READY_TO_UPLOAD),String.valueOf(QueueDB.UPLOADING), memID });

			myDataBase.close();
			success = 1;
		}catch (Exception e){}
		return success;				
	}
	
	/**
	 * This is to Update the photo info with width, height and size
	 * @param id, width, height, size
	 */	
	public int updateQueueInfor(int id, String width, String height, String size)
	{
		// Fills in measured dimensions and size for one queue row. Unlike the status updaters it
		// has no try block, so database errors reach the caller.
		int success = 0;
		
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return success;	
		
		QueueDB queueDB = new QueueDB();
		ContentValues values = new ContentValues();
		values.put(queueDB.PHOTO_HEIGHT, height);
		values.put(queueDB.PHOTO_WIDTH, width);
		values.put(queueDB.PHOTO_SIZE, size);

		myDataBase.update(queueDB.TABLE_QUEUE, values, queueDB.ID
				+ "=?", new String[] { String.valueOf(id)});

		myDataBase.close();
		success = 1;
		
		return success;				
	}	

	
	/**
	 * This is to get list of all queue data ready to upload
	 * @return JSONArray
	 */
	public JSONArray getAllQueueForUpload_Private(String pMemID) {
		// Lists this member's photos waiting to upload in the private and share sections. A member
		// ID of "-1" drops the member filter and lists every member's entries.
		JSONArray ja = null;
		SQLiteDatabase myDataBase = openDB();

		if (myDataBase == null)
			return ja;
		ArrayList<String> params = new ArrayList<String>();
		QueueDB queueDB = new QueueDB();
		String selection = "";
		// Example of the built clause: for "42" it is mem_id=? and (upload_status=?) and (SECTION
		// IN(?,?)) with args 42, 3, PhotoPrivate, PhotoShare. For "-1" the mem_id part and its arg
		// are left out. The placeholders and params must be added in the same order.
		if(!pMemID.equals("-1")){
			if (selection.length() > 0)
				selection += " and ";
			selection += queueDB.MEMID+"=?";
			params.add(pMemID);
		}
				
		if (selection.length() > 0)
			selection += " and ";
		selection += "("+queueDB.UPLOAD_STATUS + "=?" +")";
		params.add(String.valueOf(QueueDB.READY_TO_UPLOAD));

		if (selection.length() > 0)
			selection += " and ";
		selection += "("+queueDB.UPLOAD_SECTION + " IN(?,?)" +")";
		params.add(String.valueOf(General.PhotoPrivate));
		params.add(String.valueOf(General.PhotoShare));
		
		String selectionArgs[] = params
				.toArray(new String[params.size()]);
		// Newest batch first, and within a batch the newest id first. Passing null as the
		// projection returns every column.
		Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
				selectionArgs, null, null, queueDB.BATCH_DATE + " DESC , "
						+ queueDB.ID + " DESC", null);

		ja = cur2Json(cur);
		myDataBase.close();
		return ja;
	}

	/**
	 * Same construction as the private listing, but restricted to the public section.
	 */
	public JSONArray getAllQueueForUpload_Public(String pMemID) {
		JSONArray ja = null;
		SQLiteDatabase myDataBase = openDB();

		if (myDataBase == null)
			return ja;
		ArrayList<String> params = new ArrayList<String>();
		QueueDB queueDB = new QueueDB();
		String selection = "";
		if(!pMemID.equals("-1")){
			if (selection.length() > 0)
				selection += " and ";
			selection += queueDB.MEMID+"=?";
			params.add(pMemID);
		}
		if (selection.length() > 0)
			selection += " and ";
		selection += "("+queueDB.UPLOAD_STATUS + "=?" +")";
		params.add(String.valueOf(QueueDB.READY_TO_UPLOAD));

		if (selection.length() > 0)
			selection += " and ";
		selection += "("+queueDB.UPLOAD_SECTION + " IN(?)" +")";
		params.add(String.valueOf(General.PhotoPublic));

		String selectionArgs[] = params
				.toArray(new String[params.size()]);
		Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
				selectionArgs, null, null, queueDB.BATCH_DATE + " DESC , "
						+ queueDB.ID + " DESC", null);
		ja = cur2Json(cur);
		myDataBase.close();
		return ja;
	}

    /**
     * Lists video import rows, newest id first. There is no status filter. With "-1" the selection
     * stays empty, SQLite runs the query with no WHERE clause, and every row comes back.
     */
    public JSONArray getAllQueueForVideoUpload_Private(String pMemID) {
        JSONArray ja = null;
        SQLiteDatabase myDataBase = openDB();

        if (myDataBase == null)
            return ja;
        ArrayList<String> params = new ArrayList<String>();
        ImportVideoDB queueDB = new ImportVideoDB();
        String selection = "";
        if(!pMemID.equals("-1")){
            if (selection.length() > 0)
                selection += " and ";
            selection += queueDB.MEMBER_ID+"=?";
            params.add(pMemID);
        }

        String selectionArgs[] = params
                .toArray(new String[params.size()]);
        Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
                selectionArgs, null, null,
                queueDB.ID + " DESC", null);

        ja = cur2Json(cur);
        myDataBase.close();
        return ja;
    }


	/**
	 * Lists this member's private and share photo rows that are still UPLOADING or have FAILED,
	 * meaning work left over from an earlier upload run.
	 */
	public JSONArray getRemainingQueueInPrivate(String memID) {
		JSONArray ja = null;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return ja;
		ArrayList<String> params = new ArrayList<String>();
		QueueDB queueDB = new QueueDB();
		// Bind order follows the placeholders: two statuses, then two sections, then the member
		// ID.
		String selection = queueDB.UPLOAD_STATUS + " IN(?,?) AND " +queueDB.UPLOAD_SECTION+" IN(?,?) AND "+ queueDB.MEMID + "=? ";
		params.add(String.valueOf(QueueDB.UPLOADING));	
		params.add(String.valueOf(QueueDB.FAIL));		

		params.add(String.valueOf(General.PhotoPrivate));
		params.add(String.valueOf(General.PhotoShare));
		
		params.add(memID);
		String selectionArgs[] = params.toArray(new String[params.size()]);
		Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
				selectionArgs, null, null, queueDB.BATCH_DATE + " DESC , "
						+ queueDB.ID + " DESC", null);

		ja = cur2Json(cur);
		myDataBase.close();
		return ja;
	}
	

	/**
	 * Returns the matching rows rather than a number; callers get the count from the array's
	 * length. It covers successful private and share uploads for one member in one batch. batchID
	 * is text compared against the integer batch_date, which SQLite's type affinity handles for
	 * numeric strings.
	 */
	public JSONArray getSucessPrivateShareCount(String memID ,String batchID ) {
		JSONArray ja = null;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return ja;
		ArrayList<String> params = new ArrayList<String>();
		QueueDB queueDB = new QueueDB();
		String selection = queueDB.UPLOAD_STATUS + " IN(?) AND " +queueDB.UPLOAD_SECTION+" IN(?,?) AND "+ queueDB.MEMID + "=? AND "+queueDB.BATCH_DATE+"=?";
		params.add(String.valueOf(QueueDB.SUCCESS));
		params.add(String.valueOf(General.PhotoPrivate));
		params.add(String.valueOf(General.PhotoShare));	
		
		params.add(memID);
		params.add(String.valueOf(batchID));
		String selectionArgs[] = params.toArray(new String[params.size()]);
		Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
				selectionArgs, null, null, queueDB.BATCH_DATE + " DESC , "
						+ queueDB.ID + " DESC", null);

		ja = cur2Json(cur);
		myDataBase.close();
		return ja;
	}	
	
	/**
	 * Public-section counterpart of getRemainingQueueInPrivate: UPLOADING or FAIL rows in the
	 * public section for this member.
	 */
	public JSONArray getRemainingQueueInPublic( String memID) {
		JSONArray ja = null;

		SQLiteDatabase myDataBase = openDB();

		if (myDataBase == null)
			return ja;
		ArrayList<String> params = new ArrayList<String>();
		QueueDB queueDB = new QueueDB();
		String selection = queueDB.UPLOAD_STATUS + " IN(?,?) AND " + queueDB.UPLOAD_SECTION + "=? AND "  + queueDB.MEMID + "=? ";
		params.add(String.valueOf(QueueDB.UPLOADING));	
		params.add(String.valueOf(QueueDB.FAIL));		

		params.add(String.valueOf(General.PhotoPublic));
		
		params.add(memID);
		String selectionArgs[] = params.toArray(new String[params.size()]);
		Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
				selectionArgs, null, null, queueDB.BATCH_DATE + " DESC , "
						+ queueDB.ID + " DESC", null);

		ja = cur2Json(cur);
		myDataBase.close();
		return ja;
	}

	/**
	 * Every unfinished private or share row for the member (uploading, failed or waiting), newest
	 * id first. Successful rows are excluded.
	 */
	public JSONArray getQueueStatusList_Memory(String memID) {
		JSONArray ja = null;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return ja;

		ArrayList<String> params = new ArrayList<String>();
		QueueDB queueDB = new QueueDB();
		String selection =  queueDB.UPLOAD_STATUS + " IN(?,?,?) AND " + queueDB.UPLOAD_SECTION+" IN(?,?) AND "+queueDB.MEMID + "=?";
		params.add(String.valueOf(QueueDB.UPLOADING));
		params.add(String.valueOf(QueueDB.FAIL));
		params.add(String.valueOf(QueueDB.READY_TO_UPLOAD));
		
		params.add(String.valueOf(General.PhotoPrivate));
		params.add(String.valueOf(General.PhotoShare));		
		
		params.add(memID);
		String selectionArgs[] = params.toArray(new String[params.size()]);
		Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
				selectionArgs, null, null, queueDB.ID + " DESC", null);

		ja = cur2Json(cur);
		myDataBase.close();
		return ja;

	}

	/**
	 * Sorted by the numeric status, highest first. With UPLOADING 4, READY_TO_UPLOAD 3 and FAIL 2,
	 * rows being uploaded come first, then waiting rows, then failed ones.
	 */
	public JSONArray getQueueStatusList_Public(String memID) {
		JSONArray ja = null;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return ja;

		ArrayList<String> params = new ArrayList<String>();
		QueueDB queueDB = new QueueDB();
		String selection =  queueDB.UPLOAD_STATUS + " IN(?,?,?) AND " + queueDB.UPLOAD_SECTION +" =? AND "+ queueDB.MEMID + "=?";
		params.add(String.valueOf(QueueDB.UPLOADING));
		params.add(String.valueOf(QueueDB.FAIL));
		params.add(String.valueOf(QueueDB.READY_TO_UPLOAD));

		params.add(String.valueOf(General.PhotoPublic));
		params.add(memID);
		String selectionArgs[] = params.toArray(new String[params.size()]);
		Cursor cur = myDataBase.query(queueDB.TABLE_QUEUE, null, selection,
				selectionArgs, null, null, queueDB.UPLOAD_STATUS + " DESC", null);

		ja = cur2Json(cur);
		myDataBase.close();
		return ja;

	}	
	
	/**
	 * This is to get the successfully uploaded queue entries with the given photo path
	 * @param path, memID
	 */
	public JSONArray getQueueByPathWithSuccess(String path, String memID){
		// Finds successful uploads of one exact photo path for a member. Both the path and the
		// result are written to the debug log.
		JSONArray ja = null;
		Log.d("Test", "Search:" + path);
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return ja;
		QueueDB queueDB = new QueueDB();
		Cursor aCursor = myDataBase.query(queueDB.TABLE_QUEUE, null, queueDB.PHOTO_PATH
				+ "=? AND " + queueDB.UPLOAD_STATUS + "=? AND " + queueDB.MEMID + "=? ",
				new String[] { path, String.valueOf(QueueDB.SUCCESS),
						memID }, null, null, null, null);
		ja = cur2Json(aCursor);
		Log.d("Test", "Search:" + ja.toString());
		myDataBase.close();
		return ja;
	}	
	
	
	/**
	 * This is to get all uploads with success status
	 * @return map of photo path to upload status
	 */
	public HashMap<String, String> getAllUploadedImages(String memID)
	{
		// Builds a map from photo path to the upload_status text for every successful upload of
		// the member. All values are therefore "1", and a path uploaded twice appears once.
		HashMap<String, String> MapArray = null;
		SQLiteDatabase myDataBase = openDB();

		if (myDataBase == null)
			return MapArray;		
		
		QueueDB queueDB = new QueueDB();

		// The projection order matters because cur2HashMap uses column 0 as the key and column 1
		// as the value.
		Cursor aCursor = myDataBase.query(queueDB.TABLE_QUEUE, new String[] {queueDB.PHOTO_PATH , queueDB.UPLOAD_STATUS}, queueDB.UPLOAD_STATUS + "=? AND " + queueDB.MEMID + "=? ",
				new String[] { String.valueOf(QueueDB.SUCCESS),
						memID }, null, null, null, null);
		MapArray = cur2HashMap(aCursor);
		myDataBase.close();
		return MapArray;	
	}
	
	/**
	 * This is to delete any entry with uploading, ready to upload or failed status
	 * @return 1 on success, otherwise 0
	 */
	public int CleanQueueTable(String memID) {
		// Deletes the member's unfinished photo rows (uploading, waiting, failed) and keeps
		// SUCCESS rows, which getAllUploadedImages and getQueueByPathWithSuccess still read. It
		// also removes every video import row for the member, whatever its status.
		int success = 0;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return success;

		QueueDB queueDB = new QueueDB();
		String selection = queueDB.UPLOAD_STATUS + " IN(?,?,?) AND " + queueDB.MEMID + "=? ";
	
		myDataBase.delete(queueDB.TABLE_QUEUE, selection, new String[] {
				String.valueOf(QueueDB.UPLOADING),
				String.valueOf(QueueDB.READY_TO_UPLOAD),
				String.valueOf(QueueDB.FAIL),
				memID });

        ImportVideoDB importDB = new ImportVideoDB();
        myDataBase.delete(importDB.TABLE_QUEUE,
                importDB.MEMBER_ID+ "=? ",
                new String[] { memID });
		myDataBase.close();
		success = 1;
		return success;
	}	

	/**
	 * This is to delete any entry all from table
	 * @return 1 on success, otherwise 0
	 */
	public int CleanQueueTableALL() {
		// An empty where clause makes SQLite delete every row of the photo queue for every member,
		// including successful uploads. The video import table is not touched.
		int success = 0;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return success;

		QueueDB queueDB = new QueueDB();
		myDataBase.delete(queueDB.TABLE_QUEUE, "", new String[] {});
		myDataBase.close();
		success = 1;
		return success;
	}	
	
	/*
	 * Supporting Function
	 */		
	public JSONArray cur2Json(Cursor cursor) {
	    // Reads every column with getString, so integers arrive as strings, for example
	    // upload_status "3". org.json's getInt still parses them, which insertQueue relies on. put
	    // with a null value removes the key, so NULL columns are absent from the row object
	    // instead of present as null.
	    JSONArray resultSet = new JSONArray();
	    // For an empty cursor moveToFirst fails and isAfterLast is already true, so the loop does
	    // not run and an empty array is returned.
	    cursor.moveToFirst();
	    while(!cursor.isAfterLast()) {
	      int totalColumn = cursor.getColumnCount();
	      JSONObject rowObject = new JSONObject();
	      for(int i=0;i<totalColumn;i++) {
	        if( cursor.getColumnName(i) != null) {
	          try {
	            rowObject.put(cursor.getColumnName(i), cursor.getString(i) );
	          } catch (Exception e) {
	          }
	        }
	      }
	      resultSet.put(rowObject);
	      cursor.moveToNext();
	    }
	    // The cursor is closed here, so callers must not use it after this returns.
	    cursor.close();
	    return resultSet;
	  } 
	
	/**
	 * Maps column 0 to column 1 for each row. When two rows share a key, the later row overwrites
	 * the earlier one. The cursor is closed before returning.
	 */
	public HashMap<String, String> cur2HashMap(Cursor cursor) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			resultMap.put(cursor.getString(0),cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return resultMap;
	} 	

	/**
	 * This is to insert new post server queue entry
	 * @return row ID
	 */
	public long PostQueueInsert(String postName, String postParam) {
		// Queues one server post for the logged-in member. The parameters are stored as a single
		// string exactly as given. The result is the new PSQ_ID, -1 if SQLite rejects the row, or
		// 0 if the database cannot be opened.
		SQLiteDatabase myDataBase = openDB();
		long result = 0;
		if (myDataBase == null)
			return result;
	
		PostQueueDB psqDB = new PostQueueDB();
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		String genMemId = SessionCenter.getMemID(this.parentContext);
		values.put(psqDB.PSQ_MemID, genMemId);
		values.put(psqDB.PSQ_PostName, postName);
		values.put(psqDB.PSQ_DictParam, postParam);

		result = myDataBase.insert(psqDB.TABLE_POSTQUEUE, null, values);
		myDataBase.close();
		return result;
	}
	

	/**
	 * This is to delete a post server queue entry
	 * @return 1 on success, otherwise 0
	 */
	public int PostQueueDelete(String psqID) {
		// Deletes only when the id belongs to the current session's member, so an id from another
		// member's queue deletes nothing. It returns 1 whenever the delete runs.
		SQLiteDatabase myDataBase = openDB();
		int success = 0;
		if (myDataBase == null)
			return success;
		String genMemId = SessionCenter.getMemID(this.parentContext);
		PostQueueDB psqDB = new PostQueueDB();
		myDataBase.delete(psqDB.TABLE_POSTQUEUE, psqDB.PSQ_ID + "=? AND "+psqDB.PSQ_MemID + "=?", new String[] {
				psqID,genMemId });
			
		myDataBase.close();
		success = 1;
		return success;
	}	
	
	
	/**
	 * Lists all queued posts of the current member. No ORDER BY is given, so no order is
	 * requested.
	 */
	public JSONArray PostQueueGetList() {
		JSONArray ja = null;
		SQLiteDatabase myDataBase = openDB();

		if (myDataBase == null)
			return ja;
		
		PostQueueDB psqDB = new PostQueueDB();
		Cursor cur = myDataBase.query(psqDB.TABLE_POSTQUEUE, null,
				psqDB.PSQ_MemID + "=?",
				new String[] { SessionCenter.getMemID(this.parentContext) }, null, null,
				null, null);

		ja = cur2Json(cur);
		myDataBase.close();
		return ja;
	}

    /**
     * This is to insert new first album
     * @return 1 on success, otherwise 0
     */
    public int INSERT_FIRST_ALBUM(int pActId, String pActName, int pActType, int pStatus) {

		// On an exception the error is logged, the connection closed and 0 returned. A row SQLite
		// rejects inside insert yields -1 there, not an exception, and still returns 1.
		int success = 0;
        SQLiteDatabase myDataBase = openDB();
        if (myDataBase == null)
            return success;
        try{
            // 2. create ContentValues to add key "column"/value
            Game_FirstAlbumDB panelDB = new Game_FirstAlbumDB();
            ContentValues values = new ContentValues();
            values.put(panelDB.GAME_ACTID, pActId);
            values.put(panelDB.GAME_ACTNAME, pActName);
            values.put(panelDB.GAME_ACTTYPE, pActType);
            values.put(panelDB.GAME_STATUS, pStatus);
            myDataBase.insert(panelDB.TABLE_FIRST_ALBUM, null, values);
            myDataBase.close();
            success = 1;
        }catch (Exception ex){
            Log.d("test", "error db:" + ex);
            myDataBase.close();
        }
		return success;
    }

    /**
     * This is to insert new first badge
     * @return 1 on success, otherwise 0
     */
    public int INSERT_FIRST_BADGE(int pActId, String pActName, int pActType, int pStatus) {

		// Same insert pattern as INSERT_FIRST_ALBUM, into the first-badge table.
		int success = 0;
		SQLiteDatabase myDataBase = openDB();
        if (myDataBase == null)
            return success;

        try{
            // 2. create ContentValues to add key "column"/value
            Game_FirstBadgeDB panelDB = new Game_FirstBadgeDB();
            ContentValues values = new ContentValues();
            values.put(panelDB.GAME_ACTID, pActId);
            values.put(panelDB.GAME_ACTNAME, pActName);
            values.put(panelDB.GAME_ACTTYPE, pActType);
            values.put(panelDB.GAME_STATUS, pStatus);
            myDataBase.insert(panelDB.TABLE_FIRST_BADGE, null, values);
            myDataBase.close();
			success = 1;
        }catch (Exception ex){
            Log.d("test", "error db:" + ex);
            myDataBase.close();
        }
		return success;
    }

    /**
     * This is to insert new special tag
     * @return 1 on success, otherwise 0
     */
    public int INSERT_SPECIAL_TAG(int pActId, String pActName, int pActType, int pStatus) {

		// Unlike the album and badge inserts, this has no try block, so exceptions reach the
		// caller with the connection left open.
		int success = 0;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return success;

        // 2. create ContentValues to add key "column"/value
        Game_SpecialTagDB panelDB = new Game_SpecialTagDB();
        ContentValues values = new ContentValues();
        values.put(panelDB.GAME_ACTID, pActId);
        values.put(panelDB.GAME_ACTNAME, pActName);
        values.put(panelDB.GAME_ACTTYPE, pActType);
        values.put(panelDB.GAME_STATUS, pStatus);
        myDataBase.insert(panelDB.TABLE_SPECIALTAG, null, values);
        myDataBase.close();
		success = 1;
        return success;
    }

	/**
	 * A null where clause deletes every row. It returns 1 once the delete runs.
	 */
	public int CleanFirstAlbumTable() {
		int success = 0;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return success;

        Game_FirstAlbumDB albumDB = new Game_FirstAlbumDB();
        myDataBase.delete(albumDB.TABLE_FIRST_ALBUM, null, null);
        myDataBase.close();
		success = 1;
		return success;
	}

	public int CleanFirstBadgeTable() {
		int success = 0;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return success;

        Game_FirstBadgeDB badgeDB = new Game_FirstBadgeDB();
        myDataBase.delete(badgeDB.TABLE_FIRST_BADGE, null, null);
        myDataBase.close();
		success = 1;
		return success;
	}

	public int CleanSpecialTagTable() {
		int success = 0;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null)
			return success;

        Game_SpecialTagDB tagDB = new Game_SpecialTagDB();
        myDataBase.delete(tagDB.TABLE_SPECIALTAG, null, null);
        myDataBase.close();
		success = 1;
		return success;
	}

    /**
     * Loads every special tag with status 0 and keeps those whose name occurs, ignoring case,
     * inside the given text. For example, text "My First Smile" and name "first" match, because
     * "my first smile" contains "first". It returns null on open failure or any exception,
     * including a null pTag.
     */
    public JSONArray checkSpecialTagExist(String pTag) {
		JSONArray array;
        SQLiteDatabase myDataBase = openDB();
        if (myDataBase == null) {
            array = null;
		}else{
			try{
		        Game_SpecialTagDB tagDB = new Game_SpecialTagDB();
		        String QUERY = "SELECT * FROM " + tagDB.TABLE_SPECIALTAG+" WHERE "+tagDB.GAME_STATUS+"=0 ";
		        Cursor cursor1 = myDataBase.rawQuery(QUERY, null);
		        JSONArray albumArray = cur2Json(cursor1);

		        Log.d("test", "result:"+albumArray);

				array = new JSONArray();
				for(int i = 0; i < albumArray.length(); i++){
					JSONObject node = albumArray.getJSONObject(i);
					// A row whose ActName is NULL has no such key after cur2Json, so getString
					// throws JSONException, and the whole call returns null rather than skipping
					// that row.
					String pName = node.getString(tagDB.GAME_ACTNAME);
					if(pTag.trim().toLowerCase().contains(pName.toLowerCase())){
						array.put(node);
					}
				}
		        myDataBase.close();
			}catch (Exception ex){
				Log.d("test", "error db:" + ex);
				myDataBase.close();
				array = null;
			}
        }
        return array;
    }

    /**
     * Matches in the opposite direction from checkSpecialTagExist: the stored name must contain
     * the trimmed input. Input "Smile" finds "First Smile". SQLite's LIKE ignores case for ASCII
     * letters, and only status-0 rows are considered.
     */
    public JSONArray checkFirstAlbumExist(String pAlbumName) {
		JSONArray array;
		SQLiteDatabase myDataBase = openDB();
		if (myDataBase == null) {
			array = null;
		}else{
			try{
		        Game_FirstAlbumDB albumDB = new Game_FirstAlbumDB();
		        String QUERY = "SELECT * FROM " + albumDB.TABLE_FIRST_ALBUM+" WHERE "+albumDB.GAME_STATUS+"=0 AND "+albumDB.GAME_ACTNAME+" LIKE ? ";
		        // The % wildcards wrap the bound argument rather than being written into the SQL
		        // text. A % or _ inside the album name still acts as a wildcard.
		        Cursor cursor1 = myDataBase.rawQuery(QUERY, new String[]{"%"+pAlbumName.trim()+"%"});
		        array = cur2Json(cursor1);
		        myDataBase.close();
			}catch (Exception ex){
				Log.d("test", "error db:" + ex);
				myDataBase.close();
				array = null;
			}
		}
		return array;
    }

    /**
     * Counts rows by loading the whole table into a JSONArray and taking its length. The alias "a"
     * has no effect on the result.
     */
    public int getFirstAlbumCount() {
        int totalRow = 0;
        SQLiteDatabase myDataBase = openDB();
        if (myDataBase == null)
            return totalRow;

        Game_FirstAlbumDB albumDB = new Game_FirstAlbumDB();
        String QUERY = "SELECT "+" * FROM " + albumDB.TABLE_FIRST_ALBUM+" a ";
        Cursor cursor1 = myDataBase.rawQuery(QUERY, null);
        JSONArray albumArray = cur2Json(cursor1);
        totalRow = albumArray.length();
        myDataBase.close();

        return totalRow;
    }

    /**
     * Counts all first-badge rows with the same load-and-measure approach.
     */
    public int getFirstBadgeCount() {
        int totalRow = 0;
        SQLiteDatabase myDataBase = openDB();
        if (myDataBase == null)
            return totalRow;

        Game_FirstBadgeDB badgeDB = new Game_FirstBadgeDB();
        String QUERY = "SELECT  * FROM " + badgeDB.TABLE_FIRST_BADGE;
        Cursor cursor1 = myDataBase.rawQuery(QUERY, null);
        JSONArray ja = cur2Json(cursor1);
        totalRow = ja.length();
        myDataBase.close();

        return totalRow;
    }

    /**
     * Returns how many status-1 badge rows carry this ActID, and 0 when there are none or the
     * database cannot be opened. Here the status tested is 1, while the album and tag checks look
     * for status 0.
     */
    public int checkFirstBadgeExist(String ActID) {
        int totalRow = 0;
        SQLiteDatabase myDataBase = openDB();
        if (myDataBase == null)
            return totalRow;

        Game_FirstBadgeDB albumDB = new Game_FirstBadgeDB();
        String QUERY = "SELECT * FROM " + albumDB.TABLE_FIRST_BADGE+" WHERE "+albumDB.GAME_STATUS+"=1 AND "+albumDB.GAME_ACTID+"=?";
        Cursor cursor1 = myDataBase.rawQuery(QUERY, new String[]{ActID});
        JSONArray ja = cur2Json(cursor1);
        totalRow = ja.length();
        myDataBase.close();

        return totalRow;

    }

    /**
     * This is to insert a comment in the offline comment queue
     * @return row ID
     */
    public long insertOfflineCommentEntry(String typeID, String type, String date, String comment) {
        // Queues a comment and returns its new CMT_ID. The result is 0 when the open fails or
        // anything throws, and -1 if SQLite rejects the row. The stored date is whatever string
        // the caller passes.
        long result = 0;
        try {

            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return 0;

            OfflineCommentQueueDB commentQueueDB = new OfflineCommentQueueDB();
            ContentValues values = new ContentValues();
            values.put(commentQueueDB.CMT_CommentStr, comment);
            values.put(commentQueueDB.CMT_TypeID, typeID);
            values.put(commentQueueDB.CMT_Type, type);
            values.put(commentQueueDB.CMT_Date, date);
            result = myDataBase.insert(commentQueueDB.TABLE_OFFLINE_COMMENT, null, values);
            myDataBase.close();

        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * This is to delete an Comment entry from offline comment database.
     * @return 1 on success, otherwise 0
     */
    public int deleteOfflineCommentEntry(String commentID) {
        // Returns 1 whenever the delete runs, even if no row had this id, and 0 on open failure or
        // exception.
        int result = 0;
        try {

            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return 0;

            OfflineCommentQueueDB commentQueueDB = new OfflineCommentQueueDB();
            myDataBase.delete(commentQueueDB.TABLE_OFFLINE_COMMENT, commentQueueDB.CMT_ID + " = ?", new String[] { commentID });
            myDataBase.close();
            result = 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This is to query all records from comment queue.
     * @return JSONArray
     */
    public JSONArray getListOfflineComments() {
        // Returns every queued comment for all members, or null on open failure or exception.
        JSONArray ja;
        try {

            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return null;

            OfflineCommentQueueDB commentQueueDB = new OfflineCommentQueueDB();
            String selectQuery = "SELECT * FROM " + commentQueueDB.TABLE_OFFLINE_COMMENT ;
            Cursor cursor = myDataBase.rawQuery(selectQuery, null);
            ja = cur2Json(cursor);
            myDataBase.close();

        } catch (Exception e) {
            ja = null;
        }
        return ja;
    }

    /**
     * This is to query all records from comment queue by type & typeID.
     * @return JSONArray
     */
    public JSONArray getListOfflineCommentsByType(String commentType, String commentTypeID) {
        // Filters queued comments by exact type and type ID, both bound as arguments.
        JSONArray ja;
        try {

            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return null;

            OfflineCommentQueueDB commentQueueDB = new OfflineCommentQueueDB();
            String selectQuery = "SELECT * FROM " + commentQueueDB.TABLE_OFFLINE_COMMENT
                                + " WHERE "+ commentQueueDB.CMT_Type+"=? AND "+
                                    commentQueueDB.CMT_TypeID+"=?";
            Cursor cursor = myDataBase.rawQuery(selectQuery, new String[]{commentType, commentTypeID});
            ja = cur2Json(cursor);
            myDataBase.close();

        } catch (Exception e) {
            ja = null;
        }
        return ja;
    }

    /**
     * This is to count all records in the comment queue.
     * @return int
     */
    public int getCountOfflineComment() {
        // Counts queued comments from the cursor's row count instead of SELECT COUNT. It returns 0
        // on open failure or exception.
        int result;
        try {

            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return 0;

            OfflineCommentQueueDB commentQueueDB = new OfflineCommentQueueDB();
            String countQuery = "SELECT  * FROM " + commentQueueDB.TABLE_OFFLINE_COMMENT ;
            Cursor cursor = myDataBase.rawQuery(countQuery, null);
            result = cursor.getCount();
            cursor.close();
            myDataBase.close();

        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * This is to insert or update a love bit in the offline love bit queue
     * @return 1 on success, otherwise 0
     */
    public int insertOfflineLoveBitEntry(String typeID, String type, String dateStr, String loveBit) {
		// Tries an update first and inserts only when no row matched, so with this method as the
		// only writer there is at most one row per (type, typeID). Example: a second call for post
		// 9 replaces LB_LoveBit and keeps the date from the first call, because the date is set
		// only on insert.
		int result = 0;
		try {
			SQLiteDatabase myDataBase = openDB();
			if (myDataBase == null)
				return 0;
		
			OfflineLoveBitQueueDB loveBitQueueDB = new OfflineLoveBitQueueDB();
            // Insert if not exists else update
            ContentValues values = new ContentValues();
            values.put(loveBitQueueDB.LB_LoveBit, loveBit);

			int nRowsEffected = myDataBase.update(loveBitQueueDB.TABLE_OFFLINE_LOVEBIT, values, loveBitQueueDB.LB_Type + "=? AND "
					+ loveBitQueueDB.LB_TypeID + "=?", new String[] { type, typeID });
			if(nRowsEffected <= 0)
			{
				
				// The same ContentValues, already holding LB_LoveBit, is extended with the key
				// columns and date, so the inserted row carries all five values except the
				// generated LB_ID.
				values.put(loveBitQueueDB.LB_TypeID, typeID);
				values.put(loveBitQueueDB.LB_Type, type);
				values.put(loveBitQueueDB.LB_Date, dateStr);
				myDataBase.insert(loveBitQueueDB.TABLE_OFFLINE_LOVEBIT, null, values);
			}
			myDataBase.close();
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

    /**
     * This is to delete a love bit entry from the offline love bit queue
     * @return 1 on success, otherwise 0
     */
    public int deleteOfflineLoveBitEntry(String loveBitID) {
        // Removes one love bit by LB_ID. It returns 1 whenever the delete runs, and 0 on open
        // failure or exception.
        int result = 0;
        try {
            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return 0;

            OfflineLoveBitQueueDB loveBitQueueDB = new OfflineLoveBitQueueDB();
            myDataBase.delete(loveBitQueueDB.TABLE_OFFLINE_LOVEBIT, loveBitQueueDB.LB_ID + " = ?", new String[] { loveBitID });
            myDataBase.close();
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * This is to query all records from love bit queue.
     * @return JSONArray
     */
    public JSONArray getListOfflineLoveBits() {
        // Returns every queued love bit for all members, or null when the open fails or anything
        // throws.
        JSONArray result = null;
        try {

            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return null;

            OfflineLoveBitQueueDB loveBitQueueDB = new OfflineLoveBitQueueDB();
            String selectQuery = "SELECT * FROM " + loveBitQueueDB.TABLE_OFFLINE_LOVEBIT;
            Cursor cursor = myDataBase.rawQuery(selectQuery, null);
            result = cur2Json(cursor);
            myDataBase.close();

        } catch (Exception e) {
            result = null;
        }
        return result;
    }


    /**
     * This is to count all records in the love bit queue.
     * @return int
     */
    public int getCountOfflineLoveBit() {
        // Counts queued love bits from the cursor's row count, returning 0 on any failure.
        int result = 0;
        try {

            SQLiteDatabase myDataBase = openDB();
            if (myDataBase == null)
                return 0;

            OfflineLoveBitQueueDB loveBitQueueDB = new OfflineLoveBitQueueDB();
            String countQuery = "SELECT  * FROM " + loveBitQueueDB.TABLE_OFFLINE_LOVEBIT;
            Cursor cursor = myDataBase.rawQuery(countQuery, null);
            result = cursor.getCount();
            cursor.close();
            myDataBase.close();

        } catch (Exception e) {
            result = 0;
        }
        return result;
    }


    /**
     * Database name: GeneralDB
     * 
     */
    public class GeneralDB {

        /**
         * These are instance fields, so callers create a GeneralDB to reach them. GEN_MEM uses the
         * same column name as QueueDB.MEMID but belongs to the settings table.
         */
        public final String GEN_MEM = "mem_id";
        public final String GEN_CODE = "gen_code";
        public final String GEN_DESC = "gen_desc";
        public final String GEN_VALUE = "gen_value";

        public final String TABLE_GENERAL = "general_settings";
    }

    /**
     * Database name: QueueDB
     * 
     */	
	public class QueueDB {
		
		/**
		 * Numeric upload states stored in upload_status. Queries bind them as strings.
		 * getQueueStatusList_Public's descending sort relies on their numeric order.
		 */
		public static final int SUCCESS = 1;
		public static final int FAIL = 2;		
		public static final int READY_TO_UPLOAD = 3;
		public static final int UPLOADING = 4;	
		public static final int COMPRESSING = 5;
		
		/**
		 * These strings are the column names stored in installed databases. Changing one breaks
		 * every query against existing tables unless a migration renames the column.
		 */
		public final String ID = "id"; // Int
		public final String PHOTO_PATH = "photo_path"; // String
		public final String PHOTO_DATE = "photo_date"; // String
		public final String PHOTO_DATE_ORI = "photo_date_ori"; // String
        public final String PHOTO_LAT = "photo_lat"; // String
        public final String PHOTO_LONG = "photo_long"; // String
		public final String PHOTO_SIZE = "photo_size"; // String
		public final String PHOTO_WIDTH = "photo_width"; // String
		public final String PHOTO_HEIGHT = "photo_height"; // String	
		public final String PHOTO_MODEL = "photo_model"; // String			
		public final String CREATED_DATE = "created_date"; // Long
		public final String BATCH_DATE = "batch_date"; // Long
		public final String UPLOAD_STATUS = "upload_status"; // Int		
		public final String UPLOAD_STATUS_TEXT = "uplaod_status_text"; // String	
		public final String IS_ORIGINAL = "is_original"; //Int
		public final String TYPE = "upload_type"; // Int
		public final String BBID = "bb_id"; // String
		public final String PHOTO_THUMB = "photo_thumb"; // String
		public final String PHOTO_CAPTION = "photo_caption"; // String
		public final String PHOTO_TAG = "photo_tag"; // String
		public final String ALBUMID = "album_id"; // String
		public final String MEMID = "mem_id"; // Int
		/**
		 * Also added by ALTER TABLE in reCreateQueueTable and onUpgrade, for queue tables created
		 * before this column existed.
		 */
		public final String UPLOAD_SECTION = "SECTION"; // Int
        /**
         * Not part of any CREATE statement; it exists only once one of the ALTER TABLE steps has
         * run.
         */
        public final String NeedDelete = "need_delete"; // Int
		
		public final String TABLE_QUEUE = "tbl_queue";		
	}	
	
    /**
     * Database name: Post Server Queue
     * 
     */	
	public class PostQueueDB {
		
		/**
		 * PSQ_ID is generated by AUTOINCREMENT. PSQ_MemID ties each queued post to the member who
		 * was logged in when it was queued.
		 */
		public final String PSQ_ID = "PSQ_ID"; // INT
		public final String PSQ_MemID = "PSQ_MemID"; // String
		public final String PSQ_PostName = "PSQ_PostName"; // String
		public final String PSQ_DictParam = "PSQ_DictParam"; // String
        public final String PSQ_RetryCount = "PSQ_RetryCount"; // INT

		public final String TABLE_POSTQUEUE = "PostServerQueue";		
	}

    /**
     * Database name: Game - First Album
     *
     */
    public class Game_FirstAlbumDB {
        /**
         * These are compile-time constants, allowed as statics in an inner class, and the methods
         * here read them through an instance. The three game holders use identical column names
         * and differ only in table name.
         */
        public static final String GAME_ACTID = "ActID"; //INT
        public static final String GAME_ACTNAME = "ActName"; //Text
        public static final String GAME_ACTTYPE = "ActType"; //INT
        public static final String GAME_STATUS = "ActStatus"; // INT
        public static final String TABLE_FIRST_ALBUM = "game_firstalbum";
    }

    /**
     * Database name: Game - First Badge
     *
     */
    public class Game_FirstBadgeDB {
        public static final String GAME_ACTID = "ActID"; //INT
        public static final String GAME_ACTNAME = "ActName"; //Text
        public static final String GAME_ACTTYPE = "ActType"; //INT
        public static final String GAME_STATUS = "ActStatus"; // INT
        public static final String TABLE_FIRST_BADGE = "game_firstbadge";
    }

    /**
     * Database name: Game - Special Tag
     *
     */
    public class Game_SpecialTagDB {
        public static final String GAME_ACTID = "ActID"; //INT
        public static final String GAME_ACTNAME = "ActName"; //Text
        public static final String GAME_ACTTYPE = "ActType"; //INT
        public static final String GAME_STATUS = "ActStatus"; // INT
        public static final String TABLE_SPECIALTAG = "game_specialtag";

    }

    /**
     * Database name: OfflineLoveBitQueueDB
     *
     */
    public class OfflineLoveBitQueueDB {
        /**
         * LB_Type and LB_TypeID act as the logical key for insertOfflineLoveBitEntry's
         * update-or-insert. LB_ID is the generated row identifier.
         */
        public final String LB_ID = "LB_ID";
        public final String LB_TypeID = "LB_TypeID";
        public final String LB_Type = "LB_Type";
        public final String LB_Date = "LB_Date";
        public final String LB_LoveBit = "LB_LoveBit";


        public final String TABLE_OFFLINE_LOVEBIT = "OfflineLoveBitQueue";
    }


    /**
     * Database name: OfflineCommentQueueDB
     *
     */
    public class OfflineCommentQueueDB {
        /**
         * Same layout as the love-bit queue, but comments are always inserted as new rows and
         * never merged.
         */
        public final String CMT_ID = "CMT_ID";
        public final String CMT_TypeID = "CMT_TypeID";
        public final String CMT_Type = "CMT_Type";
        public final String CMT_Date = "CMT_Date";
        public final String CMT_CommentStr = "CMT_CommentStr";

        public final String TABLE_OFFLINE_COMMENT = "OfflineCommentQueue";
    }

    public class ImportVideoDB {

        /**
         * Video processing states stored in video_status. Their numbering is separate from
         * QueueDB's statuses; 5 means COMPRESSED here and COMPRESSING in QueueDB.
         */
        public static final int COMPRESSED = 5;
        public static final int COMPRESSING = 6;
        public static final int NOT_COMPRESSED = 7;
        public static final int NO_NEED_COMPRESSED = 8;

        public final String ID = "id";
        public final String VIDEO_PATH = "video_path";
        public final String VIDEO_TRIM_START = "video_trim_start";
        public final String VIDEO_TRIM_END = "video_trim_end";
        public final String VIDEO_ESTIMATED_SIZE = "video_estimated_size_in_kb"; // double
        public final String VIDEO_THUMBNAIL = "video_thumbnail"; // String
        public final String VIDEO_COMPRESSED_PATH = "video_compressed_path";
        public final String MEMBER_ID = "member_id"; // String
        public final String VIDEO_STATUS = "video_status"; // Int

        /**
         * Shares the field name TABLE_QUEUE with QueueDB but names a different table, so which
         * holder class a method instantiates decides which table it touches.
         */
        public final static String TABLE_QUEUE = "tbl_import_video";
    }
}
