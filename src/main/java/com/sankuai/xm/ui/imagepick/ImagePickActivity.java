/*
 * Hosts an image picker built from two fragments: a bucket list in R.id.rl_img_bucket and an
 * ImageGridFragment in R.id.content. On a fresh start it adds the bucket list and opens the
 * default grid through openPercentBucket. The title bar's right button toggles the bucket list,
 * and a touch outside the list or the back key hides it. openBucket and openPercentBucket share
 * bucketId so that choosing the bucket already shown does not rebuild the grid, and each new grid
 * gets the limit read from the launching intent. The picker ends through cancelPick or finishPick,
 * which set the result and finish the activity.
 */
package com.sankuai.xm.ui.imagepick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseActivity;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;

public class ImagePickActivity extends BaseActivity
{
    /**
     * Marker id for the default grid; openPercentBucket stores it in bucketId so a repeat call
     * only hides the bucket list.
     */
    static final String PERCENT_IAMGE_BUCKET_ID = "percent_image_bucket_id";

    public static final int PERCENT_IMAGE_MAX_COUNT = 30;   ///< 一次选择的最大图片数目

    private NNormalTitleBar titleBar;

    /**
     * Id of the bucket whose grid is currently shown. It is saved in onSaveInstanceState and
     * compared by openBucket and openPercentBucket to skip rebuilding the same grid.
     */
    public String bucketId = null;
    private int limit;//图片限制

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_fragment_frame);

        ViewGroup titleLayout = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new NNormalTitleBar(this, titleLayout);
        initTitleBar();
        // Defaults to 1 when the caller passes no "limit" extra. It is read before
        // openPercentBucket runs below, because that method hands it to the new grid.
        limit = getIntent().getIntExtra("limit",1);
        // Fragments are created only on a fresh start; after recreation the fragment manager
        // brings them back, so they are not built a second time.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rl_img_bucket, new ImageBucketFragment()).commit();
            openPercentBucket();
        }
        else
        {
            // The restored grid needs the limit again and the UI is set to the state openBucket
            // leaves: list hidden, back arrow shown.
            bucketId = savedInstanceState.getString("bucketId");
            // The restored grid is kept, but its limit is not part of the saved state.
            Fragment grid = getSupportFragmentManager().findFragmentById(R.id.content);
            if (grid instanceof ImageGridFragment)
            {
                ((ImageGridFragment) grid).setLimit(limit);
            }
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            showBackButton(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("bucketId", bucketId);
    }

    private void initTitleBar()
    {
        titleBar.showRightTextButton();
        titleBar.setRightTextButtonText(R.string.pick_image_galleries);
        titleBar.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelPick();
            }
        });
        titleBar.setRightTextButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showImageBucketList();
            }
        });

        setTitle(R.string.pick_image_recent_images);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean ret;
        // The bucket rect uses layout coordinates relative to its parent, while the touch is in
        // raw screen coordinates.
        View view = findViewById(R.id.rl_img_bucket);
        View contentView = findViewById(R.id.content);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());//获取相册item显示范围
        // Raw Y is shifted up by the screen height minus the content height, the space above the
        // content frame. Example: a 1920 px screen and 1700 px content turn raw Y 500 into 280,
        // which is then tested against the list bounds. The list is closed only when it is visible
        // and the touch falls outside it.
        if (!rect.contains((int) (ev.getRawX()), (int) ev.getRawY() - (height - contentView.getHeight())) && findViewById(R.id.rl_img_bucket).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.rl_img_bucket).setVisibility(View.GONE);
            showBackButton(true);
            // Returning false without calling super keeps the event from every view, so this tap
            // only closes the list.
            ret = false;
        }
        else
        {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open bucket list first and cancels the pick only when the list is already
        // hidden.
        if (findViewById(R.id.rl_img_bucket).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.rl_img_bucket).setVisibility(View.GONE);
        } else
        {
            cancelPick();
        }
    }

    /**
     * Toggles the bucket list; the back arrow is hidden while the list is open and shown again
     * when it closes.
     */
    private void showImageBucketList()
    {
        if (findViewById(R.id.rl_img_bucket).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.rl_img_bucket).setVisibility(View.GONE);
            showBackButton(true);
        } else
        {
            findViewById(R.id.rl_img_bucket).setVisibility(View.VISIBLE);
            showBackButton(false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void showBackButton(boolean show)
    {
        // titleBar is null until onCreate creates it, so calls made before then do nothing.
        if (titleBar != null)
        {
            if (show)
            {
                titleBar.showImageBack();
            }
            else
            {
                titleBar.hideImageBack();
            }
        }
    }

    @Override
    public void setTitle(int titleId)
    {
        if (titleBar != null)
        {
            titleBar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        if (titleBar != null)
        {
            titleBar.setTitle(title);
        }
    }

    public void openBucket(Bundle arg)
    {
        // Reopening the bucket already in the grid only hides the list. Any other bucket gets a
        // new grid built from arg that replaces the content and is added to the back stack.
        if ((bucketId != null) && (arg.getString("bucketId").equals(bucketId)))
        {
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            showBackButton(true);
        }
        else
        {
            bucketId = arg.getString("bucketId");
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            ImageGridFragment imageGridFragment = new ImageGridFragment();
            imageGridFragment.setArguments(arg);
            imageGridFragment.setLimit(limit);//将限制传给Fragment
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, imageGridFragment).addToBackStack(null).commit();
        }
    }

    public void openPercentBucket()
    {
        if ((bucketId != null) && ((bucketId.equals(PERCENT_IAMGE_BUCKET_ID))))
        {
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            showBackButton(true);
        } else
        {
            bucketId = PERCENT_IAMGE_BUCKET_ID;
            findViewById(R.id.rl_img_bucket).setVisibility(View.INVISIBLE);
            ImageGridFragment imageGridFragment = new ImageGridFragment();
            // Unlike openBucket, this grid gets no arguments, only the limit.
            imageGridFragment.setLimit(limit);//将限制传给Fragment
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, imageGridFragment).addToBackStack(null).commit();
        }
    }

    /**
     * 取消图片选择
     */
    public void cancelPick()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 完成选择图片，并将数据返回
     */
    public void finishPick(Intent data)
    {
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
