/*
 * Wraps one SQLite database file, testanalysis.db, for the app's local storage of categories, test
 * state, answers, cached server JSON and per-test analysis flags. getInstance creates a single
 * shared DBHelper and calls open(), which stores a handle in db; most methods before
 * insert_data_EXAM_LEVEL_SERVICE use that stored handle, so open() must have run first. The later
 * *_SERVICE and is_analysis methods instead fetch a handle from dbHelper on each call and build
 * upserts from pairs: a get_ method runs a SELECT on the key columns and returns a cursor, and the
 * matching insert method inserts when its count is 0 and updates otherwise. Many methods catch
 * exceptions, log them and return a default such as 0, null, "" or an empty list, so callers must
 * check for these values rather than expect an exception.
 */
package com.TalviMex.android.examprep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.TalviMex.android.examprep.model.GroupsPriceHandler;
import com.TalviMex.android.examprep.model.SelectMainCatHandler;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DBHelper {
	/**
	 * Source of database handles, built in the constructor with the file name "testanalysis.db"
	 * and version 25; db and the *_SERVICE methods get their handles from it.
	 */
	private final AppData dbHelper;
	private final Context context;
	/**
	 * Set only by open(); it stays null until then, so any method that uses db directly throws a
	 * NullPointerException if it is called first.
	 */
	private SQLiteDatabase db;
	
	 /**
	  * Holds the count from the most recent getFullCount call; it is static, so every instance and
	  * caller shares it, and each call overwrites it.
	  */
	 public static int no=0;
	 /**
	  * The shared instance; it is public and static, so code outside this class can read it or
	  * replace it directly.
	  */
	 public static DBHelper db_helper;
	
	 /**
	  * Builds and opens the instance only on the first successful construction; later calls return
	  * that same instance and ignore the context passed in. Exceptions are swallowed: if the
	  * constructor throws, null is returned and the next call tries again, and if open() throws,
	  * the instance is kept with db unset.
	  */
	 public static DBHelper getInstance(Context context){
	     try{
	         if(db_helper==null){
	             db_helper = new DBHelper(context);
	             db_helper.open();
	         }
	     }
	     catch (Exception ex){
	     }
	     return db_helper;
	
	    }

	/**
	 * Does not open the database; open() has to be called (getInstance does this) before any
	 * method that uses db.
	 */
	public DBHelper(Context context) {
		this.context = context;
		dbHelper = new AppData(context, "testanalysis.db", null, 25);
	}

	public void close() {
		// db must be non-null here; calling close() before open() throws a NullPointerException.
		if (db.isOpen()) {
			db.close();
		}
	}
	/**
	 * Also returns false when db is still null, because the NullPointerException from db.isOpen()
	 * is caught.
	 */
	public boolean dbOpenCheck() {
		try {
			return db.isOpen();
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Tries for a writable handle first and falls back to getReadableDatabase if that throws; an
	 * exception from the fallback is not caught, so it reaches the caller.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			android.util.Log.v("open database Exception", "error==" + ex.getMessage());
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the insert fails; it
	 * returns 0 only if an exception escapes the insert. The whole ContentValues is logged before
	 * the insert.
	 */
	public long insertContentVals(final String table,
			final ContentValues values) {
		long val = 0;
		CommonUtilities._Log(CommonUtilities.logs.e, "insertContentVals ", "insertContentVals here "+values.toString());

		try {
			val = db.insert(table, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return val;
	}

	/**
	 * othr is passed as the ORDER BY clause and selection has no bound arguments, so any values
	 * must be written into it. The caller owns the returned cursor and must close it.
	 */
	public Cursor getTableRecords(final String table,final String[] columns,final String selection, final String othr){
		return db.query(false, table, columns, selection, null, null, null,othr, null);
	}
	
	/**
	 * Passes no where-arguments, so where has to carry literal values rather than ? placeholders.
	 */
	public int getFullCount(final String table, final String where) {
		return getFullCount(table, where, null);
	}

	/**
	 * Counts by fetching every matching row and reading getCount; for example, three rows with
	 * cache_type = 'x' give 3, which is stored in the shared field no and returned. moveToFirst is
	 * not needed for the count. The cursor is closed in finally even if reading fails.
	 */
	private int getFullCount(final String table, final String where, final String[] whereArgs) {
        
		CommonUtilities._Log(CommonUtilities.logs.e,"getFullCount","DB table="+table+" where="+where);
		Cursor mCursor = db.query(false, table, null,where, whereArgs, null, null, null, null);
        try {
            if (mCursor != null) {
                mCursor.moveToFirst();
                no =mCursor.getCount();
            }
            
        }
        catch (Exception e) {
			e.printStackTrace();
		}finally {
            mCursor.close();
        }
        return no;
    }
	/**
	 * Returns the highest id among test_json rows for the user, or 0 when there are none. The
	 * query overload that takes a cancellation signal only exists from API 16, which is why the
	 * version check is here. On that path the match uses LIKE, so % and _ in user act as
	 * wildcards; the older path uses =.
	 */
	public int getLastTestJSON(final String user) {
		Cursor cursor=null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			cursor = db.query(true,"test_json" ,
					new String[] {"id"},"user_id" + " LIKE ?", 
					new String[] {user}, null, null,"id" + " DESC", "1", null);
			}
			else{
				 cursor = db.rawQuery("SELECT id FROM test_json WHERE user_id = ? ORDER BY id DESC LIMIT 1", new String[] {user});
				 CommonUtilities._Log(CommonUtilities.logs.e,"DB",user);
			}
			int total = 0;
			try {
	            // With LIMIT 1 the do-while body runs at most once, so total ends up as that
	            // single id.
	            if (cursor.moveToFirst()) {
	            	 do {
	                     total = cursor.getInt(0);
	                } while(cursor.moveToNext());
	            }
	        }
			catch (Exception e) {
				e.printStackTrace();
			}
        cursor.close();
        return total;
    }
	/**
	 * field is the WHERE clause and wherearg binds its ? placeholders. VACUUM runs after every
	 * delete and rebuilds the database file to give back freed space; errors from either step are
	 * only printed.
	 */
	public void deleteRecords(final String table,final String field,final String[] wherearg) {
		
		try {
			CommonUtilities._Log(CommonUtilities.logs.e,"deleteRecords ","table "+table+" whereClause "+field);
			db.delete(table,field,wherearg);
			db.execSQL("vacuum");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	 /**
	  * Builds one SelectMainCatHandler per DISTINCT (cat_id, cat_name, cat_status) row of
	  * All_Cat_table, with no filter or order. An empty table gives an empty list, not null.
	  */
	 public List<SelectMainCatHandler> getCategories() {
		 	
		 	List<SelectMainCatHandler> contactList = new ArrayList<SelectMainCatHandler>();
	 
	        Cursor cursor =db.query(true, "All_Cat_table", new String[] {"cat_id"
	        		,"cat_name","cat_status"}, 
					null, null, null, null,
					null, null);

	        
	        if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	SelectMainCatHandler contact = new SelectMainCatHandler();
	                contact.setId((cursor.getString(0)));
                    contact.setCat_name((cursor.getString(1)));
	                contact.setStatus((cursor.getString(2)));
	                  
	                // Adding contact to list
	                contactList.add(contact);
	            } while (cursor.moveToNext());
	        }
	        }
	        
	       else{
	        	CommonUtilities._Log(CommonUtilities.logs.e,"error","No data");
	        }
	        if (cursor != null) cursor.close();
	        // return contact list
	        return contactList;
	    }
	 
	 /**
	  * Adds a new ttaken_table row on every call without checking for an existing one, so repeated
	  * calls create duplicates. Failures are only logged.
	  */
	 public void insertTtaken(final String userID, final String testID, final String ttakenId){
  		   try{
  		   ContentValues valuess = new ContentValues();

			  valuess.put("test_id",testID);
			  valuess.put("user_id",userID);
			  valuess.put("ttakenId",ttakenId);

               db.insert("ttaken_table", null, valuess);

	      
	      }
	     catch (Exception e){
	        	
	    		android.util.Log.v("Insert Tab Excption", "error msg= "+ e.getMessage());

	    	} 
  	 }

 /**
  * Stores one test_json row per call: the test's JSON, its mock and language flags, question
  * count, time text, the saved resume time and the started and entered-via-analysis flags. The
  * whole JSON string is written to the log first.
  */
 public void insertTestJson(final String userID, final String prefferedId, final String testID,final String jSONstring, final int isMock,
			final int language, final String testName, final int totalQ, final String time, final long timeRes, final int testStarted,final int tresume) {
	 

		 CommonUtilities._Log(CommonUtilities.logs.e,"table","user_id="+userID+" pref_id="+prefferedId+" testid="+testID+" mock="+isMock
	     		+" lang="+language+" testname="+testName+" "
	     				+ " totQues="+totalQ+" time="+time+" resume_time="+timeRes+" test_started="+testStarted+" enteredViaAnalysis="+tresume+"  testJson="+jSONstring);

		 try { 
  		   ContentValues valuess = new ContentValues();

			  valuess.put("test_id",testID);
			  valuess.put("user_id",userID);
			  valuess.put("main_cat_id",prefferedId);
			  valuess.put("Jsonstring",jSONstring);
			  valuess.put("isMock",isMock);
			  valuess.put("language",language);
			  valuess.put("test_name",testName);
			  valuess.put("totalquestions",totalQ);
			  valuess.put("time",time);
			  // The column name comes from Constants.ENTERED_VIA_ANALYSIS, and the tresume
			  // argument is what gets stored in it.
			  valuess.put(Constants.ENTERED_VIA_ANALYSIS, tresume);
			  valuess.put("time_to_resume_test",timeRes);
			  valuess.put("test_started",testStarted);
              db.insert("test_json", null, valuess);
	      
	      }catch (Exception e){    	
	    	CommonUtilities._Log(CommonUtilities.logs.e,"Insert Tab Excption", "error msg= "+ e.getMessage());
	    } 
	}

 /**
  * Adds a (cat_id, tg_tree) row to test_generator_table without checking for duplicates; any
  * exception is silently discarded.
  */
 public void insertTGTree(String key, String value){
		try { 
		   ContentValues valuess = new ContentValues();
			  valuess.put("cat_id",key);
			  valuess.put("tg_tree",value);
			  db.insert("test_generator_table", null, valuess);

		}catch (Exception e){ }
	}


		/**
		 * Returns null rather than an empty array when no row matches, so callers must check for
		 * null. Condition takes no bound arguments, and each value is read by looking up Column's
		 * index in the result.
		 */
		public Integer[] getValuesInt(boolean distinct, String Table,final String Column, final String Condition, final String OrderBy){
			Cursor cursor = null;
			try {	
				final ArrayList<Integer> resultsList = new ArrayList<Integer>();
				cursor = db.query(distinct, Table, new String[]{Column}, Condition, null, null, null, OrderBy, null);
				if(!cursor.moveToFirst()){
					return null;
				}
				do{
					resultsList.add(cursor.getInt(cursor.getColumnIndex(Column)));
				} while(cursor.moveToNext());

				// The array is sized by the cursor's row count, which equals the list size, so
				// toArray fills it exactly and no new array is allocated.
				final Integer[] resultIntegers = new Integer[cursor.getCount()];
				return resultsList.toArray(resultIntegers);
			}finally{
				cursor.close();
			}
		}

		/**
		 * Returns the Column value of the first matching row in id order, or null when none match;
		 * the table must have an id column, or the query fails.
		 */
		public String getValue(final String Table, final String Column, final String Condition) {
			Cursor cursor = null;
			CommonUtilities._Log(CommonUtilities.logs.e, "resumeCheck", "hit getValue"
		    		+ "= col="+ Column+" where="+ Condition);

			cursor = db.query(false, Table, new String[]{Column}, Condition, null, null, null, "id", null);
			try
			{
			if (!cursor.moveToFirst())
				return null;
			return cursor.getString(0);

			} finally {
				cursor.close();
				}
		}
		/**
		 * Same as the three-argument getValue, except count is passed as the LIMIT, for example
		 * "1".
		 */
		public String getValue(final String Table, final String Column, final String Condition, final String count) {
			Cursor cursor = null;
			CommonUtilities._Log(CommonUtilities.logs.e, "resumeCheck", "hit getValue"
		    		+ "= col="+ Column+" where="+ Condition);

			cursor = db.query(false, Table, new String[]{Column}, Condition, null, null, null, "id", count);
			try
			{
			if (!cursor.moveToFirst())
				return null;
			return cursor.getString(0);

			} finally {
				cursor.close();
				}
		}
		// Reads a very long text column in two substring chunks
		public String getValue1(String Table, final String Column, final String Condition) {
		    String result = "";
		    String query = "select  substr(" + Column + ", "
		            + "      1, 1500000)  from " + Table + " where " + Condition;
		    Cursor cursor = null;
		    cursor = db.rawQuery(query, null);
		    try {
		        if (cursor != null && cursor.moveToFirst()) {
		            result = cursor.getString(0);
		            if (result.length() >= 1000000) {
		                // The first cursor is closed before the variable is reassigned; the
		                // finally block then closes whichever cursor is current.
		                cursor.close();
		                query = "select  substr(" + Column + "," + "1500001, 1500000)  from " + Table + " where " + Condition;
		                cursor = db.rawQuery(query, null);
		                if (cursor != null && cursor.moveToFirst()) {
		                    result = result + cursor.getString(0);
		                }
		            }
		            return result;
		        }
		        CommonUtilities._Log(CommonUtilities.logs.e, "DBHelper", "returns null");
		    } finally {
		        cursor.close();
		    }
		    return null;
		}

		/**
		 * The String version of getValuesInt: returns null when there are no rows, otherwise every
		 * row's Column value in OrderBy order, with duplicates dropped when distinct is true.
		 */
		public String[] getValues(boolean distinct, String Table,final String Column, final String Condition, final String OrderBy){
			Cursor cursor = null;
			try{
		    final ArrayList<String> resultsList = new ArrayList<String>();
		    cursor = db.query(distinct, Table, new String[]{Column}, Condition, null, null, null, OrderBy, null);
		    
		    if(!cursor.moveToFirst()){
		    	return null;
		    	}	
		    do{
		      resultsList.add(cursor.getString(cursor.getColumnIndex(Column)));
		    } while(cursor.moveToNext());
		   
		    final String[] resultStrings = new String[cursor.getCount()];
		    return resultsList.toArray(resultStrings);
			} finally {
				cursor.close();
				}
		}

		/**
		 * Returns the number of rows updated; where's ? placeholders are bound from WhereValue.
		 */
		public int updateDTFlag(final  String table, final ContentValues data, final String where, final String[] WhereValue){
			CommonUtilities._Log(CommonUtilities.logs.e,"updateDTFlag ","values "+data);

	        return db.update(table, data, where, WhereValue);
			
		}
		/**
		 * Records one answer as a test_details row. The insert result is ignored, so a failed
		 * insert goes unnoticed.
		 */
		public void insertTestDetails(final String userID,
				                           final String testID,
				                           final int secNo,
				                           final String questionType,
				                           final String QuesID,
				                           final String answerGiven,
				                           final String correct,
				                           final int result,
				                           int timeTaken) {

			ContentValues ct = new ContentValues();

			ct.put("user_id",userID);

			ct.put("test_id",testID);

			ct.put("section_no",secNo);

			ct.put("ques_type",questionType);

			ct.put("question_id",QuesID);

			ct.put("answer_given",answerGiven);

			ct.put("correct",correct);

			ct.put("result",result);

			ct.put("time", timeTaken);

			db.insert("test_details", null, ct);

		}

		/**
		 * Returns how many rows the update changed; the table, values and where clause are logged
		 * first.
		 */
		public int updateRecords(final String table, final ContentValues dValues,final String where, final String[] WhereValue) {
			CommonUtilities._Log(CommonUtilities.logs.e,"updateRecords ",table+" values="+dValues+" whereClause="+where);
			return db.update(table, dValues, where, WhereValue);
		}
		/**
		 * Returns the test_attempted string of the first matching test_info row, "N" when no row
		 * exists, and "" if the query throws. The cursor is not closed on the exception path.
		 */
		public String getTestAttemptedVal(String Ttestid, String TuserID) {
			String return_val = "";
			try{
				String query = "SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ?";
				Cursor cur = db.rawQuery(query, new String[] {Ttestid, TuserID});
				if(cur.getCount() > 0){
					cur.moveToFirst();
					return_val = cur.getString(0);
				} else {
					return_val = "N";
				}
				cur.close();
			}catch(Exception e){}
			return return_val;
		}
		
		/**
		 * Unlike getCategories, this reads every row without DISTINCT and also fills the parent id
		 * (pid) and parent name (pcat_name) columns.
		 */
		public List<SelectMainCatSingleHandler> getCategoriesSingle() {
		 	
		 	List<SelectMainCatSingleHandler> contactList = new ArrayList<SelectMainCatSingleHandler>();
	 
	        Cursor cursor =db.query("All_Cat_table", new String[] {"cat_id"
	        		,"cat_name","pid"
	        		,"pcat_name","cat_status"}, 
					null, null, null, null,
					null, null);
	        
	        if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	SelectMainCatSingleHandler contact = new SelectMainCatSingleHandler();
	                contact.setId((cursor.getString(0)));
                    contact.setCat_name((cursor.getString(1)));
	                contact.setPid((cursor.getString(2)));
                    contact.setPcat_name((cursor.getString(3)));
	                contact.setStatus((cursor.getString(4)));
	               
	                // Adding contact to list
	                contactList.add(contact);
	            } while (cursor.moveToNext());
	        }
	        }
	        
	       else{
	        	CommonUtilities._Log(CommonUtilities.logs.e,"error","No data");
	        }
	        if (cursor != null) cursor.close();
	        // return contact list
	        return contactList;
	 }
		/**
		 * Returns only the All_Cat_table rows whose pid equals CatID, bound as a query argument,
		 * with the same five columns as getCategoriesSingle.
		 */
		public List<SelectMainCatSingleHandler> getFilteredCats(String CatID){
			List<SelectMainCatSingleHandler> contactList = new ArrayList<SelectMainCatSingleHandler>();
			 Cursor cursor =db.query("All_Cat_table", new String[] {"cat_id"
		        		,"cat_name","pid"
		        		,"pcat_name","cat_status"}, 
						"pid = ?", new String[] {CatID}, null, null,
						null, null);

		       if (cursor != null) {
		        if (cursor.moveToFirst()) {
		            do {
		            	SelectMainCatSingleHandler contact = new SelectMainCatSingleHandler();
		                contact.setId((cursor.getString(0)));
	                    contact.setCat_name((cursor.getString(1)));
		                contact.setPid((cursor.getString(2)));
	                    contact.setPcat_name((cursor.getString(3)));
		                contact.setStatus((cursor.getString(4)));
		                  
		                // Adding contact to list
		                contactList.add(contact);
		            } while (cursor.moveToNext());
		        }
		        }
		        
		       else{
		        	CommonUtilities._Log(CommonUtilities.logs.e,"error","No data");
		        }
		       if (cursor != null) cursor.close();
	        
	        return contactList;
			
		}
		
		 /**
		  * Builds one GroupsPriceHandler per DISTINCT (group_id, group_name, cat_id) row. A
		  * SQLiteException is logged, and the list gathered up to that point, possibly empty, is
		  * returned.
		  */
		 public List<GroupsPriceHandler> getGroupPlanPrices() {
			 	
			 	List<GroupsPriceHandler> contactList = new ArrayList<GroupsPriceHandler>();
            try{
		        Cursor cursor =db.query(true, "plan_pricing_group_table", new String[] {"group_id"
		        		,"group_name","cat_id"}, 
						null, null, null, null,
						null, null);
		        if (cursor != null) {
		        if (cursor.moveToFirst()) {
		            do {
		                GroupsPriceHandler contact = new GroupsPriceHandler();
		                contact.setGroup_id((cursor.getString(0)));
	                    contact.setGroup_name((cursor.getString(1)));
		                contact.setCat_id((cursor.getString(2)));
		                  
		                // Adding contact to list
		                contactList.add(contact);
		            } while (cursor.moveToNext());
		        }
		        cursor.close();
		        }
		       else{
		        	CommonUtilities._Log(CommonUtilities.logs.e,"error","No data");

		        }
            }
            catch (SQLiteException e){
            	CommonUtilities._Log(CommonUtilities.logs.e,"Exception",""+e);


            }
		        return contactList;
		    }
		

		/**
		 * Despite its name, returns the first column's value from the first row in id order, or
		 * null when the table is empty.
		 */
		public String getColName(String table) {
			Cursor cursor = null;
			cursor = db.query(false, table, null, null, null, null, null, "id", null);
			try{
				
				
				if (!cursor.moveToFirst())
					return null;
				return cursor.getString(0);
			} finally {
				cursor.close();
			}

		}
		
				/**
				 * The caller must close the returned cursor. Condition has no bound arguments, so
				 * values go into the string itself.
				 */
				public Cursor getCursorValues(String Table,final String[] Column, final String Condition, final String OrderBy){
					return db.query(false, Table, Column, Condition, null, null, null, OrderBy, null);

				}
		/**
		 * Removes Notifications rows whose date matches Date with LIKE, so % and _ in Date act as
		 * wildcards. Unlike the three-argument deleteRecords, it does not run VACUUM and lets
		 * exceptions through.
		 */
		public void deleteRecords(String Date) {
			
			db.delete("Notifications","date like ?", new String[] {Date});
		}
		
