/*
 * Lists EasyLessonLezione items as booking rows inflated from cell_lezione_easylesson, and turns
 * taps into booking or cancellation requests to the
 * MyEasyLessonViewAdapter.GestisciPrenotazioniListener. Constructor flags shape every bind. today
 * turns on the same-day notice check, whose length in minutes comes from
 * EasylessonPreavvisoCancellazione. conPosto and a_slot switch rows to display only.
 * onBindViewHolder first decides whether the lesson passes the notice check. It then picks the
 * button text, color and icon from the booked, bookable and last-minute states, wires the cell tap
 * to dialogs or direct listener calls, and finally shows seat, capacity and note details. Each
 * request carries a one-element list holding the lesson's entry id.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonLezione;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyEasyLessonLectureViewAdapter extends RecyclerView.Adapter<
        MyEasyLessonLectureViewAdapter.ViewHolder> {

    private Context context;
    private List<EasyLessonLezione> mDataset;
    private final MyEasyLessonViewAdapter.GestisciPrenotazioniListener mOnClickListener;
    private LayoutInflater inflater_main;
    /**
     * True when the listed lessons take place today. Only then is the notice deadline computed and
     * applied to both cancelling and booking.
     */
    private final boolean today;
    private final boolean conPosto;
    private final boolean a_slot;
    /**
     * Minutes of notice as a decimal string. Integer.parseInt reads it on every bind where today
     * is true, so a non-numeric value throws during binding.
     */
    String EasylessonPreavvisoCancellazione;

    public MyEasyLessonLectureViewAdapter(List<EasyLessonLezione> mDataset, Context con,
                                          MyEasyLessonViewAdapter.GestisciPrenotazioniListener listener, boolean today, boolean conPosto,
                                          boolean a_slot, String EasylessonPreavvisoCancellazione) {
        inflater_main = LayoutInflater.from(con);
        this.context = con;
        this.mDataset = mDataset;
        mOnClickListener = listener;
        this.today = today;
        this.conPosto = conPosto;
        this.a_slot = a_slot;
        this.EasylessonPreavvisoCancellazione = EasylessonPreavvisoCancellazione;
    }



    public boolean cancellabile;
    @NonNull
    @Override
    public MyEasyLessonLectureViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_lezione_easylesson, parent, false);
        return new MyEasyLessonLectureViewAdapter.ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull MyEasyLessonLectureViewAdapter.ViewHolder holder, int position) {

        // Formats only the date part; it is reused below to rebuild today's start time as a full
        // date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
        final EasyLessonLezione lezione = mDataset.get(position);
        holder.aula.setText(lezione.getAula());
        holder.data.setText((lezione.getOra_inizio()) + " - " + (lezione.getOra_fine()));
        holder.nome.setText(lezione.getNome());
        if(lezione.isHasAccompagnatore()){
            holder.nome.setText(lezione.getNome()+" (Stud. Accompagnato)");
        }


        //controllo sulla cancellazione
        boolean cancellabile = false;
        // With notice "30", a lesson starting at 10:00 viewed at 09:15 gives diff_minuti 45, which
        // is more than 30, so it is cancellable; viewed at 09:40 it gives 20 and is not. A notice
        // of 0 or less skips the check and leaves cancellable false.
        if(today && Integer.parseInt(EasylessonPreavvisoCancellazione)>0){
            //devo fare il controllo
            SimpleDateFormat sdf_cancellazione = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.ITALIAN);
            try {
                Date now_date = new Date();
                // Rebuilds today's start time from the date plus getOra_inizio(). Any parse
                // error leaves the lesson non-cancellable.
                Date starting_date =sdf_cancellazione.parse(sdf.format(now_date)+" "+lezione.getOra_inizio());
                long diff = starting_date.getTime()-now_date.getTime();
                // toMinutes truncates, so 30 minutes and 59 seconds count as 30 and fail the
                // strict greater-than test against a notice of 30. A lesson that has already
                // started gives a negative value.
                long diff_minuti = TimeUnit.MILLISECONDS.toMinutes(diff);
                if(diff_minuti>Integer.parseInt(EasylessonPreavvisoCancellazione)){
                    //OK cancellabile
                    cancellabile = true;
                }
            } catch (Exception e) {
                cancellabile = false;
            }

        }

        // Each request sends the single entry id of this lesson, wrapped in a list because the
        // listener methods take lists.
        ArrayList<Integer> entries = new ArrayList<>();
        entries.add(lezione.getEntry_id());
        // Clearing the icon listener stops a recycled row from keeping another lesson's
        // last-minute dialog. setClickable(false) must come after it, because setOnClickListener
        // marks the view clickable even when it is given null.
        holder.left_image.setOnClickListener(null);
        holder.left_image.setClickable(false);
        // Booked rows offer cancellation. On today's list, past the notice deadline, the button
        // shows non_annullabile in dark gray instead.
        if(lezione.isPrenotata()){
            holder.button.setText(context.getResources().getString(R.string.annulla));
            if(today && !cancellabile){
                holder.button.setText(context.getResources().getString(R.string.non_annullabile));
                holder.button.setTextColor(Color.DKGRAY);
            }else{
                holder.button.setVisibility(View.VISIBLE);
                // Restores the color captured when the holder was created, undoing gray or green
                // left by a previous bind.
                holder.button.setTextColor(holder.defaultButtonColors);
            }
            // A booked last-minute lesson gets a tappable clock icon that explains the last-minute
            // rule. Other booked lessons show the form icon, replaced by the event icon when
            // getEventoPrenotazione() is 1.
            if (lezione.isLast_minute()){
                holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.clock_prenotato));
                holder.left_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(context);
                        String mes = "Il last minute permette di prenotare una lezione in aula che si svolgerà a breve, senza che tale prenotazione abbia effetto sui “Conteggi personali dello studente“.\n\nIl last minute è pensato per garantire una buona presenza di studenti in aula, sempre nel rispetto della massima capienza prevista.";

                        builder.setMessage(mes);


                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });

                        builder.show();

                    }
                });


            }else{
                holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.form_prenotata));
                if(lezione.getEventoPrenotazione()==1){
                    holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.evento_prenotato));
                }
            }


        } else if(!lezione.isPrenotabile()){
            // Non-bookable rows show the retry label in gray with the error icon.
            holder.button.setText(context.getResources().getString(R.string.riprova));
            holder.button.setTextColor(Color.DKGRAY);
            holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.error));
        } else{
            // Bookable rows are labelled in a fixed green. The icon depends on last-minute first,
            // and the event icon overrides it when getEventoPrenotazione() is 1.
            holder.button.setText(context.getResources().getString(R.string.prenota));
            holder.button.setTextColor(Color.parseColor("#228B22"));
            if (lezione.isLast_minute()){
                holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.clock_new));

            }else{
                holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.form));

            }
            if(lezione.getEventoPrenotazione()==1){
                holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.evento));

            }

        }

        // The boh text view is hidden on every bind.
        holder.boh.setVisibility(View.GONE);
        // A final copy of this bind's result, so the click listener can read it.
        final boolean can = cancellabile;
        holder.cellview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Booked and still cancellable: confirm first, then call AnnullaEntries, with true
                // when the lesson is an accompagnatore booking. Booked but past today's deadline:
                // the tap does nothing.
                if(lezione.isPrenotata()){
                    if(today && !can){
                        return;
                    }
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getResources().getString(R.string.conferma_annulamento_el));
                    if(lezione.isHasAccompagnatore()){
                        builder.setMessage(context.getResources().getString(R.string.conferma_annulamento_el)+"\n"+
                                            context.getResources().getString(R.string.conferma_annulamento_el_accompagnatore));
                    }

                    builder.setPositiveButton(context.getResources().getString(R.string.conferma),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(lezione.isAccompagnatore()){
                                        mOnClickListener.AnnullaEntries(entries,true);
                                    }else
                                        mOnClickListener.AnnullaEntries(entries,false);
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(context.getResources().getString(R.string.annulla),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                    builder.show();
                } else if (today && !can){
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getResources().getString(R.string.prenota_oggi));

                    builder.setPositiveButton(context.getResources().getString(R.string.conferma),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //parti con la prenotazione
                                    mOnClickListener.PrenotaEntries(entries);
                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton(context.getResources().getString(R.string.annulla),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                    builder.show();
                }
                else{
                    mOnClickListener.PrenotaEntries(entries);
                }

            }
        });
        // conPosto makes the row display only. The button and cell tap are removed, and only an
        // assigned seat greater than 0 is shown.
        if (conPosto){
            holder.button.setVisibility(View.GONE);
            holder.cellview.setOnClickListener(null);
            if(lezione.getPosto()>0){
                holder.posti.setVisibility(View.VISIBLE);
                holder.posti.setText("Posto assegnato: "+lezione.getPosto());
            }else{
                holder.posti.setVisibility(View.GONE);
            }
        }else{
            // An assigned seat takes priority. Without one, free places are capacity minus
            // present: 40 and 37 give "Disponibili: 3 su 40", and 0 switches to the red no-seat
            // message. The default color is set first because a recycled row may still be red.
            if(lezione.getPosto()>0){
                holder.posti.setText("Posto assegnato: "+lezione.getPosto());
            }else{
                int disponibili = (lezione.getCapacita() - lezione.getPresenti());
                holder.posti.setText("Disponibili: "+disponibili+" su "+lezione.getCapacita());
                holder.posti.setTextColor(holder.defaultPostiColors);
                if(disponibili==0){
                    holder.posti.setText("Nessun posto disponibile");
                    holder.posti.setTextColor(context.getResources().getColor(R.color.red_libretto));
                }
            }

        }
        // a_slot also removes the button and the cell tap. It runs after the listener was set
        // above, so it overrides it.
        if(a_slot){
            holder.button.setVisibility(View.GONE);
            holder.cellview.setOnClickListener(null);
        }
        // The note icon appears only for a non-null note that is neither empty nor the literal
        // text "null"; tapping it shows the note in a dialog.
        if(lezione.getNote()!=null && !lezione.getNote().equals("null") && !lezione.getNote().equals("")){
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(null);
                    builder.setMessage(lezione.getNote());

                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                }
            });
        }else{
            holder.note.setVisibility(View.GONE);
        }

    }




    @Override
    public int getItemCount() {
        return mDataset.size();
    }



    /**
     * Caches the cell's views together with the button and seat text colors read at creation,
     * which binds use to undo per-row color changes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nome;
        public TextView data;
        public TextView aula;
        public Button button;
        public ConstraintLayout cellview;
        public TextView posti;
        public TextView boh;
        public ImageView left_image;
        public ImageView note;
        public ColorStateList defaultButtonColors;
        public ColorStateList defaultPostiColors;
        public ViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.nome);
            data = itemView.findViewById(R.id.data);
            aula = itemView.findViewById(R.id.aula);
            button = itemView.findViewById(R.id.action_button);
            cellview = itemView.findViewById(R.id.cl);
            posti = itemView.findViewById(R.id.posti);
            boh = itemView.findViewById(R.id.textView16);
            left_image = itemView.findViewById(R.id.primary_action);
            note = itemView.findViewById(R.id.note);
            defaultButtonColors = button.getTextColors();
            defaultPostiColors = posti.getTextColors();


        }

        @Override
        public void onClick(View view) {
        }
    }

}
