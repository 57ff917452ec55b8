/*
 * Turns a list of photo paths into edited square frames, one photo at a time, and saves each one
 * as a JPEG. The path list comes from the launching intent; nextFrame loads each photo into a
 * pannable main image over a blurred copy of itself, with a filter overlay and a border overlay
 * stacked on top. Tabs along the bottom switch a ViewFlipper between tool panels, and four hidden
 * fragments are shown on demand for filter, background, sticker and text. saveContent draws the
 * whole canvas to a bitmap and writes it in the background, then either loads the next photo or,
 * after the last one, opens DurationActivity. Decoding and file writes go through prepareExport,
 * whose onPrepared does the heavy work before onFinished updates the views.
 */
package com.QuariDex.VideoMakerFrame.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuariDex.VideoMakerFrame.BaseActivity;
import com.QuariDex.PhotoEditorMakerMovie3D.DurationActivity;
import com.QuariDex.VideoMakerFrame.R;
import com.QuariDex.VideoMakerFrame.callback.ExportCallback;
import com.QuariDex.VideoMakerFrame.system.ScreenInfo;
import com.QuariDex.VideoMakerFrame.ui.adapter.ThemeAdapter;
import com.QuariDex.PhotoEditorMakerMovie3D.ui.edit.StickerFragment;
import com.QuariDex.PhotoEditorMakerMovie3D.ui.edit.entity.ItemView;
import com.QuariDex.PhotoEditorMakerMovie3D.ui.widget.StickerViewEdit;
import com.QuariDex.PhotoEditorMakerMovie3D.util.BitmapUtil;
import com.QuariDex.VideoMakerFrame.utils.BackgroundInitializer;
import com.QuariDex.VideoMakerFrame.utils.AppLog;
import com.QuariDex.PhotoEditorMakerMovie3D.util.Util;
import com.QuariDex.PhotoEditorMakerMovie3D.widget.CropperImageView;
import com.QuariDex.PhotoEditorMakerMovie3D.widget.CropperView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.wonderkiln.blurkit.BlurKit;

import java.util.ArrayList;