public int deleteAll() {
			
			// A null where clause deletes every row in Notifications.
			return db.delete("Notifications",null, null);
		}
/**
 * Removes every sectional_timing row matching test, user and section, not just one. secNo is bound
 * as its decimal text.
 */
public void deleteFirstRow(String testID, String userID, int secNo){
	try{
		CommonUtilities._Log(CommonUtilities.logs.e,"DB","deleteFirstRow call sec_no="+secNo);
		db.execSQL("delete from sectional_timing where test_id = ? AND user_id = ? AND section_no = ?", new Object[] {testID, userID, String.valueOf(secNo)});
	}catch(Exception e){
		CommonUtilities._Log(CommonUtilities.logs.e,"DB",Log.getStackTraceString(e));
	}
}
/**
 * Adds up time_to_resume_test across all sections of one test for one user; for example, sections
 * holding 300 and 120 give 420.
 */
public long getTotalRemainingTime(String Ttestid, String TuserID){
	String query = "SELECT SUM(time_to_resume_test) as Total FROM sectional_timing where test_id = ? AND user_id = ?";
	Cursor cursor = db.rawQuery(query,new String[] {Ttestid, TuserID});
	long total = 0;
	try {
		// An aggregate query without GROUP BY returns one row, so this early return is only
		// reached if the cursor yields no row at all.
		if (!cursor.moveToFirst()){
			return total;
		}else{
			total = cursor.getLong(cursor.getColumnIndex("Total"));
			CommonUtilities._Log(CommonUtilities.logs.e,"getTotalRemainingTime","total="+total);
			return total;	
		}
		} finally {	
			cursor.close();
		}

}
/**
 * Runs arbitrary SQL with bound arguments; the caller owns the cursor and must close it.
 */
