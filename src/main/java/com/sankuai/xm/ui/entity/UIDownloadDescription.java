/*
 * Holds a downloaded file's path, its message UUID and its category.
 */
package com.sankuai.xm.ui.entity;

/**
 * @Description 下载的文件描述信息
 */
public class UIDownloadDescription {
    public String filePath;
    public String msgUuid;
    public int category;
}
