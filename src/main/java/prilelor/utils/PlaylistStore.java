/*
 * Keeps the device's song lists in one SQLite database shared by every store instance. Four tables
 * repeat the same song columns. recent adds the kind and the time played, and playlist_song adds
 * the owning playlist's pid. Playlists carry an online flag of 1 or 0, and most playlist queries
 * filter by it. Songs go in through values() and come out through songs(), which reads columns by
 * name, so one reader serves every song table.
 */
package prilelor.utils;

import prilelor.items.Playlist;
import prilelor.items.Song;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The lists kept on the device: recent songs, favourites, downloads, and playlists of two kinds,
 * my playlists of online songs (online = true) and offline playlists of the device's songs.
 */
public class PlaylistStore {
    /**
     * The fifteen column names match the keys that values() writes and songs() reads, so all three
     * must change together.
     */
    private static final String SONG_COLUMNS = "sid TEXT, cat_id TEXT, category_name TEXT, artist TEXT, url TEXT, "
            + "image_big TEXT, image TEXT, title TEXT, duration TEXT, description TEXT, total_rate TEXT, "
            + "rate_avg TEXT, views TEXT, downloads TEXT, file_path TEXT";
    /** One open database for the application, whichever screen makes a store. */
    private static Context openedFor;
    /**
     * Static and shared, so every store made for the same application works on the same helper and
     * connection.
     */
    private static SQLiteOpenHelper database;

