/*
 * Loads a currency list off the main thread and passes it to a listener. onPreExecute signals the
 * start. doInBackground parses one or two string arguments through DivisasParser. onPostExecute
 * hands the result over unless the task was cancelled.
 */
package com.ue.projects.expansion.asyncs;

import com.ue.projects.expansion.datatypes.divisas.DivisasList;
import com.ue.projects.expansion.parser.DivisasParser;

public class GetDivisasTask extends CoroutinesTask<String, Void, DivisasList> {

    private onGetDivisasListener mListener;
    /**
     * Selects the parser: true reads two arguments (strings[0] and strings[1]) for the
     * continent-grouped list, false reads only strings[0].
     */
    private boolean mWithContinentes = false;

    public GetDivisasTask(String tag, onGetDivisasListener listener, boolean withContinentes) {
        super(tag);
        this.mListener = listener;
        this.mWithContinentes = withContinentes;
    }

    @Override
    protected void onPreExecute() {
        mListener.onGetIndicePreExecute();
    }

    @Override
    protected DivisasList doInBackground(String... strings) {

        try {
            if (mWithContinentes) {
                return DivisasParser.getDivisasListWithContinentes(strings[0], strings[1]);
            } else {
                return DivisasParser.getDivisasList(strings[0]);
            }
        } catch (Exception e) {
            // Any failure while parsing is printed and falls through to the null return, so the
            // listener receives null instead of an exception.
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(DivisasList divisasList) {

        // After cancellation the listener is never called, not even with null.
        if (isCancelled()) {
            return;
        }

        if (mListener != null) {
            mListener.onGetIndicePostExecute(divisasList);
        }
    }

    public interface onGetDivisasListener {
        void onGetIndicePreExecute();
        void onGetIndicePostExecute(DivisasList indicesList);
    }

}
