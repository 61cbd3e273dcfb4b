/*
 * Builds a Universita from an XML string by walking it with a namespace-aware pull parser and
 * acting only on start tags. Each recognised element name copies its attributes into the
 * university, into a faculty, or into a teaching period. Nesting is not checked: a faculty element
 * sets the static current faculty and an academicYear element sets the static current year. Every
 * later didacticPeriod or examSession is attached to that faculty with that year. This state is
 * static and survives between calls, so a period read before any faculty in a document lands on
 * the faculty left by an earlier parse.
 */
package com.beltatro.university.synchronization;

import com.beltatro.university.model.Facolta;
import com.beltatro.university.model.PeriodoDidattico;
import com.beltatro.university.model.ServiceMessage;
import com.beltatro.university.model.Universita;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("WeakerAccess")
public class XmlManagerUni {
    /**
     * Most recent faculty element seen; every following period element is added to it, across
     * calls too.
     */
    private static Facolta currentFaculty;
    /**
     * Year name from the latest academicYear element, copied into each period created after it;
     * null until one is seen.
     */
    private static String currentYear;
    /**
     * Shared yyyy-MM-dd parser for expirationDate, start_date and end_date; a value that does not
     * match leaves the target date unset.
     */
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Parses the whole document in one pass and returns the filled university; parser errors and
     * exceptions thrown by uniStartTag leave this method.
     */
    public static Universita parseUni(String xml) throws Exception {

        Universita retUni = new Universita();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xml));

        int eventType = xpp.getEventType();
        // Text, end tags and other events are skipped; only START_TAG events are dispatched.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG)
                uniStartTag(retUni, xpp);
            eventType = xpp.next();
        }

        return retUni;
    }

    /**
     * Tests the tag name against each known element in turn, and tags that match none are ignored.
     * Missing attributes come back from getAttributeValue as null and are mostly stored as null.
     */
    private static void uniStartTag(Universita myuni, XmlPullParser xpp) {

        String xpptag = xpp.getName();

        if (xpptag.equals("university")) {
            myuni.setName(xpp.getAttributeValue(null, "universityName"));
            myuni.setCode(xpp.getAttributeValue(null, "universityCode"));
        }
        if (xpptag.equals("appVersion")) {

			int version;

			try {
				// A missing or non-numeric version attribute sets app version 0.
				version = Integer.parseInt(xpp.getAttributeValue(null, "version"));
			} catch (Exception e) {
				version = 0;
			}

			myuni.setAppVersion(version);
           myuni.setMessage(xpp.getAttributeValue(null, "message"));
        }
        if (xpptag.equals("AnnoAccademico")) {

            myuni.setAnno_accademico(xpp.getAttributeValue("", "Anno"));

        }
        if (xpptag.equals("serviceMessageNew")) {

            int version;
            int timeStamp;
            int show;

            ServiceMessage service;


            // This version has no fallback: if it is missing or not numeric, NumberFormatException
            // leaves parseUni. Only version 2 builds a service message; any other number leaves it
            // unset.
            version = Integer.parseInt(xpp.getAttributeValue(null, "version"));
            if (version == 2) {
                service = new ServiceMessage();
                try {
                    timeStamp = Integer.parseInt(xpp.getAttributeValue(null, "timestamp"));
                } catch (Exception e) {
                    timeStamp = 0;
                }
                service.setServiceTimestamp(timeStamp);
                service.setServiceMessage(xpp.getAttributeValue(null, "message"));
                // Show is true only for the exact string "1", so "true" gives false.
                show = (xpp.getAttributeValue(null, "show").equals("1") ? 1 : 0);
                service.setServiceShow(show == 1);
                service.setVersion(Integer.parseInt(xpp.getAttributeValue(null, "version")));
                Date dateExp = null;


                try {
                    // An unparsable or missing date leaves the expiration null.
                    dateExp = sdfDate.parse(xpp.getAttributeValue(null, "expirationDate"));
                } catch (Exception e) {
                }
                service.setServiceExpiration(dateExp);

                myuni.setServiceMessage(service);
            }
        }
        if (xpptag.equals("LinkPrivacy")) {

            myuni.setLink_privacy1(xpp.getAttributeValue(null, "Link1"));
            myuni.setLink_privacy2(xpp.getAttributeValue(null, "Link2"));
            String attr = xpp.getAttributeValue(null, "MailBloccata");
            // True only when the attribute is present and equals "1"; absent gives false.
            myuni.setMail_bloccata(attr != null ? attr.equals("1") : false);
        }
        if (xpptag.equals("EasyRoom")) {
            myuni.setUrlMapRooms(xpp.getAttributeValue(null, "url"));

        }
        if (xpptag.equals("Esse3")) {
            myuni.setUrlEsse3(xpp.getAttributeValue(null, "url"));

        }
        if (xpptag.equals("EasyBadge")) {

            myuni.setwsBadge(xpp.getAttributeValue(null, "ws"));

            myuni.setlink_help(xpp.getAttributeValue(null, "help"));

            myuni.setbadge_messaggio(xpp.getAttributeValue(null, "message"));


            // Badge granularity defaults to 20 when granularita is missing or non-numeric.
            int granularity = 20;
            try {
                granularity = Integer.parseInt(xpp.getAttributeValue(null, "granularita"));
            } catch (Exception ignored) {
            }
            myuni.setGranularita(granularity);
        }
        if (xpptag.equals("faculty")) {
            currentFaculty = new Facolta();
            currentFaculty.setName(xpp.getAttributeValue(null, "name"));
            String attr = xpp.getAttributeValue(null, "notificationService");
            // A notificationService value of "1" turns push on; any other value, or none, leaves
            // it off.
            boolean avisos = attr != null ? attr.equals("1") : false;
            currentFaculty.setPushEnabled(avisos);
            // The faculty is added to the university at once, and later periods are added to this
            // same object.
            myuni.addFaculty(currentFaculty);
        }
        if (xpptag.equals("academicYear")) {
            currentYear = xpp.getAttributeValue(null, "name");
        }

        // Each visibility element from here on sets its university flag true only for
        // visibile="1".
        if (xpptag.equals("profiliagenda")) {
            String attr = xpp.getAttributeValue(null, "visibile");
            myuni.profiloagenda = attr != null ? attr.equals("1") : false;
        }

        if (xpptag.equals("aule")) {
            String attr = xpp.getAttributeValue(null, "visibile");
            myuni.aule = attr != null ? attr.equals("1") : false;
        }
        if (xpptag.equals("messaggi")) {
            String attr = xpp.getAttributeValue(null, "visibile");
            myuni.messaggi = attr != null ? attr.equals("1") : false;
        }

        if (xpptag.equals("extra")) {
            String attr = xpp.getAttributeValue(null, "visibile");
            myuni.extra = attr != null ? attr.equals("1") : false;
        }
        if (xpptag.equals("rubrica")) {
            String attr = xpp.getAttributeValue(null, "visibile");
            myuni.rubrica = attr != null ? attr.equals("1") : false;
        }
        // Both element kinds create a period, and the course flag set below tells them apart.
        if (xpptag.equals("didacticPeriod") || xpptag.equals("examSession")) {
            PeriodoDidattico period = new PeriodoDidattico();
            period.setAnnoAccademico(currentYear);
            period.setName(xpp.getAttributeValue(null, "name"));
            String startDate = xpp.getAttributeValue(null, "start_date");
            String endDate = xpp.getAttributeValue(null, "end_date");
            // Without a numeric timestamp attribute, the period gets the current time in
            // milliseconds.
            long timestamp = System.currentTimeMillis();
            try {
                timestamp = Long.parseLong(xpp.getAttributeValue(null, "timestamp"));
            } catch (Exception ignored) {
            }
            period.setTimestamp(timestamp);
            // The id falls back to 0 when it is missing or not numeric.
            int periodId = 0;
            try {
                periodId = Integer.parseInt(xpp.getAttributeValue(null, "id"));
            } catch (Exception ignored) {
            }
            period.setId(periodId);

            // A missing or unparsable start or end date leaves that date unset on the period.
            try {
                period.setPeriodoDidatticoStartDate(sdfDate.parse(startDate));
            } catch (Exception ignored) {
            }
            try {
                period.setPeriodoDidatticoEndDate(sdfDate.parse(endDate));
            } catch (Exception ignored) {
            }
            period.setUrlCalendario(xpp.getAttributeValue(null, "url"));
            // True for didacticPeriod, false for examSession.
            period.setCourse(xpptag.equals("didacticPeriod"));
            // Needs a faculty seen earlier; see currentFaculty.
            currentFaculty.addPeriodoDidattic(period);
        }

    }


}
