/*
 * Fetches song metadata over HTTPS, replaces the stored songs with it, and registers each song's
 * URL with a shared HttpProxyCacheServer. downloadSong only schedules this work: it sets a daily
 * AlarmManager trigger whose intent starts the service. onHandleIntent then does the fetch on the
 * IntentService worker thread. readStream and readJsonObject turn the response body into Song
 * objects, and any parse failure ends as an empty list. The static proxy and proxyUrl are shared
 * across the process.
 */
package rocks.jolt.joltclient.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.JsonReader;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import rocks.jolt.joltclient.Song;
import rocks.jolt.joltclient.database.Database;

public class SongDownloaderService extends IntentService {
    private static final String LOG_TAG = "SongDownloaderService";
    // The address asked for the song; the system property server_url points it elsewhere.
    private static String server_url = "https://api.example/songs/json";
    public static HttpProxyCacheServer proxy;
    public static String proxyUrl = null;

    /**
     * Creates one process-wide proxy on first use and returns it on later calls. Passing true
     * builds a new server and replaces the stored one, even when one already exists.
     */
    public static HttpProxyCacheServer getProxy(Context context, boolean createNewServer) {
        if(proxy != null && createNewServer == false) {
            return proxy;
        } else {
            proxy = new HttpProxyCacheServer(context);
            return proxy;
        }
    }

    public SongDownloaderService() {
        super("SongDownloaderService");
        Log.d(LOG_TAG, "SongDownloaderService()");
    }

    /**
     * Schedules SongDownloaderService to run daily, downloading songs and caching media.
     *
     * @param context the context
     */

    public static void downloadSong(Context context) {
        Log.d(LOG_TAG, "ScheduleServerPull");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SongDownloaderService.class);

        // Using current Time as request code to always trigger call
        PendingIntent alarmIntent = PendingIntent.getService(context, (int)System.currentTimeMillis(), intent, 0);
        // A trigger of 0 in ELAPSED_REALTIME means the first run is already due. This type does
        // not wake the device, so the run waits until the device is awake. Each call's distinct
        // request code yields a separate PendingIntent, so repeated calls add more daily alarms
        // instead of replacing one.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0, AlarmManager.INTERVAL_DAY, alarmIntent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "onHandleIntent");
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(System.getProperty("server_url", server_url));
            urlConnection = (HttpsURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            // The Database must be initialised before the delete and insert calls below.
            Database.init(getApplicationContext());
            List<Song> songs = readStream(in);

            // The stored songs are deleted only when parsing produced a song, so a failed or empty
            // response leaves the previous songs in place. readStream returns at most one song, so
            // this loop runs at most once.
            if(songs.size() >= 1) {
                Database.deleteAllSongs();
                for(Song song : songs) {
                    Database.insertSong(song);

                    Log.d(LOG_TAG, "Loading song into cache");
                    // Every song goes through the one proxy server, and proxyUrl keeps only the
                    // URL of the last one.
                    proxyUrl = getProxy(this, false).getProxyUrl(song.getSongUrl());
                    Log.d(LOG_TAG, "Finished loading song into cache: " + proxyUrl);
                }
            }


            in.close();
        } catch (Exception e) {
            // Any failure in connecting, reading or writing to the database is only printed; the
            // service does not retry.
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Reads one top-level JSON object as one Song. The list never holds more than that one entry,
     * and it is empty when reading fails.
     */
    private List<Song> readStream(InputStream in) {
        Log.d(LOG_TAG, "readStream()");
        JsonReader reader = new JsonReader(new InputStreamReader(in));
        List<Song> songs = new ArrayList<>();
        try {
            songs.add(readJsonObject(reader));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

    /**
     * Fills a Song from one JSON object, reading every known key with nextString. A numeric value
     * comes back as its text, while a null or nested value makes nextString throw
     * IllegalStateException, which readStream also catches.
     */
    private Song readJsonObject(JsonReader reader) {
        Song song = new Song();
        try {
            reader.beginObject();
            // Only the listed keys are read; the value of any other key is skipped.
            while (reader.hasNext()) {
                String name = reader.nextName();
                Log.d(LOG_TAG, String.format("name=%s", name));
                if (name.equals("id")) {
                    song.setId(reader.nextString());
                } else if (name.equals("title")) {
                    song.setTitle(reader.nextString());
                } else if (name.equals("artist")) {
                    song.setArtist(reader.nextString());
                } else if (name.equals("song_url")) {
                        song.setSongUrl(reader.nextString());
                } else if (name.equals("description")) {
                    song.setDescription(reader.nextString());
                } else if (name.equals("image_url")) {
                    song.setImageUrl(reader.nextString());
                } else if (name.equals("filename")) {
                    song.setFilename(reader.nextString());
                } else if (name.equals("play_date")) {
                    song.setPlayDate(reader.nextString());
                } else if (name.equals("created_at")) {
                    song.setCreatedAt(reader.nextString());
                } else if (name.equals("updated_at")) {
                    song.setUpdatedAt(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            // Consumes the closing brace; anything in the body after this first object is never
            // read.
            reader.endObject();
        } catch (IOException e) {
            // A body that is not JSON is a parse error too, so readStream gives an empty list.
            throw new IllegalStateException(e);
        }
        Log.d(LOG_TAG, "Song: " + song);
        return song;
    }
}