public class EditorActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = EditorActivity.class.getSimpleName();
    /**
     * Number of bottom tabs; it sizes viewMenuBottomList, so its indexes 0 to 6 are the only valid
     * positions for setTabMenuBottom besides -1.
     */
    public static final int TAB_SIZE = 7;

    ImageView imageBack;
    private RelativeLayout mContentRootView;
    private RelativeLayout mContentMainAll;
    private LinearLayout llSave;
    private ImageView mBorderImage;
    private ImageView mFilterImage;

    private StickerFragment stickerFragment;
    /**
     * The one sticker or text view in edit mode, or null before any is added; setCurrentEdit keeps
     * at most one view in edit mode by clearing this one first.
     */
    private StickerViewEdit mCurrentView;
    private TextFragment textFragment;
    private ViewFlipper mViewFlipperEditor;
    private BackgroundFragment backgroundFragment;
    private FilterFragment filterFragment;
    private RecyclerView recyclerView_Border;

    /**
     * Built lazily on the first setTabMenuBottom call; the order of its entries matches the tab
     * indexes used in onClick.
     */
    private View[] viewMenuBottomList;
    CropperView imgMain;
    /**
     * bitmapMain is the resized photo shown in imgMain and changed by rotate and flip;
     * bitmapForBlur is a separate bitmap that BlurKit blurs in place for the background.
     */
    private Bitmap bitmapMain, bitmapForBlur;
    int[] iconBorderlist;

    private SeekBar mSbBlur;
    private ImageView ivBackgroundBlur;
    private TextView mTvCountFrame;

    /**
     * Paths from the "photo_id_list" intent extra; indexFrame walks through it once, front to
     * back.
     */
    private ArrayList<String> listPathFrames;
    private String filePathNew = "";
    private String filePathSave = "";
    /**
     * After nextFrame runs this is the 1-based number of the photo on screen, so indexFrame - 1 is
     * its index in listPathFrames.
     */
    private int indexFrame = 0;

    AdView mAdView;

    /**
     * initUI must run before initEditor, because getData immediately calls nextFrame and
     * addBackground, which use the counter text, root layout, blur image and slider looked up in
     * initUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        MobileAds.initialize(this, getResources().getString(R.string.ADMOB_APP_ID));
        imgMain = findViewById(R.id.img_main);
        imgMain.fitToCenter();

        // Showing the grid only while a pan or zoom is in progress keeps it out of the saved
        // frame; a gesture start also takes the current sticker out of edit mode so its handles do
        // not stay visible.
        imgMain.getImageView().setGestureCallback(new CropperImageView.GestureCallback() {
            @Override
            public void onGestureCompleted() {
                imgMain.getGridView().setShowGrid(false);
            }

            @Override
            public void onGestureStarted() {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                imgMain.getGridView().setShowGrid(true);
            }
        });

        initUI();
        initEditor();


        // admob
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("admobtest", "Ads Load");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("admobtest", "Failed To Load");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("admobtest", "Opened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("admobtest", "LeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.d("admobtest", "Closed");
            }
        });
    }

    /**
     * Sizing rlMainALl to screen width in both directions makes the canvas square, and the
     * overlays and saved bitmap are built to match that size.
     */
    public void initUI() {
        llSave = findViewById(R.id.llSave);
        llSave.setOnClickListener(this);
        mTvCountFrame = findViewById(R.id.tv_frame_count);
        imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);

        // frame
        mContentMainAll = findViewById(R.id.rlMainALl);
        mContentMainAll.getLayoutParams().width = ScreenInfo.screenWidth;
        mContentMainAll.getLayoutParams().height = ScreenInfo.screenWidth;
        mContentRootView = findViewById(R.id.rlMain);

        mViewFlipperEditor = findViewById(R.id.view_flipper_editor);
        // Child 7 is the tools panel, the same one the iv_tools tab opens, so the editor starts
        // with rotate, flip and crop controls visible.
        mViewFlipperEditor.setDisplayedChild(7);

        recyclerView_Border = findViewById(R.id.recyclerView_Border);
        ivBackgroundBlur = findViewById(R.id.ivBackgroundBlur);
        mSbBlur = findViewById(R.id.sb_blur);
    }

    /**
     * getData runs first and starts loading the first photo; the fragments and border list are set
     * up afterward, while that load is still in progress in the background.
     */
    private void initEditor() {
        getData();

        // background
        initBackgroundUI();

        // Filter
        initFilterUI();

        // border
        addBorder();

        // stickerImage
        initEmojiUI();

        // Text
        initAddTextUI();
    }

    /**
     * Child 0 counts as "no panel open": onBackPressed checks for it to decide between closing a
     * panel and asking to exit.
     */
    public void clearViewFlipper() {
        mViewFlipperEditor.setDisplayedChild(0);
        setTabMenuBottom(-1);
    }

    /**
     * Resets every tab to the strip color, then marks only the selected one; passing -1 leaves all
     * tabs unmarked. Any position above 6 throws ArrayIndexOutOfBoundsException.
     */
    private void setTabMenuBottom(int position) {
        if (viewMenuBottomList == null) {
            viewMenuBottomList = new View[TAB_SIZE];
            viewMenuBottomList[0] = findViewById(R.id.iv_blur);
            viewMenuBottomList[1] = findViewById(R.id.iv_filter);
            viewMenuBottomList[2] = findViewById(R.id.iv_background);
            viewMenuBottomList[3] = findViewById(R.id.iv_border);
            viewMenuBottomList[4] = findViewById(R.id.iv_emoji);
            viewMenuBottomList[5] = findViewById(R.id.iv_addtext);
            viewMenuBottomList[6] = findViewById(R.id.iv_tools);
        }
        for (int i = 0; i < viewMenuBottomList.length; i++) {
            viewMenuBottomList[i].setBackgroundResource(R.color.bottomstrip);
        }

        if (position >= 0) {
            viewMenuBottomList[position].setBackgroundResource(R.color.colorPrimaryDark);
        }
    }

    /**
     * A missing intent or missing extra calls finish(), but finish() does not return from this
     * method, so the rest of initEditor still runs afterward.
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            listPathFrames = (ArrayList<String>) intent.getSerializableExtra("photo_id_list");
            if (listPathFrames == null) {
                finish();
            } else {
                nextFrame();
            }
        } else {
            finish();
        }
    }

    /**
     * Shows the photo at indexFrame, then advances the counter. With three paths the first call
     * loads index 0 and shows "1/3"; after the last photo indexFrame equals the list size, which
     * saveContent checks. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    private void nextFrame() {
        filePathNew = listPathFrames.get(indexFrame);
        AppLog.debug(TAG, indexFrame + ". filePathNew: " + filePathNew);

        // The filter overlay is null on the first call because addBackground creates it afterward;
        // on later photos it is cleared so one photo's filter does not carry over to the next.
        if (mFilterImage != null) {
            mFilterImage.setImageResource(R.drawable.blank_bg);
        }
        if (filePathNew != null) {
            addBackground(filePathNew);
        }

        // The counter advances even when the path is null and nothing is loaded.
        indexFrame++;
        mTvCountFrame.setText(indexFrame + "/" + listPathFrames.size());
    }

    private String sourcePath; // reloaded for each blur
    /**
     * Shows the progress bar, decodes and scales the photo in onPrepared, and puts it into imgMain
     * and the blur background in onFinished.
     */
    private void addBackground(String path) {
        sourcePath = path;
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        prepareExport(new ExportCallback() {
            @Override
            public void onPrepared(boolean withFrame) {
                // BitmapFactory.decodeFile returns null for a path it cannot decode, and the
                // getWidth call below then throws.
                bitmapMain = BitmapFactory.decodeFile(path);

                int wb = bitmapMain.getWidth();
                int hb = bitmapMain.getHeight();

                int width_new = 0;
                int height_new = 0;

                // The longer side becomes maxSide and the shorter one is scaled by the same ratio
                // with integer division: a 4000x3000 photo becomes 1028x771 (3000*1028/4000), and
                // a 3000x4000 photo becomes 771x1028.
                int maxSide = 1028;
                if (wb >= hb) {
                    width_new = maxSide;
                    height_new = bitmapMain.getHeight() * maxSide / bitmapMain.getWidth();
                } else {
                    height_new = maxSide;
                    width_new = bitmapMain.getWidth() * maxSide / bitmapMain.getHeight();
                }
                // getResizedBitmap takes height before width here, which matches the order
                // height_new, width_new.
                bitmapMain = BitmapUtil.getResizedBitmap(bitmapMain, height_new, width_new);

                // bitmapForBlur is a copy, because the first blur in initBlur works on its pixels
                // in place; initBlur then replaces it with a fresh resample.
                bitmapForBlur = bitmapMain.copy(bitmapMain.getConfig(), true);
            }

            @Override
            public void onFinished() {
                // Both views first get the sharp bitmapMain; initBlur then replaces the background
                // with the blurred version.
                imgMain.setImageBitmap(bitmapMain);
                ivBackgroundBlur.setImageBitmap(bitmapMain);
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                // blur image
                mSbBlur.setMax(25);
                mSbBlur.setProgress(25);

                // initBlur blurs the copy at radius 1, then reloads it and calls updateBlur(25),
                // so the background ends up blurred at 25, the same as the slider.
                initBlur(1);

                // A new listener replaces the previous one for each photo; the blur is only
                // applied when the user lets go of the slider, not on each change.
                mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (seekBar.getId() == R.id.sb_blur) {
                            int p = seekBar.getProgress();
                            // A slider value of 0 is passed on as 1, so every blur call gets a
                            // radius of at least 1.
                            if (p > 0) {
                                updateBlur(p);
                            } else {
                                updateBlur(1);
                            }
                        }
                    }
                });

            }

        });
        // These run right away, not after the background task, and only for the first photo: the
        // two overlays are reused for every photo, so nextFrame's filter reset and the border
        // list's "none" act on the ones shown. The filter overlay is added before the border
        // overlay, so borders draw above filters. Both are square at screen width to match the
        // canvas.
        if (mFilterImage == null) {
            mFilterImage = Util.createImageView(this, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenWidth);
            mContentRootView.addView(mFilterImage);
            mBorderImage = Util.createImageView(this, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenWidth);
            mContentRootView.addView(mBorderImage);
        }
    }

    // blur image
    public void initBlur(int progress) {
        // The first blur runs on the 1028-side copy made in onPrepared, but every later
        // bitmapForBlur comes from resampleImage at screen width, so later blurs work on that
        // size.
        BlurKit.getInstance().blur(bitmapForBlur, progress);
        ivBackgroundBlur.setImageBitmap(bitmapForBlur);
        bitmapForBlur = BitmapUtil.resampleImage(sourcePath, ScreenInfo.screenWidth);
        updateBlur(25);
    }

    /**
     * Blurs the current copy, shows it, and then reloads an unblurred copy from sourcePath.
     * Each slider change therefore starts from the original image and the blurs do not build on
     * each other.
     */
    private void updateBlur(int progress) {
        BlurKit.getInstance().blur(bitmapForBlur, progress);
        ivBackgroundBlur.setImageBitmap(bitmapForBlur);
        bitmapForBlur = BitmapUtil.resampleImage(sourcePath, ScreenInfo.screenWidth);
    }

    /**
     * Index 0 in iconBorderlist is the "none" icon, and indexes from 1 are border drawables; the
     * adapter reports the tapped position, which is used directly as an index into this array.
     */
    private void addBorder() {
        // List border
        iconBorderlist = new int[]{
                R.drawable.icon_none,
                R.drawable.border_1,
                R.drawable.border_2,
                R.drawable.border_27,
                R.drawable.border_28,
                R.drawable.border_3,
                R.drawable.border_9,
                R.drawable.border_15,
                R.drawable.border_21,
                R.drawable.border_29,
                R.drawable.border_4,
                R.drawable.border_10,
                R.drawable.border_16,
                R.drawable.border_22,
                R.drawable.border_30,
                R.drawable.border_5,
                R.drawable.border_11,
                R.drawable.border_17,
                R.drawable.border_23,
                R.drawable.border_31,
                R.drawable.border_6,
                R.drawable.border_12,
                R.drawable.border_18,
                R.drawable.border_24,
                R.drawable.border_32,
                R.drawable.border_7,
                R.drawable.border_13,
                R.drawable.border_19,
                R.drawable.border_25,
                R.drawable.border_33,
                R.drawable.border_8,
                R.drawable.border_14,
                R.drawable.border_20,
                R.drawable.border_26,
                R.drawable.border_34,

        };


        // Initializing the RecyclerView
        // RecyclerView_Border
        LinearLayoutManager layoutManager_Border = new LinearLayoutManager(this);
        layoutManager_Border.setOrientation(LinearLayoutManager.HORIZONTAL);
        int strip = getResources().getColor(R.color.bottomstripup);
        int primary = getResources().getColor(R.color.colorPrimaryDark);
        ThemeAdapter borderAdapter = new ThemeAdapter(EditorActivity.this, iconBorderlist, new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int newIndex) {
                AppLog.debug(TAG, "---- filter >> index: " + newIndex);
                // A positive index loads that drawable with Glide and shows it on the border
                // overlay when it is ready; index 0 clears the overlay; a negative index changes
                // nothing.
                if (newIndex > 0) {
                    Glide.with(EditorActivity.this).asBitmap().load(iconBorderlist[newIndex]).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mBorderImage.setImageBitmap(resource);
                        }
                    });
                } else if (newIndex == 0) {
                    mBorderImage.setImageResource(android.R.color.transparent);
                }
            }
        }, strip, primary, false, true);
        recyclerView_Border.setLayoutManager(layoutManager_Border);
        recyclerView_Border.setAdapter(borderAdapter);
        recyclerView_Border.setItemAnimator(new DefaultItemAnimator());
        // end RecyclerView_Border
    }

    /**
     * The fragment is added already hidden under the tag "background"; changeBackgroundState looks
     * it up again by that tag, so the two strings must match.
     */
    public void initBackgroundUI() {
        backgroundFragment = new BackgroundFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_background, backgroundFragment, "background");
        transaction.hide(backgroundFragment);
        transaction.commit();
    }

    /**
     * Only calls show() when the fragment reports it is hidden, so tapping the tab again while the
     * panel is open does nothing. The same pattern is used for the filter, sticker and text
     * fragments below.
     */
    public void changeBackgroundState() {
        boolean isShowing = backgroundFragment.getShowFragment();
        if (!isShowing) {
            backgroundFragment = (BackgroundFragment) getSupportFragmentManager().findFragmentByTag("background");
            backgroundFragment.show();
        }
    }

    /**
     * Added hidden under the tag "Filter", which changeFilterState uses for its lookup.
     */
    public void initFilterUI() {
        filterFragment = new FilterFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_filter, filterFragment, "Filter");
        transaction.hide(filterFragment);
        transaction.commit();
    }

    public void changeFilterState() {
        boolean isShowing = filterFragment.getShowFragment();
        if (!isShowing) {
            filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag("Filter");
            filterFragment.show();
        }
    }

    /**
     * Added hidden under the tag "Emoji", which changeStickerState uses for its lookup.
     */
    public void initEmojiUI() {
        stickerFragment = new StickerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_emoji, stickerFragment, "Emoji");
        transaction.hide(stickerFragment);
        transaction.commit();
    }

    public void changeStickerState() {
        boolean isShowing = stickerFragment.getShowFragment();
        if (!isShowing) {
            stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("Emoji");
            stickerFragment.show();
        }
    }

    /**
     * Added hidden under the tag "Text", which changeAddTextState uses for its lookup.
     */
    public void initAddTextUI() {
        textFragment = new TextFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_text, textFragment, "Text");
        transaction.hide(textFragment);
        transaction.commit();
    }

    public void changeAddTextState() {
        boolean isShowing = textFragment.getShowFragment();
        if (!isShowing) {
            textFragment = (TextFragment) getSupportFragmentManager().findFragmentByTag("Text");
            textFragment.show();
        }
    }


    /**
     * Each sticker fills mContentRootView and is added above the earlier children, so newer
     * stickers draw over older ones and over the filter and border overlays. If anything here
     * throws, the error is only logged and the sticker may be missing.
     */
    public void addStickerView(final int resourceId) {
        final StickerViewEdit stickerView = new StickerViewEdit(this);
        try {
            stickerView.setImageResource(resourceId);
            stickerView.setOperationListener(new StickerViewEdit.OperationListener() {
                @Override
                public void onDeleteClick() {
                    mContentRootView.removeView(stickerView);
                }

                @Override
                public void onEdit(StickerViewEdit stickerViewEdit) {
                    // mCurrentView is never null at this point, because setCurrentEdit assigned it
                    // when this sticker was added.
                    mCurrentView.setInEdit(false);
                    mCurrentView = stickerViewEdit;
                    mCurrentView.setInEdit(true);
                }

                @Override
                public void onTop(StickerViewEdit stickerViewEdit) {}
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mContentRootView.addView(stickerView, layoutParams);
            // A new sticker becomes the one in edit mode at once, and whichever sticker was
            // selected before loses its handles.
            setCurrentEdit(stickerView);
        } catch (Exception e) {
            AppLog.debug(TAG, "-- error resize bitmap  in addStickerView function");
        }
    }

    private void setCurrentEdit(StickerViewEdit stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        mCurrentView.setInEdit(true);
    }

    /**
     * Empty text does nothing. Otherwise the EditText is drawn as it currently looks into a bitmap
     * of its own size, and that bitmap becomes a sticker.
     */
    public void addStickerText(final EditText editText) {
        String stringTxt = editText.getText().toString();
        if (stringTxt.length() != 0) {
            // add the text as a sticker
            editText.setBackgroundColor(getResources().getColor(R.color.app_tranparent));
            editText.setCursorVisible(false);
            editText.setSelectAllOnFocus(false);
            editText.setError(null);
            editText.setSelected(false);
            editText.clearComposingText();
            // Bitmap.createBitmap throws IllegalArgumentException if the EditText has not been
            // laid out and its width or height is 0.
            final Bitmap bitmap = Bitmap.createBitmap(editText.getWidth(), editText.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            editText.layout(0, 0, editText.getWidth(), editText.getHeight());
            editText.draw(canvas);

            // add the rendered text as a sticker
            final StickerViewEdit stickerView = new StickerViewEdit(this, false);
            stickerView.setBitmap(BitmapUtil.alphaBitmap(bitmap, 1), Util.getStatusBarHeight(this));
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mContentRootView.addView(stickerView, layoutParams);
            // ItemView keeps the sticker view together with its bitmap; the delete and
            // bring-to-top callbacks use its view.
            final ItemView itemView = new ItemView(stickerView, bitmap);
            setCurrentEdit(stickerView);

            stickerView.setOperationListener(new StickerViewEdit.OperationListener() {
                @Override
                public void onDeleteClick() {
                    mContentRootView.removeView(itemView.view);
                }

                @Override
                public void onEdit(StickerViewEdit stickerViewEdit) {
                    mCurrentView.setInEdit(false);
                    mCurrentView = stickerViewEdit;
                    mCurrentView.setInEdit(true);
                }

                @Override
                public void onTop(StickerViewEdit stickerViewEdit) {
                    // Removing the view and adding it back makes it the last child, so it draws
                    // above every other sticker and overlay. The layout params from creation are
                    // reused.
                    mContentRootView.removeView(itemView.view);
                    mContentRootView.addView(stickerViewEdit, layoutParams);
                }
            });
        }
    }

    /**
     * -1 puts the unblurred photo back behind the main image, which undoes the blur; any other
     * value loads that drawable with Glide. The slider position does not change either way.
     */
    public void updateBackground(final int resourceId) {
        if (resourceId == -1) {
            ivBackgroundBlur.setImageBitmap(bitmapMain);
        } else {
            Glide.with(this).asBitmap().load(resourceId).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivBackgroundBlur.setImageBitmap(resource);
                }
            });
        }
    }

    public void updateFilter(final int resourceId) {
        // The filter is a drawable laid over the whole canvas at 20% opacity, not a change to the
        // photo's pixels; nextFrame clears it again with blank_bg.
        Glide.with(this).asBitmap().load(resourceId).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mFilterImage.setImageBitmap(resource);
                mFilterImage.setAlpha( 0.2f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab indexes 0 to 6 go with flipper children 1 to 7, and child 0 is left for the closed
        // state; the filter, background, emoji and text tabs also show their fragment.
        switch (v.getId()) {
            case R.id.iv_blur:
                setTabMenuBottom(0);
                mViewFlipperEditor.setDisplayedChild(1);
                break;

            case R.id.iv_filter:
                setTabMenuBottom(1);
                mViewFlipperEditor.setDisplayedChild(2);
                changeFilterState();
                break;

            case R.id.iv_background:
                setTabMenuBottom(2);
                mViewFlipperEditor.setDisplayedChild(3);
                changeBackgroundState();
                break;

            case R.id.iv_border:
                setTabMenuBottom(3);
                mViewFlipperEditor.setDisplayedChild(4);
                break;

            case R.id.iv_emoji:
                setTabMenuBottom(4);
                mViewFlipperEditor.setDisplayedChild(5);
                changeStickerState();
                break;

            case R.id.iv_addtext:
                setTabMenuBottom(5);
                mViewFlipperEditor.setDisplayedChild(6);
                changeAddTextState();
                break;

            case R.id.iv_tools:
                setTabMenuBottom(6);
                mViewFlipperEditor.setDisplayedChild(7);
                break;

            case R.id.llSave:
                saveContent();
                break;

            case R.id.imageBack:
                onBackPressed();
                break;

            case R.id.imageRotateRight:
                rotateRImage();
                break;

            case R.id.imageRotateLeft:
                rotateLImage();
                break;

            case R.id.imageFlipV:
                flipVImage();
                break;

            case R.id.imageFlipH:
                flipHImage();
                break;

            case R.id.imageScreenIn:
                fillCrop();
                break;

            case R.id.imageScreenExit:
                insideCrop();
                break;
        }
    }

    private void fillCrop() {
        imgMain.cropToCenter();
    }

    private void insideCrop() {
        imgMain.fitToCenter();
    }

    /**
     * Rotation and flips only replace bitmapMain and the main image; the blurred background keeps
     * the photo's original orientation. The null check covers taps made before the first photo has
     * finished decoding.
     */
    private void rotateRImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.rotateBitmap(bitmapMain, 90f);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    private void rotateLImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.rotateBitmap(bitmapMain, -90f);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    private void flipVImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.flipVBitmap(bitmapMain);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    private void flipHImage() {
        if (bitmapMain != null) {
            bitmapMain = BitmapUtil.flipHBitmap(bitmapMain);
            imgMain.setImageBitmap(bitmapMain);
        }
    }

    /**
     * Draws the whole canvas, including stickers, text, filter and border, to a bitmap, saves it,
     * then moves to the next photo or ends the list.
     */
    private void saveContent() {
        showLoading();

        // indexFrame - 1 is the zero-based position of the photo on screen, so the second photo is
        // saved as ".1.jpg" in the slide directory. Saving again before the next photo loads
        // writes to the same name.
        filePathSave = BackgroundInitializer.getSlideDir() + "/." + (indexFrame - 1) + ".jpg";
        AppLog.debug(TAG, "filePathSave: " + filePathSave);
        // Takes the selected sticker out of edit mode so its frame and handles are not drawn into
        // the saved image.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        // The width comes from mContentRootView and the height from mContentMainAll. Both sit
        // inside the square canvas. The views are drawn here on the UI thread; only the file is
        // written in the background.
        Bitmap bitmap = Bitmap.createBitmap(mContentRootView.getWidth(), mContentMainAll.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mContentMainAll.draw(canvas);
        prepareExport(new ExportCallback() {
            @Override
            public void onPrepared(boolean withFrame) {
                // saveBitmapToLocal's return value replaces filePathSave, and onFinished passes
                // that returned path to updateMedia.
                filePathSave = BitmapUtil.saveBitmapToLocal(filePathSave, bitmap);
            }

            @Override
            public void onFinished() {
                // notify have new photo
                updateMedia(filePathSave);
                dismissLoading();


                // indexFrame equals the list size only after the last photo has been shown, so
                // this is where the list ends; for any other photo nextFrame loads the following
                // path. Stickers, text and the border stay in mContentRootView, because nextFrame
                // only clears the filter overlay.
                if (indexFrame == listPathFrames.size()) {
                    // all frames edited: go to the duration screen
                    Intent intent = new Intent(EditorActivity.this, DurationActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    nextFrame();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With a panel open, back only closes it and clears the tab marks; the exit prompt appears
        // only when child 0 is already showing.
        if (mViewFlipperEditor.getDisplayedChild() != 0) {
            clearViewFlipper();
        } else {
            // The dialog cannot be dismissed by tapping outside it or by pressing back, so the
            // user must choose Yes or No; Yes closes the editor without saving the current photo.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Add the buttons
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'Yes' Button
                            dialog.dismiss();
                            EditorActivity.this.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'No' Button
                            dialog.cancel();
                        }
                    });
            //Creating dialog box
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
