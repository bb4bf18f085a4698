/*
 * Displays one news item in a WebView by loading a public viewer page whose address ends in the id
 * from the intent extra "id", and shows banner and interstitial ads unless the user is flagged as
 * ad-free. WebViewClient callbacks switch between the loading text, the page and an error state
 * whose retry button reloads the same address. Whether ads are off comes from the cached
 * Utils.isNoAds or, while that is still null, from a worker thread that builds ProDAO and Utils
 * and hands the answer to InitAds on the UI thread. adsStatus, set by the interstitial listener,
 * decides whether back shows the interstitial, whose closing then finishes the activity.
 */
package ldm.com.himnario.activity.news;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

import ldm.com.himnario.R;
import ldm.com.himnario.persistence.pro.ProDAO;
import ldm.com.himnario.utils.Utils;

public class NewsViewer extends AppCompatActivity implements View.OnClickListener {
    private String id;
    private WebView wvViewer;
    private TextView tvInfo;
    private Button bError;
    /**
     * Holds this activity for use inside the anonymous classes below, where this refers to the
     * inner object.
     */
    private Activity activity;

    private AdView asvBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Created in InitAds only when ads are shown; onDestroy clears it and sets it to null.
     */
    private Handler interval;
    private int timeInterval = 360000;
    private Random random;
    private ProDAO proDAO;
    private Utils utils;
    /**
     * Starts as "NA" and becomes "LOADED", "NO_LOADED" or "OPEN" from the interstitial listener;
     * only "LOADED" changes what back does.
     */
    private String adsStatus = "NA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_viewer);
        activity = this;
        tvInfo=findViewById(R.id.tv_info);
        bError = findViewById(R.id.b_error);
        wvViewer = findViewById(R.id.bv_viewer);
        // The address routes through a #! fragment that only script in the page can resolve, so
        // JavaScript has to be on.
        wvViewer.getSettings().setJavaScriptEnabled(true);
        id = getIntent().getStringExtra("id");
        wvViewer.setVerticalScrollBarEnabled(true);
        wvViewer.loadUrl("http://content-host.example/#!/public/visor-contenido/"+id);
        wvViewer.setWebViewClient(new WebViewClient(){
            // Shows the retry button and the no-network text for any of the three error callbacks
            // below.
            private  void error(){
                bError.setVisibility(View.VISIBLE);
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(getResources().getString(R.string.common_no_network));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading text once a page load finishes.
                tvInfo.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
               error();
                // After showing the error, the base handling of the SSL error runs, which cancels
                // the load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Fires for an HTTP error on any resource the page requests, not only the main
                // page, and each one shows the error state.
                error();
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                error();
                super.onReceivedError(view, request, error);
            }
        });

        // A null Utils.isNoAds means the answer is not known yet, so the lookup through ProDAO and
        // Utils runs on a worker thread.
        if(Utils.isNoAds == null){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(proDAO==null)
                        proDAO = new ProDAO(activity);

                    if(utils==null)
                        utils = new Utils(activity);

                    final boolean isNoAds =utils.isNoAds(proDAO);

                    // InitAds touches views, so the answer is handed back to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InitAds(isNoAds);
                        }
                    });
                }
            }).start();
        }else{
            InitAds(Utils.isNoAds);
        }


        bError.setOnClickListener(this);
    }

    private void InitAds(boolean isNoAds){
        // When ads are off nothing is set up, so mInterstitialAd stays null and adsStatus stays
        // "NA".
        if(!isNoAds){
            MobileAds.initialize(activity,"ca-app-pub-0000000000000000~0000000000");
            random = new Random();
            interval = new Handler();
            asvBanner = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            asvBanner.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            asvBanner.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int i) {
                    // On the screen's own handler, which onDestroy clears and drops.
                    if(interval!=null) interval.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            asvBanner.loadAd(adRequest);
                        }
                    },1000);

                    super.onAdFailedToLoad(i);
                }
            });

            mInterstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adsStatus="LOADED";
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The interstitial is shown in place of the back action, so closing it
                    // finishes the screen as back would have.
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adsStatus="NO_LOADED";
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adsStatus="OPEN";
                }

            });

            AdRequest adRequestInter = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequestInter);

        }
    }

    @Override
    public void onBackPressed() {
        // Only a loaded interstitial replaces back; once it opens the status becomes "OPEN", so a
        // later back press takes the normal path.
        if(adsStatus=="LOADED"){
            mInterstitialAd.show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if(interval!=null){
            // Dropping pending callbacks stops a queued banner retry from running after the
            // activity is gone, and the null check in the banner listener then stops new ones
            // being posted.
            interval.removeCallbacksAndMessages(null);
            interval=null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Resets the error state to the loading text and reloads the same viewer address for this
        // id.
        if(view.getId()==R.id.b_error){
            bError.setVisibility(View.INVISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(getResources().getString(R.string.common_loading));
            wvViewer.loadUrl("http://content-host.example/#!/public/visor-contenido/"+id);
        }
    }
}
