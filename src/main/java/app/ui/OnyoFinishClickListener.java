/*
 * Closes IntervencaoOnyoActivity on click, with no analytics event and no result set.
 */
package app.ui;

import android.view.View;

import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;

public final class OnyoFinishClickListener implements View.OnClickListener {
    public final IntervencaoOnyoActivity activity;

    public OnyoFinishClickListener(IntervencaoOnyoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
