/*
 * Lets the user browse the device's MediaStore images album by album, pick up to a limit, and
 * return the picks to the calling screen. On creation it reads the limit and album and shop ids
 * from the launching intent. A background thread then loads the bucket list and the first album's
 * images, and the main-thread handler refreshes the adapters. Selection flags live on
 * CustomGallery items cached per album in PictureAblumMap; getSelectPicture rebuilds the selected
 * lists and selectNum from that cache, and the submit, edit and camera-result paths each call it
 * before using the selection.
 */
package com.dianping.photo.picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dppos.R;
import com.dianping.photo.CustomGallery;
import com.dianping.photo.ShopImageData;
import com.dianping.utils.ImageUtils;
import com.dianping.utils.OtherUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class UploadPhotoGalleryAlbumPictureActivity extends MerchantActivity {

	/**
	 * Message codes for handler: ALBUM_PICTURE refreshes both the album list and the grid, PICTURE
	 * only the grid.
	 */
	private static final int ALBUM_PICTURE = 10;
	private static final int PICTURE = 20;
	public static final int UPLOAD_PHOTO_EDIT = 10086;
	GridView gridPictureGallery;
	UploadPhotoGalleryAlbumAdapter albumAdapter;
	UploadPhotoGalleryAlbumPictureAdapter pictureAdapter;
	private LinearLayout filterAlbumPanel;
	private ListView filterAlbumListView;
	private ImageView titleArrow;
	protected Animation animPushTopIn, animPushTopOut;
	/**
	 * -1, the default when no "MaxNum" extra is passed, means no limit; every cap check is
	 * skipped.
	 */
	private int MAX_NUM;
	/**
	 * Grows by meetMax on each accepted grid click and is reset by getSelectPicture to the number
	 * of flagged items.
	 */
	private int selectNum;
	// Pictures the caller already holds; they count against MAX_NUM along with this screen's.
	private int preSelectNum;
	/**
	 * albumId, albumType and shopId are copied onto every returned ShopImageData and also put into
	 * the result intent.
	 */
	private int albumId;
	private int albumType;
	private int shopId;
	/**
	 * When non-empty, set on each ShopImageData built in getGalleryPhotos(int).
	 */
	String photoName;

	/**
	 * Built during activity construction, so messages are handled on the main thread; the loader
	 * threads fill adapters and then post here to redraw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ALBUM_PICTURE) {
				albumAdapter.notifyDataSetChanged();
				pictureAdapter.notifyDataSetChanged();
			}
			if (msg.what == PICTURE) {
				pictureAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.gallery_album_picture);
		MAX_NUM = getIntParam("MaxNum", -1);
		preSelectNum = getIntParam("SelectNum", 0);
		isRotate = getBooleanParam("isRotate", true);
		photoName = getStringParam("photoName");
		albumId = getIntParam("albumId", 0);
		albumType = getIntParam("albumType", 0);
		shopId=getIntParam("shopId", 0);
		// initPictureGallery must run before initAlbumFilter, because the thread started there
		// calls pictureAdapter.addAll and would find pictureAdapter null otherwise.
		initPictureGallery();
		initAlbumFilter();
		initEditPhoto();
		upload();
	}
	
	private void upload(){
		TextView submitButton = (TextView) this.findViewById(R.id.submit);
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recounts from the cached flags, so selectNum reflects real selections rather
				// than the running click total.
				getSelectPicture();
				if (selectNum == 0) {
					Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this, "还未选中图片喔", Toast.LENGTH_SHORT).show();
				} else {
					// The launching intent is reused as the result, so the caller's own extras go
					// back with the new ones.
					Intent intent = getIntent();
					intent.putExtra("position", 0);
					intent.putExtra("isRotate", isRotate);
					for(ShopImageData s:selectImagesData){
						s.albumType=albumType;
						s.albumId=albumId;
						s.shopId=shopId;
					}
					intent.putExtra("arrayPhotos", selectImagesData);
					intent.putExtra("albumId", albumId);
					intent.putExtra("albumType", albumType);
					intent.putExtra("shopId", shopId);
					UploadPhotoGalleryAlbumPictureActivity.this.setResult(Activity.RESULT_OK, intent);
					UploadPhotoGalleryAlbumPictureActivity.this.finish();
				}
			}
		});
	}
	
	public void initAlbumFilter() {

		animPushTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		animPushTopOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);

		filterAlbumPanel = (LinearLayout) findViewById(R.id.filter_panel);
		filterAlbumListView = (ListView) findViewById(R.id.filter_list);

		filterAlbumPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissFilter(true);
			}

		});

		albumAdapter = new UploadPhotoGalleryAlbumAdapter(getApplicationContext());
		filterAlbumListView.setAdapter(albumAdapter);
		filterAlbumListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CustomGallery item = albumAdapter.getItem(position);
				updatePictureGallery(item.album_id);
				dismissFilter(true);

			}

		});

		// No explicit dismiss follows; each getGalleryPhotos call dismisses the dialog itself,
		// even after a failed query.
		this.showProgressMyDialog("正在查找,请稍后...");
		new Thread() {

			@Override
			public void run() {
				// getGalleryPhotos puts the Camera bucket first when one exists, so that album
				// fills the grid first.
				ArrayList<CustomGallery> albums = getGalleryPhotos();
				albumAdapter.addAll(albums);
				if (albums.size() > 0) {
					CustomGallery item = albums.get(0);
					pictureAdapter.addAll(getGalleryPhotos(item.album_id));
				}

				handler.sendEmptyMessage(ALBUM_PICTURE);
			}
		}.start();

	}

	public void initPictureGallery() {

		final Handler mToastHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		};

		gridPictureGallery = (GridView) findViewById(R.id.gridGallery);
		gridPictureGallery.setFastScrollEnabled(true);
		gridPictureGallery.setSelector(android.R.color.transparent);
		pictureAdapter = new UploadPhotoGalleryAlbumPictureAdapter(getApplicationContext());
		gridPictureGallery.setAdapter(pictureAdapter);

		gridPictureGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The cap is checked before the camera test, so a full selection also blocks the
				// camera tile. Example: MAX_NUM 9, preSelectNum 3, selectNum 6; a meetMax of 1
				// gives 10 > 9, so only a toast is shown.
				if (MAX_NUM != -1) {
					if ((preSelectNum + selectNum + pictureAdapter.meetMax(position)) > MAX_NUM) {
						Message msg = Message.obtain();
						msg.obj = "最多可以选择 " + MAX_NUM + " 张图片";
						mToastHandler.sendMessage(msg);
					} else {
						// Position 0 is treated as the camera tile and never as a picture.
						if (position == 0) { /* 处理拍照的点击事件 */
							UploadPhotoGalleryAlbumPictureActivity.this.launchCamera();
						} else {
							// A picture rejected by checkPhotoSize leaves selectNum and the item's
							// selection unchanged.
							if (!ImageUtils.checkPhotoSize(pictureAdapter.getItem(position).sdcardPath)) {
								Message msg = Message.obtain();
								msg.obj = "图片尺寸太小，请重新选择";
								mToastHandler.sendMessage(msg);
							} else {
								// meetMax is read before changeSelection changes the item, so the
								// count uses the item's state at the moment of the click.
								selectNum = selectNum + pictureAdapter.meetMax(position);
								pictureAdapter.changeSelection(position, v);
							}
						}
					}
				} else {
					// Same steps as above, with no cap.
					if (position == 0) {
						UploadPhotoGalleryAlbumPictureActivity.this.launchCamera();
					} else {
						if (!ImageUtils.checkPhotoSize(pictureAdapter.getItem(position).sdcardPath)) {
							Message msg = Message.obtain();
							msg.obj = "图片尺寸太小，请重新选择";
							mToastHandler.sendMessage(msg);
						} else {
							selectNum = selectNum + pictureAdapter.meetMax(position);
							pictureAdapter.changeSelection(position, v);
						}
					}
				}

			}

		});

	}

	/**
	 * Shows the dialog and swaps the grid contents on a worker thread; an album already in
	 * PictureAblumMap comes straight from the cache.
	 */
	public void updatePictureGallery(final int album_id) {

		this.showProgressMyDialog("正在查找,请稍后...");

		new Thread() {

			@Override
			public void run() {
				pictureAdapter.addAll(getGalleryPhotos(album_id));
				handler.sendEmptyMessage(PICTURE);
			}
		}.start();

	}

	private void launchCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				
		// The photo goes to DCIM/Camera on external storage, named by the current time to the
		// second in yyyyMMddHHmmss form plus ".jpg".
		String strImgPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/"; 
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US).format(new Date()) + ".jpg"; 
		File dir = new File(strImgPath); 
		if(!dir.exists()){
			dir.mkdirs(); 
		}
		File outFile = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;
		// commit writes the full path synchronously, before the camera activity is started.
		preferences().edit().putString("uploadImgPath", strImgPath).commit();
		Uri uri = Uri.fromFile(outFile);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// 3023 is the request code matched by the camera branch of onActivityResult.
		this.startActivityForResult(imageCaptureIntent, 3023);	
	}
	
	public void initEditPhoto(){
		TextView editButton = (TextView) this.findViewById(R.id.edit);
		editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSelectPicture();
				if (selectNum == 0) {
					Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this, "还未选中图片喔", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://photouploadedit"));
					intent.putExtra("position",0);
					intent.putExtra("pageList", selectImagesData);
					intent.putExtra("isRotate",isRotate);
					intent.putExtra("type", "upload");
					startActivityForResult(intent, UPLOAD_PHOTO_EDIT);
				}
				
			}
		});
	}
	
	@Override
	public void onCreateActionBar(DSActionBar actionBar) {
		
		actionBar.addAction("取消", "cancel", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadPhotoGalleryAlbumPictureActivity.this.finish();
			}

		});

		// Tapping the custom title toggles the album panel, and the arrow icon tracks its state.
		View view = actionBar.setCustomTitleView(R.layout.gallery_album_title_filter);
		((TextView) view.findViewById(R.id.gallery_title)).setText("相机胶卷");
		titleArrow = (ImageView) findViewById(R.id.title_arrow);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filterAlbumPanel.getVisibility() == View.VISIBLE) {
					dismissFilter(true);
				} else {
					showFilter();
				}
			}

		});
	}
	
	/**
	 * Returns one CustomGallery per image bucket. The label is the bucket name plus its image
	 * count, for example "Camera (42)", and sdcardPath is the path of the row the grouped query
	 * returned.
	 */
	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		try {

			final String[] columns = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA, "COUNT(" + MediaStore.Images.Media.BUCKET_ID + ")", MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME }; // 找到的列名称
			 
			// the selection smuggles a GROUP BY into the query so each bucket is returned once
			final Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "1) GROUP BY (1", null, "bucket_id" + " DESC");

			if (imagecursor != null && imagecursor.getCount() > 0) {

				while (imagecursor.moveToNext()) {
					CustomGallery item = new CustomGallery();

					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

					int nameColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

					int albumColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
					
					
					// Holds the count itself, not a column index; it is read by position 2 because
					// that column's name is the COUNT expression.
					int countColumnIndex = imagecursor.getInt(2);

					item.album_id = imagecursor.getInt(albumColumnIndex);

					item.sdcardName = imagecursor.getString(nameColumnIndex) + " (" + countColumnIndex + ")";

					item.sdcardPath = imagecursor.getString(dataColumnIndex);

					// Camera, in any letter case, is moved to index 0; if several buckets match,
					// the last one read ends up first.
					if ("Camera".equalsIgnoreCase(imagecursor.getString(nameColumnIndex)))
						galleryList.add(0, item);
					else
						galleryList.add(item);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success and after a caught exception alike, so the dialog never stays up.
		dismissMyDialog();

		return galleryList;
	}
	
	/**
	 * Maps a bucket id to its loaded pictures. Selection flags are stored on these items, so
	 * switching albums keeps earlier picks, and getSelectPicture sees picks from every album
	 * loaded so far.
	 */
	HashMap<Integer, ArrayList<CustomGallery>> PictureAblumMap = new HashMap<Integer, ArrayList<CustomGallery>>();

	/**
	 * A cached album returns the same list object, so the adapter and the cache share items and
	 * selection flags.
	 */
	private ArrayList<CustomGallery> getGalleryPhotos(int album_id) {

		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		
		if(PictureAblumMap.get(album_id)!=null){
			dismissMyDialog();
			galleryList=PictureAblumMap.get(album_id);
		}else{

			try {
				 
				final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
				
				// Images of a single bucket, with the highest _ID first.
				final Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + "=" + album_id, null, MediaStore.Images.Media._ID + " DESC");
				
				if (imagecursor != null && imagecursor.getCount() > 0) {
		
					while (imagecursor.moveToNext()) {
						CustomGallery item = new CustomGallery();
		
						int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
		
						String path = imagecursor.getString(dataColumnIndex);
						ShopImageData imageData = new ShopImageData();
						imageData.oriPath = path;
						imageData.direction = ImageUtils.readPictureDegree(path);
						if (!TextUtils.isEmpty(photoName)) {
							imageData.photoName = photoName;
						}
						item.sdcardPath = path;
						item.imageData = imageData;
						galleryList.add(item);
		
					}
				}
		
				// Only a query that ran is cached; after a failure the album is queried again when it
				// is chosen.
				PictureAblumMap.put(album_id, galleryList);
			}catch (Exception e) {
				e.printStackTrace();
			}
			dismissMyDialog();
		}
	
		return galleryList;
	}	
	
	/**
	 * The panel is set to GONE right after the exit animation starts, whether or not it animates.
	 */
	private void dismissFilter(boolean animated) {
		titleArrow.setImageResource(R.drawable.navibar_arrow_down);
		if (animated) {
			filterAlbumPanel.startAnimation(animPushTopOut);
		}
		filterAlbumPanel.setVisibility(View.GONE);
	}
	
	private void showFilter() {
		titleArrow.setImageResource(R.drawable.navibar_arrow_up);
		filterAlbumPanel.setVisibility(View.VISIBLE);
		filterAlbumPanel.startAnimation(animPushTopIn);
	}
	
	/**
	 * selectImages and selectImagesData are filled in step, so index i in one matches index i in
	 * the other.
	 */
	ArrayList<CustomGallery> selectImages = new ArrayList<CustomGallery>();
	ArrayList<ShopImageData> selectImagesData = new ArrayList<ShopImageData>();
	/**
	 * Order follows HashMap iteration over albums, not the order in which pictures were tapped.
	 */
	public void getSelectPicture() {
		selectImages.clear();
		selectImagesData.clear();
		for (Iterator<Map.Entry<Integer, ArrayList<CustomGallery>>> iter = PictureAblumMap.entrySet().iterator(); iter.hasNext();) {
			Entry<Integer, ArrayList<CustomGallery>> entry = iter.next();
			ArrayList<CustomGallery> customGallery=entry.getValue();
			for (CustomGallery picture : customGallery) {
				if (picture.isSeleted) {
					selectImages.add(picture);
					selectImagesData.add(picture.imageData);
				}
			}
		}
		selectNum = selectImages.size();
	}
	
	/**
	 * Default true; onCreate overrides it with the "isRotate" extra.
	 */
	private boolean isRotate = true;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returned photos are matched to selectImages by index, so the edit screen must return
		// them in the order pageList was sent. A non-zero isSeleted keeps a picture selected.
		if (requestCode == UPLOAD_PHOTO_EDIT && resultCode == Activity.RESULT_OK) {
			ArrayList<ShopImageData> arrayPhotos = data.getParcelableArrayListExtra("photopageList");
			if (arrayPhotos != null) {
				for (int i = 0; i < selectImages.size(); i++) {
					selectImages.get(i).isSeleted = arrayPhotos.get(i).isSeleted != 0;
					selectImages.get(i).imageData = arrayPhotos.get(i);
				}
			}
			pictureAdapter.notifyDataSetChanged();
			// Recounts after the edit screen may have deselected pictures.
			getSelectPicture();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 3023) {
			getSelectPicture();
			String[] strImgPaths = new String[1];
	        strImgPaths[0] = OtherUtils.getImgPath(this, requestCode, resultCode, data);
			for (String path : strImgPaths) {
				// On a null path a toast is shown and the screen stays open, with no result set.
				if (path == null) {
					Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				ShopImageData imageData = new ShopImageData();
				imageData.oriPath = path;
				imageData.direction =  ImageUtils.readPictureDegree(path);
				imageData.isSeleted = 1;
				imageData.status = 0;
				imageData.albumType =albumType;
				imageData.albumId=albumId;
				imageData.shopId=shopId;
				selectImagesData.add(imageData);
				
			}
			Intent intentData = new Intent().putExtra("arrayPhotos", selectImagesData).putExtra("albumId", albumId).putExtra("albumType", albumType).putExtra("shopId", shopId);
			setResult(RESULT_OK, intentData);
			finish();
		}
	}
}