public Cursor getRows(String sql, String[] whereArgs) {
	return db.rawQuery(sql, whereArgs);
}

/**
 * Keeps one entry per cacheType in cache_table: cache_date is set from
 * CommonUtilities.getDateTime(cacheExpiry) and is later compared as text against
 * CommonUtilities.getDateTime() in getCacheData, so both calls must produce strings that sort in
 * time order.
 */
public void setCacheData(int cacheExpiry, String cacheType, String days){
	CommonUtilities._Log(CommonUtilities.logs.e,"setCacheData","inside cache_type="+cacheType);
	int count = getFullCount("cache_table", "cache_type = ?", new String[] {cacheType});
	ContentValues cv = new ContentValues();
	cv.put("cache_date", CommonUtilities.getDateTime(cacheExpiry));
	cv.put("cache_expiry", cacheExpiry);
	cv.put("cache_type", cacheType);
	cv.put("cache_data", days);
	CommonUtilities._Log(CommonUtilities.logs.e,"setCacheData","count="+count);
	// No row for this cacheType means insert; otherwise every row of that type is overwritten with
	// the new date, expiry and data.
	if(count <=0)
		insertContentVals("cache_table", cv);
	else
		updateRecords("cache_table", cv, "cache_type = ?", new String[] {cacheType});
}

