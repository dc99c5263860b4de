/*
 * Shows one tab of the user's history in a pull-to-refresh list, followed by the user's current
 * point total. onActivityCreated binds the views, builds the adapter over a shared list and starts
 * the history request. The history callback rebuilds the list from the response and then chains a
 * second request for the user's points, unless tab 0 hit a network or parse error. Each request
 * has its own NetworkError, whose reconnect listener reissues that same request. Swiping down
 * reissues only the history request, which again chains the point request.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * history list check
 *
 */
public class FragmentHistory extends Fragment{
	/**
	 * Argument key under which newInstance stores the tab index; onActivityCreated and ConnectData
	 * read it back from getArguments.
	 */
	private static final String ARG_POSITION = "position";

	private SwipeRefreshLayout swipeRefreshLayout = null;
	private RecyclerView recyclerView = null;
	private TextView txtColumn3 = null;
	private TextView txtUserPoint = null;

	private TextView txtIsNull = null;

	private TextView txtDetail = null;
	private CustomAlertDialog AlertDialog = null;

	private Listener listener = null;

	/**
	 * One NetworkError per request, so a reconnect from either one retries only its own call.
	 */
	private NetworkError networkHistoryList = null;
	private NetworkError networkMeError = null;

	/**
	 * Hold the last started request so the result callbacks can read its response text through
	 * getThreadData; each result method does nothing while its thread is null.
	 */
	private AsyncThread asyncHistoryListThread = null;
	private AsyncThread asyncMeThread = null;

	/**
	 * Backing list shared with the adapter. After onActivityCreated it is only cleared and
	 * refilled in place, so the adapter keeps seeing the same instance.
	 */
	private List<ArrayHistoryList> arrayHistoryList = new ArrayList<ArrayHistoryList>();
	private AdapterHistoryList adapter = null;

	/**
	 * Tab index, reloaded by ConnectData; asyncResultData uses it to decide whether an error ends
	 * handling early.
	 */
	private int position = 0;


	/**
	 * Both onActivityCreated and ConnectData read the tab index from the arguments, so the
	 * fragment is meant to be created through this factory.
	 */
	public static FragmentHistory newInstance(int position) {
		FragmentHistory f = new FragmentHistory();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history_list,null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		swipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshLayout);
		recyclerView = (RecyclerView)getView().findViewById(R.id.recyclerView);
		txtColumn3 = (TextView)getView().findViewById(R.id.txtColumn3);
		txtUserPoint = (TextView)getView().findViewById(R.id.txtUserPoint);

		txtIsNull = (TextView)getView().findViewById(R.id.txtIsNull);

		txtDetail = (TextView)getView().findViewById(R.id.txtDetail);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		listener = new Listener(getActivity());

		networkHistoryList = new NetworkError(getActivity());
		networkHistoryList.setNextReconnectListener(nextListener);

		networkMeError = new NetworkError(getActivity());
		networkMeError.setNextReconnectListener(nextMeListener);

		// Tab 0 labels the third column as points and every other tab labels it as an amount; the
		// same type is passed to the adapter.
		int type = getArguments().getInt(ARG_POSITION);
		if(type==0){
			txtColumn3.setText(R.string.txt_history_point);
		}else{
			txtColumn3.setText(R.string.txt_history_amount);
		}

		// The list must be replaced before the adapter is built, because the adapter is handed
		// this instance.
		arrayHistoryList = new ArrayList<ArrayHistoryList>();
		adapter = new AdapterHistoryList(getActivity(), arrayHistoryList, type, R.layout.adapter_history);

