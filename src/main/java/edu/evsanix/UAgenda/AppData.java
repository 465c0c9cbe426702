package edu.evsanix.UAgenda;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;


public class AppData implements Serializable {

	// The URL of the data source
	protected final String url;

	// An identifier string (the URL sans non-word characters) used to identify the data source
	public final String id;

	// The content "model" used to hold the processed information
   public Object content;


	transient AppError error;

	// An optional, human-readable name of the data source
	private String name;

	long lastFetch;

	protected transient long expirationTime;

	public static JSONObject shareLinks;

	protected String emptyString;

	// The input stream from which read the content
	private transient InputStream stream;

	/**
	 * Constructor for a new data source
	 * @param source URL of the source
	 */
	protected AppData(String source) {
		url = source;
		// The id is also the cache file name, so different URLs that differ only in non-word
		// characters share one cache file.
		id = source.replaceAll("\\W+", "");
		// Transient, so an instance restored by readCache reads this as zero, but merge copies
		// only content, lastFetch and name into a live instance.
		expirationTime = DateUtils.DAY_IN_MILLIS;
	}

	private InputStream getStream(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			this.stream = new BufferedInputStream(connection.getInputStream());
		} catch(ConnectException e) {
			error = AppError.PULL_ERROR;
			this.stream = null;
			Log.e("Arizona Mobile", "Failed to pull data source.");
			return null;
		} catch (Exception e) {
			error = AppError.PULL_ERROR;
			e.printStackTrace();
			return null;
		}
		return this.stream;
	}

	public AppData setName(String str) {
		name = str;
		return this;
	}

	/**
	 * Fetch the data from the source and parse it for display
	 * @return true if content was parsed successfully
	 */
	protected boolean fetch() {
		// Subclasses override this to parse the stream into content and return true on success.
		Log.e("AppData", "In AppData fetch()");
		return false;
	}

	/**
	 * Close the current input stream of the source
	 */
	private void closeStream() {
		try {
			stream.close();
		} catch(NullPointerException e) {
			/* Do nothing on null */
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serialize data in the cache
	 */
	public void writeCache() {
		try {
			String loc = BaseApplication.CACHE_DIR;
			File file = new File(loc, this.id);
			if(!file.exists()) {
				if(!file.createNewFile()) {
					Log.e("AppData", "Unable to create a new file for " + loc);
					return;
				}
			}
			try (FileOutputStream fileOut = new FileOutputStream(file);
				 ObjectOutputStream objectOutput = new ObjectOutputStream(fileOut)) {
				// Transient fields such as stream and error are not written.
				objectOutput.writeObject(this);
			}
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		Log.d("Arizona Mobile", (name == null ? id : name) + " written to cache");
	}

	/**
	 * Retrieve serialized data from the cache
	 */
	public void readCache() {
		try {
			String loc = BaseApplication.CACHE_DIR;
			File file = new File(loc, this.id);
			if(!file.exists()) return;
			try (FileInputStream fileIn = new FileInputStream(file);
				 ObjectInputStream objectInput = new ObjectInputStream(fileIn)) {
				// A file that fails to deserialize or cast is deleted by clearCache in the catch
				// below.
				AppData appData = (AppData) objectInput.readObject();
				this.merge(appData);
			}
		} catch(Exception e) {
			e.printStackTrace();
			clearCache();
			return;
		}
		Log.d("Arizona Mobile", (name == null ? id : name) + " read from cache");
	}

	private void merge(AppData copy) {
		this.content = copy.content;
		this.lastFetch = copy.lastFetch;
		this.name = copy.name;
	}

	private void clearCache() {
		try {
			String loc = BaseApplication.CACHE_DIR;
			File file = new File(loc, this.id);
			if(!file.exists()) return;
			if(file.delete())
				Log.d("Arizona Mobile", (name == null ? id + " deleted" : name + " deleted") + " from cache");
			else
				Log.e("Arizona Mobile", (name == null ? id + " was NOT deleted" : name + " was NOT deleted")
						+ " from cache");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Whether or not this data source has expired.
	 */
	public boolean isUpToDate() {
		// True once lastFetch plus expirationTime has passed, which means the data is stale rather
		// than current. With expirationTime of one day and lastFetch of zero, it is always true.
		return this.lastFetch + expirationTime <= System.currentTimeMillis();
	}

	public abstract class GetData extends AsyncTask <Void, Void, Void> {

		void onCacheRead() {}

		@Override
		protected Void doInBackground(Void... voids) {
			if(content == null) readCache();
			if(content != null) {
				// Config data that has already loaded skips both the callback and the network
				// fetch.
				boolean configFinished = AppData.this instanceof ConfigData && ((ConfigData) AppData.this).loaded;
				// True for config data or when the cached content has expired
				boolean isNewer = AppData.this instanceof ConfigData || isUpToDate();
				if(!configFinished && isNewer)
					onCacheRead();
				else
					return null;
			}
			// The error is cleared before each pull, so it only reflects the latest attempt.
			error = null;
			stream = null;
			// The "Map" source has no network stream, so stream stays null and fetch is never
			// reached.
			if (!"Map".equals(url))
				stream = getStream(url);
			// lastFetch and the cache only change after fetch reports success, so a failed pull
			// keeps the previous cached content.
			if(stream != null && fetch()) {
				lastFetch = System.currentTimeMillis();
				writeCache();
			}
			closeStream();
			return null;
		}
	}
}
