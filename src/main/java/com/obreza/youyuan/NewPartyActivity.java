/*
 * Walks the user through creating a party in four steps: place, start and end time, title and
 * description, then invitations. Each step is shown by making one layout in stepLayouts visible.
 * Button handlers and the step radio group move between steps. Picker dialogs, the POI search and
 * sub-activities fill the shared partyDraft object, and onActivityResult stores the invite lists
 * in it as joined strings. On the last step confirmOnClick posts the draft as a form to one of two
 * server endpoints, chosen by whether the place has a POI id. On success it starts
 * InviteFriendsTask, and onPause cancels that task and the POI search task.
 */
package com.obreza.youyuan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import weibo.WeiboClient;
import weibo.WeiboException;
import weibo.oauth.OAuthRequestToken;
import com.analytics.agent.ActivityTracker;
import com.obreza.youyuan.location.POIManager;
import com.obreza.youyuan.model.PlaceInfo;
import com.obreza.youyuan.model.UserProfile;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Wizard state (currentStep, partyDraft) and view references live in instance fields, so every
 * handler below reads and writes the same objects.
 */
public class NewPartyActivity extends BaseActivity {
	
	//Views defined in xml
	TextView titleView, descView, timeView, dateView, endTimeView ,endDateView,
	 poiNameView,
	  secondReturnView,returnView, confirmView,
	  poiSearchEdit;
	
	ViewGroup titleLayout, avenueLayout, timeLayout, descLayout;
	/**
	 * Indexed by the STEP_ constants and built in onCreate in the order place, time, title,
	 * invite, which must stay in line with those values.
	 */
	ViewGroup[] stepLayouts;
	ViewGroup inviteLayout;
	
	RadioGroup stepsGuide;
	/**
	 * The last entry is the default category set in onCreate, so adding entries after it changes
	 * that default.
	 */
	String[] stepHints, categories = new String[]{"生活/聚会","体育", "旅行", "音乐/演出", "讲座/沙龙", "公益", "展览", "其他"};
	ListView poiListView;
	SimpleAdapter poiAdapter;
	public POIManager poiManager;
	/**
	 * Kept so onPause can cancel the latest invite task and POI search task.
	 */
	InviteFriendsTask sendTask;
	PoiSearchTask refreshTask;
	ProgressDialog loadingDialog;
	
	//Object in use
	UserProfile partyDraft;
	ArrayList friendList = new ArrayList();
	ArrayList contactList = new ArrayList();
	ArrayList weiboFriendList = new ArrayList();
	ArrayList poiList = new ArrayList();
	
	//variables in use
	static String categoryKey = "category";
	/**
	 * Step numbers double as indices into stepLayouts and into the children of stepsGuide, so the
	 * radio buttons must appear in this same order in the layout.
	 */
	static int STEP_START = 0;
	static int STEP_DATE = 1;
	static int STEP_DESC = 2;
	static int STEP_CONFIRM = 3;
	int currentStep = STEP_START;
	/**
	 * Ids passed to onCreateDialog; each selects one picker and its listener.
	 */
	private final int START_DATE_DIALOG = 1;
	private final int END_DATE_DIALOG = 2;
	private final int START_TIME_DIALOG = 3;
	private final int END_TIME_DIALOG = 4;
	/**
	 * Start date and time in the yyyy-MM-dd and HH:mm text forms, zero-padded by onCreate.
	 */
	String dateText = "";
	String timeText = "";
	private String endTimeText = "";
	private String endDateText = "";
	String selectedCategory = null;
	
	static final String logTag = NewPartyActivity.class.getSimpleName();	

