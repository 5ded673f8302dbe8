/*
 * Binds search results to card rows and lets a long press save a result as a favourite. setData
 * copies five parallel lists: names, type codes, sizes, added dates and links. setPreferiti
 * supplies the list of already stored names; controllo walks that list on every bind, so it must
 * be set before any row is bound. Each row's first background layer is tinted blue when its name
 * is stored and red otherwise. A long press on an unstored row inserts it into the database,
 * appends its name to the stored list and turns the row blue. A tap opens the link the same way
 * AdapterMemorizzato does.
 */
package com.solrolor.animetorrentsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AdapterRisultato extends RecyclerView.Adapter<AdapterRisultato.MyViewHolder> {

    private List<String> lista_nomi;
    private List<String> lista_tipi;
    private List<String> lista_dimensioni;
    private List<String> lista_aggiunta;
    private List<String> lista_link;
    /**
     * Not created in the constructor. It is the caller's list, kept by reference through
     * setPreferiti, so names added on a long press also appear in the caller's list.
     */
    private List<String> lista_preferiti;
    private DbAdapter dbHelper;
    public Context mContext;

    public AdapterRisultato(Context mContext) {
        this.mContext = mContext;
        lista_nomi = new ArrayList();
        lista_tipi = new ArrayList();
        lista_dimensioni = new ArrayList();
        lista_aggiunta = new ArrayList();
        lista_link = new ArrayList();
    }

    /**
     * Clears and refills each list from the arguments. The five arguments must be the same length,
     * because each row reads the same index from all of them.
     */
    public void setData(List<String> lista_nomi,List<String> lista_tipi,List<String> lista_dimensioni,List<String> lista_aggiunta, List<String> lista_link) {
        this.lista_nomi.clear();
        this.lista_tipi.clear();
        this.lista_dimensioni.clear();
        this.lista_aggiunta.clear();
        this.lista_link.clear();

        this.lista_nomi.addAll(lista_nomi);
        this.lista_tipi.addAll(lista_tipi);
        this.lista_dimensioni.addAll(lista_dimensioni);
        this.lista_aggiunta.addAll(lista_aggiunta);
        this.lista_link.addAll(lista_link);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.riga_risultato, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(itemLayoutView);
        // A new DbAdapter is created for every view holder, and the field keeps only the latest.
        // Every long press uses that one instance, opening and closing it around the insert.
        dbHelper = new DbAdapter(mContext);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        viewHolder.nome.setText(lista_nomi.get(position));
        viewHolder.dimensione.setText(lista_dimensioni.get(position));
        viewHolder.aggiunta.setText(lista_aggiunta.get(position));

        // Same code-to-icon mapping as AdapterMemorizzato. Unrecognised codes get the unknown
        // icon.
        switch (lista_tipi.get(position)){
            case "1":
                viewHolder.tipo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icona_raw));
                break;
            case "2":
                viewHolder.tipo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icona_non_inglese));
                break;
            case "3":
                viewHolder.tipo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icona_inglese));
                break;
            case "4":
                viewHolder.tipo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icona_musica));
                break;
            default:
                viewHolder.tipo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icona_ignota));
                break;
        }

        // Both branches set a tint because recycled holders keep the previous row's colour. Mode
        // SRC replaces the layer's own colours with solid blue or red.
        if(controllo(position)){
            LayerDrawable bgShape = (LayerDrawable) viewHolder.ll.getBackground();
            bgShape.getDrawable(0).setColorFilter(Color.BLUE, PorterDuff.Mode.SRC);
        }else{
            LayerDrawable bgShape = (LayerDrawable) viewHolder.ll.getBackground();
            bgShape.getDrawable(0).setColorFilter(Color.RED, PorterDuff.Mode.SRC);
        }

        viewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lista_link.get(position).contains("www.nyaa")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.nyaa_error), Toast.LENGTH_SHORT).show();
                } else {
                    if (!lista_link.get(position).contains("magnet")) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_magnet), Toast.LENGTH_SHORT).show();
                    }
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lista_link.get(position)));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.torrent_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        viewHolder.cv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Checks again at press time, so a second long press on the same row shows the
                // already-stored message instead of inserting a second copy.
                if(controllo(position)){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.already_in_stored), Toast.LENGTH_SHORT).show();
                }else{
                    dbHelper.open();
                    // The arguments go in the order nome, dimensione, tipo, link, which is the
                    // order creaContentValues expects. insertOrThrow throws SQLException on
                    // failure, and it is not caught here.
                    dbHelper.AggiungiPreferito(lista_nomi.get(position), lista_dimensioni.get(position), lista_tipi.get(position), lista_link.get(position));
                    dbHelper.close();

                    // Adding the name to the shared list makes later binds of this row come out
                    // blue without reading the database again.
                    lista_preferiti.add(lista_nomi.get(position));

                    LayerDrawable bgShape = (LayerDrawable) viewHolder.ll.getBackground();
                    bgShape.getDrawable(0).setColorFilter(Color.BLUE, PorterDuff.Mode.SRC);

                    Toast.makeText(mContext, mContext.getResources().getString(R.string.added_to_stored) + lista_nomi.get(position), Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the card's click listener does not
                // also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return lista_nomi.size();
    }

    /**
     * Compares the row's name against every stored name with equals and does not stop at the first
     * match. Matching uses only the name, so two results with the same name are both marked as
     * stored.
     */
    public boolean controllo(int position) {
        boolean presente = false;
        for (int i = 0; i<lista_preferiti.size(); i++){
            if (lista_nomi.get(position).equals(lista_preferiti.get(i))){
                presente = true;
            }
        }
        return presente;
    }

    /**
     * Keeps the reference, not a copy, so the caller and this adapter share one list.
     */
    public void setPreferiti(ArrayList lista) {
        lista_preferiti = lista;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nome;
        public ImageView tipo;
        public TextView dimensione;
        public TextView aggiunta;
        public CardView cv;
        public RelativeLayout ll;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            nome = itemLayoutView.findViewById(R.id.nome);
            tipo = itemLayoutView.findViewById(R.id.tipo);
            dimensione = itemLayoutView.findViewById(R.id.dimensione);
            aggiunta = itemLayoutView.findViewById(R.id.aggiunta);
            cv = itemView.findViewById(R.id.cardView);
            ll = itemView.findViewById(R.id.ll);
        }
    }

}
