/*
 * Lets a user compose a new forum post with a title, body text, images and an optional gold
 * amount, then hands it to UploadFile for sending. onCreate copies intent extras into fields and
 * calls OpenNewTopic, which builds the screen, offers to restore a draft held in CardHistory, and
 * wires the buttons. Each gallery, camera or draft image is processed on cachedThreadPool by
 * Util.SaveImgAnthum, and the result is posted back to the UI thread into SetFrameImage, which
 * adds a thumbnail with a delete button. State is shared through static Util fields and the static
 * instance, and the handler acts on whatever NetType holds when a message arrives. onDestroy
 * empties Util's image lists.
 */
package com.Zalvovel.WOOOH;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalvovel.WOOOH.tools.FileUtil;
import com.Zalvovel.WOOOH.tools.UploadFile;
import com.Zalvovel.WOOOH.tools.Util;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发送新帖窗口
 */
@SuppressLint({ "NewApi", "SdCardPath", "ShowToast", "HandlerLeak" })
public class NewTopic extends Activity {

	// Set in onCreate. The handler and the thread-pool callbacks reach the activity through it
	// rather than through an enclosing reference.
	public static NewTopic instance = null;
	public int count = 0;
	public static String postState = "1";
	// Shown as the first number of the upload progress line, over the image count: with ImgNum "2"
	// and five images the dialog reads "2/5".
	public static String ImgNum = "1";
	private String uUid = "";
	private String subId = "";
	private String smImg = "";
	private String Type = "";
	private String deviceId = "";
	private String fid = "";
	private String defaultTitle = "";
	private String reBackString = "";
	private String CardHistory = "";
	// Picks the handler branch and the form alert takes. Values used here are "NET", "FILE",
	// "NetFinish", "TimeOut", "NetError" and "CancelUpLoad".
	public String NetType = "NET"; // 网络传输消息
	// Request fields for the post. They are cleared and filled again on each send, so no field
	// from an earlier attempt remains.
	HashMap<String, String> TopicInfo = new HashMap<String, String>();
	Dialog dialog;
	private TextView TitleText;
	EditText EdtTitle;
	EditText EdtMessage;
	// BmpPath is the source path of the image being processed. The camera button sets it before
	// capture, so the TAKE_PICTURE result knows which file to read.
	String BmpPath, thumPath;

	ImageButton btnNTBack, btnNTPost;
	ImageButton btnImgTips;
	LinearLayout ImageShowLinear;
	LinearLayout ImageLayout;
	LinearLayout mainLayout;
	ImageButton btnAddRedPacket;
	String Title;
	static Thread mThread;
	ProgressDialog progdia;

	private static final String String = null;
	private static final int TAKE_PICTURE = 0x000000;
	private static final int CHOOSE_PICTURE = 1;
	// Static, non-cancelable spinner shown while images are processed. progdia, by contrast, is
	// the cancelable upload dialog.
	static ProgressDialog progDialog = null;
	File testImg;

