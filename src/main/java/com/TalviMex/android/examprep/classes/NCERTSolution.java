/*
 * Opens a WebView and posts the test's solution request to the book-solution service as a form, so
 * the server's page is shown in place of a native layout.
 */
package com.TalviMex.android.examprep.classes;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.UrlConstants;

import java.nio.charset.StandardCharsets;

/**
 * The worked solutions of a book (NCERT) test, test_type 6: the solution page of the book-solution
 * service for the test's questions (extras test_id, data = question ids, lang), titled test_name.
 */
public class NCERTSolution extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("test_name"));
        WebView web = new WebView(this);
        setContentView(web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opened from the solution page inside this WebView.
        web.setWebViewClient(new WebViewClient());
        // Uri.Builder encodes each pair, and getEncodedQuery yields a form body such as
        // test_id=5&q_ids=...; through the "" + concatenation, a missing string extra becomes the
        // text null, and a missing lang becomes 0.
        String form = new Uri.Builder()
                .appendQueryParameter("test_id", "" + getIntent().getStringExtra("test_id"))
                .appendQueryParameter("q_ids", "" + getIntent().getStringExtra("data"))
                .appendQueryParameter("lang", "" + getIntent().getIntExtra("lang", 0))
                .appendQueryParameter("user_id", SharedPrefManager.getPrefVal(this, "user_id"))
                .build().getEncodedQuery();
        web.postUrl(CommonUtilities.getDomainTwoUrl(this) + UrlConstants.BOOK_SOLUTION_BASE_URL + "ncert_solution", form.getBytes(StandardCharsets.UTF_8));
    }
}
