/*
 * Builds a screen entirely in code that shows one of two bundled HTML documents, chosen by an
 * integer intent extra. onCreate reads EXTRA_TYPE and assembles a vertical layout: a header row
 * holding a back image and a title, above a full-size WebView. It then loads the matching asset
 * file. A type of 0 selects the privacy policy title and file, and any other value selects the
 * user agreement.
 */
package com.lanrilor.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Callers pass TYPE_PRIVACY_POLICY or TYPE_USER_AGREEMENT under the EXTRA_TYPE key. onCreate
     * compares against TYPE_PRIVACY_POLICY, and any other value selects the user agreement.
     */
    public static final Companion Companion = new Companion(null);
    public static final int TYPE_PRIVACY_POLICY = 0;
    public static final int TYPE_USER_AGREEMENT = 1;
    public static final String EXTRA_TYPE = "policy_type";

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    // Public entry point for the back button click handler.
    public static void onBackClick(PrivacyPolicyActivity activity, View view) {
        // Forwards to closeScreen, which checks that the activity is not null and finishes it.
        closeScreen(activity, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra defaults to 0, so an intent without it shows the privacy policy.
        int type = intent.getIntExtra(EXTRA_TYPE, TYPE_PRIVACY_POLICY);

        LinearLayout mainLayout = new LinearLayout(this);
        // Orientation 1 is vertical, which stacks the header above the WebView; the header row
        // below uses 0 for horizontal.
        mainLayout.setOrientation(1);
        mainLayout.setBackgroundColor(-15790310);

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(0);
        // Sizes are given in dp and converted to pixels with the screen density. At density 2.0,
        // 56 gives a 112-pixel header and 16 gives 32-pixel padding, and the cast drops any
        // fraction.
        int headerHeight = (int) (56 * headerLayout.getResources().getDisplayMetrics().density);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, headerHeight));
        // Gravity 16 centres the back image and the title vertically within the row.
        headerLayout.setGravity(16);
        headerLayout.setBackgroundColor(-15066578);
        int padH = (int) (16 * headerLayout.getResources().getDisplayMetrics().density);
        headerLayout.setPadding(padH, 0, padH, 0);

        ImageView backBtn = new ImageView(this);
        backBtn.setImageResource(android.R.drawable.ic_media_previous);
        backBtn.setBackgroundResource(android.R.color.transparent);
        backBtn.setClickable(true);
        backBtn.setFocusable(true);
        backBtn.setContentDescription("返回");
        backBtn.setOnClickListener(new PrivacyPolicyClickListener(4, this));
        headerLayout.addView(backBtn);

        TextView titleText = new TextView(this);
        titleText.setText(type == TYPE_PRIVACY_POLICY ? "隐私政策" : "用户协议");
        titleText.setTextColor(-1);
        titleText.setTextSize(18.0f);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-2, -2);
        titleLp.setMarginStart((int) (16 * titleText.getResources().getDisplayMetrics().density));
        titleText.setLayoutParams(titleLp);
        headerLayout.addView(titleText);
        mainLayout.addView(headerLayout);

        WebView webView = new WebView(this);
        // Using -1 for both dimensions lets the WebView fill the space left below the header.
        webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        webView.setBackgroundColor(-15790310);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // With JavaScript off and network loads blocked, the page cannot run scripts or fetch
        // anything over the network.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBlockNetworkLoads(true);
        String htmlFile = type == TYPE_PRIVACY_POLICY ? "privacy_policy.html" : "user_agreement.html";
        webView.loadUrl("file:///android_asset/" + htmlFile);
        mainLayout.addView(webView);

        setContentView(mainLayout);
    }

    private static final void closeScreen(PrivacyPolicyActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }
}
