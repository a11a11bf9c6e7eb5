/*
 * Stores ID cards (user name, card type and front and back image bytes) in one SQLite table and
 * reads them back as CardItem objects. SQLiteOpenHelper runs onCreate to build the table the first
 * time the database is opened. Each method then gets a database handle from the helper itself, so
 * callers do not need to call anything first. insertCard, countByCardType and updateCard close the
 * handle when they finish; the other methods leave it open.
 */
package com.pelvavex.photosuit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvavex.photosuit.model.CardItem;

import java.util.ArrayList;

public class IdCardDbHelper extends SQLiteOpenHelper {

	Context context;
	private String tag = "Dbhelper";	
	/**
	 * Reads fetch columns by index 0 to 4, so this column order must stay as it is or those
	 * indexes must change with it.
	 */
	String createTableSql = "CREATE TABLE UserIdCard(_id INTEGER PRIMARY KEY,Username TEXT,Cardtype TEXT,Frontimage BLOB,Backimage BLOB)";
	
	public IdCardDbHelper(Context context) {
		// Database name and schema version 1; onUpgrade does nothing, so a higher version would
		// leave the existing table unchanged.
		super(context, "IdwalletCard", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void insertCard(CardItem item){
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues values = new ContentValues();
		// _id is not set here, so SQLite assigns the INTEGER PRIMARY KEY for each new row.
		values.put("Username", item.getUsername());
		values.put("Cardtype", item.getCardType());
		values.put("Frontimage", item.getFrontImage());
		values.put("Backimage", item.getBackImage());
		
		db.insert("UserIdCard", null, values);	
		db.close();
	}
	
	
	public int countByCardType(String cardName){
		
		Cursor cursor = null;
		int count = 0;
		
		SQLiteDatabase db = getReadableDatabase();
		
		String sql = "SELECT COUNT (*) FROM UserIdCard WHERE Cardtype = ?";
		
		// String.valueOf turns a null cardName into the text "null", so a null argument only
		// matches rows whose type is literally that string.
		cursor = db.rawQuery(sql, new String[]{String.valueOf(cardName)});
		
		if(cursor != null){
			// COUNT returns one row even when nothing matches, and count stays 0 if no row comes
			// back.
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		
		db.close();
		
		return count;
	}
	
	
	/**
	 * Returns null when no row has this id; otherwise only the first matching row is used.
	 */
	public CardItem findCardById(int cardId){
		
		CardItem item = null;		
		String sql = "SELECT * FROM UserIdCard WHERE _id = '"+cardId+"'";
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		
		if(cursor.getCount()>0){
			
			cursor.moveToFirst();
			
				String username = cursor.getString(1);
				String cardType = cursor.getString(2);	
				byte[] frontImage = cursor.getBlob(3);
				byte[] backImage = cursor.getBlob(4);		
				
			item = new CardItem(cardId, username, cardType, frontImage, backImage);
			
		}
		cursor.close();
		
		return item;
	}
		
	
	public ArrayList<CardItem> listByCardType(String cardName){
		
		Log.e(tag, "card: "+cardName);
		Cursor cursor = null;
		ArrayList<CardItem> itemsToReturn = new ArrayList<CardItem>();
		
		String sql = "SELECT * FROM UserIdCard WHERE Cardtype = ?";
		
		SQLiteDatabase db = getReadableDatabase();
		
		cursor = db.rawQuery(sql, new String[]{String.valueOf(cardName)});
		
		if (cursor.getCount() > 0) {
			
			cursor.moveToFirst();
			
			// moveToFirst has already placed the cursor on row one, so the do-while reads that row
			// before moveToNext advances.
			do {
				int id = cursor.getInt(0);
				String username = cursor.getString(1);
				String cardType = cursor.getString(2);
				
				byte[] frontImage = cursor.getBlob(3);
				byte[] backImage = cursor.getBlob(4);
				
				CardItem item = new CardItem(id,username,cardType,frontImage,backImage);
				
				itemsToReturn.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return itemsToReturn;
	}
	
	
	
	public boolean deleteCard(long id) {
		// True only when at least one row was removed.
		return getReadableDatabase().delete("UserIdCard", "_id=" + id, null) > 0;
	}
	
	
	public void updateCard(CardItem item){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// _id is written back with its own value, so the row keeps its key.
		values.put("_id", item.getId());
		values.put("Username",item.getUsername());
		values.put("Cardtype",item.getCardType());
		values.put("Frontimage", item.getFrontImage());
		values.put("Backimage", item.getBackImage());
	
	   db.update("UserIdCard", values, "_id="+ item.getId(), null );
	   db.close();
	}
	
		
}
