/*
 * Holds a service message shown to the user, with a timestamp, text, a show flag, an expiry date,
 * a flag for whether it was already shown, and a version. Every field starts with a default, so a
 * new instance is usable without setters.
 */
package com.beltatro.university.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ServiceMessage  implements Serializable {
	private static final long serialVersionUID = 1640238558530465304L;
	/**
	 * -1 is the value until a real timestamp is set.
	 */
	private int serviceTimestamp = -1;
	private String serviceMessage = "";
	private boolean serviceShow = false;
	private Date serviceExpiration = null;
	private boolean shown = false;
	private int version = 1;
	
	public int getVersion() {
		return version;
	}

	public void setVersion(final int version) {
		this.version = version;
	}

	public String getServiceMessage() {
		return serviceMessage;
	}

	public void setServiceMessage(final String serviceMessage) {
		this.serviceMessage = serviceMessage;
	}

	public int getServiceTimestamp() {
		return serviceTimestamp;
	}

	public void setServiceTimestamp(final int serviceTimestamp) {
		this.serviceTimestamp = serviceTimestamp;
	}

	public boolean isServiceShow() {
		return serviceShow;
	}

	public void setServiceShow(final boolean serviceShow) {
		this.serviceShow = serviceShow;
	}
	
	public ServiceMessage() {
		
	}

	public Date getServiceExpiration() {
		return serviceExpiration;
	}

	/**
	 * A null argument clears the expiry. Otherwise the time is moved to 23:59 of the same day in
	 * the default time zone, so the message stays valid for the whole of that day; seconds and
	 * milliseconds are kept from the input, so 10:15:30 becomes 23:59:30.
	 */
	public void setServiceExpiration(final Date scadenza) {
		if (scadenza == null) { this.serviceExpiration = null; return; }
		Calendar cal = Calendar.getInstance();
		cal.setTime(scadenza);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		this.serviceExpiration = cal.getTime();
		return;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(final boolean shown) {
		this.shown = shown;
	}

}