/**
 * Returns cache_data from the newest row (highest id) of this type whose cache_date is still later
 * than the current getDateTime() text, or "" when none qualifies.
 */
public String getCacheData(String cache_type){
	CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData","inside cache_type="+cache_type);
	String sql = "select * from cache_table where cache_type = ? AND cache_date > ? "
			+ " order by id DESC";
	CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData","sql="+sql);
	Cursor cursor = getRows(sql,new String[]{cache_type,CommonUtilities.getDateTime()});
	if(cursor == null || cursor.getCount() <= 0){
		if(cursor!=null)
			cursor.close();
		CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData","else close");
		return "";
	}
	CommonUtilities._Log(CommonUtilities.logs.e,"checkNotifications","cursor="+cursor.getCount());
	cursor.moveToFirst();
	// Logging reads every cache_table column by name, so the table must have id, cache_date,
	// cache_expiry, cache_type and cache_data.
	CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData","cursor val=\n id="+cursor.getInt(cursor.getColumnIndex("id"))
			+"\n date="+cursor.getString(cursor.getColumnIndex("cache_date"))
			+"\n expiry="+cursor.getInt(cursor.getColumnIndex("cache_expiry"))
			+"\n type="+cursor.getString(cursor.getColumnIndex("cache_type"))
			+"\n data="+cursor.getString(cursor.getColumnIndex("cache_data"))+"\n");
	String cache_data = cursor.getString(cursor.getColumnIndex("cache_data"));
	cursor.close();
	return cache_data;
}


    /**
     * Upsert keyed by (user_id, cat_id): the get_ cursor's count decides between insert and
     * update, and the write uses a handle fetched from dbHelper rather than the field db.
     */
    public void insert_data_EXAM_LEVEL_SERVICE(String user_id,String cat_id,String json){

    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	Cursor cursor = get_data_EXAM_LEVEL_SERVICE(user_id,cat_id);
    	ContentValues values = new ContentValues();
    	values.put("user_id", user_id);
        values.put("cat_id", cat_id);
        values.put("json", json);

        if (cursor.getCount() == 0) {
            db.insert("exam_level_service", null, values);
        }
        else {
            db.update("exam_level_service", values, "user_id = ? AND cat_id = ?", new String[] { user_id, cat_id });
        }
        cursor.close();
    }
    /**
     * Returns a cursor already moved to its first row; a count of 0 means no row exists. The
     * caller has to close it.
     */
    public Cursor get_data_EXAM_LEVEL_SERVICE(String user_id,String cat_id){
    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM exam_level_service WHERE user_id = ? AND cat_id = ?", new String[] { user_id, cat_id });
        cursor.moveToFirst();
        return cursor;
    	
    }
    
    /**
     * Upsert into exam_sub_level_service keyed by (user_id, cat_id, exam_level_id); json and
     * free_tests are replaced on update.
     */
    public void insert_data_EXAM_SUB_LEVEL_SERVICE(String user_id,String cat_id,String exam_level_id,String json,String free_tests){

    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	values.put("user_id", user_id);
        values.put("cat_id", cat_id);
        values.put("exam_level_id", exam_level_id);
        values.put("json", json);
        values.put("free_tests", free_tests);
    	Cursor cursor = get_data_EXAM_SUB_LEVEL_SERVICE(user_id,cat_id,exam_level_id);
    	if (cursor.getCount() == 0) {
            db.insert("exam_sub_level_service", null, values);
        }
        else {
            db.update("exam_sub_level_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ?", new String[] { user_id, cat_id,exam_level_id });
        }
        cursor.close();
    }
    /**
     * Returns a cursor over exam_sub_level_service rows for the three keys, already moved to the
     * first row; the caller closes it.
     */
    public Cursor get_data_EXAM_SUB_LEVEL_SERVICE(String user_id,String cat_id,String exam_level_id){
    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM exam_sub_level_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ?", new String[] { user_id, cat_id, exam_level_id });
        cursor.moveToFirst();
        return cursor;
    	
    }
    
    /**
     * Upsert into exam_level_topic_service keyed by user, category, exam level and sub_id; only
     * json varies.
     */
    public void insert_data_EXAM_LEVEL_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String json){

    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	values.put("user_id", user_id);
        values.put("cat_id", cat_id);
        values.put("exam_level_id", exam_level_id);
        values.put("sub_id", sub_id);
        values.put("json", json);
    	Cursor cursor = get_data_EXAM_LEVEL_TOPIC_SERVICE(user_id,cat_id,exam_level_id,sub_id);
    	if (cursor.getCount() == 0) {
            db.insert("exam_level_topic_service", null, values);
        }
        else {
            db.update("exam_level_topic_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[] { user_id, cat_id,exam_level_id,sub_id });
        }
        cursor.close();
    }
    /**
     * Looks up the same four keys and returns a cursor already on the first row; a count of 0
     * means no row exists.
     */
    public Cursor get_data_EXAM_LEVEL_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id){
    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM exam_level_topic_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[] { user_id, cat_id, exam_level_id, sub_id });
        cursor.moveToFirst();
        return cursor;
    	
    }
    
    
    /**
     * Same four-key upsert as the topic service, but on schdule_topic_service.
     */
    public void insert_data_SCHDULE_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String json){

    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	values.put("user_id", user_id);
        values.put("cat_id", cat_id);
        values.put("exam_level_id", exam_level_id);
        values.put("sub_id", sub_id);
        values.put("json", json);
    	Cursor cursor = get_data_SCHDULE_TOPIC_SERVICE(user_id,cat_id,exam_level_id,sub_id);
    	if (cursor.getCount() == 0) {
            db.insert("schdule_topic_service", null, values);
        }
        else {
            db.update("schdule_topic_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[] { user_id, cat_id,exam_level_id,sub_id });
        }
        cursor.close();
    }
    /**
     * Returns a cursor already on its first row for the four keys in schdule_topic_service; the
     * caller closes it.
     */
    public Cursor get_data_SCHDULE_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id){
    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM schdule_topic_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?", new String[] { user_id, cat_id, exam_level_id, sub_id });
        cursor.moveToFirst();
        return cursor;
    	
    }
    
    /**
     * Upsert into test_list_service keyed by five columns ending with topic_id; json is the only
     * value that changes.
     */
    public void insert_data_TEST_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id,String json){

    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	values.put("user_id", user_id);
        values.put("cat_id", cat_id);
        values.put("exam_level_id", exam_level_id);
        values.put("sub_id", sub_id);
        values.put("topic_id", topic_id);
        values.put("json", json);
    	Cursor cursor = get_data_TEST_LIST_SERVICE(user_id,cat_id,exam_level_id,sub_id,topic_id);
    	if (cursor.getCount() == 0) {
            db.insert("test_list_service", null, values);
        }
        else {
            db.update("test_list_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] { user_id, cat_id,exam_level_id,sub_id,topic_id });
        }
        cursor.close();
    }
    /**
     * Returns a cursor over test_list_service rows for all five keys, already on the first row.
     */
    public Cursor get_data_TEST_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id){
    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM test_list_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] { user_id, cat_id, exam_level_id, sub_id, topic_id });
        cursor.moveToFirst();
        return cursor;
    	
    }
    
    
    /**
     * Writes nothing unless the shared preference "show_online_test" is true. Otherwise it upserts
     * is_analysis keyed by (user_id, cat_id, test_id), using get_IS_ANALYSIS returning 0 as the
     * sign that no row exists.
     */
    public void insert_IS_ANALYSIS(String user_id,String cat_id,String test_id,String ttaken){
    	if(SharedPrefManager.getBooleanPrefVal(context, "show_online_test")){
	    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	    	
	    	ContentValues values = new ContentValues();
	    	values.put("user_id", user_id);
	        values.put("cat_id", cat_id);
	        values.put("test_id", test_id);
	        values.put("ttaken", ttaken);
	
	    	if (get_IS_ANALYSIS(user_id,cat_id,test_id) == 0) {
	            db.insert("is_analysis", null, values);
	        }
	        else {
	            db.update("is_analysis", values, "user_id = ? AND cat_id = ? AND test_id = ?", new String[] { user_id, cat_id,test_id });
	        }
    	}
    }
    /**
     * Returns 0 when no row exists, 1 when the stored ttaken is "" or "0", and otherwise ttaken
     * parsed as an int; for example, "7" gives 7. Mapping "" and "0" to 1 keeps an existing row
     * from looking absent to insert_IS_ANALYSIS. A non-numeric ttaken throws
     * NumberFormatException.
     */
    public int get_IS_ANALYSIS(String user_id,String cat_id,String test_id){
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?", new String[] { user_id, cat_id, test_id });
        cursor.moveToFirst();
        if(cursor.getCount() == 0){
        	cursor.close();
        	return 0;
        }else{
        	String ttaken = cursor.getString(cursor.getColumnIndex("ttaken")); 
        	cursor.close();
        	if(ttaken.equals("") || ttaken.equals("0")){
        		return 1;
        	}else{
        		return Integer.parseInt(ttaken);
        	}
        }
    	
    }
    
    /**
     * Returns the raw ttaken text of the matching row, or "" when there is none.
     */
    public String get_IS_ANALYSIS_TTaken(String user_id,String cat_id,String test_id){
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?", new String[] { user_id, cat_id, test_id });
        cursor.moveToFirst();
        if(cursor.getCount() == 0){
        	cursor.close();
        	return "";
        }else{
        	String ttaken = cursor.getString(cursor.getColumnIndex("ttaken")); 
        	cursor.close();
        	return ttaken;
        }
    	
    }
    
    
    /**
     * Goes through all is_analysis rows for the user and category and deletes each one whose
     * test_id appears in testIDs, then returns ttaken from the cursor's first row, or "" when the
     * user and category had no rows.
     */
    public String get_IS_ANALYSIS_data(String user_id,String cat_id,String testIDs){
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ?", new String[] { user_id, cat_id });
        while(cursor.moveToNext()){
        	// The test_id must stand in testIDs as a whole id: test_id "12" matches "12,5" but
        	// not "112,5".
        	if(Pattern.compile("\\b" + Pattern.quote(cursor.getString(cursor.getColumnIndex("test_id"))) + "\\b").matcher(testIDs).find()){
        		IS_ANALYSIS_DELETE(user_id, cat_id, cursor.getString(cursor.getColumnIndex("test_id")));
        	}
        }
        // The loop left the cursor past the last row, so it is moved back to the first; getCount
        // and the values come from the rows as read before the deletes.
        cursor.moveToFirst();
        if(cursor.getCount() == 0){
        	cursor.close();
        	return "";
        }else{
        	String ttaken = cursor.getString(cursor.getColumnIndex("ttaken")); 
        	cursor.close();
        	return ttaken;
        }
    	
    }
    /**
     * Removes the is_analysis rows for one (user_id, cat_id, test_id) key, running the DELETE
     * through rawQuery rather than SQLiteDatabase.delete.
     */
    public void IS_ANALYSIS_DELETE(String user_id,String cat_id,String test_id){
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	Cursor cursor = db.rawQuery("DELETE FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?", new String[] { user_id, cat_id, test_id });
        // rawQuery is lazy; stepping the cursor runs the delete
        cursor.moveToNext();
        cursor.close();
    }
    
    
    /**
     * Builds its SQL by joining col, table and where into the text, so where cannot be empty and
     * the table needs an id column. Returns "" rather than null when no row matches.
     */
    public String get_VALUE(String table, String col, String where){
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	Cursor cursor = db.rawQuery("SELECT "+col+" FROM "+table+" WHERE "+where+" ORDER BY id", null);
        String value = "";
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }
    /**
     * Counts rows with a raw where clause joined into the SQL; unlike getFullCount, it leaves the
     * shared field no unchanged and needs a non-empty Where, since WHERE is always written.
     */
    public int getFULL_COUNT(String table, String Where) {

        CommonUtilities._Log(CommonUtilities.logs.e, "2 getFullCount", "table=" + table + " where=" + Where);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM "+table+" WHERE "+Where, null);
        mCursor.moveToFirst();
        int d=mCursor.getCount();
        mCursor.close();
        return d;
    }
    /**
     * Returns a cursor over video_list_service rows for the five keys, already on the first row;
     * the caller must close it.
     */
    public Cursor get_data_VIDEO_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id){
    	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM video_list_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] { user_id, cat_id, exam_level_id, sub_id, topic_id });
        cursor.moveToFirst();
        return cursor;
    	
    }
    
    
    /**
     * Upsert into video_list_service keyed by (user_id, cat_id, exam_level_id, sub_id, topic_id),
     * with json as the stored value.
     */
    public void insert_data_VIDEO_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id,String json){

    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	values.put("user_id", user_id);
        values.put("cat_id", cat_id);
        values.put("exam_level_id", exam_level_id);
        values.put("sub_id", sub_id);
        values.put("topic_id", topic_id);
        values.put("json", json);
    	Cursor cursor = get_data_VIDEO_LIST_SERVICE(user_id,cat_id,exam_level_id,sub_id,topic_id);
    	if (cursor.getCount() == 0) {
            db.insert("video_list_service", null, values);
        }
        else {
            db.update("video_list_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] { user_id, cat_id,exam_level_id,sub_id,topic_id });
        }
        cursor.close();
    }

    /**
     * Returns a cursor over pdf_list_service rows for the five keys, already on the first row; the
     * caller must close it.
     */
    public Cursor get_data_PDF_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM pdf_list_service WHERE user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] { user_id, cat_id, exam_level_id, sub_id, topic_id });
        cursor.moveToFirst();
        return cursor;

    }


    /**
     * Upsert into pdf_list_service keyed by the same five columns as the video list; the count of
     * the lookup cursor decides between insert and update.
     */
    public void insert_data_PDF_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id,String json){

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_id", user_id);
        values.put("cat_id", cat_id);
        values.put("exam_level_id", exam_level_id);
        values.put("sub_id", sub_id);
        values.put("topic_id", topic_id);
        values.put("json", json);
        Cursor cursor = get_data_PDF_LIST_SERVICE(user_id,cat_id,exam_level_id,sub_id,topic_id);
        if (cursor.getCount() == 0) {
            db.insert("pdf_list_service", null, values);
        }
        else {
            db.update("pdf_list_service", values, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?", new String[] { user_id, cat_id,exam_level_id,sub_id,topic_id });
        }
        cursor.close();
    }

}
