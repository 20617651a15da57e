/*
 * Composes a short post with an optional image or audio attachment and sends it to every linked
 * blog account the user has ticked. Account state lives in blogAccoutInfo, built from shared
 * preferences in init, and every icon click, activation result and send reads or updates that map.
 * Attachments arrive from the launching intent, the gallery, the camera or the collection screen,
 * and each of those paths sets filePath and the preview in picAcc. Sending starts one SendBlogTask
 * per checked, active account and counts them in sendCount, so the progress dialog closes only
 * after the last reply. Activation goes through ActiveBlogTask, whose result comes back as a
 * broadcast to BlogActiveReceiver, which saves the returned token pair or opens a web page to
 * finish authorising.
 */
package org.dravoza.kgty.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.adapter.BlogExpressionIconAdapter;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.fiter.KaguInputFilter;
import org.dravoza.kgty.task.ActiveBlogTask;
import org.dravoza.kgty.task.HttpTask;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.utils.JsonUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.utils.UserCenterDBUtils;
import org.dravoza.kgty.views.GifView;
import org.dravoza.kgty.vo.AccessToken;
import org.dravoza.kgty.vo.BlogAccoutInfo;

public class KaguMiniBlogActivity extends KaguActivity implements OnClickListener, TextWatcher {
	
	/**
	 * Request codes for startKaguActivityForResult; onActivityResult tells the gallery, camera,
	 * collection picker and attachment viewer apart by them.
	 */
	private final static int IMAGE_ITEM = 0;
	
	private final static int CAMERA_ITEM = 1;
	
	private final static int SELECT_COLLECT = 3;
	
	private final static int SHOW_ACC = 4;
	
	/**
	 * Offsets in dp of the badge drawn over each account icon; they go through dip2px before use,
	 * and the lock badge uses the X value plus 2.
	 */
	private final static int BLOGICON_CHECK_X = 28;
	
	private final static int BLOGICON_CHECK_Y = 28;
	
	private final static String IMAGE_TYPE = "image/*";
	
	private final static String AUDIO_TYPE = "audio/*";
	
	private ImageView picBtn;
	
	private ImageView topicBtn;
	
	private ImageView friendBtn;
	
	private ImageView cameraBtn;
	
	private ImageView expressionBtn;
	
	private ImageView picAcc;
	
	private ImageView collectBtn;
	
	private ImageView sinaIcon;
	
	private ImageView qqIcon;
	
	private ImageView sohuIcon;
	
	private ImageView o163Icon;
	
	private ImageView renrenIcon;
	
	private ImageView kaixinIcon;
	
	private ImageView sendBtn;
	
	private EditText usernameEdit;
	
	private EditText passwordEdit;
	
	private EditText blogContent;
	
	/**
	 * Local path or URI string of the current attachment; send treats it as an uploadable file
	 * only when it is non-empty and does not end in "mp3".
	 */
	private String filePath;
	
	/**
	 * MIME type of the current attachment, IMAGE_TYPE or AUDIO_TYPE, which decides how picAcc
	 * opens the viewer.
	 */
	private String accType;
	
	private Bitmap bitmap;
	
	/**
	 * Passed to the server as appType; sending any file forces it to "101".
	 */
	private String channel;
	
	private String fileUrl;
	
	private String blogTxt;
	
	private String titleTxt;
	
	/**
	 * Raw image bytes handed over by the launching screen; when present they are written to a temp
	 * file and become the attachment.
	 */
	private byte[] imageByteFormHome;
	
	private Dialog activeDialog1;
	
	/**
	 * Blog type of the icon clicked last; the login dialog buttons and BlogActiveReceiver both
	 * read it, so it has to be set before an activation starts.
	 */
	private int blogTypeMark;
	
	private TextView wordNumView;
	
	private ProgressDialog waittingDialog;
	
	private TextView dialogText;
	
	private GridView expessionGrid;
	
	/**
	 * Keyed by the Constant blog type values; a null value marks a blog type that cannot be used
	 * yet and is shown with a lock badge.
	 */
	private Map<Integer, BlogAccoutInfo> blogAccoutInfo;
	
	private List<Integer> expressionIconDrawList;
	
	String[] sinaName;
	
	String[] qqName;
	
	String[] sohuName;
	
	String[] o163Name;
	
	private DisplayMetrics dm;
	
	private WindowManager mWm;
	
	private GifView gifView;
	
	/**
	 * Number of send tasks still waiting for a reply; SendBlogTask decrements it and closes the
	 * progress dialog when it reaches zero.
	 */
	private int sendCount;
	
	private BlogActiveReceiver blogActiveReceiver;
	
	/**
	 * Collects one line per send reply, and the whole text so far is shown as a toast after each
	 * reply.
	 */
	private StringBuilder sendBlogResult;
	
	private enum ImageType { GIF,JPG,PNG };
	
