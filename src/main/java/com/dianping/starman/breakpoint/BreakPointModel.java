/*
 * Holds the resumable state of one download: url, etag, id, target path, total length, bytes
 * written so far and a status from the three DOWNLOAD_ constants. save and delete write or remove
 * the record through DownloadCenter's breakpoint manager keyed by id, and BreakPointUtil converts
 * it to and from JSON. isCompleteFile and isBreakPointFile check the file on disk against
 * totalLength and position, which lets a caller decide whether the download is done, can resume or
 * must restart; removeFile resets the model for a fresh start.
 */
package com.dianping.starman.breakpoint;

import android.text.TextUtils;

import com.dianping.starman.DownloadCenter;

import java.io.File;

/**
 * 每个下载文件的断点信息描述，记录下载状态、已下载位置等
 *
 */
public class BreakPointModel {
    public static final int DOWNLOAD_NONE = 0x00000000;// 未下载
    public static final int DOWNLOAD_RUNNING = 0x00000001;// 文件下载中
    public static final int DOWNLOAD_FINISH = 0x00000002;// 文件下载完成
    private boolean isSupportBreakPoint;
    private String url;
    private String etag;
    private String id;
    private String savePath; //全路径
    private String fileName; //文件名称
    private String desk;
    private int downloadStatus; // 下载状态
    private long totalLength;
    private long position; //目前已经下载的数量

    public boolean isValid(){  //判断当前状态是否合法
        return true;
    }

	public BreakPointModel() {

	}

    public long getPosition(){
        return position;
    }

    /**
     * Called with each chunk's byte count; the running sum stays in memory until save persists it.
     */
    public void appendPosition(int length){
        position += length;
    }

    public void setPosition(long position){
        this.position = position;
    }

	public void save() {
		DownloadCenter.instance().breakPointManager().update(this);
	}

	/**
	 * Skipped when id is empty, since the record is stored under the id.
	 */
	public void delete() {
		if (!TextUtils.isEmpty(id)) {
			DownloadCenter.instance().breakPointManager().remove(id);
		}
	}

	public boolean isFinish() {
		return downloadStatus == DOWNLOAD_FINISH;
	}

	public void setDownloadStatus(int status) {
		this.downloadStatus = status;
	}

	/**
	 * The existing file at savePath, if it is a file, is renamed to the path dir, and savePath
	 * becomes dir either way.
	 */
	public void modifyFileName(String dir, String name) {
		File fileName = new File(this.savePath);
		if (fileName.isFile()) {
			fileName.renameTo(new File(dir));
		}
		this.savePath = dir;
	}

	public int getDownloadStatus() {
		return this.downloadStatus;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath() {
		return this.savePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setTotalLengthKey(long totalLength) {
		this.totalLength = totalLength;
	}

	public long getTotalLength() {
		return this.totalLength;
	}

	public void setEtag(String eTag) {
		this.etag = eTag;
	}

	public String getEtag() {
		return this.etag;
	}

	public void setIsSupportBpKey(boolean isSupportBp) {
		this.isSupportBreakPoint = isSupportBp;
	}

	public boolean getIsSupportBpKey() {
		return this.isSupportBreakPoint;
	}

	public void setDesk(String desk) {
		this.desk = desk;
	}

	public String getDesk() {
		return this.desk;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * True only when a file exists at savePath and its length equals totalLength; e.g. a
	 * 1,000-byte file matches totalLength 1000, while with totalLength 0 only an empty file
	 * matches.
	 */
	public boolean isCompleteFile(){
		boolean back = false;
		if (!TextUtils.isEmpty(savePath)){
			File file = new File(savePath);
			if (file.isFile()){
				long fileSize = file.length();
				if (fileSize == totalLength)
					back = true;
			}
		}
		return back;
	}

	/**
	 * True when the partial file is exactly as long as the recorded position, so writing can
	 * continue from position; e.g. 400 bytes on disk with position 400 matches, 390 bytes does
	 * not.
	 */
	public boolean isBreakPointFile(){
		boolean back = false;
		if (!TextUtils.isEmpty(savePath)){
			File file = new File(savePath);
			if (file.isFile()){
				long fileSize = file.length();
				if (fileSize == position)
					back = true;
			}
		}
		return back;
	}

	/**
	 * Deletes the file, sets the status to DOWNLOAD_NONE, clears etag and position and removes the
	 * persisted record, so the next attempt starts from byte zero.
	 */
	public void removeFile(){
		this.setDownloadStatus(BreakPointModel.DOWNLOAD_NONE);
		if (!TextUtils.isEmpty(savePath)){
			File file = new File(savePath);
			if (file.isFile())
				file.delete();
		}
		this.setEtag("");
		this.position = 0;
		this.delete();
	}

	/**
	 * Fills totalLength from the file's length only while it is still 0, so a known length is
	 * never overwritten; a missing file reports length 0 and leaves it at 0.
	 */
	public void modifyTotalLength(String filePath){
		if (!TextUtils.isEmpty(filePath)){
			if (this.totalLength == 0){
				File file = new File(filePath);
				this.totalLength = file.length();
			}
		}
	}

    @Override
    public String toString() {
        return "Download_Status : " + downloadStatus +
        " id :" + id +
        " totalLength : " + totalLength +
        " url : " + url +
        " savePath : " + savePath;
    }
}
