/*
 * Plays one raw sound resource at a time: each play first releases the previous MediaPlayer, and
 * release must also be called once the sounds are no longer needed.
 */
package cn.gardario.thtftv.mobile.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's short raw tones.
 */
public class BeepPlayer
{
	private Context mContext;
	private MediaPlayer mPlayer;

	public BeepPlayer(Context context)
	{
		mContext = context;
	}

	public void playBeepSound(int rawId, boolean looping, MediaPlayer.OnCompletionListener listener)
	{
		release();
		mPlayer = MediaPlayer.create(mContext, rawId);
		// MediaPlayer.create returns null when the resource cannot be prepared; in that case
		// nothing plays.
		if (mPlayer == null)
			return;
		mPlayer.setLooping(looping);
		if (listener != null)
			mPlayer.setOnCompletionListener(listener);
		mPlayer.start();
	}

	public void release()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}
}
