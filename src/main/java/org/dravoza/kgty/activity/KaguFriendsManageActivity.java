/*
 * Lets the user view the contacts of one group, remove ticked members, or switch to a list of the
 * contacts outside the group and add ticked ones. The group comes from the "group" intent extra.
 * Its member ids and the ids of all contacts outside it are loaded once in init. A single adapter
 * shows whichever list the mode picks, and willContactLsit collects the ticks. A confirm dialog
 * starts AddContactTask or DeleteContactTask in the background. Each task changes the group
 * through AbstractContactAccessor and then closes the activity.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dravoza.kgty.R;
import org.dravoza.kgty.adapter.KaguAdapter;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.AbstractContactAccessor;
import org.dravoza.kgty.contact.vo.Contact;
import org.dravoza.kgty.contact.vo.Group;
import org.dravoza.kgty.task.HttpTask;

public class KaguFriendsManageActivity extends KaguActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * True while "select all" is on. selectAndUnselect flips it, and any switch between the member
	 * and add modes resets it to false.
	 */
	private boolean ischecked = false;
	private boolean isAddContact = false;//是否处于增加组员状态
	
	private Group group;//当前操作的组
	/**
	 * Ids of the group's members as returned by getContactListByGroup. This is also the exclusion
	 * list in doFilter.
	 */
	private List<Long> contacts;
	/**
	 * All contact ids minus the group's members, so it never overlaps contacts when it is built.
	 */
	private List<Long> outGroupContacts;
	/**
	 * Ids ticked in the current mode, cleared when the mode switches. Both AddContactTask and
	 * DeleteContactTask act on this one list.
	 */
	private List<Long> willContactLsit;
	private GroupLinkmanAdapter manageAdapter;
	private AbstractContactAccessor contactAccessor;
	private ContentResolver cr;
	private EditText search_friend_edit;
	private ListView member;
	private ImageView sureBtn,addMember;
	private AlertDialog ad,waittingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_friends_manage_activity);
		getIntentInfo();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			showAlertDeleteMember();
			break;
		case R.id.selectAll:
			selectAndUnselect();
			break;
		// Enters add mode with the outside list. The ticks are cleared so ids chosen from the
		// member list are not added by mistake.
		case R.id.addMember:
			isAddContact = true;
			manageAdapter = new GroupLinkmanAdapter(outGroupContacts, R.layout.kagu_phones_list_item,this);
			member.setAdapter(manageAdapter);
			addMember.setVisibility(View.GONE);
			sureBtn.setImageResource(R.drawable.friends_surebtn_selector);
			ischecked = false;
			willContactLsit.clear();
			break;
		// In add mode the home button goes back to the member list and clears the ticks. Otherwise
		// it closes the screen.
		case R.id.title_home_button:
			if(isAddContact) {
				//取消增加成员
				isAddContact = false;
				manageAdapter = new GroupLinkmanAdapter(contacts, R.layout.kagu_phones_list_item,this);
				member.setAdapter(manageAdapter);
				addMember.setVisibility(View.VISIBLE);
				this.sureBtn.setImageResource(R.drawable.mycollect_delete__press_selector);
				ischecked = false;
				willContactLsit.clear();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long arg3) {
		// The checkbox is made non-clickable in getView, so a row tap is the only way to toggle
		// it. Its tag holds the contact id set in getView.
		CheckBox cb = (CheckBox) view.findViewById(R.id.phoneCheckBox);
		long id = (Long) cb.getTag();
		if(cb.isChecked()) {
			cb.setChecked(false);
			// The boxed id makes this call remove(Object), so the id itself is removed rather than
			// an index.
			willContactLsit.remove(id);
		} else {
			cb.setChecked(true);
			willContactLsit.add(id);
		}
	}
	
	
	private void getIntentInfo() {
		group = (Group) getIntent().getSerializableExtra("group");
	}
	
