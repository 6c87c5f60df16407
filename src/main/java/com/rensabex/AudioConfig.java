/*
 * Holds eleven audio settings as short values, with a getter and setter for each and a toString
 * that prints them. No value is checked or converted, so every setting starts at 0 and keeps
 * whatever short a caller stores.
 */
package com.rensabex;

public class AudioConfig {

    /**
     * Each accessor name keeps its field's lowercase prefix letter as it stands, so getnAudioCap
     * pairs with nAudioCap. Renaming a field without renaming its accessors breaks that pairing.
     */
    private short nAudioCap;   //定义语音采集格式
    private short nAudioPlay;  //定义语音回调格式
    private short nAudioFmt;
    private short nFmtID;
    /**
     * The b-prefixed fields are shorts, not booleans, so nothing here limits them to 0 and 1. A
     * setter stores -1 or 7 unchanged.
     */
    private short bAutoVol;  //自动调整麦克音量，0：否；1：是
    private short bVAD; //是否发送静音包
    private short bHighLost;
    private short bAEC; //是否打开回声消除
    private short bANS; //是否打开背景噪音抑制
    private short bAGC;
    private short bLocalPlay; //本地回放音频

    public short getnAudioCap() {
        return nAudioCap;
    }

    public void setnAudioCap(short nAudioCap) {
        this.nAudioCap = nAudioCap;
    }

    public short getnAudioPlay() {
        return nAudioPlay;
    }

    public void setnAudioPlay(short nAudioPlay) {
        this.nAudioPlay = nAudioPlay;
    }

    public short getnAudioFmt() {
        return nAudioFmt;
    }

    public void setnAudioFmt(short nAudioFmt) {
        this.nAudioFmt = nAudioFmt;
    }

    public short getnFmtID() {
        return nFmtID;
    }

    public void setnFmtID(short nFmtID) {
        this.nFmtID = nFmtID;
    }

    public short getbAutoVol() {
        return bAutoVol;
    }

    public void setbAutoVol(short bAutoVol) {
        this.bAutoVol = bAutoVol;
    }

    public short getbVAD() {
        return bVAD;
    }

    public void setbVAD(short bVAD) {
        this.bVAD = bVAD;
    }

    public short getbHighLost() {
        return bHighLost;
    }

    public void setbHighLost(short bHighLost) {
        this.bHighLost = bHighLost;
    }

    public short getbAEC() {
        return bAEC;
    }

    public void setbAEC(short bAEC) {
        this.bAEC = bAEC;
    }

    public short getbANS() {
        return bANS;
    }

    public void setbANS(short bANS) {
        this.bANS = bANS;
    }

    public short getbAGC() {
        return bAGC;
    }

    public void setbAGC(short bAGC) {
        this.bAGC = bAGC;
    }

    public short getbLocalPlay() {
        return bLocalPlay;
    }

    public void setbLocalPlay(short bLocalPlay) {
        this.bLocalPlay = bLocalPlay;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order as name=value pairs. A new instance prints
        // every value as 0.
        return "AudioConfig{" +
                "nAudioCap=" + nAudioCap +
                ", nAudioPlay=" + nAudioPlay +
                ", nAudioFmt=" + nAudioFmt +
                ", nFmtID=" + nFmtID +
                ", bAutoVol=" + bAutoVol +
                ", bVAD=" + bVAD +
                ", bHighLost=" + bHighLost +
                ", bAEC=" + bAEC +
                ", bANS=" + bANS +
                ", bAGC=" + bAGC +
                ", bLocalPlay=" + bLocalPlay +
                '}';
    }
}
