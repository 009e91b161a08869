/*
 * Static helpers for external storage: creating a named directory, checking the reported length of
 * the storage root, and summing file sizes under a folder recursively.
 */
package com.alrelix.recoder;

import android.os.Environment;

import java.io.File;

public class SunUtil 
{
	/**
	 * Returns the directory path with a trailing "/"; for "rec" that is the external storage path
	 * plus "/rec/". When the directory cannot be created, it returns "-1/", which callers can tell
	 * apart from a real path.
	 */
	public static String makeDir(String dirName)
	{
		String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dirName; 

		try
		{
			File fRoot = new File(mRootPath);
			if( !fRoot.exists() )
			{
				boolean bMake = fRoot.mkdirs();
				if( bMake ){}
				else{
					// Throwing here moves the mkdirs failure into the catch block, which sets the
					// "-1" marker.
					throw new Exception("");
				}
			}
		}
		catch(Exception e)
		{
			mRootPath = "-1";
		}

		return mRootPath + "/";
	}

	/**
	 * Returns true only when File.length() on the external storage root reports 10 or less; any
	 * exception gives false.
	 */
	public static boolean isFileCheck()
	{
		try
		{
			String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File fRoot = new File(mRootPath);
			long l = fRoot.length();
			if( l <= 10 ){
				return true;
			}
		}
		catch(Exception e){}
		
		return false;
	}

	public static long getFolderSize(File dir)
	{
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, so such an input counts
		// as size 0.
		if(files == null) return size;
		for(File file : files)
		{
			if(file.isFile()){
				System.out.println(file.getName() + " " + file.length());
				size += file.length();
			}
			else{
				// Subfolders are added by recursion, so the total covers every nested file; each
				// file's name and length are also printed to standard output.
				size += getFolderSize(file);
			}
		}
		return size;
	}
}
