/*
 * Covers place behaviours that the screen-flow tests do not reach: the room list opened with the
 * office placed in Common.sede beforehand, a study-room seat claimed by a scanned code with its
 * scheduled reminder and later release, map markers at negative coordinates, and the green badge
 * for a room open for study. Two tests write static Common fields before building the screen, so
 * those screens read that shared state rather than intent extras. The seat flow reuses the login
 * and dialog helpers of Places, and the reminder, hub and card helpers of StudyRoomSeatTest.
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.beltatro.university.Adapter.MyRoomRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettaglioAulaStudio;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityListaAule;
import com.beltatro.university.activity.FragmentMappaAuleStudio;
import com.beltatro.university.model.AulaStudio;
import com.beltatro.university.model.Class;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;
import com.beltatro.university.synchronization.XmlManagerMapRooms;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Places repairs that no other test reaches. */
@RunWith(RobolectricTestRunner.class)
public class PlacesRepairsTest {
    @Test
    public void roomListFromTheLessonDetailReadsCommonSede() throws Exception {
        // The office is parsed from XML and stored in the shared static field; the activity below
        // is then built with no intent extras.
        Common.sede = XmlManagerMapRooms.getXml().parseAllInformation(
                "<rooms><office id='3' name='Biblioteca centrale'><room id='202' capacity='20' name='Sala consultazione'/></office></rooms>").get(0);
        Activity rooms = Robolectric.buildActivity(ActivityListaAule.class).setup().get();
        // With no class in the room, the row shows "Libera", and the capacity comes from the XML
        // attribute, 20.
        assertEquals(Collections.singletonList("Sala consultazione | Libera | Capienza 20 posti"), Places.rows(rooms, R.id.my_recycler_view, 1));
    }

