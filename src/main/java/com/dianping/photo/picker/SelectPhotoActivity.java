/*
 * Shows the phone's images in a GridPhotoView set up from the intent's PhotoSelectStyle, and keeps
 * the title button's count in step with the selection. The camera goes one of two ways: a custom
 * camera activity that returns an IMG_PATH extra, or the system capture app writing into a
 * MediaStore row whose uri is kept in cameraUri and survives recreation through the saved state.
 * Every result passes through finishWith, so callers always read one key and one list type.
 */
package com.dianping.photo.picker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.dianping.base.app.NovaActivity;
import com.dianping.photo.camera.CameraHorizontalActivity;
import com.dianping.photo.camera.CameraVerticalActivity;
import com.dianping.photo.show.ShowImageListActivity;
import com.dianping.photo.util.SelectPhotoUtil;
import com.jla.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Picks up to MaxNum photos from the phone's images (filtered by SelectPhotoUtil's mime types),
 * or takes one with the camera (the certificate camera when the intent's type is 1). The paths
 * go back in the result's "selectedPhotos" string list. Reached as jla://selectphoto.
 */
public class SelectPhotoActivity extends NovaActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CUSTOM_CAMERA = 2;
    private static final int DEFAULT_MAX_NUM = 9;

    private GridPhotoView gridPhotoView;
    private PhotoSelectStyle style;
    private int maxNum;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        style = new PhotoSelectStyle(getIntent());
        // A MaxNum of zero or less falls back to 9.
        maxNum = style.MaxNum > 0 ? style.MaxNum : DEFAULT_MAX_NUM;
        // cameraUri is restored because the activity can be recreated while the camera app is in
        // front; without it the result could neither find the photo nor delete the empty row.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }

        setTitle(getString(R.string.select_photo_title));
        gridPhotoView = new GridPhotoView(this);
        gridPhotoView.setMaxSelectedCount(maxNum);
        // 1 is the grid's single-selection mode, 0 its default.
        gridPhotoView.setSelectionMode(maxNum == 1 ? 1 : 0);
        setContentView(gridPhotoView);

        // Pre-selected paths come from the "selectedphotos" array, with a lower-case p, unlike the
        // result key.
        String[] selected = getIntent().getStringArrayExtra("selectedphotos");
        if (selected != null) {
            gridPhotoView.setSelectedPhotos(new ArrayList<>(Arrays.asList(selected)));
        }
        gridPhotoView.setCameraClickListener(new GridPhotoView.OnCameraClickListener() {
            @Override
            public void onCameraClick() {
                openCamera();
            }
        });
        gridPhotoView.setPreviewListener(new GridPhotoView.OnPreviewListener() {
            @Override
            public void onPreview(int index, String url) {
                // The viewer gets a one-item list holding only the tapped photo, so it always
                // opens at index 0 and the grid index is not used.
                Intent intent = new Intent(SelectPhotoActivity.this, ShowImageListActivity.class);
                intent.putExtra("url", new String[]{url});
                intent.putExtra("name", new String[]{new File(url).getName()});
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });
        gridPhotoView.setSelectChangedListener(new GridPhotoView.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int index, boolean isSelected, ArrayList<String> selectedPhotos) {
                updateSubmit();
            }
        });
        // Called once before the photos load so the button shows a count of 0 straight away.
        updateSubmit();
        loadPhotos();
    }

    private void updateSubmit() {
        int count = gridPhotoView.getSelectedPhotos().size();
        // The button finishes with whatever is selected, even an empty list, and always with
        // RESULT_OK.
        setTitleButton(getString(R.string.select_photo_submit, count, maxNum), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(gridPhotoView.getSelectedPhotos());
            }
        });
    }

    /**
     * The images of the phone, newest first.
     */
    private void loadPhotos() {
        ArrayList<String> photos = new ArrayList<>();
        // Maps each path to its MediaStore _ID; the grid receives it together with the path list.
        HashMap<String, Integer> ids = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    SelectPhotoUtil.selection, SelectPhotoUtil.selectionArgs,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // Rows whose file is no longer on disk are skipped, so stale MediaStore
                    // entries never reach the grid.
                    if (path != null && new File(path).exists()) {
                        photos.add(path);
                        ids.put(path, cursor.getInt(0));
                    }
                }
            }
        } catch (Exception e) {
            // After a failure the grid is still refreshed below with the rows read so far, which
            // may be none.
            Toast.makeText(this, R.string.toast_photo_load_failed, Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        gridPhotoView.refresh(photos, ids);
    }

    private void openCamera() {
        if (style.cameraType == 1) {
            Bundle config = style.cameraConfig;
            // The certificate camera is horizontal only when the config's "style" is 1; with no
            // config, or any other value, it is vertical. The config, even when null, is passed on
            // as the "camera" extra.
            Class<?> cls = config != null && config.getInt("style") == 1
                    ? CameraHorizontalActivity.class : CameraVerticalActivity.class;
            Intent intent = new Intent(this, cls);
            intent.putExtra("camera", config);
            startActivityForResult(intent, REQUEST_CUSTOM_CAMERA);
            return;
        }
        try {
            // An empty MediaStore row is inserted first so the capture app writes the picture to
            // that uri. If the insert fails or no app handles the capture intent, only a toast is
            // shown.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(this, R.string.toast_camera_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUSTOM_CAMERA) {
            // Without RESULT_OK and an IMG_PATH the picker simply stays open.
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("IMG_PATH") != null) {
                finishWithTaken(data.getStringExtra("IMG_PATH"));
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // The path is read back from the row. On cancel, or when no path can be read, the
            // placeholder row is deleted so no empty image stays in the gallery.
            String path = cameraUri == null ? null : pathOf(cameraUri);
            if (resultCode == RESULT_OK && path != null) {
                finishWithTaken(path);
            } else if (cameraUri != null) {
                getContentResolver().delete(cameraUri, null, null);
            }
            // Cleared so a later result cannot reuse a uri that has been consumed or deleted.
            cameraUri = null;
        }
    }

    /**
     * A photo just taken joins the ones already picked, within MaxNum.
     */
    private void finishWithTaken(String path) {
        ArrayList<String> result = new ArrayList<>(gridPhotoView.getSelectedPhotos());
        // When the list is already full, the last picked photo makes room: with a max of 9 and 9
        // picked, the ninth is dropped and the new photo takes its place, so 9 are returned.
        if (result.size() >= maxNum) {
            result.remove(result.size() - 1);
        }
        result.add(path);
        finishWith(result);
    }

    /**
     * Returns the DATA column of the first row, or null when there is no row, the column is null
     * or the query throws.
     */
    private String pathOf(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void finishWith(ArrayList<String> photos) {
        Intent intent = new Intent();
        // The list is copied so that later changes to the grid's list do not reach the result.
        intent.putStringArrayListExtra("selectedPhotos", new ArrayList<>(photos));
        setResult(RESULT_OK, intent);
        finish();
    }
}
