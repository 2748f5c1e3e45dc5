/*
 * Runs the daily song download against a local HTTPS song server and checks what is stored, cached
 * and played. setUp starts the server on a free port, makes this JVM trust its key store and
 * stores an "Old" song. Each test points the server_url system property at one endpoint, fires the
 * daily alarm that downloadSong sets, and runs the started services. A JSON song must become the
 * active song and be cached byte for byte, and the alert must then play the cached file. A body
 * that is not a song must leave the stored songs as they were.
 */
package rocks.jolt.joltclient.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.Phone;
import rocks.jolt.joltclient.Song;
import rocks.jolt.joltclient.database.Database;
import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class SongDownloaderServiceTest {

    private HttpsServer server;
    private String address;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        File keyStore = new File("target/songserver-test.p12");
        // Port 0 lets the server take any free port, which is read back below.
        server = SongServer.start(0, keyStore);
        address = "https://localhost:" + server.getAddress().getPort();
        // This run trusts the certificate that the stand-in made.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the key store the server was just started with, so HTTPS connections
        // from HttpsURLConnection accept its certificate.
        trust.init(SongServer.load(keyStore));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // This stored song is the baseline; the second test expects it to stay active when the
        // download fails.
        Song old = new Song();
        old.setTitle("Old");
        old.setArtist("Someone");
        old.setSongUrl("https://old.example/old.mp3");
        old.setDescription("");
        old.setImageUrl("");
        old.setFilename("old.mp3");
        old.setPlayDate("2026-12-17");
        old.setCreatedAt("");
        old.setUpdatedAt("");
        Database.insertSong(old);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // server_url is a JVM-wide property and would otherwise carry over into later tests.
        System.clearProperty("server_url");
    }

    /** Runs the service as the daily alarm that downloadSong sets. */
    private static void runDailyDownload() throws Exception {
        SongDownloaderService.downloadSong(Phone.app());
        ShadowAlarmManager.ScheduledAlarm daily = Phone.alarmManager().getNextScheduledAlarm();
        // downloadSong is expected to set a repeating alarm with a one-day interval; firing its
        // PendingIntent starts the service the way the daily alarm would.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        daily.operation.send();
        Phone.runStartedServices();
        // The database is set up against the application again before the results are read.
        Database.init(Phone.app());
    }

    @Test
    public void storesAndCachesTheServedSongAndTheAlertPlaysIt() throws Exception {
        // The json endpoint serves song.json with {host} replaced by the request's Host header,
        // which is why the song URL below begins with this server's address.
        System.setProperty("server_url", address + "/songs/json");
        runDailyDownload();

        Song song = Database.getActiveSong();
        assertEquals("Morning Tone", song.getTitle());
        assertEquals(address + "/songs/morning.wav", song.getSongUrl());
        // proxyUrl holds a file URI, so its path is the cached file on disk.
        File cached = new File(Uri.parse(SongDownloaderService.proxyUrl).getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/songserver/morning.wav").toPath()),
                Files.readAllBytes(cached.toPath()));

        List<ShadowMediaPlayer> players = Phone.players();
        // A song is now stored, so the alert is expected to play the cached song rather than the
        // alarm tone used when no song is stored.
        Phone.ring(new Alarm());
        assertEquals(DataSource.toDataSource(Phone.app(), Uri.parse(SongDownloaderService.proxyUrl)),
                players.get(0).getDataSource());
        assertTrue(AlarmService.MediaPlayerPlaying);
    }

    @Test
    public void aBodyThatIsNotASongKeepsTheStoredSongs() throws Exception {
        // This endpoint returns raw audio instead of JSON, so the response cannot be read as a
        // song.
        System.setProperty("server_url", address + "/songs/morning.wav");
        runDailyDownload();

        assertEquals("Old", Database.getActiveSong().getTitle());
    }
}
