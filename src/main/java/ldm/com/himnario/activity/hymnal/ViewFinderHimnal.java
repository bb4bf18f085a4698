/*
 * Shows one hymnal song, with its lyrics, favourite star, mp3 download or playback, and
 * previous/next navigation. onCreate reads the songId and type extras, builds the DAOs, binds the
 * views and wires the click handlers, then starts StartAsync. StartAsync loads the settings, the
 * song, the download quota and the neighbouring song ids off the UI thread. Its onPostExecute sets
 * up ads, the title, the play button state (keyed by the song's downloaded value 0, 1 or 2) and
 * the star, and renders the lyrics through applyChanges. Downloads run in DownloadTask, which
 * reports to the listener built in downloadMp3. When the quota numSongs is spent, a rewarded video
 * is loaded, and onRewarded plus onRewardedVideoAdClosed refill the quota and start the download.
 */
package ldm.com.himnario.activity.hymnal;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.general.CommentSystemActivity;
import ldm.com.himnario.business.dropbox.DropboxTasker;
import ldm.com.himnario.model.common.ListenerProgressDownload;
import ldm.com.himnario.model.common.Option;
import ldm.com.himnario.model.hymnal.Song;
import ldm.com.himnario.model.settings.HymnalSettingsConfig;
import ldm.com.himnario.persistence.config.ConfigDAO;
import ldm.com.himnario.persistence.config.ConfigHymnalDAO;
import ldm.com.himnario.persistence.himnal.SongDAO;
import ldm.com.himnario.utils.ProgressDialogCarga;
import ldm.com.himnario.utils.Utils;

/**
 * Class for show song content
 */
public class ViewFinderHimnal extends AppCompatActivity implements RewardedVideoAdListener {

    private Activity activity;
    private SongDAO songDAO;
    private ConfigDAO configDAO;
    private ConfigHymnalDAO configHymnalDAO;

    private Song song;
    /**
     * Stays null until onCreate reads the "songId" extra; together with type it is the key for
     * every SongDAO lookup.
     */
    private String songId = null;
    private String type;
    private MediaPlayer mediaPlayer;
    /**
     * Downloads left before a rewarded video is required. It is read from ConfigDAO in StartAsync,
     * persisted and decremented after each finished download, and set to 2 by onRewarded.
     */
    private int numSongs;
    /**
     * Waiting dialog shown while a rewarded video loads. It is cancelled when the video starts,
     * when the user leaves the app, or when loading fails.
     */
    private ProgressDialog dialog;
    private Utils utils;
    /**
     * Holds the "before" and "next" neighbour song ids; a null value hides the matching arrow. It
     * stays null until StartAsync finishes, so arrow taps before that are ignored.
     */
    private Map<String, String> mapPreNext;
    /**
     * Points at Music/LDMHB/<song id>.mp3 on external storage, the same folder and file name
     * DownloadTask writes, so playback finds the downloaded file.
     */
    private String mp3Path;

    // Ads
    private RewardedVideoAd mAd;
    /**
     * Set true only in onRewarded and cleared in onRewardedVideoAdClosed, so closing a video
     * without earning the reward starts no download.
     */
    private boolean rewardedVideo = false;
    private AdView mAdView;

    // Views
    private TextView tvTitle;
    private WebView wvViewHimnal;
    private ImageView ivPlay, ivStar, ivNext, ivBefore;
    /**
     * Supplies the font index, content width, line height and font size that applyChanges puts
     * into the lyrics page; it is loaded in StartAsync.
     */
    private HymnalSettingsConfig hymnalSettingsConfig;
    /**
     * Font file names, indexed by hymnalSettingsConfig.getFont() in applyChanges.
     */
    private String[] fontArrayFiles;
    private ImageView ivOptions;
    private DropboxTasker dropboxTasker;
    /**
     * Download progress dialog, driven only through the listener created in downloadMp3.
     */
    private ProgressDialogCarga dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validate no ads
        if(Utils.isNoAds != null && Utils.isNoAds) {
            // Utils.isNoAds is a Boolean that may be null; only an explicit true picks the layout
            // without ads. onPostExecute uses the same test to decide whether to bind the ad views
            // and create mAd.
            setContentView(R.layout.activity_view_finder_himnal_no_ads);
        }else{
            setContentView(R.layout.activity_view_finder_himnal);
        }
        activity = this;
        // Get song
        songId = getIntent().getStringExtra("songId");
        // Selects which hymnal the DAO queries; it is passed unchanged to the neighbour intents
        // and favourite updates.
        type = getIntent().getStringExtra("type");
        dropboxTasker = new DropboxTasker(this);
        // DAO init
        songDAO = new SongDAO(activity);
        configDAO = new ConfigDAO(activity);
        configHymnalDAO = new ConfigHymnalDAO(activity);
        utils = new Utils(this);
        dialog = new ProgressDialog(this);
        // Binding views
        wvViewHimnal = findViewById(R.id.wv_viewHimnal);
        ivPlay = findViewById(R.id.iv_play);
        ivNext = findViewById(R.id.iv_next);
        ivBefore = findViewById(R.id.iv_before);
        ivStar = findViewById(R.id.iv_star);
        ivOptions = findViewById(R.id.iv_options);
        fontArrayFiles = getResources().getStringArray(R.array.fonts_file_array);
        dialogLoading = new ProgressDialogCarga(activity);

