/*
 * Screen for writing a text message or a multimedia message. The message has recipients, a body,
 * an optional subject and at most one shown attachment, which can be a gallery image, a camera
 * photo, a collected item, or an image or audio passed in by the launching intent. onCreate builds
 * the views in init, then getIntentInfo seeds the form from the intent, then the result receiver
 * is registered. The subject and attachment handlers share the isMMs counter, and sendMessage
 * reads it to choose between SMS and MMS. Recipients live in phonesList, which is rebuilt from the
 * recipient text before editing, picking or sending. sendMessage hands messageInfo and the
 * recipients to KaguMessageService, and MessageReceiver shows the outcome when that service
 * broadcasts its result.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dravoza.kgty.R;
import org.dravoza.kgty.adapter.KaguAdapter;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.AbstractContactAccessor;
import org.dravoza.kgty.contact.vo.Contact;
import org.dravoza.kgty.service.KaguMessageService;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.utils.UserCenterDBUtils;
import org.dravoza.kgty.vo.KaguJsons;
import org.dravoza.kgty.vo.MessageInfo;

/**
 * 短信界面
 */

public class KaguMessageActivity extends KaguActivity implements
		OnClickListener, OnItemClickListener, TextWatcher {

	/**
	 * Toolbar buttons. The six from nameBtn to graphBtn all play the same animation whenever an
	 * attachment preview is shown or removed.
	 */
	private ImageView nameBtn;
	private ImageView subjectBtn;
	private ImageView picBtn;
	private ImageView cameraBtn;
	private ImageView collectBtn;
	private ImageView graphBtn;
	private ImageView sendBtn;
	private ImageView searchBtn;
	private ImageView deleteSubjectBtn;
	private TextView wordNumView;
	private ImageView editPhones;

	private EditText smsContent;
	private EditText subject;
	private CheckBox addNameParams;
	private AutoCompleteTextView sendPhones;
	/**
	 * The recipient text up to its last comma, captured before each edit of sendPhones;
	 * onItemClick appends a chosen suggestion to it, so the fragment typed after the last comma is
	 * replaced.
	 */
	private StringBuilder phonesStrBuidler;
	private ImageView picAcc;
	private View popupWindowView;
	private View popupMenuWindowView;
	private WindowManager mWm;

	private String channel = ""; // 渠道号
	/**
	 * Local path or URI string of the attachment. It is set by readFile2Bitmap, the audio branch
	 * and the camera path, and cleared by delelteAccessories. checkMmsSize may point it at a
	 * compressed copy instead.
	 */
	private String filePath;
	/**
	 * Remote picture location from the intent's "picUrl" extra; sendMessage prefers it over
	 * filePath.
	 */
	private String fileUrl;
	private String audioName;
	/**
	 * Last thumbnail or scaled image built here; onDestroy recycles it.
	 */
	private Bitmap bitmap;
	private ProgressDialog waittingDialog;
	private MessageInfo messageInfo;// 短信对象
	/**
	 * Value returned by the attachment viewer; sendMessage sends it as the change content, or ""
	 * when null.
	 */
	private String changeWordContentStr;

	private EidtPhonesAdapter eidtPhonesAdapter;
	/**
	 * Current recipients. isExist matches named entries against it, EidtPhonesAdapter draws check
	 * marks from it, and MessageReceiver counts it on success.
	 */
	private List<Contact> phonesList;
	private AlertDialog editPhonesDialog;

	private static final String IMAGE_TYPE = "image/*";
	private static final String AUDIO_TYPE = "audio/*";
	/**
	 * MIME type of the attachment: IMAGE_TYPE or AUDIO_TYPE from the pickers, or whatever type the
	 * intent or the collect result carries.
	 */
	private String accType; // 附件类型
	private MyFriendsAdapter myFriendsAdapter;
	/**
	 * Request codes for startKaguActivityForResult; onActivityResult switches on them.
	 */
	private static final int IMAGE_ITEM = 0; // 相册
	private static final int CAMERA_ITEM = 1; // 相机
	private static final int SEARCH_PHONE = 2; // 选择手机
	private static final int SELECT_COLLECT = 3; // 精选收藏
	private static final int SHOW_ACC = 4; // 查看附件

	/**
	 * Counts what turns the message into MMS: one for the subject shown and one for the
	 * attachment shown. 0 means plain SMS. sendMessage sets the MMS flag from whether it is
	 * non-zero, and the toasts fire only when it crosses 0.
	 */
	private int isMMs;// 是否为彩信标记
	/**
	 * Initial cursor of the autocomplete adapter. onDestroy closes whatever cursor the adapter
	 * holds at that time.
	 */
	private Cursor allContactIdCursor; // 所有电话号码的Cursor
	private ContentResolver cr;
	private AbstractContactAccessor contactAccessor;

	private MessageReceiver messageReceiver;

	/**
	 * Template from the intent. Its id and path go into messageInfo, and the template is passed on
	 * to the attachment viewer.
	 */
	private KaguJsons temInfo;
	private String smsTxt;

	/**
	 * Image bytes from the intent. When filePath is empty, tapping the preview opens them through
	 * fileUrl.
	 */
	private byte[] imageByteFormHome;

	private DisplayMetrics dm;

	/**
	 * The order matters: init creates messageInfo, phonesList and the views that getIntentInfo
	 * fills, and the receiver registered last is released in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_message_activity);
		init();
		getIntentInfo();

		IntentFilter filter = new IntentFilter();
		// The send service broadcasts this action with a "result" extra, and MessageReceiver
		// handles it.
		filter.addAction("org.dravoza.kgty.action.action_mms_recvicer_data");
		messageReceiver = new MessageReceiver();
		registerReceiver(messageReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can time the visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Every id here had this activity set as its click listener in init.
		switch (v.getId()) {
		case R.id.searchBtn:
			searchPhonesFromConcant();
			break;
		// The field is parsed first so the dialog lists exactly the recipients the text currently
		// holds; checkSendPhonesInfo runs before the clear because it matches named entries
		// against the old list.
		case R.id.editPhones:
			List<Contact> set = checkSendPhonesInfo(sendPhones.getText()
					.toString());
			phonesList.clear();
			phonesList.addAll(set);
			createEditPhonesDialog();
			break;
		case R.id.deleteSubjectBtn:
			subject.setVisibility(View.GONE);
			deleteSubjectBtn.setVisibility(View.GONE);
			subject.setText("");

			// Removing the subject takes back its count; reaching 0 means no attachment is counted
			// either, so the message goes as SMS.
			isMMs--;
			if (isMMs == 0) {
				showToast(this, "正在转换为短信...", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.nameBtn:
			// With no template the placeholder is always inserted, since the length check applies
			// only when a template is given.
			addNameParams(smsContent, null);
			break;
		case R.id.subjectBtn:
			// A subject already shown is counted once.
			if (subject.getVisibility() == View.VISIBLE) {
				break;
			}
			subject.setVisibility(View.VISIBLE);
			deleteSubjectBtn.setVisibility(View.VISIBLE);
			// 由短信变成彩信
			if (isMMs == 0) {
				showToast(this, "正在转换为彩信...", Toast.LENGTH_SHORT);
			}
			isMMs++;
			break;
		case R.id.picBtn:
			startPhoto();
			break;
		case R.id.cameraBtn:
			startCamera();
			break;
		case R.id.collectBtn:
			Intent it1 = new Intent(this, KaguCollectActivity.class);
			// Asks the collection screen to return a selection, which the SELECT_COLLECT branch of
			// onActivityResult handles.
			it1.putExtra("isSelectAcc", true);
			startKaguActivityForResult(it1, SELECT_COLLECT);
			break;
		case R.id.graphBtn:
			// Inserts the user's nickname at the cursor: with text "Hi!", the cursor at 2 and
			// nickname "Bo", the result is "HiBo!".
			String content = smsContent.getText().toString();
			int pos = smsContent.getSelectionStart();
			String start = content.substring(0, pos);
			String end = content.substring(pos);
			content = start + Constant._userInfo.getNickName() + end;
			smsContent.setText(content);
			break;
		case R.id.picAcc:
			// A local attachment opens the viewer with its own type. Otherwise, image bytes from
			// the intent open the viewer on fileUrl as an image.
			if (!StringUtils.isEmpty(filePath)) {
				try {
					if (accType.equals(IMAGE_TYPE)) {
						// 查看图片
						showPicForFullScreen(filePath, IMAGE_TYPE);
					} else if (accType.equals(AUDIO_TYPE)) {
						// 查看音频文件
						showPicForFullScreen(filePath, AUDIO_TYPE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (imageByteFormHome != null
					&& imageByteFormHome.length > 0) {
				showPicForFullScreen(fileUrl, IMAGE_TYPE);
			}
			break;
		case R.id.title_home_button:
			// The keyboard is hidden before finishing so it does not stay over the previous
			// screen.
			hideSoftInput(smsContent);
			finish();
			break;
		case R.id.title_function_button:
			sendMessage();
			break;
		}
	}

	/**
	 * Runs when an autocomplete suggestion is chosen. bindView stored the contact id as the tag of
	 * the name view, and the contact comes from the shared cache, loaded and added to it on a
	 * miss. The contact joins phonesList and its formatted entry is appended to the prefix kept in
	 * phonesStrBuidler. For example, with "Ann<13812345678>,B" typed and Bo (13900001111) chosen,
	 * the field becomes "Ann<13812345678>,Bo<13900001111>," with the cursor moved to the end.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		TextView nameView = (TextView) view.findViewById(R.id.listtext1);
		long contactId = (Long) nameView.getTag();
		Contact contact = Constant._allContact.get(contactId);
		if (contact == null) {
			contact = contactAccessor.loadAllContactInfoById(contactId, cr);
			Constant._allContact.addContact(contactId, contact);
		}

		phonesList.add(contact);
		List<Contact> list = new ArrayList<Contact>();
		list.add(contact);
		phonesStrBuidler.append(parseSelectPhones(list)).append(",");
		sendPhones.setText(phonesStrBuidler.toString());
		Editable et = sendPhones.getEditableText();
		Selection.setSelection(et, et.length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing. Any accepted result clears the template id and change
		// content, so an earlier template no longer applies.
		if (resultCode == RESULT_OK) {
			if (messageInfo != null) {
				messageInfo.setTemId("");
				messageInfo.setChangeContent("");
			}

			// processingAccessories(Intent, String) sets accType to the type of the attachment it
			// is given; the camera's picture is an image. Other results keep the attachment's type.
			switch (requestCode) {
			case IMAGE_ITEM:
				processingAccessories(data, IMAGE_TYPE);
				break;
			case CAMERA_ITEM:
				accType = IMAGE_TYPE;
				processingAccessories(Constant.KAGU_CAMERA_FILEPATH);
				break;
			case SEARCH_PHONE:
				// Backing out of the picker returns no data and keeps the current recipients.
				if (data != null) {
					// The picker's result replaces phonesList; backing out keeps it.
					phonesList.clear();
					String str = "";
					List list = data
							.getParcelableArrayListExtra("selectPhoneList");
					if (list != null && list.size() != 0) {
						List<Contact> selectPhonesList = (List<Contact>) list.get(0);
						phonesList = new ArrayList<Contact>();
						phonesList.addAll(selectPhonesList);
						str = parseSelectPhones(phonesList);
					}
					sendPhones.setText(str);
				}
				break;
			case SELECT_COLLECT:
				// The collected text is appended to the body, and the item's data URI is attached
				// with the intent's MIME type. Nothing is attached when no URI is returned.
				String txt = data.getStringExtra("smsContent");
				smsContent.getText().append(
						StringUtils.isEmpty(txt) ? "" : txt);
				String type = data.getType();
				processingAccessories(data, type);
				break;
			case SHOW_ACC:
				// The viewer reports a deletion of the attachment. The preview is then removed,
				// the remote URL cleared and the attachment's count taken back.
				boolean isDelete = data.getBooleanExtra("isDelete", false);
				if (isDelete) {
					delelteAccessories(picAcc);
					fileUrl = "";
					isMMs--;
					if (isMMs == 0) {
						filePath = "";
						showToast(this, "正在转换为短信...", Toast.LENGTH_SHORT);
					}
				}
				// Read whether or not the attachment was deleted, so a missing extra leaves null.
				changeWordContentStr = data.getStringExtra("changeWordContent");
				break;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Strips a leading whitespace character. The deletion runs the watcher again, so "  hi"
		// ends as "hi".
		if (s.length() > 0
				&& String.valueOf(s.charAt(0)).matches("\\s")) {
			s.delete(0, 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter follows the MMS flag stored in messageInfo, which only sendMessage sets, not
		// the isMMs counter.
		if (!messageInfo.isMMS()) {
			wordNumView.setText("(" + s.length() + "/70)");
			// True when the text begins a new 70-character part: at 71 characters the toast says
			// 2 messages, and at 141 it says 3.
			if (s.length() % Constant.MESSAGE_CONTENT_MAX_WORDS == 1 && s.length() > Constant.MESSAGE_CONTENT_MAX_WORDS) {
				showToast(this, "一条短信70个字，将作为"
						+ String.valueOf((s.length() / Constant.MESSAGE_CONTENT_MAX_WORDS) + 1) + "条短信发送", Toast.LENGTH_SHORT);
			}
		}
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what this screen holds: the thumbnail, the receiver registered in onCreate and
		// the adapter's current cursor.
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		if (myFriendsAdapter != null) {
			Cursor cur = myFriendsAdapter.getCursor();
			if (cur != null) {
				cur.close();
				allContactIdCursor = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Dropping messageInfo before finishing discards the message on back.
			messageInfo = null;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up and wires all the views, starts the contact autocomplete and prepares the sending
	 * dialog. It must run before getIntentInfo, which writes into these views.
	 */
	private void init() {
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		cr = this.getContentResolver();
		contactAccessor = AbstractContactAccessor.getInstance();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tage_title_bar);
		((TextView) getWindow().findViewById(R.id.title_text_view))
				.setText("发消息");
		ImageView backHomeBtn = (ImageView) getWindow().findViewById(
				R.id.title_home_button);
		backHomeBtn.setOnClickListener(this);
		sendBtn = (ImageView) getWindow().findViewById(R.id.title_function_button);
		sendBtn.setImageResource(R.drawable.send_button_press_selector);
		sendBtn.setOnClickListener(this);

		nameBtn = (ImageView) findViewById(R.id.nameBtn);
		subjectBtn = (ImageView) findViewById(R.id.subjectBtn);
		picBtn = (ImageView) findViewById(R.id.picBtn);
		cameraBtn = (ImageView) findViewById(R.id.cameraBtn);
		collectBtn = (ImageView) findViewById(R.id.collectBtn);
		graphBtn = (ImageView) findViewById(R.id.graphBtn);
		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		deleteSubjectBtn = (ImageView) findViewById(R.id.deleteSubjectBtn);
		editPhones = (ImageView) findViewById(R.id.editPhones);

		nameBtn.setOnClickListener(this);
		subjectBtn.setOnClickListener(this);
		picBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		graphBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		deleteSubjectBtn.setOnClickListener(this);
		editPhones.setOnClickListener(this);

		wordNumView = (TextView) findViewById(R.id.wordNumView);
		wordNumView.getBackground().setAlpha(150);
		wordNumView.setText("(0/70)");
		subject = (EditText) findViewById(R.id.subject);

		smsContent = (EditText) findViewById(R.id.smsContent);
		smsContent.addTextChangedListener(KaguMessageActivity.this);

		sendPhones = (AutoCompleteTextView) findViewById(R.id.sendPhones);
		// Cursor over all contacts; it backs the suggestions until the first filter query replaces
		// it.
		allContactIdCursor = contactAccessor.loadAddress(cr);
		myFriendsAdapter = new MyFriendsAdapter(this,
				R.layout.kagu_simle_item2, allContactIdCursor);
		sendPhones.setAdapter(myFriendsAdapter);
		sendPhones.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The edit-recipients button is shown only while the field has text.
				if (s.length() > 0) {
					editPhones.setVisibility(View.VISIBLE);
				} else {
					editPhones.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The entries the field holds before this change, up to its last comma: a chosen
				// suggestion is appended to them in onItemClick.
				phonesStrBuidler.setLength(0);
				// For "Ann<13812345678>,B" the prefix is "Ann<13812345678>,". With no comma,
				// lastIndexOf gives -1, so the prefix is empty.
				phonesStrBuidler.append(s, 0, s.toString().lastIndexOf(",") + 1);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		// Suggestions start after a single character.
		sendPhones.setThreshold(1);
		// Created before getIntentInfo appends to sendPhones, since that append fires
		// beforeTextChanged, which writes into this builder.
		phonesStrBuidler = new StringBuilder();
		sendPhones.setOnItemClickListener(this);

		picAcc = (ImageView) findViewById(R.id.picAcc);
		picAcc.setOnClickListener(this);
		popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.pic_acc_window, null);
		popupWindowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicAccWindowMenu(mWm);
			}
		});

		phonesList = new ArrayList<Contact>();

		messageInfo = new MessageInfo();
		waittingDialog = new ProgressDialog(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.kagu_dialog_search, null);
		((TextView) view.findViewById(R.id.search_text)).setText("发送中......");
		// Showing the dialog once creates its window so the content view can be swapped in. It is
		// then hidden until sendMessage shows it.
		waittingDialog.show();
		waittingDialog.getWindow().setContentView(view);
		waittingDialog.cancel();
		mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Copies the launching intent's extras into the form: the remote picture, template, channel,
	 * body, audio name, attachment type and preselected recipients.
	 */
	private void getIntentInfo() {
		Intent externalIntent = getIntent();
		fileUrl = externalIntent.getStringExtra("picUrl");
		temInfo = (KaguJsons) externalIntent.getSerializableExtra("temInfo");
		channel = StringUtils.isEmpty(externalIntent.getStringExtra("channel")) ? ""
				: externalIntent.getStringExtra("channel");
		smsTxt = externalIntent.getStringExtra("smsTxt");
		audioName = externalIntent.getStringExtra("audioName");
		smsContent.setText(smsTxt);
		// An intent without a type keeps the current accType, which is still unset on first
		// launch.
		accType = StringUtils.isEmpty(externalIntent.getType()) ? accType
				: externalIntent.getType();
		imageByteFormHome = externalIntent.getByteArrayExtra("imageByteFormHome");
		// An image passed as bytes gets a thumbnail and counts as an attachment. The intent's own
		// data URI is still processed next and replaces it if present.
		if (imageByteFormHome != null && imageByteFormHome.length > 0) {
			accType = IMAGE_TYPE;
			processingAccessories(imageByteFormHome);
		}
		// Does nothing unless the intent carries a data URI.
		processingAccessories(externalIntent, accType);
		List list = externalIntent.getParcelableArrayListExtra("selectPhoneList");
		// Preselected recipients arrive as the first element of this list, as in the SEARCH_PHONE
		// result.
		if (list != null && list.size() != 0) {
			phonesList.addAll((List<Contact>) list.get(0));
		}
		// append rather than setText, so the change passes through the sendPhones watcher like
		// typed text.
		sendPhones.append(parseSelectPhones(phonesList));
	}

	/**
	 * 根据附件类型处理返回的附件
	 */
	private void processingAccessories(Intent data, String type) {
		// Taken before the preview changes, so replacing an existing attachment does not raise
		// isMMs twice.
		boolean attached = picAcc.getVisibility() == View.VISIBLE;
		Uri uri = data.getData();
		if (uri != null) {
			accType = type;
			try {
				Bitmap tmpBt = null;
				// 读取附件
				if (type.equals(IMAGE_TYPE)) {
					// The image is read twice: tmpBt is recycled below, so the preview uses its
					// own separate decode.
					tmpBt = readFile2Bitmap(uri);
					picAcc.setImageBitmap(FileUtils
							.getRoundedCornerBitmap(readFile2Bitmap(uri)));
				} else if (type.equals(AUDIO_TYPE)) {
					// For audio, filePath is the picked URI itself and the preview is a fixed ring
					// icon.
					filePath = uri.toString();// 在audio中选择录音文件后选择录音文件的uri地址
					tmpBt = BitmapFactory.decodeResource(getResources(),
							R.drawable.blog_ring_icon);
					picAcc.setImageBitmap(FileUtils
							.getRoundedCornerBitmap(tmpBt));
				}
				if(tmpBt!=null && !tmpBt.isRecycled()){
					tmpBt.recycle();
				}
				picAcc.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						KaguMessageActivity.this, R.anim.scale_translate);
				nameBtn.startAnimation(animation);
				subjectBtn.startAnimation(animation);
				picBtn.startAnimation(animation);
				cameraBtn.startAnimation(animation);
				collectBtn.startAnimation(animation);
				graphBtn.startAnimation(animation);

				// The toast appears only when the message crosses from SMS to MMS.
				if (isMMs == 0) {
					showToast(KaguMessageActivity.this, "正在转换为彩信...",
							Toast.LENGTH_SHORT);
				}
				// An attachment that replaces the one shown is not counted again.
				if (!attached) {
					isMMs++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the preview from raw image bytes: a thumbnail decoded at 40, scaled to a 32dp square
	 * and kept in bitmap. filePath is left unchanged.
	 */
	private void processingAccessories(byte[] imageByte){
		boolean attached = picAcc.getVisibility() == View.VISIBLE;
		Bitmap tmpBitmap = FileUtils.getThumBitmap(imageByte, 40.0F);
		bitmap = FileUtils.zoomImage(tmpBitmap, AndroidUtils.dip2px(this, 32.0F),
				  AndroidUtils.dip2px(this, 32.0F));
		if(!tmpBitmap.isRecycled()){
			tmpBitmap.recycle();
		}
		picAcc.setVisibility(ImageView.VISIBLE);
		picAcc.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap));
		Animation animation = AnimationUtils.loadAnimation(
				KaguMessageActivity.this, R.anim.scale_translate);
		nameBtn.startAnimation(animation);
		subjectBtn.startAnimation(animation);
		picBtn.startAnimation(animation);
		cameraBtn.startAnimation(animation);
		collectBtn.startAnimation(animation);
		graphBtn.startAnimation(animation);
		if (isMMs == 0) {
			showToast(KaguMessageActivity.this, "正在转换为彩信...",
					Toast.LENGTH_SHORT);
		}
		// An attachment that replaces the one shown is not counted again.
		if (!attached) {
			isMMs++;
		}
	}

	/**
	 * Resolves the URI to a file path stored in filePath as a side effect, then returns a
	 * 32dp-square thumbnail of that file. Non-content URIs are used as they are. For content URIs
	 * the Media.DATA column gives the path, and an empty result keeps the previous filePath.
	 */
	private Bitmap readFile2Bitmap(Uri uri) {
		if (!uri.toString().startsWith("content://")) {
			filePath = uri.toString();
		} else {
			Cursor c = getContentResolver().query(uri, null, null, null, null);
			if (c != null && c.getCount()>0) {
				c.moveToFirst();
				// 读取文件路径
				filePath = c.getString(c.getColumnIndex(Media.DATA));
				c.close();
			}
		}
		
		Bitmap tempBitmap = FileUtils.getThumBitmap(filePath, 40.0F);
		Bitmap newBitmap = FileUtils.zoomImage(tempBitmap, AndroidUtils.dip2px(this, 32.0F),
	  				  AndroidUtils.dip2px(this, 32.0F));
		if(!tempBitmap.isRecycled()){
			tempBitmap.recycle();
		}
		return newBitmap;
	}

	/**
	 * Attaches the image at a file path, used for the camera's fixed output file. An empty path
	 * does nothing.
	 */
	private void processingAccessories(String firlPath) {
		boolean attached = picAcc.getVisibility() == View.VISIBLE;
		if (!StringUtils.isEmpty(firlPath)) {
			try {
				filePath = firlPath;
				Bitmap tempBitmap = FileUtils.getThumBitmap(filePath, 40.0F);
				bitmap = FileUtils.getRoundedCornerBitmap(FileUtils.zoomImage(tempBitmap, AndroidUtils.dip2px(this, 32.0F),
		  				  AndroidUtils.dip2px(this, 32.0F)));
				if(!tempBitmap.isRecycled()){
					tempBitmap.recycle();
				}
				picAcc.setImageBitmap(bitmap);
				picAcc.setVisibility(ImageView.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						KaguMessageActivity.this, R.anim.scale_translate);
				nameBtn.startAnimation(animation);
				subjectBtn.startAnimation(animation);
				picBtn.startAnimation(animation);
				cameraBtn.startAnimation(animation);
				collectBtn.startAnimation(animation);
				graphBtn.startAnimation(animation);

				if (isMMs == 0) {
					showToast(KaguMessageActivity.this, "正在转换为彩信...",
							Toast.LENGTH_SHORT);
				}
				// An attachment that replaces the one shown is not counted again.
				if (!attached) {
					isMMs++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides the preview, recycles its drawing cache, clears filePath and plays the reverse
	 * animation. Callers adjust isMMs and fileUrl themselves.
	 */
	private void delelteAccessories(ImageView accessView) {
		accessView.setVisibility(View.GONE);

		Bitmap bt = accessView.getDrawingCache();
		if (bt != null && !bt.isRecycled()) {
			bt.recycle();
		}
		filePath = null;
		Animation animation = AnimationUtils.loadAnimation(
				KaguMessageActivity.this, R.anim.scale_translate_1);
		nameBtn.startAnimation(animation);
		subjectBtn.startAnimation(animation);
		picBtn.startAnimation(animation);
		cameraBtn.startAnimation(animation);
		collectBtn.startAnimation(animation);
		graphBtn.startAnimation(animation);
	}

	/**
	 * Opens the attachment viewer with everything it needs to show or rebuild the message; its
	 * answer returns as SHOW_ACC.
	 */
	private void showPicForFullScreen(String file_path, String accType) {
		Intent it = new Intent(KaguMessageActivity.this, KaguAccActivity.class);
		it.putExtra("filePath", file_path);
		it.putExtra("channel", channel);
		it.putExtra("temInfo", temInfo);
		it.putExtra("audioName", audioName);
		it.putExtra("accType", accType);
		it.putExtra("smsTxt", smsTxt);
		startKaguActivityForResult(it, SHOW_ACC);
	}

	private void sendMessage() {
		// Recipients are taken from the field at send time; an empty parse stops here with a
		// toast.
		List<Contact> set = checkSendPhonesInfo(sendPhones.getText()
				.toString());
		phonesList.clear();
		phonesList.addAll(set);
		if (phonesList == null || phonesList.size() == 0) {
			showToast(KaguMessageActivity.this, "请输入要发送的有效联系人",
					Toast.LENGTH_SHORT);
		} else {
			messageInfo.setChangeContent(changeWordContentStr == null ? ""
					: changeWordContentStr);

			messageInfo.setSmsContent(smsContent.getText().toString());

			messageInfo
					.setSubject("".equals(subject.getText().toString()) ? "咔咕彩信"
							: subject.getText().toString());

			// A remote fileUrl takes precedence over a local file. Only the local file is
			// size-checked. With neither, no file goes, whatever an earlier send carried.
			messageInfo.setFileUrlOrName("");
			if (!StringUtils.isEmpty(fileUrl)) {
				messageInfo.setFileUrlOrName(fileUrl);
			} else if (!StringUtils.isEmpty(filePath)) {
				// 检查文件大小是否超过彩信的最大值
				if (!checkMmsSize()) {
					showToast(this, R.string.pass_mms_deflaut_size,
							Toast.LENGTH_SHORT);
					return;
				}
				messageInfo.setFileUrlOrName(filePath);
			}

			// The template's id, or "" when it is null, and its path are sent; without a template
			// the earlier values stay in messageInfo.
			if (temInfo != null) {
				messageInfo.setTemId(temInfo.getId() == null ? "" : temInfo
						.getId());
				messageInfo.setConfigPath(temInfo.getPath());
			}
			messageInfo.setUserInfo(Constant._userInfo);
			// A channel equal to the home channel number is sent as "101"; any other channel goes
			// unchanged.
			messageInfo
					.setChannel(String.valueOf(Constant.HOME_CHANNEL)
							.equals(channel) ? "101"
							: channel);
			messageInfo.setAccType(accType);
			// Any counted subject or attachment makes the message MMS.
			if (isMMs == 0) {
				messageInfo.setMMS(false);
			} else {
				messageInfo.setMMS(true);
			}

			// The dialog stays up until MessageReceiver hears the result.
			waittingDialog.show();
			ArrayList list = new ArrayList();
			// The recipients travel as the single element of a list.
			list.add(phonesList);
			Intent it = new Intent(KaguMessageActivity.this,
					KaguMessageService.class);
			it.putExtra("messageInfo", messageInfo);
			it.putParcelableArrayListExtra("phonesList", list);
			startKaguService(it);
		}
	}

	/**
	 * Inserts "[姓名变量]" at the cursor and moves the cursor to the end. With a template, the
	 * insertion is refused when the new length would reach the template limit: the tag is 6
	 * characters, so 14 characters against a limit of 20 gives 20 >= 20, and it is refused.
	 */
	private void addNameParams(EditText ed, KaguJsons tem) {
		String content = ed.getText().toString();
		// 如果超过
		if ((tem != null && (content.length() + "[姓名变量]".length()) >= Integer
				.parseInt(tem.getWlim()))) {
			showToast(this, "只能输入" + tem.getWlim() + "个字", Toast.LENGTH_SHORT);
			addNameParams.setChecked(false);
		} else { // 不会超过
			int pos = ed.getSelectionStart();
			String start = content.substring(0, pos);
			String end = content.substring(pos);
			content = start + "[姓名变量]" + end;
			ed.setText(content);
			Editable etext = ed.getText();
			pos = etext.length();
			Selection.setSelection(etext, pos);
		}
	}

	/**
	 * 校验短信发送手机号码格式
	 * 
	 * @param phonesStr
	 * @return
	 */
	private List<Contact> checkSendPhonesInfo(String phonesStr) {
		List<Contact> tmpPhonesSet = new ArrayList<Contact>();
		if (!StringUtils.isEmpty(phonesStr)) {
			int start;
			int end;
			// 不为空
			if (phonesStr.indexOf(",") < 0) {
				// 不带逗号
				if (phonesStr
						.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$")) {
					if (phonesStr.length() > Constant.MOBILE_NUMBER) {
						phonesStr = phonesStr.substring(phonesStr.length() - Constant.MOBILE_NUMBER,
								phonesStr.length());
					}
					Contact contact = new Contact();
					List<String> tmpList = new ArrayList<String>();
					tmpList.add(phonesStr);
					contact.setPhone(tmpList);
					contact.setDefaultPhone(phonesStr);
					contact.setDisplayName("<未知>");
					tmpPhonesSet.add(contact);
					return tmpPhonesSet;
				} else {
					start = phonesStr.indexOf("<");
					end = phonesStr.indexOf(">");
					// 带<>格式
					if (start > 0 && end > 0) {
						String name = phonesStr.substring(0, start);
						String phone = phonesStr.substring(start + 1, end);
						Contact c = isExist(phone, name);
						if (c != null) {
							tmpPhonesSet.add(c);
							return tmpPhonesSet;
						}
					}
				}
			}

			// 带逗号
			String[] phonesStrArr = phonesStr.split(",");
			for (int i = 0; i < phonesStrArr.length; i++) {
				if (phonesStrArr[i].matches("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$")) {
					if (phonesStrArr[i].length() > Constant.MOBILE_NUMBER) {
						phonesStrArr[i] = phonesStrArr[i]
								.substring(phonesStrArr[i].length() - Constant.MOBILE_NUMBER,
										phonesStrArr[i].length());
					}
					Contact contact = new Contact();
					contact.setDisplayName("<未知>");
					List<String> tmpList = new ArrayList<String>();
					contact.setDefaultPhone(phonesStrArr[i]);
					tmpList.add(phonesStrArr[i]);
					contact.setPhone(tmpList);
					tmpPhonesSet.add(contact);
				} else {
					start = phonesStrArr[i].indexOf("<");
					end = phonesStrArr[i].indexOf(">");
					if (start > 0 && end > 0) {
						String name = phonesStrArr[i].substring(0, start);
						String phone = phonesStrArr[i].substring(start + 1,
								end);
						Contact c = isExist(phone, name);
						if (c != null) {
							tmpPhonesSet.add(c);
						}
					}
				}
			}
		}
		return tmpPhonesSet;
	}

	/**
	 * 选择照片
	 */
	private void startPhoto() {
		// The chosen image's URI comes back as IMAGE_ITEM.
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		startKaguActivityForResult(it, IMAGE_ITEM);
	}

	/**
	 * 调用系统相机
	 */
	private void startCamera() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to this fixed file, which the CAMERA_ITEM result reads back; a
		// later photo overwrites it.
		Uri accessory_uri = Uri.fromFile(new File(Constant.KAGU_CAMERA_FILEPATH));
		it.putExtra(MediaStore.EXTRA_OUTPUT, accessory_uri);
		it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startKaguActivityForResult(it, CAMERA_ITEM);
	}

	/**
	 * 菜单界面
	 * 
	 * @param mWm
	 */
	private void showPicAccWindowMenu(WindowManager mWm) {
		// A 50-pixel-high window pinned to the top of the screen.
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.height = 50;
		mParams.gravity = Gravity.TOP;
		mParams.x = 0;
		mParams.y = 0;
		mWm.addView(popupMenuWindowView, mParams);
	}

	private void searchPhonesFromConcant() {
		// Sends the current parsed recipients so the picker can start from them.
		List<Contact> set = checkSendPhonesInfo(sendPhones.getText().toString());
		phonesList.clear();
		phonesList.addAll(set);
		ArrayList list = new ArrayList();
		list.add(phonesList);
		Intent it = new Intent(KaguMessageActivity.this,
				KaguFriendsActivity.class);
		it.putParcelableArrayListExtra("phonesList", list);
		startKaguActivityForResult(it, SEARCH_PHONE);
	}

	/**
	 * 将联系人列表拼接为以逗号分隔的字符串
	 * 
	 * @param selectPhonesList
	 * @return
	 */
	private String parseSelectPhones(List<Contact> selectPhonesList) {
		StringBuilder res = new StringBuilder();
		if (selectPhonesList == null || selectPhonesList.size() == 0) {	
		} else if (selectPhonesList != null && selectPhonesList.size() > 0) {
			for (int i = 0; i < selectPhonesList.size(); i++) {
				Contact contact = selectPhonesList.get(i);
				String displayName = contact.getDisplayName();
				String phone = contact.getDefaultPhone();
				String temp = "";
				if (phone.length() > Constant.MOBILE_NUMBER) {
					temp = phone.substring(phone.length() - Constant.MOBILE_NUMBER, phone.length());
				} else {
					temp = phone;
				}

				if (temp
						.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$")) {
					// 格式如 姓名<手机号>
					if (displayName.equals("<未知>")) {
						res.append(",");
						res.append(phone);
					} else {
						res.append(",");
						res.append(displayName);
						res.append("<");
						res.append(phone);
						res.append(">");
					}
				}
			}
			res.delete(0, 1);
		}
		return res.toString();
	}

	/**
	 * Lists the current recipients with check boxes. The adapter gets a copy of the list, so rows
	 * stay in place while taps add contacts to or remove them from phonesList. Confirming writes
	 * the remaining recipients back to the field.
	 */
	private void createEditPhonesDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.message_editphones_list_dialog, null);
		ListView editPhonesList = (ListView) view
				.findViewById(R.id.editPhonesList);
		editPhonesList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.phoneCheckBox);
				Contact contact = (Contact) adapter
						.getItemAtPosition(position);
				if (cb.isChecked()) {
					cb.setChecked(false);
					phonesList.remove(contact);
				} else {
					cb.setChecked(true);
					phonesList.add(contact);
				}

			}
		});
		ImageView dialogSure = (ImageView) view.findViewById(R.id.dialog_sure);
		dialogSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editPhonesDialog.dismiss();
				sendPhones.setText(parseSelectPhones(phonesList));
			}
		});

		List<Contact> tmpList = new ArrayList<Contact>();
		tmpList.addAll(phonesList);
		eidtPhonesAdapter = new EidtPhonesAdapter(tmpList,
				R.layout.kagu_phones_list_item, this);
		editPhonesList.setAdapter(eidtPhonesAdapter);
		editPhonesDialog = new AlertDialog.Builder(this).show();
		editPhonesDialog.setContentView(view);
	}

	/**
	 * Estimates the message size in kilobytes, counting two bytes per character with integer
	 * division, so 300 characters gives 600/1024 = 0. An attachment over MMS_MAX_SIZE is first
	 * scaled to 320x480 and saved as 50% JPEG over the camera file, and filePath then points
	 * there. True when text plus attachment fit the limit.
	 */
	private boolean checkMmsSize() {
		int content_size = 0;
		int accessory_size = 0;
		if (smsContent != null) {
			// 每个汉字是两个字节的计算方式
			content_size = (smsContent.getText().toString().length() * 2) / 1024;
		}
		if (subject != null) {
			content_size += (subject.getText().toString().length() * 2) / 1024;
		}
		if (!StringUtils.isEmpty(filePath)) {
			File f = new File(filePath);
			accessory_size = (int) f.length() / 1024;

			// 如果文件超过70k
			if (accessory_size > Constant.MMS_MAX_SIZE) {
				bitmap = Bitmap.createScaledBitmap(
						BitmapFactory.decodeFile(filePath), 320, 480, false);
				try {
					FileOutputStream os = new FileOutputStream(
							Constant.KAGU_CAMERA_FILEPATH);
					// 压缩50%的质量
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				filePath = Constant.KAGU_CAMERA_FILEPATH;
			}
			// 重新计算文件大小
			File f1 = new File(filePath);
			accessory_size = (int) f1.length() / 1024;
		}

		return content_size + accessory_size <= Constant.MMS_MAX_SIZE;
	}

	/**
	 * First contact in phonesList whose name is equal and whose default phone contains the given
	 * number; empty input gives null.
	 */
	private Contact isExist(String phone, String name) {
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
			for (Iterator<Contact> iterator = phonesList.iterator(); iterator
					.hasNext();) {
				Contact c = iterator.next();
				if (c.getDisplayName().equals(name)
						&& c.getDefaultPhone().contains(phone)) {
					return c;
				}
			}
		}
		return null;
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every result closes the sending dialog; results other than "0", "1" and "2" show
			// nothing else.
			waittingDialog.cancel();
			String result = intent.getStringExtra("result");
			if ("0".equals(result)) {
				//发送成功，更新触点数据库的发送数目
				new UserCenterDBUtils(KaguMessageActivity.this).querysendsms(Constant._userInfo.getId(), phonesList.size());
				showToast(KaguMessageActivity.this, "发送成功",
						Toast.LENGTH_SHORT);
			} else if ("1".equals(result)) {
				showToast(KaguMessageActivity.this, "发送失败",
						Toast.LENGTH_SHORT);
			} else if ("2".equals(result)) {
				showToast(
						KaguMessageActivity.this,
						"您当前的余额不足，请及时下载PC咔咕（www.download.example）完成充值哦，手机咔咕和PC咔咕账户是互通的.",
						Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Rows of the recipient-edit dialog. A row is bound as checked while its contact is in
	 * phonesList; all listed contacts start selected.
	 */
	private class EidtPhonesAdapter extends KaguAdapter {
		public EidtPhonesAdapter(List<? extends Object> datas, int layoutId,
				Context context) {
			super(datas, layoutId, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(layoutId,
						parent, false);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.text2);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.text3);
				viewHolder.phoneCheckBox = (CheckBox) convertView
						.findViewById(R.id.phoneCheckBox);
				// The box is not clickable, so taps reach the list's item listener, which toggles
				// it.
				viewHolder.phoneCheckBox.setClickable(false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Contact contact = (Contact) datas.get(position);
			// Checked while the contact is still among the recipients, so a recycled row shows its
			// own state.
			viewHolder.phoneCheckBox.setChecked(phonesList.contains(contact));
			String displayName = contact.getDisplayName();
			String phone = contact.getDefaultPhone();
			viewHolder.tv1.setText(displayName);
			viewHolder.tv2.setText("手机： " + phone);
			return convertView;
		}
	}

	/**
	 * Autocomplete adapter over contact rows. Each row shows a name and all the contact's numbers,
	 * and the contact id is tagged on the name view for onItemClick.
	 */
	private class MyFriendsAdapter extends ResourceCursorAdapter {
		public MyFriendsAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Long id = cursor.getLong(cursor
					.getColumnIndex(Phone.CONTACT_ID));

			// Read from the shared cache; unlike onItemClick, a contact loaded here on a miss is
			// not added to it.
			Contact contact = Constant._allContact.get(id);
			if (contact == null) {
				contact = contactAccessor.loadAllContactInfoById(id, cr);
			}

			ContactListItemCache cache = (ContactListItemCache) view.getTag();
			cache.nameView.setText(contact.getDisplayName());
			StringBuffer sb = new StringBuffer();

			if (contact.getPhone() != null) {
				for (String phone : contact.getPhone()) {
					sb.append(phone).append(",");
				}
				sb.delete(sb.toString().length() - 1, sb.toString().length());
			}

			cache.phoneView.setText(sb.toString());
			cache.nameView.setTag(id);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = super.newView(context, cursor, parent);
			final ContactListItemCache cache = new ContactListItemCache();
			cache.nameView = (TextView) view.findViewById(R.id.listtext1);
			cache.phoneView = (TextView) view.findViewById(R.id.listtext2);
			view.setTag(cache);
			return view;
		}

		/**
		 * 用户的查询联系人方法（自动提示功能调用）
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor cursor = null;
			String content = constraint.toString();
			if (TextUtils.isEmpty(content)) {
				cursor = null;
			} else {
				if(content.indexOf(",")>0){
					content = content.substring(content.lastIndexOf(",")+1);
				}
				Cursor cur1 = cr.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
						Phone.DATA + " like ?", new String[] { "%" + content + "%" }, null);
				if (cur1 != null) {
					if (cur1.moveToFirst()) {
						StringBuffer sb = new StringBuffer();
						do {
							sb.append(cur1.getString(0)).append(",");
						} while (cur1.moveToNext());
						sb.delete(sb.toString().length() - 1, sb.toString()
								.length());
						cur1.close();
						cursor = cr.query(RawContacts.CONTENT_URI, null, "deleted = 0 AND "
						+ RawContacts._ID + " in ("
						+ sb.toString() + ")", null, null);
						if (cursor != null) {
							return cursor;
						}
					}
				}
				cursor = getCursor();
			}
			return cursor;
		}
	}

	/**
	 * Per-row view references, kept in the view's tag so bindView skips lookups.
	 */
	static final class ContactListItemCache {
		public TextView nameView;
		public TextView phoneView;
		public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
		public CharArrayBuffer phoneBuffer = new CharArrayBuffer(128);
	}

	static class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		CheckBox phoneCheckBox;
	}

	private enum ImageType {
		GIF, JPG, PNG;
	}
}
