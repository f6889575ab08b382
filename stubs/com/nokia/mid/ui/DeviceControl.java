package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API (no registry serves it): the backlight is a device, and
 * here it has no effect.
 */
public class DeviceControl
{
	public static void setLights(int light, int level)
	{
	}
}
