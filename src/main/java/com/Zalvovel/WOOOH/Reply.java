/*
 * Lets the user write a reply to a post or to a floor of a post, optionally with up to ten images
 * from the gallery or camera, and sends it in the background. onCreate copies the intent extras
 * into fields, then OpenNewTopic builds the screen and the post button hands replyInfo plus the
 * image lists kept in Util to UploadFile on a new thread. A picked or captured image is processed
 * by Util.SaveImgAnthum on a pool thread and shown as a removable thumbnail by SetFrameImage on
 * the UI thread. The public static NetType string is a mode flag that handler, onKeyDown and alert
 * all branch on to open or dismiss dialogs, finish the screen or offer to cancel an upload.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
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

import com.Zalvovel.WOOOH.tools.FileUtil;
import com.Zalvovel.WOOOH.tools.ImageTool;
import com.Zalvovel.WOOOH.tools.UploadFile;
import com.Zalvovel.WOOOH.tools.Util;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({ "NewApi", "SdCardPath", "ShowToast" })
public class Reply extends Activity 
{
	// Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	// a camera result from a gallery result.
	private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
	// Set first thing in onCreate; the pool-thread callbacks reach SetFrameImage through it.
	public static Reply instance = null; // 主Activity实例
	
	// 发表帖子成功返回数据信息
	public static String postState = "1";
	public static String postTotal="";//　最终人气值
	public static String repaketNum="0";//　途中获取红包数
	// Numerator of the upload counter shown as imgNum/total, for example 1/3 when three images are
	// queued.
	public static String imgNum = "1";
	// Overwritten in onCreate from the getRedPackageNum extra, which may be null; the send thread
	// turns null or empty into -1.
	public static String getpackageNum = "-1"; // 捡包的帖子编号
	// Values the code branches on are FILE, NET, CancelUpLoad, NetFinish, NetError, TimeOut and
	// closedialog.
	public static String  NetType="FILE"; // 网络消息标识
	
	// progDialog is the non-cancelable spinner for image processing (OpenProgerDialog); progdia is
	// the cancelable upload dialog (OpenNetDialog).
	static ProgressDialog progDialog = null;//进度条
	ImageButton BtnLoadImage;     // 添加图片 按钮
	ImageButton BtnLoadCamera;    // 添加相机 按钮
	ImageButton BtnImgTips;       // 图片 提示按钮
	
	// BmpPath is the source file of the image being processed, either the camera target file or
	// the resolved gallery path, and is read by the pool thread.
	String Title,BmpPath;
	LinearLayout mainLayout;
	private TextView TitleText;
	ImageButton btnNTBack,btnNTPost; // 头部按钮
	EditText EdtMessage; // 消息输入框
	LinearLayout ImageLayout;// 图片布局
	LinearLayout ImageShowLinear; // 显示图片布局
	ProgressDialog progdia;//Loading图标 
	File testImg;
	// 保存请求的信息
	private String uUid ="";// 用户ID
	private String cardID ="";// 帖子ID
	private String floorID="";// 楼层ID
	// 1 limits the text to 140 characters and hides the image area; any other value allows 3000
	// characters, and only 0 shows the image buttons.
	private int Type=0;// Reply类型
	String thumPath;//  缩略图Url
	private String cardAuth ="";// 帖子作者ID
	private String floorAuth ="";// 楼层作者ID
	private String deviceId = "";// 终端ID
	private String reBackString=""; // 回复请求后面需要带回的字段
	
	// 发送内容大小限定
	private int EditMaxLength; 

	//  保存请求信息
	HashMap<String, String> replyInfo = new HashMap<String, String>(); 
	
	public boolean isUpload;//是否上传图片
	
	// 图片按钮文件路径
	String FILENAME =Util.getDateRandom()+".jpg";
	// Runs Util.SaveImgAnthum so that image work stays off the UI thread.
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();//创建线程池
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		instance = this;
		// Must be set before any image is processed; fileCopy creates this directory when it is
		// missing.
		Util.newFilepath =FileUtil.getExternalFileDir(this)+"/com.woooh/images"+"/";
		super.onCreate(savedInstanceState);
		// Type keeps its default 0 when the intent carries no type extra.
		Type=getIntent().getIntExtra("type",Type);				
		uUid=getIntent().getStringExtra("userID");		
		cardID=getIntent().getStringExtra("cardId");
		floorID=getIntent().getStringExtra("floorId");
		cardAuth = getIntent().getStringExtra("cardAuth");
		floorAuth=getIntent().getStringExtra("floorAuth");
		deviceId=getIntent().getStringExtra("deviceId");
		reBackString=getIntent().getStringExtra("reBackString");
		getpackageNum=getIntent().getStringExtra("getRedPackageNum");
		// Called only after every extra is read, because the layout, text limit and button
		// visibility depend on Type.
		OpenNewTopic();				
	    
	}
	
	/**
	 * 初始化 - 回复（主题与跟帖）
	 */
	public void OpenNewTopic()
	{

		setContentView(R.layout.activity_reply);
		Util.MSAVESTATE = 1; 
		// Each new reply screen starts in the not-sending state that the post button checks.
		Util.isSendOver=false;
		// Both dialogs are created here; OpenProgerDialog, OpenNetDialog and the dismiss calls
		// rely on them being non-null.
		progDialog = new ProgressDialog(Reply.this);
		progdia = new ProgressDialog(Reply.this);
		
		BtnLoadImage = (ImageButton)findViewById(R.id.ReplyBtnImgLoad);
		BtnLoadCamera =(ImageButton)findViewById(R.id.ReplyBtnImgTake);
		BtnImgTips =(ImageButton)findViewById(R.id.imgBtnImgTips);
		BtnLoadImage.setVisibility(ImageView.INVISIBLE);
		BtnLoadCamera.setVisibility(ImageView.INVISIBLE);
		BtnImgTips.setVisibility(ImageView.INVISIBLE);
		// The three buttons must be found before this call, since SetImagelayout sets their
		// visibility and listeners.
		SetImagelayout();
		TitleText =(TextView)findViewById(R.id.textNTTitle);
		mainLayout=(LinearLayout)findViewById(R.id.MianLayout);
		
		ImageLayout =(LinearLayout)findViewById(R.id.ImageLayout);
		btnNTPost = (ImageButton)findViewById(R.id.BtnNTPost);
		btnNTBack = (ImageButton)findViewById(R.id.BtnNTBack);
		EdtMessage =(EditText)findViewById(R.id.EditorNTMessage);
		ImageShowLinear =(LinearLayout)findViewById(R.id.ShowImageLinear);	
		//弹出键盘
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		TitleText.setText("回复");
		//判断Reply类型
		if(Type==1)
		{					
			EditMaxLength =140;
			ImageLayout.setVisibility(View.GONE);

		}
		else
		{		
			EditMaxLength=3000;
			ImageLayout.setVisibility(View.VISIBLE);

		}
		// 设置编辑框内容限制
		EdtMessage.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(EditMaxLength) });
		EdtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters inserted by one change, so typing never
				// triggers this; pasting 200 characters into an empty box with Type 1 is cut to
				// 140, count is 140 and the alert shows.
				if(count>=EditMaxLength)
				{
					alert("最多输入"+EditMaxLength+"字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		//回复按钮点击事件
		btnNTPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches run the same checks and build the same request; they differ only
				// in the alert text.
				if(Type==0)
				{
					if(EdtMessage.getText().length()>0||Util.imageUrls.size()>0)
					{

						// Text made only of spaces passes the length test above but is rejected
						// here when no image is attached: "   " has length 3 but becomes empty
						// once spaces are removed.
						if("".equals(EdtMessage.getText().toString().replaceAll(" ", ""))&&Util.imageUrls.size()<=0)
						{
							alert("请输入内容或上传图片");   							
						}
						else
						{

							if(Util.isSendOver)
							{
								alert("帖子正在努力发送中，请不要重复发送");
							}
							else
							{
								// Set on the UI thread before the thread starts, so the back key
								// and alert treat the screen as uploading from this point on.
								NetType="NET";
								Runnable NetThread =new Runnable()
								{
									@Override
									public void run()
									{   

										 replyInfo.clear();
										 replyInfo.put("ty", "34");													 
										 replyInfo.put("uId", uUid);
										 replyInfo.put("pId", cardID);		
										 replyInfo.put("puId", cardAuth);
										 replyInfo.put("sjid", deviceId);
										 replyInfo.put("cid", reBackString);
										 // The server always receives my, with -1 standing in when
										 // no red-packet number was passed.
										 if(getpackageNum==null||getpackageNum.equals(""))
										 {
											 getpackageNum="-1";
										 }
										 replyInfo.put("my", getpackageNum);
										  // fId and fuId are sent only when non-empty, so a reply
										  // to the post itself omits them.
										  if(floorID!=null&&!floorID.equals(""))
										  {										
											  replyInfo.put("fId", floorID);
										  }
										  if(floorAuth!=null&&!floorAuth.equals(""))
										  {
											  replyInfo.put("fuId", floorAuth);
										  }	
										  replyInfo.put("text", EdtMessage.getText().toString()); 	
										  // Image lists are handed over first, then the request
										  // fields and URL, and only then is the upload started.
										  UploadFile.SetNewTopicImageUrl(Util.imageUrls,Util.imageH,Util.imageW,Util.ImageUrl);
										  UploadFile.SetRePly(replyInfo,Util.severPostUrl);
										  UploadFile.UpLoadImages();
									}
								};
								Thread thread = new Thread(NetThread);
								thread.start(); 
							}

						}
					}
					else
					{
						alert("请输入内容或上传图片");   
					}
				}
				else
				{
					if(EdtMessage.getText().length()>0||Util.imageUrls.size()>0)
					{

						if("".equals(EdtMessage.getText().toString().replaceAll(" ", ""))&&Util.imageUrls.size()<=0)
						{
							alert("请输入内容");   							
						}
						else
						{

							if(Util.isSendOver)
							{
								alert("帖子正在努力发送中，请不要重复发送");
							}
							else
							{
								NetType="NET";
								Runnable NetThread =new Runnable()
								{
									@Override
									public void run()
									{   
										 replyInfo.clear();
										 replyInfo.put("ty", "34");													 
										 replyInfo.put("uId", uUid);
										 replyInfo.put("pId", cardID);		
										 replyInfo.put("puId", cardAuth);
										 replyInfo.put("sjid", deviceId);
										 replyInfo.put("cid", reBackString);
										 if(getpackageNum==null||getpackageNum.equals(""))
										 {
											 getpackageNum="-1";
										 }
										 replyInfo.put("my", getpackageNum);
										  if(floorID!=null&&!floorID.equals(""))
										  {										
											  replyInfo.put("fId", floorID);
										  }
										  if(floorAuth!=null&&!floorAuth.equals(""))
										  {
											  replyInfo.put("fuId", floorAuth);
										  }
										  
										  replyInfo.put("text", EdtMessage.getText().toString()); 	
										  UploadFile.SetNewTopicImageUrl(Util.imageUrls,Util.imageH,Util.imageW,Util.ImageUrl);
										  UploadFile.SetRePly(replyInfo,Util.severPostUrl);
										  UploadFile.UpLoadImages();
									}
								};
								Thread thread = new Thread(NetThread);
								thread.start(); 
							}
						}
					}
					else
					{
						alert("请输入内容");   
					}

				}
			}
		});
		//返回按钮点击事件
		btnNTBack.setOnClickListener(new View.OnClickListener() {

		     @Override
		     public void onClick(View v) {
		    	 finish();
		     }
		});
	}
	//关闭软件盘
    public void ClosedKeyBoard()
    {
    	// peekDecorView returns null if the window has not been built yet, in which case there is
    	// no keyboard to hide.
    	View view = getWindow().peekDecorView();
	    if (view != null) {
	        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
    }
	//设置图片上传布局
	public void SetImagelayout()
	{  
		if(Type==0)
		{
			BtnLoadImage.setVisibility(ImageView.VISIBLE);
			BtnLoadCamera.setVisibility(ImageView.VISIBLE);
			BtnImgTips.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			BtnLoadImage.setVisibility(ImageView.INVISIBLE);
			BtnLoadCamera.setVisibility(ImageView.INVISIBLE);
			BtnImgTips.setVisibility(ImageView.INVISIBLE);
		}
		BtnLoadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
		     // Util.imageUrls counts the images already attached; with 10 entries both the gallery
		     // and the camera button refuse.
		     if(Util.imageUrls.size()>=10)
		     {
		    	  alert("最多上传10张图片");
		     }
		     else
		     {
		    	// The action is replaced by ACTION_PICK with the external images URI as data, so
		    	// the system gallery picker opens; its result arrives as CHOOSE_PICTURE.
		    	Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				openAlbumIntent.setAction(Intent.ACTION_PICK);
				openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(openAlbumIntent,CHOOSE_PICTURE);
		     }   
			}
		});
		BtnImgTips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dialog = new DialogNewTopicTips(Reply.this);
		    	dialog.show();
        		dialog.setCanceledOnTouchOutside(true);
        		dialog.setCancelable(true);
			}
		});
		BtnLoadCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				
			if(Util.imageUrls.size()>=10)
			{
			      alert("最多上传10张图片");
			}
			else
			{
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断是否有可用的相机应用
				if(openCameraIntent .resolveActivity(getPackageManager())!=null)
				{
					// Named by the current time in milliseconds under a WOOOH directory on
					// external storage; the directory is created when the file is new, and a file
					// with the same name is deleted first.
					File vFile =new File(Environment.getExternalStorageDirectory()+"/WOOOH/",String.valueOf(System.currentTimeMillis())+".jpg");
					if(!vFile.exists())
					{
						File vDirPath = vFile.getParentFile();
						vDirPath.mkdirs();
					}
					else
					{
						if(vFile.exists())
						{
							vFile.delete();
						}
					}
					// Recorded so onActivityResult can find the photo the camera writes to this
					// file.
					BmpPath=vFile.getPath();
					Uri cameraUri = Uri.fromFile(vFile);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
				}
				else
				{
					alert("无法打开相机,请检测相机权限");
				}   
			 }
			}
		});
	}
    //接收拍照和相册选择的结果
    @Override  
    protected void onActivityResult(int requestCode,int resultCode,Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        super.onActivityResult(requestCode, resultCode, data); 
        // Results other than RESULT_OK, such as the user backing out, are ignored.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode) {
                // The picture is processed on a pool thread, and the thumbnail is then added
                // through handler.post so the views are touched only on the UI thread. The camera
                // writes to EXTRA_OUTPUT, so its branch returns without reading the returned data.
                case TAKE_PICTURE:  
                	
                    OpenProgerDialog("正在处理图片。。。","");
                	// A new output name for this image, read by the pool thread.
                	FILENAME =Util.getDateRandom()+".jpg";
                	cachedThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							Util.SaveImgAnthum(BmpPath,FILENAME);
							handler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                            	Log.d("进入Post", "对UI发送Post消息");
	                                instance. SetFrameImage(Util.showbmp);
	                                
	                            }
	                        });
						}
					});
                	// Set right after scheduling, so a message handled by handler during
                	// processing takes its FILE branch.
                	NetType="FILE";
                    return;
                // The gallery case breaks out of the switch to reach the path resolution below;
                // every other request code returns.
                case CHOOSE_PICTURE: 
                    break;  
                default:
                    return;
            }
            // 处理返回数据中的图片
            if(data != null  && !"".equals(data))
            {
                try{
                    Uri originalUri = data.getData(); // 获得图片的uri
                    String[]pojo = {MediaStore.Images.Media.DATA};
                    // Queries the MediaStore DATA column to turn the content Uri from the picker
                    // into a file path.
                    Cursor cursor = managedQuery(originalUri, pojo,null,null,null);
                    if(cursor!=null)
                    {
                        int colunm_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(colunm_index);
                        Log.d("选择的图片路径", cursor+"          "+colunm_index);
                        
                        if (Util.fileIsExists(path))
                        {
                        	// Lowercased only for the extension test: /x/IMG.PNG passes, a .gif
                        	// file is rejected.
                        	String suffix = path.toLowerCase();
                        	if(suffix.endsWith("jpg")||suffix.endsWith("jpeg")||suffix.endsWith("png"))
                        	{
                        		NetType="FILE";
	                    		FILENAME =Util.getDateRandom()+".jpg";
	                    		BmpPath = path;                                	                  
	                    		OpenProgerDialog("正在处理图片。。。","");
	    		                cachedThreadPool.execute(new Runnable() {
									
									@Override
									public void run() {
										Util.SaveImgAnthum(BmpPath,FILENAME);
										handler.post(new Runnable() {
		                                    @Override
		                                    public void run() {
		                                    	Log.d("进入Post", "对UI发送Post消息");
		                                        instance. SetFrameImage(Util.showbmp);
		                                    }
		                                });
										
									}
								});
                        	}
                        	else
                        	{
                        		alert("你选择的不是正确的图片");
                        	}

                        }
                        else
                        {
                        	alert("你选择的不是正确的图片");
                        }
                    
                   }
       
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	alert("你选择的不是正确的图片");
                }              
            }
        }
    }
   // 判断文件是否存在
    public static boolean fileExists(String filePath)
    {
          File file = new File(filePath);
          return file.exists();       
    }
	// Copies oldFilePath to newpath in 1024-byte chunks and returns newpath, or null when the
	// source does not exist; the directory it creates is Util.newFilepath, not the parent of
	// newpath.
	public static String fileCopy(String oldFilePath,String newpath)throws IOException
    {
		if(fileExists(oldFilePath))
		{
			File newpathfile =new File(Util.newFilepath);
			if(!newpathfile.exists())
			{
				newpathfile.mkdirs(); 
			}
		FileInputStream inputStream = new FileInputStream(new File(oldFilePath));
		byte[] data = new byte[1024]; 
		FileOutputStream outputStream = new FileOutputStream(new File(newpath));
		int len;
		while ((len = inputStream.read(data)) != -1) {   
            outputStream.write(data, 0, len);   
        } 
		inputStream.close();
		outputStream.close();
		return newpath;
		}
		else
		{
			return null;
		}
  }
    //弹出警告
	private void alert(String str) { 
		Dialog dialog ;
		// In the "CancelUpLoad" state the dialog is a choice. OK leaves the upload stopped and lets a new send start; Cancel
		// resumes it by reopening the progress dialog and calling ReUpLoad. isUpload stays false
		// while the user decides.
		if(NetType=="CancelUpLoad")
		{
			UploadFile.isUpload =false;
		    dialog = new AlertDialog.Builder(Reply.this).setTitle("提示")
					.setMessage(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UploadFile.isUpload =false;
							NetType="CancelUpLoad";
							Util.isSendOver=false;// 放弃后可以重新发送
							dialog.cancel();								
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							UploadFile.isUpload =true;
							progdia = new ProgressDialog(Reply.this);
							// progdia is recreated just above because the earlier upload dialog
							// was dismissed; the counter resumes from imgNum.
							OpenNetDialog("正在努力上传中...",
						            imgNum+"/"+ Util.imageUrls.size());
							NetType="NET";
							UploadFile.ReUpLoad();
						}
					}).create();			 
		}
		else
		{
			 // An alert dismissed with OK while NetType is NET, including the back-key prompt,
			 // stops the upload and lets a new send start.
			 dialog = new AlertDialog.Builder(Reply.this).setTitle("提示")
					.setMessage(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BmpPath = null;
							if(NetType=="NET")
							{
							    UploadFile.isUpload =false;
							    NetType="CancelUpLoad";
							    Util.isSendOver=false;
							}
						}
					}).create();
		}

		dialog.show();
	}
	/**
	 * 加载图片
	 */
	public void SetFrameImage(Bitmap bitmap)
	{	
		if(progDialog!=null)
		{
		progDialog.dismiss();
		}
		// Images wider than 560 are judged by their height after scaling to width 560 in integer
		// math: 1120x9000 gives 4500 and is rejected, 1120x7000 gives 3500 and is kept; narrower
		// images are judged by their own height, so 500x4200 is rejected.
		if(bitmap.getWidth()>560)
		{
		   // 按宽度缩放到560后的高度
		   if(bitmap.getHeight()*560/bitmap.getWidth()>4000)
		   {
			   alert("图片高度过高，宽高不要超过4000");
			   bitmap.recycle();
			   return ;
		   }
		}
		else
		{
			 if(bitmap.getHeight()>4000)
			  {
				   alert("图片高度过高，宽高不要超过4000");
				   bitmap.recycle();
				   return ;
			  }
		}
		// The thumbnail comes from ImageTool with size 300; if it returns null the ImageView stays
		// without a background.
		Bitmap bitmap1 = ImageTool.centerSquareScaleBitmap(bitmap, 300);
		final TextView imgUrltxt = new TextView(this);
		TextView thumUrltext = new TextView(this);		
		TextView ImgHeighttext = new TextView(this);
		// The hidden TextView keeps this image's Util.BmpPath so the delete button can find its
		// entry in Util.imageUrls.
		imgUrltxt.setText(Util.BmpPath);
		ImgHeighttext.setText(Util.ImgH);			
		final FrameLayout flyout = new FrameLayout(this);
		FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(80,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams ImagePream =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams BtnPream = new FrameLayout.LayoutParams(20, 20);		
		// The delete button is 30dp square, placed 30dp from the left and 50dp from the top of the
		// 80dp frame.
		BtnPream.setMargins(Util.dip2px(this, 30), Util.dip2px(this, 50), 0, 0);
		BtnPream.gravity = Gravity.LEFT;
		//删除按钮
		ImageButton BtnDelImg = new ImageButton(this);
		BtnPream.width = Util.dip2px(this, 30);
		BtnPream.height =Util.dip2px(this, 30);
		BtnDelImg.setBackground(getResources().getDrawable(R.drawable.btndel));
		ImageView ImgView = new ImageView(this);

		if(bitmap1!=null)
		{
	    Drawable drawable1 = new BitmapDrawable(bitmap1);
		ImgView.setBackground(drawable1);
		}
		frameLayout.width =  Util.dip2px(this, 80);
		frameLayout.height = Util.dip2px(this, 80);
		ImagePream.width =  Util.dip2px(this, 80);
		ImagePream.height = Util.dip2px(this, 80);
		ImagePream.setMargins(Util.dip2px(this, 10), Util.dip2px(this, 10), 0, 0);
		BtnDelImg.setLayoutParams(BtnPream);
		flyout.setLayoutParams(frameLayout);
		BtnDelImg.setLayoutParams(BtnPream);
		imgUrltxt.setVisibility(TextView.INVISIBLE);
		thumUrltext.setVisibility(TextView.INVISIBLE);
		flyout.addView(imgUrltxt);
		flyout.addView(thumUrltext);
		flyout.addView(ImgView, ImagePream);
		flyout.addView(BtnDelImg, BtnPream);
		Log.d("图片路径", Util.BmpPath);
		// Removes the thumbnail frame from its parent and removes this image's entry from
		// imageUrls, imageH and imageW.
		BtnDelImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup layout = (ViewGroup) flyout.getParent();
				if (null != layout){ //for safety only  as you are doing onClick
				     layout.removeView(flyout);  
				}
				for(int i=0;i<Util.imageUrls.size();i++)
				{
					if(Util.imageUrls.get(i)==imgUrltxt.getText())
					{
						Util.imageUrls.remove(imgUrltxt.getText());
						Util.imageH.remove(imgUrltxt.getText());
						Util.imageW.remove(imgUrltxt.getText());
					}
				}
			}
		});

	    // Thumbnails are appended in the order the images finish processing.
	    ImageShowLinear.addView(flyout, frameLayout);
	}
	/**
	 *  退出时，释放占用资源
	 */
	@Override
    protected void onDestroy() 
    {
		// Both dialogs are dismissed so no window outlives the activity.
		if(progDialog!=null)
		{
		progDialog.dismiss();
		}
		if(progdia!=null)
		{
		progdia.dismiss();
		}
		// The Util image lists are static, so they are cleared here to make the next reply screen
		// start with no images.
		Util.imageUrls.clear();
		Util.imageH.clear();
		Util.imageW.clear();
		Util.thumbnailurls.clear();
        super.onDestroy();
    }

	public void  OpenProgerDialog(String msg,String upNum)
	{
		// Not cancelable, so the user waits until handler or SetFrameImage dismisses it; an empty
		// upNum leaves a blank second line.
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
        progDialog.setMessage(msg+"\n"+upNum);
        progDialog.show(); 
	}
	/**
	 *  打开 缓慢加载图标
	 * @param msg
	 * @param upNum
	 */
    public void  OpenNetDialog(String msg,String upNum)
	{
		progdia.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progdia.setTitle("提示");
		progdia.setIndeterminate(false);
		// Cancelable, so back or a touch outside fires the cancel listener below.
		progdia.setCancelable(true);
        progdia.setMessage(msg+"\n"+upNum);
        progdia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			//  点击 窗口外事件
			@Override
			public void onCancel(DialogInterface dialog) {
				UploadFile.isUpload =false;
				// NetType is set before alert so that alert builds the choice dialog to give up or
				// resume.
				NetType="CancelUpLoad";
				alert("确定放弃此次发布吗？");
				progdia.dismiss();
			}
		});
        progdia.show(); 
	}
		
    /**
     * 按后退虚拟按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While uploading, back shows the give-up prompt and is consumed, and other keys return
    	// false without reaching the default handling; in every other mode keys behave normally.
    	boolean b = false;
    	if(NetType=="NET")
    	{
       	   if (keyCode == KeyEvent.KEYCODE_BACK) {
    		alert("确定放弃此次上传");
    		b = true;
    	  }
    	}
  	    else
    	{
    		b = super.onKeyDown(keyCode, event);
    	}
        return b;	            
        	
    }
    
    
  //接收刷新完成后发送的消息
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {// handle message
        	Log.d("获取消息", NetType+"");
       	 if(NetType=="NET")
       	 {
       		 OpenNetDialog("正在努力上传中...",imgNum+"/"+ Util.imageUrls.size());
       	 }
       	 else if(NetType=="FILE")
       	 {
       		if(progdia!=null)
       		{
       			progdia.dismiss();
       		}
       		if(progDialog!=null)
       		{
       			progDialog.dismiss();
       		}
       		 SetFrameImage(Util.showbmp);
       	 }
       	 else if(NetType=="NetFinish")
       	 {
       		 // With the default values and no total, the message reads 1__0_-1.
       		 UnityPlayer.UnitySendMessage("UI Root", "RefreshFloor", postState+"_"+postTotal+"_"+repaketNum+"_"+getpackageNum);
       		 Util.DelAllImage();
       		 if(progdia!=null)
       		 {
       			progdia.dismiss();
       		 }
       		if(progDialog!=null)
       		 { 
       			progDialog.dismiss();
       		 }
       		 instance.finish();
       	 }
       	 else if(NetType=="NetError")
       	{
       		if(progdia!=null)
     		{
     			progdia.dismiss();
     		}
       		if(progDialog!=null)
     		{
     			progDialog.dismiss();
     		}  
        	 // NetType is NetError at this point, so alert shows the plain dialog whose OK only
        	 // clears BmpPath.
        	 alert("网络错误 ,发送失败");
       	}
       	 else if(NetType=="TimeOut")
        	{
        		if(progdia!=null)
       		{
       			progdia.dismiss();
       		}
         		if(progDialog!=null)
       		{
       			progDialog.dismiss();
       		}  
          	 alert("请求超时 ,发送失败");
        	}
       	 else if(NetType == "closedialog")
       	 {
    			if(progDialog!=null)
    	  		{
    	  			progDialog.dismiss();
    	  		}
       		if(progdia!=null)
     		{
     			progdia.dismiss();
     		}
       	 }
       	 else if(NetType=="CancelUpLoad")
       	 {
       		if(progdia!=null)
      		{
      			progdia.dismiss();
      		}
     	    if(progDialog!=null)
      		{
      			progDialog.dismiss();
      		}
       	 }
        	
        }
    };
    
    @Override
    public void onResume() {
       super.onResume();
       // Umeng session tracking is paired with onPause so each visible period of this screen is
       // counted.
       MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
       }
}
