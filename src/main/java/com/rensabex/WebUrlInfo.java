/*
 * Holds a web URL, an address and a version as three strings, with getters, setters and a toString
 * that quotes each; nothing is parsed or validated.
 */
package com.rensabex;

public class WebUrlInfo {
    public String getSzWebURL() {
        return szWebURL;
    }

    public void setSzWebURL(String szWebURL) {
        this.szWebURL = szWebURL;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSzVer() {
        return szVer;
    }

    public void setSzVer(String szVer) {
        this.szVer = szVer;
    }

    /**
     * All three are null until set.
     */
    private String szWebURL;
    private String address;
    private String szVer;

    @Override
    public String toString() {
        return "WebUrlInfo{" +
                "szWebURL='" + szWebURL + '\'' +
                ", address='" + address + '\'' +
                ", szVer='" + szVer + '\'' +
                '}';
    }

}
