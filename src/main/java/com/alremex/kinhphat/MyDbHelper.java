/*
 * Opens a version-1 SQLite file that holds one ancestors table, and offers read, insert, update
 * and delete calls on a handle that openDb must set before any of them runs. Single-row insert,
 * update and delete are each followed by resolvePositionConflicts. That step rebuilds the table so
 * rows are ordered by position, then by position_date, and their positions are renumbered by that
 * rank. Reads sort the same way. The schema is written out three times, once in onCreate and twice
 * in the rebuild, so the copies must stay identical.
 */
package com.alremex.kinhphat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MyDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops the table along with its data.
     */
    private static final int VERSION = 1;
    private static final String DBNAME = "mydb.db";

    /**
     * Shared handle set by openDb; every data method below uses it, so each one needs openDb
     * first.
     */
    private SQLiteDatabase myDb;

    public MyDbHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Contract_Ancestors.TABLE_NAME + " (" +
                Contract_Ancestors._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_FILE_NAME + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_POSITION + " INTEGER, " +
                Contract_Ancestors.COLUMN_NAME_POSITION_DATE + " INTEGER" +")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard all rows and recreate the version-1 schema.
        String sql = "DROP TABLE IF EXISTS " + Contract_Ancestors.TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    //OPEN DATA
    public void openDb() {
        myDb = this.getWritableDatabase();
    }

    public void closeDb() {
        // These checks let close run before openDb or after an earlier close.
        if (myDb != null && myDb.isOpen())
            myDb.close();
    }

    //*****************************************************************
    public Cursor getDataBasedOnQuery(String query) {
        // Runs the caller's SQL as given; the caller owns and closes the returned cursor.
        return myDb.rawQuery(query, null);
    }

    //SELECT * FROM ancestors
    public Cursor getAllAncestors() {
        // Same order as the rebuild: by position, with the older position_date first on ties.
        String sql = "SELECT * FROM " + Contract_Ancestors.TABLE_NAME
                + " ORDER BY " + Contract_Ancestors.COLUMN_NAME_POSITION + " ASC, " + Contract_Ancestors.COLUMN_NAME_POSITION_DATE + " ASC";

        return myDb.rawQuery(sql, null);
    }

    //SELECT * FROM ancestors WHERE _id = ...
    public Cursor getAncestor (int _id){

        // The id is an int, so the concatenated text is always a number.
        String sql = "SELECT * FROM " + Contract_Ancestors.TABLE_NAME + " WHERE " +
                Contract_Ancestors._ID + " = " + _id;

        return myDb.rawQuery(sql, null);
    }

    //INSERT
    public long insertAncestor (String ancestor_name, String ancestor_story, String file_name, int position) {
        ContentValues values = new ContentValues();
        values.put(Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME, ancestor_name);
        values.put(Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY, ancestor_story);
        values.put(Contract_Ancestors.COLUMN_NAME_FILE_NAME, file_name);
        values.put(Contract_Ancestors.COLUMN_NAME_POSITION, position);
        // Stamping the current time makes the new row sort after any existing row with the same
        // position; e.g. inserting D at 2 among A1, B2, C3 gives A1, B2, D3, C4.
        values.put(Contract_Ancestors.COLUMN_NAME_POSITION_DATE, System.currentTimeMillis());

        // insert yields -1 on failure. The id it returns is assigned before the rebuild, which
        // hands out new ids in sorted order.
        long new_ID = myDb.insert(Contract_Ancestors.TABLE_NAME, null, values);
        resolvePositionConflicts();
        return new_ID;
    }

    //UPDATE
    public int updateAncestor (int _id, String ancestor_name, String ancestor_story, String file_name, int position) {
        ContentValues values = new ContentValues();
        values.put(Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME, ancestor_name);
        values.put(Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY, ancestor_story);
        values.put(Contract_Ancestors.COLUMN_NAME_FILE_NAME, file_name);
        values.put(Contract_Ancestors.COLUMN_NAME_POSITION, position);
        // An edited row also gets a new timestamp, so it lands after the rows already at its
        // position.
        values.put(Contract_Ancestors.COLUMN_NAME_POSITION_DATE, System.currentTimeMillis());

        String selection = Contract_Ancestors._ID + " = " + _id;
        int updatedRow = myDb.update(Contract_Ancestors.TABLE_NAME, values, selection, null);
        resolvePositionConflicts();
        return updatedRow;
    }

    //DELETE
    public int deleteAncestor(int _id){
        String selection = Contract_Ancestors._ID + " = " + _id;
        // The rebuild then closes the gap; e.g. deleting position 2 of 1, 2, 3 leaves 1, 2.
        int deleteRow = myDb.delete(Contract_Ancestors.TABLE_NAME, selection, null);
        resolvePositionConflicts();
        return deleteRow;
    }

    //DELETE ALL
    public void deleteAllAncestors(){
        // No rebuild follows, since an empty table has nothing to renumber.
        String sql = "DELETE FROM " + Contract_Ancestors.TABLE_NAME;
        myDb.execSQL(sql);
    }

    //SPECIAL FUNCTION TO RESOLVE POSITION CONFLICT

    private void resolvePositionConflicts() {

        //STEP 1: CREATE TEMP TABLE
        String sql = "DROP TABLE IF EXISTS " + Contract_Ancestors.TABLE_NAME + "_temp";
        // Drops any leftover temp table so the copy starts empty.
        myDb.execSQL(sql);
        sql = "CREATE TEMPORARY TABLE " + Contract_Ancestors.TABLE_NAME + "_temp (" +
                Contract_Ancestors._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_FILE_NAME + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_POSITION + " INTEGER, " +
                Contract_Ancestors.COLUMN_NAME_POSITION_DATE + " INTEGER" +")";
        myDb.execSQL(sql);

        //STEP 2: COPY DATA
        sql = "INSERT INTO " + Contract_Ancestors.TABLE_NAME + "_temp (" +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME + ", " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY + ", " +
                Contract_Ancestors.COLUMN_NAME_FILE_NAME + ", " +
                Contract_Ancestors.COLUMN_NAME_POSITION + ", " +
                Contract_Ancestors.COLUMN_NAME_POSITION_DATE +
                ") SELECT " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME + ", " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY + ", " +
                Contract_Ancestors.COLUMN_NAME_FILE_NAME + ", " +
                Contract_Ancestors._ID + ", " +
                Contract_Ancestors.COLUMN_NAME_POSITION_DATE +
                " FROM " + Contract_Ancestors.TABLE_NAME +
                " ORDER BY " + Contract_Ancestors.COLUMN_NAME_POSITION + " ASC, " + Contract_Ancestors.COLUMN_NAME_POSITION_DATE + " ASC";
        // Sorted rows get fresh temp ids that count up in sorted order. The old _id is parked in
        // the temp position column, and step 4 does not read it.
        myDb.execSQL(sql);

        //STEP 3: RESET
        sql = "DROP TABLE IF EXISTS " + Contract_Ancestors.TABLE_NAME;
        // Dropping and recreating the main table discards the old rows, which now exist only in
        // the temp copy.
        myDb.execSQL(sql);

        sql = "CREATE TABLE " + Contract_Ancestors.TABLE_NAME + " (" +
                Contract_Ancestors._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_FILE_NAME + " TEXT, " +
                Contract_Ancestors.COLUMN_NAME_POSITION + " INTEGER, " +
                Contract_Ancestors.COLUMN_NAME_POSITION_DATE + " INTEGER" +")";
        myDb.execSQL(sql);

        //STEP 4: COPY BACK
        sql = "INSERT INTO " + Contract_Ancestors.TABLE_NAME + " (" +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME + ", " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY + ", " +
                Contract_Ancestors.COLUMN_NAME_FILE_NAME + ", " +
                Contract_Ancestors.COLUMN_NAME_POSITION + ", " +
                Contract_Ancestors.COLUMN_NAME_POSITION_DATE +
                ") SELECT " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_NAME + ", " +
                Contract_Ancestors.COLUMN_NAME_ANCESTOR_STORY + ", " +
                Contract_Ancestors.COLUMN_NAME_FILE_NAME + ", " +
                Contract_Ancestors._ID + ", " +
                Contract_Ancestors.COLUMN_NAME_POSITION_DATE +
                " FROM " + Contract_Ancestors.TABLE_NAME + "_temp" +
                " ORDER BY " + Contract_Ancestors._ID + " ASC";
        // Copies back in rank order: each row's temp id becomes its position, and the main table
        // assigns new _id values in the same order, so the positions end up consecutive.
        myDb.execSQL(sql);

    }

    /**
     * Table and column names shared by the schema, the queries and the rebuild; _ID comes from
     * BaseColumns.
     */
    public static class Contract_Ancestors implements BaseColumns{
        public static final String TABLE_NAME = "ancestors";
        public static final String COLUMN_NAME_ANCESTOR_NAME = "ancestor_name";
        public static final String COLUMN_NAME_ANCESTOR_STORY = "ancestor_story";
        public static final String COLUMN_NAME_FILE_NAME = "file_name";
        public static final String COLUMN_NAME_POSITION = "position";
        public static final String COLUMN_NAME_POSITION_DATE = "position_date";
    }
}