	/******************** Activity Lifecycle ************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the activity with CollectionActivity, asks for a custom title (this must come
		// before setContentView) and starts listening for activation results before init and
		// getIntentInfo fill the screen.
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_miniblog_activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.dravoza.kgty.action.action_active_mincrocobol");
		blogActiveReceiver = new BlogActiveReceiver();
		// The receiver is registered with Constant.BROADCAST_PERMISSION, so only senders holding
		// that permission can deliver activation results here.
		this.registerReceiver(blogActiveReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		init();
		getIntentInfo();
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
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered, so it is not kept alive after the
		// activity is gone.
		if(blogActiveReceiver!=null) this.unregisterReceiver(blogActiveReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back first closes an open emoticon grid and consumes the key; only when the grid is
		// hidden does it finish the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(expessionGrid.isShown()) {
				expessionGrid.setVisibility(View.GONE);
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.picBtn:
				startPhoto();
				break;
			case R.id.cameraBtn:
				startCamera();
				break;
			case R.id.collectBtn:
				Intent it = new Intent(this, KaguCollectActivity.class);
				it.putExtra("isSelectAcc", true);
				this.startKaguActivityForResult(it, SELECT_COLLECT);
				break;
			case R.id.picAcc:
				if(!StringUtils.isEmpty(filePath)) {
					try {
						// A non-empty filePath is opened in the viewer by its type; with no path,
						// the home-screen image bytes are opened through fileUrl instead.
						if(accType.equals(IMAGE_TYPE)){
							showPicForFullScreen(filePath, IMAGE_TYPE);
						} else if(accType.equals(AUDIO_TYPE)) {
							showPicForFullScreen(filePath, AUDIO_TYPE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if(imageByteFormHome!=null&&imageByteFormHome.length>0) showPicForFullScreen(fileUrl, IMAGE_TYPE);
				}
				break;
			// Each account icon records its type in blogTypeMark before checkBlogActive, because
			// the login dialog and the activation receiver both read that field.
			case R.id.sinaIcon:
				blogTypeMark = Constant.SINA;
				this.checkBlogActive(Constant.SINA);
				break;
			case R.id.qqIcon:
				blogTypeMark = Constant.QQ;
				this.checkBlogActive(Constant.QQ);
				break;
			case R.id.sohuIcon:
				blogTypeMark = Constant.SOHU;
				this.checkBlogActive(Constant.SOHU);
				break;
			case R.id.o163Icon:
				blogTypeMark = Constant.O163;
				this.checkBlogActive(Constant.O163);
				break;
			case R.id.renrenIcon:
				blogTypeMark = Constant.RENREN;
				this.checkBlogActive(Constant.RENREN);
				break;
			case R.id.kaixinIcon:
				blogTypeMark = Constant.KAIXIN;
				this.checkBlogActive(Constant.KAIXIN);
				break;
			case R.id.topicBtn:
				// Splits the text at the cursor and puts a #...# placeholder there. For example,
				// "ab" with the cursor at 1 becomes "a#placeholder#b", and then the placeholder is
				// passed to selectWordEditText.
				String content2 = blogContent.getText().toString();
				int pos = blogContent.getSelectionStart();
				String start = content2.substring(0, pos);
				String end = content2.substring(pos);
				content2 = start + "#" + "输入自定义话题" + "#" + end;
				blogContent.setText(content2);
				selectWordEditText(blogContent, "输入自定义话题");
				break;
			case R.id.friendBtn:
				String content1 = blogContent.getText().toString();
				int pos1 = blogContent.getSelectionStart();
				String start1 = content1.substring(0, pos1);
				String end1 = content1.substring(pos1);
				// Same split as the topic button, but it inserts "@" plus a placeholder with no
				// closing mark.
				content1 = start1 + "@" + "输入用户名称" + end1;
				blogContent.setText(content1);
				selectWordEditText(blogContent, "输入用户名称");
				break;
			case R.id.expressionBtn:
				// Toggles between the emoticon grid and the soft keyboard, and swaps the button
				// image to show which one the next tap will bring back.
				if(expessionGrid.isShown()) {
					expessionGrid.setVisibility(View.GONE);
					expressionBtn.setImageResource(R.drawable.expression_button_selector);
					showSoftInput(blogContent);
				} else {
					expessionGrid.setVisibility(View.VISIBLE);
					expressionBtn.setImageResource(R.drawable.blog_keyboard_button_selector);
					hideSoftInput(blogContent);
				}
				break;
			case R.id.title_home_button:
				this.hideSoftInput(blogContent);
				finish();
				break;
			case R.id.title_function_button:
				String content = blogContent.getText().toString();
				File file = null;
				// Only a non-mp3 path becomes an upload file, so an audio attachment is never sent
				// as a file. When a file is sent, channel is forced to "101".
				if(!StringUtils.isEmpty(this.filePath)&&!filePath.endsWith("mp3")) {
					file = new File(this.filePath);
					channel = "101";
				}
				// Empty text with no file stops here with a toast, and no dialog or task is
				// started.
				if(StringUtils.isEmpty(content) && (file == null)){
					showToast(this,"请编辑内容",Toast.LENGTH_SHORT);
					return ;
				}
				dialogText.setText("发布中......");
				waittingDialog.show();
				sendCount = 0;
				// Looks up keys 0 to size()-1, so only blog types whose Constant value falls in
				// that range are visited. Each active, checked account gets its own converted text
				// and its own task, and each one adds to sendCount.
				for(int i=0; i<blogAccoutInfo.size(); i++) {
					BlogAccoutInfo bai = blogAccoutInfo.get(i);
					if((bai!=null)&&bai.isActive()&&bai.isCheck()) {
						sendCount++;
						Log.i("sendblog id", Integer.toString(bai.getBlogType()));
						this.sendBlogMessage(this.getEveryBlogContet(bai.getBlogType()), file, bai.getBlogType(), channel);
					}
				}
				// When no account was eligible, no task will ever decrement sendCount, so the
				// dialog has to be cancelled here.
				if(sendCount==0) {
					showToast(this, R.string.weibo_selected_wrong_alert, Toast.LENGTH_LONG);
					waittingDialog.cancel();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. accType defaults to image, and the collection
		// branch overwrites it because processingAccessories(Intent, String) stores the type it is
		// given.
		if(resultCode == RESULT_OK) {
			accType = IMAGE_TYPE;
			switch (requestCode) {
				case IMAGE_ITEM:
					processingAccessories(data, IMAGE_TYPE);
					break;
				case CAMERA_ITEM:
					processingAccessories(Constant.KAGU_CAMERA_FILEPATH);
					break;
				case SELECT_COLLECT:
					// Collected text is appended to the existing content instead of replacing it,
					// and the result intent's MIME type decides how its data URI is shown.
					String txt = data.getStringExtra("smsContent");
					blogContent.getText().append((StringUtils.isEmpty(txt)?"":txt));
					String type = data.getType();
					processingAccessories(data, type);
					break;
				case SHOW_ACC:
					// The viewer reports a deletion through "isDelete"; delelteAccessories clears
					// filePath to null and this line then sets it to "", and both count as empty
					// for sending.
					boolean isDelete = data.getBooleanExtra("isDelete", false);
					if(isDelete) {
						delelteAccessories(picAcc);
						filePath = "";
					}
					break;
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Deleting the first character makes the editable notify its watchers again, so a run of
		// leading whitespace is removed one character per pass until the text starts with a
		// non-space.
		if (s.length()>0){
			if(String.valueOf(s.charAt(0)).matches("\\s")) {
				s.delete(0, 1);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the current length against 140. The real limit comes from the KaguInputFilter set
		// in init.
		wordNumView.setText("("+s.length()+"/140)");
	}
	
	/******************* constructure *************************/
	
