/*
 * Builds a storage folder under external storage from the package name, the app_name string and
 * the installed version name. If a DATAS subfolder is already there, the activity finishes at
 * once; otherwise it starts an UnpackTask that copies every entry of the bundled zip into that
 * folder. The copy runs on a background thread and hands its 1 or 0 to onPostExecute, which sets
 * the activity result and finishes on the main thread. A failed copy removes DATAS, because the
 * next launch checks only whether that folder exists.
 */
package com.calderen.extrememotocrossfree;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the raw datas_zip resource onto external storage once, then finishes with result 1, or 0
 * when unpacking failed.
 */
public class ActivityExtractDatas extends Activity {

	/**
	 * Absolute path of the storage folder; it is set in onCreate before the task starts, and
	 * doInBackground reads it to place each entry.
	 */
	public String pathToDatas;
	private ProgressBar mProgress;
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {    	
        super.onConfigurationChanged(newConfig);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        mProgress = findViewById(R.id.progressbar);
        
        String packageName = getPackageName();
		// Used as the version folder name when the package lookup fails; because the version is a
		// path segment, a new version name points to an empty folder and triggers a fresh unpack.
		String packageVersionName = "1.0";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			packageVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
        
    	// dossier de stockage des fichiers : Android/data/<package>/<nom de l'application>/<version>/files
    	File appDirStorage = new File( Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + packageName + File.separator + getString(R.string.app_name) +  File.separator + packageVersionName +  File.separator + "files");    		

		// cree le(s) dossier(s), si besoin
		appDirStorage.mkdirs();
		
		pathToDatas = appDirStorage.getAbsolutePath();
		
		// dossier "DATAS" : present si les donnees sont deja extraites
    	File appDirDATAS = new File(pathToDatas + File.separator + "DATAS");
    	
    	// The check looks only for the folder, not its contents, so a failed unpack must remove it
    	// for the next launch to retry.
    	if (appDirDATAS.exists())
    	{
    		setResult(1);  	   		
        	finish();	
    	}
    	else
    	{
    		UnpackTask task = new UnpackTask();
    		task.execute(pathToDatas);
    	}
		
    }
    
    private class UnpackTask extends AsyncTask<String, Integer, Integer>
    {
    	@Override
    	protected void onProgressUpdate(Integer... progress)
    	{
    		mProgress.setIndeterminate(true);
    	}

    	@Override
    	protected void onPostExecute(Integer result)
    	{
        	// 0 after an IOException, whose partial DATAS folder doInBackground has removed.
        	setResult(result);  	   		
        	finish();	
    	}
    	
    	@Override
        protected Integer doInBackground(String... params) 
    	{
    		ZipInputStream zipStream = null;
        	try
        	{  		
                // get the resource as an input stream
            	zipStream = new ZipInputStream(getResources().openRawResource(R.raw.datas_zip));
            	
            	// extrait chaque entree du zip sous pathToDatas
            	for (ZipEntry ze = zipStream.getNextEntry(); ze != null; ze = zipStream.getNextEntry())
            	{
            		String compressedName = ze.getName();
            		
            		// Entry names are joined as they are, so an entry "DATAS/a.bin" lands at
            		// <pathToDatas>/DATAS/a.bin; its parent folder must already exist from an
            		// earlier directory entry, or FileOutputStream throws and the whole unpack
            		// returns 0.
            		String extractedPath = pathToDatas + File.separator + compressedName;
            		File extractedFile = new File(extractedPath);
            		
            		if (extractedFile.exists())
            			extractedFile.delete();
            		
            		if (!ze.isDirectory()) 
            		{
            			FileOutputStream fout = new FileOutputStream(extractedPath);
            			BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
            			byte dat[] = new byte[2048];
            			int lenRead;
            			try {
            				// read returns -1 at the end of the current entry, not the whole
            				// archive, so this loop copies one entry in chunks of up to 2048
            				// bytes.
            				while ((lenRead = zipStream.read(dat, 0, 2048)) != -1)
            					bufout.write(dat, 0, lenRead);
            				bufout.flush();
            			} finally {
            				bufout.close();
            			}
            		}
            		else
            		{
            			extractedFile.mkdirs();
            		}
            		zipStream.closeEntry();	
            	}
        	}
            catch (IOException e)
    	    {
                e.printStackTrace();
                // a partial DATAS folder would make the next launch skip unpacking
                deleteAll(new File(pathToDatas + File.separator + "DATAS"));
                return 0;
    	    }
    	    finally
    	    {
    	    	// A failure while closing is ignored, so an unpack that already finished still
    	    	// returns 1.
    	    	try {
    	    		if (zipStream != null)
    	    			zipStream.close();
    	    	} catch (IOException e) {
    	    	}
    	    }
    		
    		return 1;
    	}
    }

    /**
     * Deletes children before the file itself because File.delete fails on a non-empty folder;
     * listFiles gives null for a plain or missing file, which ends the recursion.
     */
    private static void deleteAll(File file)
    {
    	File[] children = file.listFiles();
    	if (children != null)
    		for (File child : children)
    			deleteAll(child);
    	file.delete();
    }

}
