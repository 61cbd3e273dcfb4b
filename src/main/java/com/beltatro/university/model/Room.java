/*
 * A room of an Office. Its office back-reference is not parcelled, so an unparcelled Room has a
 * null office until setOffice is called; Office's parcel constructor does this for its own rooms.
 * The name is never null, because every path that sets it maps null to "".
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A room of an Office. The parcel leaves out the office, which holds the room itself.
 */
public class Room implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int code;
	private int capacity;
	private int order;
	private String name = "";
	/**
	 * Not transient, so Java serialization of a Room also writes its whole Office, which in turn
	 * holds this room.
	 */
	private Office office;

	public Room() {
	}

	/**
	 * Sets only the id; every other field keeps its default.
	 */
	public Room(int id) {
		this.id = id;
	}

	public Room(String name) {
		// Goes through setName so a null name becomes "".
		setName(name);
	}

	/**
	 * The read order, id, code, capacity, order and name, must match writeToParcel; the office
	 * stays null here.
	 */
	protected Room(Parcel in) {
		id = in.readInt();
		code = in.readInt();
		capacity = in.readInt();
		order = in.readInt();
		name = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** Never null. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public void setOffice(Office office) {
		this.office = office;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(code);
		dest.writeInt(capacity);
		dest.writeInt(order);
		dest.writeString(name);
	}

	public static final Creator<Room> CREATOR = new Creator<Room>() {
		@Override
		public Room createFromParcel(Parcel in) {
			return new Room(in);
		}

		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}
	};
}
