/*
 * Binds stored favourites to card rows, each showing a name, a size and an icon chosen from a type
 * code. A tap on the card opens the entry's link, and the button shares the name and link as plain
 * text. Data arrives as a list of four lists: index 0 holds names, 1 type codes, 2 sizes and 3
 * links. The adapter copies them into its own lists, so a caller that changes its lists must call
 * setData and then a notify method. getItemCount follows the names list, so the other three must
 * be at least as long.
 */
package com.solrolor.animetorrentsearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AdapterMemorizzato extends RecyclerView.Adapter<AdapterMemorizzato.MyViewHolder> {

    /**
     * These four lists are parallel: row i takes element i from each.
     */
    private List<String> lista_nomi;
    private List<String> lista_tipi;
    private List<String> lista_dimensioni;
    private List<String> lista_link;
    public Context mContext;

    /**
     * Copies the contents of each list with addAll instead of keeping the caller's lists, so the
     * adapter sees later changes only through setData.
     */
    public AdapterMemorizzato(Context mContext, ArrayList dati) {
        this.mContext = mContext;
        lista_nomi = new ArrayList();
        lista_tipi = new ArrayList();
        lista_dimensioni = new ArrayList();
        lista_link = new ArrayList();

        lista_nomi.addAll((ArrayList)dati.get(0));
        lista_tipi.addAll((ArrayList)dati.get(1));
        lista_dimensioni.addAll((ArrayList)dati.get(2));
        lista_link.addAll((ArrayList)dati.get(3));
    }

    /**
     * Clears every list before refilling, so rows removed from the caller's data disappear here
     * too. It does not notify; the caller does that afterwards.
     */
    public void setData(ArrayList dati) {
        lista_nomi.clear();
        lista_tipi.clear();
        lista_dimensioni.clear();
        lista_link.clear();

        lista_nomi.addAll((ArrayList)dati.get(0));
        lista_tipi.addAll((ArrayList)dati.get(1));
        lista_dimensioni.addAll((ArrayList)dati.get(2));
        lista_link.addAll((ArrayList)dati.get(3));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.riga_memorizzato, parent, false);

        return new MyViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
        viewHolder.nome.setText(lista_nomi.get(position));
        viewHolder.dimensione.setText(lista_dimensioni.get(position));

        // Codes "1" to "4" are the ones DownloadTask makes from the site's category labels. Any
        // other text falls through to the unknown icon.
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

        // The position used inside both listeners is the one from this bind, not looked up again
        // when the click happens.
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
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not
                        // an Activity.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.torrent_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        viewHolder.bottone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is share_text, a space, the name in double quotes, a blank line, then
                // the link. share_info follows the link directly, with no separator in between.
                String output = mContext.getResources().getText(R.string.share_text)+" "+"\""+lista_nomi.get(position)+"\"\n\n"+lista_link.get(position)+mContext.getResources().getText(R.string.share_info);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, output);
                share.setType("text/plain");
                // createChooser shows the system app picker with share_with as its title.
                mContext.startActivity(Intent.createChooser(share, mContext.getResources().getText(R.string.share_with)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lista_nomi.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nome;
        public ImageView tipo;
        public TextView dimensione;
        public CardView cv;
        public ImageButton bottone;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            nome = itemLayoutView.findViewById(R.id.nome);
            tipo = itemLayoutView.findViewById(R.id.tipo);
            dimensione = itemLayoutView.findViewById(R.id.dimensione);
            cv = itemView.findViewById(R.id.cardView);
            bottone = itemView.findViewById(R.id.button);
        }
    }
}
