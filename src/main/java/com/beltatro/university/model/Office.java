/*
 * A site holding its rooms, the events held in them and its maps. Both queries scan every event
 * and match it to a room by room id, not by object identity. Parcelling writes the rooms before
 * the events, and the parcel constructor relies on that order to link the events to the rooms. The
 * maps list is not parcelled, so it is empty in an unparcelled copy.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * A site with its rooms and the events held in them today. The parcel carries name, address,
 * map link, rooms and events; on unparcelling the rooms are linked back to the site.
 */
public class Office implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String address = "";
	private String google_link = "";
	/**
	 * All three lists start empty and never null; setRooms keeps that true for rooms.
	 */
	private ArrayList<Room> rooms = new ArrayList<Room>();
	private ArrayList<Class> classes = new ArrayList<Class>();
	private ArrayList<Map> maps = new ArrayList<Map>();

	public Office() {
	}

	/**
	 * Field order mirrors writeToParcel. Rooms are read before events so the events can be linked
	 * to them.
	 */
	protected Office(Parcel in) {
		name = in.readString();
		address = in.readString();
		google_link = in.readString();
		in.readTypedList(rooms, Room.CREATOR);
		in.readTypedList(classes, Class.CREATOR);
		// Room's parcel leaves out its office, so the back-reference is restored here.
		for (Room r : rooms)
			r.setOffice(this);
		for (Class c : classes) {
			// Each event's own copy of its room is replaced by the site's Room with the same id,
			// so both share one instance; an event whose room id is not found keeps its own copy.
			Room r = c.getRoom() == null ? null : getRoomById(c.getRoom().getId());
			if (r != null)
				c.setRoom(r);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	/** "" when the site has no map link. */
	public String getGoogle_link() {
		return google_link;
	}

	public void setGoogle_link(String google_link) {
		this.google_link = google_link == null ? "" : google_link;
	}

	public ArrayList<Room> getRooms() {
		return rooms;
	}

	public void setRooms(ArrayList<Room> rooms) {
		// Stores the given list, not a copy; a null argument becomes a new empty list.
		this.rooms = rooms == null ? new ArrayList<Room>() : rooms;
	}

	/** null when no room has that id. */
	public Room getRoomById(int id) {
		for (Room r : rooms)
			if (r.getId() == id)
				return r;
		return null;
	}

	public void addClass(Class c) {
		// Duplicates are not checked, so an event added twice is returned twice by the queries.
		classes.add(c);
	}

	public Iterable<Map> getMaps() {
		return maps;
	}

	/** The event in that room with start <= now < end, or null. */
	public Class getClassInRoomNow(int roomId) {
		// Start is inclusive and end exclusive: an event from 10:00 to 11:00 matches at 10:00 but
		// not at 11:00. Events missing either time are skipped, and when events overlap, the first
		// one added wins.
		Date now = new Date();
		for (Class c : classes) {
			if (inRoom(c, roomId) && c.getOraInizio() != null && c.getOraFine() != null
					&& !c.getOraInizio().after(now) && now.before(c.getOraFine()))
				return c;
		}
		return null;
	}

	/** Today's events in that room, by start time; never null. */
	public ArrayList<Class> getClassesInRoomToday(int roomId) {
		ArrayList<Class> result = new ArrayList<Class>();
		// Compares YEAR and DAY_OF_YEAR in the default time zone, so an event at 23:59 yesterday
		// is excluded; one Calendar is reused for every event.
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		for (Class c : classes) {
			if (!inRoom(c, roomId) || c.getOraInizio() == null)
				continue;
			day.setTime(c.getOraInizio());
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
				result.add(c);
		}
		// No event with a null start reaches the comparator, because those are skipped above.
		Collections.sort(result, new Comparator<Class>() {
			@Override
			public int compare(Class a, Class b) {
				return a.getOraInizio().compareTo(b.getOraInizio());
			}
		});
		return result;
	}

	private static boolean inRoom(Class c, int roomId) {
		// Events without a room never match any id.
		return c.getRoom() != null && c.getRoom().getId() == roomId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(google_link);
		dest.writeTypedList(rooms);
		dest.writeTypedList(classes);
	}

	public static final Creator<Office> CREATOR = new Creator<Office>() {
		@Override
		public Office createFromParcel(Parcel in) {
			return new Office(in);
		}

		@Override
		public Office[] newArray(int size) {
			return new Office[size];
		}
	};
}
