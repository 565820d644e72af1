/*
 * Loads the signed-in user's call records from a web service and shows them in a list that can be
 * filtered to all, outgoing or incoming calls. onCreate binds the views and starts
 * AsyncCallHistoryList with "all". The three filter icons start the same task again with another
 * type, after a connectivity check. The task posts the user id and type, turns the JSON reply into
 * CallHistroyBean objects, and then either shows a network alert, shows the empty-list text, or
 * installs a fresh CallHistoryAdapter and highlights the matching icon through selectedView. A
 * long press on a row asks for confirmation and runs DeleteCallHistroyAsyncTask, which removes the
 * row from the adapter's list when the server reports success.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.bean.CallHistroyBean;
import com.dallario.imageloader.ImageLoader;
import com.dallario.parser.BidoJsonToListParser;
import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This class maintain the history of call made by and incoming call received by user.
 */
public class CallHistoryActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CallHistoryActivity";
    /**
     * Set in onCreate to this activity. The tasks and the adapter use it for dialogs, toasts and
     * inflation, so none of them may be created before onCreate has run.
     */
    private Context context;
    /**
     * Replaced on every load that returns rows. The delete task refreshes through this field, so
     * it always notifies the most recently installed adapter.
     */
    private CallHistoryAdapter callHistoryAdapter;
    private ListView lv_callHistoryList;
    private TextView tv_emptyCallHistory;
    private TextView tv_headerTitle;
    private ImageView img_callHistoryAll;
    private ImageView img_callHistoryOut;
    private ImageView img_callHistoryIn;
    private EditText et_searchContactList;
    private ImageView img_searchContactList;
    private LinearLayout ll_contactListback;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI and initializeHeader, because findViewById only
        // finds views in the content view.
        setContentView(R.layout.callhistory);
        this.context = CallHistoryActivity.this;
        initUI();
        initializeHeader();
        // The first load is not gated by the connectivity check. When it fails, the null result
        // makes onPostExecute show the network alert instead.
        initializeCallHistoryList("all");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // When the activity only restarts, onCreate does not run again. The empty-list text
        // therefore stays hidden after returning until another load makes it visible.
        if (tv_emptyCallHistory.isShown()) {
            tv_emptyCallHistory.setVisibility(View.GONE);
        }
        if (et_searchContactList.isShown()) {
            et_searchContactList.setVisibility(View.GONE);
        }
    }
    
    private void initUI() {
        // This activity is the click listener for all three filter icons, and onClick tells them
        // apart by view id.
        lv_callHistoryList = (ListView) findViewById(R.id.lv_callHistoryList);
        
        // For all call history icon
        img_callHistoryAll = (ImageView) findViewById(R.id.img_callHistoryAll);
        img_callHistoryAll.setOnClickListener(this);
        // For outgoing call history icon
        img_callHistoryOut = (ImageView) findViewById(R.id.img_callHistoryOut);
        img_callHistoryOut.setOnClickListener(this);
        // For incoming call history icon
        img_callHistoryIn = (ImageView) findViewById(R.id.img_callHistoryIn);
        img_callHistoryIn.setOnClickListener(this);
        tv_emptyCallHistory = (TextView) findViewById(R.id.tv_callHistoryEmptyList);
    }
    
    /**
     * This method initialize the header UI components of call history screen and setting title.
     */
    private void initializeHeader() {
        // For Header bar
        tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
        tv_headerTitle.setText(getResources().getString(R.string.callHistory));
        et_searchContactList = (EditText) findViewById(R.id.et_searchContactList);
        img_searchContactList = (ImageView) findViewById(R.id.img_searchContactList);
        // isShown() is false when the view or any ancestor is not visible, and also while the
        // hierarchy is not yet attached to a window, as it is during onCreate.
        if (!img_searchContactList.isShown()) {
            img_searchContactList.setVisibility(View.GONE);
        }
        // The search icon and the back area share the activity's onClick with the filter icons.
        img_searchContactList.setOnClickListener(this);
        ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
        ll_contactListback.setOnClickListener(this);
        
    }
    
    /**
     * This method initialize the call history list based on the call type and shows the list.
     * 
     * @param callTypeStr
     *            call type (outgoing,incoming,all)
     */
    private void initializeCallHistoryList(String callTypeStr) {
        
        // If no id is stored yet, credentials are reloaded from preferences and the id is read
        // once more. The second read is not checked, so the task receives whatever it returns.
        String userId = BidoSettings.getUserUniqueServerId();
        if (userId == null) {
            MainHelper.initUserCredentialPrefValue(context);
            userId = BidoSettings.getUserUniqueServerId();
            
        }
        try {
            
            // Each call starts a new task and no earlier one is cancelled. If several run at once,
            // the one that finishes last sets the rows and the highlighted icon.
            new AsyncCallHistoryList(userId, callTypeStr).execute();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        
        AlertDialogManager alert = new AlertDialogManager();
        ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
        // Connectivity is checked on every click but only gates the three filter icons.
        boolean isConnected = conn.isConnectingToInternet();
        
        if (viewId == R.id.img_searchContactList) {
            // The first tap on the search icon reveals the field. A later tap searches the trimmed
            // text, and blank text such as "   " triggers the alert instead.
            if (!et_searchContactList.isShown()) {
                et_searchContactList.setVisibility(View.VISIBLE);
            } else {
                String textToSearch = et_searchContactList.getText().toString().trim();
                if (textToSearch != null && textToSearch.length() > 0) {
                    this.updateSearchList(textToSearch);
                } else {
                    alert.showAlertDialog(context, "Call History", "Please enter valid search key word.", false);
                }
                
            }
        } else if (viewId == R.id.ll_contactListback) {
            // Tapping the header's back area closes this screen and returns to the previous
            // activity.
            this.finish();
        } else if (viewId == R.id.img_callHistoryAll) {
            if (isConnected) {
                // These lower-case strings are sent as the "type" parameter, and onPostExecute
                // matches them to choose the icon to highlight.
                this.initializeCallHistoryList("all");
            } else {
                alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
                        getResources().getString(R.string.NetConnectionMSG), false);
            }
            
        } else if (viewId == R.id.img_callHistoryOut) {
            if (isConnected) {
                this.initializeCallHistoryList("outgoing");
            } else {
                alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
                        getResources().getString(R.string.NetConnectionMSG), false);
            }
            
        } else if (viewId == R.id.img_callHistoryIn) {
            if (isConnected) {
                this.initializeCallHistoryList("incoming");
            } else {
                alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
                        getResources().getString(R.string.NetConnectionMSG), false);
            }
        }
        
    }
    
    /**
     * This method show user selected tab for call history list.
     * 
     * @param selectedView
     *            user selected tab for call history list
     */
    
    private void selectedView(String selectedView) {
        // Expects the upper-case labels that onPostExecute maps from the request type. Any other
        // label changes no icon, and each icon is null-checked before its image is set.
        if (selectedView.equals("ALL")) {
            if (img_callHistoryAll != null) {
                img_callHistoryAll.setImageResource(R.drawable.all_selected);
            }
            if (img_callHistoryOut != null) {
                img_callHistoryOut.setImageResource(R.drawable.call_out_unselected);
            }
            if (img_callHistoryIn != null) {
                img_callHistoryIn.setImageResource(R.drawable.call_in_unselected);
            }
            
        } else if (selectedView.equals("INCOMING")) {
            if (img_callHistoryAll != null) {
                img_callHistoryAll.setImageResource(R.drawable.all_unselected);
            }
            if (img_callHistoryOut != null) {
                img_callHistoryOut.setImageResource(R.drawable.call_out_unselected);
            }
            if (img_callHistoryIn != null) {
                img_callHistoryIn.setImageResource(R.drawable.call_in_selected);
            }
        } else if (selectedView.equals("OUTGOING")) {
            if (img_callHistoryAll != null) {
                img_callHistoryAll.setImageResource(R.drawable.all_unselected);
            }
            if (img_callHistoryOut != null) {
                img_callHistoryOut.setImageResource(R.drawable.call_out_selected);
            }
            if (img_callHistoryIn != null) {
                img_callHistoryIn.setImageResource(R.drawable.call_in_unselected);
            }
            
        }
        
    }
    
    private void updateSearchList(String textToSearch) {
        
    }
    
    /**
     * This AsyncTask is used for populating call history list to show on the call history screen.
     * 
     */
    public class AsyncCallHistoryList extends AsyncTask<String, String, ArrayList<CallHistroyBean>> {
        private static final String TAG = "AsyncCallHistoryList";
        
        /**
         * Both values are fixed at construction. callType is used for the request and again
         * afterwards to pick the highlighted icon.
         */
        private String userId;
        private String callType;
        
        private ProgressDialog pDialogCallHistroy;
        
        public AsyncCallHistoryList(String userId, String callType) {
            // The dialog is built in the constructor, so the task must be constructed where the
            // activity context is usable, which means after onCreate.
            pDialogCallHistroy = new ProgressDialog(context);
            this.userId = userId;
            this.callType = callType;
            
        }
        
        @Override
        protected void onPreExecute() {
            
            try {
                pDialogCallHistroy.setMessage(Html.fromHtml("<b>Wait</b><br/>Loading list..."));
                pDialogCallHistroy.setIndeterminate(true);
                // The dialog cannot be dismissed by the user, so it blocks the screen until
                // onPostExecute dismisses it. A failure to show it is only logged when debug
                // logging is on.
                pDialogCallHistroy.setCancelable(false);
                pDialogCallHistroy.show();
            } catch (Exception e) {
                if (ConstantsBido.APPLICATION_DEBUG) {
                    Log.e("CallHistoryAsyncTask: ", e.toString());
                }
            }
            super.onPreExecute();
        }
        
        @SuppressWarnings("deprecation")
        @Override
        protected ArrayList<CallHistroyBean> doInBackground(String... params) {
            // Stays null when the request or its reply fails, so that onPostExecute tells the user.
            ArrayList<CallHistroyBean> callHistoryList = null;
            try {
                
                String CALL_HISTORY_URL = "https://callservice.example/webservices2/bidocallhistory.php";
                JSONParser jParserObj = JSONParser.getInstanceJSONParser();
                if (jParserObj != null) {
                    // The form carries two parameters: userid and type.
                    List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
                    namePairValue.add(new BasicNameValuePair("userid", this.userId));
                    namePairValue.add(new BasicNameValuePair("type", this.callType));
                    JSONObject jsonOBJ = jParserObj.getUserJSONObject(CALL_HISTORY_URL, namePairValue);
                    
                    // An empty reply object counts as a failure, so the list stays null and the
                    // user gets the network alert rather than the empty-list text.
                    if (jsonOBJ != null && jsonOBJ.length() > 0) {
                        
                        if (ConstantsBido.APPLICATION_DEBUG) {
                            Log.v(TAG, "Data: " + jsonOBJ);
                        }
                        BidoJsonToListParser listParserObj = BidoJsonToListParser.getBidoJsontoListParserInstance();
                        // Only the parser can produce an empty list. That case leads to the
                        // empty-list text, not the alert.
                        callHistoryList = listParserObj.getCallHistoryList(jsonOBJ);
                        
                    }
                    
                }
                
            } catch (Exception ioe) {
                // Any exception, including a parse error, stops before the assignment above, so
                // the method returns null.
                ioe.printStackTrace();
            }
            
            return callHistoryList;
        }
        
        @Override
        protected void onPostExecute(final ArrayList<CallHistroyBean> frndCallHistoryList) {
            try {
                
                // The dialog is dismissed before any result handling, so the screen is unblocked
                // even when the result is null.
                if (pDialogCallHistroy.isShowing()) {
                    pDialogCallHistroy.dismiss();
                }
                // onPostExecute already runs on the main thread, and there runOnUiThread runs the
                // Runnable at once, in order with the surrounding lines.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            // A failed load returns here before the icon update. The previous rows
                            // and the previously highlighted icon stay as they were.
                            if (frndCallHistoryList == null) {
                                new AlertDialogManager().showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
                                        getResources().getString(R.string.NetConnectionMSG), false);
                                return;
                            }
                            if (frndCallHistoryList != null && frndCallHistoryList.size() > 0) {
                                // A new adapter wraps the returned list directly. For example, if
                                // "outgoing" returns three beans, the list shows three rows and
                                // the outgoing icon is highlighted.
                                callHistoryAdapter = new CallHistoryAdapter(frndCallHistoryList);
                                lv_callHistoryList.setAdapter(callHistoryAdapter);
                                if (tv_emptyCallHistory.isShown()) {
                                    tv_emptyCallHistory.setVisibility(View.GONE);
                                }
                                
                            } else {
                                tv_emptyCallHistory.setVisibility(View.VISIBLE);
                                // Clearing the adapter removes rows left over from an earlier
                                // filter.
                                lv_callHistoryList.setAdapter(null);
                            }
                            // Maps the request type to the label selectedView expects: "all" to
                            // "ALL", and likewise for incoming and outgoing.
                            if (callType.equals("all")) {
                                selectedView("ALL");
                            } else if (callType.equals("incoming")) {
                                selectedView("INCOMING");
                            } else if (callType.equals("outgoing")) {
                                selectedView("OUTGOING");
                            }
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                });
                
            } catch (Exception e) {
                if (ConstantsBido.APPLICATION_DEBUG) {
                    Log.e("SelectAsyncTask: ", e.toString());
                }
            }
            super.onPostExecute(frndCallHistoryList);
        }
    }
    
    /**
     * This adapter class is used for populating friend call history list.
     * 
     */
    public class CallHistoryAdapter extends BaseAdapter {
        private static final String TAG = "ContactListAdapter";
        /**
         * The same list object the load task returned. The delete task removes entries from it in
         * place, and getCount and getView read it live.
         */
        private ArrayList<CallHistroyBean> frndCallHistList;
        private LayoutInflater layout_Inflater;
        /**
         * One loader per adapter, so every successful load creates a new one.
         */
        private ImageLoader imageLoader;
        
        public CallHistoryAdapter(ArrayList<CallHistroyBean> frndCallHistList) {
            this.frndCallHistList = frndCallHistList;
            layout_Inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(context);
        }
        
        @Override
        public int getCount() {
            return frndCallHistList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return frndCallHistList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift whenever a row is deleted.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A fresh holder is made on every call, but it is only filled and stored when a row is
            // inflated. Recycled rows keep using the holder read back from the tag below.
            final ViewHolder viewHolder = new ViewHolder();
            
            if (convertView == null) {
                
                rowView = layout_Inflater.inflate(R.layout.callhistory_details, null);
                viewHolder.image_frnd = (ImageView) rowView.findViewById(R.id.img_callHistdefaultpic);
                viewHolder.name_frnd = (TextView) rowView.findViewById(R.id.tv_callHistUserName);
                viewHolder.phone_frnd = (TextView) rowView.findViewById(R.id.tv_callHistUserPhone);
                viewHolder.lastUpdate_frnd = (TextView) rowView.findViewById(R.id.tv_callHistLasttime);
                viewHolder.callDuration_frnd = (TextView) rowView.findViewById(R.id.tv_callHistDuration);
                rowView.setTag(viewHolder);
            }
            // The listeners are set again on every bind, because a recycled row would otherwise
            // keep listeners that capture an older position.
            rowView.setClickable(true);
            rowView.setFocusable(true);
            
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    try {
                        
                        CallHistroyBean bean = frndCallHistList.get(position);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            });
            
            // Returning false reports the long press as not consumed, so the view may still
            // deliver a click when the finger is lifted.
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    CallHistroyBean frndCallDetails = frndCallHistList.get(position);
                    deleteHistoryDialog(frndCallDetails, position);
                    
                    return false;
                }
                
                // Receives the bean and the position as they were when the row was last bound.
                private void deleteHistoryDialog(final CallHistroyBean frndCallDetails, final int position) {
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    
                    builder.setTitle("Call History").setMessage("Do you want to delete?").setCancelable(false)
                            .setIcon(R.drawable.logo_small)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialogManager alert = new AlertDialogManager();
                                    ConnectionDetector conn = new ConnectionDetector(context);
                                    boolean isConnected = conn.isConnectingToInternet();
                                    // Connectivity is checked when "Yes" is pressed, not when the
                                    // dialog opens.
                                    if (isConnected) {
                                        // The server is sent the record's history id, and the row
                                        // index is kept so the row can be removed locally on
                                        // success.
                                        new DeleteCallHistroyAsyncTask(frndCallDetails.getCallHistoryId(), position)
                                                .execute();
                                    } else {
                                        alert.showAlertDialog(
                                                context,
                                                getResources().getString(R.string.NetConnectionTitle),
                                                getResources().getString(R.string.NetConnectionMSG), false);
                                        
                                    }
                                    
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // "No" only closes the dialog, and nothing else changes.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    
                }
            });
            
            // Works for both new and recycled rows, because every inflated row stored its holder
            // as its tag.
            final ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.name_frnd.setText(frndCallHistList.get(position).getCalleeName());
            holder.phone_frnd.setText(frndCallHistList.get(position).getCalleePhone());
            holder.lastUpdate_frnd.setText(frndCallHistList.get(position).getLastCall());
            holder.callDuration_frnd.setText(frndCallHistList.get(position).getCallDuration());
            
            // The bean supplies only a path, which is appended to a fixed base address to form the
            // icon's full address.
            String frndIconURL = "http://callservice.example/webservices/" + (frndCallHistList.get(position).getCalleeIconURL());
            // The row's current icon address is stored on the image view before the background
            // load is requested at 70 by 70.
            holder.image_frnd.setTag(frndIconURL);
            // get the bitmap for given url in background
            imageLoader.DisplayImage(frndIconURL, holder.image_frnd, 70, 70);
            return rowView;
        }
        
        /**
         * Caches a row's child views so that rebinding a recycled row avoids repeated findViewById
         * lookups.
         */
        class ViewHolder {
            public TextView callDuration_frnd;
            public TextView lastUpdate_frnd;
            public TextView name_frnd;
            public TextView phone_frnd;
            public ImageView image_frnd;
            
        }
        
        /**
         * This AsyncTask is used for deleting call history from friend call history list and server.
         * 
         */
        public class DeleteCallHistroyAsyncTask extends AsyncTask<String, String, String> {
            
            private ProgressDialog pDialog;
            /**
             * Written in doInBackground and read in onPostExecute. AsyncTask makes those writes
             * visible to onPostExecute.
             */
            private String status;
            private String statusMsg;
            private String callHitoryId;
            /**
             * The row index at the last bind. The removal uses it unchanged, whatever row sits at
             * that index when the reply arrives.
             */
            private int position;
            
            public DeleteCallHistroyAsyncTask(String callHistoryId, int position) {
                this.callHitoryId = callHistoryId;
                this.position = position;
                this.pDialog = new ProgressDialog(context);
            }
            
            @Override
            protected void onPreExecute() {
                
                try {
                    pDialog.setMessage(Html.fromHtml("<b>Wait</b><br/>Deleting list..."));
                    pDialog.setIndeterminate(true);
                    pDialog.setCancelable(false);
                    pDialog.show();
                } catch (Exception e) {
                    if (ConstantsBido.APPLICATION_DEBUG) {
                        Log.e("CallHistoryAsyncTask: ", e.toString());
                    }
                }
                super.onPreExecute();
            }
            
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try {
                    
                    String DELETE_CALL_HISTORY_URL = "https://callservice.example/webservices2/delcallhistory.php";
                    // The user id is read again here rather than taken from the load task.
                    String userId = BidoSettings.getUserUniqueServerId();
                    JSONParser jParserObj = JSONParser.getInstanceJSONParser();
                    if (jParserObj != null) {
                        List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
                        namePairValue.add(new BasicNameValuePair("userid", userId));
                        namePairValue.add(new BasicNameValuePair("call_history_id", this.callHitoryId));
                        JSONObject jsonOBJ = jParserObj.getUserJSONObject(DELETE_CALL_HISTORY_URL, namePairValue);
                        
                        if (jsonOBJ != null && jsonOBJ.length() > 0) {
                            
                            if (ConstantsBido.APPLICATION_DEBUG) {
                                Log.v(TAG, "Data: " + jsonOBJ);
                            }
                            // getString throws when a key is missing. If status exists but
                            // statusMsg does not, result stays null, statusMsg stays null, and the
                            // fallback text is shown.
                            status = jsonOBJ.getString("status");
                            statusMsg = jsonOBJ.getString("statusMsg");
                            // Only "1" counts as success. For example, status "0" with statusMsg
                            // "Not found" leaves result null, so the row stays and the toast shows
                            // "Not found".
                            if (status.equals("1")) {
                                result = "SUCCESS";
                            }
                            
                        }
                        
                    }
                    
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }
                
                return result;
            }
            
            @Override
            protected void onPostExecute(final String result) {
                
                // The dialog is dismissed before the result is read, so a failed delete still
                // unblocks the screen.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            try {
                                if (result != null && result.equals("SUCCESS")) {
                                    Toast.makeText(context, statusMsg, Toast.LENGTH_LONG).show();
                                    // Removes the entry from the shared list first, so the refresh
                                    // below shows the shorter list.
                                    frndCallHistList.remove(position);
                                    // Notifies the activity's current adapter field, which wraps
                                    // this adapter's list unless a newer load has replaced it.
                                    callHistoryAdapter.notifyDataSetChanged();
                                } else {
                                    // Shows the server's message when one arrived, otherwise the
                                    // generic network message.
                                    Toast.makeText(context, statusMsg != null ? statusMsg : getResources().getString(R.string.NetConnectionMSG), Toast.LENGTH_LONG).show();
                                }
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    
                } catch (Exception e) {
                    if (ConstantsBido.APPLICATION_DEBUG) {
                        Log.e("SelectAsyncTask: ", e.toString());
                    }
                }
                super.onPostExecute(result);
            }
        }
        
    }
    
}
