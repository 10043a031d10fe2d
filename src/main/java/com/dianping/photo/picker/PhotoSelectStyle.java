/*
 * Collects the photo picker's style and limit settings from a launching Intent. Each value comes
 * from a query parameter of the Intent's data URI, or else from an Intent extra with the same key.
 * The constructor sets every field once, leaving plain package-visible values for other picker
 * code to read.
 */
package com.dianping.photo.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class PhotoSelectStyle {

	int editButtonTextColor;
	int submitButtonBackground;
	/**
	 * 选择按钮样式，圆形或者矩形
	 */
	int selectImgStyle;
	
	/**
	 * 多选框样式。圆形或者矩形？
	 */
	int checkBoxStyle;
	
	/**
	 * 整个界面的背景
	 */
	int backgroundResource;
	
	/**
	 * 返回键样式
	 */
	int backButton;
	
	/**
	 * 标题颜色
	 */
	int titleTextColor;
	
	/**
	 * 下拉箭头资源
	 */
	int arrowDownResource;
	
	/**
	 * 上箭头资源文件
	 */
	int arrowUpResource;
	
	/**
	 * 允许选择最多图片数量
	 */
	int MaxNum;
	/**
	 * 已经预先选择图片数量
	 */
	int SelectNum;
	/**
	 * 是否处理旋转  默认不处理
	 */
	Boolean isRotate;

	int cameraType;
	
	Bundle cameraConfig;
	
	
	/**
	 * A non-empty query value wins over the extra. For example, a URI ending in ?MaxNum=9 yields 9
	 * even if the extra holds 3, while ?MaxNum=abc makes parseInt throw, the error is printed, and
	 * the extra (or def) is returned.
	 */
	public int getIntParam(Intent intent,String key,int def){
		try {
			Uri uri = intent.getData();
			if (uri != null) {
				String value = uri.getQueryParameter(key);
				if (!TextUtils.isEmpty(value)) {
					return Integer.parseInt(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent.getIntExtra(key, def);
	}
	
	public boolean getBooleanParam(Intent intent,String key,boolean def){
		try {
			Uri uri = intent.getData();
			if (uri != null) {
				String value = uri.getQueryParameter(key);
				if (!TextUtils.isEmpty(value)) {
					// parseBoolean never throws and gives true only for "true" in any letter case,
					// so ?isRotate=yes yields false without ever consulting the extra.
					return Boolean.parseBoolean(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent.getBooleanExtra(key, def);
	}
	
	public PhotoSelectStyle(Intent intent){
		// With a null Intent every int field stays 0, isRotate stays null rather than false, and
		// cameraConfig stays null.
		if(intent!=null){
			editButtonTextColor=getIntParam(intent,"editButtonTextColor",0);
			submitButtonBackground=getIntParam(intent,"submitButtonBackground",0);
			selectImgStyle=getIntParam(intent,"selectImgStyle",0);
			checkBoxStyle=getIntParam(intent,"checkBoxStyle",0);
			backgroundResource=getIntParam(intent,"backgroundResource",0);
			backButton=getIntParam(intent,"backButton",0);
			titleTextColor=getIntParam(intent,"titleTextColor",0);
			arrowDownResource=getIntParam(intent,"arrowDownResource",0);
			arrowUpResource=getIntParam(intent,"arrowUpResource",0);
			MaxNum=getIntParam(intent,"MaxNum",0);
			SelectNum=getIntParam(intent,"SelectNum",0);
			isRotate=getBooleanParam(intent,"isRotate",false);
			// The camera type is read under the key "type". The "camera" bundle is fetched only
			// when that value is 1; otherwise cameraConfig stays null.
			cameraType=getIntParam(intent, "type", 0);
			if(cameraType==1){
				cameraConfig = intent.getBundleExtra("camera");
			}
		}
	}
}
