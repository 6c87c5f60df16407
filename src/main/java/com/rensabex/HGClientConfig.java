/*
 * Holds a client media configuration: one AudioConfig, eight VideoConfig slots, and short values
 * for capture count, selection and transport. The instance initializer fills every slot, so a new
 * object has no null entries until a setter stores one.
 */
package com.rensabex;

import java.util.Arrays;

public class HGClientConfig
{
    private AudioConfig cfgAudio;

    private short nCapCount;
    private short nFirstSel;
    private short nCurVideoCap;
    private short bUseTcp; //="0"表示udp，"1"表示tcp。默认为0  
    private VideoConfig[] cfgVideo;
    {
        // Runs before any constructor body, so the default constructor gets these objects too.
        cfgAudio = new AudioConfig();
        cfgVideo = new VideoConfig[8];
        for (int i = 0; i < cfgVideo.length; i++) {
            cfgVideo[i] = new VideoConfig();
        }
    }

    public AudioConfig getCfgAudio() {
        return cfgAudio;
    }

    public void setCfgAudio(AudioConfig cfgAudio) {
        this.cfgAudio = cfgAudio;
    }

    public short getnCapCount() {
        return nCapCount;
    }

    public void setnCapCount(short nCapCount) {
        this.nCapCount = nCapCount;
    }

    public short getnFirstSel() {
        return nFirstSel;
    }

    public void setnFirstSel(short nFirstSel) {
        this.nFirstSel = nFirstSel;
    }

    public short getnCurVideoCap() {
        return nCurVideoCap;
    }

    public void setnCurVideoCap(short nCurVideoCap) {
        this.nCurVideoCap = nCurVideoCap;
    }

    public short getbUseTcp() {
        return bUseTcp;
    }

    public void setbUseTcp(short bUseTcp) {
        this.bUseTcp = bUseTcp;
    }

    /**
     * Returns the stored array itself, so writing an element changes this config; setCfgVideo
     * stores the passed array without checking its length.
     */
    public VideoConfig[] getCfgVideo() {
        return cfgVideo;
    }

    public void setCfgVideo(VideoConfig[] cfgVideo) {
        this.cfgVideo = cfgVideo;
    }

    @Override
    public String toString() {
        return "HGClientConfig{" +
                "cfgAudio=" + cfgAudio +
                ", nCapCount=" + nCapCount +
                ", nFirstSel=" + nFirstSel +
                ", nCurVideoCap=" + nCurVideoCap +
                ", bUseTcp=" + bUseTcp +
                ", cfgVideo=" + Arrays.toString(cfgVideo) +
                '}';
    }
}
