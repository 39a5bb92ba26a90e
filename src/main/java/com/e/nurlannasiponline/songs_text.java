/*
 * Shows the lyrics of one song from the shared MainActivity.songs list and drives the shared
 * static MainActivity.mediaPlayer: play and pause, next and previous, seeking, the shuffle and
 * repeat flags, and a lyrics text size kept in SharedPreferences. A Handler loop started by
 * updateSeekBar copies the player position into the seek bar and elapsed-time label every 500 ms,
 * and keeps a phone-state listener registered that pauses on an incoming call. onStop cancels the
 * loop and the listener through stopHandler, and onRestart starts the loop again. Track changes
 * made outside this screen arrive as broadcasts, and their receivers only redraw the views from
 * MainActivity.indexOfPlayingSong. The seek bar counts whole seconds while the player counts
 * milliseconds, so each setMax and setProgress divides by 1000 and each seek multiplies by 1000.
 */
package com.e.nurlannasiponline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Activity holding no playback state of its own: the player, song list, current index, paused
 * position and shuffle or repeat flags all live in static fields of MainActivity, and every
 * handler here reads or changes them in place.
 */
public class songs_text extends AppCompatActivity {

    ImageView backBtn, playBtn, nextBtn, prevBtn, plusBtn, minusBtn, shuffleBtn, repeatBtn;
    TextView name, text, timeAllText, timeStartText;
    SeekBar seekBar;
    /**
     * Read from the launching intent only once, to pick the song shown on open; after that, each
     * redraw uses MainActivity.indexOfPlayingSong instead.
     */
    int position;
    SharedPreferences sharedPreferences;
    /**
     * Lyrics size in sp. The plus and minus buttons keep it between 14 and 50, while the value
     * read from preferences is used as stored.
     */
    int textSize;
    /**
     * Replaced by a new Handler on each updateSeekBar call; stopHandler clears only the instance
     * held here at that time.
     */
    Handler mHandler;
    /**
     * Created lazily on the first tick of the update loop, so stopHandler can pass this same
     * instance to listen with LISTEN_NONE to unregister it.
     */
    PhoneStateListener phoneStateListener;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs_text);

        // Private preferences file; this class uses only the "text_size" key in it.
        sharedPreferences = getSharedPreferences("erlanseyitonline", Context.MODE_PRIVATE);

        name = findViewById(R.id.songName);
        text = findViewById(R.id.songText);
        backBtn = findViewById(R.id.backButtonImageView);
        playBtn = findViewById(R.id.playButton);
        seekBar = findViewById(R.id.seekBar);
        nextBtn = findViewById(R.id.nextButtonImage);
        prevBtn = findViewById(R.id.prevButtonImage);
        timeAllText = findViewById(R.id.timeAllText);
        timeStartText = findViewById(R.id.timeStartText);
        plusBtn = findViewById(R.id.plusImageView);
        minusBtn = findViewById(R.id.minusImageView2);
        shuffleBtn = findViewById(R.id.shuffleBtn);
        repeatBtn = findViewById(R.id.repeatButton);
        mAdView = findViewById(R.id.adView);




        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The TextView scrolls its own content instead of sitting in a scroll container, so each
        // song change calls scrollTo(0,0) to show the new lyrics from the top.
        text.setMovementMethod(new ScrollingMovementMethod());
        text.scrollTo(0,0);

        // With no saved value the lyrics start at 18 sp.
        textSize = sharedPreferences.getInt("text_size", 18);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);


        // Greys out previous or next according to where indexOfPlayingSong sits in the list.
        changePrevNextBtn();


        // onCreate runs on the UI thread, so runOnUiThread inside updateSeekBar runs the first
        // tick at once, before the seek bar's max is set further down, and later ticks follow
        // every 500 ms.
        updateSeekBar();

        // Progress is in seconds: 215000 ms / 100 = 2150, and at 40 percent 2150 * 40 / 1000
        // gives 86. Dividing before multiplying keeps the product small.
        MainActivity.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                if (MainActivity.mediaPlayer != null) {
                    int mediaDuration = MainActivity.mediaPlayer.getDuration();
                    int amoutToUpdate = (mediaDuration / 100) * percent / 1000;

                    seekBar.setSecondaryProgress(amoutToUpdate);
                }
            }
        });

        // The shuffle and repeat icons mirror the shared flags, so a mode chosen on another screen
        // shows here on open.
        if (MainActivity.isShuffleActive) shuffleBtn.setImageResource(R.drawable.shuffle);
        else shuffleBtn.setImageResource(R.drawable.shuffle_unactive);

        if (MainActivity.isRepeatActive) repeatBtn.setImageResource(R.drawable.repeat_button);
        else repeatBtn.setImageResource(R.drawable.repeat_button_unactive);

        // Shows pause while the player runs and play otherwise.
        if (MainActivity.mediaPlayer.isPlaying())
            playBtn.setImageResource(R.drawable.pause);
        else playBtn.setImageResource(R.drawable.play);

        if (MainActivity.mediaPlayer != null)
            try {
                setAllTimeTextView(MainActivity.mediaPlayer.getDuration() / 1000);
            } catch (Exception e) {
                Toast.makeText(this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
            }

        if (MainActivity.mediaPlayer != null)
            try {
                // Seek bar range in whole seconds, e.g. a 215000 ms track gives a max of 215.
                seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);
            } catch (Exception e) {
                Toast.makeText(this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
            }

        if (MainActivity.songs.size() > 0) {
            try {

                // The extra defaults to 0 when missing; an index past the end of the list throws,
                // and the catch shows the error toast with name and lyrics left unset.
                position = getIntent().getIntExtra("position", 0);


                // Names of 17 characters or more become their first 17 characters plus "...": a
                // 20-character name shows as 17 characters and the dots, and a name of exactly 17
                // keeps all 17 characters plus the dots; shorter names are shown whole.
                if (MainActivity.songs.get(position).name.length() < 17)
                    name.setText(MainActivity.songs.get(position).name);
                else name.setText(MainActivity.songs.get(position).name.substring(0, 17) + "...");


                // song texts store line breaks as "_n"
                text.setText(MainActivity.songs.get(position).text.replaceAll("_n", "\n"));
            } catch (Exception e) {
                Toast.makeText(this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
            }
        }



        // Each tap adds 1 sp up to 50, and the new size is saved with apply, which writes
        // asynchronously, so it is kept for the next time this screen opens.
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textSize < 50) {
                    textSize++;
                    sharedPreferences.edit().putInt("text_size", textSize).apply();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
            }
        });


        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap removes 1 sp down to 14, saved the same way as the plus button.
                if (textSize > 14) {
                    textSize--;
                    sharedPreferences.edit().putInt("text_size", textSize).apply();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
            }
        });

        // Toggles playback. Pausing stops the service and saves the position in ms so resuming can
        // seek back to it. When the player is neither playing nor reported paused by isPaused,
        // neither branch runs, and only the total time and the previous and next buttons are
        // redrawn.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.pause();
                    stopService();
                    MainActivity.lengthOfPausedMusic = MainActivity.mediaPlayer.getCurrentPosition();
                    playBtn.setImageResource(R.drawable.play);
                    seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);
                } else if (MainActivity.isPaused()) {
                    // The seek comes before start so playback resumes at the saved millisecond
                    // position, including a position moved by dragging the seek bar while paused.
                    MainActivity.mediaPlayer.seekTo(MainActivity.lengthOfPausedMusic);
                    MainActivity.mediaPlayer.start();
                    startService();
                    playBtn.setImageResource(R.drawable.pause);
                    seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);
                }

                if (MainActivity.mediaPlayer != null)
                    try {
                        setAllTimeTextView(MainActivity.mediaPlayer.getDuration() / 1000);
                    } catch (Exception e) {
                        Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                    }

                changePrevNextBtn();
            }
        });

        // Moves to the following song, but only with a network connection; otherwise it shows a
        // toast and nothing changes. The playing and paused branches run the same steps and differ
        // only in their entry test, so a paused song also ends up playing after a skip.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetConnected()) {
                    if (MainActivity.songs.size() > 0) {
                        // Skipped on the last index, so pressing next there changes nothing but
                        // the total-time label.
                        if (MainActivity.mediaPlayer.isPlaying() && MainActivity.indexOfPlayingSong != MainActivity.songs.size() - 1) {
                            try {
                                // The old player is stopped and released, and a fresh MediaPlayer
                                // is built for the next song's audioRef; prepare is synchronous,
                                // so the UI thread waits until the source is ready.
                                MainActivity.mediaPlayer.stop();
                                MainActivity.mediaPlayer.release();
                                stopService();
                                MainActivity.mediaPlayer = new MediaPlayer();
                                MainActivity.mediaPlayer.setDataSource(MainActivity.songs.get(MainActivity.indexOfPlayingSong + 1).audioRef);
                                MainActivity.mediaPlayer.prepare();
                                MainActivity.mediaPlayer.start();
                                // The index advances only after start returns, so if setDataSource
                                // or prepare throws, the index still names the old song and the
                                // catch shows the error toast.
                                MainActivity.indexOfPlayingSong++;
                                startService();

                                playBtn.setImageResource(R.drawable.pause);

                                seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);

                                if (MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.length() < 17)
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
                                else
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.substring(0, 17) + "...");

                                text.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).text.replaceAll("_n", "\n"));

                                text.scrollTo(0,0);

                                // Run after the index moves, so reaching the last song greys out
                                // the next button.
                                changePrevNextBtn();
                            } catch (Exception e) {
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                            }
                        } else if (MainActivity.isPaused() && MainActivity.indexOfPlayingSong != MainActivity.songs.size() - 1) {
                            try {
                                MainActivity.mediaPlayer.stop();
                                MainActivity.mediaPlayer.release();
                                stopService();
                                MainActivity.mediaPlayer = new MediaPlayer();
                                MainActivity.mediaPlayer.setDataSource(MainActivity.songs.get(MainActivity.indexOfPlayingSong + 1).audioRef);
                                MainActivity.mediaPlayer.prepare();
                                MainActivity.mediaPlayer.start();
                                MainActivity.indexOfPlayingSong++;
                                startService();

                                playBtn.setImageResource(R.drawable.pause);

                                seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);

                                if (MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.length() < 17)
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
                                else
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.substring(0, 17) + "...");

                                text.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).text.replaceAll("_n", "\n"));

                                text.scrollTo(0,0);

                                changePrevNextBtn();
                            } catch (Exception e) {
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Runs whether or not a skip happened, refreshing the total time from
                        // whatever player is current.
                        if (MainActivity.mediaPlayer != null)
                            try {
                                setAllTimeTextView(MainActivity.mediaPlayer.getDuration() / 1000);
                            } catch (Exception e) {
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                            }
                    }
                } else Toast.makeText(songs_text.this, "Интернетти кошуңуз!", Toast.LENGTH_LONG).show();
            }
        });

        // Mirror of the next button: it steps the index down, and is blocked on index 0 instead of
        // on the last index.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetConnected()) {
                    if (MainActivity.songs.size() > 0) {
                        if (MainActivity.mediaPlayer.isPlaying() && MainActivity.indexOfPlayingSong != 0) {
                            try {
                                MainActivity.mediaPlayer.stop();
                                MainActivity.mediaPlayer.release();
                                stopService();
                                MainActivity.mediaPlayer = new MediaPlayer();
                                MainActivity.mediaPlayer.setDataSource(MainActivity.songs.get(MainActivity.indexOfPlayingSong - 1).audioRef);
                                MainActivity.mediaPlayer.prepare();
                                MainActivity.mediaPlayer.start();
                                // Decremented only after start returns, as in the next handler.
                                MainActivity.indexOfPlayingSong--;
                                startService();

                                playBtn.setImageResource(R.drawable.pause);

                                seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);

                                if (MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.length() < 17)
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
                                else
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.substring(0, 17) + "...");

                                text.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).text.replaceAll("_n", "\n"));

                                text.scrollTo(0,0);

                                changePrevNextBtn();
                            } catch (Exception e) {
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                            }
                        } else if (MainActivity.isPaused() && MainActivity.indexOfPlayingSong != 0) {
                            try {
                                MainActivity.mediaPlayer.stop();
                                MainActivity.mediaPlayer.release();
                                stopService();
                                MainActivity.mediaPlayer = new MediaPlayer();
                                MainActivity.mediaPlayer.setDataSource(MainActivity.songs.get(MainActivity.indexOfPlayingSong - 1).audioRef);
                                MainActivity.mediaPlayer.prepare();
                                MainActivity.mediaPlayer.start();
                                MainActivity.indexOfPlayingSong--;
                                startService();

                                playBtn.setImageResource(R.drawable.pause);

                                seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);

                                if (MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.length() < 17)
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
                                else
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.substring(0, 17) + "...");

                                text.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).text.replaceAll("_n", "\n"));

                                text.scrollTo(0,0);

                                changePrevNextBtn();
                            } catch (Exception e) {
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (MainActivity.mediaPlayer != null)
                            try {
                                setAllTimeTextView(MainActivity.mediaPlayer.getDuration() / 1000);
                            } catch (Exception e) {
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                            }
                    }
                } else Toast.makeText(songs_text.this, "Интернетти кошуңуз!", Toast.LENGTH_LONG).show();
            }
        });

        // finish only closes this screen; the player lives in MainActivity and keeps its state.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Shuffle and repeat never stay on together: any tap here clears repeat, even one that
        // turns shuffle off.
        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.isShuffleActive) {
                    shuffleBtn.setImageResource(R.drawable.shuffle_unactive);
                    MainActivity.isShuffleActive = false;
                } else {
                    shuffleBtn.setImageResource(R.drawable.shuffle);
                    MainActivity.isShuffleActive = true;
                }

                MainActivity.isRepeatActive = false;
                repeatBtn.setImageResource(R.drawable.repeat_button_unactive);
            }
        });

        // Likewise any tap on repeat clears shuffle, so at most one of the two flags is true after
        // either handler.
        repeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.isRepeatActive) {
                    repeatBtn.setImageResource(R.drawable.repeat_button_unactive);
                    MainActivity.isRepeatActive = false;
                } else {
                    repeatBtn.setImageResource(R.drawable.repeat_button);
                    MainActivity.isRepeatActive = true;
                }

                MainActivity.isShuffleActive = false;
                shuffleBtn.setImageResource(R.drawable.shuffle_unactive);
            }
        });


        // Only drags by the user seek; the update loop's own setProgress calls arrive with
        // fromUser false, so they don't feed back into the player.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MainActivity.mediaPlayer != null && fromUser) {
                    // Seconds to ms, e.g. progress 86 seeks to 86000. The same value is kept as
                    // the paused position, so a paused song resumes from the dragged point.
                    MainActivity.mediaPlayer.seekTo(progress * 1000);
                    MainActivity.lengthOfPausedMusic = progress * 1000;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Redraws name, lyrics, seek range, buttons and total time from the current index when a
        // "music_changed" broadcast arrives; it doesn't touch the player.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("music_changed")) {
                    try {
                        if (MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.length() < 17)
                            name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
                        else
                            name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.substring(0, 17) + "...");

                        text.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).text.replaceAll("_n", "\n"));

                        seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);

                        changePrevNextBtn();

                        setAllTimeTextView(MainActivity.mediaPlayer.getDuration() / 1000);

                        text.scrollTo(0,0);
                    } catch (Exception e) {
                        Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new IntentFilter("music_changed"));


        // On "notification_play_clicked" this stops the service and shows the play icon; the
        // player itself is not touched in this receiver.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("notification_play_clicked")) {
                    stopService();
                    playBtn.setImageResource(R.drawable.play);
                }
            }
        }, new IntentFilter("notification_play_clicked"));


        // Redraws for the song at the current index after "notification_prev_clicked", always
        // showing the pause icon; a negative index shows a toast instead.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("notification_prev_clicked")) {
                    if (isInternetConnected()) {

                        // Index 0 may be the song just moved onto, so it is redrawn too; the main
                        // screen toasts at the first song. Without an internet connection nothing is
                        // shown at all.
                        if (MainActivity.indexOfPlayingSong >= 0) {
                            try {
                                playBtn.setImageResource(R.drawable.pause);

                                seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);

                                if (MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.length() < 17)
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
                                else
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.substring(0, 17) + "...");

                                text.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).text.replaceAll("_n", "\n"));

                                text.scrollTo(0,0);

                                changePrevNextBtn();

                                if (MainActivity.mediaPlayer != null)
                                    try {
                                        setAllTimeTextView(MainActivity.mediaPlayer.getDuration() / 1000);
                                    } catch (Exception e) {
                                        Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                                    }

                            } catch (Exception e) {
                                // Errors from the outer block, such as an index past the list end,
                                // show a short toast, while duration errors from the inner block
                                // show a long one.
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        } else Toast.makeText(songs_text.this, "Бул эң биринчи ыр!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IntentFilter("notification_prev_clicked"));


        // The same as the previous-song receiver: the index is moved elsewhere, and this only
        // redraws the screen, the last song included.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("notification_next_clicked")) {
                    // The following if and its else both sit inside this connection check, so
                    // without a connection neither the redraw nor the toast happens.
                    if (isInternetConnected())
                        if (MainActivity.indexOfPlayingSong >= 0) {
                            try {
                                playBtn.setImageResource(R.drawable.pause);

                                seekBar.setMax(MainActivity.mediaPlayer.getDuration() / 1000);

                                if (MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.length() < 17)
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
                                else
                                    name.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).name.substring(0, 17) + "...");

                                text.setText(MainActivity.songs.get(MainActivity.indexOfPlayingSong).text.replaceAll("_n", "\n"));

                                text.scrollTo(0,0);

                                changePrevNextBtn();

                                if (MainActivity.mediaPlayer != null)
                                    try {
                                        setAllTimeTextView(MainActivity.mediaPlayer.getDuration() / 1000);
                                    } catch (Exception e) {
                                        Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_LONG).show();
                                    }

                            } catch (Exception e) {
                                Toast.makeText(songs_text.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        } else Toast.makeText(songs_text.this, "Бул акыркы ыр!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new IntentFilter("notification_next_clicked"));
    }


    /**
     * Runs whenever the screen leaves view, not only on finish: the tick loop and the call
     * listener stop, and "music_text_activity_on_finish" is broadcast each time.
     */
    @Override
    protected void onStop() {
        stopHandler();
        sendBroadcast(new Intent("music_text_activity_on_finish"));
        super.onStop();
    }

    /**
     * onRestart only follows onStop, which already removed the earlier loop, so restarting here
     * keeps a single loop running.
     */
    @Override
    protected void onRestart() {
        updateSeekBar();
        super.onRestart();
    }

    /**
     * Formats the total time as mm:ss after adding one second. A 214999 ms track gives 214 from
     * the callers' division, 215 here, so 3 minutes 35 seconds, shown as "03:35". Minutes of 100
     * or more print with three digits.
     */
    public void setAllTimeTextView(int allTime) {

        int minutes = (allTime + 1) / 60;
        int seconds = (allTime + 1) - minutes * 60;

        String min;

        if (minutes < 10) min = "0" + Integer.toString(minutes) + ":";
        else min = "" + Integer.toString(minutes) + ":";


        if (seconds < 10) min = min + "0" + Integer.toString(seconds);
        else min = min + Integer.toString(seconds);


        timeAllText.setText(min);
    }

    /**
     * The index-0 test comes first, so with a single song (index 0, which is also size - 1)
     * previous is greyed and next stays active. A negative index greys both, and any middle index
     * enables both.
     */
    public void changePrevNextBtn() {
        if (MainActivity.indexOfPlayingSong == 0) {
            prevBtn.setImageResource(R.drawable.previous_unactive);
            nextBtn.setImageResource(R.drawable.next);
        } else if (MainActivity.indexOfPlayingSong == MainActivity.songs.size() - 1) {
            prevBtn.setImageResource(R.drawable.previous);
            nextBtn.setImageResource(R.drawable.next_unactive);
        } else if (MainActivity.indexOfPlayingSong < 0) {
            prevBtn.setImageResource(R.drawable.previous_unactive);
            nextBtn.setImageResource(R.drawable.next_unactive);
        } else {
            prevBtn.setImageResource(R.drawable.previous);
            nextBtn.setImageResource(R.drawable.next);
        }
    }

    /**
     * Formats elapsed seconds as mm:ss without the extra second used for the total, e.g. 86 gives
     * "01:26".
     */
    public String convertCurrentPositionToTime(int currentPosition) {
        String min;
        int minutes = currentPosition / 60;
        int seconds = currentPosition - minutes * 60;

        if (minutes < 10) min = "0" + Integer.toString(minutes) + ":";
        else min = "" + Integer.toString(minutes) + ":";

        if (seconds < 10) min = min + "0" + Integer.toString(seconds);
        else min = min + Integer.toString(seconds);

        return min;
    }

    /**
     * Starts MusicService with the current song's name as the "name" extra, or a fixed fallback
     * name when the index is negative or the list is empty.
     */
    public void startService() {
        Intent intent = new Intent(songs_text.this, MusicService.class);
        if (MainActivity.indexOfPlayingSong >= 0 && MainActivity.songs.size() > 0)
            intent.putExtra("name", MainActivity.songs.get(MainActivity.indexOfPlayingSong).name);
        else intent.putExtra("name", "Эрлан Сейит");

        startService(intent);
    }

    /**
     * Stops the same service the method above starts, addressed by its class.
     */
    public void stopService() {
        Intent intent = new Intent(songs_text.this, MusicService.class);
        stopService(intent);
    }

    /**
     * Returns true when there is an active network that is connected or still connecting, and
     * false when there is no active network at all.
     */
    public boolean isInternetConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates a Handler on the calling thread's looper; onCreate and onRestart call this on the UI
     * thread, so the ticks run there. Each tick sets the progress and elapsed label from the live
     * position while playing, or from the saved paused position when isPaused reports true; in any
     * other state the views keep their last values.
     */
    public void updateSeekBar(){
        mHandler = new Handler();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
                    // Whole seconds, matching the seek bar's max; e.g. 86500 ms shows as 86 and
                    // "01:26".
                    int mediaPosition = MainActivity.mediaPlayer.getCurrentPosition() / 1000;

                    seekBar.setProgress(mediaPosition);

                    timeStartText.setText(convertCurrentPositionToTime(mediaPosition));
                }else if(MainActivity.isPaused()){
                    int mediaPosition = MainActivity.lengthOfPausedMusic / 1000;

                    seekBar.setProgress(mediaPosition);

                    timeStartText.setText(convertCurrentPositionToTime(mediaPosition));
                }

                // The listener is built once and registered again on each tick, which keeps it a
                // single registration. stopHandler unregisters it.
                if (phoneStateListener == null) phoneStateListener = new PhoneStateListener(){
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        // Only the ringing state acts: a playing song is paused, the service
                        // stopped and the position saved so play can resume there. Nothing
                        // restarts playback after the call ends.
                        if(state == TelephonyManager.CALL_STATE_RINGING){
                            if(MainActivity.mediaPlayer != null){
                                if(MainActivity.mediaPlayer.isPlaying()){
                                    MainActivity.mediaPlayer.pause();
                                    stopService();
                                    MainActivity.lengthOfPausedMusic = MainActivity.mediaPlayer.getCurrentPosition();
                                    playBtn.setImageResource(R.drawable.play);
                                }
                            }
                        }
                        super.onCallStateChanged(state, incomingNumber);
                    }
                };

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }

                // The runnable reposts itself every 500 ms, so the loop runs until stopHandler
                // removes it.
                mHandler.postDelayed(this, 500);
            }
        });
    }

    /**
     * A null token removes every pending callback on this handler, ending the update loop, and
     * LISTEN_NONE unregisters the call listener built on the first tick.
     */
    public void stopHandler(){
        mHandler.removeCallbacksAndMessages(null);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
