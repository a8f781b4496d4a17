/*
 * Creates and migrates the app's local SQLite database from SQL scripts named bzEdutube_v<N>.sql,
 * opened through BZFile.openDataResourceInputStream. onCreate runs the script for the current
 * version, while onUpgrade runs each version's script in turn from the one after the old version
 * up to the new one. Every script is read into one string, split on semicolons, and each piece is
 * executed with execSQL.
 */
package com.talmedor.edutube.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talmedor.android.library.BZFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	// Debug Tag
	private static final String DEBUG_TAG					= "DatabaseOpenHelper";

	// Database Constants
	private static final String DATABASE_NAME				= "bzEdutube.db";
	/**
	 * Raising this to 3 makes an existing version 1 database run the version 2 and then the
	 * version 3 scripts, so a script must exist for every version in between.
	 */
	private static final int DATABASE_VERSION				= 1;
	
	// Database Script
	private static final String DATABASE_SCRIPT				= "bzEdutube_v%d.sql";

	// Context
	private Context mContext;
	
	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
	    // execute database scripts
		String scriptPath = String.format(DATABASE_SCRIPT, DATABASE_VERSION);
	    String databaseScript = readDatabaseScript(scriptPath);

	    Log.d(DEBUG_TAG, "Create Script:\n" + databaseScript);

	    // Create database
        String[] theQueries = databaseScript.split(";");
        for (String theQuery : theQueries)
            database.execSQL(theQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Run database scripts one after another
		for (int theVersion = oldVersion + 1; theVersion <= newVersion; ++theVersion) {
			String scriptPath = String.format(DATABASE_SCRIPT, theVersion);
			String databaseScript = readDatabaseScript(scriptPath);
			
			Log.d(DEBUG_TAG, "Upgrade Script (v" + theVersion + "):\n" + databaseScript);
			
			String[] theQueries = databaseScript.split(";");
			for (String theQuery : theQueries)
				database.execSQL(theQuery);
		}
	}

    /**
     * Returns the whole script as one string, or "" if the resource cannot be opened or reading
     * fails.
     */
    private String readDatabaseScript(String scriptPath) {
        String databaseScript = "";
        InputStream inputStream = BZFile.openDataResourceInputStream(mContext, scriptPath);
        if (inputStream != null) {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // readLine drops line breaks and nothing replaces them, so lines are joined
                    // directly; a script must put spaces between tokens that meet at line ends and
                    // must not use "--" comments, which would run on into the rest of the script.
                    stringBuilder.append(receiveString);
                }
                databaseScript = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure databaseScript is never assigned, so the method returns "".
                stringBuilder.setLength(0);
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    // The input stream is closed even when the reader was never created.
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return databaseScript;
    }
}
