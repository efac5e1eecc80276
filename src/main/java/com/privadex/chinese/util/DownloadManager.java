/*
 * Holds the app's list of cities as a process-wide singleton and fills it in two stages: first
 * from the local database (parseLocalCityData), then from a JSON city list fetched over HTTP
 * (downloadParseCityList, then parseServerCityList), which adds unseen cities, updates fares and
 * stores the reply on disk. The State field records how far that filling has got. The same list
 * also serves as a download queue: each City carries a downloading phase that getNextEntry
 * advances and that a CityDataDownloadThread started by startDownloading walks through. Finished
 * entries are reported through a static Handler.
 */
package com.privadex.chinese.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.privadex.chinese.models.City;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The list itself is the shared state; the lookup and queue methods scan it in order, so the first
 * match wins.
 */
public class DownloadManager extends ArrayList<City> {

	private static final long serialVersionUID = 6933510617042042199L;
	
	/**
	 * Set only by parseLocalCityData, and parseServerCityList writes fares through it, so the
	 * local load must run before any server parse.
	 */
	private  DBAdapter dbAdapter;

	private static DownloadManager mSingleton;
	
	public static final String VERSION_STAMP_FILE = Constants.sd_data_path+"/cmi/dataversion.vsp";
	
	private static Handler mCityListHandler;

	// Thread Control
	private volatile boolean mbIsDownloading = false;
	
	private State mDMState;
	
	private  CityDataDownloadThread mDnThread;
	
	/**
	 * Guards parseLocalCityData so the database rows are added to the list only once.
	 */
	private boolean isCityLoaded = false;
	
	private boolean mbIsInMainActivity;
	private boolean mbIsCancelDownloadingCitys;
	
	private boolean mbIsLoadedLocalData;
	
	/**
	 * Goes from Empty to LocalFilled after the database load and to ServerParsed after a
	 * successful server parse; getValue gives 0, 1 or 2.
	 */
	public enum State
	{
		Empty(0),
		LocalFilled(1),
		ServerParsed(2);
		private State(int iState)
		{
			this.iState = iState;
		}
		public int getValue()
		{
			return iState;
		}
		private int iState;
	};
	
	private DownloadManager()
	{
		setState(State.Empty);
	}
	
	public static DownloadManager getSingleton()
	{
		if (mSingleton == null)
		{
			mSingleton = new DownloadManager();
		}
		return mSingleton;
	}
	
	public void setContext(Context context)
	{

	}
	
	/**
	 * Reads every city row from the named database into this list, then marks local data as loaded
	 * and the state as LocalFilled. The loop runs getCount() times and moves the cursor on every
	 * pass, including skipped rows, so each row is visited once.
	 */
	public void parseLocalCityData(Context context, String DBName)
	{
		if (isCityLoaded) 
			return;
		dbAdapter = new DBAdapter(context);
		
		dbAdapter.open(DBName);
		Cursor curCity = dbAdapter.queryCity();
		if (curCity != null && curCity.moveToFirst()) {
			for (int i = 0; i < curCity.getCount(); i++) {

				City city = new City();
				Bitmap b_temp = getIconFromCursor(curCity, curCity.getColumnIndex("MetroIcon"));
				// A row whose MetroIcon blob is missing or will not decode never enters the list.
				if (b_temp == null) {
					// skip rows without an icon
					curCity.moveToNext();
					continue;
				}
				city.setCityID(curCity.getInt(curCity.getColumnIndex("CityID")));
				city.setCityNameChs(curCity.getString(curCity.getColumnIndex("Name")));
				city.setCityNameZht(curCity.getString(curCity.getColumnIndex("NameZht")));
				city.setCityNameEn(curCity.getString(curCity.getColumnIndex("NameEN")));
				city.setMetroNameChs(curCity.getString(curCity.getColumnIndex("Metro")));
				city.setMetroNameZht(curCity.getString(curCity.getColumnIndex("MetroZht")));
				city.setMetroNameEn(curCity.getString(curCity.getColumnIndex("MetroEN")));
				city.setCurrency(curCity.getString(curCity.getColumnIndex("Currency")));
				city.setCardNameChs(curCity.getString(curCity.getColumnIndex("CardName")));
				city.setCardNameZht(curCity.getString(curCity.getColumnIndex("CardNameZht")));
				city.setCardNameEn(curCity.getString(curCity.getColumnIndex("CardNameEN")));
				city.setRateCard(curCity.getFloat(curCity.getColumnIndex("RateCard")));
				city.setRateCardConce(curCity.getFloat(curCity.getColumnIndex("RateCardConce")));
				city.setRateStudent(curCity.getFloat(curCity.getColumnIndex("RateStudent")));
				city.setRateConce(curCity.getFloat(curCity.getColumnIndex("RateConce")));
				// The stored version is a float turned into text, so a stored 3.1 gives "3.1" and
				// a stored 2 gives "2.0".
				city.setLocalVersion(String.valueOf(curCity.getFloat(curCity.getColumnIndex("AndroidVersion"))));
				city.setCityBitmap(getIconFromCursor(curCity, curCity.getColumnIndex("MetroIcon")));
				city.setCityBitmapWhite(getIconFromCursor(curCity, curCity.getColumnIndex("MetroIconGrey")));
				city.setCityBitmapLine(getIconFromCursor(curCity, curCity.getColumnIndex("LineIcons")));
				this.add(city);
				curCity.moveToNext();
			}
		}
		curCity.close();
		setMbIsLoadedLocalData(true);
		setCityLoaded(true);
		setState(State.LocalFilled);
	}
	
