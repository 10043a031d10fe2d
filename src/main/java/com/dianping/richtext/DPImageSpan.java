/*
 * Inline text span that draws either a local drawable looked up by resource name or an image from
 * a URL, always at a fixed width and height. The network constructor first checks the downloader's
 * cache synchronously. On a miss with a listener set, it starts an asynchronous download whose
 * callbacks set statusCode and imageBitmap and then call the listener so the host text can redraw.
 * getDrawable picks the bitmap, the loading placeholder or the error placeholder from that status,
 * and draw places the result relative to the line's bottom.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;

public class DPImageSpan extends DynamicDrawableSpan {
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_NETWORK = 1;
	public static final int TYPE_NULL = 2;
	
	public static final int ALIGN_BASELINE = 1;
	
	public static final String DEF_DRAWABLE_TYPE = "drawable";

	private int type = TYPE_IMAGE;;
	private Context mContext;
	private String imageName;
	private int width;
	private int height;
	private int maxHeight;
	/**
	 * 1 centres the image inside maxHeight and 2 lifts it by the whole gap; any other value leaves
	 * it on the line bottom.
	 */
	private int verticalAligment;
	private String url;
	private TextUpdateListener updateListener;
	private Drawable loadingDrawable;
	private Drawable errorDrawable;
	
 	private final int STATUS_LOADING = 0;
 	private final int STATUS_SUCCESS = 1;
 	private final int STATUS_ERROR = 2;
 	/**
 	 * Starts at 0, which is STATUS_LOADING, so a new network span shows the loading placeholder
 	 * until a result arrives.
 	 */
 	private int statusCode;
 	private Bitmap imageBitmap;
 	
 	private final DPImageDownloader dpImageDownloader = DPImageDownloader.getInstance();

	public DPImageSpan(Context context, String imageName, int width, int height, int maxHeight, int verticalAligment) {
		this.mContext = context;
		this.type = TYPE_IMAGE;
		this.imageName = imageName;
		this.width = width;
		this.height = height;
		this.maxHeight = maxHeight;
		this.verticalAligment = verticalAligment;
	}
	
	public DPImageSpan(Context context, String url, int width, int height, int maxHeight, int verticalAligment, TextUpdateListener listener) {
		this.mContext = context;
		this.type = TYPE_NETWORK;
		this.url = url;
		this.width = width;
		this.height = height;
		this.maxHeight = maxHeight;
		this.verticalAligment = verticalAligment;
		this.updateListener = listener;
		// The placeholders are loaded only here, so image-type spans have none until getDrawable's
		// error path loads one.
		this.loadingDrawable = this.mContext.getResources().getDrawable(R.drawable.placeholder_loading);
		this.errorDrawable = this.mContext.getResources().getDrawable(R.drawable.placeholder_error);

		DPImageEnvironment.getInstance().ensureInit(context);
		NetworkImageRequest.Builder cacheBuilder = new NetworkImageRequest.Builder(url);
		cacheBuilder.setCacheType(DPImageView.CacheType.HALF_MONTH.getValidtime());
		cacheBuilder.setContentType(0);
		// A cache-only request with a half-month valid time turns the synchronous load below into
		// a cache lookup that runs on the calling thread.
		cacheBuilder.setCacheOnly(true);
		
		BaseImageRequest checkCacheRequest = cacheBuilder.build();
		DownloadContent content = dpImageDownloader.loadImageSync(checkCacheRequest);
		// Without a listener nothing is downloaded and the span stays loading until
		// setUpdateListener supplies one.
		if(updateListener != null && (content == null || !(content.getPayload() instanceof Bitmap))) {
			downloadImage();
		} else if (content != null && content.getPayload() instanceof Bitmap) {
			// 网络缓存预加载（缓存命中）
			statusCode = STATUS_SUCCESS;
			imageBitmap = (Bitmap) content.getPayload();
		}
	}
	
	public void setUpdateListener(TextUpdateListener listener) {
		this.updateListener = listener;
		// Only a network span still in the loading state starts a download, so a span that already
		// succeeded or failed is not fetched again.
		if(this.type == TYPE_NETWORK && statusCode == 0 && this.updateListener != null) {
			// 下载
			downloadImage();
		}
	}
	
	private void downloadImage() {
		NetworkImageRequest.Builder downbuilder = new NetworkImageRequest.Builder(url);
		BaseImageRequest videoRequest = downbuilder.build();
		dpImageDownloader.loadImage(videoRequest, new ImageDownloadListener() {

			@Override
			public void onDownloadStarted( BaseImageRequest imageRequest) {
			}

			@Override
			public void onDownloadCanceled( BaseImageRequest imageRequest) {
				// A cancelled download is shown with the error placeholder, like a failure.
				statusCode = STATUS_ERROR;
				update(updateListener);
			}

			@Override
			public void onDownloadProgress( BaseImageRequest imageRequest, int value, int maxValue) {
			}

			@Override
			public void onDownloadFailed( BaseImageRequest imageRequest, DownloadContent downloadContent) {
				statusCode = STATUS_ERROR;
				update(updateListener);
			}

			@Override
			public void onDownloadSucceed( BaseImageRequest imageRequest, DownloadContent downloadContent) {
				// 下载成功 解析图片更新状态
				if(downloadContent != null && (downloadContent.getPayload() instanceof Bitmap)) {
					statusCode = STATUS_SUCCESS;
					imageBitmap = (Bitmap) downloadContent.getPayload();
				} else {
					statusCode = STATUS_ERROR;
				}
				// The listener is told on success and on a non-bitmap payload alike, so the text
				// redraws with either the image or the error placeholder.
				update(updateListener);
			}
			
		});
	}
	
	private void update(TextUpdateListener updateListener) {
		if (updateListener != null) {
			updateListener.update();
		}
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		if (fm != null) {
			// The line is sized so the image fits above the baseline. For example, with descent 5,
			// bottom 7 and height 40, ascent and top become -28 and descent and bottom become 0.
			fm.ascent = fm.descent + fm.bottom - height;
			fm.top = fm.ascent;
			fm.bottom = 0;
			fm.descent = 0;
		}
		// The horizontal advance is always the configured width, whatever drawable is later drawn.
		return width;
	}

	@Override
	public Drawable getDrawable() {
		Drawable drawable = null;
		if(type == TYPE_NETWORK) {
			if(statusCode == STATUS_SUCCESS) {
				// A new BitmapDrawable is made on every call, and draw calls this method on every
				// redraw.
				drawable = new BitmapDrawable(mContext.getResources(), imageBitmap);
			} else if(statusCode == STATUS_LOADING) {
				drawable = loadingDrawable;
			} else {
				drawable = errorDrawable;
			}
		} else {
			try {
				// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws,
				// which sends control to the error placeholder below.
				drawable = mContext.getResources().getDrawable(
						mContext.getResources().getIdentifier(imageName,DEF_DRAWABLE_TYPE, mContext.getPackageName()));
			} catch (Exception e) {
				// errorDrawable is only loaded by the network constructor
				if (errorDrawable == null) {
					errorDrawable = mContext.getResources().getDrawable(R.drawable.placeholder_error);
				}
				drawable = errorDrawable;
				Log.e("sms", "Unable to find resource: " + imageName);
			}
		}
		// Every drawable is stretched to width by height. The shared placeholders have their
		// bounds reset here on each call.
		drawable.setBounds(0, 0, width, height);
        return drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		// The image's bottom edge sits at the font descent above the line bottom. For example,
		// bottom 100, height 40 and descent 8 give 52; with maxHeight 60, alignment 1 subtracts 10
		// to give 42 and alignment 2 subtracts 20 to give 32.
		int transY = bottom - b.getBounds().bottom - paint.getFontMetricsInt().descent;
		// A maxHeight of 0 turns off the alignment offset.
		if(maxHeight != 0) {
			if(verticalAligment == 1) {
				transY -= (maxHeight - height) / 2;
			} else if(verticalAligment == 2) {
				transY -= (maxHeight - height);
			}
		}
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

}
