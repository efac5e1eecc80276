/*
 * Runs forever, asking the DownloadManager for the next city, streaming that city's zip to
 * storage, then extracting it and the nested _b.zip. Progress and outcome go to the manager's city
 * handler as message codes: 1 for progress, 2 for done, 99 for a bad URL or other failure, and 101
 * for an I/O error. The city's downloading phase is the shared state: 1 while running, 2 after a
 * good extract, and -2 after a cancel or failure.
 */
package com.privadex.chinese.util;

import android.content.Context;
import android.os.Message;

import com.privadex.chinese.models.City;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Performs the city data downloading.
 * 
 *
 */
public class CityDataDownloadThread extends Thread {

	private Context context = null;
	DownloadManager mDM;
	private City mCityDownloading;
	
	public CityDataDownloadThread(DownloadManager dm, Context con) {
		mDM = dm;
		context = con;
	}
	
	@Override
	public void run() {
		while(true) {//download many cities one by one
			// Passing the current city lets the manager choose what follows it. When it returns
			// null, downloading is marked idle and the thread sleeps half a second.
			City m_city = mDM.getNextEntry(mCityDownloading); //find next data need download
			 
			if (m_city != null) { //start down that city
				setTask(m_city);
			} else{//can't find data to down
				mDM.setDownloading(false);
				setTask(null);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
			
			boolean noerror=true;
			InputStream is = null;
			FileOutputStream fos = null;
			
			//DOWNLOAD----------------------------------------
			try {
				URL myURL = new URL(mCityDownloading.getPathName());
				URLConnection conn = myURL.openConnection();
				// A connect or read timeout after 30 seconds raises an IOException, which is
				// reported as code 101.
				conn.setConnectTimeout(30*1000);
				conn.setReadTimeout(30*1000);
				conn.connect();
		    	
				
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				
				// A content length of -1 means the server sent none; without a size no percentage
				// can be computed, so this case is reported as code 99.
				if (fileSize <= 0) throw new RuntimeException("unable to get file size");
				if (is == null) throw new RuntimeException("stream is null");
			
		    	File f = new File(Constants.sd_data_path +"/"+ mCityDownloading.getCityID());

				//check the directory is existed or not
				if (!f.exists()) {
					f.mkdir();
				}
				
				fos = new FileOutputStream(Constants.sd_data_path +"/"+ mCityDownloading.getCityID() + ".zip");
				byte buf[] = new byte[1024];
				int downLoadFileSize = 0;
				do {//down
					// This check runs before every read, so a phase set to -2 elsewhere ends the
					// loop quietly. A manager-wide cancel throws "stop" instead, which the handler
					// below treats as no error.
					if (mCityDownloading.getDownloadingPhase()==-2) break;
					if (mDM.isMbIsCancelDownloadingCitys()) {//cancel download
						mCityDownloading.setDownloading(-2);
						throw new RuntimeException("stop");
					}
					//continuing download
					
					int numread = is.read(buf);
					if (numread != -1) {
						fos.write(buf, 0, numread);
						downLoadFileSize += numread;
						// Gives the percent so far: for example, 2048 of 10000 bytes gives 20.48,
						// which is stored as 20.
						double tempProgress = ((double)downLoadFileSize/fileSize)*100;
						int iProgress = (int) tempProgress;
					
						mCityDownloading.setDownloadProgress(iProgress);
				     	
						// notify the progress more often while the main activity is shown
						if (mDM.isMbIsInMainActivity()) {
							// Sends an update when the fractional part is under 0.5, such as at
							// 20.48 but not at 20.58; outside the main activity it sends only near
							// each tenth, such as at 20.48 but not at 21.2. Several reads can fall
							// in one window and repeat the message.
							if (tempProgress%1.0 < 0.5) {
								Message msg = mDM.getCityHandler().obtainMessage();
								msg.what = 1;
								msg.sendToTarget();
							}
						}else {
							if (tempProgress%10.0 < 0.5) {
								Message msg = mDM.getCityHandler().obtainMessage();
								msg.what = 1;
								msg.sendToTarget();
							}
						}				
					}else {
						//download finish
						int result = extractZip(mCityDownloading);
						if (result > 0) {//success
							mCityDownloading.setDownloading(2);
						}
						else {
							mCityDownloading.setDownloading(-2);	
						}
										
						break;	
					}
				} while (true);
											
				// The local version must be set before upDateCityVer, because that method reads it
				// to store it.
				if (mCityDownloading.getDownloadingPhase()==2) {//extract success
					mCityDownloading.setLocalVersion(mCityDownloading.getServerVersion());
					upDateCityVer(mCityDownloading);
					
					 Message msg = mDM.getCityHandler().obtainMessage();
	                 msg.what=2;
	                 msg.sendToTarget();
				} else if (mCityDownloading.getDownloadingPhase()==-2){//user cancel download task, don't send msg to user
					
				}
			
			} catch (MalformedURLException e) {
				Message msg = mDM.getCityHandler().obtainMessage();
                msg.what=99;
                msg.sendToTarget();
                noerror = false;
			} catch (IOException e) {
				Message msg = mDM.getCityHandler().obtainMessage();
                msg.what=101;
                msg.sendToTarget();
                noerror = false;
			} catch (NullPointerException e) {
			
			} catch (RuntimeException re){
				if(!re.getMessage().equals("stop")){
					Message msg = mDM.getCityHandler().obtainMessage();
	                msg.what=99;
	                msg.sendToTarget();
	                noerror = false;
				}
			} finally{
				try {
					if (is != null) is.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
				// On a reported error the progress bar is hidden and the phase is set to -2; a
				// cancel leaves noerror true and skips this step.
				if(!noerror){//any exception occured
					mCityDownloading.setProgressVisible(false);
			    	mCityDownloading.setDownloading(-2);
				}
			}
		}
	}

	/* extract .zip file */
	private int extractZip(City city) {
	// Clears the cache first, then returns the nested extraction's positive result, or -1 if
	// either extraction fails.
	int result = 0;
	
	int cityID = city.getCityID();
		
	Constants.deleteDir(new File(Constants.getCacheDir_path())); //delete cache
	Constants.deleteDir(new File(Constants.getCacheDir_path()+ "/" +cityID));
	//extract the city zip, then the nested _b.zip inside it
	result = Constants.extractZipFile(Constants.getSd_data_path()+ "/" +cityID + ".zip", cityID, false);
	int result_b = 0;
	if (result > 0) result_b = Constants.extractZipFile(Constants.getSd_data_path()+ "/" 
				+cityID+ "/"+cityID+"_b.zip", cityID, true);
	
	if (result_b > 0) return result_b; 
	else return -1;
}

/**
 * Marks a non-null city as downloading (phase 1) before making it current; passing null clears the
 * current city.
 */
public void setTask(City city) {
	if (city != null){
		city.setDownloading(1);	
	}
	
	this.mCityDownloading = city;
	
}

/**
 * Writes the city's local version as a float through a database opened with "city", opening and
 * closing it on every call.
 */
private void upDateCityVer(City city){
	DBAdapter db = new DBAdapter(context);
	
	db.open("city");
    
	db.upDateCityVerInfo(city.getCityID(), Float.valueOf(city.getLocalVersion()));
	db.close();
}
}
