/*
 * Uploads one chat media file, together with the chat's identifiers, to a server as a multipart
 * POST while a blocking progress dialog is shown. The constructor stores the context and chat
 * bean. onPreExecute builds and shows the dialog on the UI thread, doInBackground reads every
 * field from the bean, sends the request and parses the JSON reply, and onPostExecute dismisses
 * the dialog. The dialog field is shared by the two UI-thread callbacks. The background result is
 * the file's URL on the server, or null on any failure.
 */
package com.dallario.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.dallario.bean.ChatBean;
import com.dallario.util.ConstantsBido;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AsyncContentUpload extends AsyncTask<String, String, String>
{
	private static final String TAG = "AsyncContentUpload";
	private ProgressDialog pDialogUpload;
	private Context context;
	private String filePath;
	private ChatBean chatbean;

	public AsyncContentUpload(Context context, ChatBean chatbean, String filePath)
	{
		this.context = context;
		this.chatbean = chatbean;
		this.filePath = filePath;

	}

	@Override
	protected void onPreExecute()
	{
		try
		{
			// The dialog is created here because onPreExecute runs on the UI thread. If
			// construction or show() throws, the field stays null, and the NullPointerException
			// that onPostExecute then hits is absorbed by its own catch.
			pDialogUpload = new ProgressDialog(context);
			pDialogUpload.setMessage(Html.fromHtml("<b>Wait</b><br/>Uploading data..."));
			pDialogUpload.setIndeterminate(true);
			// Not cancelable, so the back key cannot close it; it stays up until onPostExecute
			// dismisses it.
			pDialogUpload.setCancelable(false);
			pDialogUpload.show();
		}
		catch (Exception e)
		{
			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.e("AsyncContentUpload: ", e.toString());
			}
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params)
	{
		String result = null;
		try
		{
			// All request values come from the bean; the strings passed to execute are ignored. A
			// null chat type or chat task throws a NullPointerException at trim() or equals()
			// below, which the outer catch absorbs, leaving the result null.
			String chatId = chatbean.getChatId();
			String senderId = chatbean.getChatSenderId();
			String receiverId = chatbean.getChatReceiverId();
			String chatType = chatbean.getChatType();
			String time = chatbean.getChatTime();

			String chatTask = chatbean.getChatTask();

			String SaveContentUrl = "http://chatservice.example/webservices2/savechatcontent.php";

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(com.dallario.parser.JSONParser.serverUrl(SaveContentUrl));

			// The file sent is the one at the bean's media path.
			File mediaFile = new File(chatbean.getChatMediaPath());

			FileBody fileContent = new FileBody(mediaFile);
			System.out.println(fileContent);

			StringBody comment = new StringBody("Filename: " + mediaFile);
			System.out.println(comment);

			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("chatid", new StringBody(chatId));
			reqEntity.addPart("senderid", new StringBody(senderId));
			reqEntity.addPart("receiverid", new StringBody(receiverId));
			reqEntity.addPart("chat_type", new StringBody(chatType.trim()));

			// The comparison is exact and case-sensitive, so "type" is "group" only for the chat
			// task "groupchat". Every other value, including an empty one, sends "user".
			if (chatTask.equals("groupchat"))
			{
				reqEntity.addPart("type", new StringBody("group"));
			}
			else
			{
				reqEntity.addPart("type", new StringBody("user"));
			}

			reqEntity.addPart("mediapath", fileContent);

			reqEntity.addPart("time", new StringBody(time));

			Log.v(TAG, "sent data---" + receiverId);

			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);
			final HttpEntity resEntity = response.getEntity();

			try
			{
				final InputStream inputStreamObj = resEntity.getContent();

				// The reply is decoded as ISO-8859-1 with an 8-character buffer. Each line gets a
				// trailing "\n", so the joined text always ends in a newline, which the JSON
				// parser accepts as whitespace.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamObj, "iso-8859-1"), 8);

				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				inputStreamObj.close();

				String jsonStr = sb.toString();

				if (jsonStr != null && jsonStr.length() > 0)
				{
					// Escaped slashes are turned back into plain ones before parsing, e.g.
					// "a\/b.jpg" becomes "a/b.jpg".
					jsonStr = jsonStr.replace("\\/", "/");
					Log.v(TAG, "Json response---" + jsonStr);

					JSONObject jsonObj = new JSONObject(jsonStr);

					if (ConstantsBido.APPLICATION_DEBUG == true)
					{
						Log.v("JSON object in Upload profile: ", "" + jsonObj.toString());
					}

					if (jsonObj != null && jsonObj.length() > 0)
					{
						// getString throws JSONException when "status" is missing, and the inner
						// catch absorbs it. Only "1" counts as success; after that, a non-empty
						// "url" inside "data" becomes the result.
						String status = jsonObj.getString("status");

						if (status.equals("1"))
						{
							JSONObject dataObj = jsonObj.getJSONObject("data");
							if (dataObj != null && dataObj.length() > 0)
							{
								final String contentUrlOnServer = dataObj.getString("url");

								if (contentUrlOnServer != null && contentUrlOnServer.length() > 0)
								{
									result = contentUrlOnServer;
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			System.out.println(resEntity);

			Log.v(TAG, "" + reqEntity.toString());
			// Reached even when parsing fails, because the inner catch swallows parse errors. An
			// exception from execute skips this shutdown.
			httpclient.getConnectionManager().shutdown();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			// When onPreExecute could not create the dialog, this call throws a
			// NullPointerException that the catch below absorbs.
			if (pDialogUpload.isShowing())
			{
				pDialogUpload.dismiss();
			}
		}
		catch (Exception e)
		{
			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.e("SelectAsyncTask: ", e.toString());
			}
		}
		super.onPostExecute(result);
	}

}
