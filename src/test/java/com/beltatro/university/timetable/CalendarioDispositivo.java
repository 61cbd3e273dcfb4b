/*
 * Keeps calendar data in memory and is registered by installa under the authority
 * com.android.calendar, so calendar exports have somewhere to write. A query on a path starting
 * with /calendars returns one calendar with _id 1; any other query returns every stored event.
 * insert stores a copy with the next _id, and delete removes one event addressed as /events/<id>.
 * update changes nothing and getType returns null.
 */
package com.beltatro.university.timetable;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's calendar app (provider com.android.calendar), which Robolectric lacks:
 * one visible primary calendar (id 1); events kept in memory, reminders not kept.
 */
public class CalendarioDispositivo extends ContentProvider {
    /**
     * Stored events in insertion order, each with the _id that insert gave it; tests read this
     * list directly.
     */
    final List<ContentValues> eventi = new ArrayList<>();

    static CalendarioDispositivo installa() {
        return Robolectric.setupContentProvider(CalendarioDispositivo.class, "com.android.calendar");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean calendari = uri.getPath().startsWith("/calendars");
        // The columns depend on the path: calendars expose only _id, while events expose
        // calendar_id, title, dtstart and _id.
        MatrixCursor c = new MatrixCursor(calendari ? new String[] {"_id"} : new String[] {"calendar_id", "title", "dtstart", "_id"});
        if (calendari) c.addRow(new Object[] {1L});
        // For a calendar query the loop runs over an empty list. For any other query the
        // selection, arguments and sort order are not applied.
        for (ContentValues e : calendari ? new ArrayList<ContentValues>() : eventi)
            c.addRow(new Object[] {e.get("calendar_id"), e.get("title"), e.get("dtstart"), e.get("_id")});
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues e = new ContentValues(values);
        // The next id is one past the last stored id, not the list size: with ids 1, 2, 3 and then
        // 2 deleted, the next insert still gets 4.
        long id = eventi.isEmpty() ? 1 : eventi.get(eventi.size() - 1).getAsLong("_id") + 1;
        e.put("_id", id);
        eventi.add(e);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only an /events/<id> path deletes anything; any other path, such as a delete by
        // selection, returns 0 and removes nothing.
        return uri.getPath().startsWith("/events/") && eventi.removeIf(e -> e.getAsLong("_id") == ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
