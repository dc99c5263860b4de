/*
 * Runs one HTTP request off the main thread while a progress overlay is shown: onPreExecute shows
 * the overlay, doInBackground picks an HtmlReader call by method type and keeps the response text,
 * and onPostExecute stores the result, hides the overlay and calls the listener. The listener
 * callback carries no data, so callers keep the task and read the response through getThreadData
 * once it fires. Any exception or empty response is replaced by a JSON object whose ResponseCode
 * is -1.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncThread extends AsyncTask<Void, Integer, String>{
	
	private JSONObject jsonInputValue = null;
	private JSONObject jsonInputFileValue = null;
	private String STR_OutputValue = null;
	private String STR_InputValue = null;
	
	private Context context = null;
	private CustomProgress progress = null;
	
    ArrayList<String> fileName = null;
    
	private String STR_Address = null;
	private String STR_Function = null;
	/**
	 * POST is the default for constructors that take no method type; the comparison is
	 * case-sensitive, so anything other than exactly POST, PUT or DELETE is sent as GET.
	 */
	private String MethodType = "POST";
	private String STR_Authorization = null;
	private onAsyncExecuteListener listener = null;
	
	public AsyncThread(Context context, String function, String STR_InputValue, onAsyncExecuteListener listener) {
		this.context = context;
		this.STR_InputValue = STR_InputValue;
		this.listener = listener;
		// Created on the caller's thread because CustomProgress inflates a layout through the
		// context, which must be an Activity.
		progress = new CustomProgress(this.context);
		// The request URL is this resource address with the function string appended.
		STR_Address = this.context.getString(R.string.Service_Address);
		STR_Function = function;
	}
	
	// 크롤링URL생성자
	public AsyncThread(Context context, String STR_Address, String function, JSONObject jsonInputValue, onAsyncExecuteListener listener, String MethodType) {
		this.context = context;
		this.jsonInputValue = jsonInputValue;
		this.listener = listener;
		this.MethodType = MethodType;
		progress = new CustomProgress(this.context);
		this.STR_Address = STR_Address;
		STR_Function = function;
	}
	
	// 기본생성자
	public AsyncThread(Context context, String function, JSONObject jsonInputValue, onAsyncExecuteListener listener) {
		this.context = context;
		this.jsonInputValue = jsonInputValue;
		this.listener = listener;
		progress = new CustomProgress(this.context);
		STR_Address = this.context.getString(R.string.Service_Address);
		STR_Function = function;
	}
	
	// 요청 방식을 지정하는 생성자
	public AsyncThread(Context context, String function, JSONObject jsonInputValue, onAsyncExecuteListener listener, String MethodType) {
		this.context = context;
		this.jsonInputValue = jsonInputValue;
		this.listener = listener;
		this.MethodType = MethodType;
		progress = new CustomProgress(this.context);
		STR_Address = this.context.getString(R.string.Service_Address);
		STR_Function = function;
	}
	
	// 추가적인 파라미터가 있을 경우
	public AsyncThread(Context context, String function, JSONObject jsonInputValue, onAsyncExecuteListener listener, String MethodType, int INT_SetProgressEnd) {
		this.context = context;
		this.jsonInputValue = jsonInputValue;
		this.listener = listener;
		this.MethodType = MethodType;
		progress = new CustomProgress(this.context);
		STR_Address = this.context.getString(R.string.Service_Address);
		STR_Function = function;
	}
	
	public AsyncThread(Context context, String function, JSONObject jsonInputValue, onAsyncExecuteListener listener, String STR_Method, String STR_Authorization) {
		this.context = context;
		this.jsonInputValue = jsonInputValue;
		this.listener = listener;
		this.MethodType = STR_Method;
		this.STR_Authorization = STR_Authorization;
		progress = new CustomProgress(this.context);
		// With an empty address, the function argument by itself must be the full request URL.
		STR_Address = "";
		STR_Function = function;
	}
	
	// Progress를 시작한다.
    @Override
	protected void onPreExecute() {
		progress.setStartProgress();
	}

    // 쓰레드에 작업을 진행한다.
	@Override
	protected String doInBackground(Void... params) {
		try {
			String STR_Result = "";
			
			if(MethodType.equals("POST"))
				STR_Result = HtmlReader.HttpByPostNetworkJSON(context, new URL(STR_Address + STR_Function), HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
			else if(MethodType.equals("PUT"))
				STR_Result = HtmlReader.HttpByPutNetworkJSON(context, new URL(STR_Address + STR_Function), HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
			else if(MethodType.equals("DELETE"))
				STR_Result = HtmlReader.HttpByDeleteNetworkJSON(context, new URL(STR_Address + STR_Function), HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
			else {
				// GET calls take the URL as a string, and a non-null token from the last
				// constructor selects the token-taking variant.
				if(STR_Authorization != null)
					STR_Result = HtmlReader.HttpByGetNetworkTokenToJSON(context, STR_Address + STR_Function, HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue, STR_Authorization);
				else
					STR_Result = HtmlReader.HttpByGetNetworkJSON(context, STR_Address + STR_Function, HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
			}
			
			// An empty body is turned into {"ResponseCode":-1}, the same shape as the failure
			// path, so listeners check one field for both cases.
			if((STR_Result.length() < 1) || (STR_Result == null)) {
				JSONObject jsonOutputValue = new JSONObject();
				jsonOutputValue.put("ResponseCode", -1);
				STR_OutputValue = jsonOutputValue.toString();
			} else
				STR_OutputValue = STR_Result;
			
		} catch (Exception e) {
			// Any exception thrown while building the URL or making the request ends here and
			// produces the same -1 response.
			try {
				JSONObject jsonOutputValue = new JSONObject();
				jsonOutputValue.put("ResponseCode", -1);
				STR_OutputValue = jsonOutputValue.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return STR_OutputValue;
	}

    // 쓰레드에게 받아온 데이터를 넣어준다.
	@Override
	protected void onPostExecute(String result) {
		// The result is stored before the overlay ends and the listener runs, so getThreadData
		// already returns it inside the callback.
		setThreadData(result);
		progress.setEndProgress();
		listener.setOnAsyncExecuteListener();
	}
	
	public void setThreadData(String STR_OutputValue) {
		this.STR_OutputValue = STR_OutputValue;
	}
	
	public String getThreadData() {
		return this.STR_OutputValue;
	}

}
