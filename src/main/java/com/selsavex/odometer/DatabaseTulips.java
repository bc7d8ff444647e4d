package com.selsavex.odometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Suppresses lint warnings for unused members and API-level checks across the whole class.
 */
@SuppressWarnings(value={"UnusedDeclaration", "NewApi"})

public class DatabaseTulips {

    // the Activity or Application that is creating an object from this class.
    private final Context context;

    // a reference to the database used by this application/object. Open later...
    private SQLiteDatabase db;

    //================================
    //region database static variables
    //--------------------------------
    // static Strings for DbHelper Class:
    // Having these STATIC mean that there can be only one database in this project
    private static final String DATABASE_NAME = "TulipsDB";
    // Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
    // both tables and every stored tulip and section.
    private static final int DATABASE_VERSION = 1;

    //================================
    //region table static variables
    //--------------------------------
    // All the table names
    private static final String DB_TABLE_TULIPS = "tulips";
    // Tulips and sections are linked only by matching sectionnumber values. No foreign key ties
    // them, so deleting a section leaves its tulips in place.
    private static final String DB_TABLE_SECTIONS = "sections";
    //--------------------------------
    //endregion

    //================================
    //region field static variables
    //--------------------------------
    public static final String KEY_ROWID = "_id";
    //--------------------------------
    //endregion

    // the tag for this project. Used in the Log function.
    static final String TAG = "NRS-DB";
    //--------------------------------
    //endregion

    //================================
    //region database create static text strings
    //--------------------------------

    // Database creation statements sent as constant strings. These need to be formatted carefully to work.

    // Tulip Table
    private static final String TULIPS_TABLE_CREATE = "create table if not exists "
            + DB_TABLE_TULIPS + " ( " + DatabaseTulips.KEY_ROWID
            + " INTEGER primary key autoincrement, "
            + " tulipnumber INTEGER, "
            + "mileage REAL, "
            + "mileagedelta REAL, "
                    + "tulipname TEXT, "
            + " description TEXT, "
            + " sectionnumber INTEGER);";
    // Section Table
    private static final String SECTIONS_TABLE_CREATE = "create table if not exists "
            + DB_TABLE_SECTIONS + " ( " + DatabaseTulips.KEY_ROWID
            + " INTEGER primary key autoincrement, "
            + " sectionnumber INTEGER, "
            + "sectionname TEXT, "
            + " goesfrom TEXT, "
                    + "goesto TEXT);";

    //--------------------------------
    //endregion


    //================================
    //region DatabaseHelper class
    //--------------------------------

    private static class DatabaseHelper extends SQLiteOpenHelper {
        // constructor. This connects SQLIte: (context, name, factory, version) with this class

        DatabaseHelper(Context context) {
            // A null cursor factory selects the default cursor. The file is not opened here; that
            // happens on the first getWritableDatabase call in open().
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Both create statements use "if not exists", so a repeated call leaves existing tables
         * and their rows untouched.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // This only gets called if the database does not already exist.

            try {
                db.execSQL((SECTIONS_TABLE_CREATE));
                db.execSQL((TULIPS_TABLE_CREATE));
            }
            catch (SQLException e){
                e.printStackTrace();
            }
        }

        // the onUpgrade statement is called if the version of the Helper class is greater than the version of the existing database.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG,
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");

