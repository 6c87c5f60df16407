/*
 * Pairs an HGClientConfig with capability text: video and audio caps, codecs, players and formats
 * as single strings, plus two string arrays, name and videoSize. The initializer creates the
 * config and two eight-entry arrays, the same count as the video slots HGClientConfig makes, and
 * their entries start null.
 */
package com.rensabex;

import java.util.Arrays;

public class HGRespConfig
{
    private HGClientConfig config;
    private String szVideoCaps;
    private String szVideoCodecs;
    private String[] name;
    private String[] videoSize;

    private String szAudioCaps;
    private String szAudioPlayers;
    private String szAudioFmts;

    {
        // config starts non-null, so getConfig().getCfgVideo() works on a new object without any
        // set call.
        config = new HGClientConfig();
        name = new String[8];
        videoSize = new String[8];
    }
    
    public HGClientConfig getConfig()
    {
        return config;
    }

    public void setConfig(HGClientConfig config)
    {
        this.config = config;
    }

    public String getSzVideoCaps()
    {
        return szVideoCaps;
    }

    public void setSzVideoCaps(String szVideoCaps)
    {
        this.szVideoCaps = szVideoCaps;
    }

    public String getSzVideoCodecs()
    {
        return szVideoCodecs;
    }

    public void setSzVideoCodecs(String szVideoCodecs)
    {
        this.szVideoCodecs = szVideoCodecs;
    }

    /**
     * The array getters return the arrays themselves, not copies, so a caller can fill entries in
     * place; a set call replaces the whole array and accepts any length.
     */
    public String[] getName()
    {
        return name;
    }

    public void setName(String[] name)
    {
        this.name = name;
    }

    public String[] getVideoSize()
    {
        return videoSize;
    }

    public void setVideoSize(String[] videoSize)
    {
        this.videoSize = videoSize;
    }

    public String getSzAudioCaps()
    {
        return szAudioCaps;
    }

    public void setSzAudioCaps(String szAudioCaps)
    {
        this.szAudioCaps = szAudioCaps;
    }

    public String getSzAudioPlayers()
    {
        return szAudioPlayers;
    }

    public void setSzAudioPlayers(String szAudioPlayers)
    {
        this.szAudioPlayers = szAudioPlayers;
    }

    public String getSzAudioFmts()
    {
        return szAudioFmts;
    }

    public void setSzAudioFmts(String szAudioFmts)
    {
        this.szAudioFmts = szAudioFmts;
    }

    /**
     * Arrays.toString prints null entries as null, so unfilled slots show up in the text.
     */
    @Override
    public String toString() {
        return "HGRespConfig{" +
                "config=" + config +
                ", szVideoCaps='" + szVideoCaps + '\'' +
                ", szVideoCodecs='" + szVideoCodecs + '\'' +
                ", name=" + Arrays.toString(name) +
                ", videoSize=" + Arrays.toString(videoSize) +
                ", szAudioCaps='" + szAudioCaps + '\'' +
                ", szAudioPlayers='" + szAudioPlayers + '\'' +
                ", szAudioFmts='" + szAudioFmts + '\'' +
                '}';
    }
}
