/*
 * A plain holder with a getter and setter for each of six fields and no other logic.
 */
package com.zentafen.girlcloud.autoupdate;

// An app version: the installed one, or the newest one from the config row.
public class AppInfo {
    private String apkUrl;
    private String changeLog;
    private String size;
    /**
     * version is kept as text for display; versionCode is the numeric form.
     */
    private String version;
    private int versionCode;
    private String name;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
