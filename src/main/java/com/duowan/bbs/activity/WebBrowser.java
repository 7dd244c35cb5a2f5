/*
 * Shows one web page in a WebView, taken from the "url" extra of the launching intent. When that
 * URL matches a fixed video-player path, a bundled "swf.html" template is loaded with the URL put
 * in place of "flash.swf"; otherwise the URL is loaded directly. onResume and onPause keep the
 * WebView's timers and its own resume/pause hooks in step with the activity, calling the hooks by
 * name through reflection. A finishing activity blanks the page and drops its view tree. The back
 * button walks the WebView history before closing the activity, and analytics calls are made on
 * create, resume and pause.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBrowser extends BaseActivity{

	WebView webView;
	ProgressBar progressBar;
	ImageView reloadButton;
	ImageView forwardButton;
	ImageView moreButton;
	/**
	 * Address from the "url" extra; it must be non-null, because onCreate matches it against a
	 * regex and then loads it as is.
	 */
	private String url;
	TextView titleText;
	private AppContext appContext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webbrowser);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onEvent(this, "Browser");
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        reloadButton = (ImageView) findViewById(R.id.reload);
        forwardButton = (ImageView) findViewById(R.id.forward);
        moreButton = (ImageView) findViewById(R.id.more);
        webView = (WebView) findViewById(R.id.webView);
        titleText = (TextView) findViewById(R.id.title);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Caps the title at 70% of the screen width; e.g. a 1080 px wide screen gives 756 px.
        titleText.setWidth((int)(displayMetrics.widthPixels*0.7f)); 
        appContext = (AppContext)getApplication();
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        //返回按钮
        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        //当前页如果有视频插件，则用特殊的视频播放器打开页面
        String flash_src = "assets\\.cdn\\.example/video/vpp\\.swf";
        Pattern pattern = Pattern.compile(flash_src);
        // find() searches anywhere in the URL rather than matching it whole, so the player path
        // can sit inside a longer address.
        Matcher matcher = pattern.matcher(url);
        	WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript
    		webSettings.setPluginState(WebSettings.PluginState.ON);// 设置支持播放插件
    		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    		webSettings.setBuiltInZoomControls(false);//不使用内置缩放控件
    		webSettings.setSupportZoom(true);
    		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条覆盖在内容内部
    		webView.requestFocus();// 获得焦点，监听事件
    		webView.setWebViewClient(new BrowserWebViewClient(this));
    		webView.setWebChromeClient(new BrowserChromeClient(this));
    		//加载网页
    		if (matcher.find()) {//flash_src
    			InputStream is;
				try {
					is = getAssets().open("swf.html");
					String htmlstr = readStream(is);
					is.close();
					// The URL is HTML-escaped before it replaces every "flash.swf" in the
					// template, so characters such as & or quotes stay inside the markup.
					webView.loadDataWithBaseURL(null, htmlstr.replace("flash.swf", TextUtils.htmlEncode(url)), "text/html", "UTF-8", null);
				} catch (IOException e) {
					// If the template can't be read, the stack trace is printed and nothing is
					// loaded, so the WebView stays blank.
					e.printStackTrace();
				}
        	}else{
        		webView.loadUrl(url);
        	}
    }

    /**
     * 输入流转字符串
     */
    private static String readStream(InputStream is) {    
        // Copies the stream in 1024-byte chunks until read returns -1, then closes it. An
        // IOException ends the loop quietly and the bytes read so far are returned. toString
        // decodes them with the platform default charset.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();    
        byte[] buffer = new byte[1024];    
        try {
        	while(true) {    
        		int rc = is.read(buffer);    
        		if(rc == -1) {
        			break;
        		}
        		bo.write(buffer, 0, rc);    
        	}    
        	bo.close();
        	is.close();
        } catch (IOException e) {   
        	
        }
        return bo.toString();    
    }  
    
    /**
     * 通过反射调用WebView的无参方法
     */
    private void invokeNoArgMethod(String methodName) {
    	if (webView == null) {
    		return;
    	}
    	try {
            // getMethod finds only public methods, inherited ones included. A missing method, like
            // every other failure here, is logged with the method name as the tag and otherwise
            // ignored.
            Method method = WebView.class.getMethod(methodName);
           	method.invoke(webView);
        } catch (NoSuchMethodException e) {
            Log.i("No such method: " + methodName, e.toString());
        } catch (IllegalAccessException e) {
            Log.i("Illegal Access: " + methodName, e.toString());
        } catch (InvocationTargetException e) {
            Log.d("Invocation Target Exception: " + methodName, e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 激活WebView为活跃状态，能正常执行网页的响应
        webView.resumeTimers();
        // 反射调用WebView的onResume内核方法
        invokeNoArgMethod("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // 暂停WebView的计时器，并反射调用WebView的onPause内核方法
        webView.pauseTimers();
        // Runs only when the activity is really closing. Loading about:blank replaces the current
        // page, so its scripts and media stop. The empty FrameLayout then takes the WebView out of
        // the window.
        if (isFinishing()) {
        	webView.loadUrl("about:blank");
        	setContentView(new FrameLayout(this));
    	}
        invokeNoArgMethod("onPause");
    }

    /** The back button: the page before, or out of the browser from the first page. */
    static class BackClickListener implements View.OnClickListener {
        private final WebBrowser browser;

        BackClickListener(WebBrowser browser) {
            this.browser = browser;
        }

        @Override
        public void onClick(View v) {
            // canGoBack is false on the first page loaded, including the swf template, so one tap
            // there closes the activity.
            if (browser.webView.canGoBack()) {
                browser.webView.goBack();
            } else {
                browser.finish();
            }
        }
    }

}
