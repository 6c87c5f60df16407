/*
 * Holds a push message's title and content plus a nested SelfTagBean of extra fields. Each field
 * is reached through plain getters and setters, and the toString methods print the whole
 * structure.
 */
package com.welrobex.meeting.entity;

public class HuaweiPushBean {
    private String title;
    private String content;
    /**
     * Null until setSelfTag is called. toString then prints SelfTag=null rather than failing.
     */
    private SelfTagBean SelfTag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SelfTagBean getSelfTag() {
        return SelfTag;
    }

    public void setSelfTag(SelfTagBean SelfTag) {
        this.SelfTag = SelfTag;
    }

    /**
     * Embeds SelfTag through its own toString, so one call prints both levels.
     */
    @Override
    public String toString() {
        return "HuaweiPushBean{" +
               "title='" + title + '\'' +
               ", content='" + content + '\'' +
               ", SelfTag=" + SelfTag +
               '}';
    }

    /**
     * Static nested class, so it can be created without an outer HuaweiPushBean instance. It only
     * stores values and applies no checks.
     */
    public static class SelfTagBean {
        private String DUName;
        /**
         * SIMID and SAppType are short, holding -32768 to 32767. Passing an int to their setters
         * needs an explicit cast, which wraps larger values: 40000 becomes -25536.
         */
        private short SIMID;
        private String TSd;
        private String CPwd;
        /**
         * Numeric fields default to 0 and string fields to null until set.
         */
        private int LgType;
        private int HWMsgType;
        private int SUID;
        private String CName;
        private String DUDispName;
        private int DUID;
        private String SUDispName;
        private short SAppType;
        private int CID;

        public String getDUName() {
            return DUName;
        }

        public void setDUName(String DUName) {
            this.DUName = DUName;
        }

        public short getSIMID() {
            return SIMID;
        }

        public void setSIMID(short SIMID) {
            this.SIMID = SIMID;
        }

        public String getTSd() {
            return TSd;
        }

        public void setTSd(String TSd) {
            this.TSd = TSd;
        }

        public String getCPwd() {
            return CPwd;
        }

        public void setCPwd(String CPwd) {
            this.CPwd = CPwd;
        }

        public int getLgType() {
            return LgType;
        }

        public void setLgType(int LgType) {
            this.LgType = LgType;
        }

        public int getHWMsgType() {
            return HWMsgType;
        }

        public void setHWMsgType(int HWMsgType) {
            this.HWMsgType = HWMsgType;
        }

        public int getSUID() {
            return SUID;
        }

        public void setSUID(int SUID) {
            this.SUID = SUID;
        }

        public String getCName() {
            return CName;
        }

        public void setCName(String CName) {
            this.CName = CName;
        }

        public String getDUDispName() {
            return DUDispName;
        }

        public void setDUDispName(String DUDispName) {
            this.DUDispName = DUDispName;
        }

        public int getDUID() {
            return DUID;
        }

        public void setDUID(int DUID) {
            this.DUID = DUID;
        }

        public String getSUDispName() {
            return SUDispName;
        }

        public void setSUDispName(String SUDispName) {
            this.SUDispName = SUDispName;
        }

        public short getSAppType() {
            return SAppType;
        }

        public void setSAppType(short SAppType) {
            this.SAppType = SAppType;
        }

        public int getCID() {
            return CID;
        }

        public void setCID(int CID) {
            this.CID = CID;
        }

        /**
         * String fields are printed in single quotes and numeric ones bare, so an unset string
         * shows as 'null' while an unset number shows as 0.
         */
        @Override
        public String toString() {
            return "SelfTagBean{" +
                   "DUName='" + DUName + '\'' +
                    ", SIMID=" + SIMID +
                    ", TSd='" + TSd + '\'' +
                    ", CPwd='" + CPwd + '\'' +
                    ", LgType=" + LgType +
                    ", HWMsgType=" + HWMsgType +
                    ", SUID=" + SUID +
                    ", CName='" + CName + '\'' +
                    ", DUDispName='" + DUDispName + '\'' +
                    ", DUID=" + DUID +
                    ", SUDispName='" + SUDispName + '\'' +
                    ", SAppType=" + SAppType +
                    ", CID=" + CID +
                    '}';
        }
    }
}
