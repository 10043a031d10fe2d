/*
 * Shows a file sent in a chat, either as a download/open panel or, for plain text or long text
 * messages, as inline text. Intent extras give the name, the target path, the size, the url, a
 * token and the long text flag. onResume checks for the file at that path, then at the cached
 * media file for the url, and picks the panel by existence and MIME type. It also rebuilds the
 * button handler, which starts or cancels a download or opens the file with another app. The
 * activity registers as a DownloadUIListener under TAG from onCreate to onDestroy, and progress,
 * success and failure callbacks update the same views and the isDownloading and isCancel flags.
 */
package com.sankuai.xm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.DownloadUIListener;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;
import com.sankuai.xm.ui.util.CharsetDetectorUtils;
import com.sankuai.xm.ui.view.LinkTextView;

import java.io.File;
import java.io.IOException;

/**
 * 功能：文件下载页面，处理文件下载状态，展示超长文本消息的文本内容
 *
 * 使用：外部传参INTENT_FILE_NAME和INTENT_FILE_PATH，INTENT_FILE_SIZE，INTENT_FILE_URL,INTENT_FILE_TOKEN,INTENT_FILE_IS_LONG_TEXT
 *      自己加入manifast，跟UI的AndroidManifest.xml保持一致
 *      <activity
            android:name=".activity.FileDownloadActivity"
            android:configChanges="keyboard|orientation|screenSize|smallestScreenSize"/>
 *
 */
public class FileDownloadActivity extends BaseActivity implements DownloadUIListener {

    private static final String TAG = "FileDownloadActivity";

    /**
     * These extra keys must be used by whoever starts this activity.
     */
    public final static String INTENT_FILE_NAME = "name";
    public final static String INTENT_FILE_PATH = "filePath";
    public final static String INTENT_FILE_SIZE = "size";
    public final static String INTENT_FILE_URL = "url";
    public final static String INTENT_FILE_TOKEN = "token";
    public final static String INTENT_FILE_IS_LONG_TEXT = "isLongText";

    private String name;//文件名
    private String filePath;//文件路径
    /**
     * The size extra defaults to 0 when it is absent, so the download label and the progress
     * figures then show zero.
     */
    private long size;//文件大小
    private String url;//文件url
    private String token;//token存储
    private boolean isLongText;//是否是超长文本

    private Button btnFile;//文件下载按钮
    private RelativeLayout mRlDownload;//布局，展示文件状态：下载状态展示，文件名，文件下载按钮
    private RelativeLayout mRlText;//布局，展示文本内容

    private TextView tvName;////下载显示的文件名
    private LinkTextView tvText;////加载显示的内容
    private ProgressBar progressBar;

    /**
     * isCancel and isDownloading are shared by the button handler and onFailure, and together they
     * decide whether a click starts or cancels a download.
     */
    private boolean isCancel;//加载是点击取消
    private boolean isDownloading;//是否正在下载
    private MarkupParser markupParser;

