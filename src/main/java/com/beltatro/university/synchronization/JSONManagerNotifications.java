/*
 * Turns server JSON notification payloads into NotificationMessage objects. parseNotificationsList
 * walks the "messaggi" array and builds each entry in summary mode. The public single-object
 * parseNotification builds one entry in detailed mode. Both go through the private parser, which
 * fills in the dates, the text fields and an optional deep link taken from the first "profili"
 * element. Every parse shares the one static date format declared below.
 */
package com.beltatro.university.synchronization;

import com.beltatro.university.model.NotificationMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONManagerNotifications {

    /**
     * Pattern is day/month/year followed by 24-hour hours and minutes, with US locale rules, and
     * the instance is shared by all parse calls.
     */
    private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    /**
     * Throws JSONException if "messaggi" is missing or an element is not an object. The list keeps
     * the array order, is presized to its length, and an empty array yields an empty list.
     */
    public static ArrayList<NotificationMessage> parseNotificationsList(JSONObject parameterReceived) throws JSONException {
        JSONArray array = parameterReceived.getJSONArray("messaggi");
        ArrayList<NotificationMessage> notificationList = new ArrayList<NotificationMessage>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            JSONObject notification = array.getJSONObject(i);
            // The false flag is passed on to the NotificationMessage constructor to mark list
            // entries as non-detailed.
            NotificationMessage n = parseNotification(notification, false);
            notificationList.add(n);
        }
        return notificationList;
    }

    public static NotificationMessage parseNotification(JSONObject parameterReceived) throws JSONException {
        return parseNotification(parameterReceived, true);
    }

    private static NotificationMessage parseNotification(JSONObject parameterReceived, boolean detailed) throws JSONException {

        JSONObject message = parameterReceived;

        // getString throws when "id_messaggio" is absent, so the id is mandatory for every
        // notification.
        String notificationID = message.getString("id_messaggio");
        NotificationMessage graph = new NotificationMessage(notificationID, detailed);
        Date creationDate;
        Date expirationDate;

        // A date that does not match the pattern throws ParseException, which is caught below. If
        // the creation date fails, the expiration date is not parsed either, and parsing goes on
        // with the title.
        try {

            creationDate = sdfDateTime.parse(message.getString("data_creazione"));
            graph.setCreationDate(creationDate);
            expirationDate = sdfDateTime.parse(message.getString("data_scadenza"));
            graph.setExpirationDate(expirationDate);

        } catch (ParseException e) {

        }
        // "titolo" and "tipologia" are mandatory (getString throws). "autore" and "destinatari"
        // use optString, which gives an empty string when the key is absent.
        graph.setTitle(message.getString("titolo"));
        // The content is set only when the key exists and is not JSON null, so setContents is
        // never given a null placeholder.
        if (!message.isNull("contenuto")) {
            graph.setContents(message.optString("contenuto"));
        }
        graph.setType(message.getString("tipologia"));
        graph.setAuthor(message.optString("autore"));

        // Only the first profile is used. A missing, null or empty "profili" array leaves the deep
        // link unset.
        JSONArray profileArray = message.optJSONArray("profili");

        if (profileArray != null && profileArray.length() > 0) {
            JSONObject profile = profileArray.getJSONObject(0);
            NotificationMessage.DeepLinking deepLink = parseNotificationDeepLinking(profile);
            graph.setDeepLinking(deepLink);
        }

        graph.setRecipients(message.optString("destinatari"));

        return graph;
    }

    // Accetta come ingresso un json object che contiene
    // il Deep Linking (corso_di_laurea, anno_corso, curriculum, ... )
    private static NotificationMessage.DeepLinking parseNotificationDeepLinking(JSONObject profile) throws JSONException {
        // Guards against a null profile by returning no deep link.
        if (profile == null) return null;

        NotificationMessage.DeepLinking link = new NotificationMessage.DeepLinking();
        link.setFacultyId(profile.getString("facolta"));

        // optString with a null fallback yields null when the key is absent, which lets the branch
        // below tell which of the two ids is present.
        String DidacticPeriodId = profile.optString("periodo_didattico", null);
        String sessionId = profile.optString("sessione", null);
        // For example, periodo_didattico "X" with anno_accademico "Y" gives "XYcourses". If only
        // sessione "S" is present, the result is "SYexams". When both are present the period wins,
        // and when neither is present the id stays unset.
        String AcademicYearId = profile.getString("anno_accademico");

        // Assegnamento id periodo didattico con l'aggiunta dei suffissi
        // "courses" o "exams"
        if (DidacticPeriodId != null)
            link.setDidacticPeriodId(DidacticPeriodId + AcademicYearId + "courses");

        else if (sessionId != null)
            link.setDidacticPeriodId(sessionId + AcademicYearId + "exams");


        // These four keys, like "facolta" and "anno_accademico", are mandatory. Any one missing
        // throws JSONException up through parseNotification.
        link.setCourseId(profile.getString("corso_di_laurea"));
        link.setCourseYearId(profile.getString("anno_corso"));
        link.setCurriculumId(profile.getString("curriculum"));
        link.setTeachingId(profile.getString("insegnamento"));

        return link;
    }

}
