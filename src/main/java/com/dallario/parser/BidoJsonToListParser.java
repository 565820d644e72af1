/*
 * Turns server JSON responses into lists of beans for call history, friend contacts and nearby
 * users. Callers get one shared instance from getBidoJsontoListParserInstance, which creates it on
 * the first call. Each parse method follows the same pattern: start with an empty list, read the
 * array under "data", copy a fixed set of keys from each element into a new bean, and return the
 * list. Any exception is caught and logged, and the method still returns the list, so callers
 * always receive a non-null list, possibly empty or partly filled.
 */
package com.dallario.parser;

import android.util.Log;

import com.dallario.bean.CallHistroyBean;
import com.dallario.bean.FriendDetails;
import com.dallario.bean.NearByBidoBean;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//All JSON to List parser has written here
public class BidoJsonToListParser {
	private final static String TAG = "BidoJsonToListParser";
	/**
	 * Created on the first call to the getter and reused by every later call.
	 */
	private static BidoJsonToListParser bidoJsontoListParserInstance = null;
	public static BidoJsonToListParser getBidoJsontoListParserInstance(){
		if(bidoJsontoListParserInstance == null){
			bidoJsontoListParserInstance = new BidoJsonToListParser();
		}
		return bidoJsontoListParserInstance;
	}
	
	//Parse Call History List
	public ArrayList<CallHistroyBean> getCallHistoryList(JSONObject jsonObj){
		ArrayList<CallHistroyBean> callHistoryList = null;
		
		callHistoryList = new ArrayList<CallHistroyBean>();
		
		try{
			// A response without a "data" key is not an error: the loop is skipped and the empty
			// list is returned.
			boolean hasData = jsonObj.has("data");
			if(hasData){
				JSONArray dataArray = jsonObj.getJSONArray("data");
				
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					
					// getString throws when a key is absent, so one element missing any of these
					// keys ends parsing, and the catch below returns only the entries added before
					// it. For example, with three elements where the second lacks "duration", the
					// list holds one bean. Non-string values such as numbers are coerced to their
					// string form.
					String calleeId = dataObj.getString("up_id");
					String callType = dataObj.getString("type");
					String callHistoryId = dataObj.getString("call_history_id");
					String calleeName = dataObj.getString("up_name");
					String calleeIconURL = dataObj.getString("up_image");
					String calleePhone = dataObj.getString("up_phone");
					String callDuration = dataObj.getString("duration");
					String lastCall = dataObj.getString("time_ago");
					
					CallHistroyBean callHistoryObj = new CallHistroyBean();
					callHistoryObj.setCalleeId(calleeId);
					callHistoryObj.setCallType(callType);
					callHistoryObj.setCallHistoryId(callHistoryId);
					callHistoryObj.setCalleeName(calleeName);
					callHistoryObj.setCalleeIconURL(calleeIconURL);
					callHistoryObj.setCalleePhone(calleePhone);
					callHistoryObj.setCallDuration(callDuration);
					callHistoryObj.setLastCall(lastCall);
					
					callHistoryList.add(callHistoryObj);
				}
				
				return callHistoryList;
			}
		}catch(Exception e){
			if(ConstantsBido.APPLICATION_DEBUG)
				Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return callHistoryList;
	}
	
