/*
 * Shows a swipeable pager of shop photos and lets the user rename, rotate, select or delete the
 * one on screen. In "upload" mode the photo list comes from the intent and goes back as the result
 * when the right title button is pressed. In "edit" mode the inner PhotoHandler fetches the list
 * from the server; its load callback fills the list, refreshes the adapter and messages the
 * handler, which dismisses the progress dialog and syncs the title and info bar. The shared index
 * selectPosition tracks the current photo through swipes and deletes, and updatePhotoInfo redraws
 * the name, checkbox and counter from it.
 */
package com.dianping.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.app.DPFragment;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.photo.picker.ScreenSlidePagerActivity;
import com.dianping.photo.picker.UploadPhotoInfoItem;
import com.dianping.util.Log;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.PXUtils;

import java.util.ArrayList;

/**
 * Pages come from the superclass's pager, fed by PhotoPagerAdapter; this class owns the photo
 * list, the overlay bars and the server calls for edit mode.
 */
public class UploadPhotoEditActivity extends ScreenSlidePagerActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter and for every index-based action; any change to its size is
     * followed by notifyDataSetChanged so the adapter's fragment cache stays the same length.
     */
    private ArrayList<ShopImageData> uploadPhotos = new ArrayList<ShopImageData>();
    /**
     * Zero-based index of the shown photo. It can drop to -1 after the only photo is deleted,
     * which updatePhotoInfo's range check skips.
     */
    private int selectPosition;
	protected TextView titleText;
    private ViewPager flipperView;
    private TextView photoName;
    private CheckBox select;
    private LinearLayout photoTypeView;
    private Button edit,delete;
    /**
     * Decides whether the rotate button is shown; it stays true when the intent has no "isRotate"
     * extra.
     */
    private boolean isRotate = true;
    private ProgressDialog progressDialog;

    /**
     * Runs once an edit-mode load has finished. It closes the managed progress dialog opened by
     * showProgressMyDialog, then moves the pager to currentPageIndex() after the load response has
     * set currentPage.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            managedDialog.dismiss();
			if(uploadPhotos==null){
				finish();
			}else{
				selectPosition = currentPageIndex();
                if(uploadPhotos!=null){
                    // The counter is one-based, so index 0 of a five-photo list reads "1/5".
                    titleText.setText(selectPosition+1 + "/" + uploadPhotos.size());
                }
                viewPager.setBackgroundResource(R.drawable.photo_edit_bg);
				viewPager.setCurrentItem(selectPosition);
                updatePhotoInfo();
			}
		}
	};

    private PhotoPagerAdapter photoPagerAdapter;
    private ShopImageData photo;
    private PhotoHandler photoHandler ;
    private int shopId ;
    private int albumType ;
    private int albumId ;
    private DPObject shop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);

        // The flag is cleared before the swipe hint is shown, so the hint appears only on the very
        // first open.
        if(preferences().getBoolean("isFirstTime", true)) {
            preferences().edit().putBoolean("isFirstTime", false).commit();
            JlaShowToastUtil.showToast(UploadPhotoEditActivity.this, "左右滑动可以切换照片哦");
        }

        // Both bars are inflated against the content frame for layout params and added to it after
        // wiring; added later, they draw above the pager inside the FrameLayout.
        FrameLayout layout1 = (FrameLayout)findViewById(android.R.id.content);
        RelativeLayout title = (RelativeLayout)getLayoutInflater().inflate(R.layout.black_title_bar, layout1, false);
        View leftTitleBtn = title.findViewById(R.id.left_title_button);
        leftTitleBtn.setOnClickListener(this);
        titleText = (TextView)title.findViewById(android.R.id.title);

        LinearLayout uploadInfoItem = (LinearLayout)getLayoutInflater().inflate(R.layout.uploadphoto_info_item, layout1, false);
        photoTypeView = (LinearLayout)uploadInfoItem.findViewById(R.id.phototypeinfo);
        photoName = (TextView)uploadInfoItem.findViewById(R.id.dishName);
        select = (CheckBox)uploadInfoItem.findViewById(R.id.select);

        delete = (Button)uploadInfoItem.findViewById(R.id.btn_delete);
        View rotateright = uploadInfoItem.findViewById(R.id.btn_rotateright);
        edit = (Button)uploadInfoItem.findViewById(R.id.btn_edit);
        delete.setOnClickListener(this);
        rotateright.setOnClickListener(this);
        edit.setOnClickListener(this);
        // The checkbox flips the photo's isSeleted field instead of trusting its own checked
        // state, and updatePhotoInfo then sets the box from the model.
        select.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onCancelPhoto();
            }
        });
        layout1.addView(title);
        layout1.addView(uploadInfoItem);

        flipperView = viewPager();

        // A fresh start reads everything from the intent. A restore reads the keys written in
        // onSaveInstanceState, plus the edit-mode ids and handler from the intent.
        if (savedInstanceState == null) {
            if("upload".equals(getIntent().getStringExtra("type"))){
                // A missing list closes the activity at once, before any view state is set from
                // it.
                uploadPhotos = getIntent().getParcelableArrayListExtra("pageList");
                if(uploadPhotos==null){
                    finish();
                    return ;
                }
                selectPosition = currentPageIndex();
                titleText.setText(selectPosition+1 + "/" + uploadPhotos.size());
                viewPager.setBackgroundResource(R.drawable.photo_edit_bg);
                updatePhotoInfo();

                // Only upload mode shows the confirm button in the title bar and the selection
                // checkbox.
                TextView right = (TextView)title.findViewById(R.id.right_title_button);
                right.setVisibility(View.VISIBLE);
                right.setOnClickListener(this);
                select.setVisibility(View.VISIBLE);
            }else if("edit".equals(getIntent().getStringExtra("type")) ){
                // photoHandler is created only in edit mode, here or on restore. Methods that call
                // it (delete, and rename in edit mode) depend on that having run.
                if(photoHandler==null){
                    photoHandler = new PhotoHandler();
                }

                // A picId of 0 sends no load request, yet the progress dialog below is still
                // shown.
                int picId = getIntent().getIntExtra("picId", 0);
                albumType = getIntent().getIntExtra("albumType", 0);
                albumId = getIntent().getIntExtra("albumId", 0);
                shopId = getIntent().getIntExtra("shopId", 0);
                if(picId!=0){
                    photoHandler.loadPhoto(picId);
                }
                showProgressMyDialog("正在处理，请稍候...");

                // For albumType 3 the type strip becomes INVISIBLE, so it keeps its space and its
                // height still feeds the bottom padding in setPictureLayout.
                if(albumType==3){
                    View v = findViewById(R.id.phototypeinfo);
                    v.setVisibility(View.INVISIBLE);
                }
                // The delete button is shown only in edit mode.
                delete.setVisibility(View.VISIBLE);
            }
            shop = getIntent().getParcelableExtra("objShop");
            isRotate = getIntent().getBooleanExtra("isRotate", true);
        } else {
            // A restore rebuilds from the saved list and sends no new load request, so the
            // progress dialog is not reopened.
            uploadPhotos = savedInstanceState.getParcelableArrayList("photos");
            shop = (DPObject)savedInstanceState.getParcelable("objShop");
            isRotate = savedInstanceState.getBoolean("isRotate");
            if("edit".equals(getIntent().getStringExtra("type"))){
                photoHandler = new PhotoHandler();
                albumType = getIntent().getIntExtra("albumType", 0);
                albumId = getIntent().getIntExtra("albumId", 0);
                shopId = getIntent().getIntExtra("shopId", 0);
            }
        }

        // Rotation can be turned off by the caller through the "isRotate" extra.
        if(isRotate){
            rotateright.setVisibility(View.VISIBLE);
        }else{
            rotateright.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These three keys are the ones read back in the restore branch of onCreate.
        outState.putParcelableArrayList("photos", uploadPhotos);
        outState.putParcelable("objShop", shop);
        outState.putBoolean("isRotate", isRotate);
    }
    @Override
    public void onPageSelected(int position) {
        // Swipes keep selectPosition in step with the pager before the info bar is redrawn.
        selectPosition = position;
        updatePhotoInfo();
    }

    @Override
    protected PagerAdapter pagerAdapter() {
        // Created once and reused, so the superclass and the rotate handler see the same adapter
        // and fragment cache.
        if(photoPagerAdapter==null){
            photoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        }
        return photoPagerAdapter;
    }

    /**
     * Caches page fragments in an array indexed by position. Because getItemPosition always
     * returns POSITION_NONE, every notifyDataSetChanged makes the pager drop and rebuild its
     * pages, so a removed or reinserted photo shows up at its new index.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Sized from uploadPhotos when the adapter is built; notifyDataSetChanged reallocates it
         * so its length keeps pace with the list.
         */
        Fragment[] fragments = new Fragment[getCount()];

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is reused; a new one is created only for an empty slot.
            if(getFragmentItem(position)==null){
                fragments[position] = ScreenSlidePageFragment.create(uploadPhotos.get(position), position);
            }
            return getFragmentItem(position);
        }

        @Override
        public int getCount() {
            return uploadPhotos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public Fragment getFragmentItem(int position){
            return fragments[position];
        }

        @Override
        public void notifyDataSetChanged() {
            // The cache is cleared before the superclass is told, so rebuilt pages come from the
            // current list: after deleting index 1 of three photos the array has length 2 and both
            // pages are made fresh.
            fragments = new Fragment[getCount()];
            super.notifyDataSetChanged();
        }
    }


    /**
     * Deletes optimistically: it stores the photo and its index in the handler, sends the request,
     * and removes the photo locally at once; onRequestFailed puts it back. Any exception is logged
     * and the method returns with the list as far as it got.
     */
    public void onDeletePhoto() {
        try{
            photoHandler.deletedPhoto = uploadPhotos.get(selectPosition);
            photoHandler.deletedPosition = selectPosition;
            photoHandler.deletePhoto(uploadPhotos.get(selectPosition).picId);
            uploadPhotos.remove(selectPosition);
            // Deleting the last item steps back one: removing index 2 of three leaves size 2, so
            // selectPosition becomes 1. Removing the only photo gives -1 and the title "0/0".
            if(selectPosition==uploadPhotos.size()) {
                --selectPosition;
            }

            // With nothing left, the edit, delete and name views are hidden; a failed delete shows
            // them again.
            if(uploadPhotos.size()==0){
                edit.setVisibility(View.INVISIBLE);
                delete.setVisibility(View.INVISIBLE);
                photoName.setVisibility(View.INVISIBLE);
            }
            titleText.setText(selectPosition+1 + "/" + uploadPhotos.size());
            notifyDataSetChanged();
            updatePhotoInfo();
        }catch(Exception e){
            Log.e(e.getLocalizedMessage());
        }
    }

    private void onCancelPhoto(){
        // Toggles between 0 and 1; a value of 0 leaves the checkbox unchecked and any other value
        // checks it.
        uploadPhotos.get(selectPosition).isSeleted =
                (uploadPhotos.get(selectPosition).isSeleted == 0 )? 1 : 0;
        updatePhotoInfo();
    }

    private void updatePhotoInfo() {
        // Does nothing for an empty list or an index of -1, so it is safe to call after every
        // delete.
        if(selectPosition >=0 && selectPosition <= uploadPhotos.size()-1){
            photo = uploadPhotos.get(selectPosition);
            // A null or empty name shows the placeholder text instead.
            if(photo.photoName!=null&&photo.photoName.length()>0){
                photoName.setText(photo.photoName);
            }else{
                photoName.setText("未命名");
            }
            select.setChecked(photo.isSeleted != 0);
            titleText.setText(selectPosition+1 + "/" + uploadPhotos.size());
            // Page padding is applied on every redraw because rebuilt pages start without it.
            setPictureLayout();
        }
    }

    public void  onRotateRight(){
         // Adds a quarter turn and wraps at 360, so 270 becomes 0.
         uploadPhotos.get(selectPosition).direction = (uploadPhotos.get(selectPosition).direction +90)%360;
    }

    @Override
    public void onClick(View v) {
        // The rename dialog starts with the shown name fully selected, so typing replaces it.
        if(v.getId() == R.id.btn_edit){
            if(CollectionUtils.isEmpty(uploadPhotos)){
                JlaShowToastUtil.showShortToast(UploadPhotoEditActivity.this, "图片未加载");
                return ;
            }
            final EditText inputServer = new EditText(this);
            inputServer.setText(photoName.getText());
            inputServer.setSelectAllOnFocus(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("输入图片名称").setView(inputServer);
            builder.setCancelable(false);
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inputName = inputServer.getText().toString();
                    photoName.setText(inputName);
                    uploadPhotos.get(selectPosition).photoName = inputName ;
                    // Only edit mode sends the new name to the server; in upload mode it stays in
                    // the list until it is handed back as the result.
                    if("edit".equals(getIntent().getStringExtra("type"))){
                        photoHandler.updatePhoto(uploadPhotos.get(selectPosition).picId,uploadPhotos.get(selectPosition).photoName);
                    }
                }
            });
            builder.show();
        }else if(v.getId() == R.id.right_title_button){
            // Returns the whole list, with names, selection flags and directions, under
            // "photopageList" on the original intent.
            Intent in = getIntent();
            in.putExtra("photopageList", uploadPhotos);
            setResult(RESULT_OK,in);
            finish();
        }else if(v.getId() == R.id.left_title_button){
            // Edit mode reports RESULT_OK without data on back; upload mode leaves the result
            // unset.
            if("edit".equals(getIntent().getStringExtra("type"))){
                setResult(RESULT_OK,null);
            }
            finish();
        }else if(v.getId() == R.id.btn_rotateright){
            if(CollectionUtils.isEmpty(uploadPhotos)){
                JlaShowToastUtil.showShortToast(UploadPhotoEditActivity.this, "图片未加载");
                return ;
            }
            // The model's direction changes first, then the page's own view is turned directly, so
            // the pager need not rebuild. instantiateItem returns the existing fragment for the
            // current index, and its view is expected to be a FrameLayout whose first child is the
            // UploadPhotoInfoItem.
            onRotateRight();
            Fragment ff = (Fragment)photoPagerAdapter.instantiateItem(flipperView, flipperView.getCurrentItem());
            FrameLayout itemRoot = (FrameLayout)ff.getView();
            UploadPhotoInfoItem photoInfo = (UploadPhotoInfoItem)itemRoot.getChildAt(0);
            photoInfo.onRotateRight();
        }else if(v.getId() == R.id.btn_delete){
            if(CollectionUtils.isEmpty(uploadPhotos)){
                JlaShowToastUtil.showShortToast(UploadPhotoEditActivity.this, "图片未加载");
                return ;
            }

            // Deletion runs only after the user confirms in this dialog.
            new AlertDialog.Builder(this)
                    .setTitle("提示:")
                    .setMessage("您是否要删除此张图片？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDeletePhoto();
                                }
                            }).setNegativeButton("取消",null).show();
        }
    }

    /**
     * One pager page. The photo and its position travel in the arguments bundle, so the framework
     * can recreate the fragment from it.
     */
    public static class ScreenSlidePageFragment extends DPFragment {

        public static final String ARG_PAGE = "page";
        public static final String ARG_POSITION = "position";

        private ShopImageData pageObj;
        private int position;
        public static ScreenSlidePageFragment create(ShopImageData obj,int position) {
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_PAGE, obj);
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read back in onCreate, so onCreateView always has the photo to display.
            pageObj = getArguments().getParcelable(ARG_PAGE);
            position = getArguments().getInt(ARG_POSITION);
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            UploadPhotoInfoItem imageItem = (UploadPhotoInfoItem)inflater.inflate(R.layout.uploadphotoinfoitem, container, false);
            imageItem.setPhoto(pageObj);
            Log.v(String.valueOf(position));
            return imageItem;
        }

    }


    /**
     * Delayed by 50 ms because a freshly rebuilt page may not have its fragment or view yet; if
     * either is missing, nothing happens. Sides get 12 dp, the top 45 dp under the title bar, and
     * the bottom the info bar's height, so the image clears both overlays.
     */
    public void setPictureLayout() {
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                View v = null;
                if(photoPagerAdapter!=null && photoPagerAdapter.getFragmentItem(selectPosition)!=null){
                    v = photoPagerAdapter.getFragmentItem(selectPosition).getView();
                }
                if(v!=null){
                    v.setPadding(PXUtils.dip2px(UploadPhotoEditActivity.this, 12), PXUtils.dip2px(UploadPhotoEditActivity.this, 45), PXUtils.dip2px(UploadPhotoEditActivity.this, 12), photoTypeView.getHeight());
                }
            }
        }, 50);
    }

    /**
     * Sends load, delete and rename requests through the mapi service and matches each callback by
     * identity against the stored request, nulling that field once it is handled. Each field holds
     * only the latest request of its kind.
     */
    private class PhotoHandler implements FullRequestHandle<MApiRequest, MApiResponse> {
        public static final String LOAD_URL = "merchant/loadpic.mp";
        public static final String DELETE_URL = "merchant/deletepic.mp";
        public static final String UPDATE_URL = "merchant/updatepic.mp";

        private MApiService mapiService = (MApiService) DPApplication.instance().getService("mapi");
        /**
         * The account id is read once, when the handler is built.
         */
        private int shopAccountId =  MerBaseApplication.instance().accountService().shopAccountId();
        private MApiRequest loadRequest;
        private MApiRequest updateRequest;
        private MApiRequest deleteRequest;
        private ShopImageData deletedPhoto;
        private int deletedPosition;

        private void loadPhoto(int picid) {
            // Parameters are passed as alternating key and value strings.
            ArrayList<String> list = new ArrayList<String>();
            list.add("shopid");
            list.add(String.valueOf(shopId));
            list.add("picid");
            list.add(String.valueOf(picid));
            list.add("albumtype");
            list.add(String.valueOf(albumType));
            list.add("albumid");
            list.add(String.valueOf(albumId));

            loadRequest = BasicMApiRequest.mapiPost(
                    "https://apie.dianping.com/merchant/loadpic.mp",
                    list.toArray(new String[list.size()]));

            mapiService.exec(loadRequest, this);
        }

        private void deletePhoto(int picid) {
            ArrayList<String> list = new ArrayList<String>();
            list.add("picid");
            list.add(String.valueOf(picid));
            list.add("albumtype");
            list.add(String.valueOf(albumType));
            list.add("shopid");
            list.add(String.valueOf(shopId));
            list.add("shopaccountid");
            list.add(String.valueOf(shopAccountId));

            deleteRequest = BasicMApiRequest.mapiPost(
                    "https://apie.dianping.com/merchant/deletepic.mp",
                    list.toArray(new String[list.size()]));

            mapiService.exec(deleteRequest, this);
        }

        private void updatePhoto(int picid ,String title) {
            ArrayList<String> list = new ArrayList<String>();
            list.add("picid");
            list.add(String.valueOf(picid));
            list.add("title");
            list.add(title);
            list.add("shopid");
            list.add(String.valueOf(shopId));
            list.add("shopaccountid");
            list.add(String.valueOf(shopAccountId));
            list.add("albumtype");
            list.add(String.valueOf(albumType));

            updateRequest = BasicMApiRequest.mapiPost(
                    "https://apie.dianping.com/merchant/updatepic.mp",
                    list.toArray(new String[list.size()]));

            mapiService.exec(updateRequest, this);
        }
        @Override
        public void onRequestFailed(MApiRequest req, MApiResponse resp) {
            // On a failed load the dialog is closed and a toast shown; the handler gets no
            // message, so the pager stays empty.
            if (req == loadRequest) {
                loadRequest = null;
                dismissDialog();
                JlaShowToastUtil.showShortToast(UploadPhotoEditActivity.this, "图片加载失败");
            }
            if (req == deleteRequest) {
                deleteRequest = null;
                // Puts the deleted photo back at its old index, capped at the list size: after
                // deleting index 2 of three, size is 2 and min(2, 2) is 2, so it is appended at
                // the end.
                if (deletedPhoto != null) {
                    selectPosition = Math.min(deletedPosition, uploadPhotos.size());
                    uploadPhotos.add(selectPosition, deletedPhoto);
                    deletedPhoto = null;
                    edit.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    photoName.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                    viewPager.setCurrentItem(selectPosition);
                    updatePhotoInfo();
                }
                JlaShowToastUtil.showShortToast(UploadPhotoEditActivity.this, "删除失败");
            }
            if (req == updateRequest) {
                updateRequest = null;
                JlaShowToastUtil.showShortToast(UploadPhotoEditActivity.this, "名称修改失败");
            }
        }

        @Override
        public void onRequestStart(MApiRequest req) {

        }

        @Override
        public void onRequestProgress(MApiRequest req, int progress, int total) {

        }

        @Override
        public void onRequestFinish(MApiRequest req, MApiResponse resp) {
            if (req == loadRequest) {
                // On success, currentPage is set from "Current" and one ShopImageData per
                // "AlbumPics" entry is appended, each marked selected. The handler is messaged
                // even when the result is not a DPObject.
                if (resp.result() instanceof DPObject) {
                    DPObject dpObject = (DPObject) resp.result();
                    currentPage = dpObject.getInt("Current");
                    DPObject[] albumPicses = dpObject.getArray("AlbumPics");
                    for (DPObject pic : albumPicses) {
                        String url = pic.getString("Url");
                        int picId = pic.getInt("PicId");
                        String photoName = pic.getString("Title");
                        ShopImageData shopImageData = new ShopImageData();
                        shopImageData.oriPath = url;
                        shopImageData.isSeleted = 1;
                        shopImageData.picId = picId;
                        shopImageData.photoName = photoName;
                        uploadPhotos.add(shopImageData);
                    }
                    notifyDataSetChanged();
                }
                loadRequest = null;
                handler.sendEmptyMessage(0);
            }
            // A successful delete only clears the request; deletedPhoto stays set until the next
            // delete overwrites it.
            if (req == deleteRequest) {
                deleteRequest = null;
            }
            if (req == updateRequest) {
                updateRequest = null;
            }
        }
    }

    /**
     * Returns early once the activity is destroyed, and replaces any open dialog. The id stored
     * below lets the cancel listener tell whether this dialog is still the managed one.
     */
    public void showProgressMyDialog(String text) {
        if (isDestroyed) {
            return;
        }
        dismissDialog();

        dlgProgressTitle = text;
        ProgressDialog dlg = new ProgressDialog(UploadPhotoEditActivity.this);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dlg) {
                // The managed id is reset only if it still belongs to this progress dialog.
                if (managedDialogId == 64005) {
                    managedDialogId = 0;
                }

                dlgProgressTitle = null;
                onProgressDialogCancel();
            }
        });
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // swallow the search key so it does not dismiss the dialog
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {

                    return true;
                } else {
                    return false;
                }

            }
        });
        // A null title falls back to the default loading text.
        dlg.setMessage(dlgProgressTitle == null ? "载入中..." : dlgProgressTitle);
        managedDialogId = 64005;
        managedDialog = dlg;
        dlg.show();
    }
}
