/*
 * Shows torrent search results in a paged list. Each new search, filter choice or pull-to-refresh
 * goes through chiamaCaricamento, which empties the lists, builds a relative search path from the
 * encoded query plus the type suffix, and passes it to Carica. Carica starts a DownloadTask that
 * reports back through onTaskCompleted, which appends the result columns to parallel lists, keeps
 * the next-page link and whether more pages exist, and pushes the lists into AdapterRisultato.
 * Scrolling near the end calls Carica again with that stored link while prossima_pagina holds.
 * Favourites are reread from the database on every load and on resume so the adapter can mark
 * them.
 */
package com.solrolor.animetorrentsearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements OnTaskCompleted {

    private AdView mAdView;
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static int PERIOD = 3000;
    private DbAdapter dbHelper;

    /**
     * Static, so it starts at 0 and keeps its value across instances of this activity.
     */
    private static long back_pressed_time;

    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    AdapterRisultato mAdapterRisultato;
    ProgressBar progressbar_barra, progressbar_centrale;
    TextView textview_nessun_ris;
    SearchView simpleSearchView;
    ImageButton bottone_filtro;

    /**
     * Only the latest task is kept; Carica cancels it if it is still running before starting
     * another.
     */
    DownloadTask download;
    /**
     * Raw search text, URL-encoded only when chiamaCaricamento builds the path; empty until the
     * first submit.
     */
    String query_ricerca = "";
    /**
     * Taken from each result; once false, the scroll listener stops asking for more pages.
     */
    boolean prossima_pagina = true;
    /**
     * Query-string suffix appended after the search term by the filter popup; empty means no type
     * parameter.
     */
    String tipo = "";

    /**
     * The five lists are parallel: index i in each describes the same result, so they are always
     * cleared and appended together.
     */
    ArrayList lista_nomi = new ArrayList();
    ArrayList lista_tipi = new ArrayList();
    ArrayList lista_dimensioni = new ArrayList();
    ArrayList lista_aggiunta = new ArrayList();
    ArrayList lista_link = new ArrayList();

    EndlessRecyclerOnScrollListener scroller;
    /**
     * Set by a new search so the scroller is reset once more when that search's first page
     * arrives.
     */
    boolean reset_scroller = false;
    /**
     * Path of the page to load next: Carica stores its argument here, and onTaskCompleted replaces
     * it with the next-page link.
     */
    String aggiunta_link;
    /**
     * Text of the last search that was started, used to skip an identical resubmit.
     */
    String vecchiaQuery = "";
    private int checkedItemId = R.id.id_all;
    ArrayList lista_preferiti = new ArrayList();

    SwipeRefreshLayout swipeView;

    /**
     * True while a pull-to-refresh starts a load, so Carica does not also show the action-bar
     * progress bar.
     */
    boolean swipe = false;

    /**
     * Filter item that was active when the popup opened; picking it again causes no reload.
     */
    int precedente_popup = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Pan the window when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The action bar shows a custom view, and progressbar_barra is looked up inside that view
        // rather than in the activity layout.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_custom_view, null);
        actionBar.setCustomView(v);

        inizializzaPubblicità();

        // SwipeRefreshLayout
        swipeView = findViewById(R.id.swipe_layout);
        swipeView.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        // Pull-to-refresh reruns the current query and filter from the first page; offline it
        // stops the spinner at once and shows a toast.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipe = true;

                if (isOnline()) {
                    swipeView.setRefreshing(true);
                    chiamaCaricamento();
                }
                else
                {
                    swipeView.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }

                swipe = false;

            }

        });

        progressbar_barra = v.findViewById(R.id.progress1);
        progressbar_barra.setVisibility(View.INVISIBLE);

        progressbar_centrale = findViewById(R.id.progressBar);

        textview_nessun_ris = findViewById(R.id.textView);
        textview_nessun_ris.setVisibility(View.INVISIBLE);

        simpleSearchView = findViewById(R.id.simpleSearchView);
        simpleSearchView.setIconifiedByDefault(false);
        simpleSearchView.setQueryHint(getResources().getString(R.string.search));
        simpleSearchView.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        bottone_filtro = findViewById(R.id.bottone_filtro);
        bottone_filtro.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));


        bottone_filtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click, with the current filter checked.
                PopupMenu popup = new PopupMenu(MainActivity.this, bottone_filtro);
                popup.inflate(R.menu.popup);

                MenuItem item = popup.getMenu().findItem(checkedItemId);
                item.setChecked(true);
                precedente_popup = checkedItemId;

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each item sets its own suffix and reloads from the first page. For
                        // example, picking id_eng while id_all is active sets tipo to "&type=2"
                        // and calls chiamaCaricamento, while picking the item already active does
                        // nothing.
                        switch (menuItem.getItemId()) {

                            case R.id.id_all:
                                if (precedente_popup != menuItem.getItemId()) {
                                    checkedItemId = R.id.id_all;
                                    tipo = "";
                                    progressbar_centrale.setVisibility(View.VISIBLE);
                                    chiamaCaricamento();
                                    precedente_popup = menuItem.getItemId();
                                }

                                break;
                            case R.id.id_raw:
                                if (precedente_popup != menuItem.getItemId()) {
                                    checkedItemId = R.id.id_raw;
                                    tipo = "&type=1";
                                    progressbar_centrale.setVisibility(View.VISIBLE);
                                    chiamaCaricamento();
                                    precedente_popup = menuItem.getItemId();
                                }

                                break;
                            case R.id.id_eng:
                                if (precedente_popup != menuItem.getItemId()) {
                                    checkedItemId = R.id.id_eng;
                                    tipo = "&type=2";
                                    progressbar_centrale.setVisibility(View.VISIBLE);
                                    chiamaCaricamento();
                                    precedente_popup = menuItem.getItemId();
                                }

                                break;
                            case R.id.id_non_eng:
                                if (precedente_popup != menuItem.getItemId()) {
                                    checkedItemId = R.id.id_non_eng;
                                    tipo = "&type=3";
                                    progressbar_centrale.setVisibility(View.VISIBLE);
                                    chiamaCaricamento();
                                    precedente_popup = menuItem.getItemId();
                                }

                                break;
                            case R.id.id_music:
                                if (precedente_popup != menuItem.getItemId()) {
                                    checkedItemId = R.id.id_music;
                                    tipo = "&type=4";
                                    progressbar_centrale.setVisibility(View.VISIBLE);
                                    chiamaCaricamento();
                                    precedente_popup = menuItem.getItemId();
                                }

                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        simpleSearchView.getQuery();
        simpleSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored even when offline or unchanged, so a later refresh or filter change uses
                // this text.
                query_ricerca = query;


                if (!isOnline()) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else if (!vecchiaQuery.equals(query)) {

                    if (download != null) {
                        download.cancel(true);
                    }
                    resettaRecyclerView();
                    progressbar_centrale.setVisibility(View.VISIBLE);
                    chiamaCaricamento();
                    // Set after the call so the first page of the new search resets the scroller
                    // in onTaskCompleted.
                    reset_scroller = true;

                    if (isOnline()) {
                        vecchiaQuery = query;
                    }

                }


                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                return false;
            }
        });

        //reset della query quando clicco la x strana del searchview
        int searchCloseButtonId = simpleSearchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = simpleSearchView.findViewById(searchCloseButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleSearchView.setQuery("", false);
                simpleSearchView.clearFocus();
                mAdapterRisultato.notifyDataSetChanged();
            }
        });


        // The RecyclerView
        mRecyclerView = findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Whenever the list nears its end, the listener requests the next page with the link saved
        // from the last result; current_page is not used.
        scroller = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (prossima_pagina)
                    Carica(aggiunta_link);
            }
        };

        mRecyclerView.addOnScrollListener(scroller);

        // specify an adapter

        mAdapterRisultato = new AdapterRisultato(this);

        mRecyclerView.setAdapter(mAdapterRisultato);
        // Loads the first page for the empty query with no type filter as soon as the screen is
        // built.
        chiamaCaricamento();

        // The central spinner covers the first load until onTaskCompleted hides it.
        progressbar_centrale.setVisibility(View.VISIBLE);

        FloatingActionButton FAB = findViewById(R.id.fab);

        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the favourites screen; onResume rereads the favourites when this screen
                // returns.
                Intent intent = new Intent(getApplicationContext(), ActivityPreferiti.class);
                startActivity(intent);
            }
        });

        mAdapterRisultato.notifyDataSetChanged();


    }



    /**
     * Starts a download for the given relative path and records it as the current page link. At
     * most one task is kept running, because an unfinished one is cancelled first. The thin
     * action-bar bar appears only when neither the central spinner nor a pull-to-refresh is
     * already showing progress. Offline, nothing is fetched: a toast appears and the central
     * spinner is hidden.
     */
    public void Carica(String aggiunta_link) {

        this.aggiunta_link = aggiunta_link;

        if (isOnline()) {
            if (download != null && download.getStatus() != AsyncTask.Status.FINISHED) {

               download.cancel(true);
            }

            // The activity is passed as the OnTaskCompleted listener, so the result arrives in
            // onTaskCompleted.
            download = new DownloadTask(getApplicationContext(), this, MainActivity.this);
            download.execute(aggiunta_link);
            if (progressbar_centrale.getVisibility() != View.VISIBLE && !swipe )
                progressbar_barra.setVisibility(View.VISIBLE);
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            progressbar_centrale.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Entries 0 to 4 of data are appended to lista_nomi, lista_tipi, lista_dimensioni,
     * lista_aggiunta and lista_link. Entry 5 holds the next page link at 0 and a Boolean at 1 that
     * tells whether more pages follow. With empty data or when offline,
     * only the spinners are stopped, and the lists and next link stay as they were.
     */
    @Override
    public void onTaskCompleted(ArrayList<List<String>> data) {

        swipeView.setRefreshing(false);
        progressbar_centrale.setVisibility(View.INVISIBLE);
        progressbar_barra.setVisibility(View.INVISIBLE);

        if (isOnline() && data.size() > 0) {
            lista_nomi.addAll(data.get(0));
            lista_tipi.addAll(data.get(1));
            lista_dimensioni.addAll(data.get(2));
            lista_aggiunta.addAll(data.get(3));
            lista_link.addAll(data.get(4));

            // Entry 5 mixes a String and a Boolean, so the flag is read through a raw cast.
            aggiunta_link = data.get(5).get(0);
            prossima_pagina = (Boolean) ((ArrayList) data.get(5)).get(1);

            // The adapter gets the whole accumulated lists, so each new page adds rows below the
            // earlier ones.
            mAdapterRisultato.setData(lista_nomi, lista_tipi, lista_dimensioni, lista_aggiunta, lista_link);
            mAdapterRisultato.notifyDataSetChanged();
            progressbar_centrale.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The no-results text appears only when nothing at all has been accumulated, for
            // example when a new search's first page has no names.
            if ((lista_nomi.size()) == 0) {
                textview_nessun_ris.setVisibility(View.VISIBLE);
            }
            if (reset_scroller) {
                scroller.reset();
                reset_scroller = false;
            }

        }


    }


    /**
     * True only when there is an active network that is connected or connecting; no active network
     * info counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    /**
     * Each time the activity comes to the front, the favourites are reloaded from the database and
     * the list is redrawn with them.
     */
    public void onResume(){
        super.onResume();

        mAdapterRisultato.notifyDataSetChanged();
        controllo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The info item opens a dialog with the info layout and a close button that only dismisses it;
     * every item is still passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.button_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(getLayoutInflater().inflate(R.layout.info, null));
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts loading from the first page: it hides the no-results text, empties the lists,
     * builds the path, loads it and rereads the favourites. For the query "one piece" with tipo
     * "&type=1", the path becomes /en/torrents?search=one+piece&type=1.
     */
    public void chiamaCaricamento() {
        textview_nessun_ris.setVisibility(View.INVISIBLE);
        resettaRecyclerView();
        String url;
        try {
            url = "/en/torrents?search=" + URLEncoder.encode(query_ricerca, "UTF-8") + tipo;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
        System.out.println(url);
        Carica(url);
        controllo();
    }

    /**
     * Empties all five lists together and hides the list until onTaskCompleted shows it again,
     * then scrolls back to the top. The scroller is reset so end-of-list detection starts over.
     */
    public void resettaRecyclerView(){
        scroller.reset();

        lista_nomi.clear();
        lista_tipi.clear();
        lista_dimensioni.clear();
        lista_aggiunta.clear();
        lista_link.clear();
        mRecyclerView.setVisibility(View.INVISIBLE);
        mAdapterRisultato.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(0);

    }

    /**
     * Rebuilds the favourites list from scratch with a new DbAdapter on each call. It reads column
     * 0 of every row that getPreferiti returns, closes the cursor and the database, and hands the
     * list to the adapter.
     */
    public void controllo(){
        lista_preferiti.clear();
        dbHelper = new DbAdapter(this);
        dbHelper.open();
        Cursor cursor = dbHelper.getPreferiti();
        while(cursor.moveToNext()) {
            lista_preferiti.add(cursor.getString(0));
        }
        cursor.close();
        dbHelper.close();
        mAdapterRisultato.setPreferiti(lista_preferiti);
    }

    /**
     * Exiting needs two presses within PERIOD. For example, presses at 10000 ms and 12000 ms give
     * 10000 + 3000 > 12000, so the second press exits. The time is updated on every press, so a
     * press after a longer gap only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (back_pressed_time + PERIOD > System.currentTimeMillis()) {
            super.onBackPressed();

        } else
            Toast.makeText(this, getResources().getString(R.string.double_press), Toast.LENGTH_SHORT).show();
        back_pressed_time = System.currentTimeMillis();
    }

    /**
     * Initialises the mobile ads SDK with the app id and loads one banner into adView; onCreate
     * calls it before setting up the other views.
     */
    public void inizializzaPubblicità(){
        System.out.println("inizializzata!");
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }



}
