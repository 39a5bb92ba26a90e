/*
 * Streams a song catalogue read from the Firestore "songs" collection and plays it with one shared
 * MediaPlayer. onCreate loads the documents into allSongs, sortedByDateSongs and favoriteSongs,
 * then points the static songs at one of them; CustomAdapter draws whatever songs points at, and
 * the popup menu re-points it. Play, next, previous, row clicks, notification broadcasts and the
 * completion listener all change the same static state: mediaPlayer, indexOfPlayingSong and
 * lengthOfPausedMusic. A track change stops and releases the old player, builds and prepares a new
 * one, starts it, and only then moves the index and starts MusicService with the song name.
 * Listeners belong to one player instance, so onMusicCompleted must run again after each new
 * player, and updateSeekBar polls every 500 ms until stopHandler cancels it.
 */
package com.e.nurlannasiponline;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

/**
 * The activity is also the popup menu's click listener, so showPopUp can hand itself to the menu.
 */
public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Replaced with a new Handler on every updateSeekBar call; stopHandler removes pending
     * callbacks only from whichever Handler is stored here at that moment.
     */
    Handler mHandler;

    /**
     * The player every handler works on. Track changes swap in a new instance, and listeners set
     * on the old one do not carry over, so the completion listener has to be attached again after
     * each swap.
     */
    static MediaPlayer mediaPlayer;
    /**
     * Position in songs of the loaded track, or -1 when nothing is loaded; handlers read any
     * negative value as idle, and changePrevNextBtn uses it to grey out the buttons.
     */
    static int indexOfPlayingSong;
    /**
     * Not a copy. It points at allSongs, favoriteSongs or sortedByDateSongs, so the adapter count,
     * row positions and every index step follow whichever list is selected.
     */
    static ArrayList<Song> songs;

    /**
     * Favourites in alphabetical order, rebuilt from allSongs whenever a heart is toggled.
     */
    ArrayList<Song> favoriteSongs;
    ArrayList<Song> allSongs;
    /**
     * Same Song objects as allSongs at start-up, reordered by year.
     */
    ArrayList<Song> sortedByDateSongs;

    CustomAdapter customAdapter;
    /**
     * Shuffle and repeat exclude each other, because each button's handler switches the other one
     * off.
     */
    static boolean isShuffleActive = false;
    static boolean isRepeatActive = false;

    ListView listView;
    ImageView playBtn;
    TextView currentTimeText;
    TextView overallTimeText;
    SeekBar seekBar;
    ImageView nextBtn;
    ImageView prevBtn;
    ImageView shuffleBtn;
    ImageView repeatBtn;
    ImageView menuBtn;
    TextView titleText;
    ImageView refreshBtn;

    PhoneStateListener phoneStateListener;

    FirebaseFirestore db;

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Set before the interstitial is shown, because onAdClosed receives no row and reads the
     * position from here.
     */
    static int positionOfClickedTextIcon; // we will pass it to songs_text

    /**
     * Milliseconds into the paused track; 0 means nothing is paused. Pausing, phone calls and seek
     * bar drags write it, and resuming seeks to it.
     */
    static int lengthOfPausedMusic;

    /**
     * Holds the "state" key, which is one of "allSongs", "favoriteSongs" or "sortedByDateSongs"
     * and names the list currently shown.
     */
    SharedPreferences sharedPreferences;
    /**
     * Maps each song name to true when that song is a favourite; a missing name reads as false.
     */
    SharedPreferences favoriteSongsSharedPreferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Private preferences; the "state" key in this file decides how heart clicks treat the
        // current list.
        sharedPreferences = getSharedPreferences("nurlannasiponline", MODE_PRIVATE);
        // Every start shows all songs, so a list state left by the last session is reset.
        sharedPreferences.edit().putString("state", "allSongs").apply();

        // Favourites are keyed by song name, so two songs sharing a name share one flag.
        favoriteSongsSharedPreferences = getSharedPreferences("nnOnlineFavoriteSongs", MODE_PRIVATE);

        //definitions of variables
        listView = findViewById(R.id.listview);
        playBtn = findViewById(R.id.playButtonImage);
        seekBar = findViewById(R.id.seekBar);
        currentTimeText = findViewById(R.id.currentTimeText);
        overallTimeText = findViewById(R.id.timeAllText);
        nextBtn = findViewById(R.id.nextButtonImageView);
        prevBtn = findViewById(R.id.prevButtonImageView);
        shuffleBtn = findViewById(R.id.shuffleBtn);
        repeatBtn = findViewById(R.id.repeatBtn);
        menuBtn = findViewById(R.id.menuIconImage);
        titleText = findViewById(R.id.titleTextView);
        refreshBtn = findViewById(R.id.refreshImg);

        //creating interstitial ad and loading it
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loaded up front so a text icon click can show it; onAdClosed loads the next one.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // Opening the lyrics screen is deferred to here when an ad was shown, so the
                // screen opens only after the ad is dismissed, using positionOfClickedTextIcon.
                onTextIconClicked();
                // Reloading right after close keeps an ad ready for the next text icon click.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //creating banner ad and loading it
        mAdView = findViewById(R.id.adView2);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The refresh button appears only when the app starts offline; a successful refresh hides
        // it again.
        if(!isInternetConnected()) refreshBtn.setVisibility(View.VISIBLE);
        else refreshBtn.setVisibility(View.INVISIBLE);

        db = FirebaseFirestore.getInstance();

        songs = new ArrayList<>();
        favoriteSongs = new ArrayList<>();
        allSongs = new ArrayList<>();
        sortedByDateSongs = new ArrayList<>();

        // An empty player with no data source, so isPlaying() and the listeners below have an
        // instance to work on before any song is chosen.
        mediaPlayer = new MediaPlayer();
        // -1 marks idle, so the first press of play starts row 0 of the current list.
        indexOfPlayingSong = -1;
        playBtn.setImageResource(R.drawable.play);

        //indicates that no music is paused
        lengthOfPausedMusic = 0;

        //set seekbars max value to 0
        seekBar.setMax(0);

        //set current time text
        currentTimeText.setText("00:00");

        //set listView to Choice mode to "single"
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //it is false because shuffle and repeat buttons are not active
        isRepeatActive = false;
        isShuffleActive = false;

        //set repeat and shuffle buttons to unactive
        shuffleBtn.setImageResource(R.drawable.shuffle_unactive);
        repeatBtn.setImageResource(R.drawable.repeat_button_unactive);

        //set prev and next buttons UI to unactive
        prevBtn.setImageResource(R.drawable.previous_unactive);
        nextBtn.setImageResource(R.drawable.next_unactive);

        // Offline at start means no lists are loaded at all; only the refresh button can load them
        // later.
        if(isInternetConnected()) {
            //everything is in alphabetical order
            db.collection("songs")
                    .orderBy("name")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        // The listener runs after onCreate returns, by which time customAdapter
                        // has been created at the end of this method, so it can be notified here.
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {

                                for (QueryDocumentSnapshot document : task.getResult()) {

                                    try {
                                        String name = document.getString("name");
                                        String text = document.getString("text");
                                        String time = document.getString("time");
                                        String audioRef = document.getString("audio");
                                        // A missing "year" makes requireNonNull throw, so that
                                        // document is skipped with a toast; because the list adds
                                        // come after this line, a failed document adds nothing to
                                        // any list.
                                        int year = Objects.requireNonNull(document.getLong("year")).intValue();

                                        Song song = new Song(name, text, year, time, audioRef);

                                        allSongs.add(song);
                                        sortedByDateSongs.add(song);

                                        // Re-sorted after every add, so the date list is ordered
                                        // at each step; the order is whatever
                                        // Song.SongYearComparator defines.
                                        Collections.sort(sortedByDateSongs, Song.SongYearComparator);

                                        // The favourite flag is looked up by name in the
                                        // favourites preferences, defaulting to false.
                                        if(favoriteSongsSharedPreferences.getBoolean(name, false)) favoriteSongs.add(song);
                                    } catch (Exception e) {
                                        Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                    }

                                    // Runs once per document, failed ones included, so the screen
                                    // refreshes as rows arrive and songs ends up pointing at
                                    // allSongs.
                                    songs = allSongs;
                                    customAdapter.notifyDataSetChanged();
                                }

                            } else {
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(this, "Интернетти кошуңуз!" , Toast.LENGTH_SHORT).show();
        }

        // songs is still empty here, so the list first shows no rows until the query callback
        // fills it.
        customAdapter = new CustomAdapter();
        listView.setAdapter(customAdapter);

        //click events for every views:

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty list makes play do nothing, so none of the index-based code below runs
                // against an empty list.
                if(songs.size() > 0) {
                /*nothing is playing or paused*/
                    if (indexOfPlayingSong < 0) {
                        if(isInternetConnected()){
                            try {
                                indexOfPlayingSong = 0;
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(songs.get(indexOfPlayingSong).audioRef);
                                // prepare() returns only when the stream is ready to play, and a
                                // bad URL or failed stream lands in the catch with a toast.
                                mediaPlayer.prepare();
                                mediaPlayer.start();

                                startService();

                                playBtn.setImageResource(R.drawable.pause);
                                // Duration is in milliseconds and the bar in seconds, so 215000 ms
                                // sets a max of 215.
                                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                            }
                            catch(Exception e){
                                Toast.makeText(MainActivity.this, "Интернетти текшериңиз!", Toast.LENGTH_SHORT).show();
                            }
                        } else Toast.makeText(MainActivity.this, "Интернетти кошуңуз!", Toast.LENGTH_SHORT).show();

                    }
                    // music is playing now
                    else if (mediaPlayer.isPlaying()) {
                        try{
                            mediaPlayer.pause();

                            stopService();

                            // Saved in milliseconds so the next press can seek back to it, for
                            // example 63500 after pausing at 1:03.5.
                            lengthOfPausedMusic = mediaPlayer.getCurrentPosition();

                            playBtn.setImageResource(R.drawable.play);

                            seekBar.setMax(mediaPlayer.getDuration() / 1000);
                        }
                        catch(Exception e){
                            Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    //music is paused now
                    else if (isPaused()) {
                        try {
                            // Seeking first means a seek bar drag made while paused, which also
                            // wrote lengthOfPausedMusic, takes effect on resume.
                            mediaPlayer.seekTo(lengthOfPausedMusic);
                            mediaPlayer.start();

                            startService();

                            // Cleared once playback resumes, because 0 is how the code marks
                            // "nothing paused".
                            lengthOfPausedMusic = 0;

                            playBtn.setImageResource(R.drawable.pause);

                            seekBar.setMax(mediaPlayer.getDuration() / 1000);
                        }
                        catch(Exception e) {
                            Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs after every branch, so the total time label matches whichever player is
                    // current even when nothing changed.
                    if(mediaPlayer != null){
                        try {
                            setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                        }
                        catch(Exception e){
                            Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    //refresh listView
                    customAdapter.notifyDataSetChanged();
                    //call updateSeekBar method to update seekBar that on the current music
                    updateSeekBar();
                    changePrevNextBtn();
                    // Attaches the completion listener to the player that is current now, which
                    // may be a new instance from the idle branch.
                    onMusicCompleted();

                }
            }


        });

        // Next works from both playing and paused states and leaves playback running on the new
        // track; on the last row, or when idle, playback is left as it is and only the UI refresh
        // below runs.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isInternetConnected()){
                    if(songs.size() > 0) {
                        //changing music
                        if (indexOfPlayingSong >= 0) {
                            if (mediaPlayer.isPlaying()) {
                                if (indexOfPlayingSong != songs.size() - 1) {

                                    try {
                                        // Order matters: the old player is released before a new
                                        // one is built, and the index moves only after start()
                                        // succeeds, so after an exception it still names the
                                        // previous row.
                                        mediaPlayer.stop();
                                        mediaPlayer.release();

                                        //stop the service notification
                                        stopService();

                                        mediaPlayer = new MediaPlayer();
                                        mediaPlayer.setDataSource(songs.get(indexOfPlayingSong + 1).audioRef);
                                        mediaPlayer.prepare();

                                        mediaPlayer.start();

                                        indexOfPlayingSong++;

                                        startService();
                                        playBtn.setImageResource(R.drawable.pause);
                                        seekBar.setMax(mediaPlayer.getDuration() / 1000);
                                    }
                                    catch(Exception e){
                                        Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            //music is paused
                            else if (isPaused()) {
                                if (indexOfPlayingSong != songs.size() - 1) {

                                    try{
                                        mediaPlayer.stop();
                                        mediaPlayer.release();

                                        //stop the service notification
                                        stopService();

                                        mediaPlayer = new MediaPlayer();
                                        mediaPlayer.setDataSource(songs.get(indexOfPlayingSong + 1).audioRef);
                                        mediaPlayer.prepare();

                                        mediaPlayer.start();

                                        indexOfPlayingSong++;

                                        startService();
                                        playBtn.setImageResource(R.drawable.pause);
                                        seekBar.setMax(mediaPlayer.getDuration() / 1000);
                                    }
                                    catch(Exception e){
                                        Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        //set max duration of seekBar
                        if (mediaPlayer != null) {
                            try {
                                setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                            }
                            catch(Exception e){
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        //change prev next btn of UI
                        changePrevNextBtn();

                        //call music completed event every time when music is changed
                        onMusicCompleted();

                        // Keeps the newly playing row in view; see smoothScrollToPlayingMusic for
                        // where it lands.
                        smoothScrollToPlayingMusic();
                        customAdapter.notifyDataSetChanged();
                    }
                }

                else Toast.makeText(MainActivity.this, "Интернетти кошуңуз!", Toast.LENGTH_SHORT).show();


            }
        });

        // Mirror of next: on row 0, or when idle, playback is left as it is, and otherwise it
        // moves back one row and plays.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isInternetConnected()){
                    if (indexOfPlayingSong >= 0 &&  songs.size() > 0) {
                        if (mediaPlayer.isPlaying()) {
                            // Row 0 has no previous song and does not wrap around to the end.
                            if (indexOfPlayingSong != 0) {
                                try {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();

                                    //stop the service notification
                                    stopService();

                                    mediaPlayer = new MediaPlayer();
                                    // Fetches the earlier row before moving the index, so a
                                    // failure leaves indexOfPlayingSong unchanged.
                                    mediaPlayer.setDataSource(songs.get(indexOfPlayingSong - 1).audioRef);
                                    mediaPlayer.prepare();

                                    mediaPlayer.start();

                                    indexOfPlayingSong--;

                                    startService();
                                    playBtn.setImageResource(R.drawable.pause);
                                    seekBar.setMax(mediaPlayer.getDuration() / 1000);
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        //music is paused
                        else if (isPaused()) {
                            if (indexOfPlayingSong != 0) {
                                try {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();

                                    //stop the service notification
                                    stopService();

                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(songs.get(indexOfPlayingSong - 1).audioRef);
                                    mediaPlayer.prepare();

                                    mediaPlayer.start();

                                    indexOfPlayingSong--;

                                    startService();
                                    playBtn.setImageResource(R.drawable.pause);
                                    seekBar.setMax(mediaPlayer.getDuration() / 1000);
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        //reset the max duration of seekBar because the music is changed now
                        if (mediaPlayer != null) {
                            try {
                                setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                            }
                            catch(Exception e){
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        //change prev next btn of UI
                        changePrevNextBtn();

                        //call music completed every time when music is changed
                        onMusicCompleted();

                        smoothScrollToPlayingMusic();
                        customAdapter.notifyDataSetChanged();
                    }
                }

                else Toast.makeText(MainActivity.this, "Интернетти кошуңуз!", Toast.LENGTH_SHORT).show();


            }
        });

        // Toggles shuffle, and always switches repeat off whichever way shuffle went.
        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isShuffleActive){

                    shuffleBtn.setImageResource(R.drawable.shuffle_unactive);
                    isShuffleActive = false;

                }
                else{

                    shuffleBtn.setImageResource(R.drawable.shuffle);
                    isShuffleActive = true;
                }

                // Keeps the two modes exclusive; onMusicCompleted checks repeat first, so both
                // being on would hide shuffle.
                isRepeatActive = false;
                repeatBtn.setImageResource(R.drawable.repeat_button_unactive);
            }
        });

        // Toggles repeat, and always switches shuffle off whichever way repeat went.
        repeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isRepeatActive){
                    repeatBtn.setImageResource(R.drawable.repeat_button_unactive);
                    isRepeatActive = false;
                }
                else{
                    repeatBtn.setImageResource(R.drawable.repeat_button);
                    isRepeatActive = true;
                }

                isShuffleActive = false;
                shuffleBtn.setImageResource(R.drawable.shuffle_unactive);
            }
        });



        // Rebuilds the start-up state and reloads both lists; offline it only shows a toast and
        // leaves everything untouched.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isInternetConnected()) {
                    // Spins the icon 240 degrees around its own centre over two seconds as
                    // feedback while the queries run.
                    RotateAnimation rotate = new RotateAnimation(0, 240,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(2000);
                    rotate.setInterpolator(new LinearInterpolator());

                    refreshBtn.startAnimation(rotate);

                    // The old player is stopped before being dropped, so it does not keep playing
                    // once the field is reassigned.
                    if(mediaPlayer != null) mediaPlayer.stop();

                    //get data for every songs

                    db = FirebaseFirestore.getInstance();

                    // New empty lists; songs stays empty, and the list shows no rows, until the
                    // name-ordered query callback fills allSongs.
                    songs = new ArrayList<>();
                    favoriteSongs = new ArrayList<>();
                    allSongs = new ArrayList<>();
                    sortedByDateSongs = new ArrayList<>();

                    mediaPlayer = new MediaPlayer();
                    indexOfPlayingSong = -1;
                    playBtn.setImageResource(R.drawable.play);

                    //indicates that no music is paused
                    lengthOfPausedMusic = 0;

                    //set seekbars max value to 0
                    seekBar.setMax(0);

                    //set current time text
                    currentTimeText.setText("00:00");

                    //set listView to Choice mode to "single"
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                    //it is false because shuffle and repeat buttons are not active
                    isRepeatActive = false;
                    isShuffleActive = false;

                    //set repeat and shuffle buttons to unactive
                    shuffleBtn.setImageResource(R.drawable.shuffle_unactive);
                    repeatBtn.setImageResource(R.drawable.repeat_button_unactive);

                    //set prev and next buttons UI to unactive
                    prevBtn.setImageResource(R.drawable.previous_unactive);
                    nextBtn.setImageResource(R.drawable.next_unactive);

                    // Ads are requested again along with the data.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    mAdView.loadAd(adRequest);

                    // Same name-ordered load as at start-up, except that sortedByDateSongs is
                    // filled by its own query below instead of by the comparator.
                    db.collection("songs")
                            .orderBy("name")
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {

                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            try {
                                                String name = document.getString("name");
                                                String text = document.getString("text");
                                                String time = document.getString("time");
                                                String audioRef = document.getString("audio");
                                                int year = Objects.requireNonNull(document.getLong("year")).intValue();

                                                Song song = new Song(name, text, year, time, audioRef);

                                                allSongs.add(song);
                                                if(favoriteSongsSharedPreferences.getBoolean(name, false)) favoriteSongs.add(song);
                                            } catch (Exception e) {
                                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                            }

                                            songs = allSongs;
                                            customAdapter.notifyDataSetChanged();
                                        }

                                    } else {
                                        Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    // The date list comes from a server-side query, newest year first. The two
                    // queries finish in no set order, and each notifies the adapter on its own.
                    db.collection("songs")
                            .orderBy("year", Query.Direction.DESCENDING)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {

                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            try {
                                                String name = document.getString("name");
                                                String text = document.getString("text");
                                                String time = document.getString("time");
                                                String audioRef = document.getString("audio");
                                                int year = Objects.requireNonNull(document.getLong("year")).intValue();

                                                Song song = new Song(name, text, year, time, audioRef);

                                                // These are separate Song objects from those in
                                                // allSongs, even for the same document.
                                                sortedByDateSongs.add(song);
                                            } catch (Exception e) {
                                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        customAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    customAdapter.notifyDataSetChanged();

                    // Hidden and the title reset straight away, before either query has returned
                    // or succeeded.
                    refreshBtn.setVisibility(View.INVISIBLE);
                    titleText.setText("Нурлан Насип ырлары");

                }
                else{
                    Toast.makeText(MainActivity.this, "Интернетти кошуңуз!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //show the buffered part of the music as secondary progress
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Uses the static field rather than mp; the listener was set only on the player
                // made in onCreate.
                if (mediaPlayer != null) {
                    int mediaDuration = mediaPlayer.getDuration();
                    // The bar counts seconds: a duration of 215000 ms gives 215000 / 100 = 2150,
                    // and at 40 percent buffered 2150 * 40 / 1000 = 86.
                    int amountToUpdate = mediaDuration / 100 * percent / 1000;
                    seekBar.setSecondaryProgress(amountToUpdate);
                }
            }
        });


        //this change event will be executed when user clicks on the seekBar manually
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. Calls from updateSeekBar's setProgress arrive
                // with fromUser false and are not treated as seeks.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress * 1000);
                    // Also stored as the paused position, so a drag made while paused is where the
                    // next resume starts.
                    lengthOfPausedMusic = progress * 1000;
                }

                // Runs on every progress change, including those caused by the 500 ms ticks, which
                // attaches the completion listener to any player swapped in since the last call.
                onMusicCompleted();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        //catch if songs_text finished
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("music_text_activity_on_finish")){

                    //check if music is playing then change button icon
                    if(mediaPlayer.isPlaying()){
                        playBtn.setImageResource(R.drawable.pause);
                    }
                    else{
                        playBtn.setImageResource(R.drawable.play);
                    }

                    //check if repeat and shuffle is active
                    if(isRepeatActive) repeatBtn.setImageResource(R.drawable.repeat_button);
                    else repeatBtn.setImageResource(R.drawable.repeat_button_unactive);

                    if(isShuffleActive) shuffleBtn.setImageResource(R.drawable.shuffle);
                    else shuffleBtn.setImageResource(R.drawable.shuffle_unactive);

                    changePrevNextBtn();
                    setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                    smoothScrollToPlayingMusic();
                    customAdapter.notifyDataSetChanged();
                    // Restarts polling, which stopHandler ended when the lyrics screen was opened.
                    updateSeekBar();
                }
            }
        }, new IntentFilter("music_text_activity_on_finish"));



        //catch if play button in service notification is clicked
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if(action.equals("notification_play_clicked")){
                    stopService();
                    playBtn.setImageResource(R.drawable.play);
                }
            }
        }, new IntentFilter("notification_play_clicked"));



        //catch if next button in service notification is clicked
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("notification_next_clicked")){

                    if(isInternetConnected()) {
                        // When idle with rows, -1 differs from the last index, so a list of 10
                        // songs computes -1 + 1 and plays row 0. An empty list has a last index of
                        // -1, which matches idle and shows the last-song toast.
                        if (indexOfPlayingSong != songs.size() - 1) {
                            try {
                                mediaPlayer.stop();
                                mediaPlayer.release();

                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(songs.get(indexOfPlayingSong + 1).audioRef);
                                mediaPlayer.prepare();

                                mediaPlayer.start();

                                indexOfPlayingSong++;

                                startService();
                                playBtn.setImageResource(R.drawable.pause);
                                seekBar.setMax(mediaPlayer.getDuration() / 1000);

                                changePrevNextBtn();
                                smoothScrollToPlayingMusic();

                                if (mediaPlayer != null) {
                                    try {
                                        setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                                    } catch (Exception e) {
                                        Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                customAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Бул акыркы ыр!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, new IntentFilter("notification_next_clicked"));

        //catch if prev button in service notification is clicked
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("notification_prev_clicked")){

                    if(isInternetConnected()) {
                        if (indexOfPlayingSong != 0) {
                            try {
                                mediaPlayer.stop();
                                mediaPlayer.release();

                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(songs.get(indexOfPlayingSong - 1).audioRef);
                                mediaPlayer.prepare();

                                mediaPlayer.start();

                                indexOfPlayingSong--;

                                startService();
                                playBtn.setImageResource(R.drawable.pause);
                                seekBar.setMax(mediaPlayer.getDuration() / 1000);

                                changePrevNextBtn();
                                smoothScrollToPlayingMusic();

                                if (mediaPlayer != null) {
                                    try {
                                        setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                                    } catch (Exception e) {
                                        Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                customAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Бул эң биринчи ыр!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, new IntentFilter("notification_prev_clicked"));

    }

    /**
     * Stops audio and the service notification when the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

        stopService();
    }

    /**
     * Sends the user to the home screen instead of finishing the activity, so it and its player
     * stay alive in the background.
     */
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // this method returns true if music is paused
    public static boolean isPaused(){
        return !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 1;
    }

    // create pop up menu
    public void showPopUp(View v){
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.setOnMenuItemClickListener(MainActivity.this);
        popupMenu.inflate(R.menu.popup_menu);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemCode = item.getItemId();
        switch(itemCode){
            case R.id.website:
                // Opens the address in whatever app handles ACTION_VIEW for web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://music-portal.example/?utm_source=nasip"));
                startActivity(intent);
                return true;
            case R.id.favorite:

                // With no favourites the menu falls through to the alphabetical reset after the
                // toast, instead of showing an empty list.
                if(favoriteSongs.size() > 0) {
                    // Saved so a heart click knows the favourites list is on screen and must be
                    // rebuilt there.
                    sharedPreferences.edit().putString("state", "favoriteSongs").apply();
                    songs = favoriteSongs;
                    customAdapter.notifyDataSetChanged();

                    if(mediaPlayer!=null) {
                        mediaPlayer.stop();
                        stopService();
                    }

                    // Playback is dropped to idle because indexOfPlayingSong would point at a
                    // different song in the new list.
                    indexOfPlayingSong = -1;

                    seekBar.setMax(0);

                    overallTimeText.setText("00:00");
                    currentTimeText.setText("00:00");

                    playBtn.setImageResource(R.drawable.play);

                    changePrevNextBtn();

                    titleText.setText("Cүйүктүүлөр");
                    return true;
                }
                else{
                    Toast.makeText(this, "Сизде сүйүктүү ырлар жок!", Toast.LENGTH_SHORT).show();
                }
                break;
            // Switches to the year-ordered list, with the same idle reset as favourites.
            case R.id.byDate:
                sharedPreferences.edit().putString("state", "sortedByDateSongs").apply();
                songs = sortedByDateSongs;
                customAdapter.notifyDataSetChanged();

                if(mediaPlayer!=null) {
                    mediaPlayer.stop();
                    stopService();
                }

                indexOfPlayingSong = -1;

                seekBar.setMax(0);

                overallTimeText.setText("00:00");
                currentTimeText.setText("00:00");

                playBtn.setImageResource(R.drawable.play);

                changePrevNextBtn();

                titleText.setText("Дата боюнча");

                return true;
            // break, not return, leads into the shared alphabetical reset below the switch.
            case R.id.byAlphabet:
                break;
            case R.id.notificationSettings:
                openNotificationSettings();

                return true;
            // Tries the Play Store app's market scheme first; if no app handles it, startActivity
            // throws ActivityNotFoundException and the web store page opens instead.
            case R.id.feedback:
                String packageName = getPackageName();
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
                    startActivity(intent2);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent3 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent3);
                }
                return true;
            // Shares the store link as plain text through the system chooser.
            case R.id.share:
                String pn = getPackageName();
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=" + pn;
                intent2.putExtra(Intent.EXTRA_SUBJECT, "Нурлан Насиптин ырлары Play Маркетте.");
                intent2.putExtra(Intent.EXTRA_TEXT, url); //Application link
                startActivity(Intent.createChooser(intent2, "Share via")); //Social chooser dialog
                return true;
            default:
                return false;
        }

        // alphabetical order, also used when there are no favorite songs
        sharedPreferences.edit().putString("state", "allSongs").apply();
        // Re-pointing songs is enough for the adapter, which reads songs on every call.
        songs = allSongs;
        customAdapter.notifyDataSetChanged();

        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            stopService();
        }

        indexOfPlayingSong = -1;

        seekBar.setMax(0);

        overallTimeText.setText("00:00");
        currentTimeText.setText("00:00");

        playBtn.setImageResource(R.drawable.play);

        changePrevNextBtn();

        titleText.setText("Нурлан Насип ырлары");
        return true;
    }

    /**
     * Keeps the entries of songs1 whose name is flagged true, in songs1's order; called with
     * allSongs, so favourites stay alphabetical. An empty input gives an empty list.
     */
    public ArrayList<Song> getFavoriteSongs(ArrayList<Song> songs1){
        ArrayList<Song> favoriteSongs1 = new ArrayList<>();
        for(int i = 0; i < songs1.size(); i++){
            if(favoriteSongsSharedPreferences.getBoolean(songs1.get(i).name, false)){
                favoriteSongs1.add(songs1.get(i));
            }
        }

        return favoriteSongs1;
    }

    // when music is completed do necessary changes
    public void onMusicCompleted(){

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer1) {

                if(isInternetConnected()) {
                    if (songs.size() > 0) {
                        // Neither mode is on: advance one row, and wrap to row 0 after the last,
                        // so with 5 songs index 4 moves to 0.
                        if (!isRepeatActive && !isShuffleActive) {
                            if (indexOfPlayingSong != songs.size() - 1) {
                                try {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();

                                    //stop the service notification
                                    stopService();

                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(songs.get(indexOfPlayingSong + 1).audioRef);
                                    mediaPlayer.prepare();

                                    mediaPlayer.start();

                                    indexOfPlayingSong++;

                                    startService();
                                    playBtn.setImageResource(R.drawable.pause);

                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                try {

                                    mediaPlayer.stop();
                                    mediaPlayer.release();

                                    //stop the service notification
                                    stopService();

                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(songs.get(0).audioRef);
                                    mediaPlayer.prepare();

                                    mediaPlayer.start();

                                    indexOfPlayingSong = 0;

                                    startService();
                                    playBtn.setImageResource(R.drawable.pause);

                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            // Repeat replays the same row in a fresh player; the index and the
                            // play icon are left as they are.
                            if (isRepeatActive) {
                                try {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();

                                    //stop the service notification
                                    stopService();

                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(songs.get(indexOfPlayingSong).audioRef);
                                    mediaPlayer.prepare();

                                    mediaPlayer.start();

                                    startService();
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                }
                            }
                            //if shuffle is active
                            else if (isShuffleActive) {
                                // nextInt((size - 1) - 0 + 1) is nextInt(size), so 8 songs give an
                                // index from 0 to 7, possibly the song that just ended.
                                Random random = new Random();
                                try {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();

                                    //stop the service notification
                                    stopService();

                                    mediaPlayer = new MediaPlayer();
                                    indexOfPlayingSong = random.nextInt((songs.size() - 1) - 0 + 1);
                                    mediaPlayer.setDataSource(songs.get(indexOfPlayingSong).audioRef);
                                    mediaPlayer.prepare();

                                    mediaPlayer.start();

                                    startService();
                                    playBtn.setImageResource(R.drawable.pause);

                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // Shared tail for every mode: seek bar max, total time, button states and
                        // row highlight are refreshed for the new track.
                        if (mediaPlayer != null) {
                            try {
                                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                                setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                                changePrevNextBtn();
                                customAdapter.notifyDataSetChanged();
                            }
                            catch(Exception e){
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        smoothScrollToPlayingMusic();

                        // Broadcast "music_changed" after each automatic track change, so other
                        // screens can react to the new index.
                        Intent intent = new Intent("music_changed");
                        sendBroadcast(intent);
                    }
                }

                else Toast.makeText(MainActivity.this, "Интернетти кошуңуз!", Toast.LENGTH_SHORT).show();


            }
        });
    }

    // convert received currentTime to normal time format
    public String convertCurrentPositionToTime(int currentTime){


        String minutes = "";
        String seconds = "";
        String time; // we will return this

        int mins1 = currentTime / 60; // get minutes first
        int secs1 = currentTime - (mins1 * 60); // then seconds

        if(mins1 < 10){
            minutes = "0" + Integer.toString(mins1);
        }
        else{
            minutes = "" + Integer.toString(mins1);
        }

        if(secs1 < 10){
            seconds += "0" + Integer.toString(secs1);
        }
        else{
            seconds = Integer.toString(secs1);
        }

        time = minutes + ":" + seconds;

        return time;
    }

    // this method sets overallTimeText to received time
    public void setOverallTimeOfMusicTextView(int currentTime){

        currentTime += 1;

        String minutes = "";
        String seconds = "";
        String time;

        int mins1 = currentTime / 60; // get minutes first
        int secs1 = currentTime - (mins1 * 60); // then seconds

        if(mins1 < 10){
            minutes = "0" + Integer.toString(mins1);
        }
        else{
            minutes = "" + Integer.toString(mins1);
        }

        if(secs1 < 10){
            seconds += "0" + Integer.toString(secs1);
        }
        else{
            seconds = Integer.toString(secs1);
        }

        time = minutes + ":" + seconds;

        overallTimeText.setText(time);
    }

    /**
     * This opens the text screen for positionOfClickedTextIcon, then makes that row's song the
     * playing one. If the same song is paused, it stays paused; if it is already playing, it keeps
     * playing.
     */
    public void onTextIconClicked(){ // call this method when text icon clicked

        // Offline, nothing happens at all, not even a toast.
        if(isInternetConnected()) {
            // activity changing
            Intent intent = new Intent(getApplicationContext(), songs_text.class);
            // Only the row index is passed; it indexes the static songs list as it stands at this
            // moment.
            intent.putExtra("position", positionOfClickedTextIcon);
            startActivity(intent);
            // Polling and the phone listener stop while the other screen is up; the finish
            // receiver restarts polling.
            stopHandler();


            //music player management

            //means that nothing is playing or paused
            if (indexOfPlayingSong == -1) {

                try {
                    mediaPlayer = new MediaPlayer();

                    mediaPlayer.setDataSource(songs.get(positionOfClickedTextIcon).audioRef);
                    mediaPlayer.prepare();

                    mediaPlayer.start();

                    indexOfPlayingSong = positionOfClickedTextIcon;

                    startService();
                    playBtn.setImageResource(R.drawable.pause);
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);

                }
                catch(Exception e){
                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                }

            } else if (isPaused() && indexOfPlayingSong != positionOfClickedTextIcon) {

                try{
                    mediaPlayer.stop();
                    mediaPlayer.release();

                    //stop the service notification
                    stopService();

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(songs.get(positionOfClickedTextIcon).audioRef);
                    mediaPlayer.prepare();

                    mediaPlayer.start();

                    indexOfPlayingSong = positionOfClickedTextIcon;

                    startService();
                    playBtn.setImageResource(R.drawable.pause);
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);

                }
                catch(Exception e){
                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                }


            } else if (isPaused() && indexOfPlayingSong == positionOfClickedTextIcon) {
                playBtn.setImageResource(R.drawable.play);
                seekBar.setMax(mediaPlayer.getDuration() / 1000);
            } else if (mediaPlayer.isPlaying() && indexOfPlayingSong != positionOfClickedTextIcon) {

                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();

                    //stop the service notification
                    stopService();

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(songs.get(positionOfClickedTextIcon).audioRef);
                    mediaPlayer.prepare();

                    mediaPlayer.start();

                    indexOfPlayingSong = positionOfClickedTextIcon;

                    startService();
                    playBtn.setImageResource(R.drawable.pause);
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);

                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                }
            }

            if(mediaPlayer != null){
                try {
                    setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                }
                catch(Exception e){
                    Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                }
            }

            customAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters: index 0 is tested before the last index, so a one-song list at index 0 shows
     * previous greyed and next active. An empty list changes nothing.
     */
    public void changePrevNextBtn(){

        // edit UI of prev next btns

        if(songs.size() > 0) {
            if (indexOfPlayingSong == 0) {
                prevBtn.setImageResource(R.drawable.previous_unactive);
                nextBtn.setImageResource(R.drawable.next);
            } else if (indexOfPlayingSong == songs.size() - 1) { // if index of last music
                prevBtn.setImageResource(R.drawable.previous);
                nextBtn.setImageResource(R.drawable.next_unactive);
            } else if (indexOfPlayingSong < 0) {
                prevBtn.setImageResource(R.drawable.previous_unactive);
                nextBtn.setImageResource(R.drawable.next_unactive);
            } else {
                prevBtn.setImageResource(R.drawable.previous);
                nextBtn.setImageResource(R.drawable.next);
            }
        }
    }

    /**
     * runOnUiThread runs the body at once when called from the UI thread, and the body then
     * reposts itself every 500 ms on mHandler. Each call to this method starts another such loop.
     */
    public void updateSeekBar() {
        mHandler = new Handler();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Whole seconds, matching the seek bar's max, so at 63500 ms the bar sits at
                    // 63 and the label reads 01:03.
                    int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                    seekBar.setProgress(currentPosition);
                    currentTimeText.setText(convertCurrentPositionToTime(currentPosition));
                } else if (isPaused()) {
                    // While paused, the saved position drives the display, so a drag made while
                    // paused moves the label too.
                    int currentPosition = lengthOfPausedMusic / 1000;
                    seekBar.setProgress(currentPosition);
                    currentTimeText.setText(convertCurrentPositionToTime(currentPosition));
                }

                // Created once and reused, so re-registering on every tick passes the same
                // listener each time.
                if (phoneStateListener == null) phoneStateListener = new PhoneStateListener(){
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        // Only a ringing call pauses playback; nothing resumes it when the call
                        // ends.
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            //Incoming call: Pause music
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();

                                //stop the service notification
                                stopService();

                                // Stored like a manual pause, so the play button resumes from
                                // where the call cut in.
                                lengthOfPausedMusic = mediaPlayer.getCurrentPosition();
                                playBtn.setImageResource(R.drawable.play);

                            }
                        }
                        super.onCallStateChanged(state, incomingNumber);
                    }
                };

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null) telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

                // The runnable reposts itself every 500 ms until stopHandler clears mHandler. Each
                // tick registers the same phoneStateListener again, so it stays one registration.
                mHandler.postDelayed(this, 500);
            }
        });
    }

    /**
     * Cancels pending polling on the stored Handler and unregisters the call listener with
     * LISTEN_NONE.
     */
    public void stopHandler(){
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null){
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The service gets the current song's name as the "name" extra, or a fixed fallback name when
     * no row is loaded.
     */
    public void startService(){

        Intent intent = new Intent(this, MusicService.class);

        if(indexOfPlayingSong >= 0 && songs.size() > 0){
            intent.putExtra("name", songs.get(indexOfPlayingSong).name);
        }
        else{
            intent.putExtra("name", "Нурлан Насип");
        }

        startService(intent);
    }

    /**
     * Stops MusicService; calls made while it is not running have nothing to stop.
     */
    public void stopService(){
        Intent stopIntent = new Intent(this, MusicService.class);
        stopService(stopIntent);
    }

    // method will return true if internet is connected
    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Puts the row above the playing one at the top over 300 ms, so index 7 brings row 6 to the
     * top. Index 0 is not scrolled.
     */
    public void smoothScrollToPlayingMusic(){
        if(indexOfPlayingSong > 0){
            listView.smoothScrollToPositionFromTop(indexOfPlayingSong-1, 0, 300);
        }
    }

    /**
     * Reads the static songs on every call, so re-pointing that field and calling
     * notifyDataSetChanged is all a list switch needs.
     */
    class CustomAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return songs.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A fresh row view is inflated on every call, and the passed-in view is ignored.
            final View myView = getLayoutInflater().inflate(R.layout.listview_song, viewGroup, false);

            TextView nameTextView = myView.findViewById(R.id.nameTextView);
            TextView durationTextView = myView.findViewById(R.id.durationTextView);
            TextView yearTextView = myView.findViewById(R.id.yearTextView);
            final ConstraintLayout cL = myView.findViewById(R.id.constraintLayout);
            ImageView textIcon = myView.findViewById(R.id.textIcon);
            TextView numberTextView = myView.findViewById(R.id.numTextView);
            final ImageView heartImage = myView.findViewById(R.id.heartImage);

            // Read when the row is bound; the heart click toggles from this value, and its
            // notifyDataSetChanged rebinds the row with the new flag.
            final boolean isFavorite = favoriteSongsSharedPreferences.getBoolean(songs.get(position).name, false);

            //click event for items of listView
            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(isInternetConnected()) {
                        //if nothing is playing or paused
                        if (indexOfPlayingSong < 0) {
                            try {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(songs.get(position).audioRef);
                                mediaPlayer.prepare();
                                mediaPlayer.start();

                                indexOfPlayingSong = position;

                                startService();
                                playBtn.setImageResource(R.drawable.pause);
                                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                            }
                            catch(Exception e){
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        //nothing changes if user clicks on the item which is playing already
                        else if (indexOfPlayingSong != position) {
                            try{
                                mediaPlayer.stop();
                                mediaPlayer.release();

                                //stop the service notification
                                stopService();

                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(songs.get(position).audioRef);
                                mediaPlayer.prepare();

                                mediaPlayer.start();

                                playBtn.setImageResource(R.drawable.pause);

                                seekBar.setMax(mediaPlayer.getDuration() / 1000);

                                indexOfPlayingSong = position;

                                startService();
                            }
                            catch(Exception e){
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }

                        }


                        if(mediaPlayer!=null){
                            try {
                                setOverallTimeOfMusicTextView(mediaPlayer.getDuration() / 1000);
                            }
                            catch(Exception e){
                                Toast.makeText(MainActivity.this, "Бир жерден ката кетти!", Toast.LENGTH_SHORT).show();
                            }
                        }


                        // Runs in every case, so the seek bar, buttons and completion listener
                        // follow the player that is current after the click.
                        updateSeekBar();
                        changePrevNextBtn();
                        onMusicCompleted();

                        customAdapter.notifyDataSetChanged();
                    }

                    else Toast.makeText(MainActivity.this, "Интернетти кошуңуз!", Toast.LENGTH_SHORT).show();


                }
            });

            //click event for text icons of items on listView
            textIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(isInternetConnected()) {
                        positionOfClickedTextIcon = position;

                        //if int. ad loaded then show and stop playing music
                        if (mInterstitialAd.isLoaded()) {
                            // Only a playing track is paused and its position saved; a paused or
                            // idle player just gets the play icon and bar max.
                            if(mediaPlayer!=null){
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();

                                    //stop the service notification
                                    stopService();

                                    lengthOfPausedMusic = mediaPlayer.getCurrentPosition();
                                }

                                playBtn.setImageResource(R.drawable.play);
                                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                            }

                            mInterstitialAd.show();
                        } else {
                            onTextIconClicked();
                        }

                        updateSeekBar();
                    }

                    else Toast.makeText(MainActivity.this, "Интернетти кошуңуз!", Toast.LENGTH_SHORT).show();


                }
            });

            // click event for hearts on the items of the listView
            heartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isFavorite){
                        heartImage.setImageResource(R.drawable.heart_icon);
                        favoriteSongsSharedPreferences.edit().putBoolean(songs.get(position).name, false).apply();
                        favoriteSongs = getFavoriteSongs(allSongs);
                    }
                    else{
                        heartImage.setImageResource(R.drawable.heart_red);
                        favoriteSongsSharedPreferences.edit().putBoolean(songs.get(position).name, true).apply();
                        favoriteSongs = getFavoriteSongs(allSongs);
                    }

                    // When favourites are on screen, rows shift after a toggle, so songs is
                    // re-pointed and playback reset to idle.
                    if(Objects.equals(sharedPreferences.getString("state", "allSongs"), "favoriteSongs")){
                        songs = favoriteSongs;

                        if(mediaPlayer != null){
                            mediaPlayer.stop();

                            //stop the service notification
                            stopService();

                            indexOfPlayingSong = -1;
                            seekBar.setMax(0);

                            playBtn.setImageResource(R.drawable.play);

                            changePrevNextBtn();

                            currentTimeText.setText("00:00");
                            overallTimeText.setText("00:00");
                        }
                    }

                    customAdapter.notifyDataSetChanged();
                }
            });


            if(songs.size() > 0){
                // Names under 15 characters show whole. Longer ones show their first 15 characters
                // plus "...", and a name of exactly 15 gets "..." with nothing cut.
                if(songs.get(position).name.length()<15){
                    nameTextView.setText(songs.get(position).name);
                }
                else{
                    nameTextView.setText(songs.get(position).name.substring(0, 15) + "...");
                }

                durationTextView.setText(songs.get(position).time);
                yearTextView.setText(Integer.toString(songs.get(position).year));

                // Two-digit numbering from 1: position 0 shows 01 and position 9 shows 10.
                if(position + 1 < 10){
                    numberTextView.setText("0" + Integer.toString(position+1));
                }
                else{
                    numberTextView.setText(Integer.toString(position+1));
                }

            }

            //change background of listView item if music on the item is playing
            if((mediaPlayer.isPlaying() && position == indexOfPlayingSong) || (isPaused() && position == indexOfPlayingSong)){
                cL.setBackgroundResource(R.drawable.listview_songs_playing_background);
            }
            else{
                cL.setBackgroundResource(R.drawable.listview_songs_background);
            }

            if(isFavorite) heartImage.setImageResource(R.drawable.heart_red);
            else heartImage.setImageResource(R.drawable.heart_icon);

            return myView;
        }

    }

    private void openNotificationSettings() {
        // From Android 8.0 the app's own notification settings page opens; older versions get the
        // app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }
}
