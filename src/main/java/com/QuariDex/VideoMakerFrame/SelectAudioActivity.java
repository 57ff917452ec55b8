/*
 * Builds a slideshow video from numbered frame images with FFmpeg, then lets the user add a looped
 * or direct music track and a theme or effect overlay before exporting under a chosen name. Each
 * FFmpeg step goes through runFfmpeg with a request id, and that step's success handler starts the
 * next one. Step 111 makes the silent slide video, step 110 joins song copies and leads to step
 * 112, which merges the audio into the slide video, and step 113 applies the saved overlay image
 * to make the output. The fields slideVideoPath, audioVideoPath, hasMusic, filterChosen and
 * frameCurrentPath carry state between steps and decide which file the export starts from. Export
 * ends by opening the preview screen, after an interstitial ad when one is loaded.
 */
package com.QuariDex.VideoMakerFrame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuariDex.VideoMakerFrame.callback.ExportCallback;
import com.QuariDex.VideoMakerFrame.model.Song;
import com.QuariDex.VideoMakerFrame.utils.AppLog;
import com.QuariDex.VideoMakerFrame.utils.BackgroundInitializer;
import com.QuariDex.VideoMakerFrame.utils.FfmpegCommands;
import com.QuariDex.VideoMakerFrame.utils.ImageUtils;
import com.QuariDex.VideoMakerFrame.music.MusicActivity;
import com.QuariDex.VideoMakerFrame.music.MusicPlayer;
import com.QuariDex.VideoMakerFrame.system.ScreenInfo;
import com.QuariDex.VideoMakerFrame.ui.adapter.ThemeAdapter;
import com.QuariDex.VideoMakerFrame.videoplayer.UniversalMediaController;
import com.QuariDex.VideoMakerFrame.videoplayer.UniversalVideoView;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The activity is its own click listener, so the toolbar, tab and music views registered with it
 * all go through the id switch in onClick.
 */
