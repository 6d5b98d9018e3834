/*
 * Builds Alipay share requests from ShareParams, launches the Alipay client with them, and
 * verifies and routes its reply. The single instance holds the context and appId from init plus
 * the ShareResponseHandler stored by the latest sendShare, which handleResponseIntent later calls;
 * init must come before sendShare, and a new share replaces the earlier handler. sendShare picks
 * text, image or web page by share type, each filling a Bundle of alipay_object_* keys that
 * sendToAlipay wraps with a transaction id and checksum in a VIEW intent. Thumbnails are
 * subsampled and rescaled toward 32768 bytes, and larger ones are rejected.
 */
package cn.sharesdk.alipay.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.utils.d;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * AlipayApi can’t be used with any method except {@link #getInstance()} before initialization.
 * You need to call {@link #init} before using other methods.
 * Every Activity that receives the result should call “api.handleResponseIntent(intent);” in onCreate and onNewIntent
 */
public class AlipayApi {
    private static AlipayApi instance;
    /**
     * The appId is appended to this to form the message content, which also feeds the checksum.
     */
    public static String SEND_PREFIX = "alipays://sendreq?appid=";
    /**
     * Set by sendShare and read by handleResponseIntent, so a reply is routed to the most recent
     * share's handler.
     */
    private ShareResponseHandler responseHandler;
    private Context context;
    private String appId;

    private AlipayApi() {
    }

    /**
     * Singleton instance
     */
    public static AlipayApi getInstance() {
        if (instance == null) {
            instance = new AlipayApi();
        }
        return instance;
    }

    /**
     * Initial method
     * Make sure AlipayApi can work
     */
    public void init(Context context, String appId) {
        // Only stores the values; every caller shares them, so a later init overwrites what an
        // earlier one set.
        try {
            this.context = context;
            this.appId = appId;
        } catch (Throwable t) {
            d.a().d(t);
        }
    }

    /**
     * Recomputes the checksum from the reply's own content, version and package extras and
     * compares it with the one the reply carries. Only replies with a matching checksum and
     * command type 1 or 2 reach the handler; a missing package ends the call silently and a
     * mismatch is only logged.
     */
    public void handleResponseIntent(Intent intent) {
        String sendContent = intent.getStringExtra("alipay_message_content");
        int sdkVersion = intent.getIntExtra("alipay_message_sdkVersion", 0);
        String appId = intent.getStringExtra("alipay_message_appPackage");
        if (appId == null || appId.length() == 0) {
            return;
        }

        byte[] checksum = intent.getByteArrayExtra("alipay_message_checksum");
        byte[] innerChecksum = computeChecksum(sendContent, sdkVersion, appId);
        if (!isChecksumConsistent(checksum, innerChecksum)) {
            d.a().e("Alipay checksum fail");
        } else {
            switch (intent.getIntExtra("alipay_command_type", 0)) {
                case 1:
                case 2:
                    AlipayBaseResp resp = new AlipayBaseResp(intent.getExtras());
                    responseHandler.onResponse(resp);
                    break;
            }
        }
    }

    /**
     * Send share request
     */
    public void sendShare(ShareResponseHandler handler) throws Throwable {
        // Stored first because shareText and shareWebpage call responseHandler.getPlatform() for
        // link shortening, and the reply needs it later.
        responseHandler = handler;
        Platform.ShareParams shareParams = handler.getShareParams();
        String title = shareParams.getTitle();
        String text = shareParams.getText();
        String url = shareParams.getUrl();
        String imageUrl = shareParams.getImageUrl();
        String imagePath = shareParams.getImagePath();
        Bitmap imageData = shareParams.getImageData();
        int type = shareParams.getShareType();
        // Type 1 is text, 2 image, 4 web page; any other type returns without sending or throwing,
        // so no callback follows.
        switch (type) {
            case 1:
                shareText(text);
                break;
            case 2:
                shareImage(imagePath, imageData, imageUrl);
                break;
            case 4:
                shareWebpage(title, text, url, imagePath, imageData, imageUrl);
                break;
        }
    }

    /**
     * Share the text info
     *
     * @param text Share text info
     */
    public void shareText(String text) throws Throwable {
        if (TextUtils.isEmpty(text)) {
            throw new Throwable("The params of text is empty !");
        }
        text = responseHandler.getPlatform().getShortLintk(text, false);
        // The 10240-character limit applies to the text returned by getShortLintk, not to the
        // caller's input.
        if (text.length() > 10240) {
            throw new Throwable("The params of text is too long !");
        }

        // The common alipay_object_* keys are written for every object type; a text share leaves
        // title, description and thumbnail empty.
        Bundle data = new Bundle();
        data.putInt("alipay_object_sdkVer", 0);
        data.putString("alipay_object_title", null);
        data.putString("alipay_object_description", null);
        data.putByteArray("alipay_object_thumb_data", null);
        data.putString("alipay_object_thumb_url", null);
        data.putString("alipay_object_identifier", "APTextObject");
        data.putString("alipay_textobject_text", text);
        sendToAlipay("text", data);
    }

    /**
     * Compress the images and sharing
     *
     * @param imagePath File path of the image
     * @param bitmap    Bitmap of the image
     * @param imageUrl  Url of the image; if not empty, it is sent instead of local image data
     */
    public void shareImage(String imagePath, Bitmap bitmap, String imageUrl) throws Throwable {
        // Source order is URL, then file path, then Bitmap. A URL share carries neither image
        // bytes nor a thumbnail; a path share carries the path plus a thumbnail built from the
        // file, and a missing file throws.
        if (!TextUtils.isEmpty(imageUrl)) {
            Bundle data = new Bundle();
            data.putString("alipay_imageobject_imageUrl", imageUrl);
            sendShareData(data, null, null, bitmap);
        } else if (!TextUtils.isEmpty(imagePath)) {
            Bundle data = new Bundle();
            data.putString("alipay_imageobject_imagePath", imagePath);
            byte[] thumbData = loadThumbFile(context, imagePath);
            sendShareData(data, null, thumbData, bitmap);
        } else {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new Throwable("The params of image is empty !");
            }

            // The full image travels as JPEG bytes at quality 85, and the thumbnail is derived
            // from those same bytes.
            byte[] bitmapData = bitmapToJpegBytes(bitmap);
            byte[] thumbData = compressImageBytes(context, bitmapData);
            sendShareData(null, bitmapData, thumbData, bitmap);
        }
    }

    /**
     * Web page sharing
     *
     * @param title       Title of web page sharing
     * @param description Description of web page sharing
     * @param url         Url of web page sharing
     * @param imagePath   File path of the image
     * @param bitmap      Bitmap of the image
     * @param imageUrl    Url of the thumbnail; if empty, the thumbnail is made from imagePath or bitmap
     */
    public void shareWebpage(String title, String description, String url, String imagePath, Bitmap bitmap, String imageUrl) throws Throwable {
        byte[] thumbData = null;

        // Null title or description is allowed; only length is limited, at 512 and 1024
        // characters.
        if (title != null && title.length() > 512) {
            throw new Throwable("Alipay share title is too long");
        }
        if (description != null && description.length() > 1024) {
            throw new Throwable("Alipay share description is too long");
        }

        url = responseHandler.getPlatform().getShortLintk(url, false);
        // A non-empty imageUrl is sent as the thumbnail URL with no thumbnail bytes. Otherwise the
        // thumbnail comes from an existing file, else from a live Bitmap, else there is none; each
        // branch sets imageUrl to null so an empty string is never sent as the URL. A failure
        // loading the file is only logged and the share goes on without a thumbnail, while errors
        // in the Bitmap branch propagate.
        if (TextUtils.isEmpty(imageUrl)) {
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                try {
                    thumbData = loadThumbFile(context, imagePath);
                    imageUrl = null;
                } catch (Throwable t) {
                    imageUrl = null;
                    d.a().d(t);
                }
            } else if (bitmap != null && !bitmap.isRecycled()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encoded losslessly as PNG, so compressImageBytes detects PNG and targets a 90dp
                // edge instead of 120dp.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                thumbData = compressImageBytes(context, baos.toByteArray());
                imageUrl = null;
            } else {
                imageUrl = null;
            }
        }

        // Repeated here because compressBitmap stops shrinking at its smallest step even when the
        // result is still over the limit.
        if (thumbData != null && thumbData.length > 32768) { // 32kB
            throw new Throwable("Alipay share thumbData is too large");
        }

        Bundle data = new Bundle();
        data.putInt("alipay_object_sdkVer", 0);
        data.putString("alipay_object_title", title);
        data.putString("alipay_object_description", description);
        data.putByteArray("alipay_object_thumb_data", thumbData);
        data.putString("alipay_object_thumb_url", imageUrl);
        data.putString("alipay_object_identifier", "APWebPageObject");
        data.putString("alipay_webpageobject_webpageUrl", url);
        sendToAlipay("webpage", data);
    }

    /**
     * A non-null bundle already holds the imageUrl or imagePath key from shareImage; raw-byte
     * shares start from a new one. The thumbnail cap is checked before any keys are added.
     */
    private void sendShareData(Bundle bundle, byte[] data, byte[] thumbData, Bitmap bitmap) throws Throwable {
        if (thumbData != null && thumbData.length > 32768) { // 32kB
            throw new Throwable("Alipay share thumbData is too large");
        }

        Bundle shareData = bundle;
        if (bundle == null) {
            shareData = new Bundle();
        }
        shareData.putInt("alipay_object_sdkVer", 0);
        shareData.putString("alipay_object_title", null);
        shareData.putString("alipay_object_description", null);
        shareData.putByteArray("alipay_object_thumb_data", thumbData);
        shareData.putString("alipay_object_thumb_url", null);
        shareData.putString("alipay_object_identifier", "APImageObject");
        shareData.putByteArray("alipay_imageobject_imageData", data);
        sendToAlipay("image", shareData);
    }

    /**
     * Query the share SDK version supported by the installed Alipay client
     */
    private int querySdkVersion(int defaultValue) {
        // Reads the first column of the first row from the client's content provider; no provider,
        // an empty cursor or a non-numeric value all return defaultValue.
        int version = defaultValue;

        try {
            Uri uri = Uri.parse("content://com.alipay.sharesdk/sdk_version");
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    version = Integer.valueOf(cursor.getString(0)).intValue();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Check whether the installed Alipay client supports the share API
     */
    public boolean isApiSupported() {
        boolean compatible = false;

        try {
            // Passing 0 as the default means an unreadable version always fails the
            // minimum-version comparison.
            compatible = isAlipayInstalled() && querySdkVersion(0) >= 20150630;
        } catch (Throwable t) {
            d.a().d(t);
        }

        return compatible;
    }

    /**
     * Check whether Alipay APP is installed
     */
    public boolean isAlipayInstalled() {
        boolean installed = false;

        try {
            // getPackageInfo throws when the package is absent, which the catch turns into false.
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_SIGNATURES);
            if (pi != null) {
                installed = true;
            }
        } catch (Throwable t) {
            d.a().d(t);
        }

        return installed;
    }

    /**
     * Check whether can finish the sharing function
     */
    public boolean isClientAvailable() {
        return isAlipayInstalled() && isApiSupported();
    }

    private void sendToAlipay(String transaction, Bundle data) throws Throwable {
        String text = SEND_PREFIX + appId;
        Bundle sendData = new Bundle();
        sendData.putInt("alipay_command_type", 1);
        // The transaction id is the object kind followed by the current millisecond clock, for
        // example "webpage" plus that number, and it comes back in the reply as
        // AlipayBaseResp.transaction.
        sendData.putString("alipay_basereq_transaction", transaction + System.currentTimeMillis());

        // Added after the command keys and before the scene key, so the object's keys sit beside
        // them in one bundle.
        sendData.putAll(data);
        sendData.putInt("alipay_sendmessag_req_scene", 0);

        // Checked before launching so a missing init or appId throws to doShare's catch instead of
        // starting the client.
        if (context == null || appId == null || appId.length() == 0) {
            throw new Throwable("Alipay share send fail, invalid arguments");
        }

        String packageName = context.getPackageName();
        Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000167&actionType=outShare");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtras(sendData);
        intent.putExtra("alipay_message_sdkVersion", 20150630);
        intent.putExtra("alipay_message_appPackage", packageName);
        intent.putExtra("alipay_message_content", text);
        intent.putExtra("actionType", "outShare");
        // Uses the same content, version and package that handleResponseIntent later reads from
        // the reply to recompute and compare.
        intent.putExtra("alipay_message_checksum", computeChecksum(text, 20150630, packageName));
        // Needed because context may not be an Activity, and Android requires this flag to start
        // an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        d.a().d("send alipay message, intent=" + intent);
    }

    /**
     * Joins content (if non-null), version, appId and "alipay", keeps characters 1 to 8, and
     * returns the bytes of the MD5 string. Example: null content, version 7, appId "com.demo"
     * gives "7com.demoalipay", of which "com.demo" is hashed. When content has at least 9
     * characters, only its own characters decide the result.
     */
    private byte[] computeChecksum(String sendContent, int sdkVersion, String appId) {
        StringBuffer sb = new StringBuffer();
        if (sendContent != null) {
            sb.append(sendContent);
        }
        sb.append(sdkVersion).append(appId).append("alipay");
        String checkSum = sb.substring(1, 9);

        return Data.MD5(checkSum.getBytes()).getBytes();
    }

    /**
     * Returns true only for two non-empty arrays of equal length and equal bytes; null, empty or
     * unequal lengths are logged and give false.
     */
    private static boolean isChecksumConsistent(byte[] checksum1, byte[] checkSum2) {
        if (checksum1 != null && checksum1.length != 0 && checkSum2 != null && checkSum2.length != 0) {
            if (checksum1.length != checkSum2.length) {
                d.a().e("Alipay checkSumConsistent fail, length is different");
            } else {
                for (int i = 0; i < checksum1.length; i++) {
                    if (checksum1[i] != checkSum2[i]) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            d.a().e("Alipay checkSumConsistent fail, invalid arguments");
        }

        return false;
    }

    /**
     * Starting at 120dp and dropping 5dp each pass, the longest edge is rescaled while the encoded
     * size exceeds 32768 bytes; the last size tried is 45dp, so the output can still be over the
     * limit. Each pass rescales the previous result, and each size test re-encodes the whole
     * image.
     */
    private byte[] compressBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        if (bitmap == null) {
            throw new RuntimeException("checkArgs fail, thumbData is null");
        }
        if (bitmap.isRecycled()) {
            throw new RuntimeException("checkArgs fail, thumbData is recycled");
        }

        for (int maxDimensions = 120; maxDimensions > 40 && getCompressedSize(bitmap, format) > 32768; maxDimensions -= 5) {
            int outWidthAndHeight = R.dipToPx(context, maxDimensions);
            bitmap = scaleBitmap(bitmap, outWidthAndHeight);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, baos);
        baos.flush();
        baos.close();
        byte[] data = baos.toByteArray();

        return data;
    }

    private byte[] compressImageBytes(Context context, byte[] bytesData) throws IOException {
        Bitmap.CompressFormat format = BitmapHelper.getBmpFormat(bytesData);
        int outWidthAndHeight = R.dipToPx(context, 120);
        if (Bitmap.CompressFormat.PNG == format) {
            outWidthAndHeight = R.dipToPx(context, 90);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Only inputs over 32768 bytes get a bounds-only decode and subsampling; smaller ones are
        // decoded at full size.
        if (bytesData.length > 32768) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytesData, 0, bytesData.length, options);

            options.inSampleSize = calculateInSampleSize(options, outWidthAndHeight, outWidthAndHeight);
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytesData, 0, bytesData.length, options);

        return compressBitmap(context, bitmap, format);
    }

    /**
     * Mirrors compressImageBytes for a file: the format is taken from the path and the size test
     * uses the file length. A missing file throws FileNotFoundException, and an undecodable one
     * throws RuntimeException.
     */
    private byte[] loadThumbFile(Context context, String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException();
        }

        Bitmap.CompressFormat format = BitmapHelper.getBmpFormat(filePath);
        int outWidthAndHeight = R.dipToPx(context, 120);
        if (Bitmap.CompressFormat.PNG == format) {
            outWidthAndHeight = R.dipToPx(context, 90);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (file.length() > 32768) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options, outWidthAndHeight, outWidthAndHeight);
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        if (bitmap == null) {
            throw new RuntimeException("checkArgs fail, thumbData is null");
        }

        return compressBitmap(context, bitmap, format);
    }

    /**
     * Returns null if compression throws, since the exception is only printed.
     */
    private byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream infoBytesStream = null;
        byte[] infoBytes = null;
        try {
            infoBytesStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, infoBytesStream);
            infoBytes = infoBytesStream.toByteArray();
            infoBytesStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoBytes;
    }

    /**
     * Scales the longer edge to the target and keeps the aspect ratio; e.g. 400x200 with target
     * 240 gives ratio 0.6 and 240x120. Images already within the target keep ratio 1.0.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int outWidthAndHeight) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        double ratio = 1.0D;
        if ((originHeight > outWidthAndHeight) || (originWidth > outWidthAndHeight)) {
            if (originHeight > originWidth) {
                ratio = (double) outWidthAndHeight / originHeight;
            } else {
                ratio = (double) outWidthAndHeight / originWidth;
            }
        }

        Bitmap result = Bitmap.createScaledBitmap(bitmap, (int) (originWidth * ratio), (int) (originHeight * ratio), true);

        return result;
    }

    /**
     * Doubles the sample size until half of each dimension divided by it fits the request, then
     * adds 2. Example: 1000x800 with 240 gives halves 500x400; 1 and 2 still exceed 240, 4 gives
     * 125x100, so the result is 6, which BitmapFactory rounds down to the power of two 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        while (((halfWidth / inSampleSize) > reqWidth) || ((halfHeight / inSampleSize) > reqHeight)) {
            inSampleSize *= 2;
        }
        inSampleSize += 2;

        return inSampleSize;
    }

    /**
     * Measures the size at quality 100, the same setting compressBitmap uses for its final encode.
     */
    private int getCompressedSize(Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, baos);

        int size = baos.size();
        baos.close();

        return size;
    }

}
