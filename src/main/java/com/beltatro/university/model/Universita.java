/*
 * Holds a university's configuration: names and codes, service URLs, feature flags, a display
 * granularity, a service message, and its faculties and offices. The is...Enabled methods derive a
 * flag from whether the matching URL is set. Filtering methods build new lists from the faculties,
 * while the plain getters return the stored lists themselves.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Universita implements Serializable{
	
	private static final long serialVersionUID = -7431249539630308772L;
	private String name = "";
	private String code;
	private String urlFileMapRooms = "";
	private String urlFileDocenti;
	private String anno_accademico;
	/**
	 * -1 is the value until a version is set.
	 */
	private int appVersion = -1;
	private String urlEsse3;
	private String wsBadge;
	private String link_help;
	private String badge_messaggio;
	
	/**
	 * getFaculties returns this list itself, so adding to the result changes the university.
	 */
	private ArrayList<Facolta> faculties = new ArrayList<Facolta>();
	private ArrayList<Office> sedi = new ArrayList<Office>();
	
	/*
	 * MESSAGE
	 */
	private String message = ""; 
		
	private ServiceMessage serviceMessage = null;
	
	public String getAnno_accademico() {
		return anno_accademico;
	}

	public void setAnno_accademico(String anno_accademico) {
		this.anno_accademico = anno_accademico;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ServiceMessage getServiceMessage() {
		return serviceMessage;
	}

	public void setServiceMessage(final ServiceMessage serviceMessage) {
		this.serviceMessage = serviceMessage;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Facolta> getFaculties() {
		return faculties;
	}
	
	/**
	 * Returns a new list of only the faculties that have at least one course; an empty university
	 * gives an empty list.
	 */
	public ArrayList<Facolta> getFacultiesCourses() {
		ArrayList<Facolta> r = new ArrayList<Facolta>();
		Iterator<Facolta> it = this.faculties.iterator();
		while (it.hasNext()) {
			Facolta temp = it.next();
			if (temp.getCourses().size() > 0)
				r.add(temp);
		}
		return r;
	}
	
	/**
	 * Same filter as getFacultiesCourses, but on exams.
	 */
	public ArrayList<Facolta> getFacultiesExams() {
		ArrayList<Facolta> r = new ArrayList<Facolta>();
		Iterator<Facolta> it = this.faculties.iterator();
		while (it.hasNext()) {
			Facolta temp = it.next();
			if (temp.getExams().size() > 0)
				r.add(temp);
		}
		return r;
	}
	
	public void setFaculties(ArrayList<Facolta> faculties) {
		this.faculties = faculties;
	}
	
	public void addFaculty(Facolta faculty) {
		this.faculties.add(faculty);
	}
	
	public ArrayList<Office> getOffices() {
		return sedi;
	}

	public void setOffices(ArrayList<Office> uffici)
	{
		this.sedi = uffici;
	}
	
	public String getUrlMapRooms() {
		return this.urlFileMapRooms;
	}

	public void setUrlMapRooms(final String url) {
		this.urlFileMapRooms = url;
	}

	public String getUrlDocenti() {
		return this.urlFileDocenti;
	}

	public void setUrlDocenti(final String url) {
		this.urlFileDocenti = url;
	}
	
	/**
	 * Enabled only when the room map URL is set; the field starts as an empty string, and a null
	 * set through setUrlMapRooms would throw here.
	 */
	public boolean isEasyRoomEnabled() {
		if (this.urlFileMapRooms.equals(""))
			return false;
		else
			return true;
	}
	
	public String getUrlEsse3() {
		return this.urlEsse3;
	}

	public void setUrlEsse3(final String url) {
		this.urlEsse3 = url;
	}
	
	/**
	 * A null or empty URL both count as disabled.
	 */
	public boolean isEsse3Enabled() {
		if (urlEsse3 != null)
			if (urlEsse3.equals(""))
				return false;
			else
				return true;
		else
			return false;
	}
	
	public String getUrlFileMap(final int idSede) {
		Iterator cicloStampa=this.sedi.iterator(); // Create an iterator for the sites array
		while(cicloStampa.hasNext()) // sites array iteration
		{
			Office it=(Office) cicloStampa.next();
		}
		return null;
	}
	
	/**
	 * Flattens every faculty's periods into one new list, faculty by faculty, keeping their order
	 * and any duplicates.
	 */
	public ArrayList<PeriodoDidattico> getDidacticPeriods()
	{
		ArrayList<PeriodoDidattico> ritornare = new ArrayList<PeriodoDidattico>();
		Iterator<Facolta> cicloStampa=this.faculties.iterator();
		while(cicloStampa.hasNext())
		{
			Facolta itTemp=cicloStampa.next();
			Iterator<PeriodoDidattico> cicloPD = itTemp.getPeriodiDidattici().iterator();
			while(cicloPD.hasNext())
			{
				PeriodoDidattico tempPD = cicloPD.next();
				ritornare.add(tempPD);
			}
		}
		return ritornare;
	}
	
	public boolean isValidDidacticPeriod(final OrarioNew orarioNew)
	{
		return true;
	}
	
	public boolean isPushEnabled()
	{
		return true;
	}
	
	private String link_privacy1;
	private String link_privacy2;
	private Boolean mail_bloccata;
	public Boolean profiloagenda;
	public Boolean aule;
	public Boolean messaggi;
	public Boolean extra;
	public Boolean rubrica;
	private int granularita;
	
	/**
	 * Every feature flag starts enabled, granularita starts at 20 and the academic year at an
	 * empty string.
	 */
	public Universita () {
		this.profiloagenda = true;
		this.aule = true;
		this.messaggi = true;
		this.extra = true;
		this.rubrica = true;
		this.granularita = 20;
		this.anno_accademico = "";
	}
	
	/**
	 * Never returns null: an unset link reads as an empty string, and the same holds for
	 * getLink_privacy2.
	 */
	public String getLink_privacy1() {
		if (link_privacy1 == null)
			return "";
		return link_privacy1;
	}

	public void setLink_privacy1(String link_privacy1) {
		this.link_privacy1 = link_privacy1;
	}

	public String getLink_privacy2() {
		if (link_privacy2 == null)
			return "";
		return link_privacy2;
	}

	public void setLink_privacy2(String link_privacy2) {
		this.link_privacy2 = link_privacy2;
	}

	/**
	 * An unset value reads as false, so callers can unbox the result without a null check.
	 */
	public Boolean getMail_bloccata() {
		if (this.mail_bloccata == null)
			return false;
		return mail_bloccata;
	}

	public void setMail_bloccata(Boolean mail_bloccata) {
		this.mail_bloccata = mail_bloccata;
	}
	
	public String getwsBadge()
	{
		return this.wsBadge;
	}

	public void setwsBadge(final String link) {
		this.wsBadge= link;
	}
	
	public String getlink_help()
	{
		return this.link_help;
	}
	
	public void setlink_help(final String link) {
		this.link_help= link;
	}
	
	public String getbadge_messaggio()
	{
		return this.badge_messaggio;
	}
	
	public void setbadge_messaggio(final String link) {
		this.badge_messaggio= link;
	}

	public int getGranularita() {
		return granularita;
	}

	public void setGranularita(int granularita) {
		this.granularita = granularita;
	}
	
}
