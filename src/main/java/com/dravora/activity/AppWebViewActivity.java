/*
 * Shows the page given by the "url" extra in a progress web view, with the "title" extra in the
 * header until the page supplies its own, unless isAutoTitle is false. Optional extras add a share
 * icon, which builds a share panel from four more extras at tap time, and a contact label that
 * opens a phone dialog. The web settings keep database and app cache data under the files
 * directory plus APP_CACHE_DIRNAME, the same path clearWebViewCache removes. Back walks the web
 * history first, and onDestroy releases the share API.
 */
package com.dravora.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.util.AppUtil;
import com.dravora.util.LogUtil;
import com.dravora.view.ProgressWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class AppWebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AppWebViewActivity";

    /**
     * Filled once from the intent in initVariable before initView reads them; isAutoTitle defaults
     * to true, isShare and isContactPhone to false.
     */
    private String title;
    private String url;
    private boolean isAutoTitle;
    private boolean isShare;
    private boolean isContactPhone;
    private ProgressWebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_content);
        initVariable();
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }


    private void initVariable() {
        Intent it = getIntent();
        title = it.getStringExtra("title");
        url = it.getStringExtra("url");
        isAutoTitle = it.getBooleanExtra("isAutoTitle", true);
        isShare = it.getBooleanExtra("isShare", false);
        isContactPhone = it.getBooleanExtra("isContactPhone", false);
        LogUtil.e("url -->" + url);
        // An empty url only raises a toast and setup still runs with it; the title falls back to
        // the app name only when a url is present, so with neither extra the header shows no text.
        if (TextUtils.isEmpty(url)){
            showToast("参数异常");
        }else if (TextUtils.isEmpty(title)) title = getString(R.string.app_name);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        if (isShare){
            ImageView titleRightIv = (ImageView) findViewById(R.id.title_right_iv);
            titleRightIv.setVisibility(View.VISIBLE);
            titleRightIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share extras are read from the intent at click time rather than kept in
                    // fields; a missing one arrives as null.
                    String shareTitle = getIntent().getStringExtra("shareTitle");
                    String shareDescription = getIntent().getStringExtra("shareDescription");
                    String shareImageUrl = getIntent().getStringExtra("shareImageUrl");
                    String shareUrl = getIntent().getStringExtra("shareUrl");
                    goShare(shareTitle, shareDescription, shareImageUrl, shareUrl);
                }
            });
        }
        if (isContactPhone){
            TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
            titleRightTv.setText("联系客服");
            titleRightTv.setVisibility(View.VISIBLE);
            titleRightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContactPhoneDialog();
                }
            });
        }

        TextView titleView = (TextView) findViewById(R.id.view_header_title);
        titleView.setVisibility(View.VISIBLE);
        // The given title shows until the page names its own (when isAutoTitle).
        titleView.setText(title);
        webView = (ProgressWebView) findViewById(R.id.web);
        initWebView(webView);
        webView.setTitleView(titleView, isAutoTitle);
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        // Exposes JsObject to page scripts under the name "android"; only its annotated toString
        // can be called from JavaScript.
        webView.addJavascriptInterface(new JsObject(), "android");
        // 设置优先级
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置缓存模式默认
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM存储
        wSet.setDomStorageEnabled(true);
        // 开启数据库存储
        wSet.setDatabaseEnabled(true);
        // 缓存路径
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        // Database and app cache share one directory: the getFilesDir() path followed by
        // "/webcache".
        wSet.setDatabasePath(cacheDirPath);
        wSet.setAppCachePath(cacheDirPath);
        wSet.setAppCacheEnabled(true);

        webView.setDownloadListener(new DownloadListener() {

            // http和https下载链接交给系统处理
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only http and https downloads go to an ACTION_VIEW intent for another app; other
                // schemes are dropped with no feedback.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                }
            }
        });
        // String.valueOf turns a null url into the text "null", and htmlEncode escapes quotes and
        // angle brackets so the url cannot end the src attribute early.
        String html =
                "<html><body bgcolor=\"black\"> <br/><embed src=\"" + TextUtils.htmlEncode(String.valueOf(url))
                        + "\" width=\"100%\" height=\"90%\" scale=\"noscale\" state=\"application/x-shockwave-flash\"> </embed></body></html>";
        String mimeType = "text/html";
        String encoding = "utf-8";
        // Loads the embed page with the literal base URL "null" and an empty history URL; loadUrl
        // follows immediately with the same url.
        webView.loadDataWithBaseURL("null", html, mimeType, encoding, "");

        webView.loadUrl(url);
    }


    /**
     * Holds no state; its toString is the only method a page can call through the "android" name.
     */
    class JsObject {
        @JavascriptInterface
        public String toString() {
            return "injectedObject";
        }
    }

    private void initWebView(WebView webView) {
        // Images load automatically on KITKAT and later, and are turned off below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        // 禁止webView长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no context menu or
                // text selection.
                return true;
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 点击返回键
     */
    @Override
    public void onBackPressed() {
        // Back steps through the page history first; the activity closes only when there is
        // nothing to go back to.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else finish();
    }


    /***
     * 清除WebView缓存
     */
    public void clearWebViewCache() {
        try {
            // A failure to drop either database is only printed, so the file deletion below still
            // runs.
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        // Two separate trees: webviewCache under the cache dir, and the webcache folder under the
        // files dir that initView configured.
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
        // 删除webview 缓存目录
        if (webviewCacheDir.exists()) deleteFile(webviewCacheDir);
        // 删除webview 缓存目录
        if (appCacheDir.exists()) deleteFile(appCacheDir);

    }

    /**
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            // Children are removed before the directory itself because a directory delete only
            // succeeds once it is empty; for webcache/a/b.db, b.db goes first, then a, then
            // webcache.
            if (file.isFile()) file.delete();
            else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) deleteFile(files[i]);
            }
            file.delete();
        } else Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
    }

    /**
     * Starts with a slash because it is appended directly to an absolute path with no separator.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";

    //分享
    private void goShare(String title, String description, String imageUrl, String shareUrl) {
        // The link target is shareUrl, while the thumbnail wraps imageUrl in a UMImage built with
        // mContext.
        UMWeb web = new UMWeb(shareUrl);//跳转地址
        web.setTitle(title);//标题
        web.setThumb(new UMImage(mContext, imageUrl));  //缩略图
        web.setDescription(description);//描述

        // The panel offers three targets: WEIXIN, WEIXIN_CIRCLE and SINA.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        LogUtil.e("platform" + share_media);
                        showToast("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // An error on either WEIXIN target with no client installed gets an
                        // install dialog; SINA gets the same kind of dialog only when UMShareAPI
                        // reports it missing; every other error is a toast, and a non-null
                        // throwable's message is logged afterwards.
                        if ((platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
                                && !AppUtil.isWeixinAvailable(mContext)) {
                            showDialogTips("您还没有安装微信，请先安装微信客户端");
                        } else if (platform == SHARE_MEDIA.SINA) {
                            if (!UMShareAPI.get(AppWebViewActivity.this).isInstall(AppWebViewActivity.this, SHARE_MEDIA.SINA)) {
                                showDialogTips("您还没有安装微博，请先安装新浪微博客户端");
                            } else {
                                showToast("分享失败");
                            }
                        } else showToast("分享失败");
                        if (t != null) LogUtil.e("throw:" + t.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        LogUtil.e("分享取消了");
                    }
                })
                .withMedia(web)
                .open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API held for this activity after the base teardown.
        UMShareAPI.get(this).release();
    }
}
