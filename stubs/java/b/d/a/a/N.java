// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The player: prepares a source, reports buffering then ready (or an error for media it does not
// know) to its listener, and moves its position on with the clock while it plays.
package b.d.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import b.d.a.a.i.z;
import b.d.a.a.k.e;
import b.d.a.a.k.i;

import java.util.HashMap;
import java.util.Map;

public class N {

    public interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

    /** Known media: URI to duration in ms and tracks ("audio:English"), as a host registers them. */
    private static final Map<String, Object[]> MEDIA = new HashMap<>();

    public static void addMedia(String uri, long durationMs, String... tracks) {
        MEDIA.put(uri, new Object[] {durationMs, tracks});
    }

    private final i_2 renderers;
    private final e trackSelector;
    private EventListener listener;
    public z source;
    private int state = 1;
    private boolean playWhenReady;
    private float volume = 1f;
    private long duration, position, since;

    N(i_2 renderers, e trackSelector) {
        this.renderers = renderers;
        this.trackSelector = trackSelector;
    }

    public void a(EventListener listener) {
        this.listener = listener;
    }

    public void a(z source) {
        this.source = source;
        setState(2);
        new Handler(Looper.getMainLooper()).post(this::onLoaded);
    }

    private void onLoaded() {
        Object[] media = MEDIA.get(String.valueOf(source.source.uri));
        if (state != 2) {
            return;
        }
        if (media == null) {
            setState(1);
            listener.onPlayerError(new IllegalStateException("Source error: " + source.source.uri));
            return;
        }
        duration = (Long) media[0];
        trackSelector.setMappedTrackInfo(new i.a_2(renderers.types, (String[]) media[1]));
        setState(3);
    }

    private void setState(int state) {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        this.state = state;
        if (listener != null) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Renderer type of renderer index: 1 audio, 2 video, 3 text. */
    public int a(int index) {
        return renderers.types[index];
    }

    public void a(float volume) {
        this.volume = volume;
    }

    public float v() {
        return volume;
    }

    public void c(boolean playWhenReady) {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        // Unlike the library's player, which reports a playWhenReady change through
        // onPlayerStateChanged, this tells the listener nothing.
        this.playWhenReady = playWhenReady;
    }

    public boolean f() {
        return playWhenReady;
    }

    public void a(long positionMs) {
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        since = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        long now = position + (playWhenReady && state == 3 ? SystemClock.uptimeMillis() - since : 0);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    public int getPlaybackState() {
        // State 4 is only derived on query here, and the listener never hears of it; the library's
        // player reports the ended state through onPlayerStateChanged.
        return state == 3 && duration > 0 && getCurrentPosition() >= duration ? 4 : state;
    }

    public void w() {
        state = 1;
        playWhenReady = false;
    }
}
