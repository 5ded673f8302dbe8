/*
 * Downloads one page of a torrent search site off the main thread and turns it into lists for the
 * results screen. doInBackground builds the URL from its first argument and fetches the page with
 * jsoup, trying up to three times. FiltraRisultati then reads every element with class
 * torrents__item into five parallel lists, plus a sixth holding the next-page link and whether one
 * was found. onPostExecute passes the list to the listener. On any error a toast is posted to the
 * activity and the returned list stays empty.
 */
package com.solrolor.animetorrentsearch;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DownloadTask extends AsyncTask<String, String, ArrayList> {

    /**
     * Returned in every case. It is filled only at the end of FiltraRisultati, so it stays empty
     * when the fetch or the parsing throws.
     */
    ArrayList<List<String>> result = new ArrayList<List<String>>();
    Document doc;
    Elements Risultati;
    private Context mContext;
    private Activity mActivity;
    private OnTaskCompleted listener;
    /**
     * True when the page has a "Next page" pagination link, false otherwise.
     */
    boolean continua;

    public DownloadTask(Context context, Activity activity, OnTaskCompleted listener) {
        mContext = context;
        mActivity = activity;
        this.listener = listener;
    }

    @Override
    protected ArrayList doInBackground(String... url) {

        // url[0] is appended to the host as it is, so it must carry its own leading path
        // separator. The system property anisearch.url points the app at another copy of the site.
        String URL = System.getProperty("anisearch.url", "https://anisearch.ru")+url[0];
        System.out.println(URL);
        try {
            // Example: if the first two tries throw IOException, each continues to the next. A
            // successful third try breaks out of the loop, while a failed third try rethrows to
            // the outer catch.
            for (int i = 1; i <=3; i++) {
                // 3000 ms timeout. A maxBodySize of Integer.MAX_VALUE lifts jsoup's default size
                // limit, so large pages are not cut off. A failed try is repeated, up to three.
                try {
                    doc = Jsoup.connect(URL).timeout(3000).maxBodySize(Integer.MAX_VALUE).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36").followRedirects(true).referrer("http://www.google.com").get();
                } catch (IOException e) {
                    if (i == 3) throw e;
                    continue;
                }
                System.out.println("Scaricata!");
                break;
            }
            // Parses the document from the successful try.
            result = FiltraRisultati();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // doInBackground runs on a worker thread, so the toast has to be posted to the UI
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        // Runs on the UI thread with the six-list result, which is empty after a failure.
        listener.onTaskCompleted(result);
    }

    public ArrayList FiltraRisultati() {
        Risultati = doc.getElementsByClass("torrents__item");
        // Picks the pagination anchor whose text contains "Next page". attr returns an empty
        // string when no element matches.
        String LinkPaginaSucessiva = doc.getElementsByClass("pagination__link").select("a:contains(Next page)").attr("href");
        System.out.println(LinkPaginaSucessiva);
        if(LinkPaginaSucessiva==""){
            continua = false;
        }else{
            continua = true;
        }

        ArrayList<String> lista_nomi = new ArrayList();
        ArrayList<String> lista_tipi = new ArrayList();
        ArrayList<String> lista_dimensione = new ArrayList();
        ArrayList<String> lista_aggiunta = new ArrayList<String>();
        ArrayList<String> lista_link = new ArrayList<String>();
        ArrayList Link = new ArrayList();

        // The sixth list holds the next-page href at index 0 and the continua flag at index 1.
        Link.add(LinkPaginaSucessiva);
        Link.add(continua);

        for (int i = 0; i < Risultati.size(); i++) {
            // The name is the text of the first child's first child. The link at the end of the
            // loop comes from the anchor inside the same element.
            lista_nomi.add(Risultati.get(i).child(0).child(0).text());
            // Example: "Type: Non English Translated | …" keeps the text before " | ", drops
            // "Type: " and becomes "2". "Non English Translated" is replaced before "English
            // Translated"; the other order would leave "Non 3".
            lista_tipi.add(Risultati.get(i).child(0).child(1).text().split(" \\| ")[0].replaceAll("Type: ", "").replaceAll("RAW", "1").replaceAll("Non English Translated", "2").replaceAll("English Translated", "3").replaceAll("Music", "4"));
            // Removes every letter "i", so for example "1.2 GiB" becomes "1.2 GB".
            lista_dimensione.add(Risultati.get(i).child(1).child(0).text().replaceAll("i", ""));
            // Reads the span's title attribute and replaces each English month name with the app's
            // localized string.
            lista_aggiunta.add(Risultati.get(i).child(1).child(1).select("span").attr("title").replaceAll("January", mContext.getResources().getString(R.string.january)).replaceAll("February", mContext.getResources().getString(R.string.february)).replaceAll("March", mContext.getResources().getString(R.string.march)).replaceAll("April", mContext.getResources().getString(R.string.april)).replaceAll("May", mContext.getResources().getString(R.string.may)).replaceAll("June", mContext.getResources().getString(R.string.june)).replaceAll("July", mContext.getResources().getString(R.string.july)).replaceAll("August", mContext.getResources().getString(R.string.august)).replaceAll("September", mContext.getResources().getString(R.string.september)).replaceAll("October", mContext.getResources().getString(R.string.october)).replaceAll("November", mContext.getResources().getString(R.string.november)).replaceAll("December", mContext.getResources().getString(R.string.december)));
            lista_link.add(Risultati.get(i).child(0).child(0).select("a").attr("href"));
        }

        // Index order is fixed at 0 names, 1 types, 2 sizes, 3 dates, 4 links and 5 next-page
        // info. The listener depends on that order.
        result.add(lista_nomi);
        result.add(lista_tipi);
        result.add(lista_dimensione);
        result.add(lista_aggiunta);
        result.add(lista_link);
        result.add(Link);
        return result;
    }
}
