/*
 * Names an upload target by url and version. It is valid only with a non-empty url and a version
 * above zero.
 */
package com.dianping.monitor.impl;

import android.text.TextUtils;

public class CatUploadInfo {
	String url;
	int version;
	
	public CatUploadInfo(String url,int version) {
		this.url = url;
		this.version = version;
	}
	
	public boolean isValid(){
		return !TextUtils.isEmpty(url) && version > 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof CatUploadInfo){
			CatUploadInfo temp = (CatUploadInfo) o;
			// A null url never equals anything, not even another instance whose url is null.
			return url != null && url.equals(temp.url) && temp.version == version;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return url == null ? -1 : url.hashCode() +version;
	}
}
