/*
 * Gives the game one SQLite file that ships in assets. createDataBase copies it into the app's
 * database directory the first time. Callers must then call openDataBase or openDataBaseWriteable
 * before each query or update, because those methods use myDataBase and close the helper when they
 * finish. As a result, one open serves exactly one call. getContent also leaves the level's Moves
 * value in the public moves field, which the caller reads after the call returns.
 */
package com.calvolix.blockdemo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies a prebuilt SQLite file from assets into the app's database folder and reads and marks
 * rows in its Levels table. results and completedIds are reused and cleared on each query.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
 
	/**
	 * One name serves both the asset file and the on-device database file.
	 */
	private static String DB_NAME = "SlidingBlock";
 
	private SQLiteDatabase myDataBase; 
 
	private final Context myContext;
	
	ArrayList<String> results = new ArrayList<String>();
	ArrayList<Integer> completedIds = new ArrayList<Integer>();
	
	public int moves = 0;
	   
	public DataBaseHelper(Context context) { 
		// Version 1 with empty onCreate and onUpgrade: the schema comes only from the copied
		// asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}	
 
	public void createDataBase() throws IOException{
	 	// An existing database file is kept as it is, so a changed asset is not copied onto a
	 	// device that already has one.
	 	boolean dbExist = checkDataBase();
	 	if(dbExist){
	 	} else{
	 		// Opening through the helper first creates the database directory and an empty file,
	 		// which copyDataBase then overwrites.
	 		this.getReadableDatabase();
	 		try { 
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
	 	}
	}
 
	private boolean checkDataBase(){
	 	SQLiteDatabase checkDB = null;
	 	try{
	 		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
	 		// Tests for existence by opening read-only; an SQLiteException means no usable file
	 		// and makes the method return false.
	 		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	 	} catch(SQLiteException e){
	 	}
	 	if(checkDB != null){
	 		checkDB.close();
	 	}
	 	return checkDB != null;
	}
 
	void copyDataBase() throws IOException{
	 	//Open your local database as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty database
		String outFileName = myContext.getDatabasePath(DB_NAME).getPath();
		//Open the empty database as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each chunk is at most 1024 bytes.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
 
	public void openDataBase() throws SQLException{
	 	String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
	
	public void openDataBaseWriteable() throws SQLException{
	 	String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	 
	@Override
	public synchronized void close() { 
	    if(myDataBase != null)
		    myDataBase.close();
	    super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	// Mark level as completed
	public void updateContent(int levelID) {
		ContentValues args = new ContentValues();
		args.put("Completed", 1);
        // The id goes straight into the where clause, so 27 gives _id=27; the helper is closed
        // afterwards, so the next call needs a fresh open.
        myDataBase.update("Levels", args, "_id=" + levelID, null);
        close();
	}
	
	public ArrayList<Integer> getCompleted(int diff) {
		completedIds.clear();

		// Selects ids of completed rows for one difficulty; for example, diff 1 gives Completed=1
		// AND Diff=1.
		Cursor c = myDataBase.query("Levels", new String[] {
		 		"_id"}, "Completed=1 AND Diff=" + diff, null, null, null, null);
	
		// With no matching rows the loop is skipped and an empty list is returned.
		if (c != null && c.getCount() != 0) {
			 
			int index0 = c.getColumnIndex( "_id" );
		     	      	       	     
		    c.moveToFirst();
		    do {
		    		completedIds.add( c.getInt(index0 ));
		    }
		    while (c.moveToNext());
		}
			
		c.close();
		
		close();

		// The returned list is the shared field that the next call clears, so a caller that wants
		// to keep it must copy it.
		return completedIds;
	}

	
	// Get level data from db
	public ArrayList<String> getContent(int levelID) {
		// Clearing here also empties a list returned by an earlier call, since both are the same
		// object.
		results.clear();
		String LevelString = "";
		
		Cursor c = myDataBase.query("Levels", new String[] {
		 		"Level", "Moves"}, "_id=" + levelID, null, null, null, null);
	
		String tmpString = "";

		Log.v("hey", "hey hey");
			
		if (c != null) {
			 
			int index1 = c.getColumnIndex( "Level" );
		     int index2 = c.getColumnIndex( "Moves" );
		     	      	       	     
			 c.moveToFirst();
			 int i = 0;
			 do {
				 LevelString = c.getString( index1 );
				 // moves ends up holding the value from the last row read; with the _id filter
				 // that is the one matching row.
				 moves = c.getInt( index2 );
				 tmpString = "";
			     char separator = '|';
			     
			     // Strips every '|' first; for example, "ab12|cd34" becomes "ab12cd34".
			     for ( int j = 0; j < LevelString.length(); j++) {
			    	 if (!(LevelString.charAt(j) == separator)) {
			    		 tmpString = tmpString + LevelString.charAt(j);
			    	 }
			     }
			     // The remainder is split into groups of four one-character strings, so 8
			     // characters give a, b, 1, 2, c, d, 3, 4; with 10 characters the last two are
			     // dropped.
			     int tempLngth = tmpString.length()/4;
			     for(int y = 0; y < tempLngth; y++){
			    	 results.add(tmpString.charAt(0) + "");
			    	 results.add(tmpString.charAt(1) + "");
			    	 results.add(tmpString.charAt(2) + "");
			    	 results.add(tmpString.charAt(3) + "");
				     	     for(int x = 0; x <= 3; x++){
				     	    	 // Each pass drops the first character. Four passes consume
				     	    	 // one group.
				     	    	 tmpString = tmpString.substring(1);
				     	     
				     		}
				}
				i++;
			 }
			 while (c.moveToNext());
		}
			
		c.close();
		
		close();
		
		return results;
	}

	
}
