/*
 * Loads the coupon list and fills two views from one response: a ViewPager of featured coupons,
 * whose adapter reads the destaques field directly, and a RecyclerView of all coupons.
 * atualizarLista starts a CouponListRequest and keeps it in conexao, and the ConnectionListener
 * callbacks close the progress dialog, clear conexao and swap in the new lists. Taps in either
 * view go through onCouponClicked, and the result of VerCupomActivity can start a fresh load
 * through the Atualizacao timer task.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import analytics.AnalyticsTracker;
import app.adapters.FeaturedCouponAdapter;
import app.model.Cupom;
import app.network.ConnectionListener;
import app.network.CouponListRequest;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;
import app.util.ResourceHelper;

/**
 * The mall's coupons (GET /api/v3/cupons.json, first page): the featured ones in a pager on top
 * and all of them in the list below. A tap opens VerCupomActivity; coming back from it with
 * RESULT_OK (a coupon was issued, so stock may have changed) reloads the list.
 */
public class ListarCuponsActivity extends NavigationActivity implements ConnectionListener,
		FeaturedCouponAdapter.OnCouponSelectedListener {

	public ViewPager viewPager;
	public DestaquesPagerAdapter pagerAdapter;
	public RecyclerView lista;
	public CouponListRequest conexao;
	public ProgressDialog progresso;
	/**
	 * Replaced as a whole on each successful load and never edited in place; they start empty so
	 * the pager has no pages before the first answer.
	 */
	public ArrayList<Cupom> cupons = new ArrayList<Cupom>();
	public ArrayList<Cupom> destaques = new ArrayList<Cupom>();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_cupons);

		viewPager = (ViewPager) findViewById(R.id.cupons_destaques_pager);
		pagerAdapter = new DestaquesPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ListarCuponsPageChangeListener(this));

		lista = (RecyclerView) findViewById(R.id.cupons_lista);
		lista.setLayoutManager(new LinearLayoutManager(this));

		// The pager adapter is in place before the first load starts, since the success callback
		// calls notifyDataSetChanged on it.
		atualizarLista();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_cupom));
	}

	/**
	 * Loads the first page of coupons again, cancelling a load still running.
	 */
	public final void atualizarLista() {
		// Only one load runs at a time: an earlier request is cancelled before conexao is
		// replaced.
		if (conexao != null) {
			conexao.cancelRequest();
		}
		progresso = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progresso.setCancelable(true);
		// Cancelling the progress dialog also cancels the request and clears conexao, so a later
		// reload or onDestroy does not cancel it again.
		progresso.setOnCancelListener(dialog -> {
			if (conexao != null) {
				conexao.cancelRequest();
				conexao = null;
			}
		});
		conexao = new CouponListRequest(this, AccountStorage.getAccountCookie(this));
		conexao.start();
	}

	@Override
	public final void onCouponClicked(Cupom cupom) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_cupom)));
		bundle.putString("item_id", truncate(String.valueOf(cupom.id)));
		bundle.putString("item_nome", truncate(cupom.titulo));
		analytics.logEvent("selecionar_item_na_lista", bundle);

		Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass());
		intent.putExtra("cupom", cupom);
		// Request code 1 is the one onActivityResult checks before reloading.
		startActivityForResult(intent, 1);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload waits for this screen to be back in front: it runs from the timer thread
		// through runOnUiThread.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			new Timer().schedule(new Atualizacao(this), 0);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void conexaoRetornouComSucesso(HttpTask task) {
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		conexao = null;
		// The result is a map keyed by list name; a missing key yields an empty list rather than
		// null, so the size checks below hold.
		HashMap<String, Object> resultado = (HashMap<String, Object>) task.getResult();
		cupons = resultado.containsKey("cupons") ? (ArrayList<Cupom>) resultado.get("cupons") : new ArrayList<Cupom>();
		destaques = resultado.containsKey("cuponsDestaque") ? (ArrayList<Cupom>) resultado.get("cuponsDestaque") : new ArrayList<Cupom>();

		pagerAdapter.notifyDataSetChanged();
		// Example: an answer with no featured coupons and three coupons hides both the pager and
		// the empty-state view and shows three rows.
		viewPager.setVisibility(destaques.isEmpty() ? View.GONE : View.VISIBLE);
		// A new adapter is built for each load, with the screen density, instead of updating the
		// previous one.
		lista.setAdapter(new FeaturedCouponAdapter(this, cupons, getResources().getDisplayMetrics().density));
		findViewById(R.id.cupons_vazio).setVisibility(cupons.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		conexao = null;
		String mensagem = task.error.getMessage();
		// The server's message is shown when present, otherwise the generic connection error.
		Snackbar.make(lista, mensagem.isEmpty() ? getString(R.string.erro_conexao_generico) : mensagem,
				Snackbar.LENGTH_LONG).show();
	}

	@Override
	public final void onDestroy() {
		// The pending load and the progress dialog are both torn down before super.onDestroy.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * One page per featured coupon, showing its image; a tap opens it.
	 */
	public final class DestaquesPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return destaques.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// Each page is a plain ImageView created here and also returned as the page key, which
			// is why isViewFromObject compares by identity.
			final Cupom cupom = destaques.get(position);
			ImageView imagem = new ImageView(container.getContext());
			imagem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image URI is built from the app's base URL and the coupon's imagem field.
			Picasso.get().load(ResourceHelper.imageUri(new StringBuilder(RalratroApp.getBaseUrl()), cupom.imagem)).into(imagem);
			imagem.setOnClickListener(v -> onCouponClicked(cupom));
			container.addView(imagem);
			return imagem;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Removes the same ImageView that instantiateItem added.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// Pages are rebuilt when the featured coupons change.
			return POSITION_NONE;
		}
	}

	/**
	 * Reloads the list from a timer thread by posting ListarCuponsRunnable to the UI thread.
	 */
	public static final class Atualizacao extends TimerTask {
		/**
		 * Held so that the task, running on the timer thread, can post back to this activity's UI
		 * thread.
		 */
		public final ListarCuponsActivity activity;

		public Atualizacao(ListarCuponsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The task does no UI work on the timer thread itself; it only posts a
			// ListarCuponsRunnable built from this task.
			activity.runOnUiThread(new ListarCuponsRunnable(this));
		}
	}
}
