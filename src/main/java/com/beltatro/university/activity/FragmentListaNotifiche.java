/*
 * Shows the app's notification messages newest first and lets the user open, search, multi-select,
 * delete or mark them as read. LoadDataTask downloads messages in the background into the shared
 * Common.state, and dataLoaded rebuilds the adapter from that state on resume and when the
 * download ends. Selection ids live in id_selected, a list the adapter also holds; select and
 * ExitSelection switch the action bar and options menu between normal and selection mode. Delete
 * and mark-as-read change Common.state and then save its notification map through Store on a
 * separate thread. A broadcast receiver, registered between onStart and onStop, shows a toast when
 * a download reports failure.
 */
package com.beltatro.university.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.beltatro.university.Adapter.MyNotificheRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadNotifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The adapter calls back into this fragment through onItemClick and select, passing the tapped
 * message together with its letter badge and row views.
 */
public class FragmentListaNotifiche extends Fragment implements MyNotificheRecyclerViewAdapter.ListItemClickListener {

    /**
     * Created once in onCreate so that onStop unregisters the same instance that onStart
     * registered.
     */
    private DataBroadcastReceiver dataReceiver;
    private RecyclerView mRecyclerView;
    /**
     * The adapter receives both lists. The delete handler removes each message from both lists so
     * they stay consistent. dataLoaded replaces this list with a new object but refills the
     * unfiltered list in place.
     */
    private ArrayList<NotificationMessage> lista_notifiche;
    private ArrayList<NotificationMessage> lista_notifiche_unfiltered;
    private MyNotificheRecyclerViewAdapter MyAdapter;
    /**
     * The most recently started download. onResume asks it whether it is still running so it can
     * show the wait dialog again.
     */
    private LoadDataTask task;
    private ProgressDialog progressDialog;
    private boolean is_selecting;
    private int number_selected;
    /**
     * Raw list of message ids, handed to every adapter this fragment creates. It is cleared in
     * place, never replaced, so the adapter sees each change. is_selecting decides which menu
     * onCreateOptionsMenu inflates.
     */
    private ArrayList id_selected;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    private SwipeRefreshLayout swipeContainer;
    private TextView textView;
    private CoordinatorLayout cl;

    public FragmentListaNotifiche() {
    }

    /**
     * Opens the detail screen with a shared-element transition named "message" on the tapped row.
     * The message is passed as a Parcelable extra, so the cast throws ClassCastException if it
     * does not implement Parcelable.
     */
    @Override
    public void onItemClick(NotificationMessage message,TextView text,View view) {
        Intent intent = new Intent(getActivity(), ActivityDettagliNotifica.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "message");
        intent.putExtra("message",(Parcelable) message);
        startActivity(intent,options.toBundle());
    }

