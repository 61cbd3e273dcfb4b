/*
 * Robolectric tests cover the message list, the message detail and push notifications. The list
 * test logs in, reads rows through the RecyclerView and uses the toolbar search, multi-select,
 * mark-as-read and delete, then starts a new home to check that the marks survive a new download;
 * the detail test opens one row, waits for its text and deletes it; the push test feeds two
 * messages to the messaging service and follows the notification's tap. Store keeps a map from
 * message id to message in which a deleted id stays as a key with a null value, and the tests poll
 * it with waitFor since the writes are not done when the UI call returns.
 */
package com.beltatro.university.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Service.MyFirebaseMessagingService;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettagliNotifica;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static View row(ActivityHome home, int i) {
        // getChildAt counts only the children laid out, so i indexes the visible rows, not adapter
        // positions.
        return ((RecyclerView) home.findViewById(R.id.my_recycler_view)).getChildAt(i);
    }

    private static boolean bold(View row) {
        Typeface t = ((TextView) row.findViewById(R.id.textView6)).getTypeface();
        // Unread rows are drawn bold; a null typeface counts as not bold.
        return t != null && (t.getStyle() & Typeface.BOLD) != 0;
    }

    private static List<String> rows(ActivityHome home) {
        return Home.rows(home.getWindow().getDecorView(), R.id.my_recycler_view);
    }

    private static void confirm(int button) {
        // The list and the detail both ask this question before deleting; the button passed in
        // decides whether anything is deleted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Home.texts(dialog.getWindow().getDecorView()).contains("Vuoi eliminare le notifiche selezionate?"));
        dialog.getButton(button).performClick();
        // Idling afterwards lets the deletion, and any finish it causes, run before the caller
        // checks.
        Home.idle();
    }

    /** A student's messages newest first; search, select, mark read and delete, kept across starts. */
    @Test
    public void listSearchSelectMarkReadDelete() throws Exception {
        ActivityHome home = Home.start("Ospite");
        Home.login(home, "sofia.marchetti", "Sofia.2024");
        Home.drawer(home, R.id.button_notifiche);
        // The rows arrive after a download, so the count is polled; this student sees two
        // messages, both unread and so bold.
        assertTrue(Screens.waitFor(() -> rows(home).size() == 2, 15000));
        // A row's text reads title|type, so both are checked in one contains.
        assertTrue(rows(home).get(0), rows(home).get(0).contains("Piano di studi da completare|Segreteria"));
        assertTrue(rows(home).get(1).contains("Benvenuti nel nuovo anno accademico|Avviso"));
        assertTrue(bold(row(home, 0)) && bold(row(home, 1)));

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Submit false filters as typed; lower-case segreteria still finds Segreteria, so the
        // match ignores case.
        search.setQuery("segreteria", false);
        Home.idle();
        assertEquals(1, rows(home).size());
        assertTrue(rows(home).get(0).contains("Piano di studi"));
        // An empty query brings the full list back.
        search.setQuery("", false);
        Home.idle();
        assertEquals(2, rows(home).size());

        // A long press on the first row starts selection; after that a plain click on another row
        // adds it, so the title shows the count 2.
        row(home, 0).findViewById(R.id.view).performLongClick();
        row(home, 1).findViewById(R.id.textView4).performClick();
        Home.idle();
        assertEquals("2", home.getSupportActionBar().getTitle().toString());
        Home.menu(home, R.id.mark_as_read);
        assertFalse(bold(row(home, 0)) || bold(row(home, 1)));
        // The two messages are stored under ids 1 and 5, and both must be saved as read.
        assertTrue(Screens.waitFor(() -> {
            Map<String, NotificationMessage> kept = Store.loadNotification(Home.app());
            return kept.get("1").isRead() && kept.get("5").isRead();
        }, 15000));

        // One long press now selects only the first row, as the single row left after deleting
        // shows.
        row(home, 0).findViewById(R.id.view).performLongClick();
        Home.idle();
        Home.menu(home, R.id.delete);
        // Cancelling keeps both rows and the selection, so delete can be asked again without
        // selecting anew.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(home).size());
        Home.menu(home, R.id.delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(home).size());
        assertTrue(Screens.waitFor(() -> {
            Map<String, NotificationMessage> kept = Store.loadNotification(Home.app());
            // The deleted message stays as key 5 with a null value, which is what lets a later
            // download leave it out.
            return kept.containsKey("5") && kept.get("5") == null;
        }, 15000));

        // a new start downloads the list again: the deleted one stays away, the read one stays read
        ActivityHome again = Home.start(null);
        Home.loaded(again);
        Home.drawer(again, R.id.button_notifiche);
        assertTrue(Screens.waitFor(() -> rows(again).size() == 1, 15000));
        assertTrue(rows(again).get(0).contains("Benvenuti"));
        assertFalse(bold(row(again, 0)));
    }

    /** A row opens the message's detail from messagedetail; it is marked read and can be deleted. */
    @Test
    public void detailShowsMessageAndDeletesIt() throws Exception {
        ActivityHome home = Home.start("Ospite");
        // A guest sees one row, the message stored as id 1.
        assertTrue(Screens.waitFor(() -> rows(home).size() == 1, 15000));
        // A plain click with nothing selected opens the detail activity.
        row(home, 0).findViewById(R.id.view).performClick();
        Activity detail = Home.open(home);
        assertEquals(ActivityDettagliNotifica.class, detail.getClass());
        View screen = detail.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Home.texts(screen).contains("Segreteria studenti"), 15000));
        List<String> texts = Home.texts(screen);
        assertTrue(texts.contains("Benvenuti nel nuovo anno accademico"));
        assertTrue(texts.contains("Le lezioni del primo semestre iniziano il 1 ottobre. Consulta l'orario nell'app."));
        assertTrue(texts.contains("Tutti gli studenti"));
        // The validity period reads Dal date al date; the month part is any run of word
        // characters, so names or numbers both match.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Dal \\d+/\\w+/\\d{4} al \\d+/\\w+/\\d{4}")));
        // Opening the detail marks the message read in Store.
        assertTrue(Screens.waitFor(() -> Store.loadNotification(Home.app()).get("1").isRead(), 15000));

        Home.menu(detail, R.id.delete);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves the detail open.
        assertFalse(detail.isFinishing());
        Home.menu(detail, R.id.delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        // Confirming finishes the detail, and the stored entry becomes null rather than being
        // removed.
        assertTrue(Screens.waitFor(() -> Store.loadNotification(Home.app()).get("1") == null, 15000));

        Home.drawer(home, R.id.button_notifiche);
        // With no messages left, the list shows its text view and no rows.
        assertTrue(Screens.waitFor(() -> home.findViewById(R.id.text).getVisibility() == View.VISIBLE, 15000));
        assertEquals(0, rows(home).size());
    }

    /** A push becomes a notification on the app's channel; its tap opens the home. */
    @Test
    public void pushShowsNotificationThatOpensHome() throws Exception {
        Home.start("Ospite");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Each push carries only a message data field; the text becomes the notification's body.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("message", "Lezione di Analisi annullata").build());
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("message", "Aula B chiusa oggi").build());
        NotificationManager manager = Home.app().getSystemService(NotificationManager.class);
        // getAllNotifications lists only what is still posted, so one entry means the second push
        // replaced the first under the same id and tag.
        assertEquals("the newer replaces the older", 1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("898989", shown.getChannelId());
        assertEquals(Home.app().getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Aula B chiusa oggi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityHome.class.getName(), tap.getComponent().getClassName());
        // NEW_TASK is needed to start an activity from outside one; CLEAR_TOP brings back an
        // existing home instead of stacking another.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());
        // Building the home from that intent shows the guest's single message row.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, tap).setup().get();
        assertTrue(Screens.waitFor(() -> rows(home).size() == 1, 15000));
    }
}
