/*
 * Persists breakpoint records in a DiskLruCache inside the app cache directory's "starman" folder,
 * with one entry per download id whose single value holds the JSON text built by BreakPointUtil.
 * The singleton is built once through instance(Context), and only the first call's context is used
 * to open the cache. If opening fails, isOpen stays false and update, get and remove do nothing,
 * so get returns null. I/O errors are printed and swallowed, never thrown to callers.
 */
package com.dianping.starman.breakpoint;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.starman.action.BreakPointCacheAction;
import com.dianping.starman.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BreakPointManager implements BreakPointCacheAction{

	/**
	 * Size cap in bytes: 50 * 1024 * 1024 = 52,428,800, beyond which the cache evicts least
	 * recently used entries.
	 */
	private static final int MAXSIZE = 50 * 1024 * 1024;// 磁盘上的最大缓存
	private static final int VALUE_COUNT = 1; // 每一个key会因为一个string生成一个文件
	private static final int VERSION = 1;// 版本号
	private static volatile BreakPointManager instance;
	private static final String STARMAN_NAME = "starman";

	private DiskLruCache diskLruCache;

	private boolean isOpen = false;

	private BreakPointManager() {

	}

	private void init(Context context) {
		File cacheDir = new File(context.getCacheDir(), STARMAN_NAME);
		try {
			diskLruCache = DiskLruCache.open(cacheDir, VERSION, VALUE_COUNT, MAXSIZE);
			isOpen = true;
		} catch (IOException e) {
			e.printStackTrace();
			isOpen = false;
		}
	}

	/**
	 * Double-checked locking: the manager is fully initialized in a local before it is published
	 * to the volatile field, so another thread never sees a half-opened instance.
	 */
	public static BreakPointManager instance(Context context) {
		if (instance == null) {
			synchronized (BreakPointManager.class) {
				if (instance == null) {
					BreakPointManager manager = new BreakPointManager();
					manager.init(context);
					instance = manager;
				}
			}
		}
		return instance;
	}

	public boolean isOpen(){
		return isOpen;
	}

	@Override
	public void update(BreakPointModel value) {
		if (isOpen){
			OutputStream os = null;
			String keyString = String.valueOf(value.getId());
			String valueStr = BreakPointUtil.buildBreakPointModelByObject(value);
			try {
				DiskLruCache.Editor editor = diskLruCache.edit(keyString);
				if (editor != null) {
					// Index 0 is the only value slot, matching VALUE_COUNT of 1; when edit returns
					// null because the entry is already being edited, this update is dropped.
					os = editor.newOutputStream(0);// 获取结果的输出流
					os.write(valueStr.getBytes()); // 写入缓存
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != os) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public BreakPointModel get(String key) {
		BreakPointModel bpModel = null;
		if (isOpen) {
			DiskLruCache.Snapshot snapshot = null;
			String keyString = String.valueOf(key);
			try {
				snapshot = diskLruCache.get(keyString);
				String value = null;
				if (snapshot != null) {
					value = snapshot.getString(0);
					snapshot.close();
				}
				// An absent or empty entry yields null, and so does a stored record the parser
				// rejects for a missing key.
				if (!TextUtils.isEmpty(value)) {
					bpModel = BreakPointUtil.parseBreakPointModelByString(value);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != snapshot) {
					try {
						snapshot.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bpModel;
	}

    /**
     * 删除断点信息
     * @param key
     */
	@Override
	public void remove(String key) {
		if (isOpen){
            try {
                diskLruCache.remove(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}
}
