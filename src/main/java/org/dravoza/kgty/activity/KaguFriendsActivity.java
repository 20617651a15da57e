/*
 * Lets the user pick contacts, or single phone numbers of contacts, from a friends list or from
 * contact groups, and returns the picks to the caller as the activity result. onCreate loads
 * contact ids and groups on a worker thread, then posts to LoadDataHandle, which builds the
 * friends page on the main thread and applies any preselected contacts from the intent. The
 * title-bar button swaps between the friends and groups layouts with setContentView. Both pages
 * feed the shared selectPhonesList, which the sure buttons put into the result intent. Tapping a
 * friend opens a nickname and birthday editor, and tapping a group opens a dialog to manage,
 * rename or delete it, with group changes run by ModfiyGroupInfoTask; contacts are cached by id in
 * Constant._allContact.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.dravoza.kgty.R;
import org.dravoza.kgty.adapter.KaguAdapter;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.AbstractContactAccessor;
import org.dravoza.kgty.contact.vo.Contact;
import org.dravoza.kgty.contact.vo.ContactList;
import org.dravoza.kgty.contact.vo.Group;
import org.dravoza.kgty.task.ModfiyContactInfoTask;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.StringUtils;

public class KaguFriendsActivity extends KaguActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Created in onCreate before the loader thread starts, so the thread can always post to it;
	 * its handleMessage builds the first page.
	 */
	private LoadDataHandle handle;
	private ListView friendList,groupList;
	private AbstractContactAccessor contactAccessor;
	private ContentResolver cr;
	private MyFriendsAdapter myFriendsAdapter;
	private MyGroupAdapter myGroupAdapter;
	/**
	 * Contact ids loaded once at start; the friends adapter's rows are these Long ids, each
	 * resolved to a Contact through Constant._allContact when drawn.
	 */
	private List<Long> allContactIds;
	/**
	 * The one selection shared by both pages and every picker dialog. Entries may be clones
	 * carrying a chosen default phone, so one contact can appear once per picked number; removals
	 * go through List.remove and so match with Contact's equals.
	 */
	private List<Contact> selectPhonesList;
	/**
	 * Group list the group adapter starts with; an empty group search replaces both this field and
	 * the adapter's data with a fresh load.
	 */
	private List<Group> allGroup;
	/**
	 * Toggled by the select-all button: true after a pass that selected every contact, false after
	 * the following press.
	 */
	private boolean ischecked = false;
	/**
	 * Built once in init and reused by ModfiyGroupInfoTask as its progress dialog for rename and
	 * delete.
	 */
	private AlertDialog waittingDialog;
	private View loadDataView;
	private ImageView sureButton,selectAll;
	private EditText editSearchText;
	private ViewGroup friendsBottom;
	/**
	 * Which layout is showing; it decides what the title button switches to and what an item click
	 * means.
	 */
	private boolean isFriendsPage=true;
	// 是否从首页跳转过来
	private boolean isFromHome = false;
	private ImageView titleBarReturnView,titleBarChageToGroups,sure_group,add_botton;
	private TextView titleBarTextView;
	private EditText search_friend_edit;
	private Dialog allDialog;
	/**
	 * Index into the group adapter, i.e. the clicked list position minus one for the header row.
	 */
	private int selectedItemPosition;
	private Group selectGroup;
	private ContactList tmpList;
	/**
	 * 1 while the birthday field has focus, 0 otherwise; CreateDatePickerDialog only opens the
	 * picker when it is 1.
	 */
	private int birthdayFocusState;
	private DatePickerDialog.OnDateSetListener datePickListener;
	private EditText nick_name_edit,birthday_edit;
	private ImageView dialogSure,dialogCancle;
	/**
	 * Friends-list row last tapped; the birthday dialog's sure handler reads the contact id again
	 * from this position.
	 */
	private int selectedLinkManPositon;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity with the shared CollectionActivity instance.
		CollectionActivity.getInstance().addActivity(this);
		// Must come before init, because window features can only be requested before content is
		// set and init calls setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		init();

		handle = new LoadDataHandle();
		// Contact and group queries run off the main thread; the adapters are only built here and
		// get attached to list views later in the handler on the main thread.
		new Thread() {
			public void run() {
				allContactIds = contactAccessor.getAllContactIds(cr);
				myFriendsAdapter = new MyFriendsAdapter(allContactIds,
						R.layout.kagu_phones_list_item, KaguFriendsActivity.this);
				allGroup = contactAccessor.loadGroups(cr);
			    myGroupAdapter= new MyGroupAdapter(allGroup,
						R.layout.kagu_phones_group_item, KaguFriendsActivity.this);
				// An empty message is enough: it only signals that both adapters now exist.
				handle.obtainMessage().sendToTarget();
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The adapter stays null until the loader thread finishes. Group counts are queried in
		// getView, so a refresh shows membership changes made elsewhere, e.g. in the group manage
		// activity.
		if(myGroupAdapter!=null)myGroupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the friends page and the groups page confirm through this branch.
		case R.id.sure:
		case R.id.group_sure:
			// 将选中的联系人存入到intent中返回
			Intent data = new Intent();
			// The whole selection list goes in as the single element of a raw list, the same shape
			// getIntentInfo reads element 0 from.
			ArrayList list = new ArrayList() ;  
			list.add(selectPhonesList);
			data.putParcelableArrayListExtra("selectPhoneList", list);

			setResult(RESULT_OK, data);
			finish();
			//	清空数据
			selectPhonesList.clear();

			break;
		case R.id.selectAll:
			// The selection is cleared first. On the first press every contact id is fetched again
			// (not the filtered rows), and on the next press the selection simply stays empty; the
			// refresh then redraws the checkboxes from the selection.
			selectPhonesList.clear();
			if (ischecked == false) {
				showSelectPhonesDialog(
						contactAccessor.getAllContactIds(cr));
				ischecked = true;
			} else if (ischecked == true) {
				ischecked = false;
			}
			myFriendsAdapter.notifyDataSetChanged();
			break;
		// The add button exists only in the groups layout.
		case R.id.add_group:
			buildDialog().show();
			break;
		case R.id.title_home_button:
			// Hides the keyboard through the friends search field's window token before closing;
			// that field is looked up in initFriendsPage.
			InputMethodManager inputManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editSearchText.getWindowToken(), 0);
			finish();
			
			break;	
		case R.id.title_function_button:
			// Each switch rebuilds the whole page with setContentView.
			if(isFriendsPage){
				initGroupsPage();
			}else{
				initFriendsPage();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(isFriendsPage){
			selectedLinkManPositon = position;
			
			// Friends rows hold Long contact ids, so getItem gives the id directly.
			updateBirthdayDialog((Long)myFriendsAdapter.getItem(position));
		}else{
			// Position 0 is the ungrouped header, so adapter index is position minus one, e.g. a
			// tap on row 3 opens group 2; a header tap opens nothing.
			selectedItemPosition = position-1;
			if(position!=0){
				groupManageDialog();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 当intent中带有phonesList,则更新列表的状态为勾选状态. 并对特殊界面进行处理
	 */
	private void getIntentInfo() {
		Intent it = getIntent();
		// The caller sends already selected contacts as a list whose first element is itself a
		// List<Contact>.
		List<Parcelable> parcelableList = it.getParcelableArrayListExtra("phonesList");
		// intent中传递过来的已选联系人
		if(parcelableList!=null&&parcelableList.size()>0&&parcelableList.get(0)!=null){
			// Unchecked cast; the adapter refresh then checks those rows, since getView matches
			// selected ids.
			selectPhonesList.addAll((List<Contact>)parcelableList.get(0));
			myFriendsAdapter.notifyDataSetChanged();
		}
		// Read after the page is built, because it hides friendsBottom, which initFriendsPage
		// looks up.
		isFromHome = it.getBooleanExtra("isFromHome", false);
		// 如果是从首页跳过来的，则隐藏下面的按钮和顶部的切换框
		if (isFromHome) {
			friendsBottom.setVisibility(View.GONE);
			titleBarChageToGroups.setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		setContentView(R.layout.kagu_friends_linkman_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tage_title_bar);
		
		// Title views live in the custom title bar, which setContentView does not replace, so they
		// are looked up only once.
		if(titleBarTextView==null){
			titleBarTextView = (TextView) getWindow().findViewById(R.id.title_text_view);
			titleBarReturnView=(ImageView)getWindow().findViewById(R.id.title_home_button);
			titleBarChageToGroups=(ImageView)getWindow().findViewById(R.id.title_function_button);
		}
		
		cr = getContentResolver();
		contactAccessor = AbstractContactAccessor.getInstance();

		selectPhonesList = new ArrayList<Contact>();
		
		// The loading view's second child is its text label.
		loadDataView = (ViewGroup) findViewById(R.id.loadAlert);
		((TextView)(((ViewGroup)loadDataView).getChildAt(1))).setText("正在同步联系人......");
		loadDataView.setVisibility(View.VISIBLE);
		
		// The dialog is shown once so its window exists, given the search progress layout, then
		// dismissed; ModfiyGroupInfoTask later finds R.id.search_text in it and shows it again.
		waittingDialog = new AlertDialog.Builder(KaguFriendsActivity.this).show();
		waittingDialog.setContentView(R.layout.kagu_dialog_search);
		waittingDialog.dismiss();
	}
	
	/**
	 * 
	 * 初始化联系人列表界面
	 */
	private void initFriendsPage() {
		isFriendsPage = true;
		// Setting the layout again drops all old views, so every view and listener below is looked
		// up and attached anew; the adapter object is kept, so its filtered data survives a page
		// switch.
		setContentView(R.layout.kagu_friends_linkman_activity);
		titleBarChageToGroups.setImageResource(R.drawable.title_change_group_selector);
		titleBarReturnView.setOnClickListener(this);
		titleBarChageToGroups.setOnClickListener(this);
		titleBarTextView.setText(R.string.title_friend);
		// 初始化layout
		friendList = (ListView) findViewById(R.id.linkmanList);
		friendsBottom = (ViewGroup) findViewById(R.id.friendsBottom);
		friendList.setAdapter(myFriendsAdapter);
		loadDataView.setVisibility(View.GONE);
		friendList.setVisibility(View.VISIBLE);
		selectedLinkManPositon = 0;
		friendList.setLongClickable(true);
		friendList.setOnItemClickListener(this);

		editSearchText = (EditText) findViewById(R.id.edit_search_text);
		// Each search edit triggers a filter of the friends adapter once the text has changed.
		editSearchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				onSearchTextChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int end,
					int newText) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int newText) {
			}
		});

		sureButton = (ImageView) findViewById(R.id.sure);
		sureButton.setOnClickListener(this);

		selectAll = (ImageView) findViewById(R.id.selectAll);
		selectAll.setOnClickListener(this);
	}
	
	/**
	 * 初始化群组界面
	 */
	private void initGroupsPage() {
		isFriendsPage =false;
		setContentView(R.layout.kagu_groups_activity);
		titleBarChageToGroups.setImageResource(R.drawable.title_change_friends);
		titleBarTextView.setText("群组");
		sure_group = (ImageView) findViewById(R.id.group_sure);
		sure_group.setOnClickListener(this);

		add_botton = (ImageView) findViewById(R.id.add_group);
		add_botton.setOnClickListener(this);

		// One Dialog per groups-page build, shared by the manage, rename, delete and add dialogs,
		// each of which swaps in its own content view.
		allDialog = new Dialog(this, R.style.myDialog);
		search_friend_edit = (EditText) findViewById(R.id.editSearchText);
		// Group search edits re-filter the group adapter through onSearchTextChanged1.
		search_friend_edit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				onSearchTextChanged1();
			}

			public void beforeTextChanged(CharSequence s, int start, int end,
					int newText) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int newText) {
			}
		});

		groupList = (ListView) findViewById(R.id.groupList);
		//生成头部view
		View headView = LayoutInflater.from(this).inflate(R.layout.kagu_phones_group_item, null);
		CheckBox cb=(CheckBox) headView.findViewById(R.id.groupCheckBox);
		cb.setVisibility(View.INVISIBLE);
		TextView tv=(TextView) headView.findViewById(R.id.grouptext);
		
		// Count is the row count from loadAddress minus queryContactsOutGroup, e.g. 50 rows and 30
		// gives 20; it stays 0 when the cursor is null or empty.
		int count  = 0;
		// 统计未分组的联系人数量
		Cursor cursor = contactAccessor.loadAddress(cr);
		if(cursor!=null&&cursor.moveToFirst()){
			count = cursor.getCount()-contactAccessor.queryContactsOutGroup(cr);
			cursor.close();
		}
		
		tv.setText("未分组("+count+")");
		
		// Added before setAdapter, which older Android ListView versions require for header views.
		groupList.addHeaderView(headView);
		groupList.setAdapter(myGroupAdapter);
		
		groupList.setLongClickable(true);
		groupList.setOnItemClickListener(this);
	}
	
	private void updateBirthdayDialog(long id){
		// Negative ids open no dialog.
		if(id>=0){
		
		// The dialog is shown before its content is set, and the views below are looked up in the
		// inflated view.
		final Dialog nickDialog = new Dialog(this, R.style.myDialog);
		nickDialog.show();
		View groupView = LayoutInflater.from(this).inflate(R.layout.kagu_friends_nickname_dialog, null);
		nickDialog.setContentView(groupView);
		
		//初始化dialog信息
		nick_name_edit = (EditText)groupView.findViewById(R.id.edit_nick_name);
		dialogSure = (ImageView) groupView.findViewById(R.id.friends_dialog_sure);
		dialogCancle = (ImageView) groupView.findViewById(R.id.friends_dialog_cancle);
		birthday_edit = (EditText)groupView.findViewById(R.id.edit_birthday);

		// 初始化数据
		Contact contact = Constant._allContact.get(id);
		
		nick_name_edit.setText(contact.getNickName());
		
		// Birthdays are stored as epoch milliseconds in a string and shown as year-month-day in
		// the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if(!TextUtils.isEmpty(contact.getBirthday())){
			String showStr = sdf.format(Long.parseLong(contact.getBirthday()));
			birthday_edit.setText(showStr);
		} 
		
		//當生日框獲得焦點時對生日賦值
		if (birthday_edit.hasFocus()) {
			CreateDatePickerDialog();
		}
		birthday_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Records focus gained or lost, then calls CreateDatePickerDialog, which opens the
				// picker only on gain.
				if (!birthday_edit.hasFocus()) {
					birthdayFocusState = 0;
				} else {
					birthdayFocusState = 1;
				}
				CreateDatePickerDialog();
			}
		});
		
		//当点击确定按钮时
		dialogSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String nickName=nick_name_edit.getText().toString();
				String birthday=birthday_edit.getText().toString();
				
				// Looks the id up again by the stored row position rather than using the method's
				// id parameter.
				long id = (Long)myFriendsAdapter.getItem(selectedLinkManPositon);
				
				
				Contact contact =Constant._allContact.get(id);
				
				contact.setNickName(nickName);
				// The typed date text is converted by StringUtils.formatDate before the cached
				// contact is updated, so the list shows the new values at once.
				contact.setBirthday(StringUtils.formatDate(birthday));
				Constant._allContact.addContact(id, contact);
				
				myFriendsAdapter.notifyDataSetChanged();

				//更新数据
				ModfiyContactInfoTask task = new ModfiyContactInfoTask(cr,
						nickName, birthday, id,KaguFriendsActivity.this);
				task.execute("");

				nickDialog.cancel();
			}
		});

		// 点击取消按钮时关闭对话框
		dialogCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nickDialog.cancel();
			}
		});
		
		}
	}

	private void CreateDatePickerDialog() {
		// The picker always starts at today's date in the Chinese locale's calendar.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DAY_OF_MONTH);

		datePickListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// After a date is picked the field is disabled, so it can no longer be typed into.
				birthday_edit.setEnabled(false);
				// 如果小于10，就在月份或者日前前面拼接"0"
				int mon = monthOfYear + 1;
				int da = dayOfMonth;
				String month = String.valueOf(mon);
				String day = String.valueOf(da);
				if (mon < 10) {
					month = "0" + mon;
				}
				if (da < 10) {
					day = "0" + da;
				}
				birthday_edit.setText(new StringBuilder().append(year)
						.append("-").append(month).append("-").append(day));
			}
		};
		// The listener is rebuilt on each call, but the picker only opens while the field holds
		// focus.
		if (birthdayFocusState == 1) {
			new DatePickerDialog(KaguFriendsActivity.this, datePickListener,
					year, month, date).show();
		}
	}

	private void groupManageDialog() {
		// Shown before setContentView, as in the other shared-dialog builders.
		allDialog.show();
		View groupManageView = LayoutInflater.from(this).inflate(R.layout.kagu_friends_manage_group_dialog, null);
		allDialog.setContentView(groupManageView);
		// 初始化布局
		selectGroup = (Group) myGroupAdapter.getItem(selectedItemPosition);
		
		final ImageView mtv = (ImageView) groupManageView.findViewById(R.id.group_manage);
		mtv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the selected group to the manage screen and closes this dialog.
				Intent it = new Intent(KaguFriendsActivity.this,KaguFriendsManageActivity.class);
				// 将选中的分组跳转到群组管理界面。
				it.putExtra("group", selectGroup);
				startKaguActivity(it);
				allDialog.cancel();
			}
		});
		
		// Rename and delete reuse allDialog, replacing this menu's content.
		final ImageView rtv = (ImageView) groupManageView.findViewById(R.id.group_rename);
		rtv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buildRenameDialog();
			}
		});
		
		final ImageView dtv = (ImageView) groupManageView.findViewById(R.id.group_delete);
		dtv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buildDeleteDialog(KaguFriendsActivity.this);
			}
		});
	}
	
	// 装载重命名的dialog
	private Dialog buildRenameDialog() {
		// Replaces the manage menu in allDialog with the rename form, prefilled with the current
		// title.
		final View groupView = LayoutInflater.from(this).inflate(R.layout.kagu_friends_group_dialog, null);
		allDialog.show();
		allDialog.setContentView(groupView);
		// These fields are shared with the birthday dialog; this call rebinds them to the rename
		// buttons.
		dialogSure = (ImageView) groupView.findViewById(R.id.rename_dialog_sure);
		dialogCancle = (ImageView) groupView.findViewById(R.id.rename_dialog_cancle);
		EditText ed=(EditText) groupView.findViewById(R.id.group);
		ed.setText(selectGroup.getGroupTitle());
		
		// 点击对话框的确定按钮
		dialogSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edit = (EditText) groupView.findViewById(R.id.group);
				String groupName = edit.getText().toString();
				// The task's onPreExecute closes allDialog and shows the progress dialog before
				// the rename runs.
				ModfiyGroupInfoTask mgt = new ModfiyGroupInfoTask(ModfiyGroupInfoTask.RENAME_GROUP);
				mgt.execute(groupName);
				hideSoftInput(edit);
				
			}
		});
		// 点击对话框的取消按钮
		dialogCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allDialog.cancel();
			}
		});
		return allDialog;
	}

	// 删除指定分组
	private Dialog buildDeleteDialog(Context c) {
		View groupView = LayoutInflater.from(this).inflate(R.layout.kagu_friends_delete_dialog, null);
		allDialog.show();
		allDialog.setContentView(groupView);
		
		ImageView deleteSure = (ImageView) groupView.findViewById(R.id.delete_dialog_sure);
		ImageView deleteCancle = (ImageView) groupView.findViewById(R.id.delete_dialog_cancle);
		
		// 点击对话框的确定按钮
		deleteSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete works on selectGroup alone; the empty string only satisfies
				// doInBackground's read of params[0].
				ModfiyGroupInfoTask mgt = new ModfiyGroupInfoTask(ModfiyGroupInfoTask.DELETE_GROUP);
				mgt.execute("");
			}
		});
		// 点击对话框的取消按钮
		deleteCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allDialog.cancel();
			}
		});
		return allDialog;
	}

	// 新建分组的dialog
	private Dialog buildDialog() {
		// Opens the create-group form in the shared allDialog.
		final View groupView = LayoutInflater.from(this).inflate(R.layout.kagu_friends_add_group, null);
		allDialog.show();
		allDialog.setContentView(groupView);
		
		ImageView addSure = (ImageView) groupView.findViewById(R.id.add_dialog_sure);
		ImageView addCancle = (ImageView) groupView.findViewById(R.id.add_dialog_cancle);

		// 点击对话框的确定按钮
		addSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edit = (EditText) groupView.findViewById(R.id.group);
				String groupName = edit.getText().toString();
				// For create, onPreExecute only closes allDialog and shows no progress text.
				ModfiyGroupInfoTask mgt = new ModfiyGroupInfoTask(ModfiyGroupInfoTask.CREATE_GROUP);
				mgt.execute(groupName);
				hideSoftInput(edit);
			}
		});
		// 点击对话框的取消按钮
		addCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allDialog.cancel();
			}
		});
		return allDialog;
	}

	/**
	 * 联系人选择多个手机号码
	 * 
	 * @return
	 */
	private ContactList showSelectPhonesDialog(Contact contact) {
		// Lists every phone of one contact with multi-choice rows; each tap is handled by
		// MyItemListener, which adds or removes a per-number clone.
		ListView listView = new ListView(this);

		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, contact
						.getPhone());
		listView.setAdapter(aAdapter);
		tmpList = new ContactList();
		listView.setOnItemClickListener(new MyItemListener(contact));
		new AlertDialog.Builder(this).setTitle(contact.getDisplayName()).setView(
				listView).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		return tmpList;
	}

	/**
	 * 选中全部联系人，有多个手机号码的联系人弹出号码选择列表
	 */
	private void showSelectPhonesDialog(List<Long> list) {
		// A null or empty id list does nothing, not even open the dialog.
		if(list==null||list.size()==0){
			return;
		}
		final List<String> tmpStrList = new ArrayList<String>();
		// 进行循环，找出所有联系人信息
		for (Long id : list) {
			Contact contact = Constant._allContact.get(id);
			if(contact==null){
				contact =contactAccessor.loadAllContactInfoById(id,cr);
			}
			
			// 如果电话号码数目大于1，存储联系人信息和电话号码信息到temp字符串
			if (contact.getPhone().size() > 1) {
				for(String phone:contact.getPhone()) {
					tmpStrList.add(contact.getDisplayName()+":"+phone);
				}
				
			}else{
				selectPhonesList.add(contact);
			}
			Constant._allContact.addContact(id,contact);
		}

		// The number picker opens even when no contact had several numbers, with an empty list.
		ListView listView = new ListView(this);
		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, tmpStrList);
		listView.setAdapter(aAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				CheckedTextView cv = (CheckedTextView) view;
				// The row text is split back into name and phone, and isExist finds the cached
				// contact by that pair.
				String[] tmp=cv.getText().toString().split(":");
				String name = tmp[0];
				String phone = tmp[1];
				Contact contact = Constant._allContact.isExist(phone, name);
				// a copy per chosen number, as MyItemListener makes: the cached contact stays as it is
				try {
					contact = (Contact) contact.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				contact.setDefaultPhone(phone.trim());
				// Toggles the row's check mark by hand and adds or removes the matching per-number
				// clone.
				if (cv.isChecked()) {
					cv.setChecked(false);
					selectPhonesList.remove(contact);
				} else {
					cv.setChecked(true);
					selectPhonesList.add(contact);
				}
			}
		});

		// 弹出AlertDialog对话框，显示多号码列表
		new AlertDialog.Builder(this).setTitle("选择手机号").setView(
				listView).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Redraws the friends list so the checkboxes match the new selection.
						myFriendsAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 实现搜索框的内容变化时实时刷新列表
	 */
	protected void onSearchTextChanged() {
		// 获取输入搜索框中的字符串内容
		myFriendsAdapter.doFilter(editSearchText.getText().toString());
	}

	/**
	 * Filters the group list by the group search field's text.
	 */
	protected void onSearchTextChanged1() {
		// 获取输入搜索框中的字符串内容
		myGroupAdapter.doFilter(search_friend_edit.getText().toString());
	}

	/**
	 * 联系人列表项的Holder
	 * 
	 */
	static final class ContactListItemCache {
		public TextView nameView;
		public TextView phoneView;
		public TextView nickNameView;
		public TextView brithdayView;

		public CheckBox phoneCheckBox;

		public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
		public CharArrayBuffer phoneBuffer = new CharArrayBuffer(128);
		public CharArrayBuffer nickNameBuffer = new CharArrayBuffer(128);

		public CheckedTextView phoneCheckBox1;
	}
	
	/**
	 * 组的辅助类
	 *
	 */
	static final class GroupListItemCache {
		public TextView nameView;
		public TextView groupCheckBox;

		public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
	}
	
	/**
	 * 选择或取消联系人的某个手机号码
	 * 
	 * 
	 */
	private final class MyItemListener implements AdapterView.OnItemClickListener {
		/**
		 * The contact whose numbers the dialog lists; each tap clones it.
		 */
		private Contact contact;

		public MyItemListener(Contact contact) {
			this.contact = contact;
		}

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			CheckedTextView tv = (CheckedTextView) view;
			// Each row's text is one phone number of the contact.
			String phone = tv.getText().toString().trim();

			Contact c = null;
			try {
				// Cloned so the cached contact keeps its default phone and each chosen number is
				// its own entry.
				c = (Contact) contact.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			c.setDefaultPhone(phone);
			try {
				if (tv.isChecked()) {
					tv.setChecked(false);
					selectPhonesList.remove(c);
				} else {
					tv.setChecked(true);
					selectPhonesList.add(c);
				}
			} catch (Exception e) {
			}
		}
	}
	
	static class ViewHolder{
		/**
		 * Friends row views: name, phone list, birthday and nickname, in that order, as getView
		 * fills them.
		 */
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		
		CheckBox phoneCheckBox;
	}
	
	/**
	 * 异步重命名、删除或新建分组
	 *
	 */
	private class ModfiyGroupInfoTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * One of RENAME_GROUP, DELETE_GROUP or CREATE_GROUP, fixed at construction.
		 */
		private int type;
		private String name;
		/**
		 * Set in the background for create only, then read on the main thread in onPostExecute.
		 */
		private Group newGroup;
		private static final int RENAME_GROUP=1;
		private static final int DELETE_GROUP=2;
		private static final int CREATE_GROUP=3;
		
		public ModfiyGroupInfoTask(int type) {
			this.type=type;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// execute must pass at least one argument; delete passes an empty string.
			name=params[0];
			boolean result=false;
			switch (type) {
			case RENAME_GROUP:
				result = contactAccessor.updateGroupName(String
						.valueOf(selectGroup.getGroupId()),name, cr);
				break;
			case DELETE_GROUP:
				result = contactAccessor.deleteCroup(String
						.valueOf(selectGroup.getGroupId()), cr);
				break;
			case CREATE_GROUP:
				newGroup = contactAccessor.createGroup(name, cr);
				if(newGroup!=null){
					// Create succeeds only when the accessor returns the new group.
					result=true;
				}
				break;

			default:
				break;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed on every outcome; for create it was never shown.
			waittingDialog.dismiss();
			// A failed change leaves the lists untouched and shows no message.
			if (result) {
				switch (type) {
				case RENAME_GROUP:
					// Only the in-memory group object is renamed; the adapter refresh shows it.
					selectGroup.setGroupTitle(name);
					myGroupAdapter.notifyDataSetChanged();
					Toast.makeText(KaguFriendsActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					break;
				case DELETE_GROUP:
					// selectGroup is cleared after removal. A new group must be chosen through
					// groupManageDialog before another rename or delete. The list shown is
					// filtered again, as it may be a search's copy rather than allGroup.
					allGroup.remove(selectGroup);
					selectGroup=null;
					onSearchTextChanged1();
					Toast.makeText(KaguFriendsActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					break;
				case CREATE_GROUP:
					// The new group is appended to allGroup and shown after the refresh.
					allGroup.add(newGroup);
					myGroupAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				myGroupAdapter.notifyDataSetChanged();
			}
		}
		
		
		@Override
		protected void onPreExecute() {
			// Closes whichever form is in allDialog and puts a progress text into the reused
			// progress dialog.
			allDialog.cancel();
			switch (type) {
			case RENAME_GROUP:
				((TextView)waittingDialog.findViewById(R.id.search_text)).setText("正在修改......");
				waittingDialog.show();
				
				break;
			case DELETE_GROUP:
				((TextView)waittingDialog.findViewById(R.id.search_text)).setText("正在删除......");
				waittingDialog.show();
				
				break;
			default:
				break;
			}
		}
	}
	
	private class LoadDataHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread once the loader thread is done. The friends page must be
			// built first, because getIntentInfo notifies its adapter and hides friendsBottom.
			myGroupAdapter.notifyDataSetChanged();
			initFriendsPage();
			getIntentInfo();
		}
	}
	
	/**
	 * 组的适配器
	 *
	 */
	private class MyGroupAdapter extends KaguAdapter{
		public MyGroupAdapter(List<? extends Object> datas, int layoutId,
				Context context) {
			super(datas, layoutId, context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused, so every field below is set again on each bind.
				convertView = LayoutInflater.from(context).inflate(layoutId, null);
			}

			final Group g = (Group)datas.get(position);
			final TextView tv = (TextView) convertView.findViewById(R.id.grouptext);
			// Label is the title plus a member count queried from the accessor on each bind, e.g.
			// a title with 4 members shows its title followed by "(4)".
			tv.setText(g.getGroupTitle()+"("+contactAccessor.queryContactsCountByGroup(g.getGroupId(), cr)+")");
			
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.groupCheckBox);
			// Reset because recycled rows keep old check state; the tag carries the group id for
			// the click handler.
			cb.setChecked(false);
			cb.setTag(g.getGroupId());
			cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v instanceof CheckBox) {
						CheckBox cb = (CheckBox) v;
						long groupId=(Long)cb.getTag();
						// Checking adds every member, freshly loaded, to the selection; unchecking
						// removes freshly loaded copies, which match only through Contact's
						// equals.
						List<Long> ids = contactAccessor.getContactListByGroup(cr, groupId);
						if (cb.isChecked()) {
							for(Long id:ids) {
								selectPhonesList.add(contactAccessor.loadAllContactInfoById(id, cr));
							}
							return;
						}
						for(Long id:ids) {
							selectPhonesList.remove(contactAccessor.loadAllContactInfoById(id, cr));
						}
					}
				}
			});
			return convertView;
		}
		
		public void doFilter(String filter) {
			// An empty filter reloads every group from the accessor; allGroup is that list again.
			if(TextUtils.isEmpty(filter)){
				datas=allGroup=contactAccessor.loadGroups(cr);
			}else{
				List<Group> groups = new ArrayList<Group>();
				try {
					// 按分组查询，除去已经删除的组别
					final String selection = ContactsContract.Groups.DELETED + " = 0 AND "+ContactsContract.Groups.TITLE+" like ?";
					Cursor cursor = cr.query(ContactsContract.Groups.CONTENT_URI,
							new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE }, selection,
							new String[] { "%" + filter + "%" },
							null);
					if (cursor != null && cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							do {
								Group g = new Group();
								g.setGroupId(cursor.getLong(0));
								g.setGroupTitle(cursor.getString(1));
								// Also stores a pinyin form of the title built by
								// AndroidUtils.cn2Spell.
								g.setPingyingTitle(AndroidUtils.cn2Spell(cursor.getString(1)));
								groups.add(g);
							} while (cursor.moveToNext());
						}
						cursor.close();
					}
					
					
				} catch (Exception e) {
					// On a query error the shown list is whatever was gathered before the error,
					// possibly empty.
					e.printStackTrace();
				}
				
				datas = groups;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 联系人列表的适配器
	 *
	 */
	private class MyFriendsAdapter extends KaguAdapter{
		public MyFriendsAdapter(List<? extends Object> datas, int layoutId,
				Context context) {
			super(datas, layoutId, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's views are cached in a ViewHolder kept in the view's tag, so they are
			// looked up only on inflate.
			ViewHolder cache; 
			if (convertView == null) {
				convertView = LayoutInflater.from(KaguFriendsActivity.this).inflate(layoutId, null);
				cache = new ViewHolder();

				cache.tv1 = (TextView) convertView.findViewById(R.id.text1);
				cache.tv2 = (TextView) convertView.findViewById(R.id.text2);
				cache.tv3 = (TextView) convertView.findViewById(R.id.text3);
				cache.tv4 = (TextView) convertView.findViewById(R.id.text4);

				cache.phoneCheckBox = (CheckBox) convertView.findViewById(R.id.phoneCheckBox);

				// 如果来源于首页， 将选择框隐藏
				if (isFromHome) {
					cache.phoneCheckBox.setVisibility(View.GONE);
				}
				convertView.setTag(cache);
			} else {
				cache = (ViewHolder) convertView.getTag();
			}
			
			// Rows hold Long contact ids; any other object leaves the recycled view as it was.
			final Object id = datas.get(position);
			if(id instanceof Long){
				Contact contact = Constant._allContact.get(id);
				// On a cache miss the contact is loaded by id and cached for later binds.
				if(contact==null){
					contact =contactAccessor.loadAllContactInfoById((Long)id,cr);
					Constant._allContact.addContact((Long)id, contact);
				}
					
				cache.tv1.setText(contact.getDisplayName());
				cache.tv4.setText("昵称："+(contact.getNickName()==null?"":contact.getNickName()));
				
				// Phones are joined with commas and the last comma removed, so numbers p1 and p2
				// give the prefix followed by "p1,p2".
				StringBuffer sb=new StringBuffer("手机:");
				if(contact.getPhone()!=null){
					for(String phone:contact.getPhone()){
						sb.append(phone).append(",");
					}
					sb.delete(sb.length()-1, sb.length());
				}
				cache.tv2.setText(sb.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				cache.tv3.setText("生日："+(TextUtils.isEmpty(contact.getBirthday())?"无":sdf.format(Long.parseLong(contact.getBirthday()))));

				cache.phoneCheckBox.setTag(id);
				// Cleared on every bind, then set again below if the selection holds this contact.
				cache.phoneCheckBox.setChecked(false);
				cache.phoneCheckBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (v instanceof CheckBox) {
							CheckBox cb = (CheckBox) v;
							 Object id=cb.getTag();
							Contact c = Constant._allContact.get(id);
							if (cb.isChecked()) {
								// A contact with several numbers opens the number picker instead
								// of being added whole.
								if(c.getPhone().size()>1){
									showSelectPhonesDialog(c);
								}else{
									selectPhonesList.add(c);
								}
								return;
							}
							selectPhonesList.remove(c);
						}
					}
				});
				
				// Checked when any selected entry has this id, so a contact picked through one of
				// its numbers also shows as checked.
				for (Contact c : selectPhonesList) {
					if(c.getId()==((Long)id).longValue()){
						cache.phoneCheckBox.setChecked(true);
					}
				}
				
			}
			
			return convertView;
		}

		/**
		 * 过滤联系人列表，无匹配结果时显示全部联系人
		 * @param filter 过滤值
		 */
		public void doFilter(String filter) {
			// When the filter gives no ids, or null, every contact id is shown, so a search
			// without hits lists everyone.
			List<Long> list = contactAccessor.doFilter(cr,filter,0,"");
			if(list==null||list.size()==0){
				datas = contactAccessor.getAllContactIds(cr);
			}else{
				datas =list;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 按分组id升序排列
	 *
	 */
	protected class GroupComp implements Comparator<Group> {
		@Override
		public int compare(Group group1, Group group2) {  
			// The greater-than test unboxes both ids, while equality uses longValue, since == on
			// two Long objects compares references; ids 3 and 7 give -1.
			if (group1.getGroupId()
					> group2.getGroupId()) {
				return 1;// 第一个大于第二个
			} else if (group1.getGroupId().longValue() == group2.getGroupId().longValue()) {
				return 0;// 两者相同
			} else {
				return -1;// 第一个小于第二个
			}
		}

	}
}
