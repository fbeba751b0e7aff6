/*
 * Gives one shared access point to the city table. getInstance creates it once, and openDatabase
 * first runs CityDataLoader to install the file, then opens it. Without OPEN_READONLY the open is
 * read-write, so clearCities and insertCities can write. If opening fails, database stays null:
 * reads then return an empty list or an empty Address2, and replaceCities does nothing.
 * findCityById backs getCityName and getHotCities, and hot ids come from SharedPrefs or else from
 * hotCityCodes.
 */
package com.ixravex.app1.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.ixravex.app1.model.Address2;

import java.util.ArrayList;

public class CityDatabase {
	/**
	 * The instance keeps the Context from its first creation, and contexts passed to later
	 * getInstance calls are ignored.
	 */
	private static CityDatabase	instance=null;
	/**
	 * This must stay the same directory as CityDataLoader's databaseDir, and "cities.db" must
	 * match its databaseName.
	 */
	private static final String databaseDir = Environment
			.getExternalStorageDirectory().toString() + "/gift/database/";
	private SQLiteDatabase database;
	private static String idColumn = "id";
	private static String provinceColumn = "province";		
	private static String cityColumn = "city";
	private static String pyFirstColumn = "pyFirst";
	private static String pyIndexColumn = "pyIndex";
	private final String cityTable="city";  
	private Context context;
		
	private CityDatabase(Context context){
		this.context=context;
	}
	
	
	/**
	 * synchronized, so concurrent first calls still create and open only one instance.
	 */
	public static synchronized CityDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CityDatabase(context);
			instance.openDatabase();
		} 
		return instance;
	}
	
	public ArrayList<Address2> getAllCities(int cityType) {
		ArrayList<Address2> goodsCities = new ArrayList<Address2>();
		
		if(database==null)
		{
			return goodsCities;
		}
		String[] columns = new String[] { cityColumn, pyFirstColumn, pyIndexColumn,idColumn,pyFirstColumn};
		
		String orderBy=pyFirstColumn+" asc";
		// With no selection every row is returned, sorted by pyFirst ascending.
		Cursor cursor = database.query(cityTable, columns, null, null, null, null, orderBy);
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				Address2 newCity  = new Address2();
				int id=cursor.getInt(cursor.getColumnIndex(idColumn));
				newCity.setType(id);
				String province=cursor.getString(cursor.getColumnIndex(pyFirstColumn));
				newCity.setProvince(province);
				String city = cursor.getString(cursor.getColumnIndex(cityColumn));
				newCity.setCity(city);
				
				String district = cursor.getString(cursor.getColumnIndex(pyFirstColumn));
				newCity.setDistrict(district);
				goodsCities.add(newCity); 
			}
		}
		// The cursor is closed even when it held no rows.
		if(null!=cursor){
			  cursor.close();
		} 
		return goodsCities;	
	}
	public void openDatabase(){
		try {	
			CityDataLoader cityDataLoader = new CityDataLoader(context);
			cityDataLoader.init();
			// NO_LOCALIZED_COLLATORS matches the flag the loader used for its readability check.
			database = SQLiteDatabase.openDatabase( databaseDir + "cities.db", null, 
			           SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			// Either exception leaves database null, which every reader checks.
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * A null or empty list leaves the existing rows untouched. Otherwise every row is deleted
	 * first, then the new ones are inserted. Nothing happens when the database did not open.
	 */
	public void replaceCities(ArrayList<Address2> goodsCities) {
		if (goodsCities != null && goodsCities.size() != 0) {
			// Rows are deleted only when the database is open, and insertion follows only after
			// that delete.
			if (clearCities()) {
				insertCities(goodsCities);
			}
		}
	}
	
	public Address2 findCityById(int cityId){
		// This method never returns null: an unknown id or a closed database yields an empty
		// Address2.
		Address2  city=new  Address2 ();
		if(database==null){
			return city;
		}
		String[] columns = new String[] { cityColumn,pyFirstColumn,pyIndexColumn,idColumn};
		String sql = "";
		// For example, cityId 110100 produces the clause " id = '110100'".
		sql += " "+idColumn+" = '"+cityId+"'";	
		Cursor cursor = database.query(cityTable, columns,sql, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			// If several rows share the id, the values of the last row remain.
			while (cursor.moveToNext()) {
				int id=cursor.getInt(cursor.getColumnIndex(idColumn));
				city.setType(id);		
				city.setProvince(cursor.getString(cursor.getColumnIndex(pyFirstColumn)));
				city.setCity(cursor.getString(cursor.getColumnIndex(cityColumn)));
			}
		}
		if(null!=cursor){
			  cursor.close();
		} 
		return city;	
	}
	
	public  void  insertCities (ArrayList<Address2> goodsCities) {
		
	    // This method does not check database itself; replaceCities calls it only after
	    // clearCities has confirmed the database is open.
	    if (goodsCities!=null && goodsCities.size() != 0) {	
			database.beginTransaction();	
			for (Address2 goodsCity:goodsCities ) {				
				ContentValues values = new ContentValues();			
				int cityId=goodsCity.getType();
				values.put(idColumn, cityId);
				values.put(provinceColumn,goodsCity.getStreet());	
				values.put(cityColumn,goodsCity.getCity());
				values.put(pyFirstColumn,goodsCity.getDetail());
				values.put(pyIndexColumn, goodsCity.getProvince());	
		        database.insert(cityTable, null, values);
			}
			// All inserts are committed together once the transaction is marked successful before
			// it ends.
			database.setTransactionSuccessful();
			database.endTransaction();
		}	

	}
	
	public boolean clearCities() {
		if (database == null) {
			return false;
		}

		// A null where clause deletes every row of the table.
		database.delete(cityTable, null, null);
		return true;
	}
	
	public String getCityName(int cityId){
		Address2 city = findCityById(cityId);
		// For an unknown id this returns whatever getCity gives on an empty Address2.
		return city.getCity();
	}
	
	public ArrayList<Address2>  getHotCities(){
		ArrayList<Address2> list = new ArrayList<Address2>();
		ArrayList<Integer> hotsList = SharedPrefs.getHotCities(context);
		// hotCityCodes is used only when no ids are stored, and only if the database opened.
		if(hotsList == null || hotsList.size() == 0){
			if(database==null){
				return list;
			}else{
				for(int id : hotCityCodes){
					Address2 city = findCityById(id);
					if(city != null){
						// Every returned hot city has its district set to "#".
						city.setDistrict("#");
						list.add(city);
					}
				}
				
			}
		}else{
			for(Integer id : hotsList){
				Address2  city = findCityById(id);
				if(city != null){
					city.setDistrict("#");
					list.add(city);
				}
		
			}
			
		}
		return list;
	}
	
	/**
	 * These are the default ids that getHotCities looks up when SharedPrefs holds none.
	 */
	public static final int  [] hotCityCodes = new int[]{110100,120100,230100,310100,320100,330100,410100,420100,430100,440100,440300,500100,510100,610100};
	
	
}
