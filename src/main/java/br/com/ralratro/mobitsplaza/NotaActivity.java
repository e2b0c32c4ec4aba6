/*
 * Shows a list of notes received through the Intent as swipeable pages, with a page counter such
 * as "page 3 of 5". onCreate reads the "notas" list and the "posicao" index from the extras. It
 * puts the notes in a CouponPagerAdapter behind a ViewPager, links a TabLayout to that pager and
 * jumps to the chosen note. atualizarPaginacao rebuilds the counter text at start and again each
 * time the user lands on a new page. onResume reports the screen to analytics each time the
 * activity comes back to the front.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.tabs.TabLayout;

import app.adapters.CouponPagerAdapter;
import analytics.AnalyticsTracker;
import app.ui.NavigationActivity;
import app.ui.NotaActivityRunnable;

import app.model.Note;

import java.util.ArrayList;

public class NotaActivity extends NavigationActivity {

    public static final int POSICAO_INICIAL = 0;
    public TabLayout tabLayout;
    public ArrayList<Note> notas;
    public TextView paginaTextView;
    public CouponPagerAdapter pagerAdapter;
    /**
     * Holds this same activity, set at the start of onCreate. atualizarPaginacao reads resources
     * through it, so it must not run before onCreate has set this field.
     */
    public NotaActivity activity;
    /**
     * Zero-based index of the note shown first. The counter displays it plus one.
     */
    public int posicao;

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_nota_fidelidade));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nota);

        activity = this;

        // Both extras are read without checks, so the caller must supply "notas" and "posicao",
        // and notas must not be null because its size is read below.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            notas = extras.getParcelableArrayList("notas");
            posicao = extras.getInt("posicao");

            paginaTextView = (TextView) findViewById(R.id.nota_pagina);

            pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager(), notas);

            // With posicao 2 and 5 notes the format receives "3" and "5". atualizarPaginacao sets
            // this text again further down, this time with styling.
            String qtPaginas = getApplicationContext().getString(R.string.pagina_nota,
                    String.valueOf(posicao + 1), String.valueOf(notas.size()));
            paginaTextView.setText(qtPaginas);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.pageView);
            viewPager.setAdapter(pagerAdapter);

            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            // The false argument turns off auto-refresh, so the tabs are not rebuilt when the
            // adapter's data changes later.
            tabLayout.setupWithViewPager(viewPager, false);
            tabLayout.setSmoothScrollingEnabled(false);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            // Posiciona na nota escolhida sem animação
            viewPager.setCurrentItem(posicao, false);
            // Runs the given runnable on the next animation frame, after the tabs have gone
            // through layout.
            tabLayout.postOnAnimation(new NotaActivityRunnable(this));
            tabLayout.setOnTouchListener(new NotaTouchListener());
            // Child 0 of the TabLayout is the strip that holds the tab views. Each tab stays
            // enabled but is made unclickable, so tapping a tab does not change the page.
            ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

            int childCount = slidingTabStrip.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = (ViewGroup) slidingTabStrip.getChildAt(i);
                child.setEnabled(true);
                child.setClickable(false);
            }
            atualizarPaginacao(posicao);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrollStateChanged(int state) {

                }

                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public final void onPageSelected(int position) {
                    // Each selection refreshes the counter from the pager's current item.
                    int posicaoInicial = NotaActivity.POSICAO_INICIAL;
                    atualizarPaginacao(viewPager.getCurrentItem());
                }
            });
        }
    }

    /**
     * Builds the "page X of N" text. The spans assume the formatted string starts with the page
     * number and ends with the total. When the bold resource is true, the leading number is bold,
     * the middle part gets the normal color and the trailing total is bold. Example: position 9
     * with 12 notes gives "10" and "12", each 2 characters long. For an 8-character string, the
     * spans cover 0–2 bold, 2–6 colored and 6–8 bold.
     */
    public final void atualizarPaginacao(int position) {
        String qtPaginas = getApplicationContext().getString(R.string.pagina_nota,
                String.valueOf(position + 1), String.valueOf(notas.size()));
        SpannableString wordToSpan = new SpannableString(qtPaginas);
        if (activity.getResources().getBoolean(R.bool.bold_title_pagination_fidelidade_nota)) {
            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    String.valueOf(position + 1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pagina_nota_normal)),
                    String.valueOf(position + 1).length(),
                    wordToSpan.length() - String.valueOf(notas.size()).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD),
                    wordToSpan.length() - String.valueOf(notas.size()).length(),
                    wordToSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        paginaTextView.setText(wordToSpan);
    }
}
