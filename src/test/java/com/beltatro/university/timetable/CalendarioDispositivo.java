package com.beltatro.university.timetable;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's calendar app (provider com.android.calendar), which Robolectric lacks:
 * one visible primary calendar (id 1); events are kept in memory. Reminders are not kept.
 */
public class CalendarioDispositivo extends ContentProvider {
    final List<ContentValues> eventi = new ArrayList<>();
    private long ultimo;

    static CalendarioDispositivo installa() {
        return Robolectric.setupContentProvider(CalendarioDispositivo.class, "com.android.calendar");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPath().startsWith("/calendars")) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "visible", "isPrimary"});
            c.addRow(new Object[] {1L, 1, 1});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {"calendar_id", "title", "dtstart", "_id"});
        for (ContentValues e : eventi)
            c.addRow(new Object[] {e.get("calendar_id"), e.get("title"), e.get("dtstart"), e.get("_id")});
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues e = new ContentValues(values);
        e.put("_id", ++ultimo);
        eventi.add(e);
        return ContentUris.withAppendedId(uri, ultimo);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (!uri.getPath().startsWith("/events/")) return 0;
        long id = ContentUris.parseId(uri);
        return eventi.removeIf(e -> e.getAsLong("_id") == id) ? 1 : 0;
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