    /**
     * Toggles one message in or out of the selection and always returns true. A selected row shows
     * a check icon instead of its letter and a highlighted background. Deselecting restores the
     * letter badge, tinted by the adapter's colour for the message type.
     */
    @Override
    public boolean select(NotificationMessage item, TextView text, View view){
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(id_selected.contains(item.getMessageId())){//se è un item già selezionato e mi accorgo che voglio deselezionarlo
            id_selected.remove(item.getMessageId());
            text.setBackground(getResources().getDrawable(R.drawable.letter_background));
            ((GradientDrawable)text.getBackground()).setColor(MyAdapter.pickColor(item.getType()));
            text.setText(item.getType().toUpperCase().substring(0,1));
            view.setBackground(null);

            // Removing the last selected id leaves selection mode and returns early, so the title
            // is not set to "0".
            if(id_selected.size() == 0){
                ExitSelection();
                return true;
            }
        }else{
            // The first selection switches into selection mode. invalidateOptionsMenu makes
            // onCreateOptionsMenu run again, and it now inflates the delete/mark-as-read menu
            // instead of search.
            if(id_selected.size() == 0){
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.selected_overtoolbar));
                ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.selected_toolbar)));
                ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                ab.setDisplayHomeAsUpEnabled(true);
                is_selecting = true;
                getActivity().invalidateOptionsMenu();
            }

            text.setBackground(getResources().getDrawable(R.drawable.round_check_circle_black_48));
            text.setText("");
            id_selected.add(item.getMessageId());
            view.setBackgroundColor(getResources().getColor(R.color.backgorund_selected));
        }
        // The title shows the selection count; for example, after three rows are selected it reads
        // "3".
        ab.setTitle(Integer.toString(id_selected.size()));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataReceiver = new DataBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each new view starts with empty lists and an empty selection. The lists are filled later
        // by dataLoaded.
        lista_notifiche_unfiltered = new ArrayList<>();
        lista_notifiche = new ArrayList<>();
        id_selected = new ArrayList();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lista_notifiche, container, false);
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        textView = (TextView)v.findViewById(R.id.text);
        cl = (CoordinatorLayout) v.findViewById(R.id.cl);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Casts the host to ActivityHome, so this fragment can only be hosted by that activity.
        ActionBar ab = ((ActivityHome) getActivity()).getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.notifiche));
        // Without this call, onCreateOptionsMenu would never be called for the fragment.
        setHasOptionsMenu(true);
        ab.setHomeButtonEnabled(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first download behind a blocking wait dialog.
        reloadData(true);

    }

    @Override
    public void onStart() {
        super.onStart();

        // From API 33 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(dataReceiver,new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            getActivity().registerReceiver(dataReceiver,new IntentFilter("ACTION_DATA_DOWNLOADED"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Common.clean();
        // Shows whatever Common.state holds before the download finishes. On first display this
        // dismisses the dialog opened in onActivityCreated, and the next check reopens it while
        // the task is still working.
        dataLoaded();

        if (task != null && task.isWorking()){
            startDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears selection mode so that a return to this screen does not show stale selected rows
        // or a selection toolbar.
        ExitSelection();
        //unregisters our broadcast receiver when it is not longer required
        getActivity().unregisterReceiver(dataReceiver);
    }


    //utilizza LoadDataTask per caricare
    private void reloadData(boolean init){
        // Only the first load shows the dialog. A new task is created on each call because an
        // AsyncTask instance can execute only once.
        if (init){
            startDialog();
        }
        task = new LoadDataTask();
        task.execute();
    }

    private void startDialog(){
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere2));
        // The user cannot dismiss the dialog; it stays up until dataLoaded dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    //nota: quando ho copiato il mio stato ho fatto riferimento allo stesso oggetto NotificationMesage
    //della lista di NotificationMesage dell'Adapter
    private void dataLoaded(){
        try {

            // Copies the state's messages into a new list so sorting does not reorder the state's
            // own collection.
            ArrayList< NotificationMessage > lst = new ArrayList<NotificationMessage>( Common.state.getNotificationMessages() );

            Collections.sort(lst, new Comparator<NotificationMessage>() {
                @Override
                public int compare(NotificationMessage lhs, NotificationMessage rhs) {
                    // Comparing rhs to lhs reverses the natural order, so a newer creation date
                    // sorts before an older one.
                    return rhs.getCreationDate().compareTo(lhs.getCreationDate());
                }
            });

            lista_notifiche = lst;
            lista_notifiche_unfiltered.clear();
            lista_notifiche_unfiltered.addAll(lista_notifiche);

            // A new adapter is built on every load, sharing id_selected so the current selection
            // carries over.
            MyAdapter = new MyNotificheRecyclerViewAdapter(getActivity(), lista_notifiche, lista_notifiche_unfiltered, this, id_selected);
            mRecyclerView.setAdapter(MyAdapter);

            // With no messages, the list is hidden and the placeholder text view is shown instead.
            if (lst.size()==0) {
                mRecyclerView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
            else{
                mRecyclerView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }


            // Dismisses whichever dialog startDialog opened last. progressDialog stays null if no
            // dialog was ever shown.
            if (progressDialog != null){
                progressDialog.dismiss();
            }
        }catch (Exception e){
            //TODO eccezioni..

        }

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // In selection mode only the action menu is inflated, so the search view is not shown.
        if(is_selecting){

        getActivity().getMenuInflater().inflate(R.menu.menu_notifiche, menu);

        }

        else{

        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem menuItem = menu.findItem(R.id.search);

        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
        }

        // The search configuration comes from the host activity's component.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);


        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.requestFocus();
            searchView.setFocusable(true);
            // Expands the search field at once instead of showing only the search icon.
            searchView.setIconified(false);

            ((EditText) searchView.findViewById(R.id.search_src_text)).setHint(R.string.cerca);
            ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    // Filters on every keystroke, so submitting only needs to hide the keyboard by
                    // clearing focus.
                    MyAdapter.filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    searchView.clearFocus();
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }

        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Undoes the bar colours, indicator and title that select applied, and empties the shared id
     * list. The caller must refresh the adapter to redraw rows; the menu handlers call
     * notifyDataSetChanged right after this.
     */
    public void ExitSelection(){
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        final ActionBar ab = activity.getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main)));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        ab.setTitle(getResources().getString(R.string.notifiche));
        id_selected.clear();
        is_selecting = false;
        getActivity().invalidateOptionsMenu();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is taken from the unfiltered list, so selected messages that the current
        // search hides are still acted on.
        final ArrayList<NotificationMessage> selected = getSelectedNotification(lista_notifiche_unfiltered,id_selected);

        switch (item.getItemId()) {

            case R.id.delete:

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.alert_title));
                builder.setMessage(R.string.alert_message_notification_remove);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        // Looks up each row's index in the displayed list before the message is
                        // removed, because notifyItemRemoved needs the index it had.
                        for (final NotificationMessage i : selected) {
                            final int position = lista_notifiche.indexOf(i);
                            Common.state.deleteMessage(i);
                            lista_notifiche.remove(i);
                            lista_notifiche_unfiltered.remove(i);
                            MyAdapter.notifyItemRemoved(position);
                            // Starts one thread per deleted message, and each thread saves the
                            // state's whole notification map.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Store.storeNotification(Common.state.GetNotificationMap(), getContext());
                                }
                            }).start();

                        }
                        //TODO ordinare le lista!!

                        ArrayList<NotificationMessage> lst = new ArrayList<>(Common.state.getNotificationMessages());
                        Collections.sort(lst, new Comparator<NotificationMessage>() {
                            @Override
                            public int compare(NotificationMessage lhs, NotificationMessage rhs) {
                                return rhs.getCreationDate().compareTo(lhs.getCreationDate());
                            }
                        });

                        // Exits selection before notifyDataSetChanged, so rows redraw without the
                        // selection highlight.
                        ExitSelection();
                        MyAdapter.notifyDataSetChanged();

                        // The snackbar text is the count followed by the localized text, for
                        // example "2 " plus the message_deleted string.
                        Snackbar.make(cl, Integer.toString(selected.size()) + " " + getContext().getResources().getString(R.string.message_deleted), Snackbar.LENGTH_LONG).show();
                    }
                });

                builder.setNegativeButton(R.string.annulla,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Do nothing
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                return true;

            case R.id.mark_as_read:

                // Per the note above dataLoaded, these are the objects Common.state holds, so
                // saving the state's map captures the read flag.
                for(NotificationMessage message : selected) {
                    message.setRead(true);
                }
                // The context is captured on the main thread before the worker thread starts.
                final Context ctx = getContext();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Store.storeNotification(Common.state.GetNotificationMap(), ctx);
                    }
                }).start();
                ExitSelection();
                MyAdapter.notifyDataSetChanged();
                Snackbar.make(cl, Integer.toString(selected.size()) + " " + getContext().getResources().getString(R.string.marked_as_read), Snackbar.LENGTH_LONG).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the messages from notifiche whose id appears in id_selected, in notifiche's order.
     * The break stops the inner loop at the first match, so each message is added at most once.
     */
    private ArrayList<NotificationMessage> getSelectedNotification(ArrayList<NotificationMessage> notifiche, ArrayList id_selected){
        ArrayList<NotificationMessage> selected = new ArrayList<>();
        for(NotificationMessage i : notifiche){
            for(int z = 0; z< id_selected.size();z++){
                if(id_selected.get(z) == i.getMessageId()) {
                    selected.add(i);
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Returns true for every item. Only the home id has an effect, a toast.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Toast.makeText(getActivity(), "home pressed", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    private class DataBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, the value defaults to false and the broadcast is treated as
            // a failed download.
            boolean downloaded = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
            if (downloaded == false){
                CharSequence sequence = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
                // The error text comes from the broadcast's own extra.
                Toast.makeText(getActivity(), sequence, Toast.LENGTH_LONG).show();
            }
        }


    }



    /**
     * Runs the notification download off the main thread. Its result is treated only as success or
     * failure, and onPostExecute reloads the list from Common.state either way.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {


        /**
         * Starts true so that isWorking reports a running task as soon as it is created, before
         * doInBackground begins. onPostExecute sets it to false.
         */
        private volatile boolean working = true;

        /**
         * Read once while the task is constructed on the main thread. The application context is
         * used so the download and toast do not depend on the fragment's activity.
         */
        private final Context appContext = getActivity().getApplicationContext();

        @Override
        protected Boolean doInBackground(Void... params) {

            // working is already true when the task is created and is read from onResume on the
            // main thread.
            working = true;
            ThreadDownloadNotifications t = new ThreadDownloadNotifications(appContext, Common.pushUrl);
            boolean res = false;

            try {
                res = t.execute();

            }catch (Exception e){
                // Any exception from the download counts as a failed update.
                return false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            working = false;
            // Skips the toast when the fragment is no longer attached to an activity.
            if (success.booleanValue() == false && getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, R.string.update_error, Toast.LENGTH_SHORT).show();
                    }
                });

            }
            // Also runs after a failure, so the list shows what the state already holds and the
            // wait dialog is closed.
            dataLoaded();
        }

        protected boolean isWorking(){
            return working;
        }

    }
}
