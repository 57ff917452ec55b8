/*
 * Plays one video whose path arrives in the launching intent, and offers buttons that share that
 * file. onCreate reads the path, starts playback in the custom video view and wires every share
 * and navigation button to onClick. onClick sends share buttons either to shareToApp, which
 * targets one installed app chosen by package prefix, or to shareWithChooser, which lets the
 * system list targets. onPause records the position of a playing video and onResume seeks back to
 * it, so the two depend on savedPosition being reset after each resume. Back and home both return
 * to MainActivity instead of the previous screen.
 */
package com.QuariDex.VideoMakerFrame;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.QuariDex.VideoMakerFrame.videoplayer.UniversalMediaController;
import com.QuariDex.VideoMakerFrame.videoplayer.UniversalVideoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class PreviewVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when the launching intent lacks the extra; onClick checks it before any share.
     */
    private String videoPath;
    UniversalVideoView videoView;
    ImageView backButton;
    AdView adView;
    /**
     * Playback position in milliseconds saved by onPause; zero means there is nothing to restore.
     */
    private int savedPosition;

    /**
     * Looks up the views on each call, so it must run after setContentView; the media controller
     * is attached before the path is set and playback starts.
     */
    private void playVideo(String filepath) {
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController((UniversalMediaController) findViewById(R.id.media_controller));
        videoView.setVideoPath(filepath);
        videoView.start();
    }

    public void shareToApp(String filePath, String subject, String message,
                           String applicationName) {
        File videoFile = new File(filePath);
        // The extension is the text after the last dot, so "clip.mp4" gives "mp4"; a name with no
        // dot gives lastIndexOf -1, so the whole name is looked up. MimeTypeMap returns null for
        // an extension it does not know.
        String mimeType = MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(
                        videoFile.getName().substring(
                                videoFile.getName().lastIndexOf(".") + 1));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        // The file is passed as a file-scheme URI built from the path.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(videoFile));

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        final PackageManager pm = getPackageManager();
        // Lists the activities able to take this send intent; flag 0 adds no extra filtering.
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent,
                0);

        boolean found = false;
        for (final ResolveInfo info : matches) {
            // This is a prefix match, so a prefix like "com.example" also accepts
            // "com.example.lite"; the first match in the returned order wins because the loop
            // breaks.
            if (info.activityInfo.packageName.startsWith(applicationName)) {
                final ComponentName name = new ComponentName(
                        info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // An explicit component makes the intent go straight to that activity with no
                // chooser.
                shareIntent.setComponent(name);
                found = true;
                break;
            }
        }

        // When no matching activity was found, the user is sent to the store details page for the
        // given package id instead.
        if (found)
            startActivity(shareIntent);
        else {
            // The target application is not installed; open its Play Store page.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=" + applicationName));
            startActivity(i);
        }
    }

    /**
     * Builds the same send intent as shareToApp but wraps it in a system chooser; any exception
     * while building or starting it is only printed, so the user sees nothing on failure.
     */
    public void shareWithChooser(String filepath, String title, String message) {
        try {
            File videoFile = new File(filepath);
            String mimeType = MimeTypeMap
                    .getSingleton()
                    .getMimeTypeFromExtension(
                            videoFile.getName().substring(
                                    videoFile.getName().lastIndexOf(".") + 1));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(videoFile));

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(shareIntent, "Share using"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back step: CLEAR_TOP brings an existing MainActivity forward and
        // removes the activities above it, and finish closes this screen.
        Intent intent = new Intent(PreviewVideoActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The package name is appended at send time, forming a store link to this app.
     */
    public String shareMessage = "Video had been created: https://play.google.com/store/apps/details?id=";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShareWhatsApp:
                // Each share button passes the app name as subject and its own target package
                // prefix; the null check skips sharing when no path was supplied.
                if (videoPath != null)
                    shareToApp(videoPath, getString(R.string.app_name), shareMessage + getPackageName(), "com.whatsapp");
                break;
            case R.id.btnShareInsta:
                if (videoPath != null)
                    shareToApp(videoPath, getString(R.string.app_name), shareMessage + getPackageName(), "com.instagram.android");
                break;
            case R.id.btnShareFace:
                if (videoPath != null)
                    shareToApp(videoPath, getString(R.string.app_name), shareMessage + getPackageName(), "com.facebook.katana");
                break;
            case R.id.btnShareYoutube:
                if (videoPath != null)
                    shareToApp(videoPath, getString(R.string.app_name), shareMessage + getPackageName(), "com.google.android.youtube");
                break;
            case R.id.btnShareMore:
                if (videoPath != null)
                    shareWithChooser(videoPath, getString(R.string.app_name), shareMessage + getPackageName());
                break;
            // Both ids fall through to the same return-to-main path as onBackPressed.
            case R.id.imageBack:
            case R.id.imageHome:
                Intent intent = new Intent(PreviewVideoActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        Intent intent = getIntent();
        if (intent != null) {
            // The path comes from the "extra.video.entity" string extra and is played at once.
            videoPath = intent.getStringExtra("extra.video.entity");
            playVideo(videoPath);
        }

        findViewById(R.id.btnShareFace).setOnClickListener(this);
        findViewById(R.id.btnShareInsta).setOnClickListener(this);
        findViewById(R.id.btnShareWhatsApp).setOnClickListener(this);
        findViewById(R.id.btnShareYoutube).setOnClickListener(this);
        findViewById(R.id.btnShareMore).setOnClickListener(this);

        backButton = findViewById(R.id.imageBack);
        backButton.setOnClickListener(this);
        findViewById(R.id.imageHome).setOnClickListener(this);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // The video view exists only after playVideo has run; it is released before
        // super.onDestroy.
        if (videoView != null)
            videoView.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video has its position saved, so a video the user paused stays paused on
        // resume.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved position of 0 counts as nothing saved; resetting to 0 after seeking stops a
        // later resume from jumping back again.
        if (videoView != null && savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
            savedPosition = 0;
        }
    }
}
