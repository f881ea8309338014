package com.dalvavex.szt.instance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvavex.szt.util.BaseModuleInterface;
import com.dalvavex.szt.util.BaseThread;
import com.dalvavex.szt.util.InvokeSoLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The liveness check of AuthActivity: three random head/face actions, five seconds each, with
 * spoken prompts and a ticking clock. The face engine (InvokeSoLib) watches the camera and keeps
 * one frame for each action it saw done; without the engine no action is confirmed and the check
 * ends as failed. Progress goes to the handler (what/obj Integer): 0 hint, 1 action, 2 step,
 * 3 action result (0 done, 1 failed, 2 pending), 4 done actions, 5 failed actions, 6 seconds
 * left, 7 actions finished, 8 step range, 9 finish code (0 passed, 1 failed).
 */
public class BodyCheckFlowInstance implements BaseModuleInterface {

    private static final int ACTION_COUNT = 3;
    private static final int ACTION_SECONDS = 5;

    private static BodyCheckFlowInstance mInstance = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mHandler;
    private FlowThread mFlowThread;
    private boolean mInit = false;

    private BodyCheckFlowInstance() {
    }

    public static BodyCheckFlowInstance getInstance() {
        return mInstance;
    }

    public static BodyCheckFlowInstance getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BodyCheckFlowInstance();
        }
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean Init() {
        mFlowThread = new FlowThread();
        mFlowThread.ThreadBegin();
        mInit = true;
        return true;
    }

    @Override
    public boolean IsInit() {
        return mInit;
    }

    @Override
    public boolean Release() {
        if (mFlowThread != null) {
            mFlowThread.ThreadEnd();
            mFlowThread.interrupt();
            mFlowThread = null;
        }
        mInit = false;
        return true;
    }

    @Override
    public String getLastError() {
        return null;
    }

    private void post(int what, int value) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(what, Integer.valueOf(value)).sendToTarget();
        }
    }

    /** Sounds are played on the main thread (PlaySoundInstance may show a toast). */
    private void playSound(final int sound) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlaySoundInstance player = PlaySoundInstance.getInstance();
                if (player != null && player.IsInit()) {
                    if (sound == PlaySoundInstance.TICK) {
                        player.startMediaPlay();
                    } else {
                        player.playSoundPoolById(sound, 0, 1.0f);
                    }
                }
            }
        });
    }

    private void stopTick() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlaySoundInstance player = PlaySoundInstance.getInstance();
                if (player != null && player.IsInit()) {
                    player.pauseMediaPlay();
                }
            }
        });
    }

    /** The prompt of an action (1 left, 2 right, 3 up, 4 down, 5 open mouth, 6 close eyes). */
    private static int soundOf(int action) {
        switch (action) {
            case 3:
                return PlaySoundInstance.UP;
            case 5:
                return PlaySoundInstance.MOUTH;
            case 6:
                return PlaySoundInstance.EYE;
            default:
                return PlaySoundInstance.CHECK;
        }
    }

    /** True when the engine has kept more frames than actions were confirmed so far. */
    private static boolean actionSeen(int confirmed) {
        InvokeSoLib engine = InvokeSoLib.getInstance();
        return engine != null && engine.getOFPhotoNum() > confirmed;
    }

    private class FlowThread extends BaseThread {

        private boolean pause(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return false;
            }
            return !IsExit();
        }

        @Override
        public void run() {
            List<Integer> actions = new ArrayList<Integer>();
            for (int i = 1; i <= 6; i++) {
                actions.add(i);
            }
            Collections.shuffle(actions);

            post(0, 3);
            playSound(PlaySoundInstance.FRONT);
            post(4, 0);
            post(5, 0);
            post(7, 0);
            if (!pause(1500)) {
                return;
            }

            int done = 0;
            int failed = 0;
            for (int step = 1; step <= ACTION_COUNT; step++) {
                int action = actions.get(step - 1);
                post(0, 0);
                post(1, action);
                post(2, step);
                post(8, step);
                post(3, 2);
                playSound(soundOf(action));
                playSound(PlaySoundInstance.TICK);

                boolean seen = false;
                for (int left = ACTION_SECONDS; left >= 0 && !seen; left--) {
                    post(6, left);
                    seen = actionSeen(done);
                    if (!seen && left > 0 && !pause(1000)) {
                        stopTick();
                        return;
                    }
                }
                stopTick();

                if (seen) {
                    done++;
                    post(3, 0);
                    playSound(PlaySoundInstance.SUCCESS);
                } else {
                    failed++;
                    post(3, 1);
                    post(0, 2);
                    playSound(PlaySoundInstance.FAIL);
                }
                post(4, done);
                post(5, failed);
                post(7, step);
                if (!pause(1000)) {
                    return;
                }
            }
            post(9, failed == 0 ? 0 : 1);
            ThreadEnd();
        }
    }
}
