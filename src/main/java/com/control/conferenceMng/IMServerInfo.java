/*
 * Holds a server address string and a short port; toString prints both for logging.
 */
package com.control.conferenceMng;

public class IMServerInfo
{
    public String ServerIP;
    public short ServerPort;

    @Override
    public String toString()
    {
        return "IMServerInfo{" + "ServerIP='" + ServerIP + '\'' + ", ServerPort=" + ServerPort + '}';
    }
}
