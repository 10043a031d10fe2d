/*
 * Popup with a network or local image, an optional action button and a close button, sized from
 * the screen width. setupView builds everything in the constructor; the setters then fill in the
 * image, button text, background color and the element ids used for statistics. The listener hears
 * which button closed the dialog. The image view starts at a default height and is resized to the
 * loaded bitmap's aspect once it arrives.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.widget.NetworkImageView;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

public class CustomDialog extends Dialog {

	private View containerView;
	private NetworkImageView contentView;
	private Button operateBtn;
	private String loadErrorElementId;
	private String btnClickedElementId;
	/**
	 * Told onCustomDialogCancel for the close button and onCustomDialogDismiss for the action
	 * button.
	 */
	private OnCustomDialogDismissListener onCustomDialogDismissListener;

	public CustomDialog(Context context) {
		super(context, R.style.DialogTheme_Pop);
		setupView();
	}

	/**
	 * 根据imageHeight 动态设置图片大小
	 *
	 * @param imageHeight
	 */
	private void setImageScale(int imageHeight) {
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		lp.height = imageHeight;
		contentView.setLayoutParams(lp);
	}

	private void setupView() {
		View dialogView = View.inflate(getContext(), R.layout.normal_dlg, null);
		containerView = dialogView.findViewById(R.id.dlg_container);
		View closeBtnContainer = dialogView.findViewById(R.id.dlg_close_btn);
		closeBtnContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A close tap on a dialog that is not showing does nothing, and the listener is
				// told only when a dismiss happens.
				if (isShowing()) {
					CustomDialog.this.dismiss();
					if (onCustomDialogDismissListener != null) {
						onCustomDialogDismissListener.onCustomDialogCancel();
					}
				}
			}
		});
		contentView = (NetworkImageView) dialogView.findViewById(R.id.dlg_content);

		// 图片最大宽度: （总宽度 * 0.75）- （15dp * 2）
		int windowWidth = (int) (ScreenUtils.getScreenWidthPixels(getContext()) * 0.75);
		// Example: on a 1080px screen windowWidth is 810; with 15dp worth 45px, imageWidth is 720
		// and the default height is 720 * 8 / 9 = 640.
		final int imageWidth = windowWidth - PXUtils.dip2px(getContext(), 15) * 2;
		// 默认是9/8的比例
		final int defaultHeight = (int) (imageWidth * (1f * 8 / 9));
		setImageScale(defaultHeight);

		contentView.setLoadChangeListener(new OnLoadChangeListener() {
			@Override
			public void onImageLoadStart() {
				// nothing
			}

			@Override
			public void onImageLoadSuccess(Bitmap bitmap) {
				if (bitmap != null) {
					float c = (float) bitmap.getHeight() / bitmap.getWidth();
					// Only the height follows the bitmap: a 600x400 bitmap with imageWidth 720
					// gives 480.
					int imageHeight = (int) (imageWidth * c);
					setImageScale(imageHeight);
				}
			}

			@Override
			public void onImageLoadFailed() {
				if (!TextUtils.isEmpty(loadErrorElementId)) {
					// Load failures are reported only when an element id was set through
					// setImageLoadErrorElementId.
					GAHelper.instance().contextStatisticsEvent(getContext(), loadErrorElementId, null, Integer.MAX_VALUE, "view");
				}
			}
		});

		operateBtn = (Button) dialogView.findViewById(R.id.operate_btn);
		operateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					CustomDialog.this.dismiss();
				}
				// Unlike the close button, the action button calls the listener even when the
				// dialog was not showing.
				if (onCustomDialogDismissListener != null) {
					onCustomDialogDismissListener.onCustomDialogDismiss();
				}
				if (!TextUtils.isEmpty(btnClickedElementId)) {
					String page_info_key = AppUtil.generatePageInfoKey(getContext());
					Statistics.getChannel("cbg").writeModelClick(page_info_key, btnClickedElementId, null, "c_8x7udnff");
				}
			}
		});

		// The dialog content is windowWidth wide, the same width the image size was computed from.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);

		// 设置对话框显示的时候不能直接点击back/关闭弹窗，也不能直接点击窗口外部关闭
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setDialogBgColor(String colorStr) {
		if (!TextUtils.isEmpty(colorStr)) {
			try {
				// The container background must be a GradientDrawable; only a bad color string is
				// caught here, so another background type throws ClassCastException.
				GradientDrawable background = (GradientDrawable) containerView.getBackground();
				background.setColor(Color.parseColor(colorStr));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	public void setImageLoadErrorElementId(String gaString) {
		this.loadErrorElementId = gaString;
	}

	/**
	 * 设置弹框图片
	 *
	 * @param urlStr 图片地址
	 */
	public void setImageUrl(String urlStr) {
		contentView.setImage(urlStr);
	}

	/**
	 * 设置资源图片
	 *
	 * @param drawable
	 */
	public void setLocalDrawable(Drawable drawable) {
		contentView.setLocalDrawable(drawable);
	}

	/**
	 * 设置操作按钮的文字，为空则隐藏
	 *
	 * @param text
	 */
	public void setBtnContent(String text) {
		if (!TextUtils.isEmpty(text)) {
			operateBtn.setText(text);
			operateBtn.setVisibility(View.VISIBLE);
		} else {
			operateBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置当点击操作按钮时上报的元素ID
	 *
	 * @param elementId
	 */
	public void setBtnClickedElementId(String elementId) {
		btnClickedElementId = elementId;
	}

	/**
	 * 设置监听
	 *
	 * @param onCustomDialogDismissListener
	 */
	public void setCustomDialogDismissListener(OnCustomDialogDismissListener onCustomDialogDismissListener) {
		this.onCustomDialogDismissListener = onCustomDialogDismissListener;
	}

	public interface OnCustomDialogDismissListener {
		void onCustomDialogDismiss();

		void onCustomDialogCancel();
	}
}
