/*
 * Sends a password-reset request for the stored email address to the server's authorisation
 * "/reset_password" endpoint and reports whether it succeeded. The caller sets the email with
 * setEmail and passes the listener as the first execute argument. doInBackground keeps the
 * listener, builds the JSON body and posts it. onPostExecute then hands the Boolean result to that
 * listener.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class ForgotPasswordAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean>
{
	public static final String TAG = ForgotPasswordAsyncTask.class.getName();
	
	/**
	 * Taken from the first execute argument; if none is given it stays null and the result is not
	 * delivered to anyone.
	 */
	private AsyncTaskListener callback = null;

	private String email;
	
	public ForgotPasswordAsyncTask()
	{
		super(TAG);
	}

	public ForgotPasswordAsyncTask(boolean registerWithActivityService)
	{
		super(TAG, registerWithActivityService);
		
	}

	public ForgotPasswordAsyncTask(boolean registerWithActivityService, boolean canBeInterrupted)
	{
		super(TAG, registerWithActivityService, canBeInterrupted);
		
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	@Override
	protected Boolean doInBackground(AsyncTaskListener... params)
	{
		if(params != null && params.length > 0)
		{
			callback = params[0];
		}
		
		// Cancellation is checked before building the body and again before the network call, so a
		// cancelled task returns false without posting.
		if(!isCancelled())
		{
			String dataJSONString = null;
			try
			{
				dataJSONString = ServerManager.prepareJSONDataString(prepareJSONObject());
			}
			catch (JSONException e)
			{
				// A JSON failure returns null rather than false, and onPostExecute passes that
				// null on to the listener unchanged.
				return null;
			}
			
			if(!isCancelled())
			{
				ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_AUTHORISATION + "/reset_password", dataJSONString,
						true);
				if(response != null)
				{
					int status = response.getStatusCode();
					// Only 200 or 201 count as success; any other code or a null response falls
					// through to false.
					if(status == 200 || status == 201)
					{
						return true;
					}
				}
			}
		}

		return false;
	}
	
	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
	}

	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		
		if(callback != null)
		{
			callback.onTaskFinished(result);
		}
	}
	
	/**
	 * The body is {"email": value}; with a null email, JSONObject.put removes the key, so the
	 * object is sent empty.
	 */
	private JSONObject prepareJSONObject() throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("email", email);
		return data;
	}
}
