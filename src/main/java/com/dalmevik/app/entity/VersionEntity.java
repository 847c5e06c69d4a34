/*
 * Plain Serializable description of a release as the backend reports it. file_url is where its
 * package is fetched, and content is the text that describes the release.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * The newest app release: version is its versionCode, version_num its name; is_forced_updating 1
 * means the update cannot be declined.
 */
public class VersionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * version is a String, so it must be parsed before it can be compared with the app's integer
     * versionCode.
     */
    private String version;
    private String file_url;
    private String version_num;
    private String content;
    /**
     * Only exactly 1 is the forced case; any other value, including the 0 a missing key leaves, is
     * not.
     */
    private int is_forced_updating;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getVersion_num() {
        return version_num;
    }

    public void setVersion_num(String version_num) {
        this.version_num = version_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_forced_updating() {
        return is_forced_updating;
    }

    public void setIs_forced_updating(int is_forced_updating) {
        this.is_forced_updating = is_forced_updating;
    }
}