    public PlaylistStore(Context context) {
        synchronized (PlaylistStore.class) {
            // Compared by identity. A new application, such as one in a fresh test, gets a fresh
            // helper, and later stores for the same application reuse the old one. The
            // synchronized block keeps two threads from making two helpers.
            if (openedFor != context.getApplicationContext()) {
                openedFor = context.getApplicationContext();
                database = new SQLiteOpenHelper(openedFor, "music.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // onCreate runs once, when music.db does not exist yet. Since onUpgrade
                        // does nothing, a schema change here reaches only new installs.
                        db.execSQL("CREATE TABLE recent (" + SONG_COLUMNS + ", online INTEGER, played INTEGER)");
                        db.execSQL("CREATE TABLE favourite (" + SONG_COLUMNS + ")");
                        db.execSQL("CREATE TABLE download (" + SONG_COLUMNS + ")");
                        db.execSQL("CREATE TABLE playlist (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
                        db.execSQL("CREATE TABLE playlist_song (pid INTEGER, " + SONG_COLUMNS + ")");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
    }

    private static SQLiteDatabase getReadableDatabase() {
        return database.getReadableDatabase();
    }

    private static SQLiteDatabase getWritableDatabase() {
        return database.getWritableDatabase();
    }

    public ArrayList<Playlist> loadPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // The flag is bound as text, and SQLite's integer affinity on the column makes "1" match
        // 1. Ordering by pid lists playlists in creation order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT pid, name FROM playlist WHERE online = ? ORDER BY pid",
                new String[]{online ? "1" : "0"});
        while (cursor.moveToNext()) {
            playlists.add(new Playlist(cursor.getString(0), cursor.getString(1), null));
        }
        cursor.close();
        return playlists;
    }

    /**
     * Adds a playlist of the kind and returns all playlists of that kind.
     */
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert("playlist", null, values);
        // Returns the reloaded list, so the caller sees the new playlist in place.
        return loadPlaylists(online);
    }

    public void deletePlaylist(String pid) {
        // The songs go first. Nothing in the schema ties playlist_song to playlist, so the rows
        // must be deleted by hand.
        getWritableDatabase().delete("playlist_song", "pid = ?", new String[]{pid});
        getWritableDatabase().delete("playlist", "pid = ?", new String[]{pid});
    }

    public ArrayList<Song> getPlaylistSongs(String pid) {
        return songs("SELECT * FROM playlist_song WHERE pid = ? ORDER BY rowid", pid);
    }

    /**
     * Adds the song unless the playlist holds it already; says whether it was added.
     */
    public boolean addToPlaylist(String pid, Song song) {
        // The same song may sit in several playlists, but only once in each.
        if (has("playlist_song", "pid = ? AND sid = ?", pid, song.getId())) return false;
        ContentValues values = values(song);
        values.put("pid", pid);
        getWritableDatabase().insert("playlist_song", null, values);
        return true;
    }

    /**
     * Takes the song out of the playlists of the kind.
     */
    public void removeFromPlaylist(String songId, boolean online) {
        // The subquery confines the removal to playlists of the given kind, so a device song and
        // an online song with the same id stay apart.
        getWritableDatabase().delete("playlist_song", "sid = ? AND pid IN (SELECT pid FROM playlist WHERE online = ?)",
                new String[]{songId, online ? "1" : "0"});
    }

    /**
     * Records the song as played now, newest first.
     */
    public void addRecentSong(Song song, boolean online) {
        // Deleting the earlier row first keeps one row per id and kind, so a replayed song moves
        // to the top instead of appearing twice.
        getWritableDatabase().delete("recent", "sid = ? AND online = ?", new String[]{song.getId(), online ? "1" : "0"});
        ContentValues values = values(song);
        values.put("online", online ? 1 : 0);
        values.put("played", System.currentTimeMillis());
        getWritableDatabase().insert("recent", null, values);
    }

    public ArrayList<Song> loadRecentSongs(boolean online, String limit) {
        // Songs recorded within the same millisecond fall back to rowid, with the later insert
        // first.
        return songs("SELECT * FROM recent WHERE online = ? ORDER BY played DESC, rowid DESC LIMIT ?",
                online ? "1" : "0", limit);
    }

    public ArrayList<Song> getFavorites() {
        return songs("SELECT * FROM favourite ORDER BY rowid");
    }

    /** A device song and a server song may share an id; their addresses tell them apart. */
    public boolean isFavorite(Song song) {
        return has("favourite", "sid = ? AND url = ?", song.getId(), song.getUrl());
    }

    public void addFavorite(Song song) {
        // Checking first keeps the favourite table free of duplicate id and address pairs.
        if (!isFavorite(song)) getWritableDatabase().insert("favourite", null, values(song));
    }

    public void removeFavorite(Song song) {
        getWritableDatabase().delete("favourite", "sid = ? AND url = ?", new String[]{song.getId(), song.getUrl()});
    }

    public ArrayList<Song> getDownloads() {
        return songs("SELECT * FROM download ORDER BY rowid");
    }

    public void addDownload(Song song) {
        // Keyed on sid only. Downloading a song again replaces its record, which then moves to the
        // end of the rowid order.
        getWritableDatabase().delete("download", "sid = ?", new String[]{song.getId()});
        getWritableDatabase().insert("download", null, values(song));
    }

    private boolean has(String table, String where, String... args) {
        // Only the count matters, so a single column is fetched.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"sid"}, where, args, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    private ArrayList<Song> songs(String sql, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Reading by column name lets SELECT * work on any of the four song tables. Their
            // extra columns (pid, online, played) are simply not read.
            Song song = new Song(text(cursor, "sid"), text(cursor, "cat_id"), text(cursor, "category_name"),
                    text(cursor, "artist"), text(cursor, "url"), text(cursor, "image_big"), text(cursor, "image"),
                    text(cursor, "title"), text(cursor, "duration"), text(cursor, "description"),
                    text(cursor, "total_rate"), text(cursor, "rate_avg"), text(cursor, "views"),
                    text(cursor, "downloads"));
            // The file path is not among the constructor's arguments, so it is set afterwards.
            song.setFilePath(text(cursor, "file_path"));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks the column,
        // so every song query needs all fifteen columns.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static ContentValues values(Song song) {
        ContentValues values = new ContentValues();
        values.put("sid", song.getId());
        values.put("cat_id", song.getCatId());
        values.put("category_name", song.getCategoryName());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("image_big", song.getImageBig());
        values.put("image", song.getImage());
        values.put("title", song.getTitle());
        values.put("duration", song.getDuration());
        values.put("description", song.getDescription());
        values.put("total_rate", song.getTotalRate());
        // The getter's name differs from the column's, and the value lands in rate_avg.
        values.put("rate_avg", song.getAverageRating());
        values.put("views", song.getViews());
        values.put("downloads", song.getDownloads());
        values.put("file_path", song.getFilePath());
        return values;
    }
}
