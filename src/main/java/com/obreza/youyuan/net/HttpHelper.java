/*
 * Posts URL-encoded forms to the server and turns the reply body into a JSON object. postForm
 * builds one shared HttpClient on its first call and reuses it afterwards. Each request goes
 * through that client, and readStream reads the reply entity. postForm is synchronized on the
 * class, so requests run one at a time and the lazy setup cannot race. Network, HTTP and JSON
 * parsing failures come back to the caller as null, not as an exception.
 */
package com.obreza.youyuan.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import com.obreza.youyuan.utility.AppConstants;

public final class HttpHelper {
	public static String logTag = "YouYuanHttpClient";
	private static HttpClient httpClient;

	/**
	 * Joins the lines with a newline after each, so a non-empty body always ends in one. On a read
	 * error it returns what was read so far, and it closes the stream in every case.
	 */
	private static String readStream(InputStream inputStream) {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder builder = new StringBuilder();
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				builder.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
	public synchronized static JSONObject postForm(String url, List formParams)
	{
		HttpEntity entity = null;
		JSONObject jsonResult = null;
		InputStream in = null;
		try {
			// The client is built once and kept for the process. All three waits are 30000 ms (30
			// s): connecting, reading from the socket, and getting a connection from the manager.
			if(httpClient==null)
			{
				httpClient = new DefaultHttpClient();
				HttpParams httpParameters = httpClient.getParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				ConnManagerParams.setTimeout(httpParameters, 30000);
			}
			HttpPost request = new HttpPost(AppConstants.toServer(url));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(formParams,"UTF-8");
			request.setEntity(formEntity);

			HttpResponse response = httpClient.execute(request);
			// The status is only logged; a body is parsed whatever the code.
			int responseCode = response.getStatusLine().getStatusCode();
			Log.d(logTag, "response code =" + responseCode);
			entity =  response.getEntity();
			if (entity != null) {
				in = entity.getContent();
				// parse JSONObject from the input stream
				String reslut = readStream(in);
				Log.d(logTag, "result ="+reslut);
				jsonResult = new JSONObject(reslut);
				in.close();
			}
			// When the response has no entity, jsonResult is still null here; the resulting
			// exception lands in the generic catch, so the call returns null.
			Log.d(logTag, jsonResult.toString());
		} catch (HttpResponseException e1) {
			return null;
		} catch (Exception e2){
			e2.printStackTrace();
			return null;
		} finally {
			// Releases the entity so the shared client's connection can serve the next call.
			if(entity != null)
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return jsonResult;
	}
}
