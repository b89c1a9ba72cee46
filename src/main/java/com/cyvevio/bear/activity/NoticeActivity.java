/*
 * Shows an HTML string passed in the start intent inside a WebView, with a back button that closes
 * the page. actionStart is the entry point; it stores the HTML under the same extra key that
 * initView reads back.
 */
package com.cyvevio.bear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cyvevio.bear.R;

/**
 * 公告/活动详情：显示传入的 HTML
 */
public class NoticeActivity extends BaseActivity {
    private static final String EXTRA_HTML = "html";

    public static void actionStart(Context c, String html) {
        Intent i = new Intent(c, NoticeActivity.class);
        i.putExtra(EXTRA_HTML, html);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notice);
        initView();
    }

    @Override
    protected void initView() {
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.an_web);
        String html = getIntent().getStringExtra(EXTRA_HTML);
        // A missing extra is replaced with an empty document. With a null base URL the page loads
        // as about:blank, so relative links and images in the HTML have no base to resolve
        // against.
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
