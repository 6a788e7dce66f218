/*
 * Drives the player activity under Robolectric from system properties. The content and engine
 * properties set up a PlayerHost, category and channel pick the Intent, and steps is a
 * comma-separated script replayed one entry at a time. After the start and after each step, print
 * writes a snapshot: visible texts, panel states, list rows, the top dialog, the last toast and
 * the engine. A screenshot property saves the window as a PNG at the end, and the host's server is
 * stopped in every case.
 */
package com.synolix.xciptv;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prime.primepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: runs the player screen as the app would open it, replays the user's steps and prints
 * what the screen shows after each. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land")
public class PlayStreamLauncher {

    private PlayerHost host;

    @Test
    public void run() throws Exception {
        // The host comes first because its constructor sets Config.contentType, which intent()
        // reads to choose between a channel, a movie and an episode.
        host = new PlayerHost(System.getProperty("content", "TV"), System.getProperty("engine", "EXO"));
        try {
            // The defaults open the first News channel; a non-numeric channel throws
            // NumberFormatException.
            android.content.Intent intent = host.intent(System.getProperty("category", "News"), Integer.parseInt(System.getProperty("channel", "0")));
            host.start(intent);
            print("start");
            // An example is "wait:5000,RIGHT,click:btn_p_audio,reopen"; an unset property splits
            // into one empty string, which is skipped.
            for (String step : System.getProperty("steps", "").split(",")) {
                // Builds a fresh activity from the same Intent, even after the screen has closed.
                if (step.equals("reopen")) {
                    host.start(intent);
                    print(step);
                } else if (!step.isEmpty() && !host.activity.isFinishing()) {
                    step(step);
                    print(step);
                }
            }
            String screenshot = System.getProperty("screenshot");
            if (screenshot != null) {
                View screen = host.activity.getWindow().getDecorView();
                // Sized from the laid-out decor view, which the qualifiers make 960 by 540 dp.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(screenshot)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } finally {
            host.server.stop();
        }
    }

    private void step(String step) {
        // The limit of 2 keeps colons inside the argument; a step that takes an argument but is
        // given none, such as "wait", throws on parts[1].
        String[] parts = step.split(":", 2);
        switch (parts[0]) {
            case "wait":
                host.idle(Long.parseLong(parts[1]));
                break;
            case "away":
                // Leaves and returns: pause and stop, let the given time pass, then restart,
                // resume and allow 300 ms to settle.
                host.controller.pause().stop();
                host.idle(Long.parseLong(parts[1]));
                host.controller.restart().resume();
                host.idle(300);
                break;
            case "tap":
            case "longtouch":
                host.touch(parts[0].equals("longtouch"));
                break;
            case "click":
            case "longclick":
            case "focus":
                // An id name unknown in com.prime.primepro gives 0.
                int id = host.activity.getResources().getIdentifier(parts[1], "id", "com.prime.primepro");
                Dialog dialog = topDialog();
                // A showing dialog sits over the screen and takes input, so it is searched first.
                View view = dialog != null && dialog.findViewById(id) != null
                        ? dialog.findViewById(id) : host.activity.findViewById(id);
                if (view == null) {
                    System.out.println("no view " + parts[1] + " on the screen");
                } else if (parts[0].equals("focus")) {
                    view.requestFocus();
                } else if (parts[0].equals("click")) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
                host.idle(300);
                break;
            case "long":
                host.key(KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + parts[1]), true);
                break;
            default:
                // Other steps name a D-pad key, so "UP" becomes KEYCODE_DPAD_UP; only "BACK" maps
                // to KEYCODE_BACK.
                String name = step.equals("BACK") ? "KEYCODE_BACK" : "KEYCODE_DPAD_" + step;
                host.key(KeyEvent.keyCodeFromString(name), false);
        }
    }

    private void print(String step) {
        PlayStreamActivity a = host.activity;
        StringBuilder out = new StringBuilder("== after " + step + (a.isFinishing() ? " (screen closed)" : "") + "\n");
        out.append("texts:");
        texts(a.getWindow().getDecorView(), out);
        out.append("\nside list: ").append(a.panelState.equals("1") ? "open" : "closed")
                .append(", favourites panel: ").append(shown(a, R.id.layout_add_fav_player))
                .append(", controls: ").append(shown(a, R.id.layout_mediacontrol))
                .append(", info: ").append(shown(a, R.id.layout_info))
                .append(", volume bar: ").append(shown(a, R.id.layout_seekbar_holder) || shown(a, R.id.layout_seekbar_holder_video))
                .append(", announcement: ").append(a.announceLayout.getAlpha() > 0);
        // Rows come from the adapter, so rows scrolled off screen are listed too; each item must
        // be a Map with a "name" key.
        ListAdapter rows = a.channelListView.getAdapter();
        out.append("\nlist rows:");
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            out.append(" [").append(((java.util.Map<?, ?>) rows.getItem(i)).get("name")).append(']');
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("\ndialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        // The latest toast of the whole run, so it may come from an earlier step; null if none was
        // shown.
        out.append("\nlast toast: ").append(ShadowToast.getTextOfLatestToast());
        if (a.exoPlayer != null) {
            // The state is N's number: 1 idle, failed or released, 2 preparing, 3 ready, 4 once
            // the position has reached the duration.
            out.append("\nEXO: ").append(a.exoPlayer.source.source.uri).append(", volume ").append(a.exoPlayer.v())
                    .append(", position ").append(a.exoPlayer.getCurrentPosition()).append(" ms, state ")
                    .append(a.exoPlayer.getPlaybackState()).append(a.exoPlayer.f() ? ", playing" : ", paused");
        } else if (com.synolix.xciptv.util.Config.playerType.equals("IJK")) {
            out.append("\nIJK: ").append(a.streamUrl).append(", position ").append(a.ijkPlayer.getCurrentPosition())
                    .append(" of ").append(a.ijkPlayer.getDuration()).append(" ms");
        }
        System.out.println(out);
    }

    /** The dialog on top, which takes the user's input. */
    private static Dialog topDialog() {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static boolean shown(PlayStreamActivity activity, int id) {
        // False when the view or any ancestor is hidden.
        return activity.findViewById(id).isShown();
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden subtrees are skipped and ListViews are not entered, since their rows print from
        // the adapter; newlines become '|' so each text stays on one line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText().toString().replace('\n', '|')).append(']');
        }
        if (view instanceof ViewGroup && !(view instanceof android.widget.ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