	/**
	 * Returns null, instead of throwing, when the blob is null or not a decodable image: the null
	 * length access and any decode error fall into the empty catch.
	 */
	public Bitmap getIconFromCursor(Cursor cur, int iconIndex)
	{
		byte[] data = cur.getBlob(iconIndex);
		Bitmap bitmap = null;
		
		try
		{
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		catch(Exception ex){
			
		}
		return bitmap;
	}
	
	/**
	 * Fetches the city list with 30-second connect and read timeouts and returns -1 if the URL or
	 * the network fails. Otherwise it returns what parseServerCityList returns, 1 on success and
	 * -1 on bad JSON.
	 */
	public int downloadParseCityList(Context context)
	{
		int result = -1;
		StringBuffer sb = null;
		
		String url = "http://api.transit-app.example/android/v3/updateinfo/?city=999"
				+ "&lav="
				+ Constants.APP_VERSION + "&did=" + Constants.getPhoneIMEI();

		try
		{
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
				
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null)	{
				throw new RuntimeException("stream is null");
			}
			
			sb = new StringBuffer("");
			
			// The reply is UTF-8: a Chinese name takes several bytes a char.
			Reader reader = new InputStreamReader(is, "UTF-8");
			int b;
			try {
				// Reads one char at a time into the buffer until end of stream.
				while ((b = reader.read()) != -1)
				{
					sb.append((char)b);
				}
			} finally {
				is.close();
			}
			result = 1;
		}
		catch(MalformedURLException ex)
		{

		}
		catch(IOException ex){

		}
		
		if (result > 0)
			result = parseServerCityList(context, sb.toString());

		return result;
	}
	
