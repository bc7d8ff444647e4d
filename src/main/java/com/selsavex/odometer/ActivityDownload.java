package com.selsavex.odometer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDownload extends Activity {
	TextView textViewProgress, textViewBookName, textViewStatus;
	Button buttonStart;
	ImageButton buttonUp, buttonDown;
	JSONArray jArrayOfBooks;
	String strCurrentMeasurementUnit = "";
	Integer intCurrentBook=0, intMaximumBook=0;
	String strPageReturnedForSections, strPageReturnedForTulips;
	Integer intCurrentBookIdNumber;
	Context ctx;
	static final String TAG = "O-UPL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		textViewProgress = findViewById(R.id.textViewProgress);
		textViewBookName = findViewById(R.id.textViewBookName);
		textViewStatus=findViewById(R.id.tvStatus);
		buttonStart = findViewById(R.id.buttonStart);
		buttonUp = findViewById(R.id.bUp);
		buttonDown = findViewById(R.id.bDown);
		buttonStart.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				// No book to download until the list has loaded.
				if (null == intCurrentBookIdNumber) {
					textViewProgress.setText("No route selected");
					return;
				}
				textViewProgress.setText("Attempting Upload...");
				RetrieveSelectedBook();
			}
		});
		buttonUp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,  "Click: up");
				Log.d(TAG, "book:" + intCurrentBook);
				if (intCurrentBook>0) {
					intCurrentBook=intCurrentBook-1;
					Log.d(TAG, "bkkk:" + intCurrentBook);
					try {
						JSONObject oneObject = jArrayOfBooks.getJSONObject(intCurrentBook); 
						textViewBookName.setText(oneObject.getString("name") + " (" + oneObject.getString("unit") + "s)");
						strCurrentMeasurementUnit = oneObject.getString("unit");
						intCurrentBookIdNumber = oneObject.getInt("bID");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}); 
		buttonDown.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,  "Click: down");
				Log.d(TAG, "book:" + intCurrentBook);
				if (intCurrentBook<intMaximumBook-1) {
					intCurrentBook=intCurrentBook+1;
					Log.d(TAG, "bkkk:" + intCurrentBook);
					try {
						JSONObject oneObject = jArrayOfBooks.getJSONObject(intCurrentBook); 
						textViewBookName.setText(oneObject.getString("name") + " (" + oneObject.getString("unit") + "s)");
						strCurrentMeasurementUnit = oneObject.getString("unit");
						intCurrentBookIdNumber = oneObject.getInt("bID");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// First things first: get a list of books to download from
		// server. 
		// That is then parsed, and the first available book selected.
		// Then allow user to change.
		GetRoadBooks();
	}

	public void RetrieveSelectedBook() {
		// Cause the inner class to execute and try to get external
		// data.
		AsyncTaskUploader uploadTask = new AsyncTaskUploader();
		ctx=this;
		Log.d(TAG, "UPLOAD: launching upload task");
		uploadTask.execute();
		// Store the current measurement unit.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("measurement_unit", strCurrentMeasurementUnit);
		editor.commit();
		Log.d(TAG, "UPLOAD: launched");
	}
	
	public void GetRoadBooks() {
		// Cause the inner class to execute and try to get external
		// data.
		AsyncTaskBookGetter uploadTask = new AsyncTaskBookGetter();
		ctx=this;
		Log.d(TAG, "UPLOAD: launching book getter task");
		uploadTask.execute();
		Log.d(TAG, "UPLOAD: launched");
	}

	public class AsyncTaskBookGetter extends AsyncTask<String, String, String> {
		
		String baseUrlBooks = "roadbooks.example/admin-roadbook-json-export.php?mode=listbooks";
		private String resp;
		String strPageReturned;

		// onPreExecute - called when the method is invoked

		@Override
		protected void onPreExecute() {
		}

		// inBackground - where the background task is executed.
		// Here, doInBackground does all the dirty work and returns the status. 
		@Override
		protected String doInBackground(String... params) {
			// The return string is what is returned from this method.
			String returnString = "";
			// Publish a progress update
			publishProgress("Checking for books...");
			Log.d(TAG, "UPLOAD: inner launch");
			// Set a default for the response, in case things
			// go wrong.
			resp = "Route list refreshed";
			try {
				publishProgress("Checking for books : Opening connection");

				// Establish the connection.
				URL url = new URL("http://" + baseUrlBooks );
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("POST");
				connection.setReadTimeout(10000);
				
				publishProgress("Checking for books : Requesting");
				Log.d(TAG, "UPLOAD: attempting post");

				// Once connection opened, check for the file.
				// A response code of 200 is successful. "Not found" or "forbidden" are typical
				// bad responses.
				int responseCode=connection.getResponseCode();
				Log.d(TAG, "UPLOAD: response code:" + String.valueOf(responseCode));
				if (responseCode==HttpURLConnection.HTTP_OK) {
					// Read the response from the server in a buffer.
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					// Success. :)
					Log.d(TAG, "UPLOAD: Upload is GOOD!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					publishProgress("Checking for books : Books received");
					returnString = "Available books received";

					// The response is now stored in the response buffer.
					Log.d(TAG, "Page Output:");
					strPageReturned = response.toString();
					Log.d(TAG, "Process sections");

					// Parse the list of available books. 
					try {
						JSONObject jObject=new JSONObject(strPageReturned);
						jArrayOfBooks=jObject.getJSONArray("books");
						publishProgress(String.valueOf(jArrayOfBooks.length()) + " routes available. Use arrow buttons to select.");
					} catch (Exception e) {
						e.printStackTrace();
						resp = e.getMessage();
					}
					// Show what is done.
					Log.d(TAG, strPageReturned);
				}
				else {
					publishProgress("Could not check for books");
					resp="Could not check for books";
					Log.d(TAG, "UPLOAD: Upload failed. :( :( :( :( :( :( :( :( ");
					returnString = "Upload FAILED: Response Code " + String.valueOf(responseCode);
					// If the request failed, log a special message
					Log.d(TAG, "GET request not worked");
				}
			}
			catch(ConnectException e) {
				returnString = "Total failure: most likely, horrible connection.";
				resp = returnString;
				Log.d(TAG, "UPLOAD: Protocol Exception");
			}
			catch(SocketException e) {
				returnString = "Total failure: possible router/modem/firewall issue.";
				resp = returnString;
				Log.d(TAG, "UPLOAD: Socket Exception");
			}
			catch(IOException e) {
				returnString = "Total failure: most likely, not connected.";
				resp = returnString;
				Log.d(TAG, "UPLOAD: IO Exception");
			}
			catch (Exception e) {
				e.printStackTrace();
				returnString = e.getMessage();
				resp = returnString;
			}
			
			// Things are done! 
			// The book list has been downloaded and resp has the msg. 
			Log.d(TAG, "UPLOAD: inner launch completion");
			// Return the string, which will be passed to onPostExecute.
			return returnString;
		}

		// progress
		@Override
		protected void onProgressUpdate(String... status) {
			// Update the status label. Status is another string array:
			// status[0] is a string representing the progress.
			textViewStatus.setText(status[0]);
		}

		// on result; called with the result of the inBackground method.
		// "result" from the doInBackground, then, is "returnedString."
		@Override
		protected void onPostExecute(String result) {
			// Pop a toast with the response message.
			Toast.makeText(ActivityDownload.this, resp, Toast.LENGTH_LONG).show();
			// Select the first available book.
			try {
				JSONObject oneObject = jArrayOfBooks.getJSONObject(0); 
				textViewBookName.setText(oneObject.getString("name") + " (" + oneObject.getString("unit") + "s)");
				intCurrentBookIdNumber = oneObject.getInt("bID");
				strCurrentMeasurementUnit = oneObject.getString("unit");
				intMaximumBook = jArrayOfBooks.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	// Inner AsyncTask class. Requests the sections and tulips of the selected book in a separate thread.
	public class AsyncTaskUploader extends AsyncTask<String, String, String> {
		String baseUrlSections = "roadbooks.example/admin-roadbook-json-export.php?mode=listsections&bID=";
		String baseUrlTulips = "roadbooks.example/admin-roadbook-json-export.php?mode=listtulips&bID=";
		private String resp;

		// onPreExecute - called when the method is invoked

		@Override
		protected void onPreExecute() {
		}

		// inBackground - where the background task is executed.
		// Here, doInBackground does all the dirty work and returns the status. 
		@Override
		protected String doInBackground(String... params) {
			// The return string is what is returned from this method.
			String returnString = "";
			// Publish a progress update
			publishProgress("Downloading...");
			Log.d(TAG, "UPLOAD: inner launch");
			// Use the ID of the currently selected book.
			int bookID = intCurrentBookIdNumber;
			// Set a default for the response, in case things
			// go wrong.
			resp = "Download Complete";
			try {
				publishProgress("Step 1 : Opening Connection...");

				// Establish the connection for SECTIONS.
				URL url = new URL("http://" + baseUrlSections + String.valueOf(bookID));
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("POST");
				connection.setReadTimeout(10000);
				publishProgress("Step 2 : Requesting...");
				Log.d(TAG, "UPLOAD: attempting post");

				// Once connection opened, check for the file.
				// A response code of 200 is successful. "Not found" or "forbidden" are typical
				// bad responses.
				int responseCode=connection.getResponseCode();
				Log.d(TAG, "UPLOAD: response code:" + String.valueOf(responseCode));
				if (responseCode==HttpURLConnection.HTTP_OK) {
					// Read the response from the server in a buffer.
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					// Success. :)
					Log.d(TAG, "UPLOAD: Upload is GOOD!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					publishProgress("Step 3 : Sections retrieved");

					// The response is now stored in the response buffer.
					Log.d(TAG, "Page Output:");
					strPageReturnedForSections = response.toString();
					Log.d(TAG, "Process sections");

					// Do the background tasks: download sections, store. 
					// Create a database helper object.
					DatabaseTulips db;
					db = new DatabaseTulips(getApplicationContext());
					// Open the database (it either gets created or opened at this point).
					db.open();
					// Delete all sections from the database (one book is loaded at a time).
					db.deleteAllSections();
					try {
						JSONObject jObject=new JSONObject(strPageReturnedForSections);
						JSONArray jArray = jObject.getJSONArray("sections");
						for (int i=0; i<jArray.length(); i++) {
							try {
								JSONObject oneObject = jArray.getJSONObject(i);
								db.insertSection(
										oneObject.getInt("number"), 
										oneObject.getString("name"), 
										oneObject.getString("GoesFrom"), 
										oneObject.getString("GoesTo"));
								Log.d(TAG, "Section " + String.valueOf(i) + ": " + oneObject.getString("name"));
							} catch (JSONException e) {
								// Skip malformed entries.
							}
							publishProgress("Step 4 : Sections stored: " + String.valueOf(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
						resp = e.getMessage();
					}
					// close the database
					db.close();
					// Show what is done.
					Log.d(TAG, strPageReturnedForSections);
				}
				else {
					publishProgress("Step 6/6 : Upload Failed");
					Log.d(TAG, "UPLOAD: Upload failed. :( :( :( :( :( :( :( :( ");
					returnString = "Upload FAILED: Response Code " + String.valueOf(responseCode);
					// If the request failed, log a special message
					Log.d(TAG, "GET request not worked");
					// Without the sections the tulips are not replaced either.
					resp = returnString;
					return returnString;
				}
			}
			catch(ConnectException e) {
				resp = "Total failure: most likely, horrible connection.";
				Log.d(TAG, "UPLOAD: Protocol Exception");
				return resp;
			}
			catch(SocketException e) {
				resp = "Total failure: possible router/modem/firewall issue.";
				Log.d(TAG, "UPLOAD: Socket Exception");
				return resp;
			}
			catch(IOException e) {
				resp = "Total failure: most likely, not connected.";
				Log.d(TAG, "UPLOAD: IO Exception");
				return resp;
			}
			catch (Exception e) {
				e.printStackTrace();
				resp = e.getMessage();
				return resp;
			}
			
			
			try {
				publishProgress("Step 5 : Opening Connection...");

				// Establish the connection for the TULIPS.
				URL url = new URL("http://" + baseUrlTulips + String.valueOf(bookID));
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("POST");
				connection.setReadTimeout(10000);
				publishProgress("Step 6 : Requesting...");
				Log.d(TAG, "UPLOAD: attempting post");

				// Once connection opened, check for the file.
				// A response code of 200 is successful. "Not found" or "forbidden" are typical
				// bad responses.
				int responseCode=connection.getResponseCode();
				Log.d(TAG, "UPLOAD: response code:" + String.valueOf(responseCode));
				if (responseCode==HttpURLConnection.HTTP_OK) {
					// Read the response from the server in a buffer.
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					// Success. :)
					Log.d(TAG, "UPLOAD: Upload is GOOD!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					publishProgress("Step 7 : Sections retrieved");
					returnString = "Server responded with OK";

					// The response is now stored in the response buffer.
					Log.d(TAG, "Page Output:");
					strPageReturnedForTulips = response.toString();
					Log.d(TAG, "Process tulips");

					// Do the background tasks: download, store. 
					// Create a database helper object.
					DatabaseTulips db;
					db = new DatabaseTulips(getApplicationContext());
					// Open the database (it either gets created or opened at this point).
					db.open();
					// Delete all tulips from the database (one book is loaded at a time).
					db.deleteAllTulips();
					try {
						JSONObject jObject=new JSONObject(strPageReturnedForTulips);
						JSONArray jArray = jObject.getJSONArray("tulips");
						for (int i=0; i<jArray.length(); i++) {
							try {
								JSONObject oneObject = jArray.getJSONObject(i);
								db.insertTulip(
										oneObject.getInt("tulipnumber"), 
										(float)oneObject.getDouble("mileage"), 
										(float)oneObject.getDouble("delta"), 
										oneObject.getString("tulipname"), 
										oneObject.getString("description"), 
										oneObject.getInt("sectionnumber"));
							} catch (JSONException e) {
								// Skip malformed entries.
							}
							publishProgress("Step 8 : Tulips stored: " + String.valueOf(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
						resp = e.getMessage();
					}
					// close the database
					db.close();
					// Show what is done.
					Log.d(TAG, strPageReturnedForTulips);
					publishProgress("Download and storage complete");
				}
				else {
					publishProgress("Step 6/6 : Upload Failed");
					Log.d(TAG, "UPLOAD: Upload failed. :( :( :( :( :( :( :( :( ");
					returnString = "Upload FAILED: Response Code " + String.valueOf(responseCode);
					// If the request failed, log a special message
					Log.d(TAG, "GET request not worked");
					resp = returnString;
				}
			}
			catch(ConnectException e) {
				returnString = "Total failure: most likely, horrible connection.";
				resp = returnString;
				Log.d(TAG, "UPLOAD: Protocol Exception");
			}
			catch(SocketException e) {
				returnString = "Total failure: possible router/modem/firewall issue.";
				resp = returnString;
				Log.d(TAG, "UPLOAD: Socket Exception");
			}
			catch(IOException e) {
				returnString = "Total failure: most likely, not connected.";
				resp = returnString;
				Log.d(TAG, "UPLOAD: IO Exception");
			}
			catch (Exception e) {
				e.printStackTrace();
				returnString = e.getMessage();
				resp = returnString;
			}
			
			// Things are done! 
			// Data has been downloaded, stored and resp has the msg. 
			Log.d(TAG, "UPLOAD: inner launch completion");
			// Return the string, which will be passed to onPostExecute.
			return returnString;
		}

		// progress
		@Override
		protected void onProgressUpdate(String... status) {
			// Update the status label. Status is another string array:
			// status[0] is a string representing the progress.
			textViewProgress.setText(status[0]);
		}

		// on result; called with the result of the inBackground method.
		// "result" from the doInBackground, then, is "returnedString."
		@Override
		protected void onPostExecute(String result) {
			// Pop a toast with the response message.
			Toast.makeText(ActivityDownload.this, resp, Toast.LENGTH_LONG).show();
		}
	}


}
