/*
 * Robolectric tests of claiming a study-room seat by scanning a code from the hub's top card, and
 * of the reminder job that a claim schedules. Helpers open the hub through the drawer, read the
 * top card's label as the seat state, and fetch the pending reminder from the shadow JobScheduler.
 * claim clicks the card, feeds a code and waits for a dialog newer than the one already shown. The
 * first test takes a guest through the login prompt, a rejected code, a claim, a release and a
 * claim whose screen dies before the answer. The second runs the reminder job and its release
 * action directly.
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.synchronization.ReminderAulaStudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StudyRoomSeatTest {
    /**
     * Dialog text expected after a successful claim with the code both tests use. The same room
     * name reappears in the notification question.
     */
    static final String CLAIMED = "Posto registrato in aula \"Sala lettura H24\" (Biblioteca centrale)";

    static String card(ActivityHome home) {
        // The top card's label serves as the seat state: it shows the claim label while no seat is
        // held and the release label after a claim.
        return ((TextView) home.findViewById(R.id.text_up)).getText().toString();
    }

    static JobInfo reminder(Context c) {
        // Returns null when no job with this id is pending, so assertNull on it means the reminder
        // was cancelled.
        return shadowOf(c.getSystemService(JobScheduler.class)).getPendingJob(10000);
    }

    /** Opens the study-room hub and waits for its seat check. */
    static ActivityHome hub(ActivityHome home) {
        Places.drawer(home, R.id.aula_studio);
        Screens.settle();
        return home;
    }

    static void claim(ActivityHome home, String code) {
        // The latest dialog is recorded first, so nextDialog waits for a new one rather than
        // returning the dialog from an earlier step.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.card_view_top).performClick();
        Places.scan(home, code);
        Places.nextDialog(before);
    }

    @Test
    public void claimASeatByQrAndReleaseIt() throws Exception {
        ActivityHome home = hub(Places.guest());
        assertEquals("Occupa un posto", card(home));
        home.findViewById(R.id.card_view_top).performClick();
        // A guest's tap shows only the login prompt, a single text with no button label in the
        // list.
        assertEquals(Collections.singletonList("Devi accedere per occupare un posto in aula studio."), Places.dialog());

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_login, 0);
        Places.login(home, "giorgia.rinaldi", "Giorgia.2024");
        // Logging in rebuilds the hub, so the card is looked up again once it exists before the
        // claim.
        Screens.waitFor(() -> home.findViewById(R.id.card_view_top) != null, 5000);
        claim(home, "AULA-INESISTENTE");
        assertEquals(Arrays.asList("Codice non valido: non corrisponde a nessuna aula studio", "OK"), Places.dialog());
        // A rejected code leaves the card on the claim label.
        assertEquals("Occupa un posto", card(home));

        claim(home, "AS-BC-201");
        assertEquals(Arrays.asList(CLAIMED, "OK"), Places.dialog());
        assertEquals("Libera il posto", card(home));
        assertEquals("Stai occupando un posto in Aula \"Sala lettura H24\" della sede di Biblioteca centrale",
                ((TextView) home.findViewById(R.id.sei_registrato)).getText().toString());
        JobInfo job = reminder(home);
        // The reminder may run no earlier than one hour after the claim (60 × 60 000 ms = 3 600
        // 000 ms). Its Token extra must equal the device id stored under ID_unico.
        assertEquals(60 * 60_000L, job.getMinLatencyMillis());
        assertEquals(home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE).getString("ID_unico", null),
                job.getExtras().getString("Token"));

        home.findViewById(R.id.card_view_top).performClick();
        // The release is answered asynchronously, so the test waits up to ten seconds for the card
        // to flip back.
        Screens.waitFor(() -> card(home).equals("Occupa un posto"), 10000);
        assertEquals(View.GONE, home.findViewById(R.id.sei_registrato).getVisibility());
        // Releasing the seat also cancels the pending reminder.
        assertNull(reminder(home));

        // the app closed before the answer: the claimed seat still gets its reminder
        home.findViewById(R.id.card_view_top).performClick();
        Places.scan(home, "AS-BC-201");
        // The activity is destroyed right after the scan, before the answer arrives. The reminder
        // must still be scheduled without a live screen.
        Places.controller.pause().stop().destroy();
        assertTrue(Screens.waitFor(() -> reminder(home) != null, 10000));
    }

    @Test
    public void reminderAsksAndFreesTheSeat() throws Exception {
        ActivityHome home = hub(Places.student("matteo.fontana", "Matteo.2024"));
        claim(home, "AS-BC-201");
        assertEquals(Arrays.asList(CLAIMED, "OK"), Places.dialog());

        // the system runs the job when it is due
        JobInfo due = reminder(home);
        ReminderAulaStudio service = Robolectric.setupService(ReminderAulaStudio.class);
        // The job is started by hand with a JobParameters built from the pending job's id and
        // extras, as the system does when the job falls due.
        service.onStartJob(new JobParameters(null, null, 10000, due.getExtras(), null, null, 0, false, false, false, null, null, null));
        NotificationManager nm = home.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so the test waits for the id it reads before
        // inspecting the text and the actions.
        Screens.waitFor(() -> shadowOf(nm).getNotification(112) != null, 10000);
        Notification n = shadowOf(nm).getNotification(112);
        assertEquals("Sei ancora presente nell'Aula \"Sala lettura H24\"?", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The first action keeps the seat and the second frees it; the test goes on with the
        // second.
        assertEquals(Arrays.asList("Si, sono ancora qui", "No, libera il posto"), Arrays.asList(n.actions[0].title.toString(), n.actions[1].title.toString()));
        // Running the job schedules the next reminder with the same one-hour delay.
        assertEquals(60 * 60_000L, reminder(home).getMinLatencyMillis());

        // The saved intent inside the release action's PendingIntent is delivered to the action
        // service, as a tap on that button would be.
        Intent libera = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        Robolectric.buildService(ReminderAulaStudio.NotificationActionService.class, libera).create().startCommand(0, 1);
        Screens.waitFor(() -> reminder(home) == null, 10000);
        assertNull(reminder(home));
        // Freeing the seat removes both the pending job and the notification, and reopening the
        // hub shows the claim label again.
        assertNull(shadowOf(nm).getNotification(112));
        hub(home);
        assertEquals("Occupa un posto", card(home));
    }
}
