/*
 * Uploads a local photo as a multipart/form-data POST and reports the result through an
 * UploadMediaListener. The image is decoded with its EXIF orientation and compressed, and the
 * width and height fall back to the bitmap's size. The body is one chained stream: the image part
 * header, the image bytes, a second part header, the encoded form fields and the closing boundary.
 * The request goes to ParrotLib's service. On finish, the callback reads the response's Message
 * field as JSON and passes "url;width*height" to onSuccess; the other outcomes call onFailure.
 */
package com.dianping.parrot.parrotlib.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.UploadMediaListener;
import com.dianping.util.ChainInputStream;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class UploadUtil {

    /**
     * 上传图片
     *
     * @param filePath            文件所在位置
     * @param width               图片宽度
     * @param height              图片高度
     * @param uploadPhotoListener 回调接口
     */
    public static void uploadPhotoRequest(String filePath, int width, int height,
                                          final UploadMediaListener uploadPhotoListener) {

        Log.e("UploadUtil","start upload image");
        Bitmap uploadBitmap = ImageUtils.createUploadImage(filePath, ImageUtils.getExifOrientation(filePath));
        // The compressed stream becomes the image part of the body; the bitmap itself is used only
        // for the fallback dimensions below.
        ByteArrayInputStream baisBitmap = ImageUtils.compressBitmap(uploadBitmap, 10 * 1024);

        if (null == uploadBitmap) {
            uploadPhotoListener.onFailure();
            return;
        }
        // Zero means the caller left the size out. For example, width 0 with an 800-pixel-wide
        // bitmap sends "800" in the form and in the success string.
        if (0 == width) {
            width = uploadBitmap.getWidth();
        }
        if (0 == height) {
            height = uploadBitmap.getHeight();
        }
        // Final copies let the anonymous callback below build the success string from the resolved
        // dimensions.
        final int widthTemp = width;
        final int heightTemp = height;
        //boundary
        final Random r = new Random(System.currentTimeMillis());
        // The boundary separates the parts, so it must match exactly in the Content-Type header
        // and in every delimiter below. nextLong may be negative, which only adds a minus sign to
        // the text.
        final String boundary = "----------ANDRIOD_" + Long.toString(r.nextLong());

        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("connection", "keep-alive"));
        headerParams.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headerParams.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));

        StringBuilder sb = new StringBuilder();
        // The blank line appended after the Content-Type line ends the part headers, so the JPEG
        // bytes follow directly.
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"app_upload.jpg\"").append("\r\n");
        sb.append("Content-Type: image/jpeg\r\n");
        sb.append("\r\n");
        StringInputStream sis1 = new StringInputStream(sb.toString());
        sb = new StringBuilder();
        // The leading CRLF ends the image bytes before the next delimiter; without it the boundary
        // would run into the binary data.
        sb.append("\r\n");
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"").append("\r\n");
        sb.append("Content-Type: application/octet-stream\r\n");
        sb.append("Content-Transfer-Encoding: binary\r\n");
        sb.append("\r\n");
        StringInputStream sis2 = new StringInputStream(sb.toString());
        sb = new StringBuilder();
        sb.append("\r\n");
        // The trailing "--" after the boundary marks the end of the whole multipart body.
        sb.append("--").append(boundary).append("--").append("\r\n");
        StringInputStream sis3 = new StringInputStream(sb.toString());


        ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("referId", "0"));
        formParams.add(new BasicNameValuePair("title", "UserChatPicture"));
        formParams.add(new BasicNameValuePair("isBindShop", "3"));   //默认3
        formParams.add(new BasicNameValuePair("isVerify", "2"));     //默认2
        formParams.add(new BasicNameValuePair("height", "" + height));
        formParams.add(new BasicNameValuePair("width", "" + width));
        formParams.add(new BasicNameValuePair("visitmode", "x"));
        MApiFormInputStream formInputStream = new MApiFormInputStream(formParams);

        // Stream order must match the multipart layout: image header, image bytes, form-part
        // header, form fields, closing boundary.
        ChainInputStream chailInputStream = new ChainInputStream(sis1, baisBitmap, sis2, formInputStream, sis3);
        final MApiRequest mUploadPhotoRequest = new BasicMApiRequest(
                "https://api.example/merchant/common/newuploadcommonpic.mp",
                "POST", chailInputStream, CacheType.DISABLED, false, headerParams);

        // getSeconds gives only the second within the current minute (0–59), which the failure log
        // uses.
        final int first  = new Date().getSeconds();
        Log.e("UploadUtil","exec upload image");
        ParrotLib.getInstance().service().exec(mUploadPhotoRequest,new FullRequestHandle<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestStart(MApiRequest request) {
            }

            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                DPObject resultObj = (DPObject) response.result();
                if (resultObj != null) {
                    String mediaReturn = resultObj.getString("Message");
                    // A null result or unparsable JSON calls onFailure.
                    try {
                        JSONObject json = new JSONObject(mediaReturn);
                        String url = "";
                        if (json.has("url")) {
                            url = json.optString("url");
                        }
                        // If the JSON has no url key, url stays empty, so for an 800×600 image the
                        // listener receives ";800*600".
                        uploadPhotoListener.onSuccess(url + ";" + widthTemp + "*" + heightTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadPhotoListener.onFailure();
                    }

                } else {
                    uploadPhotoListener.onFailure();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                uploadPhotoListener.onFailure();
                int second = new Date().getSeconds();
                // Elapsed seconds assuming the failure comes within a minute. When the minute has
                // rolled over, 60 is added: first 55 and second 3 log 60 - 55 + 3 = 8.
                Log.e("UploadUtil",second < first ?  ""+(60 -first+second) : ""+(second-first));
            }

            @Override
            public void onRequestProgress(MApiRequest request, int count, int total) {
                // Progress is only logged; the listener gets no progress updates.
                Log.e("UploadUtil","count = "+count+" --- total"+total);
            }
        });

    }
}
