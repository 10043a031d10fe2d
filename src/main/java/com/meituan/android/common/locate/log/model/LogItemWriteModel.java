/*
 * Formats log entries for writing: getStr builds one delimited text line from a tag, a template
 * message and optional extra text, and the nested LogContentWithTime turns content into a JSON
 * object stamped with the time it was created.
 */
package com.meituan.android.common.locate.log.model;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//代表的是将要往 内存体中写的 item，
public class LogItemWriteModel {
    //代表一行用户设置的 TAG
    String TAG;
    //用户设置的消息message
    String additionalMessage;
    //一般 SDK自带模板
    String TagMessage;

    public LogItemWriteModel(String TAG, String TagMessgae, String additionalMessage) {
        this.TAG = TAG;
        this.TagMessage = TagMessgae;
        this.additionalMessage = additionalMessage;
    }

    //代表一行写入文件的内容，包含了tag，meta和message。只不过是某种形式的格式
    public String getStr() {

        StringBuilder sb = new StringBuilder();

        // With TAG "loc", TagMessage "start" and extra "x=1" the line is "#loc#start#loc#x=1\n"; a
        // null TAG or TagMessage is written as the text "null".
        sb.append("#" + TAG + "#").append(TagMessage).append("#" + TAG + "#");

        //判断是否除了meta信息,有用户补充信息
        if (!TextUtils.isEmpty(additionalMessage)) {
            sb.append(additionalMessage);
        }

        // The trailing newline ends each entry, so the file holds one entry per line.
        sb.append('\n');
        return sb.toString();
    }

    public static class LogContentWithTime {

        String time;
        String content;

        /**
         * The time is taken when the object is built, not when getJson runs; if formatting fails,
         * time is null.
         */
        public LogContentWithTime(String content) {


            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                time = df.format(new Date());
            } catch (Throwable e) {
                time = null;
            }

            this.content = content;
        }

        public String getJson() {

            JSONObject logHolder = new JSONObject();

            try {
                // putOpt skips null values, so a null time or content leaves that key out rather
                // than writing null.
                logHolder.putOpt("Time", time);
                logHolder.putOpt("Content", content);
            } catch (JSONException e) {
                LogUtils.log(e);
            }

            return logHolder.toString();
        }
    }

}
