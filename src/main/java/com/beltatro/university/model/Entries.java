/*
 * Serializable record of a booked time entry, with its room, area and status. It is filled either
 * from a JSON object or from a start and end time alone. The voto field has accessors, but neither
 * constructor sets it.
 */
package com.beltatro.university.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Entries implements Serializable {
    public int entry_id;
    public int start_time;
    public int end_time;
    public int room_id;
    public String room_name;
    public int area_id;
    public String area_name;
    public String status;
    public String entry_name;

    private String voto;

    public String getVoto() {
        return voto;
    }

    public void setVoto(String voto) {
        this.voto = voto;
    }


    /**
     * Keys are read in order inside one try, and a JSONException is swallowed. If, for example,
     * room_name is missing, the fields after it stay at 0 or null with no error raised. entry_name
     * is never set here.
     */
    public Entries(JSONObject in){
        try {
            this.entry_id = in.getInt("entry_id");
            this.start_time = in.getInt("start_time");
            this.end_time = in.getInt("end_time");
            this.room_id = in.getInt("room_id");
            this.room_name = in.getString("room_name");
            this.area_id = in.getInt("area_id");
            this.area_name = in.getString("area_name");
            this.status = in.getString("status");
        }catch (JSONException e){}
    }

    /**
     * Only the times are set. Every other field keeps its Java default of 0 or null.
     */
    public Entries(int start_time, int end_time){
        this.start_time = start_time;
        this.end_time = end_time;
    }
}
