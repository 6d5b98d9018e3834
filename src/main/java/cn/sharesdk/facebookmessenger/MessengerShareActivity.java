/*
 * Screenless activity that turns the stored share data into one ACTION_SEND intent for the
 * Messenger package, starts it and finishes at once. The setters must run before show, because
 * onCreate reads the fields directly.
 */
package cn.sharesdk.facebookmessenger;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.R;

public class MessengerShareActivity extends FakeActivity {
	private String imagePath;
	private String filePath;
	private int shareType;
	private PlatformActionListener listener;
	private Platform platform;
	private String appId = "YOUR_FACEBOOK_APP_ID";

	public void setShareData(int type, String imagePath, String filePath) {
		this.imagePath = imagePath;
		this.filePath = filePath;
		shareType = type;
	}

	public void setPlatformInfo(Platform platform, String appId) {
		this.appId = appId;
		this.platform = platform;
	}

	public void setListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.facebook.orca");

		if (!TextUtils.isEmpty(imagePath)) {
			intent.setType("image/*");
			Uri uri = R.pathToContentUri(activity, imagePath);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else if (!TextUtils.isEmpty(filePath)) {
			if (shareType == Platform.SHARE_VIDEO) {
				intent.setType("video/*");
			} else {
				intent.setType("audio/*");
			}
			Uri uri = R.pathToContentUri(activity, filePath);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		// Both extras are added together, and only when an app id is set.
		if (!TextUtils.isEmpty(appId)) {
			intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", appId);
			intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
		}
		activity.startActivity(intent);
		// Completion is reported with null results as soon as the intent starts.
		if (listener != null) {
			listener.onComplete(platform, Platform.ACTION_SHARE, null);
		}
		finish();
	}
}
