/*
 * Keeps one shared sound player for the app. Init loads eight short cues into a SoundPool, keyed 0
 * to 7 in the same order as the constants SUCCESS to UP, and prepares a looping MediaPlayer for
 * the tick sound; TICK is not a pool key. playSoundPoolById plays a cue only after the load
 * listener has seen the last sample finish. It also records the stream id that play returns, which
 * pauseSoundPoolById then uses. getInstance() returns null until getInstance(Context) has created
 * the instance, and Release frees both players only if Init ran.
 */
package com.dalvavex.szt.instance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.Toast;

import com.dalvavex.szt.util.BaseModuleInterface;
import com.garlator.dyrz.utils.MResource;

import java.util.HashMap;

public class PlaySoundInstance implements BaseModuleInterface {
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int CHECK = 2;
	public static final int ANEAR = 3;
	public static final int FRONT = 4;
	public static final int MOUTH = 5;
	public static final int EYE = 6;
	public static final int UP = 7;
	public static final int TICK = -1;
	private static PlaySoundInstance mInstance = null;
	private MediaPlayer mMediaPlayer;
	private SoundPool mSoundPool;
	/**
	 * Maps each array index given to initSoundPool (0 to 7 after Init) to the sample id that
	 * SoundPool.load returned.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Holds the most recent stream id for each cue key; playing the same cue again overwrites the
	 * earlier entry.
	 */
	private HashMap<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>();
	private boolean mInit = false;
	private Context mContext;

	private boolean isLoaded = false;

	private PlaySoundInstance(Context context) {
		this.mContext = context;
	}

	public static PlaySoundInstance getInstance() {
		return mInstance;
	}

	/**
	 * Double-checked creation: the first caller's context is kept and any later context argument
	 * is ignored.
	 */
	public static PlaySoundInstance getInstance(Context context) {
		if (mInstance == null) {
			synchronized (PlaySoundInstance.class) {
				if (mInstance == null)
					mInstance = new PlaySoundInstance(context);
			}
		}
		return mInstance;
	}

	@Override
	public boolean Init() {
		// The pool allows at most 2 sounds at once. The array order defines the keys, so index 0
		// must stay "succeed" for SUCCESS and index 7 "up" for UP.
		initSoundPool(
				2,
				new int[] {
						MResource.getIdByName(mContext, "raw", "succeed"),
						MResource.getIdByName(mContext, "raw", "failed"),
						MResource.getIdByName(mContext, "raw", "check"),
						MResource.getIdByName(mContext, "raw", "anear"),
						MResource.getIdByName(mContext, "raw", "front"),
						MResource.getIdByName(mContext, "raw", "mouth"),
						MResource.getIdByName(mContext, "raw", "eye"),
						MResource.getIdByName(mContext, "raw", "up") });
		// The tick sound loops until it is paused or stopped, because isLoop is true.
		initMediaPlayerSound(
				MResource.getIdByName(mContext, "raw", "tick"), true);
		mInit = true;

		return true;
	}

	@Override
	public boolean IsInit() {
		return mInit;
	}

	public boolean IsMediaPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	@Override
	public boolean Release() {
		// If Init never ran, nothing is released, though the flag is still cleared.
		if (mInit) {
			releaseMediaPlay();
			releaseSoundPool();
		}
		mInit = false;
		return true;
	}

	@Override
	public String getLastError() {
		return null;
	}

	public boolean initMediaPlayerSound(int mediaId, boolean isLoop) {
		mMediaPlayer = MediaPlayer.create(mContext, mediaId);
		mMediaPlayer.setLooping(isLoop);
		return true;
	}

	@SuppressLint({ "NewApi", "UseSparseArrays" })
	public boolean initSoundPool(final int maxStreams, final int[] resIds) {
		if (mSoundPool == null) {
			// A second call reuses the existing pool but replaces the index-to-sample map.
			mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		}
		mSoundPoolMap = new HashMap<Integer, Integer>();
		if (resIds != null) {
			for (int i = 0; i < resIds.length; i++) {
				mSoundPoolMap.put(i, mSoundPool.load(mContext, resIds[i], 1));
			}
		}

		// Sample ids start at 1, so the last sample's id equals the number of resources
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// With the eight resources from Init, loading counts as done once sample 8 reports
				// status 0, which means success.
				if (sampleId == resIds.length && status == 0) {
					isLoaded = true;
				}
			}
		});
		return true;
	}

	public boolean pauseMediaPlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		return true;
	}

	public boolean pauseSoundPoolById(int soundId) {
		if (mSoundPool != null) {
			Integer streamId = mStreamMap.get(soundId);
			if (streamId != null) {
				mSoundPool.pause(streamId);
			}
		}
		return true;
	}

	public int playSoundPoolById(int soundId, int loop, float rate) {
		int result = 0;

		// While the cues are still loading, this shows a short toast and returns 0 instead of a
		// stream id.
		if (!isLoaded) {
			Toast.makeText(mContext, "正在加载声音文件，请稍后...", Toast.LENGTH_SHORT)
					.show();
			return result;
		}

		if (mSoundPool != null) {
			// Plays at full left and right volume with priority 1, passing loop and rate through.
			// A soundId that has no map entry yields null, and unboxing it throws
			// NullPointerException.
			result = mSoundPool.play(mSoundPoolMap.get(soundId), 1, 1, 1, loop,
					rate);
			mStreamMap.put(soundId, result);
		}

		return result;
	}

	public boolean releaseMediaPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return true;
	}

	public boolean releaseSoundPool() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		return true;
	}

	/**
	 * This only computes and returns the ratio; nothing is applied to the pool. For example,
	 * current 7 with max 15 returns about 0.467.
	 */
	public float setSoundPoolVolume(Context context) {
		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return streamVolumeCurrent / streamVolumeMax;
	}

	public boolean startMediaPlay() {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
		return true;
	}

	/**
	 * Stopping means pausing and rewinding to 0, so the player stays prepared and startMediaPlay
	 * restarts the sound from the beginning.
	 */
	public boolean stopMediaPlay() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			mMediaPlayer.seekTo(0);
		}
		return true;
	}

	public boolean stopSoundPoolById(int soundId) {
		if (mSoundPool != null) {
			mSoundPool.stop(soundId);
		}
		return true;
	}

}
