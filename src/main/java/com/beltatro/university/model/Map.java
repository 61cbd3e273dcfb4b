/*
 * Describes a map by id, name and url plus a local file path that starts empty; isNullFileLocal
 * reports whether that path is still empty, and toString shows the name.
 */
package com.beltatro.university.model;

import java.io.Serializable;

public class Map implements Serializable {
	private static final long serialVersionUID = -3523154067007941851L;

	private int id;
    private String name;
    private String url;
    private String fileLocal;

    /**
     * Uses empty strings for name and url.
     */
    public Map(int id){
        this(id, "", "");
    }

    public Map(int id,String name, String mapUrl){
        this.id = id;
        this.name = name;
        url = mapUrl;
        fileLocal = "";
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getFileLocal() {
        return fileLocal;
    }

    public void setFileLocal(String fileLocal) {
        this.fileLocal = fileLocal;
    }

    /**
     * Calls equals on fileLocal, so after setFileLocal(null) this call throws.
     */
    public boolean isNullFileLocal(){
        return fileLocal.equals("");
    }

    @Override
    public String toString() {
        return name;
    }
}
