/*
 * Serializable data holder for one gift record, with eleven String fields, each exposed through a
 * plain getter and setter pair that does no checking or conversion. Every value, including ones
 * named like counts or times, is kept as raw text, so any parsing is left to callers.
 */
package com.ralvinex.bean;

import java.io.Serializable;

public class GiftBean implements Serializable {
    private String  desc;
    private String  cid;
    private String  txt;
    private String  stime;
    private String  title;
    private String  can_get;
    private String  etime;
    private String  name;
    private String  max;
    private String  left;
    private String  gid;

    /**
     * Leaves every field null; callers fill in values through the setters.
     */
    public GiftBean() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The accessor names keep the field's underscore, so they pair exactly with can_get.
     */
    public String getCan_get() {
        return can_get;
    }

    public void setCan_get(String can_get) {
        this.can_get = can_get;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
