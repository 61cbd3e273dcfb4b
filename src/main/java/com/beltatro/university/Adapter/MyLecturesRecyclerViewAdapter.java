/*
 * Binds each teaching-and-lecture pair to a lecture card. Each card shows the title, date and
 * time, room and site, profile label, type, notes, a link, and a list of lecturers with mail and
 * dial actions. Every bind rebuilds or resets each part that depends on the item, because holders
 * are recycled between positions. Card clicks are handled in the holder, which toggles the extra
 * section holding the lecturers. Note and contact clicks open dialogs or other apps through the
 * context given to the constructor.
 */
package com.beltatro.university.Adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.InsegnamentoLezione;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyLecturesRecyclerViewAdapter extends RecyclerView.Adapter<MyLecturesRecyclerViewAdapter.ViewHolder> {

    private List<InsegnamentoLezione> mDataset;
    private Context context;
    /**
     * Built once from the constructor's context; add_docente uses it to inflate lecturer rows.
     */
    private LayoutInflater inflater_main;
    private boolean isElenco;

    public MyLecturesRecyclerViewAdapter(List<InsegnamentoLezione> myDataset, Context c, boolean isElenco) {
        inflater_main = LayoutInflater.from(c);
        context = c;
        this.isElenco = isElenco;
        mDataset = myDataset;

    }

    @Override
    public MyLecturesRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_lezione, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        final InsegnamentoLezione il = mDataset.get(position);

        // The lecture title is set first and replaced by the teaching name only when the title is
        // an empty string.
        holder.first.setText(il.getLezione().getTitolo());
        if (il.getLezione().getTitolo().equals("")) {
            holder.first.setText(il.getInsegnamento().getName());
        }

        // Day, full Italian month name and four-digit year, formatted from the lecture's start
        // time.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);

        String date = format.format(il.getLezione().getStartTime());

        // Start and end strings joined with a hyphen, shown on the line below the date.
        String time = il.getLezione().getStartTimeString(Locale.ITALIAN) + "-" + il.getLezione().getEndTimeString(Locale.ITALIAN);


        holder.second.setText(date + "\n" + time);

        // Room name and site go on two lines of the same text view.
        String luogo = il.getLezione().getRoomName() + "\n" + il.getLezione().getSede();

        holder.third.setText(luogo);

        holder.profilo.setText(il.getInsegnamento().getLabel_profilo());

        // The profile row is hidden for an empty label and shown otherwise; a null label leaves
        // its visibility as the previous bind set it.
        if (il.getInsegnamento().getLabel_profilo() != null)
            if (il.getInsegnamento().getLabel_profilo().equals("")) {
                holder.linearLayout_profilo.setVisibility(View.GONE);
            } else {
                holder.linearLayout_profilo.setVisibility(View.VISIBLE);
            }

        // The lecturer list sits inside the extra section and must be emptied first, or a recycled
        // card would keep the rows of every item it showed before.
        LinearLayout list = (LinearLayout) holder.extra.findViewById(R.id.list_docenti);
        ClearDocenti(list);

        // The lecture's own users are listed when there is at least one and the app name differs
        // from the first compared value. Otherwise the teaching's lecturers are listed, unless the
        // app name equals the second value, in which case the list stays empty.
        if (il.getLezione().getUtilizzatori().size() > 0 && !context.getResources().getString(R.string.app_name).equals("UniPR Mobile")) {
            for (Docente doc : il.getLezione().getUtilizzatori()) {
                add_docente(list, doc);
            }

        } else
            if(!context.getResources().getString(R.string.app_name).equals("MyHunimed")){
            for (Docente doc : il.getInsegnamento().getDocenti()) {
                add_docente(list, doc);
            }
        }

        // Teachings of type ON_LINE hide the room and site section; every other type shows it
        // again.
        if (il.getInsegnamento().getTipo().equals("ON_LINE")) {
            holder.layout_aula.setVisibility(View.GONE);
        } else {
            holder.layout_aula.setVisibility(View.VISIBLE);
        }

        // A cancelled lecture turns the type label red and appends the cancelled text; other
        // lectures get the layout's colour back, as cards are recycled.
        String tipologia = il.getLezione().getTipologia();
        if (il.getLezione().isAnnullata()) {
            String stringa = context.getResources().getString(R.string.annullata);
            holder.tipologia.setTextColor(Color.RED);
            tipologia += " " + stringa;
        } else {
            holder.tipologia.setTextColor(holder.coloreTipologia);
        }
        holder.tipologia.setText(tipologia);

        String note = il.getInsegnamento().getNote();

        String note_evento = il.getLezione().getNote_evento();


        // Both notes present gives the teaching note, a newline, then the event note; only one
        // present gives that one; neither gives an empty string.
        if (note != null) {
            if (note_evento != null)
                note += "\n" + note_evento;
        } else {
            if (note_evento != null) {
                note = note_evento;
            } else {
                note = "";
                holder.note.setVisibility(View.GONE);
            }
        }


        // A non-empty note shows the note icon, sets the title's margins in pixels, and opens a
        // dialog with the full note text on tap.
        if (!note.equals("")) {
            holder.note.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(16, 16, 54, 16);
            holder.first.setLayoutParams(layoutParams);
            // Copied to a final local so the click listener can capture the note.
            final String n = note;
            holder.note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage(n);
                    dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //dismiss the dialog
                        }
                    });

                    AlertDialog alertDialog = dlgAlert.create();
                    alertDialog.show();

                }
            });
        } else {
            holder.note.setVisibility(View.GONE);
        }

        //LINK
        if (il.getInsegnamento().getTipologia().equals("") && il.getInsegnamento().getLink().equals("") && il.getLezione().getLink().equals("")) {
            //nascondo il link
            holder.link_layout.setVisibility(View.GONE);
       } else {
            // Reached when at least one of teaching type, teaching link or lecture link is
            // non-empty; the HTML built below is parsed into the link view.
            holder.link_layout.setVisibility(View.VISIBLE);
            String link = "";

            // With a type and a teaching link this gives "Tipologia: X", a line break, then the
            // link label and an anchor whose text is the URL itself; the break is added only when
            // both parts exist.
            if (!il.getInsegnamento().getTipologia().equals("")) {

                link = "Tipologia: " + il.getInsegnamento().getTipologia();
            }
            if (!il.getInsegnamento().getLink().equals("") && !link.equals("")) {
                link += "<br>";
            }
            if (!il.getInsegnamento().getLink().equals("")) {
                link += context.getString(R.string.link_lezione) + ": <a href=\"" + il.getInsegnamento().getLink() + "\">" + il.getInsegnamento().getLink() + "</a>";
            }


            // A lecture link replaces everything built above, so the row shows only its anchor,
            // labelled with the link name or "Apri link" when the name is empty.
            if (!il.getLezione().getLink().equals("")) {
                String testo = "Apri link";
                if (!il.getLezione().getLinkNome().equals("") ) {
                    testo =  il.getLezione().getLinkNome();
                }
                link = "<a href=\"" + il.getLezione().getLink() + "\">" + testo + "</a>";
            }

            // The raw string is set and then replaced at once by the parsed HTML below.
            holder.link.setText(link);
            // API 24 and later take the flags overload; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= 24) {
                holder.link.setText(Html.fromHtml(link, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.link.setText(Html.fromHtml(link));
            }
            try {
                // Without a link movement method the parsed anchors would display but not open on
                // tap.
                holder.link.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {

            }

        }

    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holds the card's views; most are looked up once here and updated on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView first;
        public CardView cardView;
        public TextView second;
        public TextView third;
        public TextView profilo, tipologia;
        public ColorStateList coloreTipologia;
        public TextView link;
        public LinearLayout link_layout, layout_aula;
        public LinearLayout extra, linearLayout_profilo;
        public ImageView expand, note;
        public int minHeight;

        public ViewHolder(View v) {

            super(v);
            first = (TextView) v.findViewById(R.id.titolo_text);
            second = (TextView) v.findViewById(R.id.orario);
            third = (TextView) v.findViewById(R.id.luogo);
            cardView = v.findViewById(R.id.card_view);
            extra = v.findViewById(R.id.extra_layout);
            expand = v.findViewById(R.id.icon_expand);
            profilo = v.findViewById(R.id.profilo);
            linearLayout_profilo = v.findViewById(R.id.layout_profilo);
            link = v.findViewById(R.id.link);
            link_layout = v.findViewById(R.id.layout_link);
            layout_aula = v.findViewById(R.id.layout_luogo);
            note = v.findViewById(R.id.icon_note);
            tipologia = v.findViewById(R.id.tipo_evento);
            // The layout's own type colour is saved before any bind changes it, so non-cancelled
            // lectures can restore it on recycled cards.
            coloreTipologia = tipologia.getTextColors();


            // Tapping anywhere on the card toggles the extra section and swaps the arrow icon to
            // match the new state.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (extra.getVisibility() == View.GONE) {
                        extra.setVisibility(View.VISIBLE);
                        expand.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_less));
                    } else {
                        extra.setVisibility(View.GONE);
                        expand.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_more));
                    }
                }
            });
        }


        /**
         * Animates the card's layout height from its current measured height to minHeight, setting
         * the height each frame.
         */
        public void collapseView() {
            ValueAnimator anim = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(),
                    minHeight);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                    layoutParams.height = val;
                    cardView.setLayoutParams(layoutParams);
                }
            });
            anim.start();
        }

        /**
         * Same animation as collapseView, but toward the given maxHeight.
         */
        public void expandView(int maxHeight) {
            ValueAnimator anim = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(),
                    maxHeight);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                    layoutParams.height = val;
                    cardView.setLayoutParams(layoutParams);
                }
            });
            anim.start();
        }

        @Override
        public void onClick(View view) {
        }


    }

    /**
     * Inflates one lecturer row with no parent, labels it "Prof." plus surname and name, and
     * appends it to the list. The mail and phone icons are hidden when their value is null or
     * empty.
     */
    private void add_docente(LinearLayout list, final Docente d) {
        //aggiungo un docente all'insegnamento
        View view = inflater_main.inflate(R.layout.cell_docente_agenda, null);
        TextView nomedoc = view.findViewById(R.id.ext);
        nomedoc.setText("Prof. " + d.getCognome() + " " + d.getNome());
        list.addView(view);

        ImageView cell_icon = view.findViewById(R.id.icona_cell);
        ImageView email_icon = view.findViewById(R.id.icona_mail);

        if ((d.getMail1() == null) || (d.getMail1().equals("")))
            email_icon.setVisibility(View.GONE);
        else {
            email_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a share chooser with a plain-text message whose recipient array holds
                    // the lecturer's first mail address; the chooser title is empty.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{d.getMail1()});
                    context.startActivity(Intent.createChooser(intent, ""));
                }
            });
        }

        if ((d.getTelefonoFisso() == null) || (d.getTelefonoFisso().equals("")))
            cell_icon.setVisibility(View.GONE);
        else {
            cell_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a tel URI from the fixed prefix plus the number; ACTION_DIAL fills in
                    // the dialer without placing the call.
                    String tel = "tel: " + d.getTelefonoFisso();
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
                    context.startActivity(dialIntent);
                }
            });
        }
    }


    /**
     * Removes every lecturer row so a rebind starts from an empty list.
     */
    private void ClearDocenti(LinearLayout list) {
        list.removeAllViews();
    }


}
