/*
 * Debounces typing in the search view. Each change cancels the pending timer and stores the text
 * on the activity. Under three characters it clears the results; otherwise it schedules a refresh
 * 500 ms later.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import androidx.appcompat.widget.SearchView;

import java.util.Timer;

public final class SearchQueryListener
  implements SearchView.OnQueryTextListener
{
  public final DestaquesActivity activity;
  public Timer debounceTimer;
  
  public SearchQueryListener(DestaquesActivity activity)
  {
    this.activity = activity;
    this.debounceTimer = new Timer();
  }
  
  @Override
  public final boolean onQueryTextSubmit(String query)
  {
    // Submit is consumed without action; searches start from the Enter key listener in the
    // activity.
    return true;
  }
  
  @Override
  public final boolean onQueryTextChange(String s)
  {
    // A cancelled Timer cannot schedule again, which is why a new one is created for every
    // refresh.
    this.debounceTimer.cancel();
    this.activity.textoPendente = s.toString();
    if (this.activity.textoPendente.length() < 3)
    {
      this.activity.termoBusca = "";
      this.activity.resultados.clear();
      this.activity.listaResultados.setAdapter(null);
      this.activity.avisoPesquisa.setVisibility(View.VISIBLE);
    }
    else
    {
      // Waits for typing to pause before refreshing the search
      debounceTimer = new Timer();
      debounceTimer.schedule(new DestaquesRefreshTask(this), 500L);
    }
    return true;
  }
}