private void init() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tage_title_bar);	
		TextView title_bar_text_view = ((TextView)getWindow().findViewById(R.id.title_text_view));
		ImageView titleBarReturnView = ((ImageView)getWindow().findViewById(R.id.title_home_button));		
		titleBarReturnView.setOnClickListener(this);		
		search_friend_edit = (EditText)findViewById(R.id.edit_search_text);
		search_friend_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable edit) {
				// Add mode filters the contacts outside the group (type 2). Member mode filters
				// the group (type 1).
				if(isAddContact)//当前操作为增加成员
					manageAdapter.doFilter(search_friend_edit.getText().toString(),2);
				else 
					manageAdapter.doFilter(search_friend_edit.getText().toString(),1);
			}
		});
		
		cr = getContentResolver();
		contactAccessor = AbstractContactAccessor.getInstance();
		willContactLsit = new ArrayList<Long>();
		member = (ListView)findViewById(R.id.groupMemberList);
		title_bar_text_view.setText(group.getGroupTitle());
		contacts = new ArrayList<Long>();
		// The empty list made just above is replaced by the accessor's result.
		contacts = contactAccessor.getContactListByGroup(cr,group.getGroupId());
		manageAdapter = new GroupLinkmanAdapter(contacts, R.layout.kagu_phones_list_item,this);
		outGroupContacts = new ArrayList<Long>();//用于存放未在当前组中的成员
		outGroupContacts.addAll(contactAccessor.getAllContactIds(cr));
		// Example: all ids [1,2,3] with group [2] leaves [1,3] for add mode.
		outGroupContacts.removeAll(contacts);
		member.setAdapter(manageAdapter);
		sureBtn = (ImageView)findViewById(R.id.sure);
		sureBtn.setOnClickListener(this);
		ImageView selectAll = (ImageView)findViewById(R.id.selectAll);
		selectAll.setOnClickListener(this);
		member.setOnItemClickListener(this);
		addMember = (ImageView)findViewById(R.id.addMember);
		addMember.setOnClickListener(this);
		// The dialog is shown so setContentView and findViewById act on a built window, then
		// hidden. The tasks only need to show it later. DeleteContactTask relies on the text set
		// here, while AddContactTask overwrites it.
		waittingDialog = new AlertDialog.Builder(this).show();
		waittingDialog.setContentView(R.layout.kagu_dialog_search);
		((TextView)waittingDialog.findViewById(R.id.search_text)).setText("正在删除......");
		waittingDialog.dismiss();
	}
	
	/**
	 * One dialog serves both modes. isAddContact is read again on the positive click to choose
	 * which task runs.
	 */
	private void showAlertDeleteMember() {
		ad = new AlertDialog.Builder(this).show();
		ad.setContentView(R.layout.kagu_dialog_confirm);
		((TextView)ad.findViewById(R.id.dialog_title)).setText("温馨提示");
		TextView dialogContent = (TextView)ad.findViewById(R.id.dialog_content);
		if(isAddContact)
			dialogContent.setText("您确定增加选中的成员吗?");
		else 
			dialogContent.setText("您确定删除选中的成员吗?");
		ImageView dialogPositive = (ImageView)ad.findViewById(R.id.dialog_positive);
		dialogPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				if(isAddContact) {
					AddContactTask act = new AddContactTask();
					// The empty-string argument is not read by either doInBackground.
					act.execute(new String[]{""});
				} else {
					DeleteContactTask dct = new DeleteContactTask();
					dct.execute(new String[]{""});
				}
			}
		});
		ImageView dialogNegative = (ImageView)ad.findViewById(R.id.dialog_negative);
		dialogNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	
	
	/**
	 * Pressing once ticks every id of the current mode's full list, even when a search has
	 * narrowed the shown rows. Pressing again empties the ticks. Example: outside list [5,9] gives
	 * ticks [5,9], then [].
	 */
	private void selectAndUnselect() {
		willContactLsit.clear();
		if(!ischecked) {
			if(isAddContact)
				willContactLsit.addAll(outGroupContacts);
			else 
				willContactLsit.addAll(contacts);
			ischecked = true;
		} else {
			ischecked = false;
		}
		manageAdapter.notifyDataSetChanged();
	}
	
	private class GroupLinkmanAdapter extends KaguAdapter {
		public GroupLinkmanAdapter(List<? extends Object> datas, int layoutId,Context context) {
			super(datas, layoutId, context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder cache;
			// A recycled row reuses its ViewHolder from the view tag, so inflation and lookups
			// happen once per row view.
			if(convertView == null) {
				convertView = LayoutInflater.from(KaguFriendsManageActivity.this).inflate(this.layoutId,null);
				cache = new ViewHolder();
				cache.tv1 = (TextView)convertView.findViewById(R.id.text1);
				cache.tv2 = (TextView)convertView.findViewById(R.id.text2);
				cache.tv3 = (TextView)convertView.findViewById(R.id.text3);
				cache.tv4 = (TextView)convertView.findViewById(R.id.text4);
				cache.phoneCheckBox = (CheckBox)convertView.findViewById(R.id.phoneCheckBox);
				cache.phoneCheckBox.setClickable(false);
				convertView.setTag(cache);
			} else {
				cache = (ViewHolder)convertView.getTag();
			}
			Object o = datas.get(position);
			if(o instanceof Long) {
				Long id = (Long) o;
				// Contact details are cached in Constant._allContact. A miss loads them from the
				// contact provider and stores them.
				Contact contact = Constant._allContact.get(id);
				if(contact == null) {
					contact = contactAccessor.loadAllContactInfoById(id, cr);
					Constant._allContact.addContact(id, contact);
				}
				cache.tv1.setText(contact.getDisplayName());
				cache.tv4.setText("昵称："+(contact.getNickName() == null ? "":contact.getNickName()));
				// Builds "手机:" followed by the numbers joined by commas, and the trailing comma is
				// then deleted. Example: ["123","456"] gives "手机:123,456".
				StringBuffer sb = new StringBuffer("手机:");
				for(String phone : contact.getPhone()) {
					sb.append(phone).append(",");
				}
				sb.delete(sb.length()-1, sb.length());
				cache.tv2.setText(sb.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The birthday is parsed as epoch milliseconds and formatted as yyyy-MM-dd. An
				// empty birthday shows "无".
				String birthdayStr = TextUtils.isEmpty(contact.getBirthday())?
										"无":sdf.format(Long.parseLong(contact.getBirthday()));
				cache.tv3.setText("生日："+birthdayStr);
				cache.phoneCheckBox.setTag(id);
				// Recycled rows keep the old tick state, so it is reset and set again from
				// willContactLsit.
				cache.phoneCheckBox.setChecked(false);
				if(willContactLsit.contains(id))
					cache.phoneCheckBox.setChecked(true);
			}
			return convertView;
		}
		
		/**
		 * 过滤成员
		 * @param str 过滤关键字
		 * @param type 1:在当前组中过滤成员 2:未在当前组中的成员进行过滤
		 */
		public void doFilter(String str,int type) {
			List<Long> idList = null;
			Cursor cur;
			// Joins the group's ids into "a,b,c" for the SQL IN list. Both filter types exclude or
			// include these same ids.
			StringBuffer sb = new StringBuffer();
			for(Long id:contacts) {
				sb.append(id).append(",");
			}
			if(sb.length() > 0)
				sb.delete(sb.toString().length()-1, sb.toString().length());
			switch(type) {
			case 1://当前组
				// The search term is matched as a substring of data1 on any data row, with the
				// restriction on raw_contact_id.
				cur = cr.query(ContactsContract.Data.CONTENT_URI,new String[]{"raw_contact_id"},
						"data1 like ? AND raw_contact_id in ("+sb.toString()+")",new String[]{"%" + str + "%"},null);
				if(cur != null && cur.moveToFirst()) {
					idList = new ArrayList<Long>();
					// One contact can have several matching data rows. The set keeps each id once,
					// for example name and phone both matching gives a single id.
					Set<Long> idSet = new HashSet<Long>();
					do {
						idSet.add(cur.getLong(0));
					} while(cur.moveToNext());
					idList.addAll(idSet);
					cur.close();
				}
				break;
			case 2://非当前组
				cur = cr.query(ContactsContract.Data.CONTENT_URI,new String[]{"raw_contact_id"},
						"data1 like ? AND raw_contact_id not in ("+sb.toString()+")",new String[]{"%" + str + "%"},null);
				if(cur != null && cur.moveToFirst()) {
					idList = new ArrayList<Long>();
					Set<Long> idSet = new HashSet<Long>();
					do {
						idSet.add(cur.getLong(0));
					} while(cur.moveToNext());
					idList.addAll(idSet);
					cur.close();
				}
				break;
			}
			// With no matching rows or no cursor, the list is empty.
			if(idList == null || idList.size() == 0) {
				datas = new ArrayList<Long>();
			} else {
				// Only the shown list changes. contacts and outGroupContacts keep their full
				// contents.
				datas = idList;
			}
			notifyDataSetChanged();
		}
	}
	
	//增加成员
	private class AddContactTask extends HttpTask {
		@Override
		protected String doInBackground(String... param) {
			// This runs off the UI thread and reads the shared tick list directly. It always
			// returns "1", so onPostExecute always takes the success branch.
			contactAccessor.insertContactToGroup(String.valueOf(group.getGroupId()), willContactLsit, cr);
			return "1";
		}
		@Override
		protected void onPostExecute(String result) {
			waittingDialog.cancel();
			if("1".equals(result)) {
				// The in-memory lists are updated before the activity closes itself.
				contacts.addAll(willContactLsit);
				willContactLsit.clear();
				manageAdapter.notifyDataSetChanged();
				KaguFriendsManageActivity.this.finish();
				showToast(KaguFriendsManageActivity.this,"成功增加成员", Toast.LENGTH_SHORT);
			}
		}
		@Override
		protected void onPreExecute() {
			((TextView)waittingDialog.findViewById(R.id.search_text)).setText("正在添加......");
			waittingDialog.show();
		}
	}
	//删除成员
	private class DeleteContactTask extends HttpTask {
		@Override
		protected String doInBackground(String... param) {
			// This always returns "1", so the removal is always reported as a success.
			contactAccessor.deleteContactFromGroup(String.valueOf(group.getGroupId()), willContactLsit, cr);
			return "1";
		}
		@Override
		protected void onPostExecute(String result) {
			waittingDialog.cancel();
			if("1".equals(result)) {
				// finish only queues the close, so the list updates and the toast after it still
				// run.
				KaguFriendsManageActivity.this.finish();
				contacts.removeAll(willContactLsit);
				willContactLsit.clear();
				manageAdapter.notifyDataSetChanged();
				showToast(KaguFriendsManageActivity.this,"成功移除成员", Toast.LENGTH_SHORT);
			}
		}
		@Override
		protected void onPreExecute() {
			waittingDialog.show();
		}
	}
	
	/**
	 * Holds one row's views so getView skips repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView tv1,tv2,tv3,tv4;
		CheckBox phoneCheckBox;
	}
}
