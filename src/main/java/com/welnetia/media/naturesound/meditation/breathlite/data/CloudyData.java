/*
 * Downloads JSON feeds from the data server, copies guides, guide details and audio files into the
 * SQLite tables of OxizenDataHelper, and reads them back. Each getData method checks the network,
 * queues an asynchronous OkHttp request, parses the reply into model objects and passes them to
 * its saveData method, which inserts the rows and then calls the CloudyDataListener. Since saving
 * runs inside the OkHttp callback, those listener calls arrive on OkHttp's background thread. The
 * listener has to be set before any request, and the database opened in the constructor is shared
 * by all methods until closeLocalDBConnection.
 */
package com.welnetia.media.naturesound.meditation.breathlite.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.welnetia.media.naturesound.meditation.breathlite.bo.AudioFiles;
import com.welnetia.media.naturesound.meditation.breathlite.bo.GuideDetails;
import com.welnetia.media.naturesound.meditation.breathlite.bo.Guides;
import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudyData {
	
	CloudyDataListener listener;
	Context context;
	OxizenDataHelper dbHelper;
	/**
	 * Opened once in the constructor and used by every insert, delete and query below.
	 */
	SQLiteDatabase db;
	
	// The data server; the JVM system property oxizen.data.base points the app at another one.
	public static final String link_Base = System.getProperty("oxizen.data.base", "https://files.example");
	public static final String link_Guides = 
			link_Base + "/oxizen_sbt/oxizen_guides.json";
	public static final String link_GuideDetails = 
			link_Base + "/oxizen_sbt/oxizen_guide_details.json";
	public static final String link_AudioFiles = 
			link_Base + "/oxizen_sbt/oxizen_audio_files.json";
	public static final String link_DataVersion = 
			link_Base + "/oxizen_sbt/oxizen_data_version.json";
	
	public void setCloudyDataListener(CloudyDataListener listener) {
		this.listener = listener;
	}
	
	public CloudyData(Context context) {
		this.context = context;
		dbHelper = new OxizenDataHelper(context);
		// Opening for writing creates the database file and runs OxizenDataHelper.onCreate on
		// first use.
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Reports the server's data version number through getDataVersionCompleted; the feed is
	 * expected as {"data_version":[{"ver_number":N}]}.
	 */
	public void getDataVersion() {
		
		if (Valid.isNetworkAvailable(context)) {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(link_DataVersion)
					.build();
			Call call = client.newCall(request);
			// enqueue returns at once; the reply is handled later on a background thread.
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()) {
						try {
							if (response.isSuccessful()) {
								String jsonData = response.body().string();
								JSONObject jsonObj = new JSONObject(jsonData);
								JSONArray jsonArray = jsonObj
										.getJSONArray("data_version");
								// Only the first entry is read; an empty array gives no callback
								// at all.
								if (jsonArray.length() > 0) {
									JSONObject obj = jsonArray
											.getJSONObject(0);

									listener.getDataVersionCompleted(obj
											.getInt("ver_number"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							Log.e(Valid.TAG, "Exception: " + e);
						}
					}
				}
			});
		} else {
			Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
			// Without a network the caller still gets an answer, version 0, on the calling thread
			// instead of a background one.
			listener.getDataVersionCompleted(0);
		}
	}
	
	public void getDataGuides() {
		
		if (Valid.isNetworkAvailable(context)) {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(link_Guides)
					.build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()) {
						try {
							if (response.isSuccessful()) {
								
								String jsonData = response.body().string();
								JSONObject jsonObj = new JSONObject(jsonData);
								// Expects {"guides":[...]}; a missing key in any entry throws
								// JSONException before saveDataGuides runs, so none of that batch
								// is stored.
								JSONArray jsonArray = jsonObj.getJSONArray("guides");
								List<Guides> listGuides = new LinkedList<Guides>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									
									Guides guide = new Guides();
									guide.setG_id(obj.getInt("g_id"));
									guide.setG_name(obj.getString("g_name"));
									guide.setG_desc(obj.getString("g_desc"));
									guide.setG_icon_url(obj.getString("g_icon_url"));
									
									listGuides.add(guide);
								}
								// Inserts the parsed guides and then fires saveDataGuidesCompleted
								// from this background thread.
								saveDataGuides(listGuides);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							Log.e(Valid.TAG, "Exception: " + e);
						}
					}
				}
			});
		} else {
			Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void getDataGuideDetails() {
		
		if (Valid.isNetworkAvailable(context)) {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(link_GuideDetails)
					.build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()) {
						try {
							if (response.isSuccessful()) {
								
								String jsonData = response.body().string();
								JSONObject jsonObj = new JSONObject(jsonData);
								// Same flow as getDataGuides for {"guide_details":[...]}, where
								// each entry's g_id ties it to a guide.
								JSONArray jsonArray = jsonObj.getJSONArray("guide_details");
								List<GuideDetails> listGuideDetails = new LinkedList<GuideDetails>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									
									GuideDetails guideDetails = new GuideDetails();
									guideDetails.setD_id(obj.getInt("d_id"));
									guideDetails.setD_title(obj.getString("d_title"));
									guideDetails.setD_desc(obj.getString("d_desc"));
									guideDetails.setG_id(obj.getInt("g_id"));
									
									listGuideDetails.add(guideDetails);
								}
								saveDataGuideDetails(listGuideDetails);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							Log.e(Valid.TAG, "Exception: " + e);
						}
					}
				}
			});
		} else {
			Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void getDataAudioFiles() {
		
		if (Valid.isNetworkAvailable(context)) {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(link_AudioFiles)
					.build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()) {
						try {
							if (response.isSuccessful()) {
								
								String jsonData = response.body().string();
								JSONObject jsonObj = new JSONObject(jsonData);
								// Each entry of {"audio_files":[...]} carries d_id, tying the file
								// to a guide detail row.
								JSONArray jsonArray = jsonObj.getJSONArray("audio_files");
								List<AudioFiles> listAudioFiles = new LinkedList<AudioFiles>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									
									AudioFiles audioFiles = new AudioFiles();
									audioFiles.setF_id(obj.getInt("f_id"));
									audioFiles.setF_name(obj.getString("f_name"));
									audioFiles.setF_saved_name(obj.getString("f_saved_name"));
									audioFiles.setF_link(obj.getString("f_link"));
									audioFiles.setD_id(obj.getInt("d_id"));
									
									listAudioFiles.add(audioFiles);
								}
								saveDataAudioFiles(listAudioFiles);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							Log.e(Valid.TAG, "Exception: " + e);
						}
					}
				}
			});
		} else {
			Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Inserts one row per guide; insert returns -1 for a g_id already in the table, that result is
	 * not checked, and the stored row stays as it was.
	 */
	public void saveDataGuides(List<Guides> listGuides) {
		for (Guides guide : listGuides) {
			ContentValues val = new ContentValues();
			
			val.put(OxizenDataHelper.GUIDES_ID, guide.getG_id());
			val.put(OxizenDataHelper.GUIDES_NAME, guide.getG_name());
			val.put(OxizenDataHelper.GUIDES_DESC, guide.getG_desc());
			val.put(OxizenDataHelper.GUIDES_ICON_URL, guide.getG_icon_url());
			
			db.insert(OxizenDataHelper.TB_GUIDES, null, val);
		}
		
		// Called after the loop even when the list is empty.
		listener.saveDataGuidesCompleted();
	}
	
	public void saveDataGuideDetails(List<GuideDetails> listGuideDetails) {
		for (GuideDetails guideDetails : listGuideDetails) {
			ContentValues val = new ContentValues();
			
			val.put(OxizenDataHelper.DETAILS_ID, guideDetails.getD_id());
			val.put(OxizenDataHelper.DETAILS_TITLE, guideDetails.getD_title());
			val.put(OxizenDataHelper.DETAILS_DESC, guideDetails.getD_desc());
			val.put(OxizenDataHelper.DETAILS_GID, guideDetails.getG_id());
			
			// A d_id already present is refused the same way as in saveDataGuides.
			db.insert(OxizenDataHelper.TB_GUIDE_DETAILS, null, val);
		}
		
		listener.saveDataGuideDetailsCompleted();
	}
	
	public void saveDataAudioFiles(List<AudioFiles> listAudioFiles) {
		for (AudioFiles audioFiles : listAudioFiles) {
			ContentValues val = new ContentValues();
			
			val.put(OxizenDataHelper.FILES_ID, audioFiles.getF_id());
			val.put(OxizenDataHelper.FILES_NAME, audioFiles.getF_name());
			val.put(OxizenDataHelper.FILES_SAVED_NAME, audioFiles.getF_saved_name());
			val.put(OxizenDataHelper.FILES_LINK, audioFiles.getF_link());
			val.put(OxizenDataHelper.FILES_DID, audioFiles.getD_id());
			
			db.insert(OxizenDataHelper.TB_AUDIO_FILES, null, val);
		}
		
		// Re-reads the whole table, so the listener gets every stored file, including rows from
		// earlier loads, and not just this batch.
		listener.saveDataAudioFilesCompleted(getAllAudioFiles());
	}
	
	public int deleteDataGuides() {
		// A null where clause removes every row; the return value is how many were deleted.
		return db.delete(OxizenDataHelper.TB_GUIDES, null, null);
	}
	
	public int deleteDataGuideDetails() {
		return db.delete(OxizenDataHelper.TB_GUIDE_DETAILS, null, null);
	}
	
	public int deleteDataAudioFiles() {
		return db.delete(OxizenDataHelper.TB_AUDIO_FILES, null, null);
	}
	
	/**
	 * After this the shared db stays closed, so the insert, delete and query methods of this
	 * instance can no longer be used.
	 */
	public void closeLocalDBConnection() {
		// Closing database connection
		if (db.isOpen())
			db.close();
	}
	
	public List<AudioFiles> getAllAudioFiles() {
		List<AudioFiles> listAudioFiles = new LinkedList<AudioFiles>();
		
		String[] projection = {
				OxizenDataHelper.FILES_ID,
				OxizenDataHelper.FILES_NAME,
				OxizenDataHelper.FILES_SAVED_NAME,
				OxizenDataHelper.FILES_LINK,
				OxizenDataHelper.FILES_DID
		};
		
		Cursor c = null;
		try {
			// Null selection and ordering fetch every row in whatever order SQLite returns them.
			c = db.query(OxizenDataHelper.TB_AUDIO_FILES, projection, 
					null, null, null, null, null);
			
			if (c.moveToFirst()) {
				
				do {
					AudioFiles audioFile = new AudioFiles();
					// Column indexes 0 to 4 follow the projection order above, so reordering the
					// projection means changing these reads too.
					audioFile.setF_id(c.getInt(0));
					audioFile.setF_name(c.getString(1));
					audioFile.setF_saved_name(c.getString(2));
					audioFile.setF_link(c.getString(3));
					audioFile.setD_id(c.getInt(4));
					
					listAudioFiles.add(audioFile);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// On an error the rows read so far are still returned, so a failing query gives an
			// empty or partial list instead of throwing.
			Log.e(Valid.TAG, "Exception: " + e.getMessage());
			Log.e(Valid.TAG, e.toString());
		} finally {
			if (c != null) c.close();
		}
		
		return listAudioFiles;
	}
	
	public GuideDetails getGuideDetailsById(int d_id) {
		GuideDetails guideDetails = new GuideDetails();
		
		String projection[] = {
				OxizenDataHelper.DETAILS_ID,
				OxizenDataHelper.DETAILS_TITLE,
				OxizenDataHelper.DETAILS_DESC,
				OxizenDataHelper.DETAILS_GID
		};
		
		// For d_id 7 this builds the clause "d_id = 7"; the id is an int, so the clause is always
		// a number comparison.
		String where = OxizenDataHelper.DETAILS_ID + " = " + d_id;
		
		Cursor c = db.query(OxizenDataHelper.TB_GUIDE_DETAILS, projection, where, 
				null, null, null, null);
		
		if (c.moveToFirst()) {
			guideDetails.setD_id(c.getInt(0));
			guideDetails.setD_title(c.getString(1));
			guideDetails.setD_desc(c.getString(2));
			guideDetails.setG_id(c.getInt(3));
		} else {
			// Null tells the caller that no guide detail has this id.
			guideDetails = null;
		}
		c.close();
		
		return guideDetails;
	}
	
	public interface CloudyDataListener {
		void saveDataGuidesCompleted();
		void saveDataGuideDetailsCompleted();
		void saveDataAudioFilesCompleted(List<AudioFiles> listAudioFiles);
		void getDataVersionCompleted(int ver_number);
	}
}
