// Stand-in for the upload helper library: posts one photo as multipart/form-data through the app's mapi service, as the web photo upload does.
package com.dianping.upload;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.ChainInputStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class UploadUtils {

    private static final String CRLF = "\r\n";
    private static UploadUtils instance;

    public static synchronized UploadUtils instance() {
        if (instance == null) {
            instance = new UploadUtils();
        }
        return instance;
    }

    /**
     * Posts the image as the form file "UploadFile2" and the non-empty params as the form part
     * "be_data", synchronously. Returns null when there is no image.
     */
    public MApiResponse doUploadPhoto(String uploadUrl, Map<String, String> params, InputStream image) {
        if (image == null) {
            return null;
        }
        String boundary = "----------ANDRIOD_" + new Random(System.currentTimeMillis()).nextLong();

        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));

        StringInputStream head = new StringInputStream("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"app_upload.jpg\"" + CRLF
                + "Content-Type: image/jpeg" + CRLF + CRLF);
        StringInputStream middle = new StringInputStream(CRLF + "--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF
                + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null && entry.getValue().length() > 0) {
                    postParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
        }
        MApiFormInputStream form = new MApiFormInputStream(postParams);
        StringInputStream tail = new StringInputStream(CRLF + "--" + boundary + "--" + CRLF);

        ChainInputStream body = new ChainInputStream(head, image, middle, form, tail);
        BasicMApiRequest request = new BasicMApiRequest(uploadUrl, "POST", body, CacheType.DISABLED, false, headers);
        return MerBaseApplication.instance().mapiService().execSync(request);
    }
}
