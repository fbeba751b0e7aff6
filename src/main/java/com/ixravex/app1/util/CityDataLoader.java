/*
 * Installs the city SQLite file on external storage from a zipped raw resource. configure sets the
 * target directory, file name and resource id, and then the other methods use them, so it must run
 * first. The file is unzipped only when it cannot be opened as a database. After that, a file
 * under a different name in the same directory is removed.
 */
package com.ixravex.app1.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.ixravex.app1.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CityDataLoader {
	private String databaseName;
	private String databaseDir;
	private Context context;
	/**
	 * Static, so every loader shares the resource id set by the most recent configure call.
	 */
	private static int rawResId;
	
	public CityDataLoader(Context context){
		this.context = context;
	}

	/**
	 * 初始化数据库信息(数据库文件格式,本地资源id)。
	 */
	public void init() {
		configure();
	}

	
	public  void  configure(){

		databaseDir = Environment.getExternalStorageDirectory().toString();		
		// The trailing slash lets file names be appended directly, as the unzip and open paths do.
		databaseDir = databaseDir + "/gift/database/";		
		databaseName = "cities.db";
		rawResId = R.raw.citys;
		// Installing runs before the delete, and the delete targets "citys.db" rather than
		// databaseName, so the file just installed is left alone.
		installDatabaseIfMissing();
		deleteOldDatabase();
		
	}
	
	public  void  deleteOldDatabase(){
		
		try { 
			 File  file = new File(databaseDir+"citys.db");
			 if(file.exists()){
				 // Any failure to check or delete is ignored.
				 file.delete();
			 }
			
		} catch (Exception e) {
		}

		
	}
	
	/**
	 * 安装数据库。 如果本地没有存在数据库数据
	 */
	public void installDatabaseIfMissing() {
		// A file that opens as a database is kept as it is and never replaced.
		if (!isDatabaseReadable()) {
			try {
				File destDir = new File(databaseDir);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				File destFile = new File(databaseDir, databaseName);
				if (destFile.exists()) {
					destFile.delete();
				}
				unzipDatabase();
			} catch (IOException ioe) {
				// Error is not an Exception, so the catch (Exception) in CityDatabase.openDatabase
				// does not stop it.
				throw new Error("数据库创建失败");
			}
		}
	}

	/**
	 * 从程序中读取数据 数据库文件。
	 * 
	 * @throws IOException
	 */
	public void unzipDatabase() throws IOException {

		InputStream rawStream = context.getResources().openRawResource(rawResId);
		ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(rawStream));
		ZipEntry ze = null;
		byte[] buffer = new byte[1024];
		int nCount = 0;
		FileOutputStream fileOutputStream = null;
		
		// Every entry is written to the same path, so with several entries only the last one's
		// bytes remain.
		while ((ze = zipStream.getNextEntry()) != null) {
			
				try {
					fileOutputStream = new FileOutputStream(databaseDir+ databaseName);// 如果已经存在则直接覆盖
					// read returns -1 at the end of the current entry, not the whole zip.
					while ((nCount = zipStream.read(buffer, 0, 1024)) != -1) {
						fileOutputStream.write(buffer, 0, nCount);
					}
				} catch (Exception e) {
					
					// A failed copy is only logged, and the loop goes on to the next entry.
					e.printStackTrace();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							

							e.printStackTrace();
							throw new RuntimeException(e.getCause());
						}
					}
				}
			
		}
	}

	/**
	 * 判断数据库文件是否存在。
	 * 
	 * @return true 能打开数据库。
	 */
	public boolean isDatabaseReadable() {
		SQLiteDatabase db = null;
		boolean readble = false;
		try {
			db = SQLiteDatabase.openDatabase( databaseDir  + databaseName, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			// On failure db stays null, so the method returns false.
			System.out.println(e.getMessage());
		}
		if (db != null) {
			readble = true;
			// The handle is closed at once, because it only proves the file can be opened.
			db.close();
		}
		return readble;
	}

	

}
