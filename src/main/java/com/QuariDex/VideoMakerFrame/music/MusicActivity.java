/*
 * Shows a list of songs from SongLoader and plays the chosen one through the MusicPlayer
 * singleton, with a bottom bar that mirrors the player's current song and play state. The songs
 * field is shared between the loader callback, which replaces it, and MusicListAdapter, which
 * reads it on every bind. initViews must run before loadSongs, because the callback uses the
 * adapter and the bottom-bar views. The pausedByScreen flag links onPause, onResume and onDestroy
 * so that only playback this screen paused is resumed or released. Apply returns RESULT_OK and
 * back returns RESULT_CANCELED, neither with extras.
 */
package com.QuariDex.VideoMakerFrame.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.QuariDex.VideoMakerFrame.BaseActivity;
import com.QuariDex.VideoMakerFrame.R;
import com.QuariDex.VideoMakerFrame.model.Song;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class MusicActivity extends BaseActivity implements View.OnClickListener {

    private ListView songList;
    private MusicListAdapter adapter;
    private ImageView albumArtView;
    private TextView songNameText;
    private TextView artistNameText;
    private PlayPauseView playPauseView;
    private Button applyButton;
    ImageView backButton;
    /**
     * Replaced as a whole by the loader callback; the adapter reads it directly, so
     * notifyDataSetChanged must follow any replacement.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    // Set while onPause holds the song that was playing.
    private boolean pausedByScreen;

    /**
     * Branches on the player's live state, not the icon's, so the icon is corrected to match the
     * player; callers must ensure a current song exists.
     */
    private void togglePlayback() {
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause(MusicPlayer.getInstance().getCurrentSong());
            playPauseView.animateToPlay();
        } else {
            MusicPlayer.getInstance().play(MusicPlayer.getInstance().getCurrentSong());
            playPauseView.animateToPause();
        }
    }

    /**
     * The callback goes in through a static setter on SongLoader and is registered before load is
     * started; when it fires it swaps the list, refreshes the rows and syncs the bottom bar.
     */
    private void loadSongs() {
        final SongLoader loader = SongLoader.getInstance();
        SongLoader.setCallback(new SongLoader.SongLoadCallback() {
            @Override
            public void onSongsLoaded(ArrayList<Song> songs) {
                MusicActivity.this.songs = songs;
                adapter.notifyDataSetChanged();
                syncBottomBar();
            }
        });
        loader.load(this, -1, SongLoader.SongSource.All, "");
    }

    /**
     * Wires the list, the bottom-bar views and the three click targets, all routed to this
     * activity's onClick.
     */
    private void initViews() {
        songList = findViewById(R.id.listSongs);
        adapter = new MusicListAdapter(this);
        songList.setAdapter(adapter);
        songNameText = findViewById(R.id.txt_playesongname);
        artistNameText = findViewById(R.id.txt_songartistname);
        albumArtView = findViewById(R.id.img_bottom_slideone);
        playPauseView = findViewById(R.id.bottombar_play);
        playPauseView.setOnClickListener(this);

        applyButton = findViewById(R.id.btnApply);
        applyButton.setOnClickListener(this);
        backButton = findViewById(R.id.imageback);
        backButton.setOnClickListener(this);
    }

    /**
     * Does nothing when the player has no current song, leaving the bar as the layout defines it.
     */
    private void syncBottomBar() {
        Song currentSong = MusicPlayer.getInstance().getCurrentSong();
        if (currentSong != null) {
            if (MusicPlayer.getInstance().isPlaying()) {
                // animateToPause draws the pause bars of a playing song, as togglePlayback does.
                playPauseView.animateToPause();
            } else {
                playPauseView.animateToPlay();
            }
            showSongInfo(currentSong);
        }
    }

    public void showSongInfo(Song song) {
        Glide.with(this)
                .load("content://media/external/audio/media/" + song.getId() + "/albumart")
                .apply(new RequestOptions().error(R.drawable.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(albumArtView);
        songNameText.setText(song.getTitle());
        artistNameText.setText(song.getArtist());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bottombar_play:
                // Taps are ignored with no current song, since togglePlayback would pass null to
                // the player.
                if (MusicPlayer.getInstance().getCurrentSong() != null) {
                    togglePlayback();
                }
                break;


            case R.id.btnApply:
                Intent i = new Intent();
                // The player is released only if it is playing; a paused player is left as it is.
                if (MusicPlayer.getInstance().isPlaying()) {
                    MusicPlayer.getInstance().release(this, true, true);
                }
                setResult(RESULT_OK, i);
                finish();
                break;

            case R.id.imageback:
                // Leaving without applying keeps the player as is; onDestroy decides whether to
                // release it.
                Intent back = new Intent();
                setResult(RESULT_CANCELED, back);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_audio);
        initViews();
        loadSongs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a playing player, or one that onPause paused, is released when the activity is
        // destroyed.
        if (MusicPlayer.getInstance().isPlaying() || pausedByScreen) {
            MusicPlayer.getInstance().release(this, true, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the current song while the screen is away; onResume plays it again.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause(MusicPlayer.getInstance().getCurrentSong());
            playPauseView.animateToPlay();
            pausedByScreen = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedByScreen) {
            // Cleared before playing so that a repeated onResume does not restart playback.
            pausedByScreen = false;
            MusicPlayer.getInstance().play(MusicPlayer.getInstance().getCurrentSong());
            playPauseView.animateToPause();
        }
    }

    /**
     * Inner class so rows can read the activity's songs list and reach showSongInfo and
     * playPauseView.
     */
    public class MusicListAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater inflater;

        public MusicListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
            return songs != null ? songs.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SongRowViewHolder holder = null;

            // Standard view-holder reuse: lookups happen once per inflated row, recycled rows get
            // their holder back from the tag.
            if (convertView == null) {
                holder = new SongRowViewHolder();

                convertView = inflater.inflate(R.layout.item_audio, null);

                holder.row = convertView.findViewById(R.id.inflate_allsong_row);
                holder.titleText = convertView.findViewById(R.id.inflate_allsong_textsongname);
                holder.artistText = convertView.findViewById(R.id.inflate_allsong_textsongArtisName_duration);
                holder.thumb = convertView.findViewById(R.id.inflate_allsong_imgSongThumb);
                convertView.setTag(holder);
            } else {
                holder = (SongRowViewHolder) convertView.getTag();
            }
            final Song song = songs.get(position);
            String durationStr = "";
            // Duration is stored as a string; if it is not a whole number durationStr stays empty
            // and the row shows only the artist, otherwise it shows the formatted duration, " | ",
            // then the artist.
            try {
                durationStr = SongLoader.formatDuration(Long.parseLong(song.getDuration()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.artistText.setText((durationStr.isEmpty() ? "" : (durationStr + " | ")) + song.getArtist());
            holder.titleText.setText(song.getTitle());

            Glide.with(context)
                    .load("content://media/external/audio/media/" + song.getId() + "/albumart")
                    .apply(new RequestOptions().error(R.drawable.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumb);
            // A fresh listener is set on each bind, capturing this row's position so recycled rows
            // act on their current song.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Song song = songs.get(position);
                    showSongInfo(song);
                    if (song == null) {
                        return;
                    }
                    // Tapping the current song while paused just resumes it; any other tap starts
                    // the whole list from the tapped song and switches the icon to pause.
                    if (MusicPlayer.getInstance().isCurrentSong(song) && !MusicPlayer.getInstance().isPlaying()) {
                        MusicPlayer.getInstance().play(song);
                    } else {
                        MusicPlayer.getInstance().play(songs, song, SongLoader.SongSource.All.ordinal(), -1);
                        playPauseView.animateToPause();
                    }
                }
            });

            return convertView;
        }

        class SongRowViewHolder {
            LinearLayout row;
            TextView titleText;
            TextView artistText;
            ImageView thumb;
        }
    }
}