    private NNormalTitleBar titleBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_file_download);

        ViewGroup parentContainer = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new NNormalTitleBar(this, parentContainer);
        titleBar.setTitle("文件下载");
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        markupParser = MarkupParser.getInstance(this);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_file_download);
        mRlText = (RelativeLayout) findViewById(R.id.rl_file_download_show_text);
        tvText = (LinkTextView) findViewById(R.id.uisdk_file_download_show_text_with_textview);
        webView = (WebView) findViewById(R.id.uisdk_file_download_show_text_with_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_download_file_top);
        tvName = (TextView) findViewById(R.id.tv_file_download_name);
        btnFile = (Button) findViewById(R.id.btn_file_download_open);
        // Registered under TAG, the same key onDestroy uses to remove it.
        ListenerManager.getInstance().registerDownloadUIListener(TAG, this);

        Intent intent = getIntent();
        name = intent.getStringExtra(INTENT_FILE_NAME);
        filePath = intent.getStringExtra(INTENT_FILE_PATH);
        size = intent.getLongExtra(INTENT_FILE_SIZE, 0);
        url = intent.getStringExtra(INTENT_FILE_URL);
        token = intent.getStringExtra(INTENT_FILE_TOKEN);
        isLongText = intent.getBooleanExtra(INTENT_FILE_IS_LONG_TEXT, false);
        tvName.setText(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is reset on every resume, and parseFileContent or showWithWebView turn it on
        // again while loading.
        progressBar.setVisibility(View.GONE);
        // With no filePath extra, no panel is chosen and no click handler is attached.
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {//文件不存在，改用缓存文件
                // Falls back to the cached media file for the url. If neither exists, the download
                // panel is shown with the size in the button label.
                file = IMClient.getInstance().getMediaMessageFile(8, url);
                if (!file.exists()) {//缓存文件也不存在
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);
                    String size_format = FileUtils.formatFileSize(size);
                    btnFile.setText(String.format("下载(%s)", size_format));
                }
            }

            if (file.exists()) {//文件存在
                // The inline text view is used when the MIME type guessed from the name is
                // text/plain or when the long text flag is set.
                if ("text/plain".equalsIgnoreCase(FileUtils.getMimeType(name)) || isLongText) {
                    mRlDownload.setVisibility(View.GONE);
                    mRlText.setVisibility(View.VISIBLE);
                    parseFileContent();
                } else {
                    mRlDownload.setVisibility(View.VISIBLE);
                    mRlText.setVisibility(View.GONE);

                    btnFile.setText("用其他应用打开");
                    titleBar.setTitle("文件下载");
                }
            }

            // The file is captured when onResume runs. Each click checks whether it, or else the
            // download path, exists now to choose between downloading and opening. The listener
            // is rebuilt on every resume.
            final File targetFile = file;
            btnFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File openFile = targetFile.exists() ? targetFile : new File(filePath);
                    if (!openFile.exists()) {
                        // While a download runs, each click flips isCancel. Example: the first
                        // click downloads, the second cancels, and onFailure with the cancel code
                        // clears both flags so the next click starts again.
                        if (isDownloading) {
                            isCancel = !isCancel;
                        }

                        if (isCancel) {
                            IMClient.getInstance().cancelDownload(url);
                        } else {
                            IMClient.getInstance().addDownload(null, url, filePath, 3);
                            // Shows 0 against the total until the first onProgress callback
                            // replaces it.
                            btnFile.setText(String.format("%s/%s", 0, FileUtils.formatFileSize(size)));
                            isDownloading = true;
                        }
                    } else {
                        String type = FileUtils.getMimeType(name);
                        if (!TextUtils.isEmpty(type)) {
                            try {
                                Uri fileUri = Uri.fromFile(openFile);
                                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                openIntent.setDataAndType(fileUri, type);
                                openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(openIntent);
                            } catch (Exception e) {
                                Toast.makeText(FileDownloadActivity.this, "对不起，您的手机里没有安装打开对应类型的应用", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FileDownloadActivity.this, "未识别的文件类型", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    private void showWithWebView(File file) {
        progressBar.setVisibility(View.VISIBLE);
        tvText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new InternalWebChromeClient());
        // The encoding comes from the detector so that text that is not UTF-8 renders correctly in
        // the WebView.
        webView.getSettings().setDefaultTextEncodingName(getFileDetector(file));
        if (file.exists()) {
            webView.loadUrl(Uri.fromFile(file).toString());
        }
    }

    private String getFileDetector(File file) {
        // gb2312 is returned only when detection throws IOException. Otherwise whatever the
        // detector returns is used.
        String charset = "gb2312";
        try {
            charset = CharsetDetectorUtils.detectCharset(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return charset;
    }

    private class InternalWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100, and a report of 0 is ignored.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else if (newProgress > 0) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    private void parseFileContent() {
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                file = IMClient.getInstance().getMediaMessageFile(8, url);
            }
            // Returns on a missing file or a directory, leaving the progress bar as onResume set
            // it.
            if (!file.exists() || file.isDirectory()) {
                return;
            }

            if (!isLongText) {
                titleBar.setTitle(name);
            } else {
                titleBar.setTitle("超长文本查看器");
            }

            // Files over 30 * 1024 = 30720 bytes go to the WebView. Smaller ones are read fully
            // into memory and parsed into links by the MarkupParser.
            if (file.length() > 30 * 1024) {
                showWithWebView(file);
            } else {
                try {
                    // Reading and parsing happen inline on the calling thread, so the bar is
                    // hidden again on both the success path and the error path.
                    progressBar.setVisibility(View.VISIBLE);
                    tvText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    tvText.setText(markupParser.parse(FileUtils.readFile(file)));
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    UILog.e("LongTextActivity.parseFileContent; ex=" + e.toString());
                    progressBar.setVisibility(View.GONE);
                    tvText.setText("加载失败");
                }
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here stops download callbacks from reaching this destroyed
        // activity.
        ListenerManager.getInstance().removeDownloadUIListener(TAG);
    }

    @Override
    public void onProgress(final String url, final int schedule) {
        // View updates are posted to the UI thread before anything touches the button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only callbacks whose url matches this activity's url, ignoring case, and whose
                // progress is positive update the button. Example: size 2048000 at 25 percent
                // gives now = 512000 bytes against the full total.
                if (FileDownloadActivity.this.url.equalsIgnoreCase(url) && schedule > 0) {
                    btnFile.setText(String.format("下载中(%d%%)", schedule));
                    String total = FileUtils.formatFileSize(size);
                    String now = FileUtils.formatFileSize(size * schedule / 100);
                    btnFile.setText(String.format("%s/%s", now, total));
                }
            }
        });
    }

    @Override
    public void onSuccess(String url, String filePath) {
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Repeats onResume's MIME check. Text content is reloaded by parseFileContent from
                // the filePath field or the cached file, not from the path passed in.
                if ("text/plain".equalsIgnoreCase(FileUtils.getMimeType(name)) || isLongText) {
                    mRlDownload.setVisibility(View.GONE);
                    mRlText.setVisibility(View.VISIBLE);
                    try {
                        mRlDownload.setVisibility(View.GONE);
                        mRlText.setVisibility(View.VISIBLE);
                        parseFileContent();
                    } catch (Exception e) {
                        UILog.e(TAG + ".onSuccess,parseFile; ex=" + e.toString());
                        tvText.setText("加载失败");
                        titleBar.setTitle("文件下载");
                    }
                } else {
                    btnFile.setText("用其他应用打开");
                    titleBar.setTitle("文件下载");
                }
            }
        });
    }

    @Override
    public void onFailure(String url, final int res, String reason) {
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Any failure ends the downloading state, so the next click starts a fresh
                // download instead of toggling cancel.
                isDownloading = false;
                // 15：下载被取消
                if (res == 15) {
                    isCancel = false;
                    btnFile.setText("下载已取消，点击重新下载");
                    Toast.makeText(FileDownloadActivity.this, "当前下载任务已取消", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FileDownloadActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
