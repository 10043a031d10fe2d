/*
 * Describes a media source and its playback options. Each constructor fills the fields for one
 * source form and records that form in paramMode, so readers check the mode to know which getters
 * hold data; a null or empty required argument leaves them unset with PARAM_MODE_NONE. Name,
 * cache, timeouts, auto-play, screen-on and pathMode are set separately afterwards.
 */
package com.meituan.android.mtplayer.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.util.Map;

public class PlayParam {

	/**
	 * Each non-zero value matches exactly one constructor; NONE marks missing required arguments.
	 */
	public static final int PARAM_MODE_NONE = 0;
	public static final int PARAM_MODE_URI = 1;
	public static final int PARAM_MODE_URI_HEA = 2;
	public static final int PARAM_MODE_FD = 3;
	public static final int PARAM_MODE_FD_OFF_LEN = 4;
	public static final int PARAM_MODE_PATH = 5;
	
	/**
	 * No constructor sets pathMode; it stays UNDEFINE until setPathMode, which accepts any int.
	 */
	public static final int PATH_MODE_UNDEFINE = 0;
	public static final int PATH_MODE_NETWORK = 1;
	public static final int PATH_MODE_LOCAL = 2;
	
	private int paramMode = PARAM_MODE_NONE; //设置的播放参数模式
	private int pathMode = PATH_MODE_UNDEFINE; //设置的播放路径模式
	private String videoName = null;
	private String cachePath = null;
	/**
	 * Only the two-argument setCache changes it; the one-argument form keeps the previous size.
	 */
	private int cacheSize = 0;
	private Context context;//setDataSource方法的参数
	private Uri uri;//setDataSource方法的参数
	private Map<String, String> headers;//setDataSource方法的参数
	private FileDescriptor fileDescriptor;//setDataSource方法的参数
	private long offset;//setDataSource方法的参数
	private long length;//setDataSource方法的参数
	private String path;//setDataSource方法的参数
	/**
	 * Both timeouts default to 0; this class neither checks nor applies them.
	 */
	private int prepareTimeout = 0;//超时时间
	private int networkDisconnectedTimeout = 0;//超时时间
	private boolean isAutoPlay = false;//准备完成后是否自动播放
	private boolean isScreenOnWhilePlaying = false;//是否随playing时不黑屏

	/**
	 * Both arguments are required: if either is null, neither is kept and the mode is NONE.
	 */
	public PlayParam(Context context, Uri uri) {
		if (context == null || uri == null) {
			paramMode = PARAM_MODE_NONE;
		} else {
			this.context = context;
			this.uri = uri;
			paramMode = PARAM_MODE_URI;
		}
	}

	/**
	 * Headers may be null; only context and uri are checked.
	 */
	public PlayParam(Context context, Uri uri, Map<String, String> headers) {
		if (context == null || uri == null) {
			paramMode = PARAM_MODE_NONE;
		} else {
			this.context = context;
			this.uri = uri;
			this.headers = headers;
			paramMode = PARAM_MODE_URI_HEA;
		}
	}

	public PlayParam(FileDescriptor fileDescriptor) {
		if (fileDescriptor == null) {
			paramMode = PARAM_MODE_NONE;
		} else {
			this.fileDescriptor = fileDescriptor;
			paramMode = PARAM_MODE_FD;
		}
	}

	/**
	 * offset and length are stored without any range check.
	 */
	public PlayParam(FileDescriptor fileDescriptor, long offset, long length) {
		if (fileDescriptor == null) {
			paramMode = PARAM_MODE_NONE;
		} else {
			this.fileDescriptor = fileDescriptor;
			this.offset = offset;
			this.length = length;
			paramMode = PARAM_MODE_FD_OFF_LEN;
		}
	}

	public PlayParam(String path) {
		// null and the empty string both count as missing and give NONE.
		if (TextUtils.isEmpty(path)) {
			paramMode = PARAM_MODE_NONE;
		} else {
			this.path = path;
			paramMode = PARAM_MODE_PATH;
		}
	}

	public int getParamMode() {
		return paramMode;
	}

	public int getPathMode() {
		return pathMode;
	}
	
	public void setPathMode(int pathMode) {
		this.pathMode = pathMode;
	}

	public Context getContext() {
		return context;
	}

	public Uri getUri() {
		return uri;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public FileDescriptor getFileDescriptor() {
		return fileDescriptor;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public String getPath() {
		return path;
	}
	
	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCache(String cachePath) {
		this.cachePath = cachePath;
	}
	
	public int getCacheSize() {
		return cacheSize;
	}

	public void setCache(String cachePath, int cacheSize) {
		this.cachePath = cachePath;
		this.cacheSize = cacheSize;
	}

	public int getPrepareTimeout() {
		return prepareTimeout;
	}

	public void setPrepareTimeout(int prepareTimeout) {
		this.prepareTimeout = prepareTimeout;
	}

	public int getNetworkDisconnectedTimeout() {
		return networkDisconnectedTimeout;
	}

	public void setNetworkDisconnectedTimeout(int networkDisconnectedTimeout) {
		this.networkDisconnectedTimeout = networkDisconnectedTimeout;
	}

	/**
	 * Read by MeituanVideoView in onPrepared to decide whether to start playback on its own.
	 */
	public boolean isAutoPlay() {
		return isAutoPlay;
	}

	public void setAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
	}
	
	public boolean isScreenOnWhilePlaying() {
		return isScreenOnWhilePlaying;
	}
	
	public void setScreenOnWhilePlaying(boolean isScreenOnWhilePlaying) {
		this.isScreenOnWhilePlaying = isScreenOnWhilePlaying;
	}
}
