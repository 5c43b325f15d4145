package com.nokia.mid.ui;

/**
 * Stand-in for the phone's backlight control, a device that no package registry serves. It does
 * not drive a light: it keeps the last level it is given, so the program's calls run and can be
 * read back.
 */
public class DeviceControl
{
    public static int light;
    public static int level;

    public static void setLights(int num, int level)
    {
        DeviceControl.light = num;
        DeviceControl.level = level;
    }
}
