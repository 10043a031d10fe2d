/*
 * Displays the last saved push report as plain text. getReport reads the "push_report" file from
 * the app's private files directory, and onCreate parses it as JSON and lists eight fields, one
 * per line, inside a padded ScrollView built in code. A missing or oversized file, invalid JSON or
 * a missing field leads to a toast, and any fields appended before the failure stay in the text.
 */
package com.dianping.debug.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class PushMessageActivity extends NovaActivity  {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView rootLayout = new ScrollView(this);
        ViewGroup.LayoutParams layoutParams =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setPadding(20, 20, 20, 20);
        lineLayout.setLayoutParams(contentViewParams);

        TextView textView = new TextView(this);
        // May be null, and then the JSONObject constructor throws, which ends in the toast below.
        String s = getReport();
        StringBuilder sb = new StringBuilder();
        String crlf = "\r\n";
        try{
            JSONObject json = new JSONObject(s);
            // getInt also accepts a numeric string; the url is percent-decoded so it reads as a
            // plain address.
            sb.append("Sound=" + json.getInt("sound")).append(crlf)
                    .append("Appname=" + json.getString("appname")).append(crlf)
                    .append("URL=" +  URLDecoder.decode(json.getString("url"),"utf-8")).append(crlf)
                    .append("Content=" + json.getString("content")).append(crlf)
                    .append("Pushmsgid=" + json.getString("pushmsgid")).append(crlf)
                    .append("Groupid=" + json.getString("groupid")).append(crlf)
                    .append("Pushtoken=" + json.getString("pushtoken")).append(crlf)
                    .append("SdkVersion=" + json.getString("sdkVersion")).append(crlf)
                    .append(crlf);
        }catch (Exception e){
            e.printStackTrace();
            showToast("没有PUSH内容");
        }


        textView.setText(sb.toString());
        textView.setTextSize(16);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lineLayout.addView(textView);

        rootLayout.addView(lineLayout);
        setContentView(rootLayout);
    }

    public String getReport() {
        String msg = null;
        File reportFile = new File(getFilesDir(), "push_report");
        if (reportFile != null && reportFile.exists()) {
            FileInputStream fis = null;
            // Reports larger than 64000 bytes are not read and give null.
            int maxReportFileSize = 64000;
            try {
                fis = new FileInputStream(reportFile);
                // For a file stream, available() gives the bytes left to read, which is used here
                // as the file size.
                if (fis.available() <= maxReportFileSize) {
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    // Decodes with the platform default charset.
                    msg = new String(buffer);
                } else {
                    // Returning here still runs the finally block, so the stream is closed.
                    return msg;
                }
            } catch (IOException e) {
                // A read error leaves msg null, so the caller shows the empty-report toast.
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return msg;
    }
}
