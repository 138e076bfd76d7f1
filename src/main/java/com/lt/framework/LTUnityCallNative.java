/*
 * Forwards channel name and id queries to the activity stored by setChannelActivity; either getter
 * throws NullPointerException if it is called before that setter.
 */
package com.lt.framework;

/**
 * Holds the channel activity so that Unity-side calls and native screens can reach it.
 */
public class LTUnityCallNative
{
    private static LTUnityPlayerActivity m_ChannelActivity;

    public static void setChannelActivity(LTUnityPlayerActivity activity)
    {
        m_ChannelActivity = activity;
    }

    /** 获取渠道名 **/
    public static String getChannelName()
    {
        return m_ChannelActivity.getChannelName();
    }

    /** 获取渠道id **/
    public static int getChannelID()
    {
        return m_ChannelActivity.getChannelID();
    }
}