	private void init() {
		// The account icon views must be looked up before initUserBlogInfo runs, because that
		// method stores the current icon fields inside each BlogAccoutInfo.
		dm = new DisplayMetrics();    
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tage_title_bar);
		((TextView)this.getWindow().findViewById(R.id.title_text_view)).setText("发微博");
		ImageView backHomeBtn = (ImageView) this.getWindow().findViewById(R.id.title_home_button);
		backHomeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendBtn = (ImageView) this.getWindow().findViewById(R.id.title_function_button);
		sendBtn.setImageResource(R.drawable.blog_send_button_selector);
		sendBtn.setOnClickListener(this);
		topicBtn = (ImageView) this.findViewById(R.id.topicBtn);
		friendBtn = (ImageView) this.findViewById(R.id.friendBtn);
		picBtn = (ImageView) this.findViewById(R.id.picBtn);
		cameraBtn = (ImageView) this.findViewById(R.id.cameraBtn);
		expressionBtn = (ImageView) this.findViewById(R.id.expressionBtn);
		collectBtn = (ImageView) this.findViewById(R.id.collectBtn);
		picAcc = (ImageView) this.findViewById(R.id.picAcc);
		sinaIcon = (ImageView) this.findViewById(R.id.sinaIcon);
		qqIcon = (ImageView) this.findViewById(R.id.qqIcon);
		sohuIcon = (ImageView) this.findViewById(R.id.sohuIcon);
		o163Icon = (ImageView) this.findViewById(R.id.o163Icon);
		renrenIcon = (ImageView) this.findViewById(R.id.renrenIcon);
		kaixinIcon = (ImageView) this.findViewById(R.id.kaixinIcon);
		topicBtn.setOnClickListener(this);
		friendBtn.setOnClickListener(this);
		picBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		expressionBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		picAcc.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		sohuIcon.setOnClickListener(this);
		o163Icon.setOnClickListener(this);
		renrenIcon.setOnClickListener(this);
		kaixinIcon.setOnClickListener(this);
		blogContent = (EditText) this.findViewById(R.id.blogContent);
		blogContent.addTextChangedListener(this);
		
		// get current blog info 
		blogAccoutInfo = initUserBlogInfo();
		