	// Name for the processed copy of an image. It is replaced before each processing job so every
	// copy gets its own name.
	@SuppressLint("SdCardPath")
	String FILENAME = Util.getDateRandom() + ".jpg";
	// Runs SaveImgAnthum off the UI thread. Each job posts its result back through handler.
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	// The message contents are never read. The branch depends only on the current NetType.
	// "NetFinish" tells Unity to refresh cards, deletes the images through Util.DelAllImage and
	// closes the screen. The two error values dismiss the spinner and show an alert.
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) { // 根据NetType更新界面
			Log.d("获取消息", NetType + "");
			if (NetType == "NET") {
				Log.d("获取消息Dialog", "0000000000" + ImgNum);
				OpenNetDialog("正在努力上传中...", ImgNum + "/"
						+ Util.imageUrls.size());
			} else if (NetType == "FILE") {
				SetFrameImage(Util.showbmp);
			} else if (NetType == "NetFinish") {
				UnityPlayer
						.UnitySendMessage("UI Root", "RefreshCard", 0 + "");
				Util.DelAllImage();
				if (progDialog != null)
					progDialog.dismiss();
				instance.finish();
			} else if (NetType == "TimeOut") {
				if (progDialog != null)
					progDialog.dismiss();
				alert("请求超时 ,发送失败");
			} else if (NetType == "NetError") {
				if (progDialog != null)
					progDialog.dismiss();
				alert("网络错误 ,发送失败");
			} else if (NetType == "CancelUpLoad") {
				if (progDialog != null)
					progDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first so that callbacks queued later can always find this activity.
		instance = this;
		super.onCreate(savedInstanceState);
		progDialog = new ProgressDialog(this);
		Type = this.getIntent().getStringExtra("kind");
		uUid = this.getIntent().getStringExtra("uId");
		subId = this.getIntent().getStringExtra("subId");
		smImg = this.getIntent().getStringExtra("smImg");
		fid = this.getIntent().getStringExtra("fid");
		deviceId = this.getIntent().getStringExtra("deviceId");
		reBackString = this.getIntent().getStringExtra("reBackString");
		CardHistory = this.getIntent().getStringExtra("CardHistory");
		defaultTitle = this.getIntent().getStringExtra("defaultTitle");
		// Extras missing from the intent come back as null. OpenNewTopic reads fid and CardHistory
		// next.
		Util.MglodNum = this.getIntent().getStringExtra("GlodNum");
		// AddMoneyNum is static, so it is reset for every new compose screen. The send thread
		// posts it as the gold field.
		Util.AddMoneyNum = "0";
		Log.e("发帖的信息", Type + "Uid" + uUid + "subId" + subId + "smImg"
				+ smImg + "    " + Util.MglodNum);
		OpenNewTopic();
	}

	// *****************测试用：构造草稿箱Json***************************
	private void SetJson() {
		// Builds a draft of the same shape OpenNewTopic reads from CardHistory: a title, a message
		// and an ImgUrl array of paths.
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();
			Util.imageUrls.add("/storage/sdcard0/Android/data/com.Zalvovel.WOOOH/files/com.woooh/images/201607221842040.7261253971506613.jpg");
			jsonObj.put("title", "测试一下草稿箱");
			jsonObj.put("message", "dasdjakjdkajdklajkldjaksdjklajskdjaksd");
			JSONArray jsonArray = new JSONArray();// 图片地址
			for (int i = 0; i < Util.imageUrls.size(); i++) {
				jsonArray.put(Util.imageUrls.get(i));
			}
			jsonObj.put("ImgUrl", jsonArray);
			CardHistory = jsonObj.toString();
			Log.d("***************/打印Json地址/*************", CardHistory);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void SetBtnRedPacket() {
		btnAddRedPacket.setBackgroundResource(R.drawable.keyboard_icon_redpacket2_android);
	}

	public void ReSetBtnRedPacket() {
		btnAddRedPacket.setBackgroundResource(R.drawable.keyboard_icon_redpacket1_android);
	}

	// Builds the compose screen. The order is fixed: set the image directories, bind views, offer
	// draft restore, attach input filters, then wire the buttons.
	public void OpenNewTopic() {

		setContentView(R.layout.activity_new_topic);
		progdia = new ProgressDialog(this);
		// Clearing isSendOver lets the post button send on this screen.
		Util.isSendOver = false;
		// Processed images and thumbnails go into separate folders under the app's external files
		// directory.
		Util.newFilepath = FileUtil.getExternalFileDir(this)
				+ "/com.woooh/images" + "/";
		Util.thumfilePath = FileUtil.getExternalFileDir(this)
				+ "/com.woooh/thumb" + "/";
		Util.MSAVESTATE = 0;
		TitleText = (TextView) findViewById(R.id.textNTTitle);
		mainLayout = (LinearLayout) findViewById(R.id.MianLayout);
		ImageLayout = (LinearLayout) findViewById(R.id.layout_LoadImage);
		btnNTPost = (ImageButton) findViewById(R.id.BtnNTPost);
		btnNTBack = (ImageButton) findViewById(R.id.BtnNTBack);
		btnImgTips = (ImageButton) findViewById(R.id.imgBtnImgTips);

		btnAddRedPacket = (ImageButton) this
				.findViewById(R.id.imgBtnredpacket);
		btnAddRedPacket
				.setBackgroundResource(R.drawable.keyboard_icon_redpacket1_android);
		btnAddRedPacket.setVisibility(View.INVISIBLE);// 先把红包按钮隐藏掉，在下面再根据具体版块进行放开显示

		// In forum "2" the red-packet button is removed from the layout and the tip text shrinks
		// to 12sp. In every other forum the button is shown.
		if (fid.equals("2")) {
			btnAddRedPacket.setVisibility(View.GONE);// 该版块关闭红包
			TextView view = (TextView) findViewById(R.id.tipTextView);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			Log.d("************forumid*************", "关闭红包按钮");
		} else {
			btnAddRedPacket.setVisibility(View.VISIBLE);// 新发帖的时候加入红包按钮的使用
			Log.d("************forumid*************", "开启红包按钮");
		}

		EdtTitle = (EditText) findViewById(R.id.EditorNTTitle);
		EdtMessage = (EditText) findViewById(R.id.EditorNTMessage);
		// 设置默认标题
		if (defaultTitle != null && !defaultTitle.equals("")) {
			EdtTitle.setText(defaultTitle);
		}
		// 载入草稿箱标题和新帖内容 以及图片地址
		if (CardHistory != null && CardHistory != "") {
			JSONTokener jsonParser = new JSONTokener(CardHistory);
			try {
				final JSONObject info = (JSONObject) jsonParser.nextValue();
				final String backTitle = info.getString("title");
				final String backMessage = info.getString("message");
				final JSONArray inf = info.getJSONArray("ImgUrl");

				dialog = new AlertDialog.Builder(NewTopic.this)
						.setTitle("提示")
						.setMessage("有上次未发送成功的帖子哦，要恢复吗？")
						.setPositiveButton("删了吧",
								new Dialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The "delete" choice only asks Unity to drop its saved
										// draft. Fields and image lists stay empty.
										UnityPlayer.UnitySendMessage(
												"UI Root",
												"DeleteSendCardInfo", "");
									}
								})
						.setNegativeButton("恢复", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								EdtTitle.setText(backTitle);
								EdtMessage.setText(backMessage);
								// 设置图片地址
								// 进入读取到保存记录
								if (inf != null || inf.length() >= 0) {
									// Each stored path is processed as its own pool task. The
									// tasks may finish in any order, so thumbnails can appear in a
									// different order from the draft.
									for (int i = 0; i < inf.length(); i++) {
										// FILENAME and BmpPath are fields that every loop pass
										// overwrites, so each pooled task takes its own copies.
										FILENAME = Util.getDateRandom() + i
												+ ".jpg";
										// Each pass shows the same static spinner again.
										// SetFrameImage dismisses it.
										OpenProgerDialog("正在处理图片。。。", "");
										try {
											Log.d("********************//图片地址***************",
													inf.getString(i));
											Util.WXpayID = i + "";
											BmpPath = inf.getString(i);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										final String srcPath = BmpPath, fileName = FILENAME;
										cachedThreadPool.execute(new Runnable() {
											@Override
											public void run() {
												final Bitmap bmp;
												final String imgPath, thumbPath;
												// 在锁内取出本张图的结果，后面的任务覆盖不到
												synchronized (Util.imageUrls) {
													Util.SaveImgAnthum(srcPath, fileName);
													bmp = Util.showbmp;
													imgPath = Util.BmpPath;
													thumbPath = Util.thumPath;
												}
												handler.post(new Runnable() {
													@Override
													public void run() {
														// 在锁内设好路径再显示，别的任务改写不到
														synchronized (Util.imageUrls) {
															Util.BmpPath = imgPath;
															Util.thumPath = thumbPath;
															Log.d("进入Post",
																	BmpPath
																			+ "对UI发送Post消息"
																			+ FILENAME
																			+ "**********"
																			+ Util.WXpayID);
															instance.SetFrameImage(bmp);
														}
													}
												});
											}
										});
									}
								}
							}
						}).create();
				dialog.show();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		// Rejects the whole inserted chunk when it contains any character in U+1F000 to U+1F7FF or
		// U+2600 to U+27FF. Returning "" drops it and returning null keeps it, so pasting "hi☀"
		// inserts nothing.
		InputFilter emojiFilter = new InputFilter() {
			Pattern emoji = Pattern
					.compile(
							"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
							Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				return null;
			}

		};

		EdtTitle.setFilters(new InputFilter[] { emojiFilter });
		// Consuming Enter keeps the title on one line. Other editor actions return false, so their
		// default handling still runs.
		EdtTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The event is null for IME actions that are not key presses.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					return true;
				return false;
			}
		});
		// Filters run in array order: emoji are stripped first, then the length cap of 3000
		// characters applies.
		EdtMessage.setFilters(new InputFilter[] { emojiFilter,
				new InputFilter.LengthFilter(3000) });// 表情输入和字数限制
		ImageShowLinear = (LinearLayout) findViewById(R.id.ShowImageLinear);

		// *****************加载按钮**********************
		SetImagelayout();
		// *****************加载图片显示框***********************

		EdtTitle.setFocusable(true);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		TitleText.setText("发帖");

		EdtMessage.addTextChangedListener(new TextWatcher() {
			// 编辑框的内容发生改变之前的回调方法
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The whole text's length, which the length filter keeps at 3000 at most.
				if (s.length() >= 3000) {
					// Fires on any change while the text is at the cap, including edits that leave
					// it at 3000.
					alert("最多输入3000字");
				}
			}

			// 编辑框的内容改变以后,用户没有继续输入
			// 的时候的回调方法
			public void afterTextChanged(Editable s) {

			}
		});

		// Checks run in this order: the title must not be blank once spaces are removed, it must
		// be 20 characters or fewer, and the body must be over 15 characters or at least one image
		// must be attached. For example, a 10-character body with no image is rejected at the
		// final else.
		btnNTPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAddRedPacket.setVisibility(View.VISIBLE);
				if (EdtTitle.getText().toString() != null
						&& EdtTitle.getText().toString().length() > 0) {
					if ("".equals(EdtTitle.getText().toString()
							.replaceAll(" ", ""))) {
						alert("请输入标题");
					} else {
						// A title longer than 20 characters shows the alert and is not posted.
						if (EdtTitle.getText().toString().length() > 20) {
							alert("标题不可以超过20字");
							return;
						}
						// A body of 16 spaces passes this length test. The inner check then
						// rejects it unless an image is attached.
						if (EdtMessage.getText().length() > 15
								|| Util.imageUrls.size() > 0) {
							// 在此处进行检查输入的是空格
							if ("".equals(EdtMessage.getText().toString()
									.replaceAll(" ", ""))
									&& Util.imageUrls.size() <= 0) {
								alert("请输入15字以上内容或上传图片");
							} else {
								// 判断之前的帖子是否发送完毕
								if (Util.isSendOver) {
									alert("帖子正在努力发送中，请不要重复发送");
								} else {
									NetType = "NET";
									// Builds the request on a new thread. UploadFile is given the
									// image lists, the thumbnails and the topic fields before
									// UpLoadImages is called last.
									mThread = new Thread(new Runnable() {
										@Override
										public void run() {

											// 首先最重要的是清空数据
											TopicInfo.clear();
											TopicInfo.put("ty", "33");
											TopicInfo.put("kind", Type);// 相当于
																		// 话题
											TopicInfo.put("uId", uUid);
											TopicInfo.put("subId", subId);
											TopicInfo.put("smImg", smImg);
											TopicInfo.put("sjid", deviceId);
											TopicInfo.put("fid", fid);
											TopicInfo.put("cid", reBackString);
											TopicInfo.put("title", EdtTitle
													.getText().toString());
											TopicInfo.put("text", EdtMessage
													.getText().toString());// 上传文本内容

											// An empty amount is sent as "0" rather than an empty
											// field.
											if (Util.AddMoneyNum.isEmpty()) {
												Util.AddMoneyNum = "0";
											}
											// 打赏|红包 金额
											TopicInfo.put("gold",
													Util.AddMoneyNum);// 上传红包或者积分金钱

											// 截取内容摘要
											String info = EdtMessage.getText()
													.toString();
											// The summary keeps at most 39 characters: a
											// 50-character body becomes its first 39. A body of
											// exactly 39 characters is sent whole.
											if (info.length() >= 40) {
												info = info.substring(0, 39);
											}
											TopicInfo.put("sText", info);
											// 把Json交给Unity保存(发帖内容、标题、正在处理的图片地址)
											JSONObject jsonObj;
											try {
												jsonObj = new JSONObject();
												jsonObj.put("title", EdtTitle
														.getText().toString());
												jsonObj.put("message",
														EdtMessage.getText()
																.toString());
												JSONArray jsonArray = new JSONArray();// 图片地址
												for (int i = 0; i < Util.imageUrls
														.size(); i++) {
													jsonArray
															.put(Util.imageUrls
																	.get(i));
												}
												jsonObj.put("ImgUrl", jsonArray);
												Log.d("***********Json*************",
														jsonObj.toString());
												UnityPlayer
														.UnitySendMessage(
																"UI Root",
																"SaveSendCardInfo",
																jsonObj.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// 即将上传的图片数据
											UploadFile.SetNewTopicImageUrl(
													Util.imageUrls,
													Util.imageH, Util.imageW,
													Util.ImageUrl);
											// 即将上传的缩略图数据
											UploadFile
													.SetthumInfo(Util.thumbnailurls);
											// 设置新发帖的基本信息
											UploadFile.SetNewTopic(TopicInfo,
													Util.severPostUrl);
											// 准备发送请求
											UploadFile.UpLoadImages();
										}
									});
									mThread.start();
								}
							}
						} else {
							alert("请输入15字以上内容或上传图片");
						}
					}
				} else {
					alert("请输入标题");
				}

			}
		});

		// Closing the screen runs onDestroy, which empties the static image lists.
		btnNTBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnAddRedPacket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new RedPacketDialog(NewTopic.this);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
			}
		});
		btnImgTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new DialogNewTopicTips(NewTopic.this);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
			}
		});
	}

	// A lone "\n" gets a toast and returns the replaced span of dest. Any other input returns
	// dest.subSequence(dstart, dstart), which is empty, plus src, which is just src as a String.
	public CharSequence filter(CharSequence src, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (src.equals("\n")) {
			Toast.makeText(this, "不能输入回车", Toast.LENGTH_SHORT).show();
			return dest.subSequence(dstart, dend); // 连换行也去掉
		} else {
			return dest.subSequence(dstart, dstart) + src.toString();
		}
	}

	// 关闭键盘
	public void ClosedKeyBoard() {
		// peekDecorView returns null if the window has no decor view yet. In that case the
		// keyboard is left alone.
		View localView = getWindow().peekDecorView();
		if (null != localView) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		}
	}

	/**
	 * 设置图片加载位置
	 */
	public void SetImagelayout() {

		ImageButton BtnLoadImage = (ImageButton) findViewById(R.id.imgBtnLoadImages);
		ImageButton BtnLoadCamera = (ImageButton) findViewById(R.id.imgBtnLoadCameras);

		BtnLoadImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (Util.imageUrls.size() >= 10) {
					alert("最多上传10张图片");
				} else {
					Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					// setAction replaces ACTION_GET_CONTENT, so the gallery is opened with
					// ACTION_PICK over external images.
					openAlbumIntent.setAction(Intent.ACTION_PICK);
					openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
				}
			}
		});
		BtnLoadCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (Util.imageUrls.size() >= 10) {
					alert("最多上传10张图片");
				} else {
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The photo file is named after the current millisecond time in a WOOOH folder
					// on external storage. The folder is created when the file is new; a leftover
					// file with the same name is deleted.
					File vFile = new File(Environment
							.getExternalStorageDirectory() + "/WOOOH/", String
							.valueOf(System.currentTimeMillis()) + ".jpg");
					if (!vFile.exists()) {
						File vDirPath = vFile.getParentFile();
						vDirPath.mkdirs();
					} else {
						if (vFile.exists()) {
							vFile.delete();
						}
					}
					// Stored before capture because the camera result comes back without a path.
					// The TAKE_PICTURE branch reads this field.
					BmpPath = vFile.getPath();
					Uri cameraUri = Uri.fromFile(vFile);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							cameraUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera writes its photo to EXTRA_OUTPUT, so its branch returns without reading
			// the returned data.
			case TAKE_PICTURE:
				// SetFrameImage reads Util.showbmp after SaveImgAnthum fills it, so the post runs
				// only after processing on the pool thread.
				NetType = "FILE";
				OpenProgerDialog("正在处理图片。。。", "");
				FILENAME = Util.getDateRandom() + ".jpg";
				cachedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						Util.SaveImgAnthum(BmpPath, FILENAME);
						handler.post(new Runnable() {
							@Override
							public void run() {
								Log.d("进入Post", "对UI发送Post消息");
								instance.SetFrameImage(Util.showbmp);
							}
						});
					}
				});
				return;
			// Falls out of the switch into the gallery handling below. Any other request code
			// returns.
			case CHOOSE_PICTURE:
				break;
			default:
				return;
			}
			// 相册返回的data
			if (data == null || "".equals(data)) {
				return;
			} else {
				NetType = "FILE";
				try {
					Uri originalUri = data.getData();
					String[] pojo = { MediaStore.Images.Media.DATA };

					// Turns the content URI into a file path through the DATA column. A null
					// cursor means nothing happens and no alert is shown.
					Cursor cursor = managedQuery(originalUri, pojo, null,
							null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						// The file must exist and end in jpg, jpeg or png, in any case: "a.PNG"
						// passes and "a.gif" is rejected. Any exception along the way shows the
						// same alert.
						if (Util.fileIsExists(path)) {
							// The check uses the path suffix only, in any case: jpg, jpeg or png.
							String suffix = path.toLowerCase();
							if (suffix.endsWith("jpg") || suffix.endsWith("jpeg")
									|| suffix.endsWith("png")) {
								FILENAME = Util.getDateRandom() + ".jpg";
								OpenProgerDialog("正在处理图片。。。", "");
								Log.d("选择的图片地址Url", "Url" + path);
								BmpPath = path;
								cachedThreadPool.execute(new Runnable() {
									@Override
									public void run() {
										Util.SaveImgAnthum(BmpPath,
												FILENAME);
										handler.post(new Runnable() {
											@Override
											public void run() {
												Log.d("进入Post",
														"对UI发送Post消息");
												instance.SetFrameImage(Util.showbmp);
											}
										});
									}
								});
							} else {
								alert("你选择的不是正确的图片");
							}
						} else {
							alert("你选择的不是正确的图片");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					alert("你选择的不是正确的图片");
				}
			}
		}
	}

	// Copies in 1 KB chunks and returns newpath, or null if the source does not exist. The
	// directory created is Util.newFilepath, not newpath's own parent. try-with-resources closes
	// both streams before an IOException propagates.
	public static String fileCopy(String oldFilePath, String newpath)
			throws IOException {
		
		if (fileExists(oldFilePath)) {
			// 文件存在时
			File destDir = new File(Util.newFilepath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			byte[] buffer = new byte[1024];
			try (InputStream inStream = new FileInputStream(new File(oldFilePath)); // 读入原文件
					OutputStream outStream = new FileOutputStream(new File(newpath))) {
				int length;
				while ((length = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, length);
				}
			}
		} else {
			newpath = null;
		}
		return newpath;
	}

	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	// ***************************************
	private void alert(String str) {
		if (NetType == "CancelUpLoad") {
			// isUpload is cleared before the choice is made, so the upload stays paused while the
			// dialog is open.
			UploadFile.isUpload = false;
			dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage(str)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UploadFile.isUpload = false;
							NetType = "CancelUpLoad";
							Util.isSendOver = false;// 放弃后可以重新发送
							dialog.cancel();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							OpenNetDialog("正在努力上传中...", ImgNum + "/"
									+ Util.imageUrls.size());
							NetType = "NET";
							UploadFile.isUpload = true;
						}
					}).create();
		} else {
			dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage(str)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BmpPath = null;
						}
					}).create();
		}

		dialog.show();
	}

	// Cancelling with the back key sets NetType before calling alert, so alert builds the
	// abandon-or-resume form instead of a plain notice.
	public void OpenNetDialog(String msg, String upNum) {
		progdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progdia.setTitle("提示");
		progdia.setIndeterminate(false);
		progdia.setCancelable(true);
		progdia.setMessage(msg + "\n" + upNum);
		progdia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("按下取消按钮", "ssssssssssssssssss");
				NetType = "CancelUpLoad";
				alert("确定放弃此次发布吗？");
				progdia.dismiss();
			}
		});
		progdia.show();
	}

	// A wider image is judged at its height scaled to 560 wide: 1120x9000 gives 9000*560/1120 =
	// 4500 and is refused, while 1120x7000 gives 3500 and is accepted. A rejected bitmap is
	// recycled and never added.
	public void SetFrameImage(final Bitmap bitmap) {
		if (progDialog != null)
			progDialog.dismiss();
			// 宽度超过560时按缩放到560宽后的高度判断
			if (bitmap.getWidth() > 560
					&& bitmap.getHeight() * 560 / bitmap.getWidth() > 4000) {
				alert("图片高度过高，宽高不要超过4000");
				bitmap.recycle();
			}else if (bitmap.getWidth() <= 560
					&& bitmap.getHeight() > 4000) {
				alert("图片高度过高，宽高不要超过4000");
				bitmap.recycle();
			}else {
				// These hidden labels keep this frame's image and thumbnail paths, so the delete
				// button can find its own entries later.
				final TextView imgUrltxt = new TextView(this);
				final TextView thumUrltext = new TextView(this);
				imgUrltxt.setText(Util.BmpPath);
				thumUrltext.setText(Util.thumPath);
				final FrameLayout flyout = new FrameLayout(this);
				FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(
						80, FrameLayout.LayoutParams.MATCH_PARENT);

				FrameLayout.LayoutParams ImagePream = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				// *******************************************************************//

				FrameLayout.LayoutParams BtnPream = new FrameLayout.LayoutParams(
						20, 20);
				// The 30dp delete button is placed with 30dp left and 50dp top margins, over the
				// bottom part of the 80dp thumbnail.
				BtnPream.setMargins(Util.dip2px(this, 30),
						Util.dip2px(this, 50), 0, 0);
				// ********************************************************************//

				final ImageButton BtnDelImg = new ImageButton(this);
				BtnPream.width = Util.dip2px(this, 30);
				BtnPream.height = Util.dip2px(this, 30);
				BtnDelImg.setBackground(getResources().getDrawable(
						R.drawable.btndel));
				final ImageView ImgView = new ImageView(this);
				if (bitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					ImgView.setBackground(drawable);
				}
				frameLayout.width = Util.dip2px(this, 80);
				frameLayout.height = Util.dip2px(this, 80);
				ImagePream.width = Util.dip2px(this, 80);
				ImagePream.height = Util.dip2px(this, 80);
				// **************************************************************************************
				ImagePream.setMargins(Util.dip2px(this, 10),
						Util.dip2px(this, 10), 0, 0);
				BtnDelImg.setLayoutParams(BtnPream);
				flyout.setLayoutParams(frameLayout);
				BtnDelImg.setLayoutParams(BtnPream);
				flyout.addView(ImgView, ImagePream);
				flyout.addView(BtnDelImg, BtnPream);
				// ******************************************************************************
				imgUrltxt.setVisibility(View.INVISIBLE);
				thumUrltext.setVisibility(View.INVISIBLE);
				flyout.addView(imgUrltxt);
				flyout.addView(thumUrltext);

				BtnDelImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The frame is removed from the screen first. Its stored paths are then
						// looked up in Util.imageUrls and Util.thumbnailurls and removed from the
						// image lists.
						ViewGroup layout = (ViewGroup) flyout.getParent();
						if (layout != null) {
							layout.removeView(flyout);
						}
						for (int i = 0; i < Util.imageUrls.size(); i++) {
							if (Util.imageUrls.get(i) == imgUrltxt.getText()) {
								Util.imageUrls.remove(imgUrltxt.getText());
								Util.imageH.remove(imgUrltxt.getText());
								Util.imageW.remove(imgUrltxt.getText());
							}
						}
						for (int i = 0; i < Util.thumbnailurls.size(); i++) {
							if (Util.thumbnailurls.get(i) == thumUrltext
									.getText()) {
								Util.thumbnailurls
										.remove(thumUrltext.getText());
							}
						}
					}
				});

				ImageShowLinear.addView(flyout, frameLayout);
			}
	}

	@Override
	protected void onDestroy() {
		// Dismissing both dialogs keeps them from outliving the window. Clearing the static lists
		// means the next compose screen starts with no images.
		if (progDialog != null)
			progDialog.dismiss();
		if (progdia != null)
			progdia.dismiss();
		Util.imageUrls.clear();
		Util.imageH.clear();
		Util.imageW.clear();
		Util.thumbnailurls.clear();
		super.onDestroy();
	}

	// Not cancelable, so the user waits until SetFrameImage dismisses it. With an empty UpNum, the
	// second line of the message is blank.
	public void OpenProgerDialog(String msg, String UpNum) {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage(msg + "\n" + UpNum);
		progDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the MobclickAgent session for this screen. onPause ends it, so the two calls stay
		// paired with the lifecycle.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
