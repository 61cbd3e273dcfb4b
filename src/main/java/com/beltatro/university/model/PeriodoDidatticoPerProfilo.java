/*
 * Holds one teaching period as attached to a user profile: its name, academic year, faculty, start
 * and end dates, whether it is a course or an exam period, a calendar URL, a timestamp and an id.
 * It can be built empty with defaults or copied field by field from a PeriodoDidattico. Dates are
 * kept as Date objects and are turned to and from text with a SimpleDateFormat made on each call
 * for the given locale. The calendar URL decides whether the period counts as enabled.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PeriodoDidatticoPerProfilo implements Serializable {

	private static final long serialVersionUID = -3771742653241380196L;
	private String annoAccademico;
	private String nome;
	private Date startDate;
	private Date endDate;
	private boolean isCourse;
	private String urlCalendario;
	private long timestamp;
	private String facoltaId;
	private int id;
		
	/**
	 * Short text form used both for formatting and for parsing: two-digit day, two-digit month and
	 * four-digit year, separated by slashes.
	 */
	private final String datePattern = "dd/MM/yyyy";
	/**
	 * Long form used only for output: the month is written as its full name in the caller's
	 * locale, so the same date reads differently per language.
	 */
	private final String datePattern2 = "dd MMMM yyyy";
	
	public String getName()
	{
		return nome;
	}
	
	public void setName(final String n)
	{
		this.nome = n;
	}
	
	public String getFacoltaId()
	{
		return this.facoltaId;
	}
	
	public void setFacoltaId(final String f)
	{
		this.facoltaId = f;
	}	
	
	public String getAnnoAccademico()
	{
		return annoAccademico;
	}
	public void setAnnoAccademico(final String annoAccademico)
	{
		this.annoAccademico = annoAccademico;
	}

	public void setPeriodoDidatticoNome(final String n)
	{
		this.nome = n;
	}

	public Date getPeriodoDidatticoStartDate()
	{
		return startDate;
	}

	/**
	 * Formats the stored start date with the short pattern; a new formatter is made on each call,
	 * so no formatter state is shared between calls.
	 */
	public String getPeriodoDidatticoStartDateString(final Locale locale)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
		String formattedDate = dateFormat.format(startDate);
		return formattedDate;
	}

	public String getPeriodoDidatticoStartDateStringLong(final Locale locale)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern2, locale);
		String formattedDate = dateFormat.format(startDate);
		return formattedDate;
	}

	public void setPeriodoDidatticoStartDate(final Date d)
	{
		this.startDate = d;
	}
	/**
	 * Parses text in the short pattern; if parsing fails, the stack trace is printed and startDate
	 * keeps its previous value, so the caller gets no error signal.
	 */
	public void setPeriodoDidatticoStartDateString(final String d, final Locale locale)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
		try {
			this.startDate = dateFormat.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public Date getPeriodoDidatticoEndDate()
	{
		return endDate;
	}

	public String getPeriodoDidatticoEndDateString(final Locale locale)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
		String formattedDate = dateFormat.format(endDate);
		return formattedDate;
	}

	public String getPeriodoDidatticoEndDateStringLong(final Locale locale)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern2, locale);
		String formattedDate = dateFormat.format(endDate);
		return formattedDate;
	}

	public void setPeriodoDidatticoEndDate(final Date d)
	{
		this.endDate = d;
	}
	/**
	 * Same parsing rule as the start date: on a ParseException endDate is left unchanged.
	 */
	public void setPeriodoDidatticoEndDateString(final String d, final Locale locale)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
		try {
			this.endDate = dateFormat.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public boolean isCoursePeriod()
	{
		return isCourse;
	}

	/**
	 * Only two kinds of period exist here, so any period that is not a course period counts as an
	 * exam period.
	 */
	public boolean isExamPeriod()
	{
		return !isCourse;
	}

	public void setCourse(final boolean course)
	{
		this.isCourse = course;
	}	

	public String getUrlCalendario()
	{
		return this.urlCalendario;
	}
	
	public void setUrlCalendario(final String s)
	{
		this.urlCalendario = s;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	public void setTimestamp(final long t)
	{
		this.timestamp = t;
	}

	public int getId()
	{
		return this.id;
	}
	
	public void setId(final int id)
	{
		this.id = id;
	}
	
	/**
	 * Defaults: empty strings for the text fields, both dates set to the moment of construction,
	 * course period, timestamp 0 and id -1 until setId is called.
	 */
	public PeriodoDidatticoPerProfilo()
	{
		this.nome = "";
		this.urlCalendario = "";
		this.annoAccademico = "";
		this.facoltaId = "";
		this.startDate = new Date();
		this.endDate = new Date();
		this.isCourse = true;
		this.timestamp = 0;
		this.id = -1;
	}

	/**
	 * Copies each field from the given PeriodoDidattico, reading the dates through its getters; pd
	 * must not be null.
	 */
	public PeriodoDidatticoPerProfilo(PeriodoDidattico pd)
	{
		this.facoltaId = "";
		this.nome = pd.getName();
		this.urlCalendario = pd.getUrlCalendario();
		this.annoAccademico = pd.getAnnoAccademico();
		this.facoltaId = pd.getFacoltaId();
		this.startDate = pd.getPeriodoDidatticoStartDate();
		this.endDate = pd.getPeriodoDidatticoEndDate();
		this.isCourse = pd.isCoursePeriod();
		this.timestamp = pd.getTimestamp();
		this.id = pd.getId();
	}

	/**
	 * The period counts as enabled only when a calendar URL is set; the default constructor's
	 * empty string gives false.
	 */
	public boolean abilitato() {
		if (this.getUrlCalendario().length() > 0)
			return true;
		else
			return false;
	}	
}
