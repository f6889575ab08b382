package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound API (no registry serves it): the tone player is a device,
 * so nothing is heard, but the player keeps its state: playing after play, stopped after stop.
 */
public class Sound
{
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
	}

	public void init(byte[] data, int type)
	{
		state = SOUND_STOPPED;
	}

	public void play(int loop)
	{
		state = SOUND_PLAYING;
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}

	public void setGain(int gain)
	{
	}

	public int getState()
	{
		return state;
	}
}
