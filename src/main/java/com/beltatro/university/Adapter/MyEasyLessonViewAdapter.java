/*
 * Shows one card per booking slot, each with its date, time range and site, plus a nested list of
 * the slot's lessons built by MyEasyLessonLectureViewAdapter. Each bind compares the slot date
 * with today and with a cutoff 24 hours back. That comparison decides whether the QR icon appears
 * and what the action button offers. Button clicks go through GestisciPrenotazioniListener,
 * passing the entry ids of all lessons in the slot. filter rebuilds the shown list from the
 * unfiltered list by matching lesson names.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityDettaglioPrenotazioneEasyLesson;
import com.beltatro.university.model.EasyLessonLezione;
import com.beltatro.university.model.EasyLessonSlot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyEasyLessonViewAdapter extends RecyclerView.Adapter<MyEasyLessonViewAdapter.ViewHolder> {
    /**
     * Minimum notice in minutes, as a string, before a booked slot for today stops being
     * cancellable. It must parse as an integer whenever a booked slot for today is bound, because
     * the first parseInt runs outside the try.
     */
    private String EasylessonPreavvisoCancellazione;
    /**
     * a_slot enables the action button for every card and is passed on to the lesson adapter.
     * conPosto is only forwarded to the lesson adapter.
     */
    private boolean a_slot,conPosto;
    /**
     * Source list for filter, while mDataset is the list actually shown. filter clears mDataset
     * before copying from this list, so the two must be different list objects.
     */
    private List<EasyLessonSlot> prenotazioni_unfiltered;
    private LayoutInflater inflater_main;
    private List<EasyLessonSlot> mDataset;
    private Context context;
    private boolean isElenco;
    private final GestisciPrenotazioniListener mOnClickListener;



    public MyEasyLessonViewAdapter(List<EasyLessonSlot> mDataset, Context context,boolean isElenco, GestisciPrenotazioniListener mOnClickListener,List<EasyLessonSlot> prenotazioni_unfiltered,boolean conPosto,boolean a_slot,String EasylessonPreavvisoCancellazione) {
        inflater_main = LayoutInflater.from(context);
        this.context = context;
        this.isElenco = isElenco;
        this.mDataset = mDataset;
        this.prenotazioni_unfiltered=prenotazioni_unfiltered;
            this.mOnClickListener = mOnClickListener;
            this.conPosto=conPosto;
            this.a_slot=a_slot;
            this.EasylessonPreavvisoCancellazione=EasylessonPreavvisoCancellazione;


    }

    // inflates the row layout from xml when needed
    @Override
    public MyEasyLessonViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_slot, parent, false);
        return new MyEasyLessonViewAdapter.ViewHolder(view);
    }




    // binds the data to the textView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SimpleDateFormat dateFormatDateTime = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.ITALIAN);
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);

            EasyLessonSlot prenotazione=mDataset.get(position);
            String data=dateFormatDate.format(prenotazione.getData());
            // Both this day string and dateFormatDate use the Italian locale, so comparing the
            // strings tests for the same calendar day.
            Date currentTime = Calendar.getInstance().getTime();
            String oggi=new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN).format(currentTime);

            holder.giorno.setText(data);
            String ora=prenotazione.getOra_inizio()+"-"+prenotazione.getOra_fine();
            String sede=prenotazione.getSede();

            Calendar cal = Calendar.getInstance();
            // This cutoff is exactly 24 hours before now, not yesterday's midnight. For example,
            // at 15:00 a slot dated yesterday at 00:00 falls before the cutoff, so domani_flag
            // becomes true and the slot counts as past.
            cal.add(Calendar.DATE, -1);
            Date currentDateMinusOne = cal.getTime();
            holder.sede.setText(sede);
            holder.ora.setText(ora);
            boolean oggi_flag=false;

            oggi_flag=data.equals(oggi);
            boolean domani_flag=false;
            if(prenotazione.getData().compareTo(currentDateMinusOne)<0)
                domani_flag=true;



            LinearLayoutManager llm = new LinearLayoutManager(context);

            holder.lezioni.setLayoutManager(llm);
            // Past slots always get true for the lesson adapter's a_slot argument, whatever the
            // adapter-wide setting is.
            boolean temp_a_slot=a_slot;
            if(domani_flag)
                temp_a_slot=true;
            MyEasyLessonLectureViewAdapter lezioneAdapter=new MyEasyLessonLectureViewAdapter(prenotazione.getPrenotazioni(),context,mOnClickListener,oggi_flag,conPosto,temp_a_slot,EasylessonPreavvisoCancellazione);
            holder.lezioni.setAdapter(lezioneAdapter);
            // Holders are recycled, so adding a divider on every bind would stack extra dividers
            // on the nested list. The count check adds it only once per RecyclerView.
            if(holder.lezioni.getItemDecorationCount()==0)
            holder.lezioni.addItemDecoration(
                    new DividerItemDecoration(context,
                            DividerItemDecoration.VERTICAL));

            // The icon is hidden first so a recycled holder does not keep the QR from a previous
            // slot. It becomes visible again only if at least one lesson is booked and the slot
            // has a non-empty QR string.
            holder.qr.setVisibility(View.GONE);
            boolean show_qr=false;
            for(EasyLessonLezione lez:prenotazione.getPrenotazioni())
            {
                if(lez.isPrenotata())
                    show_qr=true;
            }
            // il QR si mostra solo per gli slot di oggi o non più vecchi di un giorno
            if((data.equals(oggi))||(prenotazione.getData().compareTo(currentDateMinusOne)>=0))
            {
                if(show_qr&&!prenotazione.getQr().equals("")) {
                    holder.qr.setColorFilter(Color.WHITE);
                    holder.qr.setVisibility(View.VISIBLE);
                    holder.qr.setOnClickListener((new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, ActivityDettaglioPrenotazioneEasyLesson.class);
                            i.putExtra("slot", prenotazione);
                            context.startActivity(i);
                        }
                    }));
                }

            }
        // The button is reset for the same recycling reason and shown again only when a_slot is
        // true.
        holder.button.setVisibility(View.GONE);

            if(a_slot)
            {
                boolean prenotata=false;
                boolean prenotabile=false;
                ArrayList<Integer> entries=new ArrayList<Integer>();
                // Every lesson's entry id is collected, so booking or cancelling always acts on
                // the whole slot. Once a booked lesson is seen, prenotabile is forced to false for
                // the rest of the loop. In the unbooked case, prenotabile therefore ends true
                // exactly when some lesson reports isPrenotabile() false, and that gives the
                // riprova label.
                for(EasyLessonLezione lezione:prenotazione.getPrenotazioni())
                {
                    entries.add(lezione.getEntry_id());
                    if(lezione.isPrenotata())
                        prenotata=true;
                    if(prenotata)
                    {
                        prenotabile=false;


                    }
                    else if(!lezione.isPrenotabile())
                        prenotabile=true;
                }
                holder.button.setVisibility(View.VISIBLE);
                // By default, only slots on a later day than today and not past can be cancelled.
                // For today's slots this stays false unless the notice check below allows it,
                // including when the notice is zero or negative.
                boolean puo_cancellare=!oggi_flag&&!domani_flag;
                if (prenotata)
                {
                    if (oggi_flag) {
                        if (Integer.parseInt(EasylessonPreavvisoCancellazione) > 0) {


                            try {
                                Date localTime = new Date();
                                // Today's date joined with the slot start time is parsed back into
                                // a Date to get minutes until the start. With a notice of 30, a
                                // start at 09:00 and a current time of 08:20, the difference is 40
                                // > 30, so the slot is cancellable. At 08:35 it is 25, so it is
                                // not. A parse failure makes it non-cancellable.
                                String Ora_inizio = dateFormatDate.format(localTime) + " " + prenotazione.getOra_inizio();//es 09:00
                                Date d_tmp = dateFormatDateTime.parse(Ora_inizio);

                                long Difference = d_tmp.getTime() - localTime.getTime();
                                puo_cancellare =TimeUnit.MILLISECONDS.toMinutes(Difference) > Integer.parseInt(EasylessonPreavvisoCancellazione);

                            } catch (Exception ex) {
                                puo_cancellare = false;
                            }
                        }
                    }
                    if(puo_cancellare)
                    {
                        holder.button.setText(context.getResources().getString(R.string.annulla));
                        holder.button.setTextColor(Color.RED);
                    }
                    else
                    {
                        holder.button.setText(context.getResources().getString(R.string.non_annullabile));
                        holder.button.setTextColor(Color.DKGRAY);
                    }
                }
                else
                {
                    if (prenotabile) {
                        holder.button.setText(context.getResources().getString(R.string.riprova));
                        holder.button.setTextColor(Color.DKGRAY);
                    } else {
                        holder.button.setText(context.getResources().getString(R.string.prenota));
                        holder.button.setTextColor(Color.parseColor("#228B22"));

                    }
                }
                // The click listener captures copies of these values, so each card's click acts on
                // the state computed at bind time. finalCancellabile holds oggi_flag, which
                // chooses whether booking asks for confirmation.
                boolean finalPrenotata = prenotata;
                boolean finalCancellabile = oggi_flag;
                boolean finalPuoCancellare = puo_cancellare;
                holder.button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (finalPrenotata) {//Prenotata->Cancella
                            // A booked slot that can no longer be cancelled has a button that does
                            // nothing when clicked. Confirmed cancellations pass false for
                            // lista_d_attesa.
                            if(finalPuoCancellare)
                            {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                alertDialogBuilder.setMessage(context.getResources().getString(R.string.conferma_annulamento_el));
                                alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.conferma), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        mOnClickListener.AnnullaEntries(entries, false);

                                        arg0.cancel();
                                    }
                                });
                                alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        } else { //Non prenotata->Prenota

                            // Booking a slot for today asks for confirmation first. Any other
                            // unbooked slot is booked at once.
                            if(finalCancellabile)
                            {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                alertDialogBuilder.setMessage(context.getResources().getString(R.string.prenota_oggi));
                                alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.conferma), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        mOnClickListener.PrenotaEntries(entries);

                                        arg0.cancel();
                                    }
                                });
                                alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                            else{
                                mOnClickListener.PrenotaEntries(entries);
                            }
                        }
                    }
                });
            }
        }


    // total number of rows
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Rebuilds mDataset from the unfiltered list. An empty query restores every slot. Otherwise
     * the match is case-insensitive and substring-based on lesson names. The break adds a slot
     * only once even if several of its lessons match, and the original order is kept.
     */
    public void filter(String lezione)
    {
        mDataset.clear();

        if(lezione.isEmpty())
        {
            mDataset.addAll(prenotazioni_unfiltered);
        }
        else
        {
            lezione=lezione.toLowerCase();

            for(EasyLessonSlot prenotazione:prenotazioni_unfiltered)
            {
                for(EasyLessonLezione lez:prenotazione.getPrenotazioni())
                {
                    if(lez.getNome().toLowerCase().contains(lezione))
                    {
                        mDataset.add(prenotazione);
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {



        public RecyclerView lezioni;
        public TextView giorno;
        public TextView sede;
        public ImageView qr;
        public TextView ora;

        public TextView operativita;
        public CardView cardView;
        public Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            giorno=itemView.findViewById(R.id.giorno);
            sede=itemView.findViewById(R.id.sede);
            ora=itemView.findViewById(R.id.ora);
            cardView=itemView.findViewById(R.id.card_slot);
            qr=itemView.findViewById(R.id.qr);
            operativita=itemView.findViewById(R.id.operativita);
            lezioni=itemView.findViewById(R.id.lezioni);
            button=itemView.findViewById(R.id.action_button2);


        }


        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Callbacks for booking and cancelling a slot's entries. This adapter always hands over the
     * ids of every lesson in the slot.
     */
    public interface GestisciPrenotazioniListener {
        void  PrenotaEntries(ArrayList<Integer>entries);
        void  AnnullaEntries(ArrayList<Integer>entries,boolean lista_d_attesa);
    }

}