	/**
	 * For each JSON element, reuses the listed city with the same "cid" or builds a new one,
	 * fetching its icons and appending it. Fares, URL, file name and server version are then set
	 * on every entry, old or new. Only when the whole array parses is the state set to
	 * ServerParsed and the raw reply saved to cityData.cd.
	 */
	private int parseServerCityList(Context context, String strJson)
	{
		int result = -1;
		
		String filePath = Constants.getSd_data_path() + "/cmi/"  + "cityData.cd";
		try {
			JSONArray jsonarr = new JSONArray(strJson);

			for (int i = 0; i < jsonarr.length(); i++) {
				// "cid" is a string in the reply, so a value such as "12" is parsed to the int 12
				// before lookup.
				City city = getCityByID(Integer.parseInt(jsonarr.getJSONObject(i).getString("cid")));
				if (city == null) {
					city = new City();

					city.setCityID(Integer.parseInt(jsonarr.getJSONObject(i).getString("cid")));

					city.setCityNameChs(jsonarr.getJSONObject(i).getString("name"));
					city.setCityNameZht(jsonarr.getJSONObject(i).getString("namezht"));
					city.setCityNameEn(jsonarr.getJSONObject(i).getString("nameen"));

					city.setCurrency(jsonarr.getJSONObject(i).getString("currency"));

					city.setCardNameChs(jsonarr.getJSONObject(i).getString("cardname"));
					city.setCardNameEn(jsonarr.getJSONObject(i).getString("cardnameen"));
					city.setCardNameZht(jsonarr.getJSONObject(i).getString("cardnamezht"));

					city.setMetroNameChs(jsonarr.getJSONObject(i).getString("metro"));
					city.setMetroNameEn(jsonarr.getJSONObject(i).getString("metroen"));
					city.setMetroNameZht(jsonarr.getJSONObject(i).getString("metrozht"));

					city.setUrl(jsonarr.getJSONObject(i).getString("url"));
					city.setFileName(jsonarr.getJSONObject(i).getString("filename"));
					
					// Icons are fetched only for new cities, and the URL must already be set
					// because the icon addresses are built from it.
					getServerCityIcon(city);
					this.add(city);
				}	

				if (!jsonarr.getJSONObject(i).getString("fare_adult").equals(null))
				{
					// A fare sent as the text "null" leaves the existing rate untouched.
					if (!jsonarr.getJSONObject(i).getString("fare_adult").equals("null"))
					{
						city.setRateCard(Float.parseFloat(jsonarr.getJSONObject(i).getString("fare_adult")));
					}
				}
					
				if (!jsonarr.getJSONObject(i).getString("fare").equals(null))
				{
					if (!jsonarr.getJSONObject(i).getString("fare").equals("null"))
					{
						city.setRateConce(Float.valueOf(jsonarr.getJSONObject(i).getString("fare")));
					}
				}
				
				if (!jsonarr.getJSONObject(i).getString("fare_card").equals(null))
				{
					if (!jsonarr.getJSONObject(i).getString("fare_card").equals("null"))
					{
						city.setRateCardConce(Float.parseFloat(jsonarr.getJSONObject(i).getString("fare_card")));
					}
				}
					
				if (!jsonarr.getJSONObject(i).getString("fare_stude").equals(null))
				{
					if (!jsonarr.getJSONObject(i).getString("fare_stude").equals("null"))
					{
						city.setRateStudent(Float.parseFloat(jsonarr.getJSONObject(i).getString("fare_stude")));
					}
				}
				
				// Saves the four rates for this city, whether they came from the reply or were
				// kept from before.
				dbAdapter.upDateCityFareInfo(city.getCityID(), city.getRateConce(), city.getRateCard(), 
						city.getRateStudent(), city.getRateCardConce());

				city.setUrl(jsonarr.getJSONObject(i).getString("url"));
				city.setFileName(jsonarr.getJSONObject(i).getString("filename"));
				city.setServerVersion(jsonarr.getJSONObject(i).getString("ver"));
				
			}
			result = 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (result > 0)
		{
			setState(State.ServerParsed);
			writeData(strJson, filePath);
		}
		return result;
	}
	
	/**
	 * Replaces the file at filePath with jsonData, copying it in 1024-char chunks.
	 */
	private void writeData(String jsonData, String filePath) {
		File file = new File(filePath);
		BufferedWriter writer = null;
		try {
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();
			BufferedReader reader = new BufferedReader(new StringReader(jsonData));
			writer = new BufferedWriter(new FileWriter(filePath));
			char[] buffer = new char[1024];
			for (int len = 0; (len = reader.read(buffer)) != -1;) {
				writer.write(buffer, 0, len);
			}
			writer.flush();
			writer.close();
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is not kept.
			try {
				if (writer != null) writer.close();
			} catch (IOException e1) {
			}
			file.delete();
		}
	}
	
	/**
	 * Returns the file's lines joined with no separator, so "a" and "b" on two lines give "ab";
	 * returns "" when the file cannot be read.
	 */
	public String readFile(String path)
	{
		File file = new File(path);
		BufferedReader reader = null;
		String laststr = "";
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			while ((tempString = reader.readLine()) != null)
			{
				laststr += tempString;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return laststr;		
	}
	
	/**
	 * Sets the city's three bitmaps. If all three cached files exist under cmi they are decoded
	 * from disk; otherwise all three are downloaded again. For city 12 they are icon_12.png,
	 * icon_12_.png and icon_line_12.png, fetched from the city URL plus "city_icon/", which is
	 * appended directly, so the URL needs its trailing separator.
	 */
	public void getServerCityIcon(City city)
	{
		InputStream is = null;

		int cityId = city.getCityID();

		String cityurl = city.getUrl();

		String urlIcon_Id = cityurl + "city_icon/icon_" + cityId + ".png";
		String urlIcon_Id_ = cityurl + "city_icon/icon_" + cityId+ "_.png";
		String urlIcon_Line_Id = cityurl + "city_icon/icon_line_" + cityId+ ".png";

		File iconFile = new File(Constants.sd_data_path + "/cmi/"+ "icon_" + cityId + ".png");
		File icon_File = new File(Constants.sd_data_path + "/cmi/"+ "icon_" + cityId + "_.png");
		File icon_line_File = new File(Constants.sd_data_path + "/cmi/"+ "icon_line_" + cityId + ".png");
		if (iconFile.exists() && icon_File.exists() && icon_line_File.exists())
		{
			city.setCityBitmap(BitmapFactory.decodeFile(iconFile.getPath()));
			city.setCityBitmapWhite(BitmapFactory.decodeFile(icon_File.getPath()));
			city.setCityBitmapLine(BitmapFactory.decodeFile(icon_line_File.getPath()));
		} 
		else
		{
			FileOutputStream fos = null;
			try {
				// Each pass saves one icon byte by byte and then decodes it from the saved file.
				// An IOException ends the loop, so the icons after a failed one keep their old
				// bitmaps.
				for (int i = 0; i < 3; i++)
				{
					if (i == 0)
					{
						fos = new FileOutputStream(Constants.sd_data_path+ "/cmi/" + "icon_" + cityId + ".png");
						is = new URL(urlIcon_Id).openStream();
						int data = is.read();
						while (data != -1)
						{
							fos.write(data);
							data = is.read();
						}
						Bitmap bm = BitmapFactory.decodeFile(Constants.sd_data_path + "/cmi/"+ "/icon_" + city.getCityID() + ".png");
						city.setCityBitmap(bm);
					}
					else if(i == 1)
					{
						fos = new FileOutputStream(Constants.sd_data_path+ "/cmi/" + "icon_" + cityId + "_.png");
						is = new URL(urlIcon_Id_).openStream();
						int data = is.read();
						while (data != -1)
						{
							fos.write(data);
							data = is.read();
						}
						Bitmap bm = BitmapFactory.decodeFile(Constants.sd_data_path + "/cmi/"+ "/icon_" + city.getCityID() + "_.png");
						city.setCityBitmapWhite(bm);
						
					}
					else if(i == 2)
					{

						fos = new FileOutputStream(Constants.sd_data_path+ "/cmi/" + "icon_line_" + cityId + ".png");
						is = new URL(urlIcon_Line_Id).openStream();
						int data = is.read();
						while (data != -1)
						{
							fos.write(data);
							data = is.read();
						}
						Bitmap bm = BitmapFactory.decodeFile(Constants.sd_data_path + "/cmi/"+ "/icon_line_" + city.getCityID() + ".png");
						city.setCityBitmapLine(bm);
					}
					is.close();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) is.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
				}
			}

		}
	}
	
	/**
	 * Does nothing while a download is flagged as running. Unless the server list is already
	 * parsed, a background thread tries downloadParseCityList up to three times (time 0, 1, 2) and
	 * stops at the first success. Separately, a new CityDataDownloadThread is started when none
	 * exists or the last one has finished.
	 */
	public void startDownloading(final Context context)
	{
		if(!mbIsDownloading)
		{
			if (getState() != DownloadManager.State.ServerParsed)
			{
				Thread th = new Thread()
				{
					public void run() {
						super.run();
						for (int time = 0; time <= 2; ++time)
						{
							int result = downloadParseCityList(context);
							if (result > 0)
							{
								break;
							}
						}
					}
				};
				th.start();
			}
	
			if (mDnThread == null)
			{
				mDnThread = new CityDataDownloadThread(this, context);
				mDnThread.setName("Download");
				mDnThread.start();
				mbIsDownloading = true;
			}
			else if (mDnThread.isAlive() == false)
			{
				mDnThread = new CityDataDownloadThread(this, context);
				mDnThread.setName("Download");
				mDnThread.start();
			}
		}
	}
	
	/**
	 * Resets each city's phase to -1 and progress to 0 before emptying the list, so City objects
	 * still held elsewhere no longer look queued or active.
	 */
	public void clearAllCity()
	{
		for (int i = 0; i < this.size(); ++i)
		{
			City city = this.get(i);
			city.setDownloading(-1);
			city.setDownloadProgress(0);
		}
		clear();
	}
	
	/**
	 * Returns the first city in phase 2, the phase getNextEntry gives a finished download, or
	 * null.
	 */
	public City getCityDownloaded()
	{
		City result = null;
		for (int i = 0; i < this.size(); ++i)
		{
			if (this.get(i).getDownloadingPhase() == 2)
			{
				result = this.get(i);
				break;
			}
		}
		return result;
	}
	
	public void setCityHandler(Handler handler)
	{
		mCityListHandler = handler;
	}
	
	public Handler getCityHandler()
	{
		return mCityListHandler;
	}
	
	/**
	 * Lists the waiting (phase 0) and active (phase 1) cities, one City.toString() per line.
	 */
	public String getDownloadQueue()
	{
		String result = "";
		for (int i = 0; i < this.size(); ++i)
		{
			City temp = this.get(i);
			if (temp.getDownloadingPhase() == 0 ||
					temp.getDownloadingPhase() == 1)
			{
				result += temp;
				result += "\n";
			}
		}
		return result;
	}
	
	/**
	 * Called between downloads. A last entry in phase -2 is reset to -1 with its progress hidden
	 * and zeroed; one in phase 1 becomes 2 and a message with what 2 goes to the city handler,
	 * which must already be set. Then the first phase-0 city is moved to phase 1 and returned, or
	 * null if none is waiting.
	 */
	public City getNextEntry(City lastEntry)
	{
		City result = null;
		if (lastEntry != null)
		{
			if (lastEntry.getDownloadingPhase() == -2)
			{
				lastEntry.setDownloading(-1);
				lastEntry.setProgressVisible(false);
				lastEntry.setDownloadProgress(0);
			}
			else if (lastEntry.getDownloadingPhase() == 1)
			{
				lastEntry.setDownloading(2);
				Message msg = mCityListHandler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}
		}
		if(this.size() > 0)
		{
			for (int i = 0; i < this.size(); ++i)
			{
				result = this.get(i);
				if (result.getDownloadingPhase() == 0)
				{
					break;
				}
				result = null;
			}
			
			if (result != null)
			{
				result.setDownloading(1);
			}
		}
		return result;
	}
	
	public void setDownloading(boolean isDownloading)
	{
		this.mbIsDownloading = isDownloading;
	}
	
	public boolean isDownloading()
	{
		return mbIsDownloading;
	}
	
	/**
	 * Reads "cityID,version" lines from the version stamp file. The line "12,3.1" sets city 12's
	 * local version to "3.1". Blank lines and IDs not in the list are skipped, and a read error is
	 * ignored.
	 */
	public void getCityVersionStamp(Context context)
	{
		File file = new File(Constants.getSd_data_path()+"/cmi/dataversion.vsp");
		if (file.exists())
		{
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String r = "";
				while (r != null) {
					r = br.readLine();
					if (r == null) break;
					
					if (!r.equals(""))
					{
						StringTokenizer st = new StringTokenizer(r, ",", false);
						String tempCityID = st.nextToken();
						int cityID = Integer.valueOf(tempCityID);
						
						City city = getCityByID(cityID);
						if (city != null) {
							city.setLocalVersion(st.nextToken());
						}
					}
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Linear search that returns the first city with the given ID, or null.
	 */
	public City getCityByID(int cityID)
	{
		City result = null;
		for(int i = 0; i < this.size(); ++i)
		{
			result = this.get(i);
			if (result.getCityID() == cityID)
			{
				break;
			}
			result = null;
		}
		return result;
	}

	public State getState() {
		return mDMState;
	}

	public void setState(State mDMState)
	{
		this.mDMState = mDMState;
	}
	
	public boolean isCityLoaded() {
		return isCityLoaded;
	}

	public boolean isMbIsInMainActivity() {
		return mbIsInMainActivity;
	}

	public void setMbIsInMainActivity(boolean mbIsInMainActivity) {
		this.mbIsInMainActivity = mbIsInMainActivity;
	}

	public boolean isMbIsCancelDownloadingCitys() {
		return mbIsCancelDownloadingCitys;
	}

	public void setMbIsCancelDownloadingCitys(
			boolean mbIsCancelDownloadingCitys) {
		this.mbIsCancelDownloadingCitys = mbIsCancelDownloadingCitys;
	}

	public boolean isMbIsLoadedLocalData() {
		return mbIsLoadedLocalData;
	}

	public void setMbIsLoadedLocalData(boolean mbIsLoadedLocalData) {
		this.mbIsLoadedLocalData = mbIsLoadedLocalData;
	}
	
	public void setCityLoaded(boolean isCityLoaded) {
		this.isCityLoaded = isCityLoaded;
	}
}
