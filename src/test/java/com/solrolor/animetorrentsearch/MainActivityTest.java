/*
 * Drives the search screen under Robolectric against a local index server. usaSito starts that
 * server once and points the app at it through a system property. Each test then builds
 * MainActivity, acts through its views, menu and fields, and calls idle so that downloads and
 * layout finish before asserting. The static helpers riga, idle, testo, icona and tinta are shared
 * with ActivityPreferitiTest.
 */
package com.solrolor.animetorrentsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.IndexSite;

/** The search screen against the stand-in site, as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Address of the server, kept in a static field so that later tests reuse the one already
     * running.
     */
    static String site;
    MainActivity activity;

    /** Starts the stand-in site once, points the app at it, and runs each download in place. */
    static void usaSito() throws Exception {
        // Port 0 asks for any free port, and the port actually given is read back from the
        // server's address.
        if (site == null)
            site = "http://127.0.0.1:" + IndexSite.start(0).getAddress().getPort();
        // The tests rely on the app reading this property at each download:
        // downloadErrorToastsAndKeepsTheList changes it while the activity is running, and the
        // next page then fails.
        System.setProperty("anisearch.url", site);
        // Each AsyncTask background step then runs at once on the calling thread, leaving only its
        // results posted to the main looper for idle to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Before
    public void setUp() throws Exception {
        usaSito();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // With the paused main looper these tests use, nothing queued on the main thread runs
        // until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String testo(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static View riga(MainActivity activity, int position) {
        // A RecyclerView has view holders only for rows laid out on screen, so the row is scrolled
        // into view and layout is run first. An unbound position would give null.
        activity.mRecyclerView.scrollToPosition(position);
        idle();
        return activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    void cerca(String query) {
        ((SearchView) activity.findViewById(R.id.simpleSearchView)).setQuery(query, true);
        idle();
    }

    void offline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app shows network_error and starts no download, as the
        // search and refresh tests check.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    void scorriInFondo() {
        // Bringing the last row into view is what makes the list's scroll listener ask for the
        // next page.
        riga(activity, activity.mAdapterRisultato.getItemCount() - 1);
    }

    @Test
    public void startShowsFirstPageOfAllResults() {
        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.progress1));
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        assertEquals(10, activity.mAdapterRisultato.getItemCount());
        assertEquals("Naruto - 01 [1080p]", activity.lista_nomi.get(0));
        // Holds the path the next page will be fetched from; the full catalogue has a second page
        // after the first.
        assertEquals("/en/torrents?search=&page=2", activity.aggiunta_link);
        assertEquals(View.VISIBLE, activity.mRecyclerView.getVisibility());
    }

    @Test
    public void searchShowsOnlyThatQueryAndReloadsOnlyForANewOne() {
        cerca("naruto");
        // The server matches the query anywhere in a name, ignoring case, so five catalogue
        // entries answer it.
        assertEquals(5, activity.mAdapterRisultato.getItemCount());
        for (Object nome : activity.lista_nomi)
            assertTrue(((String) nome).startsWith("Naruto"));

        cerca("Trigun & Friends");
        assertEquals(1, activity.mAdapterRisultato.getItemCount());
        cerca("nothing like this");
        assertEquals(0, activity.mAdapterRisultato.getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());

        DownloadTask download = activity.download;
        // Repeating the current query keeps the same DownloadTask, so no second download starts.
        // While offline, a new query only toasts and still starts none.
        cerca("nothing like this");
        assertSame(download, activity.download);

        offline();
        cerca("bleach");
        assertEquals(testo(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertSame(download, activity.download);
    }

    @Test
    public void filterReloadsWithItsTypeAndShowsTheActiveItemChecked() {
        ListView menu = apriFiltro();
        // Position 1 reloads with its type and gives three rows of type 1. Clicking it again
        // later, while it is checked, keeps the same DownloadTask.
        menu.performItemClick(null, 1, 0);
        idle();
        assertEquals(3, activity.mAdapterRisultato.getItemCount());
        for (Object tipo : activity.lista_tipi)
            assertEquals("1", tipo);

        DownloadTask download = activity.download;
        menu = apriFiltro();
        assertTrue(((MenuItem) menu.getAdapter().getItem(1)).isChecked());
        assertFalse(((MenuItem) menu.getAdapter().getItem(0)).isChecked());
        menu.performItemClick(null, 1, 0);
        idle();
        assertSame(download, activity.download);

        apriFiltro().performItemClick(null, 2, 0);
        idle();
        assertEquals(9, activity.mAdapterRisultato.getItemCount());
        assertEquals("3", activity.lista_tipi.get(0));
    }

    ListView apriFiltro() {
        activity.findViewById(R.id.bottone_filtro).performClick();
        idle();
        // The filter menu is shown in a PopupWindow, so its ListView is found through the last
        // popup the application opened.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void scrollingToTheEndAppendsPagesUntilTheLastOne() {
        // At 10 rows a page, 22 matches come as pages of 10, 10 and 2. After the short last page,
        // prossima_pagina is false and a further scroll starts no download.
        scorriInFondo();
        assertEquals(20, activity.mAdapterRisultato.getItemCount());
        scorriInFondo();
        assertEquals(22, activity.mAdapterRisultato.getItemCount());
        assertEquals("Monster - 02 [1080p]", activity.lista_nomi.get(21));
        assertFalse(activity.prossima_pagina);

        DownloadTask download = activity.download;
        scorriInFondo();
        assertEquals(22, activity.mAdapterRisultato.getItemCount());
        assertSame(download, activity.download);
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageOfQueryAndFilter() throws Exception {
        // The query "o" matches 16 entries: one full page, plus six on page 2.
        cerca("o");
        scorriInFondo();
        assertEquals(16, activity.mAdapterRisultato.getItemCount());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener and offers
        // no public call that fires it. The test reads it by reflection and calls it as a pull
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        // The refresh keeps the query and goes back to its first page, so the next-page path again
        // points at page 2 of the same query.
        assertEquals(10, activity.mAdapterRisultato.getItemCount());
        assertEquals("/en/torrents?search=o&page=2", activity.aggiunta_link);
        assertFalse(swipe.isRefreshing());

        offline();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(testo(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Offline, the refresh only shows the toast, and the spinner is still turned off.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void rowsShowNameSizeDateTypeAndTint() {
        View riga = riga(activity, 0);
        assertEquals("Naruto - 01 [1080p]", ((TextView) riga.findViewById(R.id.nome)).getText().toString());
        assertEquals("1.2 GB", ((TextView) riga.findViewById(R.id.dimensione)).getText().toString());
        assertEquals("3 January 2026", ((TextView) riga.findViewById(R.id.aggiunta)).getText().toString());
        assertEquals(R.drawable.icona_inglese, icona(riga));
        assertEquals(R.drawable.icona_non_inglese, icona(riga(activity, 2)));
        assertEquals(R.drawable.icona_raw, icona(riga(activity, 3)));
        assertEquals(R.drawable.icona_musica, icona(riga(activity, 4)));
        // Red marks a result that is not stored; the long press below stores it, and the row turns
        // blue.
        assertEquals(Color.RED, tinta(riga));

        riga.performLongClick();
        assertEquals(Color.BLUE, tinta(riga));

        cerca("mushishi");
        assertEquals(R.drawable.icona_ignota, icona(riga(activity, 0)));
    }

    static int icona(View riga) {
        // The shadow remembers which resource a drawable was loaded from, so rows are compared by
        // resource id rather than by image.
        return shadowOf(((ImageView) riga.findViewById(R.id.tipo)).getDrawable()).getCreatedFromResId();
    }

    static int tinta(View riga) {
        LayerDrawable sfondo = (LayerDrawable) riga.findViewById(R.id.ll).getBackground();
        PorterDuffColorFilter filtro = (PorterDuffColorFilter) sfondo.getDrawable(0).getColorFilter();
        // PorterDuffColorFilter equality compares colour and mode, so this fails unless the filter
        // uses SRC, and the helper checks the mode as well as returning the colour.
        assertEquals(new PorterDuffColorFilter(filtro.getColor(), PorterDuff.Mode.SRC), filtro);
        return filtro.getColor();
    }

    @Test
    public void tappingAResultOpensItsLinkByTheRules() {
        // A magnet link is opened at once with ACTION_VIEW.
        riga(activity, 0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("magnet:?xt=urn:btih:0000000000000000000000000000000000000001", intent.getDataString());

        riga(activity, 6).performClick();
        // Row 6 gets the same refusal as a view-page favourite in ActivityPreferitiTest, and
        // starts nothing.
        assertEquals(testo(R.string.nyaa_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        riga(activity, 9).performClick();
        riga(activity, 10).performClick();
        assertEquals("http://torrents.example/one-piece-1001.torrent",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(ShadowToast.showedToast(testo(R.string.no_magnet)));

        // With activity checking on, Robolectric throws when no installed activity can take the
        // intent, so opening the link fails and the app shows torrent_error instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        riga(activity, 0).performClick();
        assertEquals(testo(R.string.torrent_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressStoresTheResultOnce() {
        riga(activity, 0).performLongClick();
        // The toast is added_to_stored followed directly by the name, with no separator.
        assertEquals(testo(R.string.added_to_stored) + "Naruto - 01 [1080p]", ShadowToast.getTextOfLatestToast());
        DbAdapter db = new DbAdapter(activity).open();
        Cursor cursor = db.getPreferiti();
        assertTrue(cursor.moveToFirst());
        assertEquals("Naruto - 01 [1080p]", cursor.getString(cursor.getColumnIndex("nome")));
        assertEquals("3", cursor.getString(cursor.getColumnIndex("tipo")));
        assertEquals("1.2 GB", cursor.getString(cursor.getColumnIndex("dimensione")));
        assertEquals("magnet:?xt=urn:btih:0000000000000000000000000000000000000001", cursor.getString(cursor.getColumnIndex("link")));
        assertEquals(1, cursor.getCount());
        db.close();

        riga(activity, 0).performLongClick();
        assertEquals(testo(R.string.already_in_stored), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonEmptiesTheBoxAndKeepsTheResults() {
        SearchView searchView = activity.findViewById(R.id.simpleSearchView);
        searchView.setQuery("naru", false);
        // The search box's close button has a framework id with no public constant, so it is
        // looked up by name.
        searchView.findViewById(activity.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        idle();
        assertEquals("", searchView.getQuery().toString());
        // Clearing the box starts no search, so the first page of all results stays.
        assertEquals(10, activity.mAdapterRisultato.getItemCount());
    }

    @Test
    public void infoOpensADialogWithACloseButton() {
        shadowOf(activity).clickMenuItem(R.id.button_info);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(testo(R.string.info_text), ((TextView) shadowOf(dialog).getView()).getText().toString());
        assertEquals(testo(R.string.close), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void secondBackPressWithinThreeSecondsCloses() {
        activity.onBackPressed();
        assertEquals(testo(R.string.double_press), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadErrorToastsAndKeepsTheList() {
        // The server answers only paths under /en/torrents, so with /missing in front the
        // next-page request fails. The app then shows the generic error and hides the bar.
        System.setProperty("anisearch.url", site + "/missing");
        scorriInFondo();
        assertEquals(testo(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.progressbar_barra.getVisibility());
        assertEquals(10, activity.mAdapterRisultato.getItemCount());
        assertEquals("Naruto - 01 [1080p]", activity.lista_nomi.get(0));
    }
}
