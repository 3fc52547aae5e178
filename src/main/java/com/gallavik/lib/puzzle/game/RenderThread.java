/*
 * Redraws the view on a background thread while running is true. Each pass locks the holder's
 * canvas, runs the view's updatePhysics and then onDraw under a lock on the holder, posts the
 * canvas and sleeps 300 ms.
 */
package com.gallavik.lib.puzzle.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class RenderThread extends Thread {
    private SurfaceHolder holder=null;
    private GameView view=null;
    private boolean running=false;

    public RenderThread (SurfaceHolder holder, GameView view) {
        this.holder=holder;
        this.view=view;
    }
    public SurfaceHolder getHolder(){
        return holder;
    }
    public void setRunning(boolean run) {
        running=run;
    }
    public void run(){
        Canvas c=null;
        try{
            while (running) {
                try{
                    c = null;
                    c = holder.lockCanvas(null);
                    if (c!=null && holder != null && view!=null) {
                        synchronized (holder) {
                            view.updatePhysics();
                            view.onDraw(c);
                        }
                    }
                } finally {
                    // Posting in finally releases the canvas even when drawing throws; a null
                    // canvas, returned when the surface is unavailable, is never unlocked.
                    if (c!=null) holder.unlockCanvasAndPost(c);
                }
                sleep(300);
            }
        } catch (Exception e) {}
    }
}
