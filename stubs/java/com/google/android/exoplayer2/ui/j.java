// Stand-in for the media engine (see README): it keeps what it is told and decodes nothing.
// The player view: it keeps its player, resize mode and whether its controller is used.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import b.d.a.a.N;

public class j extends FrameLayout {

    private N player;
    private int resizeMode;
    private boolean useController = true;

    public j(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setPlayer(N player) {
        // Only stored; the library's view also hooks up the player's video output and listeners.
        this.player = player;
    }
}
