/*
 * Holds one song's data, with a comparator for newest-first ordering.
 */
package com.e.nurlannasiponline;

import java.util.Comparator;

public class Song {
    String name;
    String text;
    int year;
    String audioRef;
    String time;

    // Newest songs first
    public static Comparator<Song> SongYearComparator = new Comparator<Song>() {
        @Override
        public int compare(Song obj1, Song obj2) {
            // Descending by year: a 2020 song against a 2015 song gives -5, so 2020 sorts first.
            return obj2.year - obj1.year;
        }
    };


    /**
     * Note the argument order: time comes before audioRef.
     */
    public Song(String name, String text, int year, String time, String audioRef) {
        this.name = name;
        this.text = text;
        this.year = year;
        this.time = time;
        this.audioRef = audioRef;
    }


}