    @Test
    public void claimFromTheStudyRoomDetailUsesTheDeviceTokenAndTheHubsReminder() throws Exception {
        // Logs in through the real login screens. The seat claim and its reminder need a student
        // session.
        ActivityHome home = Places.student("sofia.marchetti", "Sofia.2024");
        Activity list = StudyRoomsTest.studyRooms(home);
        ((ViewGroup) list.findViewById(R.id.my_recycler_view_sedi)).getChildAt(2).performClick();
        // The third row of the study-room list opens the detail screen that takes the claim.
        ActivityDettaglioAulaStudio detail = (ActivityDettaglioAulaStudio) Screens.next(list);
        // Remembering the current dialog lets nextDialog wait for a dialog different from this
        // one.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // onClickQR starts the scanner activity, and Places.scan answers it with the room's code
        // as if the camera had read it.
        detail.onClickQR(null);
        Places.scan(detail, "AS-BC-201");
        assertEquals(Arrays.asList(StudyRoomSeatTest.CLAIMED, "OK"), Places.nextDialog(before));
        JobInfo job = StudyRoomSeatTest.reminder(detail);
        // The reminder waits 60 × 60 000 ms, which matches the extra minuti of 60.
        assertEquals(60 * 60_000L, job.getMinLatencyMillis());
        assertEquals(60, job.getExtras().getInt("minuti"));
        // The job's Token extra must equal the device id kept under ID_unico in the app's
        // preferences.
        assertEquals(detail.getSharedPreferences(detail.getPackageName(), Context.MODE_PRIVATE).getString("ID_unico", null),
                job.getExtras().getString("Token"));

        // the hub finds the seat and releases it, cancelling the same reminder
        StudyRoomSeatTest.hub(home);
        // The hub's card shows the release action only while a seat is held.
        assertEquals("Libera il posto", StudyRoomSeatTest.card(home));
        home.findViewById(R.id.card_view_top).performClick();
        // Releasing the seat must cancel the same job; waitFor polls until no reminder is found.
        Screens.waitFor(() -> StudyRoomSeatTest.reminder(home) == null, 10000);
        assertEquals("Occupa un posto", StudyRoomSeatTest.card(home));

        // the detail closed before the answer to a claim: the reminder, and no dialog on the closed screen
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A second claim, after which the detail screen is finished before the claim's answer is
        // handled.
        detail.onClickQR(null);
        Places.scan(detail, "AS-BC-201");
        detail.finish();
        // The reminder is still scheduled even though its screen has closed.
        assertTrue(Screens.waitFor(() -> StudyRoomSeatTest.reminder(detail) != null, 10000));
        // No new dialog appears: the latest dialog is still the one recorded before the second
        // claim.
        assertSame(shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void mapPlacesRoomsAtNegativeCoordinates() throws Exception {
        // Both rooms have a negative latitude, and the second also has a negative longitude.
        Common.aule_studio = new ArrayList<>(Arrays.asList(
                new AulaStudio(new JSONObject("{'id':7,'nome':'Sala Sud','latitudine':-33.8688,'longitudine':151.2093}")),
                new AulaStudio(new JSONObject("{'id':8,'nome':'Sala Ovest','latitudine':-22.9068,'longitudine':-43.1729}"))));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentMappaAuleStudio mappa = new FragmentMappaAuleStudio();
        // commitNow attaches the fragment at once, so it has its activity before onMapReady runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mappa).commitNow();
        FakeMap map = new FakeMap();
        // The map passed in records the markers added to it, which are read back from map.markers.
        mappa.onMapReady(map.map);
        List<LatLng> where = new ArrayList<>();
        for (Marker m : map.markers)
            where.add(m.getPosition());
        // LatLng compares by value, and the failure message lists the positions actually placed.
        assertTrue(where.toString(), where.containsAll(Arrays.asList(new LatLng(-33.8688, 151.2093), new LatLng(-22.9068, -43.1729))));
    }

    @Test
    public void roomOpenForStudyShowsGreen() {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Reports R.bool.Aule_unimi as true and every other boolean as the app's own resources do.
        Resources unimi = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.Aule_unimi || super.getBoolean(id);
            }
        };
        // The adapter reads its resources from this wrapper, so only it sees the overridden flag.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return unimi;
            }
        };
        Office office = new Office();
        Room studio = new Room(1), lezione = new Room(2);
        studio.setName("Aula 1");
        lezione.setName("Aula 2");
        office.setRooms(new ArrayList<>(Arrays.asList(studio, lezione)));
        // Both classes run from an hour ago to an hour ahead. Only their type differs: open for
        // study versus a lesson.
        office.addClass(now(studio, "Aula disponibile per studio", "Studio libero"));
        office.addClass(now(lezione, "Lezione", "Fisica"));
        // The click listener does nothing, since only binding is checked here.
        MyRoomRecyclerViewAdapter adapter = new MyRoomRecyclerViewAdapter(office.getRooms(), new ArrayList<>(), office,
                (r, v) -> { }, context, office.getRooms(), office.getRooms());
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            MyRoomRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(holder, i);
            // The badge colour is the solid colour of the GradientDrawable that binding set on the
            // view.
            colours[i] = ((GradientDrawable) holder.rigth.getBackground()).getColor().getDefaultColor();
            if (i == 0)
                assertTrue(holder.second.getText().toString().startsWith("Aula disponibile per studio dalle "));
        }
        // The room open for study is green, and the room holding a lesson is red.
        assertEquals(app.getColor(R.color.green_libretto), colours[0]);
        assertEquals(app.getColor(R.color.red_libretto), colours[1]);
    }

    private static Class now(Room room, String type, String name) {
        Class c = new Class();
        c.setRoom(room);
        c.setType(type);
        c.setName(name);
        // One hour either side of the current time, so the class is running when the adapter binds
        // it.
        c.setOraInizio(new Date(System.currentTimeMillis() - 3_600_000));
        c.setOraFine(new Date(System.currentTimeMillis() + 3_600_000));
        return c;
    }
}
