/*
 * Displays one zoomable image from the "url" extra, falling back to the "name" extra as a local
 * file path. In editable mode it adds a delete title button whose confirmation ends the activity
 * with RESULT_OK and no data.
 */
package com.dianping.photo.show;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.util.web.ImageUtils;
import com.dianping.imagemanager.DPZoomImageView;
import com.jla.photo.R;

public class ShowPhotoActivity extends NovaActivity {

    private boolean editable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);

        String imageUrl = getStringParam("url");
        String name = getStringParam("name");
        editable = getBooleanParam("editable");

        DPZoomImageView photoView = (DPZoomImageView) findViewById(R.id.iv_photo);
        if (ImageUtils.hasBase64(imageUrl)) {
            String[] sourceStrArray = imageUrl.split(",");
            // Malformed inline data, not exactly one comma or an empty second part, leaves the
            // view empty and also skips adding the delete button below.
            if (sourceStrArray.length != 2 || TextUtils.isEmpty(sourceStrArray[1])) {
                return;
            } else {
                photoView.setImageBitmap(ImageUtils.base64ToBitmap(sourceStrArray[1]));
            }
        } else {
            String imgUrl = null;
            if (!TextUtils.isEmpty(imageUrl)) {
                imgUrl = imageUrl;
            } else if (!TextUtils.isEmpty(name)) {
                imgUrl = "file://" + name;
            }
            if (imgUrl == null) {
                return;
            }
            photoView.setImage(imgUrl);
        }

        if (editable) {
            setTitleButton("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSimpleAlertDialog("提示", "确定删除图片吗?", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The deletion is signalled only by the result code, so the caller
                            // must know which image it opened.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, "", null);
                }
            });
        }
    }
}
