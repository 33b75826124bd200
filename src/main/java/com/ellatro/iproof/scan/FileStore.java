/*
 * Saves and loads whole byte arrays as app-private files, and returns false or null instead of
 * throwing.
 */
package com.ellatro.iproof.scan;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileStore
{
	public static boolean saveFile(Activity activity, String filename, byte[] data)
	{
		try
		{
			// The file is opened with MODE_APPEND, so it is deleted first; otherwise old contents
			// would stay ahead of the new data.
			activity.deleteFile(filename);
		}
		catch (Throwable e) {}
		
		boolean success = false;
		
		try
		{
			success = true;
			FileOutputStream out = activity.openFileOutput(filename, Context.MODE_APPEND);
			try { out.write(data); } finally { out.close(); }
		}
		catch (Throwable e) { success = false; }
		
		return success;
	}
	
	public static byte[] loadFile(Activity activity, String filename)
	{
		try
		{
    		FileInputStream f = activity.openFileInput(filename);
    		try {
    		// Uses available() as the file size; an empty file returns null, the same as a missing
    		// or unreadable one.
    		int size = f.available();
    		
    		if (size > 0)
    		{
    			byte[] data = new byte[size];
    			f.read(data);
    			
    			return data;
    		}
    		
    		return null;
    		} finally { f.close(); }
		}
		catch (Throwable e)
		{
			return null;
		}
	}
}