        // Action optiosn
        ivOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // song is assigned only in StartAsync's background step, so taps before loading
                // finishes do nothing.
                if (song == null) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Opciones");

                // add a list
                String[] options = {
                        "Reportar un error"
                };
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Send intent to open a music
                        Bundle bundle  = new Bundle();
                        // The report screen receives the song id, its Spanish name and
                        // Option.TYPE_HYMNAL through utils.openActivity.
                        bundle.putString("id", song.getId());
                        bundle.putString("name", song.getNameEs());
                        bundle.putString("type", Option.TYPE_HYMNAL);
                        utils.openActivity(CommentSystemActivity.class, bundle);
                    }
                });

                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        // Config dialog
        dialog.setTitle("Por favor espere");
        dialog.setMessage("Cargando video");

        // Active go back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Config web view
        WebSettings settings = wvViewHimnal.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");
        wvViewHimnal.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Placeholder page with an empty lyrics div, styled by style.css from the assets folder
        // given as base URL. applyChanges replaces it once the song has loaded.
        wvViewHimnal.loadDataWithBaseURL("file:///android_asset/html/", "<html><head><meta charset=\"utf-8\"/><title>LLDM Himnario</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0;\"/>" +
                "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/><link href=\"style.css\" rel=\"stylesheet\" type=\"text/css\"/>" +
                "</head><body><div class=\"lyrics\"><br/><br/><br/><br/><br/></div></body></html>", "text/html", "utf-8", null);

        // Show next activity
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mapPreNext is null until StartAsync completes, so early taps are ignored.
                if (mapPreNext == null) return;
                Intent intent = new Intent(activity, ViewFinderHimnal.class);
                intent.putExtra("type", type);
                // onPostExecute makes this arrow INVISIBLE when "next" is null, so a visible arrow
                // carries a real id.
                intent.putExtra("songId", mapPreNext.get("next"));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.derecha_centro, R.animator.centro_izquierda);
                // This instance is finished 600 ms after the new one is started, so the slide
                // transition plays first and the back stack keeps only the latest song screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 600);
            }
        });

        // Show before activity
        ivBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapPreNext == null) return;
                Intent intent = new Intent(activity, ViewFinderHimnal.class);
                intent.putExtra("type", type);
                intent.putExtra("songId", mapPreNext.get("before"));
                activity.startActivity(intent);
                // The animation pair is mirrored from the next arrow, so the new screen slides in
                // from the left.
                activity.overridePendingTransition(R.animator.izquierda_centro, R.animator.centro_derecha);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 600);
            }
        });

        // Save selected song
        ivStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (song == null) return;
                if (song.isFavorite()) {
                    // The database is updated first, then the icon and toast. The in-memory flag
                    // is flipped last so that the next tap reads the new state.
                    songDAO.updateFavorite(type, song.getId(), false);
                    ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_star, null));
                    Toast.makeText(activity, activity.getResources().getString(R.string.common_favorite_remove), Toast.LENGTH_SHORT).show();
                } else {
                    songDAO.updateFavorite(type, song.getId(), true);
                    ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_star_active, null));
                    Toast.makeText(activity, activity.getResources().getString(R.string.common_favorite_saved), Toast.LENGTH_SHORT).show();
                }
                // Keeps song in step with the stored favourite without reloading it from the DAO.
                song.setFavorite(!song.isFavorite());
            }
        });

        // Runs the DAO reads off the UI thread; anything that needs song, numSongs or mapPreNext
        // must wait for its onPostExecute.
        new StartAsync().execute();
    }

    /**
     * Async init
     */
    private class StartAsync extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Runs on a background thread and fills fields that are read on the UI thread in
            // onPostExecute. The song must be loaded before getBeforeNext, because the neighbours
            // are looked up by song.getNumber().
            hymnalSettingsConfig = configHymnalDAO.getConfig();
            // Get song info
            song = songDAO.getSongById(type, songId);
            // Get num songs to dowload
            numSongs = configDAO.getNumSongs();
            // Get before and next
            mapPreNext = songDAO.getBeforeNext(type, song.getNumber());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Set title methods
            if(Utils.isNoAds == null || !Utils.isNoAds) {
                // These views are bound only when ads are shown, matching the layout chosen in
                // onCreate; mAd stays null otherwise.
                tvTitle = findViewById(R.id.tv_title);
                // Init AD
                mAdView = findViewById(R.id.adView);
                // Show ad
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
                mAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
                // The activity itself receives the rewarded video callbacks defined at the end of
                // the class.
                mAd.setRewardedVideoAdListener((RewardedVideoAdListener) activity);

                tvTitle.setText(song.getNameEs());
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Each failed banner load schedules one new request 1000 ms later, so
                        // retries continue for as long as loads keep failing and the network is
                        // available.
                        if (utils.isNetworkAvailable()) {
                            // Load other ad
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdRequest adRequest = new AdRequest.Builder()
                                            .build();

                                    mAdView.loadAd(adRequest);
                                }
                            }, 1000);
                        }
                        super.onAdFailedToLoad(i);
                    }
                });
            }

            // Validate mp3
            mp3Path = Environment.getExternalStorageDirectory().getPath()+"/Music/LDMHB/" + song.getId() + ".mp3";
            // The title takes the form "<number> - <Spanish name>", for example "12 - name".
            setTitle(song.getNumber() + " - " + song.getNameEs());
            // Validate download mp3
            switch (song.getDownloaded()) {
                // State 0: no download is offered; tapping only shows the not-available message.
                case 0:
                    ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_player_download_off, null));
                    ivPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.common_mp3_not), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                // State 1: the button becomes a download trigger.
                case 1:
                    initDownload1();
                    break;
                case 2:
                    // State 2 is trusted only if the file still exists. If it has gone, the stored
                    // state is set back to 1 and the button falls back to the download flow.
                    if (new File(mp3Path).exists()) {
                        ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_play, null));

                        // One player is created per screen for the local file and released in
                        // onDestroy.
                        mediaPlayer = MediaPlayer.create(activity, Uri.parse(mp3Path));
                        ivPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Playback toggles only when storage permission is already
                                // granted; otherwise the system prompt is shown and the user must
                                // tap again.
                                if (requestPermissionStorage()) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                        ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_play_button, null));
                                    } else {
                                        ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_pause_button, null));
                                        mediaPlayer.start();
                                    }
                                }
                            }
                        });
                    } else {
                        songDAO.updateDownloaded(song.getId(), 1);
                        initDownload1();
                    }
                    break;
            }

            // Set status view
            if (song.isFavorite()) {
                ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_star_active, null));
            } else {
                ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_star, null));
            }

            // The lyrics page is rebuilt 500 ms later on the main thread; song and
            // hymnalSettingsConfig are already set at that point.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyChanges();
                }
            }, 500);

            // Show before and next icons
            if (mapPreNext != null) {
                // If mapPreNext is null, both arrows keep the visibility given by the layout.
                if (mapPreNext.get("next") != null) {
                    ivNext.setVisibility(View.VISIBLE);
                } else {
                    ivNext.setVisibility(View.INVISIBLE);
                }

                if (mapPreNext.get("before") != null) {
                    ivBefore.setVisibility(View.VISIBLE);
                } else {
                    ivBefore.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Set the play button to download the mp3
     */
    private void initDownload1() {
        // Checks in order: network, storage permission, Utils.isRecolector, then the quota. A
        // download starts only when all of these allow it, or after a rewarded video.
        ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_player_download, null));
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utils.isNetworkAvailable()) {
                    if (requestPermissionStorage()) {
                        // Send confirm
                        if (!Utils.isRecolector) {
                            // With numSongs at 2, two taps on different songs download directly
                            // and finishDownload lowers the stored quota to 1, then 0; at 0 the
                            // confirm dialog offers a video instead. When isNoAds is true, the
                            // quota is never checked.
                            if (numSongs > 0 || (Utils.isNoAds != null && Utils.isNoAds)) {
                                downloadMp3();
                            } else {
                                // AlertDialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(activity.getResources().getString(R.string.common_mp3_cofirm));
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Aceptar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // mAd is non-null here: reaching this branch needs
                                                // isNoAds to be null or false, which is when
                                                // onPostExecute created mAd. onRewardedVideoAdLoaded
                                                // shows the video once it has loaded.
                                                mAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                                                ViewFinderHimnal.this.dialog.show();
                                            }
                                        });
                                builder.setNegativeButton("Cancelar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                // Show builer
                                builder.show();
                            }
                        }else if (mAd != null) {
                            // The video exists only where ads are shown.
                            mAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                            // In this branch the video is loaded whatever the quota, but
                            // onRewardedVideoAdClosed starts no download while Utils.isRecolector
                            // is true.
                            dialog.show();
                        }
                    }
                } else {
                    // Without a network connection, the user gets a warning and nothing else
                    // happens.
                    utils.dialogWarning("No tiene conexion a internet.");
                }
            }
        });
    }

    private void noMp3(){
        // A non-cancelable notice whose only button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Importante");
        builder.setMessage("La descarga de MP3 fue temporalmente deshabilitada, DLP por su comprensión. ");
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Show builer
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back and the up arrow both go through closeActivity, so they use the same slide-out
        // animation.
        closeActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up arrow enabled in onCreate, closes the screen.
        closeActivity();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The player exists only for downloaded songs; nulling it after release keeps this block
        // from running twice.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void closeActivity() {
        finish();
        // Applied after finish so the closing screen slides out to the right.
        overridePendingTransition(R.animator.izquierda_centro, R.animator.centro_derecha);
    }

    /**
     * Request permission for location
     *
     * @return true if the permission is already granted
     */
    private boolean requestPermissionLocation() {
        // Returns true if the permission is granted or the API level is below 23. Otherwise it
        // starts the request with code 1340 and returns false without waiting for the answer.
        boolean allow = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1340);
        } else {
            allow = true;
        }
        return allow;
    }

    /**
     * Request permission for storage
     *
     * @return true if the permission is already granted
     */
    private boolean requestPermissionStorage() {
        // Same pattern as the location check, with request code 786. Any exception from the
        // request is swallowed and false is returned.
        boolean allow = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= 23) {
            try {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 786);
            } catch (Exception e) {
            }
        } else {
            allow = true;
        }
        return allow;
    }

    /**
     * Download mp3 file
     */
    private void downloadMp3() {
        // DownloadTask calls the listener from its background thread, so each callback moves its
        // UI work onto the main thread with runOnUiThread.
        DownloadTask downloadTask = new DownloadTask(ViewFinderHimnal.this);
        downloadTask.execute(song.getId() + ".mp3", new ListenerProgressDownload() {

            private int actualProgress = 0;

            @Override
            public void onStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogLoading.show();
                        dialogLoading.setProgress(0);
                    }
                });
            }

            @Override
            public void onProgress(final long progress, final long length) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Float division avoids integer truncation. For example, 1048576 of
                        // 4194304 bytes gives 0.25, so the bar shows 25. DownloadTask only calls
                        // this when the length is known and positive, so the divisor is never
                        // zero.
                        int percent = (int) (((float) progress / length) * 100);
                        dialogLoading.setProgress(percent);
                    }
                });
            }

            @Override
            public void finishDownload() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogLoading.setProgress(100);
                        dialogLoading.dismiss();
                        // Marks the song as downloaded in both the database and memory, then
                        // persists the quota after the pre-decrement. For example, numSongs 2
                        // stores 1.
                        songDAO.updateDownloaded(song.getId(), 2);
                        song.setDownloaded(2);
                        configDAO.updateNumSongs(--numSongs);
                        ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_play_button, null));
                        // A new player is created for the fresh file. This toggle skips the
                        // permission check, because starting the download already required it.
                        mediaPlayer = MediaPlayer.create(activity, Uri.parse(mp3Path));
                        ivPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_play_button, null));
                                } else {
                                    ivPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.selector_pause_button, null));
                                    mediaPlayer.start();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures are shown inside the progress dialog rather than closing it.
                        dialogLoading.error();
                    }
                });
            }
        });
    }

    /**
     * Async download mp3
     */
    private class DownloadTask extends AsyncTask<Object, Integer, String> {

        private Context context;
        private ListenerProgressDownload listenerProgressDownload;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Object... argObject) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Music/LDMHB/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                // Expects the file name "<id>.mp3" in the first argument and the listener in the
                // second. The listener is taken inside the try so that failures after this point
                // reach onError.
                listenerProgressDownload = (ListenerProgressDownload) argObject[1];
                listenerProgressDownload.onStart();
                // The requested file name is appended to the server's mp3 folder, so the remote
                // and local names match.
                URL url = new URL("http://media.example/assets/static/mp3/" + argObject[0]);
                connection = (HttpURLConnection) url.openConnection();
                // A 30 second connect timeout is the only timeout set.
                connection.setConnectTimeout(30000);
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Reports an error with a null exception and stops before any output file is
                    // opened.
                    listenerProgressDownload.onError(null);
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                long fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Opened only after the status check succeeds, at the same path as mp3Path.
                output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Music/LDMHB/" + argObject[0]);

                // Copies in 4096-byte chunks, checking for cancellation before each write.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // A cancelled copy returns without calling finishDownload or onError.
                        return null;
                    }
                    // The running total feeds onProgress only when the server reported a positive
                    // length; a length of -1 means unknown, and then no progress is shown.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        listenerProgressDownload.onProgress(total, fileLength);
                    output.write(data, 0, count);
                }
                listenerProgressDownload.finishDownload();
            } catch (Exception e) {
                // Any exception, including a failed connection, is reported to the listener, and
                // its text is returned.
                listenerProgressDownload.onError(e);
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    // A failure while closing the streams is reported through onError as well.
                    listenerProgressDownload.onError(e);
                }

                if (connection != null)
                    connection.disconnect();
            }
            // DownloadTask has no onPostExecute, so its return strings are not read; results reach
            // the UI only through the listener.
            return null;
        }
    }

    /**
     * Methods for change view
     */
    private void applyChanges() {
        // Fills the template placeholders from the settings. With sizeContent 5, fontSize 8 and
        // lineHeight 5, the width is 200+50=250px, the font size is 18px and the line height is
        // "1.5". lineHeight is appended after "1.", so 10 would give 1.10. The font file is
        // resolved relative to the assets html base URL.
        wvViewHimnal.loadDataWithBaseURL("file:///android_asset/html/", ("<html><head><title>LLDM Himnario</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0;\"/>" +
                "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/><style>" +
                "@charset \"UTF-8\"; @font-face { font-family: \"FontTTF\"; src: url(<FONT>.ttf) format(\"truetype\"); }" +
                "body { width: 100%; height: 100%; padding: 0; margin: 0; background-color: #F0EEE3 }" +
                ".lyrics { margin: 0 auto;line-height: 1.<LINE-HEIGHT>; margin-top: 15px; text-align: center; font-family: \"FontTTF\"; width: <SIZE-CONTENT>px;font-size: <FONT-SIZE>px;}" +
                "</style></head><body><div class=\"lyrics\"><CONTENT></div></body></html>")
                .replace("<CONTENT>", song.getEs())
                .replace("<FONT>", fontArrayFiles[hymnalSettingsConfig.getFont()])
                .replace("<SIZE-CONTENT>", "" + (200 + (hymnalSettingsConfig.getSizeContent() * 10)))
                .replace("<LINE-HEIGHT>", (hymnalSettingsConfig.getLineHeight()) + "")
                .replace("<FONT-SIZE>", (10 + hymnalSettingsConfig.getFontSize()) + ""), "text/html", "utf-8", null);
    }

    /**
     * Methods for Ads listener
     */

    @Override
    public void onRewardedVideoAdLoaded() {
        // Loading starts only after the user asks for a video, so the video is shown as soon as it
        // arrives.
        if (mAd.isLoaded()) {
            mAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        // Removes the waiting dialog once the video is on screen.
        dialog.cancel();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The download starts only when Utils.isRecolector is false and onRewarded fired first.
        // The flag is then cleared so that the next video must earn its own reward.
        if(!Utils.isRecolector) {
            if (rewardedVideo) {
                downloadMp3();
            }
            rewardedVideo = false;
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Marks the reward as earned; the download itself waits until the video is closed.
        rewardedVideo = true;

        // A reward sets the quota to 2 rather than adding to it. The download started on close
        // then lowers it to 1.
        int numSongsRewarded = 2;

        configDAO.updateNumSongs(numSongsRewarded);
        numSongs = numSongsRewarded;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app from the video also dismisses the waiting dialog.
        dialog.cancel();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A failed load shows a toast and cancels the waiting dialog, leaving numSongs unchanged.
        Toast.makeText(this, "No de pudo cargar el video", Toast.LENGTH_SHORT).show();
        dialog.cancel();
    }
}
