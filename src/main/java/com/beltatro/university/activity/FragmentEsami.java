/*
 * Shows the exam sessions (appelli) for the courses the user saved, one calendar month at a time,
 * in a list with pull-to-refresh. onCreateView sets the shown month to the current one and wires
 * the month arrows. The arrows, the calendar dialog callback onDateSet and the swipe refresh each
 * set or keep first_day/last_day and then call ReloadData. ReloadData empties the list and sends
 * one GET request covering the month and the saved exams; its listener parses the JSON into
 * InsegnamentoLezione rows sorted by start time. onResume also calls ReloadData, so each return to
 * the fragment refetches, and onDestroyView stops the Volley queue.
 */
package com.beltatro.university.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Adapter.MyLecturesRecyclerViewAdapter;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.InsegnamentoLezione;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;
import com.beltatro.university.views.CalendarDialogBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the month picked in CalendarDialogBuilder through onDateSet; selectDate passes the
 * fragment itself as the listener.
 */
public class FragmentEsami extends Fragment implements CalendarDialogBuilder.OnDateSetListener {
    private RecyclerView mRecyclerView;
    private MyLecturesRecyclerViewAdapter MyAdapter;
    /**
     * Created for each view in onCreateView and stopped in onDestroyView; ReloadData tags its
     * request with the fragment so that a new load can cancel the previous one.
     */
    public RequestQueue queue;
    private Button b_left, b_rigth;
    private int position;
    private SwipeRefreshLayout swipeContainer;
    private DateFormat dateFormatLabel;
    private ActionBar toolbar;
    /**
     * Bounds of the shown month: first_day is day 1 and last_day is the month's last day, both
     * keeping the time of day at which they were computed. They become the datefrom/dateto of the
     * request and decide whether the arrows are shown.
     */
    private Date first_day, last_day;
    private ViewPager viewPager;
    private TextView textView, textViewMese;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_esami, container, false);

        queue = Volley.newRequestQueue(this.getActivity());

        // Day 1 of the current month gives first_day; going one month forward and one day back
        // gives its last day, e.g. 1 March goes to 1 April and then back to 31 March.
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.DAY_OF_MONTH, c1.getActualMinimum(Calendar.DAY_OF_MONTH));
        first_day=c1.getTime();
        c1.add(Calendar.MONTH,1);
        c1.add(Calendar.DAY_OF_MONTH, -1);
        last_day=c1.getTime();

        // The host activity must be ActivityHome, or this cast throws.
        toolbar =((ActivityHome) getActivity()).getSupportActionBar();
        toolbar.setTitle("Esami");

        setHasOptionsMenu(true);
        textView =   rootView.findViewById(R.id.textView13);
        textViewMese = rootView.findViewById(R.id.text);
        textView.setText(getString(R.string.no_exam));
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        // With no saved exams the profile screen is opened so that exams can be chosen; the rest
        // of the view is still set up below.
        if (Store.loadEsami(getActivity()).size()==0)
            openProfilo();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        // Italian month name and year, shown in the header for first_day.
        dateFormatLabel = new SimpleDateFormat("MMMM yyyy", Locale.ITALIAN);

        textViewMese.setText(dateFormatLabel.format(first_day));
        swipeContainer=rootView.findViewById(R.id.swipeContainer);
        // Pull-to-refresh reloads the same month without moving it.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ReloadData();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright);

        b_left=rootView.findViewById(R.id.button_left);
        b_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two days before first_day, which is always day 1, falls inside the previous
                // month, and snapping to its day 1 gives the new start. E.g. 1 March goes to 27
                // February and then 1 February, and last_day becomes 28 February in a non-leap
                // year.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(first_day);
                c1.add(Calendar.DAY_OF_MONTH,-2);
                c1.set(Calendar.DAY_OF_MONTH, c1.getActualMinimum(Calendar.DAY_OF_MONTH));

                first_day= c1.getTime();
                c1.add(Calendar.MONTH,1);
                c1.add(Calendar.DAY_OF_MONTH, -1);
                last_day=c1.getTime();

                textViewMese.setText(dateFormatLabel.format(first_day));
                ReloadData();
            }
        });
        b_rigth=rootView.findViewById(R.id.button_rigth);
        b_rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two days after last_day lands on day 2 of the next month, which is then snapped
                // to day 1. E.g. 31 January goes to 2 February and then 1 February, and last_day
                // becomes 28 February in a non-leap year.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(last_day);
                c1.add(Calendar.DAY_OF_MONTH,2);
                c1.set(Calendar.DAY_OF_MONTH, c1.getActualMinimum(Calendar.DAY_OF_MONTH));

                first_day= c1.getTime();
                c1.add(Calendar.MONTH,1);
                c1.add(Calendar.DAY_OF_MONTH, -1);
                last_day=c1.getTime();

                textViewMese.setText(dateFormatLabel.format(first_day));
                ReloadData();
            }
        });

        return rootView;
    }
    /**
     * Turns a horizontal fling on a view into calls to onSwipeRight or onSwipeLeft; both hooks
     * have empty bodies in this class.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        public boolean onTouch(final View v, final MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // A fling counts only when it is more horizontal than vertical, longer than 100 px
                // and faster than 100 px/s on X. E.g. diffX -150, diffY 40 and velocityX -300 call
                // onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        }

        public void onSwipeRight() {

        }

        public void onSwipeLeft() {

        }

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared agenda menu through the activity and hides the search, export and
        // all items; onOptionsItemSelected reacts only to the profile and calendar items.
        this.getActivity().getMenuInflater().inflate(R.menu.menu_agenda, menu);

        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(false);

        MenuItem item2 = menu.findItem(R.id.action_export);
        item2.setVisible(false);

        MenuItem item3 = menu.findItem(R.id.action_all);
        item3.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onResume() {
        super.onResume();
        // This is also how the first load happens, since onCreateView itself does not call
        // ReloadData. It relies on the views that onCreateView assigns.
        ReloadData();
    }
    @Override
    public void onDestroyView() {
        // Stops the queue tied to this view; the next onCreateView creates a new one.
        queue.stop();
        super.onDestroyView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_profilo:
                openProfilo();
                break;

            case R.id.action_calendar:
                selectDate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public void openProfilo(){
        Intent nIntent = new Intent(this.getActivity(), ActivityGestioneProfili.class);
        // The IsExam extra is set to true for the profile activity to read.
        nIntent.putExtra("IsExam",true);
        startActivity(nIntent);
    }
    @Override
    public void onDateSet(int year, int month, int day) {
        Calendar c1 = Calendar.getInstance();

        // A year of 0 is treated as no selection and leaves the shown month unchanged.
        if(year==0)
            return;

        // month is used directly as Calendar.MONTH, which counts January as 0; last_day is then
        // derived from first_day, as in the arrow handlers.
        c1.set(Calendar.YEAR, year);
        c1.set(Calendar.DAY_OF_MONTH, c1.getActualMinimum(Calendar.DAY_OF_MONTH));
        c1.set(Calendar.MONTH, month);
        first_day= c1.getTime();
        c1.add(Calendar.MONTH,1);
        c1.add(Calendar.DAY_OF_MONTH, -1);
        last_day=c1.getTime();

        textViewMese.setText(dateFormatLabel.format(first_day));
        ReloadData();
    }
    public void selectDate(){
        CalendarDialogBuilder calendarDialogBuilder;
        // The dialog opens on the shown month when one is set.
        if(first_day!=null)
            calendarDialogBuilder= new CalendarDialogBuilder(this.getContext(), FragmentEsami.this,first_day.getTime());
        else
            calendarDialogBuilder= new CalendarDialogBuilder(this.getContext(), FragmentEsami.this);


        // The pickable range starts on day 1 of the previous month, e.g. 1 February when today is
        // 15 March.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.DAY_OF_MONTH, startDate.getActualMinimum(Calendar.DAY_OF_MONTH));
        startDate.add(Calendar.MONTH,-1);
        calendarDialogBuilder.setStartDate(startDate.getTime().getTime());

        // Eight months on, the lenient Calendar resolves day -1 into the previous month: day 0 is
        // that month's last day and -1 is the day before. From 1 February this gives 1 October and
        // then 29 September.
        startDate.add(Calendar.MONTH,8 );
        startDate.set(Calendar.DAY_OF_MONTH, -1);
        calendarDialogBuilder.setEndDate(startDate.getTime().getTime());

        calendarDialogBuilder.showCalendar();
    }
    public void ReloadData(){
        // The left arrow is hidden once the shown month starts before c1, which is day 1 of the
        // previous month. E.g. with today in March, c1 is 1 February, so showing January hides it.
        b_left.setVisibility(View.VISIBLE);
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.DAY_OF_MONTH, 1);
        c1.add(Calendar.MONTH,-1);
        if(c1.getTime().after(first_day)){
            b_left.setVisibility(View.GONE);
        }
        b_rigth.setVisibility(View.VISIBLE);
        // Eight months later, day -12 resolves to twelve days before the end of the previous
        // month. From 1 February this gives 1 October and then 18 September, so September, ending
        // after that date, hides the right arrow while August does not.
        c1.add(Calendar.MONTH,8);
        c1.set(Calendar.DAY_OF_MONTH, -12);
        if(c1.getTime().before(last_day)){
            b_rigth.setVisibility(View.GONE);
        }
        // The list is emptied and the spinner shown before the request, so rows of the previous
        // month do not stay visible during loading; the listeners fill this same lessons list.
        swipeContainer.setRefreshing(true);
        final ArrayList< InsegnamentoLezione >lessons=new ArrayList<InsegnamentoLezione>();
        MyAdapter = new MyLecturesRecyclerViewAdapter(lessons, this.getActivity(),false);
        mRecyclerView.setAdapter(MyAdapter);
        final SimpleDateFormat formatLesson = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);
        final SimpleDateFormat formatTime = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ITALIAN);
        ArrayList<OrarioNew> esami =Store.loadEsami(getActivity());

        // One query covers the whole month, with dates as dd-MM-yyyy, and adds one esami_cdl[]
        // parameter per saved exam whose value is the cds id and pd id joined by a pipe.
        String url = getResources().getString(R.string.url_agenda)+"test_call.php?view=easytest&include=et_cdl&et_er=1&datefrom="+formatLesson.format(first_day)+"&dateto="+formatLesson.format(last_day);
        for (OrarioNew esame : esami){
            url+="&esami_cdl[]="+esame.getCds_id()+"|"+esame.getPd_id();
        }

        Log.d(VolleyLog.TAG, "Url: "+url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        JSONObject info_text = null;
                        try {

                            // Each object value under Insegnamenti is a course with
                            // DatiInsegnamento and an Appelli array; values that are not objects
                            // are skipped.
                            info_text = response.getJSONObject("Insegnamenti");

                            Iterator iter = info_text.keys();

                            while(iter.hasNext()){
                                String key = (String)iter.next();
                                if (info_text.get(key) instanceof JSONObject) {
                                    JSONObject orario = (JSONObject) info_text.get(key);
                                    Insegnamento insegnamento = new Insegnamento();
                                    JSONObject dati = orario.getJSONObject("DatiInsegnamento");
                                    insegnamento.setCrediti(dati.getString("Crediti"));
                                    insegnamento.setName(dati.getString("Nome"));
                                    insegnamento.setCodice(dati.getString("Codice"));

                                    JSONArray lezioni_json = orario.getJSONArray("Appelli");

                                    for (int j = 0; j < lezioni_json.length(); ++j) {
                                        JSONObject obj = lezioni_json.getJSONObject(j);

                                        Lezione lezione = new Lezione();
                                        // TipoEsame fills both the exam type and the typology.
                                        lezione.setTipoEsame(obj.getString("TipoEsame"));
                                        lezione.setTipologia(obj.getString("TipoEsame"));
                                        // Date and times are joined and parsed as dd-MM-yyyy
                                        // HH:mm. A ParseException here, like a missing key
                                        // anywhere above, jumps to the catch below.
                                        Date start =formatTime.parse(obj.getString("Data")+" "+obj.getString("OraInizio"));
                                        Date end =formatTime.parse(obj.getString("Data")+" "+obj.getString("OraFine"));
                                        lezione.setStartTime(start);
                                        lezione.setEndTime(end);
                                        lezione.setTitolo(obj.getString("event_name"));
                                        lezione.setSede(obj.getString("Sede"));
                                        lezione.setRoom(obj.getString("Aula"),0);

                                        // Each event user becomes a Docente attached to the
                                        // sitting.
                                        JSONArray utilizzatori=obj.getJSONArray("event_users");

                                        for (int k=0; k< utilizzatori.length(); k++){
                                            JSONObject info=utilizzatori.getJSONObject(k);
                                            Docente docente=new Docente();
                                            docente.setCognome(info.getString("Cognome"));
                                            docente.setNome(info.getString("Nome"));
                                            docente.setmatricola(info.getString("Codice"));
                                            lezione.addUtilizzatore(docente);
                                        }


                                        InsegnamentoLezione insegnamentoLezione=new InsegnamentoLezione(lezione,insegnamento);
                                        lessons.add(insegnamentoLezione);



                                    }
                                }
                            }
                            // Sorted by start time ascending, across all courses.
                            Collections.sort(lessons, new Comparator<InsegnamentoLezione>() {
                                @Override
                                public int compare(InsegnamentoLezione insegnamento, InsegnamentoLezione t1) {
                                    return insegnamento.getLezione().getStartTime().compareTo(t1.getLezione().getStartTime());
                                }
                            });
                            ////aggiornamento grafica
                            MyAdapter = new MyLecturesRecyclerViewAdapter(lessons, getActivity(),false);
                            mRecyclerView.setAdapter(MyAdapter);
                            swipeContainer.setRefreshing(false);
                            if (lessons.size()>0)
                                textView.setVisibility(View.GONE);
                            else
                                textView.setVisibility(View.VISIBLE);


                        } catch (Exception e) {
                            // Rows parsed before the failure are kept unsorted and shown, so a bad
                            // entry cuts the list short instead of emptying it.
                            Log.d(VolleyLog.TAG, "Exception: "+e.toString());
                            ////aggiornamento grafica
                            swipeContainer.setRefreshing(false);
                            MyAdapter = new MyLecturesRecyclerViewAdapter(lessons, getActivity(),false);
                            mRecyclerView.setAdapter(MyAdapter);
                            swipeContainer.setRefreshing(false);
                            if (lessons.size()>0)
                                textView.setVisibility(View.GONE);
                            else
                                textView.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error lessons is still empty, so the no-exam text
                        // is shown.
                        Log.d(VolleyLog.TAG, "Exception: "+error.toString());
                        swipeContainer.setRefreshing(false);
                        MyAdapter = new MyLecturesRecyclerViewAdapter(lessons, getActivity(),false);
                        mRecyclerView.setAdapter(MyAdapter);
                        swipeContainer.setRefreshing(false);
                        if (lessons.size()>0)
                            textView.setVisibility(View.GONE);
                        else
                            textView.setVisibility(View.VISIBLE);
                    }
                });

        // Cancelling by the fragment tag before adding drops a request still pending from an
        // earlier reload, so a slow reply for another month cannot replace the current list.
        queue.cancelAll(this);
        jsonObjectRequest.setTag(this);
        queue.add(jsonObjectRequest);

    }

}