		wordNumView = (TextView) this.findViewById(R.id.wordNumView);
		wordNumView.setText("(0/140)");
		wordNumView.getBackground().setAlpha(150);
		// Limits the text with KaguInputFilter using
		// Constant.MINCROCOBOL_MESSAGE_CONTENT_MAX_WORDS, which shows the given message when the
		// limit is reached.
		InputFilter[] inputFilters = { new KaguInputFilter(Constant.MINCROCOBOL_MESSAGE_CONTENT_MAX_WORDS, this, "最多只能输入140个字") };
		blogContent.setFilters(inputFilters);
		blogContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the text box hides the emoticon grid so that the grid and the keyboard
				// are not both open.
				if(v.hasFocus() && expessionGrid.isShown()) {
					expessionGrid.setVisibility(View.GONE);
				}
			}
		});
		expessionGrid = (GridView) this.findViewById(R.id.expessionGrid);
		expressionIconDrawList = this.loadBlogExpression();
		sinaName = this.getResources().getStringArray(R.array.sina_blog_expression_name_array);
		qqName = this.getResources().getStringArray(R.array.qq_blog_expression_name_array);
		sohuName = this.getResources().getStringArray(R.array.sohu_blog_expression_name_array);
		o163Name = this.getResources().getStringArray(R.array.o163_blog_expression_name_array);
		expessionGrid.setAdapter(new BlogExpressionIconAdapter(expressionIconDrawList, 0, this));
		expessionGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int postion, long id) {
				// Inserts the name at the same index from sinaName, so the icon array and sinaName
				// must list the emoticons in the same order. The other blog types get their own
				// names later in getEveryBlogContet.
				String name = sinaName[postion];
				Editable edit=blogContent.getEditableText();
				int start=blogContent.getSelectionStart();
				edit.insert(start, name);
			}
		});
		
		// waittingDialog
		waittingDialog = new ProgressDialog(this);
		// Shows the dialog once so that its window exists, swaps in the custom layout with the
		// status text, and dismisses it again; later code only changes dialogText and calls show.
		View view=LayoutInflater.from(this).inflate(R.layout.kagu_dialog_search,null);
		dialogText= (TextView) view.findViewById(R.id.search_text);
		dialogText.setText("发布中......");
		waittingDialog.show();
		waittingDialog.getWindow().setContentView(view);
		waittingDialog.dismiss();
		
		// init windowManage
		mWm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		// Inactive accounts get a colour filter and active ones a ticked badge. Null entries at
		// the RENREN and KAIXIN keys get a lock badge drawn over their built-in icon.
		for(int i=0; i<blogAccoutInfo.size(); i++) {
			BlogAccoutInfo info = blogAccoutInfo.get(i);
			Bitmap bt = null;
			if((info != null)){
				ImageView bv = (ImageView)info.getBlogIconView();
				if(!info.isActive()) {
					bv.setColorFilter(0xBB000000,PorterDuff.Mode.SRC_ATOP);
				} else {
					bt = BitmapFactory.decodeResource(getResources(), info.getBlogIcon());
					bv.setImageBitmap(createSelectedBlogIcon(bt, R.drawable.blog_checkbox_clicked, AndroidUtils.dip2px(this, BLOGICON_CHECK_X), AndroidUtils.dip2px(this, BLOGICON_CHECK_Y)));
				}
			} else {
				if(i == Constant.RENREN) {
					bt = BitmapFactory.decodeResource(getResources(), R.drawable.renren);
					this.renrenIcon.setImageBitmap(createSelectedBlogIcon(bt, R.drawable.blog_lock_icon, AndroidUtils.dip2px(this, BLOGICON_CHECK_X+2), AndroidUtils.dip2px(this, BLOGICON_CHECK_Y)));
				} else if(i == Constant.KAIXIN){
					bt = BitmapFactory.decodeResource(getResources(), R.drawable.kaixin);
					this.kaixinIcon.setImageBitmap(createSelectedBlogIcon(bt, R.drawable.blog_lock_icon, AndroidUtils.dip2px(this, BLOGICON_CHECK_X+2), AndroidUtils.dip2px(this, BLOGICON_CHECK_Y)));
				}
			}
			if((bt != null)&&bt.isRecycled()) {
				bt.recycle();
			}
		}
		
	}
	
	/**
	 * Copies the launching intent's extras into fields. Bytes from the home screen take priority
	 * and force the image type, and the intent's own data URI is then processed with whatever
	 * accType ended up as.
	 */
	private void getIntentInfo(){
		Intent externalIntent = getIntent();
		filePath = externalIntent.getStringExtra("filePath");
		fileUrl = externalIntent.getStringExtra("picUrl");
		channel = externalIntent.getStringExtra("channel");
		accType = externalIntent.getType();
		blogTxt = externalIntent.getStringExtra("smsTxt");
		titleTxt = externalIntent.getStringExtra("picTitle");
		imageByteFormHome = externalIntent.getByteArrayExtra("imageByteFormHome");
		if(imageByteFormHome != null&&imageByteFormHome.length>0) {
			accType = IMAGE_TYPE;
			processingAccessories(imageByteFormHome);
		}
		// The initial text is set here, after init has attached the watcher, so the length counter
		// and the leading-space trimming apply to it too.
		blogContent.setText(blogTxt);
		processingAccessories(externalIntent,accType);
		
	}
	
	/************** Expression ********************************/
	private List<Integer> loadBlogExpression(){
		List<Integer> iconDrawableList = new ArrayList<Integer>();
		// The same array resource is read both as a TypedArray for drawable IDs and as strings,
		// only to get its length; missing entries give ID 0.
		TypedArray ta = this.getResources().obtainTypedArray(R.array.blog_expression_icon_array);
		String[] iconArr = this.getResources().getStringArray(R.array.blog_expression_icon_array);
		for(int i=0; i<iconArr.length; i++){
			iconDrawableList.add(ta.getResourceId(i, 0));
		}
		return iconDrawableList;
	}
		
	/************** Accessories *******************************/
	
	/** 获得到相册的建议 */
	private void startPhoto() {
		// Opens any app that can return an image, and the result comes back under IMAGE_ITEM.
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		startKaguActivityForResult(it, IMAGE_ITEM);
	}
	
	/** 打开照相机处理 */ 
	private void startCamera() {
		// Asks the camera to write to Constant.KAGU_CAMERA_FILEPATH. onActivityResult then reads
		// that fixed path instead of the returned intent.
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri accessory_uri = Uri.fromFile(new File(Constant.KAGU_CAMERA_FILEPATH));
		it.putExtra(MediaStore.EXTRA_OUTPUT, accessory_uri);
		it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startKaguActivityForResult(it, CAMERA_ITEM);	
	}
	
	/** 处理拍照得到的图片 */
	private void processingAccessories(String file_path) {
		// Stores the path and builds a preview: a thumbnail read with 40F, zoomed to 32x32 dp,
		// then given rounded corners. The buttons then animate to make room for it. Any failure is
		// only logged.
		if(!StringUtils.isEmpty(file_path)) {
			try {
				this.filePath = file_path;
				Bitmap tempBitmap = FileUtils.getThumBitmap(this.filePath, 40F);
				bitmap = FileUtils.zoomImage(tempBitmap, AndroidUtils.dip2px(this, 32), AndroidUtils.dip2px(this, 32));
				bitmap = FileUtils.getRoundedCornerBitmap(bitmap);
				if(!tempBitmap.isRecycled()) tempBitmap.recycle();
				picAcc.setImageBitmap(bitmap);
				picAcc.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_translate);
				topicBtn.startAnimation(animation);
				friendBtn.startAnimation(animation);
				picBtn.startAnimation(animation);
				cameraBtn.startAnimation(animation);
				collectBtn.startAnimation(animation);
				expressionBtn.startAnimation(animation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 处理附件的显示问题 */
	private void processingAccessories(Intent data, String type) {
		// Stores the type before looking at the URI, so a missing URI still changes accType. A
		// null type with a non-null URI throws inside the try and is only logged.
		this.accType = type;
		Uri uri = data.getData();
		if(uri != null){
			try {
				Bitmap tmpBt = null;
				if(type.equals(IMAGE_TYPE)) {
					// readFile2Bitmap also sets filePath. The preview comes from a second read, so
					// recycling tmpBt afterwards does not touch the bitmap on screen.
					tmpBt = readFile2Bitmap(uri);
					picAcc.setImageBitmap(FileUtils.getRoundedCornerBitmap(readFile2Bitmap(uri)));
				} else if(type.equals(AUDIO_TYPE)){
					// An audio attachment keeps its URI string as filePath and shows a fixed ring
					// icon as its preview.
					this.filePath = uri.toString();
					tmpBt = BitmapFactory.decodeResource(getResources(), R.drawable.blog_ring_icon);
					picAcc.setImageBitmap(FileUtils.getRoundedCornerBitmap(tmpBt));
				}
				if(tmpBt != null&&!tmpBt.isRecycled()) tmpBt.recycle();
				picAcc.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_translate);
				topicBtn.startAnimation(animation);
				friendBtn.startAnimation(animation);
				picBtn.startAnimation(animation);
				cameraBtn.startAnimation(animation);
				collectBtn.startAnimation(animation);
				expressionBtn.startAnimation(animation);
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	
	private void processingAccessories(byte[] imageByte) {
		if(imageByte != null) {
			try {
			    // The bytes are saved as kagu_tmp.png in the app's files directory so that sending
			    // can upload them as a File. filePath points there even if the write failed.
			    FileOutputStream fos = new FileOutputStream(getFilesDir() + "/kagu_tmp.png");
			    fos.write(imageByte);
			    fos.flush();
			    fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			filePath = getFilesDir() + "/kagu_tmp.png";
			Bitmap tmpBitmap = FileUtils.getThumBitmap(imageByte, 40F);
			bitmap = FileUtils.zoomImage(tmpBitmap, AndroidUtils.dip2px(this, 32), AndroidUtils.dip2px(this, 32));
			if(!tmpBitmap.isRecycled()) tmpBitmap.recycle();
			picAcc.setVisibility(View.VISIBLE);
			picAcc.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap));
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_translate);
			topicBtn.startAnimation(animation);
			friendBtn.startAnimation(animation);
			picBtn.startAnimation(animation);
			cameraBtn.startAnimation(animation);
			collectBtn.startAnimation(animation);
			expressionBtn.startAnimation(animation);
		}
	}
	
	/** 对图片进行处理 */
	private Bitmap readFile2Bitmap(Uri uri){
		// A non-content URI string is used directly as the path. A content URI is resolved through
		// the media DATA column, and if the query finds no row, filePath keeps its earlier value.
		if(!uri.toString().startsWith("content://")){
			this.filePath = uri.toString();
		}else{
			Cursor c = getContentResolver().query(uri, null, null, null, null);
			if(c!=null&&c.getCount()>0){
				c.moveToFirst();
				this.filePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
				c.close();
			}
		}
		Bitmap tempBitmap = FileUtils.getThumBitmap(this.filePath, 40F);
		Bitmap newBitmap = FileUtils.zoomImage(tempBitmap, AndroidUtils.dip2px(this, 32), AndroidUtils.dip2px(this, 32));
		if(!tempBitmap.isRecycled()) tempBitmap.recycle();
		return newBitmap;
	}
	
	/** 把附件删除掉 */
	private void delelteAccessories(ImageView accessView) {
		accessView.setVisibility(View.GONE);
		Bitmap bt = accessView.getDrawingCache();
		if((bt != null)&&!bt.isRecycled()) bt.recycle();
		filePath = null;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_translate_1);
		topicBtn.startAnimation(animation);
		friendBtn.startAnimation(animation);
		picBtn.startAnimation(animation);
		cameraBtn.startAnimation(animation);
		collectBtn.startAnimation(animation);
		expressionBtn.startAnimation(animation);
	}
	
	/** 按照全屏的效果查看图片 */
	private void showPicForFullScreen(String file_path, String accType) {
		// Opens KaguAccActivity with the path, channel, title and type. The result returns under
		// SHOW_ACC so that a deletion can be applied.
		Intent it = new Intent(this, KaguAccActivity.class);
		it.putExtra("filePath", file_path);
		it.putExtra("channel", channel);
		it.putExtra("audioName", titleTxt);
		it.putExtra("accType", accType);
		this.startKaguActivityForResult(it, SHOW_ACC);
	}
	
	/**
	 * Copies bt unchanged into a new ARGB_8888 bitmap of the same size and draws the badge
	 * resource at pixel offset (x, y). The caller still owns bt and recycles it.
	 */
	private Bitmap createSelectedBlogIcon(Bitmap bt, int imageId, int x, int y) {
		Bitmap selectedBlogIcon = Bitmap.createBitmap(bt.getWidth(), bt.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(selectedBlogIcon);
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		Rect src = new Rect(0, 0, bt.getWidth(), bt.getHeight());
		Rect dst = new Rect(0, 0, bt.getWidth(), bt.getHeight());
		canvas.drawBitmap(bt, src, dst, iconPaint);
		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		Bitmap selectedBlogCheckBoxIcon = BitmapFactory.decodeResource(
				getResources(), imageId);
		canvas.drawBitmap(selectedBlogCheckBoxIcon, x, y, countPaint);
		if(!selectedBlogCheckBoxIcon.isRecycled()) selectedBlogCheckBoxIcon.recycle();
		return selectedBlogIcon; 
	}
	
	/****************** blog active ***********************/
	
	private void checkBlogActive(int blogType) {
		// A null entry shows a "not available yet" toast. An active account toggles its tick. An
		// inactive one opens the login dialog.
		BlogAccoutInfo bai = blogAccoutInfo.get(blogType);
		if(bai == null) {
			
			showToast(this,"未开通此功能，尽请期待",Toast.LENGTH_SHORT);
		} else if(bai.isActive()){
			if(bai.isCheck()){
				this.modfiyBlogInfo(blogType, bai.isActive(), false);
			} else {
				this.modfiyBlogInfo(blogType, bai.isActive(), true);
			}
		} else {
			createBlogLogin(blogType);
		}
	}
	
	/**
	 * For two of the blog types the dialog hides the credential fields and shows only the activate
	 * button, which sends empty credentials. The others use the typed username and password.
	 */
	private void createBlogLogin(int blogType) {
		BlogAccoutInfo bai = blogAccoutInfo.get(blogType);
		View view = LayoutInflater.from(this).inflate(R.layout.kagu_double_edittext_dialog, null);
		TextView dialogTextView = (TextView)view.findViewById(R.id.dialogTextView);
		usernameEdit=(EditText)view.findViewById(R.id.username_edit);
		passwordEdit=(EditText)view.findViewById(R.id.password_edit);
		ImageView dialogSure=(ImageView)view.findViewById(R.id.dialog_sure);
		dialogSure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activeDialog1.dismiss();
				// Reads blogTypeMark when the button is pressed, not when the dialog is built, so
				// it uses whichever type was set last.
				activeBlogFun(usernameEdit.getText().toString(), passwordEdit.getText().toString(), blogTypeMark);
			}
		});
		ImageView dialogCanel=(ImageView)view.findViewById(R.id.dialog_canel);
		dialogCanel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activeDialog1.dismiss();
			}
		});
		ImageView dialogActive=(ImageView)view.findViewById(R.id.dialog_active);
		dialogActive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activeDialog1.dismiss();
				activeBlogFun("", "", blogTypeMark);
			}
		});
		activeDialog1 = new Dialog(this,R.style.myDialog);
		activeDialog1.show();
		activeDialog1.setContentView(view);
		blogTypeMark = bai.getBlogType();
		switch (bai.getBlogType()) {
			case Constant.SINA: dialogTextView.setText("新浪微博"); break;
			case Constant.QQ: { 
				this.usernameEdit.setVisibility(View.GONE);
				this.passwordEdit.setVisibility(View.GONE);
				dialogSure.setVisibility(View.GONE);
				dialogCanel.setVisibility(View.GONE);
				dialogActive.setVisibility(View.VISIBLE);
				dialogTextView.setText("腾讯微博"); 
				break;
			}
			case Constant.SOHU: dialogTextView.setText("搜狐微博"); break;
			case Constant.O163: { 
				this.usernameEdit.setVisibility(View.GONE);
				this.passwordEdit.setVisibility(View.GONE);
				dialogSure.setVisibility(View.GONE);
				dialogCanel.setVisibility(View.GONE);
				dialogActive.setVisibility(View.VISIBLE);
				dialogTextView.setText("网易微博"); 
			    break;
			}
		}
	}
	
	/** 初始化微博信息 */
	private Map<Integer, BlogAccoutInfo> initUserBlogInfo() {
		
		// The stored "username" and "password" values are the access token and secret that
		// saveActiveBlogInfo writes, so the keys here must match that method exactly, including
		// "O163_password".
		Map<String, String> blogMap = DbUtils.querySharedPreferences("microcobol_user_info", this, null);
		Map<Integer, BlogAccoutInfo> blogAccoutInfo = new HashMap<Integer, BlogAccoutInfo>();
		
		boolean isActive = true;
		String userName = blogMap.get("sina_username");
		String password = blogMap.get("sina_password");
		if(StringUtils.isEmpty(userName) && StringUtils.isEmpty(password)) {
			isActive = false;
		}
		BlogAccoutInfo sina = new BlogAccoutInfo(userName, password, isActive, Constant.SINA, R.drawable.xinlang, sinaIcon);
		
		isActive = true;
		userName = blogMap.get("qq_username");
		password = blogMap.get("qq_password");
		if(StringUtils.isEmpty(userName) && StringUtils.isEmpty(blogMap.get(password))) {
			isActive = false;
		}
		BlogAccoutInfo qq = new BlogAccoutInfo(userName, password, isActive, Constant.QQ, R.drawable.tengxun, qqIcon);
		
		isActive = true;
		userName = blogMap.get("sohu_username");
		password = blogMap.get("sohu_password");
		if(StringUtils.isEmpty(userName) && StringUtils.isEmpty(blogMap.get(password))) {
			isActive = false;
		}
		BlogAccoutInfo sohu = new BlogAccoutInfo(userName, password, isActive, Constant.SOHU, R.drawable.souhu, sohuIcon);
		
		isActive = true;
		userName = blogMap.get("o163_username");
		password = blogMap.get("O163_password");
		if(StringUtils.isEmpty(userName) && StringUtils.isEmpty(blogMap.get(password))) {
			isActive = false;
		}
		BlogAccoutInfo o163 = new BlogAccoutInfo(userName, password, isActive, Constant.O163, R.drawable.wangyi, o163Icon);
		
		// These two types always get null entries, which makes them show as locked and unusable
		// everywhere else in this class.
		BlogAccoutInfo renren = null;
		BlogAccoutInfo kanxin = null;
		
		blogAccoutInfo.put(Constant.SINA, sina);
		blogAccoutInfo.put(Constant.QQ, qq);
		blogAccoutInfo.put(Constant.SOHU, sohu);
		blogAccoutInfo.put(Constant.O163, o163);
		blogAccoutInfo.put(Constant.RENREN, renren);
		blogAccoutInfo.put(Constant.KAIXIN, kanxin);
		
		return blogAccoutInfo;
		
	}
	
	/** 激活微博功能,开启任务 */
	private void activeBlogFun(String userName, String passWord, int blogType) {
		// The task is given the same action string that onCreate registers BlogActiveReceiver for,
		// and the result comes back through that receiver.
		ActiveBlogTask activeTask = new ActiveBlogTask(this, "org.dravoza.kgty.action.action_active_mincrocobol");
		String params = "";
		try {
			// Credentials are URL-encoded. If encoding throws, params stays empty and the request
			// is still sent.
			params = "clientId=0&blogType=" + blogType + "&userName=" + URLEncoder.encode(userName, "utf-8") + "&userPassword=" + URLEncoder.encode(passWord, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialogText.setText("激活中......");
		waittingDialog.show();
		activeTask.execute(new String[]{"https://203.0.113.10:8181/ActiveAccount",params});
	}
	
	/**
	 * Saves the token pair under the preference keys initUserBlogInfo reads, and updates the
	 * in-memory entry so that later sends use the new token without reloading.
	 */
	private void saveActiveBlogInfo(AccessToken at, int blogType) {
		
		Map<String, String> values = new HashMap<String, String>();
		switch (blogType) {
			case Constant.SINA: {
				values.put("sina_username", at.getAccessToken());
				values.put("sina_password", at.getAccessTokenSecret());
				break;
			}
			case Constant.QQ: {
				values.put("qq_username", at.getAccessToken());
				values.put("qq_password", at.getAccessTokenSecret());
				break;
			}
			case Constant.SOHU: {
				values.put("sohu_username", at.getAccessToken());
				values.put("sohu_password", at.getAccessTokenSecret());
				break;
			}
			case Constant.O163: {
				values.put("o163_username", at.getAccessToken());
				values.put("O163_password", at.getAccessTokenSecret());
				break;
			}
		}
		BlogAccoutInfo bi = blogAccoutInfo.get(blogType);
		bi.setUserName(at.getAccessToken());
		bi.setPassWord(at.getAccessTokenSecret());
		DbUtils.insertSharedPreferences("microcobol_user_info", values,
					this);
		
	}
	
	/** modfiy blog info and save contact */
	private void modfiyBlogInfo(int blogType, boolean isActive, boolean isCheck) {
		// Updates the flags and redraws the icon with a ticked or empty badge. A colour filter of
		// 0 removes the inactive tint that init put on.
		BlogAccoutInfo info = blogAccoutInfo.get(blogType);
		if(info != null) {
			info.setActive(isActive);
			info.setCheck(isCheck);
			ImageView iv = (ImageView)info.getBlogIconView();
			Bitmap bt = BitmapFactory.decodeResource(getResources(), info.getBlogIcon()), tmpBitmap;
			if(isCheck){
				tmpBitmap = createSelectedBlogIcon(bt, R.drawable.blog_checkbox_clicked, AndroidUtils.dip2px(this, BLOGICON_CHECK_X), AndroidUtils.dip2px(this, BLOGICON_CHECK_Y));
			} else {
				tmpBitmap = createSelectedBlogIcon(bt, R.drawable.blog_checkbox_normal, AndroidUtils.dip2px(this, BLOGICON_CHECK_X), AndroidUtils.dip2px(this, BLOGICON_CHECK_Y));
			}
			if(isActive) {
				iv.setColorFilter(0,PorterDuff.Mode.SRC_ATOP);
			} else {
				iv.setColorFilter(0xBB000000,PorterDuff.Mode.SRC_ATOP);
			}
			iv.setImageBitmap(tmpBitmap);
			if((bt != null)&&!bt.isRecycled()) bt.recycle();
		}
	}
	
	/**
	 * send blog message
	 * @param content
	 * @param file
	 * @param blogType
	 * @param channel
	 */
	private void sendBlogMessage(String content, File file, int blogType, String channel) {
		
		// A file with no text is sent with a fixed caption, because the server reply code -8 means
		// empty content.
		if(StringUtils.isEmpty(content) && (file != null)) content = "咔咕图片";
		// The builder is recreated on every call, so it holds only replies that arrive after the
		// latest send started.
		sendBlogResult = new StringBuilder();
		
		BlogAccoutInfo info = blogAccoutInfo.get(blogType);
		if(info!=null){
			SendBlogTask blogTask = new SendBlogTask(blogType);
			try {
				// Token and secret are put in as they are, and only the content is URL-encoded.
				// With a file, its name goes in as "pic" and its path goes to the task as a third
				// argument.
				String params = "clientId=0&blogType=" + blogType + "&access_token=" + info.getUserName() + "&access_token_secret=" + info.getPassWord() + 
				"&appType=" + channel + "&content=" + URLEncoder.encode(content, "utf-8");
				if(file != null) {
					params += "&pic=" + file.getName();
					blogTask.execute(new String[]{"https://203.0.113.10:8181/SendStatus",params, file.getPath()});
				} else {
					blogTask.execute(new String[]{"https://203.0.113.10:8181/SendStatus",params});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 更据微博类型转换相应的内容 */
	private String getEveryBlogContet(int blogType){
		// For each emoticon name in sinaName, replaces every match with the name at the same index
		// for the target type. For example, with sinaName[i]="[x]" and qqName[i]="/x", "a[x]b"
		// becomes "a/xb", and the search resumes at 1+2=3 so the replacement is not scanned again.
		// Unknown types replace it with "".
		String htmlStr = blogContent.getText().toString();
		StringBuilder htmlBuffer = new StringBuilder(htmlStr);
		for(int i=0;i<sinaName.length;i++){
			int pos = htmlBuffer.indexOf(sinaName[i]);
			while(pos > -1) {
				int end = pos + sinaName[i].length();
				String replaceStr = "";
				switch (blogType) {
					case Constant.SINA: replaceStr = sinaName[i]; break;
					case Constant.QQ: replaceStr = qqName[i]; break;
					case Constant.SOHU: replaceStr = sohuName[i]; break;
					case Constant.O163: replaceStr = o163Name[i]; break;
				}
				if((pos > -1) && (end > -1)) {
					htmlBuffer.replace(pos, end, replaceStr);
				}
				pos = htmlBuffer.indexOf(sinaName[i], pos + replaceStr.length());
			}
		}
		return htmlBuffer.toString();
	}
	
	/********************* Task ******************************/
	private class SendBlogTask extends HttpTask {
		private int blogType;
		
		public SendBlogTask (int blogType) {
			this.blogType = blogType;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs once per account. It decrements sendCount, adds a labelled line to
			// sendBlogResult, and shows everything collected so far.
			Log.i("SendBlogTask result", blogType + ":" + result);
			sendCount--;
			switch(blogType) {
				case Constant.SINA : sendBlogResult.append("新浪微博:"); break;
				case Constant.QQ : sendBlogResult.append("腾讯微博:"); break;
				case Constant.SOHU : sendBlogResult.append("搜狐微博:"); break;
				case Constant.O163 : sendBlogResult.append("网易微博:"); break;
			}
			if(!StringUtils.isEmpty(result)) {
				// "0" means success and is also recorded through UserCenterDBUtils. Known negative
				// codes map to specific messages, and anything else, including an empty reply,
				// counts as a failure.
				if("0".equals(result)) {
					
					UserCenterDBUtils uutils = new UserCenterDBUtils(KaguMiniBlogActivity.this);
				  	uutils.querysendweibo(Constant._userInfo.getId(), 1);
					sendBlogResult.append("发布成功");
				} else if("-5".equals(result)){
					sendBlogResult.append("不能发布相同的微博");
				} else if("-6".equals(result)){
					sendBlogResult.append("图片大小错误，上传的图片大小上限为5M");
				} else if("-8".equals(result)){
					sendBlogResult.append("内容为空 ");
				} else if("-9".equals(result)){
					sendBlogResult.append("过多脏话 ");
				}  else if("-10".equals(result)){
					sendBlogResult.append("发表太快");
				} else {
					sendBlogResult.append("发布失败");
				}
			} else {
				sendBlogResult.append("发布失败");
			}
			sendBlogResult.append("\n");
			Toast.makeText(KaguMiniBlogActivity.this, sendBlogResult.toString(), Toast.LENGTH_SHORT).show();
			if(sendCount == 0) {
				waittingDialog.cancel();
			}
		}
	}
	
	private class BlogActiveReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent it) {
			// Closes the "activating" dialog first. A result that cannot be parsed shows failure.
			// An activation URL with no token opens KaguWebViewActivity to finish authorising.
			// Otherwise the token is saved and the account is marked active and checked.
			waittingDialog.cancel();
			String result = it.getStringExtra("result");
			JsonUtils jsonUtils = new JsonUtils();
			AccessToken at = jsonUtils.parseAccessTokenInfo(result);
			if(at == null) {
				showToast(context, "激活失败",Toast.LENGTH_SHORT);
			} else if(!StringUtils.isEmpty(at.getActiveUrl()) && StringUtils.isEmpty(at.getAccessToken())){
				Intent intent = new Intent(context, KaguWebViewActivity.class);
				intent.putExtra("accessToken", at);
				intent.putExtra("blogType", blogTypeMark);
				startKaguActivity(intent);
			} else {
				
				UserCenterDBUtils uutils = new UserCenterDBUtils(KaguMiniBlogActivity.this);
			     uutils.updatebindweio(Constant._userInfo.getId());
				
				showToast(context, "激活成功", Toast.LENGTH_SHORT);
				saveActiveBlogInfo(at, blogTypeMark);
				// update data
				modfiyBlogInfo(blogTypeMark, true, true);
			}
		}
	}
	
}
