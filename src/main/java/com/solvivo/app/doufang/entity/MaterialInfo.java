/*
 * Holds one material entry: a cover picture path, a material path, a music file path, a name, a
 * sort value, a time length and a delete flag. Every field is private behind a matching getter and
 * setter. EditDataManager keeps one instance as its music choice, and MaterialResponse carries a
 * list of them.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;

public class MaterialInfo implements Serializable {
    private String coverpicpath;
    /**
     * An int flag with no meaning given in this class. Its values are passed through unchanged.
     */
    private int isdelete;
    private String materialpath;
    private String name;
    private int sort;
    /**
     * Stored and returned as given. No unit is applied here.
     */
    private int timelen;
    private String musicfilepath;

    public void setCoverpicpath(String coverpicpath) {
        this.coverpicpath = coverpicpath;
    }

    public String getCoverpicpath() {
        return coverpicpath;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setMaterialpath(String materialpath) {
        this.materialpath = materialpath;
    }

    public String getMaterialpath() {
        return materialpath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }

    public void setTimelen(int timelen) {
        this.timelen = timelen;
    }

    public int getTimelen() {
        return timelen;
    }

    public void setMusicfilepath(String musicfilepath) {
        this.musicfilepath = musicfilepath;
    }

    public String getMusicfilepath() {
        return musicfilepath;
    }
}
