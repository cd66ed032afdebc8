/*
 * Builds the info screen, with four tappable rows and a version label. onCreate inflates the
 * layout, looks up the views, attaches one shared click listener and fills the version text from
 * Common.getAppVersionName. The help, support and terms rows each open a web page whose address is
 * a fixed base plus a row-specific path. Quick repeated taps on the version row are counted in
 * instance fields, and six of them open LogActivity if external storage write permission is
 * granted.
 */
package com.belrovel.airplaneotp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.log.LogActivity;
import com.belrovel.airplaneotp.utils.L;

public class InfoActivity extends AppCompatActivity {

    private RelativeLayout rlInfoVersion;
    private RelativeLayout rlInfoHelp;
    private RelativeLayout rlInfoCustomerSupport;
    private RelativeLayout rlInfoUseTerms;

    private TextView tvInfoVersion;

    private final String URL_BASE = "https://www.vendor.example/";
    private final String URL_HELP = "guide/?app=airplanemodeotp";
    private final String URL_CUSTOMER_SUPPORT = "support/?app=airplanemodeotp";
    private final String URL_USE_TERMS = "terms/?app=airplanemodeotp";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.w("========================== onCreate()");
        getSupportActionBar().setTitle(getString(R.string.activity_title_info));
        // The layout must be inflated before onWidget runs, because findViewById finds nothing
        // until then. The listener and version-text steps that follow read the fields onWidget
        // fills.
        setContentView(R.layout.activity_info);

        onWidget();
        onClickListenerRegister();
        onValueSet();
    }

    private void onWidget() {
        rlInfoVersion = findViewById(R.id.rlInfoVersion);
        rlInfoHelp = findViewById(R.id.rlInfoHelp);
        rlInfoCustomerSupport = findViewById(R.id.rlInfoCustomerSupport);
        rlInfoUseTerms = findViewById(R.id.rlInfoUseTerms);

        tvInfoVersion = findViewById(R.id.tvInfoVersion);
    }

    private void onClickListenerRegister() {
        rlInfoVersion.setOnClickListener(mOnClickListener);
        rlInfoHelp.setOnClickListener(mOnClickListener);
        rlInfoCustomerSupport.setOnClickListener(mOnClickListener);
        rlInfoUseTerms.setOnClickListener(mOnClickListener);
    }

    private void onValueSet() {
        String version = Common.getAppVersionName(this);
        tvInfoVersion.setText(version);
    }

    /**
     * One listener serves all four rows and branches on the clicked view's id. An id not listed
     * falls through and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlInfoVersion :
                    L.i("[onClick], rlInfoVersion");
                    checkInfoOnClickEvent();
                    break;
                case R.id.rlInfoHelp :
                    L.i("[onClick], rlInfoHelp");
                    onLinkUrl(URL_HELP);
                    break;
                case R.id.rlInfoCustomerSupport :
                    L.i("[onClick], rlInfoCustomerSupport");
                    onLinkUrl(URL_CUSTOMER_SUPPORT);
                    break;
                case R.id.rlInfoUseTerms :
                    L.i("[onClick], rlInfoUseTerms");
                    onLinkUrl(URL_USE_TERMS);
                    break;

            }
        }
    };

    /**
     * The address is URL_BASE followed by path, so the rows differ only in their path constant.
     * The page opens in whichever app handles ACTION_VIEW for it.
     */
    private void onLinkUrl(String path) {
        String url = getUrl(path);
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            L.e("Invalid Url >>> url : " +url);
        }
    }

    private String getUrl(String path) {
        String URL = URL_BASE + path;
        L.d("getUrl() >>> url : " + URL);
        return URL;
    }

    /**
     * Holds the state of the current tap run: the time of its first tap and how many taps it has.
     * The run window is CLIECKED_COMPLETE_TERM milliseconds, and CLIECKED_COMPLETE_CNT is the
     * number of taps needed.
     */
    long clickedStartedTime = -1;
    final long CLIECKED_COMPLETE_TERM = 2000;
    int clickedInfoCnt = 0;
    final int CLIECKED_COMPLETE_CNT = 6;
    /**
     * For example, taps at 0, 300, 600, 900, 1200 and 1500 ms reach a count of 6 inside the 2000
     * ms window, so LogActivity opens. A tap more than 2000 ms after the run began clears the
     * count and is itself dropped, so the next tap starts a new window.
     */
    private void checkInfoOnClickEvent() {
        if (clickedInfoCnt <= 0) {
            clickedStartedTime = System.currentTimeMillis();
        }
        clickedInfoCnt += 1;

        if ((System.currentTimeMillis() - clickedStartedTime)  >  CLIECKED_COMPLETE_TERM) {
            L.d("CLIECKED_COMPLETE_TERM OVER");
            clickedInfoCnt = 0;
            return;
        }

        // The count is reset before the permission check, so a denied permission also requires a
        // fresh run of six taps.
        if (clickedInfoCnt >= CLIECKED_COMPLETE_CNT) {
            clickedInfoCnt = 0;
            boolean isPermissionGranted = Common.checkExternalStorageWritePermission(this);
            if (isPermissionGranted) {
                Intent intent = new Intent(this, LogActivity.class);
                startActivity(intent);
            } else {
                L.e("Permission Denied!!!");
            }
        }
    }

    /**
     * A long press on the version row opens LogActivity directly when permission is granted.
     * Returning true consumes the press even when nothing opens.
     */
    View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.rlInfoVersion :
                    L.i("onLongClick > rlInfoVersion");
                    boolean isPermissionGranted = Common.checkExternalStorageWritePermission(InfoActivity.this);
                    if (isPermissionGranted) {
                        Intent intent = new Intent(InfoActivity.this, LogActivity.class);
                        startActivity(intent);
                    }
                    break;
            }

            return true;
        }
    };
}
