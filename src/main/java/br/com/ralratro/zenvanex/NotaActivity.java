/*
 * Shows one submitted note from the Nota parcelable in the "nota" extra: Picasso loads its image
 * from the note URL, and the views below show its status, decision reason and dates. The status
 * block has three outcomes: approved, rejected (a decision date is present without approval) and
 * pending.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.zenvanex.model.Nota;

import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.Locale;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class NotaActivity extends AnalyticsActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nota_foto);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_nota);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The toolbar is configured before this check, so when there is no intent the screen still
        // shows the empty layout with a working up button.
        if (getIntent() == null)
        {
            return;
        }

        Nota nota = getIntent().getParcelableExtra("nota");

        // carrega a imagem da nota
        ImageView notaImageView = (ImageView) findViewById(R.id.notaImageView);

        // The black placeholder fills the view until the download ends. The progress bar is hidden
        // on both success and error, so it does not stay visible after a failed load.
        RequestCreator request = Picasso.get().load(nota.getUrl());
        request.placeholder(android.R.color.black);
        request.into(notaImageView, new Callback()
        {
            @Override
            public void onSuccess()
            {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e)
            {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });

        // carrega o status
        ImageView statusImageView = (ImageView) findViewById(R.id.statusImageView);
        TextView motivoTextView = (TextView) findViewById(R.id.motivoTextView);
        TextView dataTextView = (TextView) findViewById(R.id.dataTextView);

        // Approval is tested first, so reaching the next branch means a decision date exists
        // without approval, which is shown as a rejection.
        if (nota.isAprovado())
        {
            statusImageView.setImageResource(R.drawable.ico_aprovado);
            motivoTextView.setTextColor(getResources().getColor(R.color.nota_aprovada));
            motivoTextView.setText(R.string.ep_nota_aprovada);
            // The approval date text is built separately and appended after " - " inside the
            // sent-date string.
            dataTextView.setText(getString(R.string.ep_enviada_em, nota.getDataEnvio() + " - " + getString(R.string.ep_aprovada_em, nota.getDataDecisao())));
        }
        else if (nota.getDataDecisao() != null)
        {
            statusImageView.setImageResource(R.drawable.ico_reprovado);
            motivoTextView.setTextColor(getResources().getColor(R.color.nota_reprovada));
            // The rejection reason is lowercased with the device locale before it is shown.
            motivoTextView.setText(nota.getMotivo().toLowerCase(Locale.getDefault()));
            dataTextView.setText(getString(R.string.ep_enviada_em, nota.getDataEnvio() + " - " + getString(R.string.ep_reprovada_em, nota.getDataDecisao())));
        }
        else
        {
            // Pending notes only get the sent date; the status icon and reason text keep their
            // layout defaults.
            dataTextView.setText(getString(R.string.ep_enviada_em, nota.getDataEnvio()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_nota));
    }
}
