/*
 * Lists music materials with name, cover and formatted length, and previews tracks through the
 * adapter's single MediaPlayer. Tapping a row's container moves playingPosition and redraws the
 * affected rows. The bind of the playing row loads that row's URI, starts playback once the player
 * is prepared, and records the row's item as currentMusic. Callers read the player, the current
 * item and playStatus through the getters. Taps on a row's play button go to the
 * OnItemCheckListener with the row position.
 */
package com.solvivo.app.doufang.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.doufang.R;
import com.solvivo.app.doufang.entity.MaterialInfo;
import com.solvivo.app.doufang.utils.DisplayUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.app.doufang.utils.TimeFormatter;
import com.solvivo.app.doufang.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

/**
 * One shared MediaPlayer plays the row at playingPosition (-1 means none). Binding that row starts
 * playback, while binding any other row stops the player only when no row is playing.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {

    Context context;
    private List<MaterialInfo> musicList;
    OnItemCheckListener listener;
    /**
     * Adapter position of the row being played, or -1. Bind compares every row against it.
     */
    int playingPosition = -1;
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Replaced during the bind of the playing row. Until then it is an empty MaterialInfo.
     */
    MaterialInfo currentMusic = new MaterialInfo();
    /**
     * Set to 0 on every bind, whether the row is playing or not, and to 1 once the player reports
     * completion.
     */
    int playStatus = 0;

    public MusicListAdapter(Context context, List<MaterialInfo> musicList) {
        this.context = context;
        this.musicList = musicList;
    }


    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Only the list is swapped. playingPosition is kept, so it now names the same index in the new
     * list.
     */
    public void updateMusicList(List<MaterialInfo> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public MaterialInfo getCurrentMusic() {
        return currentMusic;
    }

    public int getPlayStatus() {
        return playStatus;
    }


    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.df_musicitem, parent, false);
        MusicHolder holder = new MusicHolder(this, layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, final int position) {
        holder.bind(position, musicList.get(position));
        // This replaces the holder's own click listener on the button, so button taps report the
        // bound position to the OnItemCheckListener instead.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChecked(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private TextView nameText;
        private ImageView coverImage;
        private TextView timeText;
        Button playButton;
        private ImageView playIcon;
        private Uri materialUri;
        final MusicListAdapter adapter;

        MusicHolder(MusicListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            container = (LinearLayout) itemView.findViewById(R.id.ll_music);
            nameText = (TextView) itemView.findViewById(R.id.tv_music);
            timeText = (TextView) itemView.findViewById(R.id.tv_musictime);
            playButton = (Button) itemView.findViewById(R.id.bt_play);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_music);
            container.setOnClickListener(this);
            playButton.setOnClickListener(this);
        }

        void bind(int position, MaterialInfo musicInfo) {
            nameText.setText(musicInfo.getName());
            ImageLoader2.loadImage(adapter.context, musicInfo.getCoverpicpath(), coverImage);
            // Kept per holder, so the bind of the playing row loads the URI of that row's own
            // item.
            materialUri = Uri.parse(musicInfo.getMaterialpath());
            String timeString = TimeFormatter.formatMinutesSeconds(musicInfo.getTimelen());
            timeText.setText(timeString);
            if (position == playingPosition) {
                currentMusic = musicInfo;
                playButton.setVisibility(View.VISIBLE);
                playIcon.setImageResource(R.drawable.df_bt_pause);
                try {
                    playStatus = 0;
                    // reset returns the player to its idle state, which setDataSource needs
                    // whether the player was playing, stopped or new.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(context, materialUri);
                    // Prepares asynchronously and starts from the prepared callback, so bind
                    // returns before playback begins.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer player) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playStatus = 1;
                        }
                    });

                } catch (IOException e) {
                    // If the source cannot be set, this row falls back to its not-playing look and
                    // playingPosition is cleared. No other rows are redrawn.
                    e.printStackTrace();
                    playingPosition = -1;
                    playButton.setVisibility(View.GONE);
                    playIcon.setImageResource(R.drawable.df_bt_play);
                }
            } else {
                // Binding a non-playing row calls stop only when no row is playing.
                playStatus = 0;
                playButton.setVisibility(View.GONE);
                playIcon.setImageResource(R.drawable.df_bt_play);
                if (playingPosition == -1) {
                    mediaPlayer.stop();
                }
            }
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.ll_music) {
                // A result of -1 from the network check means no connection. The tap then only
                // shows a toast and leaves the playback state unchanged.
                if (DisplayUtils.getNetworkType2(context) == -1) {
                    ToastUtils.showToast(context, "网络不可用");
                }else {
                    // Tapping the playing row stops it. Tapping another row moves playingPosition,
                    // and redrawing both rows makes bind reset the player onto the new one.
                    if (playingPosition == getAdapterPosition()) {
                        playingPosition = -1;
                        mediaPlayer.stop();
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        // Example: row 2 is playing and row 5 is tapped. temp keeps 2 and
                        // playingPosition becomes 5. Redrawing row 2 shows the play icon without
                        // stopping the player, and redrawing row 5 resets the player onto row 5's
                        // track.
                        int temp = playingPosition;
                        playingPosition = getAdapterPosition();
                        notifyItemChanged(temp);
                        notifyItemChanged(playingPosition);
                    }
                }
            }
        }
    }
}
