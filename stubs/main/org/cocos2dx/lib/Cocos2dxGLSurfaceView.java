/*
 * Stand-in for the Cocos2d-x engine's view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): it draws
 * nothing. Queued events run one after another, in order, on the thread that stands for the
 * engine's GL thread, which is the main looper on this host.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private final Handler mGLThread = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    /** The view that the engine's activity made last. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    public void queueEvent(Runnable r) {
        mGLThread.post(r);
    }
}