public class SelectAudioActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = SelectAudioActivity.class.getSimpleName();

    RecyclerView themeRecycler;

    RecyclerView effectRecycler;

    ImageView borderImage;

    ImageView backImage;

    ImageView doneImage;

    UniversalVideoView videoView;

    private ViewFlipper viewFlipper;

    Button musicChangeButton;

    Button deleteMusicButton;

    TextView songNameText;

    TextView artistNameText;

    ImageView albumArtImage;

    AdView adView;

    /**
     * Drawable ids for the effect strip, with index 0 as the "none" icon, so an adapter position
     * indexes this array directly.
     */
    int[] effectThemeIds;
    /**
     * Drawable ids for the theme strip; index 0 is the "none" icon, and the tapped position
     * indexes this array directly.
     */
    int[] themeFrameIds;
    /**
     * Fixed hidden file that every theme or effect pick overwrites, so only one overlay exists on
     * disk at a time.
     */
    String borderImagePath;
    private ProgressDialog progressDialog;
    private View[] tabViews;
    /**
     * Playback position in ms saved by onPause while the video was playing; 0 means there is
     * nothing to restore.
     */
    private int savedPosition;
    /**
     * Silent slideshow written by step 111; it is the base for both the music merge and the
     * export.
     */
    private String slideVideoPath = null;
    private String exportSourcePath;
    private String outputPath;
    /**
     * Chooses the export source: true means audioVideoPath, false means slideVideoPath.
     */
    private boolean hasMusic = false;
    /**
     * Output height passed to both slideshow commands in createSlideVideo.
     */
    public int videoHeight = 720;
    /**
     * True while a theme or effect other than "none" is picked; export then goes through the frame
     * step 113 instead of a plain copy.
     */
    private boolean filterChosen = false;
    /**
     * Path returned by ImageUtils.saveBitmap for the last loaded overlay; exportWithFrame passes
     * it to applyFrame.
     */
    private String frameCurrentPath = "";
    /**
     * Looped song written by step 110; it is deleted once step 112 has produced the merged video.
     */
    private String mergedFilePath = null;

    /**
     * Length of the slide video in ms, set after step 111 and compared against the song length
     * when music is picked.
     */
    private long videoDuration = 0;
    private boolean previewReady = false;
    /**
     * Slide video with music, written by step 112 and used as the export source while hasMusic is
     * true.
     */
    private String audioVideoPath = null;
    /**
     * The loaded interstitial, or null when none is ready or one has just been shown; every load
     * callback in this class writes it.
     */
    private InterstitialAd interstitialAd;

    /**
     * One request object is reused for the banner and for every interstitial load.
     */
    AdRequest adRequest = new AdRequest.Builder().build();

    @Override
    public void onClick(View v) {
        // The tab index passed to selectTab is one less than the flipper child it shows: theme 0
        // shows 1, music 1 shows 2, effect 2 shows 3.
        switch (v.getId()) {
            case R.id.imageDone:
                showNameDialog();
                break;

            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.linearTheme:
                selectTab(0);
                viewFlipper.setDisplayedChild(1);
                break;

            case R.id.linearMusic:
                selectTab(1);
                viewFlipper.setDisplayedChild(2);
                break;

            case R.id.linearEffect:
                selectTab(2);
                viewFlipper.setDisplayedChild(3);
                break;

            // The add-music area and the change button both open the same picker under request
            // code 3.
            case R.id.rlAddMusic:
                openMusicPicker();
                break;
            case R.id.btnMusicChange:
                openMusicPicker();
                break;
            // setMusicInfo(null) only clears the labels, so the buttons and hasMusic are reset
            // here, and the player goes back to the silent slide video, which the export then
            // uses.
            case R.id.btnDeleteMusic:
                deleteMusicButton.setVisibility(View.GONE);
                musicChangeButton.setVisibility(View.VISIBLE);
                setMusicInfo(null);
                videoView.setVideoPath(slideVideoPath);
                hasMusic = false;
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before initViews, which reads ScreenInfo.videoViewHeight to size the player.
        ScreenInfo.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker_main);
        // Loading up front lets openPreview and showNameDialog show an ad later; a failed load
        // leaves interstitialAd null and the flow goes on without one.
        InterstitialAd.load(SelectAudioActivity.this, String.valueOf(getText(R.string.ads_interstitial)), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                    }
                });

        // Order matters: initViews creates the progress dialog and finds the recyclers, and
        // bindMusicViews finds deleteMusicButton, all of which runFfmpeg may use once
        // createSlideVideo starts step 111.
        initViews();
        setupThemeList();
        setupEffectList();
        bindMusicViews();
        createSlideVideo();

        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Frees the player's resources when the screen is destroyed.
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The position is kept only while playing, so a video the user paused is not restarted on
        // resume.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Restores and restarts only after a save, then resets to 0 so a later resume without
            // a pause in between does not seek back again.
            if (savedPosition > 0) {
                videoView.seekTo(savedPosition);
                videoView.start();
                savedPosition = 0;
            }
        }
    }
    public void initViews() {
        // Not cancelable, so the dialog stays up for the whole step and only hideProgress takes it
        // down.
        progressDialog = new ProgressDialog(SelectAudioActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        themeRecycler = findViewById(R.id.recyclerViewTheme);
        effectRecycler = findViewById(R.id.recyclerViewEffect);
        borderImage = findViewById(R.id.iv_video_border);
        backImage = findViewById(R.id.imageBack);
        doneImage = findViewById(R.id.imageDone);

        RelativeLayout rlVideoView = findViewById(R.id.rlVideoView);
        // Sets the player container's height to the value computed by ScreenInfo.setup.
        rlVideoView.getLayoutParams().height = ScreenInfo.videoViewHeight;

        videoView = findViewById(R.id.videoView);
        videoView.setMediaController((UniversalMediaController) findViewById(R.id.media_controller));
        viewFlipper = findViewById(R.id.view_flipper_editor);
        // Child 1 is the theme panel, the first one shown.
        viewFlipper.setDisplayedChild(1);
        backImage.setOnClickListener(this);
        doneImage.setOnClickListener(this);
        borderImagePath = BackgroundInitializer.getBorderDir() + "/.imageborder.jpg";
    }
    private void showProgress() {
        progressDialog.show();
    }

    private void hideProgress() {
        progressDialog.dismiss();
    }

    private void setupThemeList() {
        // The adapter gets this array and reports taps by position, which onItemClick uses to
        // index back into it; any drawable added here becomes selectable.
        themeFrameIds = new int[]{
                R.drawable.icon_none,
                R.drawable.theme_frame1,
                R.drawable.theme_frame2,
                R.drawable.theme_frame3,
                R.drawable.theme_frame4,
                R.drawable.theme_frame5,
                R.drawable.theme_frame6,
                R.drawable.theme_frame7,
                R.drawable.theme_frame8,
                R.drawable.theme_frame9,
                R.drawable.theme_frame10,
                R.drawable.theme_frame11,
                R.drawable.theme_frame12,
                R.drawable.theme_frame13,
                R.drawable.theme_frame14,
                R.drawable.theme_frame15,
                R.drawable.theme_frame16,
                R.drawable.theme_frame17,
                R.drawable.theme_frame18,
                R.drawable.theme_frame19,
                R.drawable.theme_frame20
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        int strip = getResources().getColor(R.color.bottomstripup);
        int primary = getResources().getColor(R.color.colorPrimaryDark);
        ThemeAdapter themeAdapter = new ThemeAdapter(this, themeFrameIds, new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppLog.debug(TAG, "---- filter >> index: " + position);
                // Position 0 is the "none" icon: it clears the overlay on screen, and the export
                // then copies the video without a frame.
                if (position > 0) {
                    // Glide loads the drawable asynchronously; the overlay is shown and saved only
                    // when the bitmap is ready, while filterChosen is set at once.
                    Glide.with(SelectAudioActivity.this)
                            .asBitmap().load(themeFrameIds[position])
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    borderImage.setImageBitmap(bitmap);

                                    // Step 113 reads this saved file, so the on-screen overlay and
                                    // the exported one come from the same bitmap.
                                    frameCurrentPath = ImageUtils.saveBitmap(borderImagePath,
                                            bitmap);
                                }
                            });
                    filterChosen = true;
                } else if (position == 0) {
                    // Choosing "none" only clears the view; the old overlay file stays on disk but
                    // is not used because filterChosen becomes false.
                    borderImage.setImageResource(android.R.color.transparent);
                    filterChosen = false;
                }
            }
        }, strip, primary, false, true);
        themeRecycler.setLayoutManager(linearLayoutManager);
        themeRecycler.setAdapter(themeAdapter);
        themeRecycler.setItemAnimator(new DefaultItemAnimator());
    }
    /**
     * Same flow as the theme list but over effectThemeIds; both strips share borderImage,
     * frameCurrentPath and filterChosen, so the last pick from either strip is the one exported.
     */
    private void setupEffectList() {
        effectThemeIds = new int[]{
                R.drawable.icon_none,
                R.drawable.effect_theme1,
                R.drawable.effect_theme2,
                R.drawable.effect_theme3,
                R.drawable.effect_theme4,
                R.drawable.effect_theme5,
                R.drawable.effect_theme6,
                R.drawable.effect_theme7,
                R.drawable.effect_theme8,
                R.drawable.effect_theme9,
                R.drawable.effect_theme10,
                R.drawable.effect_theme11,
                R.drawable.effect_theme12,
                R.drawable.effect_theme13,
                R.drawable.effect_theme14,
                R.drawable.effect_theme15,
                R.drawable.effect_theme16,
                R.drawable.effect_theme17,
                R.drawable.effect_theme18,
                R.drawable.effect_theme19,
                R.drawable.effect_theme20,
                R.drawable.effect_theme21,
                R.drawable.effect_theme22,
                R.drawable.effect_theme23,
                R.drawable.effect_theme24,
                R.drawable.effect_theme25,
                R.drawable.effect_theme26,
                R.drawable.effect_theme27,
                R.drawable.effect_theme28,
                R.drawable.effect_theme29,
                R.drawable.effect_theme30,
                R.drawable.effect_theme31,
                R.drawable.effect_theme32,
                R.drawable.effect_theme33,
                R.drawable.effect_theme34,
                R.drawable.effect_theme35,
                R.drawable.effect_theme36,
                R.drawable.effect_theme37,
                R.drawable.effect_theme38,
                R.drawable.effect_theme39,
                R.drawable.effect_theme40,
                R.drawable.effect_theme41,
                R.drawable.effect_theme42,
                R.drawable.effect_theme43,
                R.drawable.effect_theme44
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        int strip = getResources().getColor(R.color.bottomstripup);
        int primary = getResources().getColor(R.color.colorPrimaryDark);
        ThemeAdapter themeAdapter = new ThemeAdapter(this, effectThemeIds, new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppLog.debug(TAG, "---- filter >> index: " + position);
                if (position > 0) {
                    Glide.with(SelectAudioActivity.this)
                            .asBitmap()
                            .load(effectThemeIds[position])
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    borderImage.setImageBitmap(bitmap);
                                    frameCurrentPath = ImageUtils.saveBitmap(borderImagePath,
                                            bitmap);
                                }
                            });
                    filterChosen = true;
                } else if (position == 0) {
                    // Picking "none" here also clears an overlay chosen in the theme strip, since
                    // the state is shared.
                    borderImage.setImageResource(android.R.color.transparent);
                    filterChosen = false;
                }
            }
        }, strip, primary, false, true);
        effectRecycler.setLayoutManager(linearLayoutManager);
        effectRecycler.setAdapter(themeAdapter);
        effectRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    public void exportWithFrame(String videoPath, String name) {
        // The file goes straight into the output directory; showNameDialog has already checked
        // that no file of this name exists.
        outputPath = BackgroundInitializer.getOutputDir() + "/" + name + ".mp4";
        AppLog.info(TAG, "frameCurrentPath create = " + frameCurrentPath);
        // Step 113, whose success handler opens the preview on outputPath.
        runFfmpeg(FfmpegCommands.applyFrame(videoPath, frameCurrentPath, outputPath), 113);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.trace("onActivityResult");
        // Only results from the music picker (code 3) are handled, and the song is read from the
        // shared MusicPlayer rather than from the returned intent.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 3) {
                Song song = MusicPlayer.getInstance().getSelectedSong();
                if (song != null) {
                    setMusicInfo(song);
                    // The song's duration string is parsed as milliseconds, the same unit as
                    // videoDuration from getVideoDuration.
                    long songDuration = Long.parseLong(song.getDuration());
                    // Example: a 10000 ms video with a 3000 ms song gives numberOfLoops 3, and the
                    // loop adds 4 copies (i from 0 to 3), 12000 ms of audio, so the track covers
                    // the whole video. A song at least as long as the video is merged as it is.
                    if (songDuration < videoDuration) {
                        int numberOfLoops = (int) (videoDuration / songDuration);
                        ArrayList<String> files = new ArrayList<>();
                        for (int i = 0; i <= numberOfLoops; i++) files.add(song.getPath());
                        // The join runs as step 110, whose success starts the merge step 112 with
                        // the looped file.
                        concatAudioFiles(files, song.getFileName());
                    } else {
                        mergeAudio(slideVideoPath, song.getPath());
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Remove starts hidden because no music is set yet; setMusicInfo shows it once a song is
     * picked.
     */
    private void bindMusicViews() {
        findViewById(R.id.rlAddMusic).setOnClickListener(this);
        musicChangeButton = findViewById(R.id.btnMusicChange);
        deleteMusicButton = findViewById(R.id.btnDeleteMusic);

        deleteMusicButton.setOnClickListener(this);
        if (!hasMusic) {
            deleteMusicButton.setVisibility(View.GONE);
        }
        musicChangeButton.setOnClickListener(this);
        songNameText = findViewById(R.id.txt_playesongname);
        artistNameText = findViewById(R.id.txt_songartistname);
        albumArtImage = findViewById(R.id.img_bottom_slideone);
    }

    private void playVideo(String inputPath) {
        // Replaces whatever the player showed and starts the new file from its beginning.
        videoView.setVideoPath(inputPath);
        videoView.start();
    }

    private void openMusicPicker() {
        Intent intent = new Intent(SelectAudioActivity.this, MusicActivity.class);
        // Request code 3 is the value onActivityResult checks.
        startActivityForResult(intent, 3);
    }

    public void mergeAudio(String videoPath, String audioPath) {
        // Fixed temp path, so each newly picked song overwrites the previously merged video.
        audioVideoPath = BackgroundInitializer.getTempDir() + "/.audio_video_tmp.mp4";
        // Step 112, whose success plays the merged file and sets hasMusic.
        runFfmpeg(FfmpegCommands.mergeAudioVideo(videoPath, audioPath, audioVideoPath), 112);
    }

    public long getVideoDuration(String videoPath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // Reads the file through a content-style Uri built from its local path.
        metaRetriever.setDataSource(SelectAudioActivity.this, Uri.fromFile(new File(videoPath)));
        String duration =
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release is declared to throw IOException, so it is caught here; the duration string has
        // already been read by then.
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No duration reads as 0, the value that videoDuration keeps when no slide video is made.
        return duration == null ? 0 : Long.parseLong(duration);
    }

    // requestId tells which step of the pipeline has just finished. FFmpeg runs in the background
    // behind the progress dialog, and the step's result is handled on the UI thread.
    private void runFfmpeg(String[] commands, int requestId) {
        // The dialog covers chained steps too: step 110 hides it on finishing, then mergeAudio
        // shows it again for step 112.
        showProgress();
        prepareExport(new ExportCallback() {
            // The return code is kept in a field of the callback because it is set in onPrepared
            // and read in onFinished.
            int rc;

            @Override
            public void onPrepared(boolean withFrame) {
                rc = FFmpeg.execute(commands);
            }

            @Override
            public void onFinished() {
                hideProgress();
                // Only a success return runs a follow-up step; a cancel only logs.
                if (rc == Config.RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Command execution completed successfully.");
                    switch (requestId) {
                        case 110:
                            // Feeds the looped song from step 110 into the merge with the slide
                            // video.
                            mergeAudio(slideVideoPath, mergedFilePath);
                            break;
                        case 111:
                            // The slide video is played and its length is recorded only if the file was
                            // written. videoDuration stays 0 otherwise, and the song-length check in
                            // onActivityResult then always takes the direct-merge branch.
                            if (new File(slideVideoPath).exists()) {
                                playVideo(slideVideoPath);
                                videoDuration = getVideoDuration(slideVideoPath);
                            }
                            break;
                        case 112:
                            // The looped song is no longer needed once the merged video exists, so
                            // it is deleted before the result plays.
                            if (new File(audioVideoPath).exists()) {
                                BackgroundInitializer.deleteFile(mergedFilePath);
                                playVideo(audioVideoPath);
                                hasMusic = true;
                            }
                            break;
                        case 113:
                            previewReady = true;
                            // openPreview finishes this activity, so this is the last step of the
                            // pipeline.
                            openPreview(outputPath);
                            break;
                    }
                } else if (rc == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
                    // Writes FFmpeg's last output to logcat at info level.
                    Config.printLastCommandOutput(Log.INFO);
                    Toast.makeText(SelectAudioActivity.this, getString(R.string.video_step_failed), Toast.LENGTH_SHORT).show();
                    // A failed music step takes the song off, as its Remove button does, so the
                    // export uses the silent slide video.
                    if (requestId == 110 || requestId == 112) {
                        deleteMusicButton.performClick();
                    }
                }
            }
        });
    }

    private void exportVideo(String fileName) {
        // Without an overlay the export is a plain file copy, run through prepareExport so it
        // stays behind the progress dialog like the FFmpeg steps.
        if (!filterChosen) {
            showProgress();
            prepareExport(new ExportCallback() {
                @Override
                public void onPrepared(boolean withFrame) {
                    // The source is chosen when the copy runs, from whether music was kept at that
                    // moment.
                    exportSourcePath = hasMusic ? audioVideoPath : slideVideoPath;
                    BackgroundInitializer.copyFile(exportSourcePath, BackgroundInitializer.getOutputDir() + "/" + fileName + ".mp4");
                }

                @Override
                public void onFinished() {
                    hideProgress();
                    // The preview opens on the copy in the output directory, not on the temp
                    // source.
                    openPreview(BackgroundInitializer.getOutputDir() + "/" + fileName + ".mp4");
                }
            });

        } else {
            // With an overlay, the same source choice feeds the frame step 113 instead of a copy.
            String videoPath = hasMusic ? audioVideoPath : slideVideoPath;
            exportWithFrame(videoPath, fileName);
        }
    }

    private void createSlideVideo() {
        // The temp directory must exist before any step writes its output there.
        BackgroundInitializer.createDir(BackgroundInitializer.getTempDir());
        File slideFrames = new File(BackgroundInitializer.getSlideDir());
        // Counts every file in the slide directory, which decides between the single-image and the
        // numbered-sequence command.
        int numberOfFrames = slideFrames.listFiles().length;
        AppLog.debug(TAG, "Size input frame: " + numberOfFrames);
        String duration = getIntent().getStringExtra("duration_val");
        // The duration comes as a string extra, is parsed as a float and is passed unchanged to
        // either command.
        float extractedDuration = Float.valueOf(duration);

        slideVideoPath = BackgroundInitializer.getTempDir() + "/.slide_video_tmp.mp4";

        String[] command = null;
        if (numberOfFrames == 1)
            command = FfmpegCommands.createImageVideo(BackgroundInitializer.getSlideDir() + "/.0.jpg", slideVideoPath, extractedDuration, videoHeight);
        else
            command = FfmpegCommands.createSlideshowVideo(extractedDuration, BackgroundInitializer.getSlideDir() + "/.%d.jpg", slideVideoPath, videoHeight);
        // Step 111, whose success plays the slide video and records its length.
        runFfmpeg(command, 111);
    }

    private void concatAudioFiles(ArrayList<String> inputFiles, String mergedPath) {
        PrintWriter pw = null;
        // The old list is removed first so only this song's copies are listed.
        BackgroundInitializer.deleteFile(BackgroundInitializer.getTempDir() + "/" + ScreenInfo.concatListName);
        try {
            pw =
                    new PrintWriter(
                            BackgroundInitializer.getTempDir() + "/" + ScreenInfo.concatListName);
            // One line per copy, in order, so the joined file plays the song back to back; for
            // example /m/it's.mp3 is written as file '/m/it'\''s.mp3'.
            for (int i = 0; i < inputFiles.size(); i++) {
                // A quote in the path is closed, escaped and reopened, as the concat list reads it.
                pw.write("file '" + inputFiles.get(i).replace("'", "'\\''") + "'");
                pw.println();
            }
            pw.flush();
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        // The joined file gets a hidden .mergefile. prefix and the sanitized song file name, in
        // the output directory.
        mergedFilePath =
                BackgroundInitializer.getOutputDir()
                        + "/.mergefile."
                        + BackgroundInitializer.sanitizeName(mergedPath);
        // Step 110, whose success hands mergedFilePath to mergeAudio.
        runFfmpeg(
                FfmpegCommands.concatList(
                        BackgroundInitializer.getTempDir() + "/" + ScreenInfo.concatListName,
                        mergedFilePath),
                110);
    }

    /**
     * Both branches reload an interstitial, open PreviewVideoActivity with the path under
     * extra.video.entity and finish; they differ only in whether a loaded ad is shown first.
     */
    private void openPreview(String fileName) {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            InterstitialAd.load(SelectAudioActivity.this, String.valueOf(getText(R.string.ads_interstitial)), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd loadedAd) {
                            interstitialAd = loadedAd;
                        }
                    });
            Intent intent = new Intent(SelectAudioActivity.this, PreviewVideoActivity.class);
            intent.putExtra("extra.video.entity", fileName);
            startActivity(intent);
            finish();
        } else {
            InterstitialAd.load(SelectAudioActivity.this, String.valueOf(getText(R.string.ads_interstitial)), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd loadedAd) {
                            interstitialAd = loadedAd;
                        }
                    });
            Intent intent = new Intent(SelectAudioActivity.this, PreviewVideoActivity.class);
            intent.putExtra("extra.video.entity", fileName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The three tab views are looked up on the first call and cached for later ones.
     */
    private void selectTab(int which) {
        if (tabViews == null) {
            tabViews = new View[]{
                    findViewById(R.id.linearTheme),
                    findViewById(R.id.linearMusic),
                    findViewById(R.id.linearEffect)
            };
        }

        for (View v : tabViews) {
            v.setBackgroundResource(R.color.bottomstrip);
        }
        // A negative index resets every tab without highlighting one.
        if (which >= 0) {
            tabViews[which].setBackgroundResource(R.color.colorPrimaryDark);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: Yes finishes without exporting, and No just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for a file name and exports under it; a name whose file already exists shows a toast
     * and reopens this dialog, repeating until a free name is typed or Cancel is pressed.
     */
    private void showNameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Type a name for this video (3–30)");

        final EditText nameInput = new EditText(this);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setHint("Enter name");

        alert.setView(nameInput);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // With an ad loaded, naming and export wait until the ad is closed or fails to
                // show; without one the same checks run at once.
                if (interstitialAd != null) {
                    interstitialAd.show(SelectAudioActivity.this);

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            String fileName;
                            // Example: an empty field gives the app name followed by the current
                            // time in ms, and "my trip" gives "mytrip", since spaces are removed.
                            if (nameInput.length() == 0) {
                                fileName = getString(R.string.app_name) + System.currentTimeMillis();
                            } else {
                                fileName = nameInput.getText().toString().replace(" ", "");
                            }
                            File file = new File(BackgroundInitializer.getOutputDir() + "/" + fileName + ".mp4");
                            if (file.exists()) {
                                Toast.makeText(SelectAudioActivity.this, getString(R.string.type_name_exited), Toast.LENGTH_SHORT).show();
                                showNameDialog();
                            } else {
                                exportVideo(fileName);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The naming and export still run when the ad can't be shown.
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared as soon as the ad shows, so that ad is not shown a second
                            // time.
                            interstitialAd = null;
                        }
                    });
                } else {
                    String fileName;
                    if (nameInput.length() == 0) {
                        fileName = getString(R.string.app_name) + System.currentTimeMillis();
                    } else {
                        fileName = nameInput.getText().toString().replace(" ", "");
                    }
                    File file = new File(BackgroundInitializer.getOutputDir() + "/" + fileName + ".mp4");
                    if (file.exists()) {
                        Toast.makeText(SelectAudioActivity.this, getString(R.string.type_name_exited), Toast.LENGTH_SHORT).show();
                        showNameDialog();
                    } else {
                        exportVideo(fileName);
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }


    /**
     * Called as soon as a song is picked, before any FFmpeg step runs, so hasMusic is already true
     * while the merge is still going; a failed step clears it through the Remove button.
     */
    public void setMusicInfo(Song song) {
        if (song != null) {
            // Album art is loaded from the media store by album id, falling back to the default
            // drawable when none is found.
            Glide.with(SelectAudioActivity.this)
                    .load(
                            "content://media/external/audio/media/"
                                    + song.getAlbumId()
                                    + "/albumart")
                    .apply(new RequestOptions()
                            .error(R.drawable.bg_default_album_art)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(albumArtImage);
            songNameText.setText(song.getTitle());
            artistNameText.setText(song.getArtist());
            deleteMusicButton.setVisibility(View.VISIBLE);
            musicChangeButton.setVisibility(View.GONE);
            hasMusic = true;
        } else {
            // A null song only clears the labels; callers reset the buttons and hasMusic
            // themselves.
            songNameText.setText("");
            artistNameText.setText("");
        }
    }
}
