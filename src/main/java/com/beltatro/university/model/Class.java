/*
 * Model of one event held in a room, filled in through setters. Its name, teacher and type are
 * never null, because each setter turns null into "". For parcelling, a null start or end time is
 * encoded as Long.MIN_VALUE, and the Room is written through its own Parcelable, which leaves out
 * the room's office.
 */
package com.beltatro.university.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An event held in a room (lesson, exam, free study time) from the rooms file.
 */
public class Class implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int idOffice;
	private Date oraInizio;
	private Date oraFine;
	private Room room;
	private String name = "";
	private String teacher = "";
	private String type = "";

	public Class() {
	}

	protected Class(Parcel in) {
		id = in.readInt();
		idOffice = in.readInt();
		long start = in.readLong();
		// Long.MIN_VALUE marks a null date, as written by writeToParcel.
		oraInizio = start == Long.MIN_VALUE ? null : new Date(start);
		long end = in.readLong();
		oraFine = end == Long.MIN_VALUE ? null : new Date(end);
		// Comes back as a new Room with no office; Office's parcel constructor swaps it for the
		// office's own Room with the same id.
		room = in.readParcelable(Room.class.getClassLoader());
		name = in.readString();
		teacher = in.readString();
		type = in.readString();
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdOffice(int idOffice) {
		this.idOffice = idOffice;
	}

	public Date getOraInizio() {
		return oraInizio;
	}

	public void setOraInizio(Date oraInizio) {
		this.oraInizio = oraInizio;
	}

	public Date getOraFine() {
		return oraFine;
	}

	public void setOraFine(Date oraFine) {
		this.oraFine = oraFine;
	}

	/** Start time of day, e.g. "09:00". */
	public String getOraInizioString(Locale locale) {
		// Uses 24-hour time: 2:30 pm gives "14:30". oraInizio must be set, because formatting null
		// throws NullPointerException.
		return new SimpleDateFormat("HH:mm", locale).format(oraInizio);
	}

	public String getOraFineString(Locale locale) {
		// Same format as the start time; oraFine must also be set.
		return new SimpleDateFormat("HH:mm", locale).format(oraFine);
	}

	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Mapping null to "" keeps getName non-null.
		this.name = name == null ? "" : name;
	}

	/** Never null. */
	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher == null ? "" : teacher;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(idOffice);
		// The sentinel lets a null date survive the parcel, which plain getTime could not do.
		dest.writeLong(oraInizio == null ? Long.MIN_VALUE : oraInizio.getTime());
		dest.writeLong(oraFine == null ? Long.MIN_VALUE : oraFine.getTime());
		// A null room is written as null and read back as null.
		dest.writeParcelable(room, flags);
		dest.writeString(name);
		dest.writeString(teacher);
		dest.writeString(type);
	}

	public static final Creator<Class> CREATOR = new Creator<Class>() {
		@Override
		public Class createFromParcel(Parcel in) {
			return new Class(in);
		}

		@Override
		public Class[] newArray(int size) {
			return new Class[size];
		}
	};
}
