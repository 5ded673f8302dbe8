/*
 * Checks the favourites screen under Robolectric. Rows are stored either by long-pressing results
 * on MainActivity or by writing straight through DbAdapter; the screen is then built, and its rows
 * are tapped, shared, swiped and closed. The helpers are static and borrow the row, icon, tint,
 * text and idle helpers from MainActivityTest. Tests that go through MainActivity first call
 * usaSito so that a local index server answers the search.
 */
package com.solrolor.animetorrentsearch;

import static com.solrolor.animetorrentsearch.MainActivityTest.icona;
import static com.solrolor.animetorrentsearch.MainActivityTest.idle;
import static com.solrolor.animetorrentsearch.MainActivityTest.riga;
import static com.solrolor.animetorrentsearch.MainActivityTest.testo;
import static com.solrolor.animetorrentsearch.MainActivityTest.tinta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The favourites screen, opened from the search screen as the app does. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPreferitiTest {

    static ActivityPreferiti apri(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the target class first makes a wrong screen fail here. Building from that same
        // intent starts the screen with whatever the app put in it.
        assertEquals(ActivityPreferiti.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityPreferiti.class, intent).setup().get();
    }

    static ActivityPreferiti apriCon(String[]... righe) {
        // Rows are written before the activity is built, because the screen shows what is stored
        // when it is set up. Each array follows AggiungiPreferito's order, where the size comes
        // before the type.
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        for (String[] riga : righe)
            db.AggiungiPreferito(riga[0], riga[1], riga[2], riga[3]);
        db.close();
        return Robolectric.buildActivity(ActivityPreferiti.class).setup().get();
    }

    static View rigaPreferita(ActivityPreferiti preferiti, int position) {
        // Only rows already laid out have view holders, so this serves the first few positions
        // only.
        return preferiti.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void storedRowsShowWithTheirOwnTypeAndSizeAndUpCloses() throws Exception {
        MainActivityTest.usaSito();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows 0 and 3 of the first result page are stored, and the favourites list shows them in
        // that order with their own size and icon.
        riga(main, 0).performLongClick();
        riga(main, 3).performLongClick();

        ActivityPreferiti preferiti = apri(main);
        assertEquals(View.INVISIBLE, preferiti.findViewById(R.id.textView).getVisibility());
        View riga = rigaPreferita(preferiti, 0);
        assertEquals("Naruto - 01 [1080p]", ((TextView) riga.findViewById(R.id.nome)).getText().toString());
        assertEquals("1.2 GB", ((TextView) riga.findViewById(R.id.dimensione)).getText().toString());
        assertEquals(R.drawable.icona_inglese, icona(riga));
        assertEquals("2.1 GB", ((TextView) rigaPreferita(preferiti, 1).findViewById(R.id.dimensione)).getText().toString());
        assertEquals(R.drawable.icona_raw, icona(rigaPreferita(preferiti, 1)));

        shadowOf(preferiti).clickMenuItem(android.R.id.home);
        assertTrue(preferiti.isFinishing());
    }

    @Test
    public void withNoneStoredThePlaceholderShows() {
        assertEquals(View.VISIBLE, apriCon().findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void tappingAFavouriteOpensItsLinkByTheRules() {
        ActivityPreferiti preferiti = apriCon(
                new String[]{"A", "1 GB", "1", "magnet:?xt=urn:btih:1"},
                new String[]{"B", "1 GB", "1", "http://www.nyaa.si/view/2"},
                new String[]{"C", "1 GB", "1", "http://torrents.example/c.torrent"});
        rigaPreferita(preferiti, 0).performClick();
        // A magnet link is handed to a VIEW intent unchanged.
        assertEquals("magnet:?xt=urn:btih:1", shadowOf(preferiti).getNextStartedActivity().getDataString());

        rigaPreferita(preferiti, 1).performClick();
        assertEquals(testo(R.string.nyaa_error), ShadowToast.getTextOfLatestToast());
        // A link to the index site's view page is refused with a toast and opens nothing.
        assertNull(shadowOf(preferiti).getNextStartedActivity());

        rigaPreferita(preferiti, 2).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(preferiti).getNextStartedActivity().getAction());
        // Any other link is still opened, with the no_magnet toast.
        assertEquals(testo(R.string.no_magnet), ShadowToast.getTextOfLatestToast());

        // With activity checking on, Robolectric throws when no activity can take the intent, so
        // the same magnet tap now gives the torrent_error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rigaPreferita(preferiti, 0).performClick();
        assertEquals(testo(R.string.torrent_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsNameAndLinkThroughAChooser() {
        ActivityPreferiti preferiti = apriCon(new String[]{"A", "1 GB", "1", "magnet:?xt=urn:btih:1"});
        rigaPreferita(preferiti, 0).findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(preferiti).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(testo(R.string.share_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is share_text, a space, the quoted name, a blank line, the link and then
        // share_info with nothing between them.
        assertEquals(testo(R.string.share_text) + " \"A\"\n\nmagnet:?xt=urn:btih:1" + testo(R.string.share_info),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Moves a finger over the row at position by dx and dy, then lifts it. */
    static void trascina(RecyclerView list, int position, float dx, float dy) {
        View riga = list.findViewHolderForAdapterPosition(position).itemView;
        // The drag is split into two moves with rising times, so the listener sees the finger
        // travel before the full distance and the velocity tracker measures a speed rather than a
        // jump.
        float x = riga.getWidth() / 2f;
        float y = riga.getTop() + riga.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx / 4, y + dy / 4, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs whatever the gesture queued on the main looper, such as the relayout after a
        // removal, before the caller asserts.
        idle();
    }

    @Test
    public void swipeDeletesAFavouriteAndTheSearchRowTurnsRedAgain() throws Exception {
        MainActivityTest.usaSito();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        riga(main, 0).performLongClick();
        riga(main, 1).performLongClick();
        ActivityPreferiti preferiti = apri(main);
        RecyclerView list = preferiti.mRecyclerView;
        int larghezza = list.getWidth();

        // A straight vertical drag never becomes a swipe. A tenth of the width is under half the
        // row and, at this pace, is not taken as a fling, so both rows remain.
        trascina(list, 0, 0, 200);
        trascina(list, 0, larghezza / 10f, 0);
        assertEquals(2, list.getAdapter().getItemCount());

        // Six tenths of the width is past half the row, so a left swipe deletes row 0 and the
        // second stored result moves up.
        trascina(list, 0, -0.6f * larghezza, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Naruto - 02 [1080p]", ((ArrayList) preferiti.dati.get(0)).get(0));
        assertEquals(View.INVISIBLE, preferiti.textView.getVisibility());

        // A right swipe deletes too. With the list empty, the placeholder shows and the database
        // holds no rows.
        trascina(list, 0, 0.6f * larghezza, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, preferiti.textView.getVisibility());
        DbAdapter db = new DbAdapter(main).open();
        assertEquals(0, db.getPreferiti().getCount());
        db.close();

        // Going through pause and resume is what brings the search screen's row back to red, the
        // tint of a result that is not stored.
        controller.pause().resume();
        assertEquals(Color.RED, tinta(riga(main, 0)));
    }
}
