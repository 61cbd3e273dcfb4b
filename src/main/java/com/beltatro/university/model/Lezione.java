/*
 * Represents one scheduled event with start and end times, a room, and exam and link details, and
 * renders those times as text. The formatting getters build a SimpleDateFormat per call from the
 * pattern fields and return an empty string when the needed time is null, while isToday,
 * isInThisWeek, getMinuteStart, getMinuteLength and getGiorno read the times directly and need
 * them set. The string setters parse with the day-and-month pattern only.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Lezione implements Serializable {
	private static final long serialVersionUID = -3654419168981493476L;

	private Date startTime;
	private Date endTime;
	private Room aula;
	private String nomeGiorno;

	/**
	 * Full weekday name, two-digit day and full month name joined by a hyphen, with no year;
	 * setStartDateString and setEndDateString parse with it as well.
	 */
	private final String datePattern = "EEEE dd-MMMM";
	private final String datePattern2 = "EEEE dd MMMM yyyy";
	private final String dateTimePattern = "dd-MMM HH:mm";
	private final String timePattern = "HH:mm";

	private String tipoEsame;
	private String numeroAppello;
	private String link;
	private String titolo;
	private String linkNome;
	private String sede;
	private String standard;
	private String tipologia;
	private String note_evento;
	private boolean annullata = false;

	public void setNote_evento(String note_evento) {
		this.note_evento = note_evento;
	}

	public String getNote_evento() {
		return note_evento;
	}

	public void setAnnullata(boolean annullata) {
		this.annullata = annullata;
	}

	public boolean isAnnullata() {
		return annullata;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getDate(Locale locale) {
		String outDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
		if (startTime != null)
			outDate = dateFormat.format(startTime);
		return outDate;
	}

	public String getDate2(Locale locale) {
		String outDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern2, locale);
		if (startTime != null)
			outDate = dateFormat.format(startTime);
		return outDate;
	}

	public String getStartDateString(Locale locale) {
		String outDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimePattern,
				locale);
		if (startTime != null)
			outDate = dateFormat.format(startTime);
		return outDate;
	}

	public String getStartTimeString(Locale locale) {
		String outTime = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(timePattern, locale);
		if (startTime != null)
			outTime = dateFormat.format(startTime);
		return outTime;
	}

	/**
	 * The pattern has no year or time, so the parsed value falls back to SimpleDateFormat
	 * defaults: the epoch year at midnight. On a parse failure the trace is printed and startTime
	 * keeps its old value.
	 */
	public void setStartDateString(String s_date, Locale locale) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
		try {
			startTime = dateFormat.parse(s_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public String getEndTimeString(Locale locale) {
		String outTime = "";
		SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, locale);
		if (endTime != null)
			outTime = timeFormat.format(endTime);
		return outTime;
	}

	/**
	 * Gives "start - end", such as "09:30 - 11:00", only when both times are set; toString relies
	 * on this.
	 */
	public String getTimeString(Locale locale) {
		String outTime = "";
		SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, locale);
		if (startTime != null && endTime != null)
			outTime = timeFormat.format(startTime) + " - "
					+ timeFormat.format(endTime);
		return outTime;
	}

	public void setEndDateString(String e_date, Locale locale) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
		try {
			endTime = dateFormat.parse(e_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares day, month and year of the start time against the current date in the default time
	 * zone; hour and minute play no part.
	 */
	public boolean isToday() {

		Calendar today = Calendar.getInstance();
		Calendar lessonCell = Calendar.getInstance();
		lessonCell.setTime(startTime);

		return (lessonCell.get(Calendar.DAY_OF_MONTH) == today
				.get(Calendar.DAY_OF_MONTH)
				&& lessonCell.get(Calendar.MONTH) == today.get(Calendar.MONTH) && lessonCell
				.get(Calendar.YEAR) == today.get(Calendar.YEAR));
	}

	/**
	 * Moves today back to the Monday that starts the Italian week: on a Wednesday DAY_OF_WEEK is 4
	 * and the first day is 2, so it adds -4 + 2 = -2 days. The limit is six days later at 23:59,
	 * and both bounds are exclusive.
	 */
	public boolean isInThisWeek() {

		Calendar hGlobal = Calendar.getInstance(Locale.ITALY);
		hGlobal.add(Calendar.DAY_OF_MONTH,
				-hGlobal.get(Calendar.DAY_OF_WEEK) + hGlobal.getFirstDayOfWeek());
		hGlobal.set(Calendar.HOUR_OF_DAY, 0);
		hGlobal.set(Calendar.MINUTE, 0);

		Calendar hGlobalLimit;
		hGlobalLimit = (Calendar) hGlobal.clone();
		hGlobalLimit.add(Calendar.DAY_OF_MONTH, 6);
		hGlobalLimit.set(Calendar.HOUR_OF_DAY, 23);
		hGlobalLimit.set(Calendar.MINUTE, 59);

		return (startTime.after(hGlobal.getTime()) && startTime
				.before(hGlobalLimit.getTime()));
	}

	/**
	 * Minutes from midnight minus one: a 9:30 start gives 9*60+30-1 = 569.
	 */
	public int getMinuteStart() {
		Calendar startCell = Calendar.getInstance();
		startCell.setTime(startTime);
		return startCell.get(Calendar.HOUR_OF_DAY) * 60
				+ startCell.get(Calendar.MINUTE) - 1;
	}

	/**
	 * Subtracts getMinuteStart, so the two minus-ones cancel: an end at 11:00 gives 659 - 569 = 90
	 * minutes. Only time of day is used, so both times must fall on the same day.
	 */
	public int getMinuteLength() {
		Calendar endCell = Calendar.getInstance();
		endCell.setTime(endTime);
		return endCell.get(Calendar.HOUR_OF_DAY) * 60
				+ endCell.get(Calendar.MINUTE) - 1 - getMinuteStart();
	}

	public void setNomeGiorno(String nomeGiorno) {
		this.nomeGiorno = nomeGiorno;
	}

	public String getGiorno(Locale locale) {
		return new SimpleDateFormat("EEEE", locale).format(startTime);
	}

	public Room getRoom() {
		return aula;
	}

	public String getRoomName() {
		if (aula != null) {
			return aula.getName();
		}
		return "";
	}

	public void setRoom(Room room) {
		this.aula = room;
	}

	/**
	 * Replaces any current room with a new one built from the name and given id.
	 */
	public void setRoom(String name, int roomId) {
		aula = new Room(name);
		aula.setId(roomId);
	}

	@Override
	public String toString() {
		return this.getTimeString(Locale.getDefault());
	}

	public String getTipoEsame() {
		return tipoEsame;
	}

	public void setTipoEsame(String tipoEsame) {
		this.tipoEsame = tipoEsame;
	}

	public String getNumeroAppello() {
		return numeroAppello;
	}

	public void setNumeroAppello(String numeroAppello) {
		this.numeroAppello = numeroAppello;
	}

	public String getSede() {
		return sede;
	}

	public void setSede(String sede) {
		this.sede = sede;
	}

	public String getTitolo() {
		if (titolo != null)
			return titolo;
		return "";
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getTipologia() {
		if (tipologia != null)
			return tipologia;
		return "";
	}

	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	/**
	 * Returns false only when tipologia is set and standard is exactly "0"; when tipologia is set,
	 * standard must be set too, since equals is called on it.
	 */
	public boolean isStandard() {
		if (tipologia != null) {
			if (standard.equals("0"))
				return false;
		}
		return true;
	}

	private ArrayList<Docente> utilizzatori;

	/**
	 * With no user added yet the list returned is a new empty one, so adding to it changes nothing
	 * here; addUtilizzatore creates the stored list on first use.
	 */
	public ArrayList<Docente> getUtilizzatori() {
		if (utilizzatori != null)
			return utilizzatori;
		return new ArrayList<Docente>();
	}

	public void addUtilizzatore(Docente doc) {
		if (utilizzatori == null)
			utilizzatori = new ArrayList<Docente>();
		utilizzatori.add(doc);
	}

	public String getLink() {
		return (link == null) ? "" : link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLinkNome() {
		return (linkNome == null) ? "" : linkNome;
	}

	public void setLinkNome(String linkNome) {
		this.linkNome = linkNome;
	}
}