	public void OnCloseSoftKeyboard(View v) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
		im.hideSoftInputFromWindow(descView.getWindowToken(), 0);
	}
	
	/**
	 * Shows only the layout at index step and hides the rest with GONE, so they take no space. The
	 * return button is INVISIBLE on the first step, so the bar keeps its layout. The step is
	 * recorded in currentStep, which the confirm and back handlers branch on.
	 */
	final void showStep(int step){
		
		for(int i = 0; i<stepLayouts.length; i++){
			if(i == step)
				stepLayouts[i].setVisibility(View.VISIBLE);
			else
				stepLayouts[i].setVisibility(View.GONE);
		}
		
		Log.d(logTag, "step : "+step);
		Log.d(logTag,"OPTIONS_HINT_ARRAY : "+stepHints.length);
		
		if(step == STEP_START)
			returnView.setVisibility(View.INVISIBLE);
		else
			returnView.setVisibility(View.VISIBLE);
		
		currentStep = step;
	}
	
	//按下确定键，如果前一步完成，就进入下一步。如果是最后一步，那么发送消息。
	public void confirmOnClick(View v) {     
		  
		// Steps advance by clicking the guide's radio buttons rather than calling showStep
		// directly, so the RadioGroup's checked-change listener sees each step change the same way
		// as a user tap.
		if(currentStep == STEP_START){
			((RadioButton)stepsGuide.getChildAt(STEP_DATE)).performClick();
		}
		else if(currentStep == STEP_DATE) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// Each time is the date text, a space, the time text and ":00", so a start time
				// shown as 09:05 is stored as 09:05:00 in the yyyy-MM-dd HH:mm:ss form sent to the
				// server. A failure is only printed, and the step still advances.
				partyDraft.setBeginTime(dateView.getText() + " " + timeView.getText()+":00");
				partyDraft.setEndTime(endDateView.getText() + " " + endTimeView.getText()+":00");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			((RadioButton)stepsGuide.getChildAt(STEP_DESC)).performClick();

		}
		else if(currentStep == STEP_DESC) {
			
			// Only a non-empty title lets the wizard move on; the description may be empty.
			boolean steppable = false;
			
			String title = titleView.getText().toString();
			if(title.length()==0){
				Toast.makeText(this, "请输入活动标题", Toast.LENGTH_SHORT).show();
			}else{
				partyDraft.setTitle(title);
				partyDraft.setDetail(descView.getText().toString());
				steppable = true;
			}
				
			if(steppable){
				stepsGuide.check(STEP_CONFIRM);
				// The confirm button now shows the create label; onPreviousStep restores the
				// next-step label when the user backs out of the last step.
				String lastStep = resources.getString(R.string.create_party);		
				((TextView)v).setText(lastStep);
				((RadioButton)stepsGuide.getChildAt(STEP_CONFIRM)).performClick();
			}
		}
		else if(currentStep == STEP_CONFIRM) {
			// The place's POI id picks the endpoint: a null id goes to sendNewPartyToServer, any
			// other value to the POI variant.
			if(partyDraft.getBeginTime()!=null && partyDraft.getEndTime()!=null){
				if(partyDraft.getPlace().getPoiId()== null){
					sendNewPartyToServer(partyDraft);
				}else{
					sendNewPartyToServerWithPOI(partyDraft);
				}
			}else{
				Toast.makeText(this, R.string.no_party_time, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void inviteFriends(View v){
		
		// Each branch starts a picker for result with its own request code, which onActivityResult
		// matches to store the picked people.
		switch(v.getId()){
		
		case R.id.rlContactFriends:
			Intent contact_intent = new Intent(this,SelectContactActivity.class);			
			startActivityForResult(contact_intent, 1006);
			break;
		case R.id.rlYouYuanFriends:
			Intent youyuan_intent = new Intent(this,SelectYouYuanFriendActivity.class);
			startActivityForResult(youyuan_intent, 1008);
			break;
		case R.id.rlWeiboFriends: 
	        // The session is created on first use and reused afterwards.
	        if(weiboSession == null){
	        	weiboSession = new WeiboSession(app.getApplicationContext());
	        }
	        if( weiboSession.loggedIn){
	        	Intent weibo_intent = new Intent(this, SelectWeiboActivity.class);
	        	startActivityForResult(weibo_intent, 1007);
	        }else{
	    		System.setProperty("weibo4j.oauth.consumerKey", WeiboClient.consumerKey);
	    		System.setProperty("weibo4j.oauth.consumerSecret", WeiboClient.consumerSecret);    		
	    		WeiboClient wc = new WeiboClient();
	            try {
	                // The request token is stored in the WeiboManager singleton, so it is still
	                // available after WeiboActivity returns.
	                OAuthRequestToken request_token = wc.getRequestToken("youyuan://WeiboActivity");
	                WeiboManager.getInstance().setRequestToken(request_token);
	                String authoUrl = request_token.getAuthorizationUrl()+"&display=mobile";
	                Uri authoUri = Uri.parse(authoUrl);
	                
	                Intent intent = new Intent(this,WeiboActivity.class);
	                intent.putExtra("URL",authoUri.toString());
	                // Request code 4200 makes onActivityResult load the saved credentials and, if
	                // that succeeds, open the Weibo friend picker with code 1007.
	                startActivityForResult(intent, 4200);
	                Log.d(logTag, "onWeiboLogin");
	            } catch (WeiboException e) {
	                // If the token request fails, the user stays on this step and sees a network
	                // toast.
	                e.printStackTrace();
	                Toast.makeText(this, R.string.CheckNetwork, Toast.LENGTH_SHORT).show();
	            }
	        }			
			break;
		}
	}
	
	public void refreshAvenue(View v){
		// The new task replaces any earlier reference, so onPause cancels only the latest search.
		if(loadingDialog!=null)
			loadingDialog.show();
		refreshTask = new PoiSearchTask(this);
		refreshTask.execute();
	}
	
	public void pickPoiOnMap(View v){
		// onActivityResult accepts the picked place only when the result code is also 20010.
		startActivityForResult(new Intent(this, YouYuanMapActivity.class), 20010);
	}
	
	public void onPreviousStep(View v){
		// On the first step, back leaves the wizard by clicking the main activity's first tab; on
		// later steps it clicks the previous step's radio button.
		if(currentStep == STEP_START){
			((TextView)app.mainActivity.tabRadioGroup.getChildAt(0)).performClick();
		}
		else if(currentStep == STEP_DATE) {
			((RadioButton)stepsGuide.getChildAt(STEP_START)).performClick();

		}
		else if(currentStep == STEP_DESC) {
			((RadioButton)stepsGuide.getChildAt(STEP_DATE)).performClick();
		} else if(currentStep == STEP_CONFIRM) {
			((RadioButton)stepsGuide.getChildAt(STEP_DESC)).performClick();
			confirmView.setText(resources.getString(R.string.nextStep));			
		}
		
	}  	
	/**
	 * Field initializers run when the object is constructed, before onCreate, so this listener
	 * already exists when onCreate attaches it to the POI list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new PoiItemClickListener(this);
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_party);
        
        // Keeps its own Intent built from the launching one.
        launchIntent = new Intent(this.getIntent());
        poiManager = app.poiManager;
        Log.d(logTag, "onCreate method");
        //初始化Party对象
        partyDraft = new UserProfile(app.getUserProfile());
        // The draft, built from the app's user profile just above, carries every field of the new
        // party; later handlers store invite lists in its signature, job, school, portrait and
        // name fields.
        partyDraft.setCategory(categories[categories.length-1]);//默认为“其他”
        // Cancelable, so the user can dismiss it while a POI search is still running.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在获取数据...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
        
        titleLayout = (ViewGroup) findViewById(R.id.title_layout);
        avenueLayout = (ViewGroup) findViewById(R.id.newparty_choose_avenue);
        timeLayout = (ViewGroup) findViewById(R.id.newparty_choose_time);
        inviteLayout = (ViewGroup) findViewById(R.id.invite_firends_layout);

        stepsGuide = (RadioGroup) findViewById(R.id.steps_guide_layout);
        // checkedListener is a field initialized at construction, so it is ready here even though
        // it is declared near the end of the class.
        stepsGuide.setOnCheckedChangeListener(checkedListener);
        
        poiListView = (ListView) findViewById(R.id.poislv);        
        // Each poiList entry is a map whose name value fills the row text. The adapter keeps the
        // list itself, so code that changes poiList must notify the adapter before the rows
        // update.
        poiAdapter = new SimpleAdapter(app, this.poiList, R.layout.poi_item, 
                new String[]{"name"}, 
                new int[]{R.id.poi_name});
        poiListView.setAdapter(poiAdapter);
        poiListView.setOnItemClickListener(itemClickListener);
        
        descLayout = (ViewGroup)findViewById(R.id.edit_activity_desc_layout);
        titleView = (TextView) findViewById(R.id.edit_title);
        descView = (TextView) findViewById(R.id.edit_desc);
        
        poiSearchEdit = (EditText) findViewById(R.id.search_poi_name);
        poiNameView = (TextView) findViewById(R.id.poi_name);
        	
		//确定、返回按钮
        returnView = (TextView) findViewById(R.id.returnTv);
        confirmView = (TextView) findViewById(R.id.confirmBtn);
        // Looks up the same returnTv view as returnView, so both fields refer to one view.
        secondReturnView = (TextView) findViewById(R.id.returnTv);
        stepLayouts = new ViewGroup[]{avenueLayout, timeLayout, titleLayout, inviteLayout};
		
		
        stepsGuide = (RadioGroup) findViewById(R.id.steps_guide_layout);
        // One hint per step, indexed like stepLayouts; the first step uses the return-to-party
        // text and the others the previous-step text.
        stepHints = new String[]{
	        	resources.getString(R.string.return_to_party),
	        	resources.getString(R.string.previousStep),
	        	resources.getString(R.string.previousStep),
	        	resources.getString(R.string.previousStep)};

        // Each time and date view opens its picker through DialogShowListener, which carries the
        // dialog id handled by onCreateDialog.
        DialogShowListener dateDialogListener = new DialogShowListener(this, START_DATE_DIALOG);
        dateView = (TextView) findViewById(R.id.pickDate);
        dateView.setOnClickListener(dateDialogListener);
        DialogShowListener timeDialogListener = new DialogShowListener(this, START_TIME_DIALOG);
        timeView = (TextView) findViewById(R.id.pickTime);
        timeView.setOnClickListener(timeDialogListener);

        //获取系统当前时间
        Calendar c = Calendar.getInstance();
		int leftYear = c.get(Calendar.YEAR);
        int leftMonth = c.get(Calendar.MONTH);
        int leftDay = c.get(Calendar.DAY_OF_MONTH);
        int leftHour = c.get(Calendar.HOUR_OF_DAY);
        int startMinuteInt = c.get(Calendar.MINUTE);
        // Calendar months start at 0, so the month is incremented and padded: index 2 gives 03 and
        // index 9 gives 10. The <9 test works on the zero-based value.
        String curMonth = (c.get(Calendar.MONTH)<9) ? "0" + Integer.toString(c.get(Calendar.MONTH)+ 1 )
        		:Integer.toString(c.get(Calendar.MONTH)+ 1);
        String curDate =  (c.get(Calendar.DAY_OF_MONTH)<10) ? "0" + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) :
        	Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        dateText = Integer.toString(c.get(Calendar.YEAR)) + "-"+ curMonth + "-" + curDate;
        // Hour and minute are padded to two digits, so 9:05 becomes 09:05.
        timeText = ((c.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "") + Integer.toString(c.get(Calendar.HOUR_OF_DAY)) + ":"
        				+ ((c.get(Calendar.MINUTE) < 10) ? "0" : "") + Integer.toString(c.get(Calendar.MINUTE));	       
        
        // end time defaults to one hour after the start; the values stay 0:00 of day 1 when the month rolls over
        int endHour = 0;
        int endDay = 1;
		
        // At hour 23 the end wraps to hour 0 of the next day, and the switch on the 1-based month
        // decides whether that day falls in the next month. For example, at 23:40 on the 15th of a
        // 30-day month, endHour becomes 0 and endDay 16.
        if( c.get(Calendar.HOUR_OF_DAY) == 23){
        	leftHour = 0;
        	leftDay++;
        	// On the last day of the year, year, month and day all roll to the first of the next
        	// year; month 12 then reaches the default case, which keeps hour 0 and day 1.
        	if(c.get(Calendar.MONTH) == 11 && c.get(Calendar.DAY_OF_MONTH) == 31){
        		leftDay = 1;
        		leftMonth = 0;
        		leftYear++;
        		leftHour = 0;
        	}
        	switch(c.get(Calendar.MONTH) + 1){
        		case 1: case 3: case 5: case 7:case 8: case 10:
        			// On the month's last day only the month advances, and the break leaves
        			// endHour and endDay at their initial 0 and 1.
        			if(c.get(Calendar.DAY_OF_MONTH) == 31){
        				leftMonth++;
        				break;
        			}
        			endHour = leftHour;
        			endDay = leftDay;
        			break;
        		case 2:
        			// For February the test on the year picks 29 or 28 as the last day; only on
        			// that day does the month advance, with the end at hour 0 of day 1.
        			if ( c.get(Calendar.YEAR)%4 ==0 && c.get(Calendar.YEAR)%400 !=0){
        				if(c.get(Calendar.DAY_OF_MONTH) == 29){
        					leftMonth++;
        					break;
        				}
        				endHour = leftHour;
        				endDay = leftDay;
        				break;
        			}
        			if(c.get(Calendar.DAY_OF_MONTH) == 28) {
        				leftMonth++;
        				leftHour = 0;
        				leftDay = 1;
        			}
        			endHour = leftHour;
        			endDay = leftDay;
        			break;
        		case 4: case 6: case 9: case 11:
        			if(c.get(Calendar.DAY_OF_MONTH) == 30){
        				leftMonth++;
        				break;
        			}
        			endHour = leftHour;
        			endDay = leftDay;
        			break;
        		default:
        			endHour = leftHour;
        			endDay = leftDay;
        			break;
        	}
        }
        else {
        	// Before hour 23 the end is one hour after the current hour on the same day, so 14:05
        	// gives 15:05.
        	endHour = leftHour + 1;
        	endDay = leftDay;
        }
		// The end date uses leftYear and leftMonth, which the rollover above may have advanced,
		// with the same zero-based month padding as the start date.
		endDateText = leftYear +"-" + ((leftMonth < 9) ? "0" + (leftMonth+1) : ""+ (leftMonth+1))
		+ "-" + ((endDay < 10) ? "0" + endDay : "" + endDay);        	
		// The minutes are always the current minute, so the default span is exactly one hour.
		endTimeText = ((endHour < 10) ? "0" : "") + endHour + ":" + ((startMinuteInt < 10) ? "0" : "") + Integer.toString(startMinuteInt);		
        dateView.setText(dateText);
        timeView.setText(timeText);
        
        DialogShowListener endDateDialogListener = new DialogShowListener(this, END_DATE_DIALOG);
        DialogShowListener endTimeDialogListener = new DialogShowListener(this, END_TIME_DIALOG);
        
        endDateView = (TextView) findViewById(R.id.pickDate2);
        endDateView.setOnClickListener(endDateDialogListener);
        endTimeView = (TextView) findViewById(R.id.pickTime2);
        endTimeView.setOnClickListener(endTimeDialogListener);
        endDateView.setText(endDateText);
        endTimeView.setText(endTimeText);
        // Opens on the place step with the return button hidden.
        showStep(STEP_START);
        
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with ActivityTracker.onPause in onPause, so the tracker sees each period the
		// screen is in front.
		ActivityTracker.onResume(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult(): requestCode " + requestCode);
		Log.d(logTag, "onActivityResult(): resultCode " + resultCode);
		// Any other result from the map screen leaves the current place unchanged.
		if(requestCode == 20010 
				&& resultCode == 20010){
			PlaceInfo newPlaceInfo = (PlaceInfo) data.getSerializableExtra("com.obreza.youyuan.poi");
			poiNameView.setText(newPlaceInfo.name);
			partyDraft.setPlace(newPlaceInfo);
			// The place name is also stored as the avenue, which the invite messages show.
			partyDraft.setAvenue(newPlaceInfo.name);
			Log.d(logTag,"newPoi : " + newPlaceInfo.name);
		  }
		else if(requestCode==1006) {
			// A null intent, as when the picker is cancelled, leaves earlier selections in place.
			if(data != null) {
				contactList = (ArrayList) data.getSerializableExtra("CONTACT");
				StringBuffer userNames = new StringBuffer();
				StringBuffer userPhones = new StringBuffer();
				for(int i=0; i<contactList.size(); i++) {
					// Each name and number gets a leading semicolon, so two contacts give ;n1;n2.
					// An empty list gives empty strings, which are still non-null, so the send
					// methods still include the contact fields.
					userNames.append(";" + ((HashMap) contactList.get(i)).get("username"));
					userPhones.append(";" + ((HashMap) contactList.get(i)).get("number"));
					((TextView) findViewById(R.id.tvContactFriends)).setText(getResources().getString(R.string.contact_friend)
							+ "(" + contactList.size() + ")");
				}
				// The send methods read these back: phones from the signature field as
				// contactUserPhones and names from the job field as contactUserNames.
				partyDraft.setSignature(userPhones.toString());
				partyDraft.setJob(userNames.toString());
			}
		}
		
		else if(requestCode == 1007){
			if(data != null) {
				StringBuffer names = new StringBuffer();
				StringBuffer ids = new StringBuffer();
				weiboFriendList  = (ArrayList)
			                  data.getSerializableExtra("CONTACT");
				for(int i = 0; i<weiboFriendList.size();i++){
					names.append(";"+ ((HashMap) weiboFriendList.get(i)).get("weibo_name"));
					ids.append(";" + ((HashMap) weiboFriendList.get(i)).get("weibo_id"));
					((TextView) findViewById(R.id.tvWeiboFriends)).setText(getResources().getString(R.string.weibo_friend) + 
							"("+weiboFriendList.size()+")");
					// The ids and names are written inside the loop, so an empty selection leaves
					// school and portrait unchanged, and a null school keeps the Weibo fields out
					// of the request.
					partyDraft.setSchool(ids.toString());
					partyDraft.setPortrait(names.toString());
				}
			}
					
		}
		else if(requestCode == 1008){
			if( data != null) {
				ArrayList<HashMap<String, String>> friendsList = 
					(ArrayList<HashMap<String, String>>) data.getSerializableExtra("CONTACT");				
			
				
				// Ids are joined with a bar and no leading separator, so ids 7 and 9 give 7|9. An
				// empty selection leaves the draft's name and the label unchanged.
				if(friendsList.size() > 0){
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(friendsList.get(0).get("friend_id"));
					for(int i = 1; i<friendsList.size(); i++){
						stringBuffer.append("|"+friendsList.get(i).get("friend_id"));
					} 
					partyDraft.setName(stringBuffer.toString());
					Log.d(logTag, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!OnActivityResult YouYuan Users : " + stringBuffer.toString());
					((TextView)findViewById(R.id.tvYouYuanFriends)).setText(getResources().getString(R.string.youyuan_friend)+
						"("+friendsList.size()+")");		
				}
			}
		}
		else if(requestCode == 4200){
			Log.d(logTag,"get weibo handler");
			// Reached after the login started in inviteFriends. The friend picker opens only when
			// the credentials load, and it reuses request code 1007, so its result is stored like
			// a direct pick.
			if(weiboSession.loadCredentials())
				startActivityForResult(new Intent(this,SelectWeiboActivity.class), 1007);					
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Pickers open at the current date and time, not at the text already shown in the matching
		// view.
		Calendar c = Calendar.getInstance();
		Log.d(logTag, "id=" + id);
		switch (id) {
		case START_DATE_DIALOG:
			dialog = new DatePickerDialog(this, new FirstDateSetListener(this),
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG:
			dialog = new DatePickerDialog(this, new SecondDateSetListener(this),
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case START_TIME_DIALOG:
			dialog = new TimePickerDialog(this, new FirstTimeSetListener(this),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			break;
		case END_TIME_DIALOG:
			dialog = new TimePickerDialog(this, new SecondTimeSetListener(this),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			break;
		}
		// An unknown id returns null.
		return dialog;
	}
	
	/**
	 * Posts the draft for a place without a POI id. postForm returns the parsed response, so this
	 * method waits for the server inside the confirm click.
	 */
	void sendNewPartyToServer(UserProfile newParty){
		Log.d(logTag, "getTitle=" + newParty.getTitle());
		Log.d(logTag, "choosed_avenue=" + newParty.getAvenue());
		Log.d(logTag, "choosed_category=" + newParty.getCategory());
		Log.d(logTag, "getCreateTime=" + newParty.getGender());
		Log.d(logTag, "getBeginTime=" + newParty.getBeginTime());
		Log.d(logTag, "getEndTime=" + newParty.getEndTime());
		Log.d(logTag, "getPoiId=" + newParty.getPlace().getPoiId());
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String send_time = sdf.format(date);
        // The current time, formatted to seconds, is stored in the gender field and sent as
        // create_time.
        newParty.setGender(send_time);
        //非空判断未进行
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        // Title, user, times and category are always sent, while each invite group below is added
        // only when its stored field is non-null.
        list.add(new BasicNameValuePair("id", Long.valueOf(newParty.getCreateTime()).toString()));
        list.add(new BasicNameValuePair("title",newParty.getTitle()));
        
        list.add(new BasicNameValuePair("userId", newParty.getUser().getUserId().toString()));
        list.add(new BasicNameValuePair("create_time", newParty.getGender()));
        list.add(new BasicNameValuePair("category",newParty.getCategory()));
        list.add(new BasicNameValuePair("begin_time",newParty.getBeginTime()));
        list.add(new BasicNameValuePair("end_time",newParty.getEndTime()));
        if(partyDraft.getSignature() != null){
        	list.add(new BasicNameValuePair("contactUserNames", partyDraft.getJob()));
        	list.add(new BasicNameValuePair("contactUserPhones", partyDraft.getSignature()));
        }
        if(partyDraft.getSchool()!=null){
        	list.add(new BasicNameValuePair("weiboUserIds", partyDraft.getSchool()));
        	list.add(new BasicNameValuePair("weiboUserNames", partyDraft.getPortrait()));
        }
        
        if(partyDraft.getName() != null ){
        	list.add(new BasicNameValuePair("youyuanUsers", partyDraft.getName()));
        }
        // getPlace() was already dereferenced in confirmOnClick before this call, so a place
        // object exists here.
        list.add(new BasicNameValuePair("gId",newParty.getPlace().getGId()));
        list.add(new BasicNameValuePair("detail", newParty.getDetail()));
        
        Log.d(logTag, "gId=" + newParty.getPlace().getGId());
        list.add(new BasicNameValuePair("latitude", Double.valueOf(newParty.getPlace().getLatitude()).toString()));
        list.add(new BasicNameValuePair("longitude", Double.valueOf(newParty.getPlace().getLongitude()).toString()));
        // poi_name takes the place's id and address takes its name.
        list.add(new BasicNameValuePair("poi_name", newParty.getPlace().getId()));
        list.add(new BasicNameValuePair("address", newParty.getPlace().getName()));
        try {
        	int result;
    		JSONObject map = HttpHelper.postForm("http://api.party-app.example/create_party.php", list);
        	// A failed request, a missing result key or a non-numeric value all land in the catch
        	// below, which shows the network toast.
        	result = Integer.parseInt(map.get("party_create_result").toString());
        	if(result==10000){
        		// On 10000 every category tab is reset with null, then an invite text is built
        		// from the draft and handed to InviteFriendsTask; 10001 is only logged, and other
        		// values are ignored.
        		for (PartyCategory category : PartyCategory.values()) app.setTab(null, category.ordinal());
        		String inviteMsg="活动名称:"+newParty.getTitle()+" 发起人:"
						+newParty.getUser().getUsername()
						+" 地点:"+newParty.getAvenue()
						+" 时间:"+newParty.getBeginTime()
						+" - "+newParty.getEndTime();
        		Log.d(logTag, inviteMsg);
        		// The new task replaces sendTask so onPause can cancel it.
        		sendTask = new InviteFriendsTask(this);
        		sendTask.execute(new String[] { inviteMsg });
        	}
        	else if(result==10001){
        		Log.d(logTag, "ResultCode = "+result);
        	}
		        
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.CheckNetwork, Toast.LENGTH_SHORT).show();
        }  
    	
	}
	
	/**
	 * Builds the same form as sendNewPartyToServer, adds poiId, computes gId instead of reading
	 * it, and posts to the POI endpoint.
	 */
	void sendNewPartyToServerWithPOI(UserProfile newParty){
		Log.d(logTag, "sendNewPartyToServerWithPOI");
		Log.d(logTag, "POIID=" + newParty.getPlace().getPoiId());
		Log.d(logTag, "GID=" + newParty.getPlace().getGId());
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String send_time = sdf.format(date);
        newParty.setGender(send_time);
        //非空判断未进行
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("id", Long.valueOf(newParty.getCreateTime()).toString()));
        list.add(new BasicNameValuePair("title",newParty.getTitle()));
        
        list.add(new BasicNameValuePair("userId", newParty.getUser().getUserId().toString()));
        list.add(new BasicNameValuePair("create_time", newParty.getGender()));
        list.add(new BasicNameValuePair("category",newParty.getCategory()));
        list.add(new BasicNameValuePair("begin_time",newParty.getBeginTime()));
        list.add(new BasicNameValuePair("end_time",newParty.getEndTime()));
        list.add(new BasicNameValuePair("detail", newParty.getDetail()));
        if(partyDraft.getSignature() != null){
        	list.add(new BasicNameValuePair("contactUserNames", partyDraft.getJob()));
        	list.add(new BasicNameValuePair("contactUserPhones", partyDraft.getSignature()));
        }
        if(partyDraft.getSchool()!=null){
        	list.add(new BasicNameValuePair("weiboUserIds", partyDraft.getSchool()));
        	list.add(new BasicNameValuePair("weiboUserNames", partyDraft.getPortrait()));
        }
        
        if(partyDraft.getName() !=null){
        	Log.d(logTag,"newParty.getYouyuanUsers(): "+partyDraft.getName());
        	list.add(new BasicNameValuePair("youyuanUsers",partyDraft.getName()));
        }
        list.add(new BasicNameValuePair("latitude", Double.valueOf(newParty.getPlace().getLatitude()).toString()));
        list.add(new BasicNameValuePair("longitude", Double.valueOf(newParty.getPlace().getLongitude()).toString()));
        list.add(new BasicNameValuePair("poi_name", newParty.getPlace().getId()));
        list.add(new BasicNameValuePair("address", newParty.getPlace().getName()));
        list.add(new BasicNameValuePair("poiId", newParty.getPlace().getPoiId()));
        // gId here is the sum of longitude and latitude, so 100.5 and 30.25 give 130.75.
        list.add(new BasicNameValuePair("gId", Double.valueOf(newParty.getPlace().getLongitude() + newParty.getPlace().getLatitude()).toString()));
        
        try {
        	int result;
    		JSONObject map = HttpHelper.postForm("http://api.party-app.example/create_party2.php", list);
        	// Result handling matches sendNewPartyToServer, except that the invite message adds a
        	// site line and the task gets one more argument.
        	result = Integer.parseInt(map.get("party_create_result").toString());
        	if(result==10000){
        		for (PartyCategory category : PartyCategory.values()) app.setTab(null, category.ordinal());
        		String inviteMsg="活动名称:" + newParty.getTitle()
        						+" 活动发起人:" + newParty.getUser().getUsername()
        						+" 活动地点:" + newParty.getAvenue()
        						+" 活动时间:" + newParty.getBeginTime()+" ~ "+newParty.getEndTime() + "了解微生活，请访问:http://www.party-app.example";
        		Log.d(logTag, inviteMsg);
        		sendTask = new InviteFriendsTask(this);
        		// The task's second argument is the poiId from the server's response; if that key
        		// is missing, the exception goes to the catch below.
        		sendTask.execute(new String[] { inviteMsg, map.getString("poiId") });
        	}
        	else if(result==10001){
        		Log.d(logTag, "ResultCode = "+result);
        	}
		        
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.CheckNetwork, Toast.LENGTH_SHORT).show();
        }        	
	}

	RadioGroup.OnCheckedChangeListener checkedListener = new RadioCheckListener(this);
	@Override
	protected void onPause() {
		super.onPause();
    	// cancel(false) requests cancellation without interrupting work that is already running.
    	if(sendTask!=null)
    	{
    		sendTask.cancel(false);
    	}
    	if(refreshTask!=null)
    	{
    		refreshTask.cancel(false);
    	}
		ActivityTracker.onPause(this);
	}
}