	//Parser Contact List
	public ArrayList<FriendDetails> getFriendContactList(JSONObject jsonObj){
		ArrayList<FriendDetails> frndContactList = null;
		
		frndContactList = new ArrayList<FriendDetails>();
		
		try{
			boolean hasData = jsonObj.has("data");
			if(hasData){
				JSONArray dataArray = jsonObj.getJSONArray("data");
				
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					
					// Thirteen keys are required per element, including "group_members" and
					// "unread_msgs"; a missing one stops the list at that element. Latitude,
					// longitude and unread counts stay strings and are not parsed into numbers.
					String frndId = dataObj.getString("up_id");
					String frndName = dataObj.getString("up_name");
					String frndIconURL = dataObj.getString("up_image");
					String frndPhone = dataObj.getString("up_phone");
					String frndLatitude = dataObj.getString("up_latitude");
					String frndLongitude = dataObj.getString("up_longitude");
					String frndStatus = dataObj.getString("up_status");
					String frndLanguages = dataObj.getString("up_language");
					String frndLocationPrivacy = dataObj.getString("up_location_privacy");
					String frndProfilePrivacy = dataObj.getString("up_profile_privacy");
					String frndType = dataObj.getString("type");
					String groupMembers = dataObj.getString("group_members");
					String unreadMessages = dataObj.getString("unread_msgs");
					
					FriendDetails frndDetailObj = new FriendDetails();
					frndDetailObj.setFriendId(frndId);
					frndDetailObj.setFriendName(frndName);
					frndDetailObj.setFriendIconURL(frndIconURL);
					frndDetailObj.setFriendPhone(frndPhone);
					frndDetailObj.setFriendLatitude(frndLatitude);
					frndDetailObj.setFriendLongitude(frndLongitude);
					frndDetailObj.setFriendStatus(frndStatus);
					frndDetailObj.setFriendLangugaes(frndLanguages);
					frndDetailObj.setFrndLocationPrivacy(frndLocationPrivacy);
					frndDetailObj.setFrndProfilePrivacy(frndProfilePrivacy);
					frndDetailObj.setFrndType(frndType);
					frndDetailObj.setGroupMembers(groupMembers);
					frndDetailObj.setUnreadMessages(unreadMessages);
					
					frndContactList.add(frndDetailObj);
				}
				
				return frndContactList;
			}
		}catch(Exception e){
			if(ConstantsBido.APPLICATION_DEBUG)
				Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return frndContactList;
	}
	
	
	//Parser Nearby Contacts
	public ArrayList<NearByBidoBean> getNearByList(JSONObject jsonObj){
		ArrayList<NearByBidoBean> bidoNearByList = null;
		
		bidoNearByList = new ArrayList<NearByBidoBean>();
		
		try{
			boolean hasData = jsonObj.has("data");
			if(hasData){
				JSONArray dataArray = jsonObj.getJSONArray("data");
				
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataObj = dataArray.getJSONObject(i);
					
					// Nearby entries share the up_* keys of contacts and add "distance", kept as
					// the raw string; no privacy, type or group fields are read.
					String frndId = dataObj.getString("up_id");
					String frndName = dataObj.getString("up_name");
					String frndIconURL = dataObj.getString("up_image");
					String frndPhone = dataObj.getString("up_phone");
					String frndStatus = dataObj.getString("up_status");
					String frndLatitude = dataObj.getString("up_latitude");
					String frndLongitude = dataObj.getString("up_longitude");
					String frndLanguages = dataObj.getString("up_language");
					String frndDistance = dataObj.getString("distance");
					
					NearByBidoBean bidoNearByObj = new NearByBidoBean();
					bidoNearByObj.setFriendNearbyId(frndId);
					bidoNearByObj.setFriendNearbyName(frndName);
					bidoNearByObj.setFriendNearbyIconURL(frndIconURL);
					bidoNearByObj.setFriendNearbyPhone(frndPhone);
					bidoNearByObj.setFriendNearbyLatitude(frndLatitude);
					bidoNearByObj.setFriendNearbyLongitude(frndLongitude);
					bidoNearByObj.setFriendNearbyStatus(frndStatus);
					bidoNearByObj.setFriendNearbyLanguages(frndLanguages);
					bidoNearByObj.setFriendNearbyDistance(frndDistance);
					bidoNearByList.add(bidoNearByObj);
				}
				
				return bidoNearByList;
			}
		}catch(Exception e){
			if(ConstantsBido.APPLICATION_DEBUG)
				Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return bidoNearByList;
	}
}
