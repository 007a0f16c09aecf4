/*
 * Holds the metadata of one audio file in public fields with plain getters and setters. It keeps a
 * Context so that toString can build a labelled, multi-line description from string resources, one
 * field per line, with the duration shown as minutes and seconds.
 */
package com.galvozo.media.musicplayer.bean;

import android.content.Context;

import com.galvozo.media.musicplayer.R;

public class Song {
    public String title;
    public int duration;//以毫秒为单位
    public String singer;
    public String album;
    public String year;
    public String type;
    public String size;
    public String fileUrl;
    public String fileName;
    /**
     * Used only by toString to resolve label resources, so it must be non-null before toString is
     * called.
     */
    public final Context context;

    /**
     * Only the context is set here; the other fields stay null, and duration stays 0, until a
     * setter or a direct assignment fills them.
     */
    public Song(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getSinger() {
        return singer;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // Labels are looked up on each call rather than cached, so they come from the context's
        // resources at that moment.
        String colon = context.getString(R.string.colon);
        String separator = context.getString(R.string.separator);
        // These locals shadow the fields of the same names, which is why those fields are read
        // through this below.
        String fileName = context.getString(R.string.file_name);
        String songTitle = context.getString(R.string.song_title);
        String duration = context.getString(R.string.duration);
        String minute = context.getString(R.string.minute);
        String second = context.getString(R.string.second);
        String singer = context.getString(R.string.singer);
        String album = context.getString(R.string.album);
        String year = context.getString(R.string.year);
        String fileType = context.getString(R.string.file_type);
        String fileSize = context.getString(R.string.file_size);
        String fileLocation = context.getString(R.string.file_location);
        // Duration is split by integer division: 185000 ms gives 185000 / 1000 / 60 = 3 minutes
        // and 185000 / 1000 % 60 = 5 seconds. Any field still null is printed as the text null.
        return fileName + colon + separator + this.fileName + "\n"
                + songTitle + colon + separator + title + "\n"
                + duration + colon + separator + this.duration / 1000 / 60 + minute + this.duration / 1000 % 60 + second + "\n"
                + singer + colon + separator + this.singer + "\n"
                + album + colon + separator + this.album + "\n"
                + year + colon + separator + this.year + "\n"
                + fileType + colon + separator + type + "\n"
                + fileSize + colon + separator + size + "\n"
                + fileLocation + colon + separator + fileUrl + "\n";
    }
}
