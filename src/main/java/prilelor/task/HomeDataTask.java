/*
 * Loads several collections in one API call: banners with their nested songs, latest artists,
 * latest albums and trending songs. doInBackground parses four sections of a single reply object
 * into four field lists. onPostExecute hands all four to the PlaylistsCallback with "1" or "0".
 * Unlike the other tasks, no server status or message is read or passed on.
 */
package prilelor.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import prilelor.callback.PlaylistsCallback;
import prilelor.items.Album;
import prilelor.items.Artist;
import prilelor.items.Banner;
import prilelor.items.Song;
import prilelor.utils.AppState;
import prilelor.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeDataTask extends AsyncTask<String, String, String> {
    RequestBody request;
    private PlaylistsCallback callback;
    private ArrayList<Banner> songBanners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> trendingSongs = new ArrayList<>();

    public HomeDataTask(PlaylistsCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onEmpty();
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        try {
            String jsonString = NetworkUtils.execute(AppState.apiUrl, request);
            // Here ONLINE_MP3 is read as a JSON object whose keys hold separate arrays, not as an
            // array of rows like in the list tasks. A reply shaped as an array makes getJSONObject
            // throw, and the task returns "0".
            JSONObject jObject = new JSONObject(jsonString).getJSONObject("ONLINE_MP3");
            //--- Start: Get Home Banners ---//
            JSONArray jsonArray = jObject.getJSONArray("home_banner");
            // Each banner element carries its own nested song array, so one Banner is built per
            // element.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                // Sort info and total_songs are kept as the strings the server sent, with no
                // numeric conversion.
                String banner_id = jObj.getString("bid");
                String banner_title = jObj.getString("banner_title");
                String banner_sort_info = jObj.getString("banner_sort_info");
                String banner_image = jObj.getString("banner_image");
                String total_songs = jObj.getString("total_songs");
                //--- Start: Get Song List ---//
                JSONArray jArr = jObj.getJSONArray("songs_list");
                // A fresh list per banner keeps each banner's songs apart; sharing one list would
                // give every banner all songs read so far.
                ArrayList<Song> songList = new ArrayList<>();
                for (int j = 0; j < jArr.length(); j++) {
                    JSONObject jData = jArr.getJSONObject(j);
                    String id = jData.getString("id");
                    String cat_id = jData.getString("cat_id");
                    String category_name = jData.getString("category_name");
                    String mp3_artist = jData.getString("mp3_artist");
                    String mp3_title = jData.getString("mp3_title");
                    String mp3_url = jData.getString("mp3_url");
                    String mp3_description = jData.getString("mp3_description");
                    String mp3_duration = jData.getString("mp3_duration");
                    // Spaces in image links are encoded, so "a b.jpg" becomes "a%20b.jpg". Other
                    // characters are left as they are.
                    String mp3_thumbnail_b = jData.getString("mp3_thumbnail_b").replace(" ", "%20");
                    String mp3_thumbnail_s = jData.getString("mp3_thumbnail_s").replace(" ", "%20");
                    // Ratings, views and downloads stay strings, so odd numeric text does not fail
                    // this task.
                    String total_rate = jData.getString("total_rate");
                    String rate_avg = jData.getString("rate_avg");
                    String total_views = jData.getString("total_views");
                    String total_download = jData.getString("total_download");
                    // The Song constructor takes fields in a different order from the reading
                    // order: URL and both thumbnails come before the title, and duration before
                    // description. Keep that order when adding fields.
                    Song song = new Song(id, cat_id, category_name, mp3_artist, mp3_url, mp3_thumbnail_b, mp3_thumbnail_s, mp3_title,
                            mp3_duration, mp3_description, total_rate, rate_avg, total_views, total_download);
                    songList.add(song);
                }
                //--- End: Get Song List ---//
                Banner banner = new Banner(banner_id, banner_title, banner_image, banner_sort_info, total_songs, songList);
                songBanners.add(banner);
            }
            //--- End: Get Home Banners ---//
            //--- Start: Get Artists List ---//
            JSONArray jsonArtists = jObject.getJSONArray("latest_artist");
            for (int i = 0; i < jsonArtists.length(); i++) {
                JSONObject jObj = jsonArtists.getJSONObject(i);
                String id = jObj.getString("id");
                String artist_name = jObj.getString("artist_name");
                String artist_image = jObj.getString("artist_image");
                String artist_image_thumb = jObj.getString("artist_image_thumb");
                Artist artist = new Artist(id, artist_name, artist_image, artist_image_thumb);
                artists.add(artist);
            }
            //--- End: Get Artists List ---//
            //--- Start: Get Albums List ---//
            JSONArray jsonAlbums = jObject.getJSONArray("latest_album");
            for (int i = 0; i < jsonAlbums.length(); i++) {
                JSONObject jObj = jsonAlbums.getJSONObject(i);
                String aid = jObj.getString("aid");
                String album_name = jObj.getString("album_name");
                String album_image = jObj.getString("album_image");
                String album_image_thumb = jObj.getString("album_image_thumb");
                Album album = new Album(aid, album_name, album_image, album_image_thumb);
                albums.add(album);
            }
            //--- End: Get Albums List ---//
            //--- Start: Get Trending Songs ---//
            JSONArray jsonTrending = jObject.getJSONArray("trending_songs");
            for (int i = 0; i < jsonTrending.length(); i++) {
                JSONObject jObj = jsonTrending.getJSONObject(i);
                String id = jObj.getString("id");
                String cat_id = jObj.getString("cat_id");
                String category_name = jObj.getString("category_name");
                String mp3_artist = jObj.getString("mp3_artist");
                String mp3_title = jObj.getString("mp3_title");
                String mp3_url = jObj.getString("mp3_url");
                String mp3_description = jObj.getString("mp3_description");
                String mp3_duration = jObj.getString("mp3_duration");
                String mp3_thumbnail_b = jObj.getString("mp3_thumbnail_b").replace(" ", "%20");
                String mp3_thumbnail_s = jObj.getString("mp3_thumbnail_s").replace(" ", "%20");
                String total_rate = jObj.getString("total_rate");
                String rate_avg = jObj.getString("rate_avg");
                String total_views = jObj.getString("total_views");
                String total_download = jObj.getString("total_download");
                Song song = new Song(id, cat_id, category_name, mp3_artist, mp3_url, mp3_thumbnail_b, mp3_thumbnail_s, mp3_title,
                        mp3_duration, mp3_description, total_rate, rate_avg, total_views, total_download);
                trendingSongs.add(song);
            }
            //--- End: Get Trending Songs ---//
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected void onPostExecute(String s) {
        // The four lists are passed whether the result is "1" or "0". A "0" means any of them may
        // be partial or empty.
        callback.onResult(s, songBanners, albums, artists, trendingSongs);
        super.onPostExecute(s);
    }
}
