/*
 * Shows the stored favourites in a list and lets the user delete any of them by swiping left or
 * right. onCreate reads every row of the favourites table into four parallel lists kept in dati,
 * holding cursor columns 0 to 3. It hands those lists to AdapterMemorizzato and attaches a swipe
 * listener. Each dismissed position goes through rimuoviElemento, which deletes the database rows
 * matching that entry's column-0 value, drops the same index from all four lists and pushes the
 * lists back into the adapter. A placeholder text is shown whenever the first list is empty.
 */
package com.solrolor.animetorrentsearch;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityPreferiti extends AppCompatActivity{
    RecyclerView mRecyclerView;
    /**
     * Holds four parallel lists, where index i of each describes the same stored row. They must
     * stay the same length, since rimuoviElemento removes one index from all four.
     */
    ArrayList dati = new ArrayList();
    AdapterMemorizzato mAdapterMemorizzato;
    TextView textView;
    private DbAdapter dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_memorizzati);
        textView = findViewById(R.id.textView);
        // Hidden at first and shown only once the loaded or remaining list turns out empty.
        textView.setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.stored));
        getSupportActionBar().setHomeButtonEnabled(true);

        dbHelper = new DbAdapter(getApplicationContext());

        // The four lists are created before reading the cursor, so get(0) to get(3) exist even
        // when the table has no rows.
        dati.add(new ArrayList());
        dati.add(new ArrayList());
        dati.add(new ArrayList());
        dati.add(new ArrayList());

        // The database is opened only for this read and closed right after. Each deletion in
        // rimuoviElemento opens it again.
        dbHelper.open();
        Cursor cur = dbHelper.getPreferiti();
        // Copies cursor columns 0 to 3 into lists 0 to 3, in the order the rows come back.
        while (cur.moveToNext()) {
            ((ArrayList)dati.get(0)).add(cur.getString(0));
            ((ArrayList)dati.get(1)).add(cur.getString(1));
            ((ArrayList)dati.get(2)).add(cur.getString(2));
            ((ArrayList)dati.get(3)).add(cur.getString(3));
        }
        cur.close();
        dbHelper.close();

        // The adapter copies these lists into its own. Later changes to dati reach it only through
        // setData.
        mAdapterMemorizzato = new AdapterMemorizzato(this, dati);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapterMemorizzato);

        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(mRecyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipeRight(int position) {
                                return true;
                            }

                            @Override
                            public boolean canSwipeLeft(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Positions come in descending order, so removing one does not
                                // shift the positions still to be removed. For example, [5, 2]
                                // removes index 5 first and then index 2.
                                for (int position : reverseSortedPositions) {
                                    rimuoviElemento(position);
                                }
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    rimuoviElemento(position);
                                }
                            }
                        });

        mRecyclerView.addOnItemTouchListener(swipeTouchListener);

        mAdapterMemorizzato.setData(dati);
        mAdapterMemorizzato.notifyDataSetChanged();

        if(((ArrayList)dati.get(0)).size()==0)
            textView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The delete matches on the column-0 text, so every stored row with that text is removed from
     * the table. Only the one index is removed from the lists.
     */
    public void rimuoviElemento(int position) {
        dbHelper.open();
        dbHelper.CancellaPreferito((String) ((ArrayList)dati.get(0)).get(position));
        dbHelper.close();
        ((ArrayList)dati.get(0)).remove(position);
        ((ArrayList)dati.get(1)).remove(position);
        ((ArrayList)dati.get(2)).remove(position);
        ((ArrayList)dati.get(3)).remove(position);
        // setData runs before notifyItemRemoved, so the adapter's item count already reflects the
        // removal when the change is announced.
        mAdapterMemorizzato.notifyDataSetChanged();
        mAdapterMemorizzato.setData(dati);
        mAdapterMemorizzato.notifyItemRemoved(position);

        if(((ArrayList)dati.get(0)).size()==0)
            textView.setVisibility(View.VISIBLE);
    }
}