            // Both tables are dropped before onCreate rebuilds them, and no rows are carried
            // across, so any upward version change starts from an empty database.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SECTIONS);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_TULIPS);
            onCreate(db);


        }
    } // end of database helper

    //--------------------------------
    //endregion

    //================================
    //region Database Open and Close methods
    //--------------------------------
    private DatabaseHelper DBHelper;

    // This only builds the helper. open() must be called before any query, insert or delete,
    // because db stays null until then.
    public DatabaseTulips(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    //--------------------------------
    //endregion

    //================================
    //region Database open method
    //--------------------------------

    public DatabaseTulips open() throws SQLException {
        // On first use this creates the file and runs onCreate. When DATABASE_VERSION is higher
        // than the stored version it runs onUpgrade instead. It throws SQLException if the
        // database cannot be opened for writing.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //--------------------------------
    //endregion

    //================================
    //region Database close method
    //--------------------------------

    public void close() {
        // After this, db refers to a closed database until open() is called again.
        DBHelper.close();
    }

    //--------------------------------
    //endregion

    //================================
    //region public insert methods
    //--------------------------------

    public long insertTulip(int tulipNumber, float mileage, float mileageDelta, String tulipName, String description, int sectionNumber) {
        // Set up a structure to hold the data that is to be inserted into the tulips table.
        ContentValues initialValues = new ContentValues();

        initialValues.put("tulipnumber", tulipNumber);
        initialValues.put("mileage", mileage);
        initialValues.put("mileagedelta", mileageDelta);
        // SQLite column names are case-insensitive, so "tulipName" writes the tulipname column.
        initialValues.put("tulipName", tulipName);
        initialValues.put("description", description);
        initialValues.put("sectionnumber", sectionNumber);

        // Returns the new _id, or -1 if the insert failed. insert() logs the error rather than
        // throwing.
        long operationResult = db.insert(DB_TABLE_TULIPS, null, initialValues);
        Log.v(TAG, "Tulip Inserted " + String.valueOf(tulipNumber) + " " + tulipName);
        return operationResult;
    }

    public long insertSection(int sectionNumber, String sectionName, String goesFrom, String goesTo) {
        // Set up a structure to hold the data that is to be inserted into the sections table.
        ContentValues initialValues = new ContentValues();

        initialValues.put("sectionnumber", sectionNumber);
        initialValues.put("sectionname", sectionName);
        initialValues.put("goesfrom", goesFrom);
        initialValues.put("goesto", goesTo);

        // Returns the new _id, or -1 if the insert failed.
        long operationResult = db.insert(DB_TABLE_SECTIONS, null, initialValues);
        Log.v(TAG, "Section Inserted " + String.valueOf(sectionNumber) + " " + sectionName);
        return operationResult;
    }

    //--------------------------------
    //endregion

    //================================
    //region Public retrieval methods
    //--------------------------------

    //-----------------------------------------------------------------------------------------
    //region Retrieve all records in database

    public Cursor getAllTulips() {
        // Rows come back in insertion order (_id), not by mileage or tulip number. The caller owns
        // the returned cursor and must close it.
        String sqlSelect = "SELECT  _id, tulipnumber,  mileage, mileagedelta, tulipName,  description, sectionnumber FROM tulips ORDER BY _id";
        UtilitiesMisc.dumpSqlQuery("DB:", sqlSelect);
        Cursor c = db.rawQuery(sqlSelect, null);

        Log.v(TAG, "DB: all tulips query complete");


        return c;
    }

    // Returns 0 when the table is empty. Autoincrement ids start at 1, so 0 never matches a real
    // row.
    public long getFirstSectionRecordID() {
        //records are sorted by ID in ascending order first
        String sqlSelect = "SELECT  _id FROM sections ORDER BY _id LIMIT 1";
        Cursor c = db.rawQuery(sqlSelect, null);
        long retVal = 0;
        if (c.moveToFirst()) {
            // This is the min ID
            retVal = c.getInt(c.getColumnIndex("_id"));
            Log.v(TAG, "DB: latestRowID=" + String.valueOf(retVal));
        } else {
            Log.v(TAG, "DB: no rows found");
        }

        // Clean up
        c.close();
        return retVal;
    }

    // Returns 0 when the table is empty. This is the most recently inserted section, not
    // necessarily the highest section number.
    public long getLastSectionRecordID() {
        //records are sorted by ID in descending order first
        String sqlSelect = "SELECT  _id FROM sections ORDER BY _id DESC LIMIT 1";
        Cursor c = db.rawQuery(sqlSelect, null);
        long retVal = 0;
        if (c.moveToFirst()) {
            // This is the max ID
            retVal = c.getInt(c.getColumnIndex("_id"));
            Log.v(TAG, "DB: latestRowID=" + String.valueOf(retVal));
        } else {
            Log.v(TAG, "DB: no rows found");
        }

        // Clean up
        c.close();
        return retVal;
    }

    // Example: with sections 1, 3 and 7 stored, 7 gives 3 and 1 gives 1.
    public int getPreviousSectionNumber(int sectionNumber) {
        //records are sorted by sectionnumber in descending order so the first one is the nearest lower section.
        // If there is none, the given section number is returned.
        String sqlSelect = "SELECT  sectionnumber FROM sections WHERE sectionnumber < " + String.valueOf(sectionNumber) + " ORDER BY sectionnumber DESC LIMIT 1";
        Cursor c = db.rawQuery(sqlSelect, null);
        int retVal = sectionNumber;
        if (c.moveToFirst()) {

            retVal = c.getInt(c.getColumnIndex("sectionnumber"));
        } else {
            Log.v(TAG, "DB: no rows found");
        }

        // Clean up
        c.close();
        return retVal;
    }

    // Example: with sections 1, 3 and 7 stored, 3 gives 7 and 7 gives 7.
    public int getNextSectionNumber(int sectionNumber) {
        //records are sorted by sectionnumber in ascending order so the first one is the nearest higher section.
        // If there is none, the given section number is returned.
        String sqlSelect = "SELECT  sectionnumber FROM sections WHERE sectionnumber > " + String.valueOf(sectionNumber) + " ORDER BY sectionnumber " + " LIMIT 1";
        Cursor c = db.rawQuery(sqlSelect, null);
        int retVal = sectionNumber;
        if (c.moveToFirst()) {

            retVal = c.getInt(c.getColumnIndex("sectionnumber"));
        } else {
            Log.v(TAG, "DB: no rows found");
        }

        // Clean up
        c.close();
        return retVal;
    }

    // Returns 0 when no section has that number. If the same number is stored twice, which row is
    // returned is not defined, because there is no ORDER BY.
    public long getSectionIdFromSectionNumber(int sectionNumber) {
        // section numbers in the database are integers
        // section IDs are auto incremented integers.
        // so if you have got a section number but need to find the ID for that section, this will return the database record id for that section

        String sqlSelect = "SELECT  _id FROM sections WHERE sectionnumber = " + String.valueOf(sectionNumber) + " LIMIT 1";
        Cursor c = db.rawQuery(sqlSelect, null);
        long retVal = 0;
        if (c.moveToFirst()) {
            retVal = c.getInt(c.getColumnIndex("_id"));
            Log.v(TAG, "DB: latestRowID=" + String.valueOf(retVal));
        } else {
            Log.v(TAG, "DB: no rows found");
        }

        // Clean up
        c.close();
        return retVal;
    }


    //--------------------------------
    //endregion

    //-----------------------------------------------------------------------------------------
    //region Retrieve one record from database

    // Used to return a single record from the database table
    public Cursor getOneSection(long sectionID) throws SQLException {
        Log.v(TAG, "DB: looking up one record");
        String idNumberString = String.valueOf(sectionID);
        Log.v(TAG, "DB: dbid =  " + idNumberString);
        // The returned cursor is left on its first row when one exists. The caller must check
        // getCount before reading and must close the cursor.
        String sqlSelect = "SELECT  sectionnumber,  sectionname, goesfrom, goesto  FROM sections WHERE _id  = " + idNumberString;
        Cursor cursor = db.rawQuery(sqlSelect, null);
        Log.v(TAG, "DB: query complete");
        if (cursor.moveToFirst()) {
            Log.v(TAG, "DB: found a record");
        } else {
            Log.v(TAG, "DB: found nothing");
        }

        return cursor;
    }

    // Used to return a single record from the database table
    public Cursor getOneTulip(long rowId) throws SQLException {
        Log.v(TAG, "DB: looking up one record");
        String idNumberString = String.valueOf(rowId);
        Log.v(TAG, "DB: dbid =  " + idNumberString);
        // Column order in the cursor: tulipnumber 0, mileage 1, mileagedelta 2, tulipName 3,
        // description 4, sectionnumber 5.
        String sqlSelect = "SELECT  tulipnumber,  mileage, mileagedelta, tulipName,  description, sectionnumber FROM tulips WHERE _id  = " + idNumberString;
        Cursor cursor = db.rawQuery(sqlSelect, null);
        Log.v(TAG, "DB: query complete");
        if (cursor.moveToFirst()) {
            Log.v(TAG, "DB: found a record");
        } else {
            Log.v(TAG, "DB: found nothing");
        }

        return cursor;
    }

    // Used to return a single record from the database table
    public Cursor getTulipAfterMileage(float currentOdoReading, int sectionNumber) throws SQLException {
        // Widened as the stored float mileage was, so a tulip exactly at the reading compares equal.
        String strCurrentOdoReading = String.valueOf((double) currentOdoReading);
        Log.v(TAG, "DB: odo =  " + strCurrentOdoReading);
        // The >= means a tulip exactly at the reading counts as "after". Example: with tulips at
        // 1.2 and 2.5 and a reading of 1.2, the 1.2 tulip is returned.
        String sqlSelect = "SELECT  tulipnumber,  mileage, mileagedelta, tulipName,  description, sectionnumber FROM tulips WHERE mileage >=" + strCurrentOdoReading + " AND sectionnumber = " + String.valueOf(sectionNumber) + " ORDER BY mileage LIMIT 1";
        UtilitiesMisc.dumpSqlQuery("DB:", sqlSelect);
        Cursor cursor = db.rawQuery(sqlSelect, null);
        Log.v(TAG, "DB: query complete");
        // An empty result still yields a non-null cursor with zero rows. Callers have to test the
        // row count themselves.
        if (cursor != null) {
            cursor.moveToFirst();
            Log.v(TAG, "DB: found a record");
        } else {
            Log.v(TAG, "DB: found nothing");
        }

        return cursor;
    }

    // Used to return a single record from the database table
    public Cursor getTulipPriorToMileage(float currentOdoReading, int sectionNumber) throws SQLException {
        // Widened as the stored float mileage was, so a tulip exactly at the reading compares equal.
        String strCurrentOdoReading = String.valueOf((double) currentOdoReading);
        Log.v(TAG, "DB: odo =  " + strCurrentOdoReading);
        // The order by is because we are looking for the last thing in order BEFORE the provided reading
        String sqlSelect = "SELECT  tulipnumber,  mileage, mileagedelta, tulipName,  description, sectionnumber FROM tulips WHERE mileage <" + strCurrentOdoReading + " AND sectionnumber = " + String.valueOf(sectionNumber) + " ORDER BY mileage DESC LIMIT 1";
        UtilitiesMisc.dumpSqlQuery("DB:", sqlSelect);
        Cursor cursor = db.rawQuery(sqlSelect, null);
        Log.v(TAG, "DB: query complete");
        if (cursor != null) {
            cursor.moveToFirst();
            Log.v(TAG, "DB: found a record");
        } else {
            Log.v(TAG, "DB: found nothing");
        }

        return cursor;
    }


    // Used to return a single record from the database table
    public Cursor getTulipAfterNumber(int tulipNumber, int sectionNumber) throws SQLException {
        String strCurrentTulipNumber = String.valueOf(tulipNumber);
        Log.v(TAG, "DB: tulip after =  " + tulipNumber);
        // Tulip numbers need not be consecutive. Example: with 2, 5 and 9 stored, 3 gives 5, and 9
        // gives an empty cursor.
        String sqlSelect = "SELECT  tulipnumber,  mileage, mileagedelta, tulipName,  description, sectionnumber FROM tulips WHERE tulipnumber >" + strCurrentTulipNumber + " AND sectionnumber = " + String.valueOf(sectionNumber) + " ORDER BY tulipnumber LIMIT 1";
        UtilitiesMisc.dumpSqlQuery("DB:", sqlSelect);
        Cursor cursor = db.rawQuery(sqlSelect, null);
        Log.v(TAG, "DB: query complete");
        if (cursor != null) {
            cursor.moveToFirst();
            Log.v(TAG, "DB: found a record");
        } else {
            Log.v(TAG, "DB: found nothing");
        }

        return cursor;
    }

    //--------------------------------
    //endregion

    //--------------------------------
    //endregion

    //================================
    //region Public delete methods
    //--------------------------------

    // This deletes a row in the tulips table.
    public boolean deleteOneTulip(long rowId) {
        // True only if a row with that id existed and was removed.
        return db.delete(DB_TABLE_TULIPS, DatabaseTulips.KEY_ROWID + "=" + rowId, null) > 0;
    }

    public void deleteAllTulips() {
        // A where clause of "1" deletes every row and makes delete() return the number removed.
        db.delete(DB_TABLE_TULIPS, "1", null);
        Log.d(TAG, "DeleteAllSplits - complete ");

    }


    // This deletes a row in the sections table.
    public boolean deleteOneSection(long rowId) {
        return db.delete(DB_TABLE_SECTIONS, DatabaseTulips.KEY_ROWID + "=" + rowId, null) > 0;
    }

    public void deleteAllSections() {
        // A where clause of "1" deletes every row and makes delete() return the number removed.
        db.delete(DB_TABLE_SECTIONS, "1", null);
        Log.d(TAG, "DeleteAllSplits - complete ");

    }

    //--------------------------------
    //endregion

    //================================
    //region Public count methods
    //--------------------------------

    public long countTulips() {
        // Counts rows without loading them into a cursor.
        return DatabaseUtils.queryNumEntries(db, DB_TABLE_TULIPS);
    }

    public long countTulipsInSection(int sectionNumber) {
        Log.d(TAG, "DB: countUnnumberedSplits - start ");
        // COUNT always returns exactly one row, so the unchecked moveToFirst is sufficient. A
        // section with no tulips gives 0.
        String sqlCount = "SELECT  COUNT (_id) as theCount FROM tulips WHERE sectionnumber = " + String.valueOf(sectionNumber);
        UtilitiesMisc.dumpSqlQuery("DB:", sqlCount);
        Cursor c = db.rawQuery(sqlCount, null);
        c.moveToFirst();
        long retVal = 0;
        retVal=c.getInt(c.getColumnIndex("theCount"));


            c.close();
            Log.d(TAG, "countof tulips in section " + String.valueOf(sectionNumber) + " = " + String.valueOf(retVal));
            return retVal;
    }
    //--------------------------------
    //endregion

    //--------------------------------
    //endregion

}