		recyclerView.setAdapter(adapter);

		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);	
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

		// The first load starts before the refresh listener is attached.
		ConnectData();

		swipeRefreshLayout.setOnRefreshListener(mRefreshListener);
	}


	/**
	 * Sends the point request with an empty JSON body. It runs after each handled history result
	 * or on a reconnect, and its completion reaches asyncResultDataMe.
	 */
	private void ConnectDataMe(){

		JSONObject jsonData = new JSONObject();

		asyncMeThread = new AsyncThread(getActivity(), getString(R.string.Function_me), jsonData, asyncExecuteMeListener, "GET");
		asyncMeThread.execute();

	}

	private void ConnectData(){
		this.getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);

		// Re-read on every call and used as an index into array_history_tab_key, so position 1
		// sends the second key as historyType; the index must be below the array length.
		position = this.getArguments().getInt(ARG_POSITION);
		String[] historyType = getResources().getStringArray(R.array.array_history_tab_key);

		JSONObject jsonData = new JSONObject();
		try 
		{
			// If put fails, the exception is only printed and the request still goes out without
			// historyType.
			jsonData.put("historyType", historyType[position]);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Completion of this GET request invokes asyncExecuteListener, which calls
		// asyncResultData.
		asyncHistoryListThread = new AsyncThread(getActivity(), getString(R.string.Function_history), jsonData, asyncExecuteListener, "GET");
		asyncHistoryListThread.execute();
	}


	private void asyncResultData(){
		if(asyncHistoryListThread!=null){

			// Clearing first makes a refresh replace rows rather than append them. On any early
			// exit the list stays empty and is still redrawn.
			arrayHistoryList.clear();

			Log.d("nh","asyncResultData jsonObject : "+asyncHistoryListThread.getThreadData());

			try{

				JSONObject jsonObject = new JSONObject(asyncHistoryListThread.getThreadData());
				int INT_ResponseCode = jsonObject.getInt("ResponseCode");

				JSONObject jsonData = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// For 200 or 204 the response's Data is an array of rows; for any other code Data
				// is read as an object carrying message and code. A missing or differently typed
				// Data throws JSONException.
				if(INT_ResponseCode==200||INT_ResponseCode==204){
					jsonArray = jsonObject.getJSONArray("Data");
				}else{
					jsonData = jsonObject.getJSONObject("Data");
				}

				if(INT_ResponseCode==200||INT_ResponseCode==204){

					for(int i=0;i<jsonArray.length();i++){

						JSONObject jsonObjectHistory = (JSONObject) jsonArray.get(i);

						String STR_CreateDate = jsonObjectHistory.getString("CreateDate");
						String STR_ProductName = jsonObjectHistory.getString("ProductName");
						String STR_Point = jsonObjectHistory.getString("Point");
						String STR_Count = jsonObjectHistory.getString("Count");

						// CandidateInfo is read as a string and parsed a second time into its own
						// object.
						JSONObject jsonObjectCandiInfo = new JSONObject(jsonObjectHistory.getString("CandidateInfo"));

						String STR_Name = jsonObjectCandiInfo.getString("Name");
						String STR_Title = jsonObjectCandiInfo.getString("Title");

						// The product name is preferred. The candidate name is used instead when
						// the product name is empty or is the text "null" in any case, so a string
						// like "NULL" also falls back.
						if(STR_ProductName!=null&&!"".equals(STR_ProductName)&&!STR_ProductName.toLowerCase().equals("null")){
							arrayHistoryList.add(new ArrayHistoryList(STR_CreateDate, STR_ProductName, STR_Point));
						}else{
							arrayHistoryList.add(new ArrayHistoryList(STR_CreateDate, STR_Name, STR_Point));
						}
					}

					// The empty-state text appears only when the server returned zero rows.
					if(jsonArray.length()<1){
						txtIsNull.setVisibility(View.VISIBLE);
					}else{
						txtIsNull.setVisibility(View.GONE);
					}

				}else if(INT_ResponseCode==-1){
					// On a network failure (-1), tab 0 redraws, stops the spinner and hands the
					// code to networkHistoryList without requesting points. Other tabs fall
					// through to the common tail below.
					if(position == 0){
						adapter.notifyDataSetChanged();
						onItemsLoadComplete();
						networkHistoryList.setNetworkErrorCode(INT_ResponseCode);
						return;
					}

				}else if(INT_ResponseCode==401){
					// On 401 the server message has its HTML stripped and is shown with login and
					// OK handlers from AlertListener.
					String message = jsonData.getString("message");
					AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),Html.fromHtml(message).toString(), 
							getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
					AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog), AlertListener.mOKClickListener(getActivity(), AlertDialog));

					if(!AlertDialog.isShowing()){
						AlertDialog.show();	
					}
				}
				else{
					// Both code and message are read before the check, so a missing message field
					// throws even when code is -500. For -500 a fixed resource text replaces the
					// server message.
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");

					if(code == -500){
						AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),getString(R.string.txt_custom_alert_contents_exception_error2), 
								getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if(!AlertDialog.isShowing()){
							AlertDialog.show();	
						}
					}
					else{
						AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),Html.fromHtml(message).toString(), 
								getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if(!AlertDialog.isShowing()){
							AlertDialog.show();	
						}
					}
				}

			} catch (JSONException e) {

				Log.d("nh", "JSONException : "+e.toString());
				// Only tab 0 reports a parse failure and returns early, with the emptied list shown
				// and the refresh spinner stopped; other tabs fall through, so the point lookup
				// still runs.
				if(position == 0){
					adapter.notifyDataSetChanged();
					onItemsLoadComplete();
					networkHistoryList.setNetworkErrorCode(-1);
					return;
				}

			}

			// Reached after success, 401, other server errors and non-tab-0 failures. It stops the
			// spinner and chains the point request, so the point label follows each history load.
			adapter.notifyDataSetChanged();
			onItemsLoadComplete();

			ConnectDataMe();
		}
	}

	/**
	 * Parses the point response and shows the total, or reports an error through networkMeError or
	 * a dialog.
	 */
	private void asyncResultDataMe(){
		if(asyncMeThread!=null){
			Log.d("nh","asyncResultDataMe jsonObject : "+asyncMeThread.getThreadData());

			try{
				JSONObject jsonObject = new JSONObject(asyncMeThread.getThreadData());
				int INT_ResponseCode = jsonObject.getInt("ResponseCode");

				// Data is read as an object before any branching, so a response whose Data is not
				// an object goes straight to the catch.
				JSONObject jsonData = jsonObject.getJSONObject("Data");;

				if(INT_ResponseCode==200){
					String Point = jsonData.getString("Point");
					// The point string is inserted into the txt_history_my_point format resource.
					txtUserPoint.setText(getString(R.string.txt_history_my_point, Point));

				}else if(INT_ResponseCode==-1){

					networkMeError.setNetworkErrorCode(INT_ResponseCode);

				}else if(INT_ResponseCode==401){
					String message = jsonData.getString("message");
					AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),Html.fromHtml(message).toString(), 
							getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
					AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog),
							AlertListener.mOKClickListener(getActivity(), AlertDialog));
					if(!AlertDialog.isShowing()){
						AlertDialog.show();	
					}
				}
				else{
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");

					if(code == -500){
						AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),getString(R.string.txt_custom_alert_contents_exception_error2), 
								getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if(!AlertDialog.isShowing()){
							AlertDialog.show();	
						}
					}
					else{
						AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),Html.fromHtml(message).toString(), 
								getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if(!AlertDialog.isShowing()){
							AlertDialog.show();	
						}
					}
				}
			}catch(JSONException e) {
				Log.d("nh", "JSONException : "+e.toString());
				// Any parse failure is reported to networkMeError as code -1, the same as a
				// network failure.
				networkMeError.setNetworkErrorCode(-1);

			}
		}
	}

	/**
	 * A swipe reloads only the history; the points refresh through the chain in asyncResultData.
	 */
	SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshItems();
		}
	};


	private void refreshItems() {
		ConnectData();
	}

	/**
	 * Called on every path that finishes history handling, so the spinner never keeps running
	 * after a result arrives.
	 */
	private void onItemsLoadComplete() {
		// Stop refresh animation
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * **********************************************
	 * Listener
	 * **********************************************
	 */
	onNextDefinitionListener nextListener = new onNextDefinitionListener() {
		// The reconnect from networkHistoryList reissues the whole history load, which again
		// chains the point request.
		@Override
		public void setReconnectNextListener() {
			ConnectData();
		}
	};

	onNextDefinitionListener nextMeListener = new onNextDefinitionListener() {
		// The reconnect from networkMeError reissues only the point request.
		@Override
		public void setReconnectNextListener() {
			ConnectDataMe();
		}
	};

	/**
	 * 
	 * AsyncResult
	 *
	 */
	onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {

		// Runs when the history request completes.
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultData();
		}

	};

	onAsyncExecuteListener asyncExecuteMeListener = new onAsyncExecuteListener() {

		// Runs when the point request completes.
		@Override
		public void setOnAsyncExecuteListener() { 
			asyncResultDataMe();
		}

	};

}
