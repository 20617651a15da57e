/*
 * Shows a scrollable list of text entries and lets the user send, share or save the selected one.
 * The list starts from text cached in shared preferences, can be refreshed over the network, and
 * can be replaced by keyword searches fetched in pages. Background tasks report back by broadcast:
 * MyPartReceiver merges search pages into partArrayList, and MyDefaultPartReceiver reloads the
 * cached defaults. The selected row index `position` is shared by the adapter highlight and the
 * SMS, mini-blog and save actions. keyword, st and total together decide whether scrolling to the
 * bottom fetches another page.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.adapter.KaguAdapter;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.fiter.KaguInputFilter;
import org.dravoza.kgty.task.GetDefaultPartTask;
import org.dravoza.kgty.task.GetPartHotTagTask;
import org.dravoza.kgty.task.ParkTask;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.utils.StringUtils;

/**
 * The activity is its own item-click and scroll listener, so row selection and end-of-list paging
 * are handled here.
 */
public class KaguPartActivity extends KaguActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	 /**
	  * Footer row shown while a further page loads; every search-result broadcast hides it again.
	  */
	 private View loadingListItem; 
	 /**
	  * Set by onScroll when the end of the list is visible; onScrollStateChanged reads it once
	  * scrolling stops.
	  */
	 private boolean isNeedLoadingItem;
	 private ListView partListView;
	 private android.widget.EditText collectEdit;
	 private ImageView sendSmsButton,sendMiniBlogButton,collectButton,partSubmitButton,recommendView;
	 private ArrayList<String> partArrayList;
	 /**
	  * Index into partArrayList of the selected row; MyAdapter highlights it and the send and save
	  * actions act on it. Each new search resets it to 0.
	  */
	 private int position;
	 private MyPartReceiver myPartReceiver;
	 private MyDefaultPartReceiver myDefaultPartReceiver;
	 /**
	  * An empty keyword means no search is active, so loadRemnantListItem does nothing; clientid
	  * is the device id sent as uid.
	  */
	 private String clientid,keyword = "";
	 /**
	  * Result count from the last search broadcast; paging stops once st passes it.
	  */
	 private int total;
	 private MyAdapter partAdapter;
	 /**
	  * isSave with tempPosition remembers the last saved row, so saving the same row again only
	  * reports that it is saved; each search result clears isSave.
	  */
	 public boolean isSave = false;
	 private int tempPosition;
	 private AlertDialog waitDialog;
	 /**
	  * One-based offset of the first requested result, sent as the st parameter; each further page
	  * adds 20 to match n=20, giving 1, 21, 41 and so on.
	  */
	 private int st = 1;
     @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 CollectionActivity.getInstance().addActivity(this);
		 // requestWindowFeature must come before setContentView, and the custom title layout can
		 // only be set after it.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		 setContentView(R.layout.kagu_part_activity);
		 TelephonyManager telephonyManager =(TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE); 
		 clientid = telephonyManager.getDeviceId();
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tage_title_bar);
		 TextView title_bar_text_view = (TextView) getWindow().findViewById(R.id.title_text_view);
		 ImageView backHomeBtn = (ImageView) this.getWindow().findViewById(R.id.title_home_button);
		 backHomeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		    	// Hides the keyboard and resets the search state before leaving, the same as the
		    	// back key.
		    	m.hideSoftInputFromWindow(collectEdit.getWindowToken(), 0); 
				keyword = "";
		    	st = 1;
				finish();
			}
		});
		title_bar_text_view.setText(R.string.title_part);
		GetPartHotTagTask myTask = new GetPartHotTagTask(this);
		myTask.execute(new String[]{"http://203.0.113.10/storage2/Tmp/kaakoo/config/DuanZi.json"});
		// Showing the dialog first builds its own layout, so the custom content set next is not
		// replaced; cancelling it at once leaves it ready to be reshown as the wait indicator.
		waitDialog = new AlertDialog.Builder(this).show();
		waitDialog.setContentView(R.layout.kagu_dialog_search);
		waitDialog.cancel();
		// The default list is fetched only while Constant._isNeedRefresh is set. The cancel
		// listener is attached only on this branch, so a cancelled wait touches Constant._httpflag
		// only in that case.
		if (Constant._isNeedRefresh) {
		    waitDialog.show();
		    GetDefaultPartTask myDefaultTask = new GetDefaultPartTask(this);
		    myDefaultTask.execute(new String[]{"http://203.0.113.10/storage2/Tmp/kaakoo/config/DuanZiList.json"});
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					Constant._httpflag = false;
				}
			});
		}
		init();
	}
	 private void init(){
		// Cuts the release string at the first '-' and compares it as a string with "2.0". For
		// example, "2.0-update1" becomes "2.0" and gets the first footer layout, and "2.2" gets
		// the second.
		String version = android.os.Build.VERSION.RELEASE;
		int index = android.os.Build.VERSION.RELEASE.indexOf("-");
		if (index > 0) {
			version = android.os.Build.VERSION.RELEASE.substring(0,index);
		}
    	if (version.compareTo("2.0") <= 0) {
    		loadingListItem = LayoutInflater.from(this).inflate(R.layout.kagu_list_footer_view1, null);
    	} else {
    		loadingListItem = LayoutInflater.from(this).inflate(R.layout.kagu_list_footer_view, null);
    	}
    	loadingListItem.setVisibility(View.GONE);
    	partListView = (ListView)findViewById(R.id.partlistview);
    	partListView.setDivider(null);
    	partListView.setOnScrollListener(this);
    	// The footer is added as non-selectable and before getDefaultPart calls setAdapter,
    	// because older Android versions require footers to be added before the adapter.
    	partListView.addFooterView(loadingListItem,null, false);
		sendSmsButton = (ImageView)findViewById(R.id.sendsmsbutton);
		sendMiniBlogButton = (ImageView)findViewById(R.id.sendmicreocobolbutton);
		collectButton = (ImageView)findViewById(R.id.collectbutton);
		partSubmitButton = (ImageView)findViewById(R.id.partsubmitbutton);
		collectEdit= (EditText)findViewById(R.id.collectedit);
		recommendView = (ImageView)findViewById(R.id.recommendview);
		partArrayList = new ArrayList<String>();
		InputFilter[] inputFilters = new InputFilter[1];
		// Limits the search box to Constant.SEARCH_EDIT_MAX_WORDS and passes the alert text the
		// filter shows.
		inputFilters[0] = new KaguInputFilter(Constant.SEARCH_EDIT_MAX_WORDS,this,getResources().getString(R.string.word_count_alert1));
		collectEdit.setFilters(inputFilters);
		sendSmsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// With nothing listed, a toast is shown. Otherwise the selected row is sent with
				// the channel, and the keyboard is hidden after the new activity starts.
				if (partArrayList.size() == 0) {
					showToast(KaguPartActivity.this,R.string.no_content,Toast.LENGTH_SHORT);
				} else {
					Intent intent=new Intent(KaguPartActivity.this,KaguMessageActivity.class);		    	   
					intent.putExtra("smsTxt", partArrayList.get(position));
					intent.putExtra("channel", String.valueOf(Constant.PART_CHANNEL));
					intent.setType("txt/*");
					startKaguActivity(intent);
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					m.hideSoftInputFromWindow(collectEdit.getWindowToken(), 0); 
				}
			}
		});
    	sendMiniBlogButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Same as the SMS button but opens the mini-blog activity.
				if (partArrayList.size() == 0) {
					showToast(KaguPartActivity.this,R.string.no_content,Toast.LENGTH_SHORT);
				} else {
					Intent it = new Intent(KaguPartActivity.this,KaguMiniBlogActivity.class);
					it.setType("txt/*");
					it.putExtra("channel", String.valueOf(Constant.PART_CHANNEL));
					it.putExtra("smsTxt", partArrayList.get(position));
					startKaguActivity(it);
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					m.hideSoftInputFromWindow(collectEdit.getWindowToken(), 0); 
				}
			}
    	});
    	collectButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				collectPart();
			}
    	});
    	partSubmitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Submitting starts a new search from the first page; an empty box only shows a
				// toast.
				keyword = collectEdit.getText().toString();
				if (!StringUtils.isEmpty(keyword)) {
					st = 1;
					waitDialog.show();
		    		position = 0;
		    		ParkTask myTask = new ParkTask(KaguPartActivity.this,st);
		    		try {
						// Query parameters: channel, mode 1, page size n=20, the keyword encoded
						// as GBK, uid and st. The results come back through MyPartReceiver.
						myTask.execute(new String[]{"http://203.0.113.11/tage","channel="
				    			+Constant.PART_CHANNEL+"&mode="+1+"&n="+
				    			20+"&q="+URLEncoder.encode(keyword,"gbk")+"&uid="+clientid+
				    			"&st=" + st});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					showToast(KaguPartActivity.this,R.string.share_error_alert1,Toast.LENGTH_SHORT);
				}
			}
    	});
    	recommendView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showHotTagDialog();
			}
    	});
    	partListView.setOnItemClickListener(this);
    	getDefaultPart();
    	// Only senders holding Constant.BROADCAST_PERMISSION can deliver search results, while the
    	// default-list receiver has no permission. Both receivers are unregistered in onDestroy.
    	IntentFilter filter = new IntentFilter("org.dravoza.kgty.action.action_part_service");
    	myPartReceiver = new MyPartReceiver();
    	registerReceiver(myPartReceiver, filter, Constant.BROADCAST_PERMISSION, null);
    	IntentFilter filter2 = new IntentFilter("org.dravoza.kgty.action.action_default_part_service");
    	myDefaultPartReceiver = new MyDefaultPartReceiver();
    	registerReceiver(myDefaultPartReceiver, filter2);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Redraws the list, and on a first page also jumps to the top; MyPartReceiver calls this
    	// method directly to refresh after data changes.
    	partAdapter.notifyDataSetChanged();
    	if (st == 1) {
    		partListView.setSelection(0);
    	}
    	MobclickAgent.onResume(this);
    }
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		// Pairs with the two registerReceiver calls in init.
		unregisterReceiver(myPartReceiver);
		unregisterReceiver(myDefaultPartReceiver);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
    	// Only records the selection and redraws, so MyAdapter moves the highlight.
    	position = pos;
    	partAdapter.notifyDataSetChanged();
	}
    private void showHotTagDialog() {
    	// Hot tags are stored under the index keys "0", "1", …, so they are read in that order
    	// into an array of the map's size.
    	Map<String, String> map = DbUtils.querySharedPreferences("part_hot_tag", this, null);
    	final String[] aryShop=new String[map.size()];
		for(int i = 0;i < map.size();i++) {
			aryShop[i] = map.get(String.valueOf(i));
		}
		// Picking a tag fills the search box and runs the same first-page search as the submit
		// button.
		new AlertDialog.Builder(this).setTitle("选择").setItems(aryShop,new DialogInterface.OnClickListener() {     
			public void onClick(DialogInterface dialog, int whichcountry){     
				String showTag = aryShop[whichcountry];
				waitDialog.show();
				st = 1;
				collectEdit.setText(showTag);
				keyword = showTag;
	    		position = 0;
	    		ParkTask myTask = new ParkTask(KaguPartActivity.this,st);
	    		try {
					myTask.execute(new String[]{"http://203.0.113.11/tage","channel="
			    			+Constant.PART_CHANNEL+"&mode="+1+"&n="+
			    			20+"&q="+URLEncoder.encode(keyword,"gbk")+"&uid="+clientid+
			    			"&st=" + st});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}     
		}).show();
    }
	private void collectPart()
	{
		try{
			// Saving needs mounted external storage; otherwise a toast reports it.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File dir = new File(Constant.KAGU_PARTS_DIR) ;
	            if (!dir.isDirectory()) {
	               dir.mkdirs() ;
	            }
				File[] dirs = dir.listFiles();
				// A folder holding exactly 100 files blocks further saves.
				if(dirs.length==100){
					showToast(this,R.string.many_collect,Toast.LENGTH_SHORT);
				}
				else 
				{
					// The file name defaults to the current time in milliseconds. When
					// Constant.fileUriList has entries, the id at position is parsed as an int
					// plus 1988, e.g. id "42" gives "2030.txt", so the same entry always maps to
					// the same file and file.exists() catches a repeat.
					String filepath = Constant.KAGU_PARTS_DIR + "/" + System.currentTimeMillis() + ".txt";
					if (Constant.fileUriList.size() != 0) {
							String id = Constant.fileUriList.get(position).getId();
							int md5 = Integer.parseInt(id);
							filepath = Constant.KAGU_PARTS_DIR + "/" + (md5 + 1988) + ".txt";
					   }
						File file = new File(filepath);
						if(StringUtils.isEmpty(partArrayList.get(position)) || StringUtils.isEmpty(filepath)){
							showToast(this,R.string.dailog_msg_save_error,Toast.LENGTH_SHORT);
						}
				    	else{
				    		// The row counts as already saved if it was saved since the last
				    		// search result or if its file exists.
				    		if((isSave && tempPosition == position) || file.exists())
				    			    showToast(this,R.string.part_saved,Toast.LENGTH_SHORT);
				    		else{
				    			isSave = true;
				                FileUtils.saveFile(partArrayList.get(position).getBytes(), filepath);
				                tempPosition = position;
				                showToast(this,R.string.dailog_msg_saved,Toast.LENGTH_SHORT);
				    		}
				    	}	    	
				}
			}
			else
				showToast(this,R.string.no_sdcard,Toast.LENGTH_SHORT);
		}catch(Exception e){showToast(this,R.string.dailog_msg_save_error,Toast.LENGTH_SHORT);}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    switch (keyCode) {
	    // Back clears the search state, finishes and consumes the key; other keys go to the
	    // default handling.
	    case KeyEvent.KEYCODE_BACK:
		           keyword = "";
		           st = 1;
		           finish();
				   break;
           default:
        	   return super.onKeyDown(keyCode, event);
	    }
	    return true;
	}
	private void getDefaultPart() {
		// Defaults are read by index key and appended to the existing list. A new adapter is then
		// bound to the same list object.
		Map<String, String> map = DbUtils.querySharedPreferences("part_default_content",this, null);
	    for (int i = 0;i < map.size();i++) {
	    	partArrayList.add(map.get(String.valueOf(i)));
	    }
	    partAdapter = new MyAdapter(partArrayList,R.layout.kagu_listview_item,this);
	    partListView.setAdapter(partAdapter);	
	    partListView.setOnItemClickListener(this);
	}
	private class MyAdapter extends KaguAdapter{
		public MyAdapter(List<? extends Object> datas, int layoutId,Context context) {
			super(datas, layoutId, context);
		}
		/**
		 * Reuses recycled row views. Both branches set the background and text colour, because a
		 * recycled view keeps the styling of its previous row.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(layoutId, parent, false);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.item_1);
			tv.setTextSize(15);
			tv.setLineSpacing(1.0F,1.3F);
			tv.setText(partArrayList.get(pos));
			if (pos == position) {
				convertView.setBackgroundResource(R.drawable.part_clicked_back);
				tv.setTextColor(getResources().getColor(R.color.blue));
			} else {
				convertView.setBackgroundResource(R.color.backColor);
				tv.setTextColor(getResources().getColor(R.color.black));
			}
	        return convertView;	
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True when the last visible row reaches the item count, which includes the footer; e.g.
		// first 10, visible 8, total 18 gives true.
		if (firstVisibleItem + visibleItemCount >= totalItemCount)
			isNeedLoadingItem = true;
		else
			isNeedLoadingItem = false;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Waits until scrolling has stopped, so a fling past the end asks for one page only.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isNeedLoadingItem) {
			loadRemnantListItem();
		}
	}
	private void loadRemnantListItem() {
			if (!StringUtils.isEmpty(keyword)) {
				    // st is advanced before the check. With total 45, st goes 1→21→41 and each
				    // loads, then 61 exceeds 45 and returns.
				    st += 20;
				    if (st > total) {
				    	return;
				    }
				    loadingListItem.setVisibility(View.VISIBLE);
				    // Scrolls to the last data row so the footer row is visible while the page
				    // loads.
				    partListView.setSelection(partArrayList.size()-1);
					ParkTask myTask = new ParkTask(KaguPartActivity.this,st);
					try {
						myTask.execute(new String[]{"http://203.0.113.11/tage","channel="
				    			+Constant.PART_CHANNEL+"&mode="+1+"&n="+
				    			20+"&q="+URLEncoder.encode(keyword,"gbk")+"&uid="+clientid+
				    			"&st=" + st});
					} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
					}
			}
	}
	private class MyPartReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
		    waitDialog.cancel();
		    loadingListItem.setVisibility(View.GONE);
		    // The task echoes st back; a missing st counts as a first page and a missing total as
		    // zero results.
		    st = intent.getIntExtra("st",1);
		    total = intent.getIntExtra("total", 0);
		    List<String> temp = intent.getStringArrayListExtra("partArrayList");
		    if (temp.isEmpty()) {
		    	showToast(KaguPartActivity.this,R.string.no_resources,Toast.LENGTH_SHORT);
		    }
		    else {
		    	// A first page replaces the list, while later pages are appended to it.
		    	if (st == 1) {
		    		partArrayList.clear();
		    	}
		        partArrayList.addAll(temp);
		    } 
		    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        m.hideSoftInputFromWindow(collectEdit.getWindowToken(), 0); 
	        // Clears the saved-row memory, since indexes now point at new text, then calls
	        // onResume to redraw the list and return to the top after a first page.
	        isSave = false;
		    KaguPartActivity.this.onResume();
	    }
    }
    private class MyDefaultPartReceiver extends BroadcastReceiver {
    	@SuppressWarnings("unchecked")
		@Override
    	public void onReceive(Context context, Intent intent) {
    		waitDialog.cancel();
    		// Rebuilds the list from the cached defaults. Constant._isNeedRefresh is cleared only
    		// when something loaded, so an empty result is fetched again next time the activity is
    		// created.
    		partArrayList.clear();
    		getDefaultPart();
    		if (partArrayList.isEmpty()) {
    			showToast(KaguPartActivity.this,R.string.no_resources,Toast.LENGTH_SHORT);
            } else {
                Constant._isNeedRefresh = false;
            }
    	}
    }
}
