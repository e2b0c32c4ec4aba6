package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;

import analytics.AnalyticsTracker;
import app.adapters.SocialMediaAdapter;
import app.ui.NavigationActivity;

/**
 * The mall's social networks (menu item "Social"). Only the networks whose address is configured
 * in the resources are listed; a tap opens the network's app, or its page in the browser.
 */
public class ListarMidiasSociaisActivity extends NavigationActivity {

	public static final int FACEBOOK = 1;
	public static final int INSTAGRAM = 2;
	public static final int TWITTER = 3;
	public static final int YOUTUBE = 4;
	public static final int TIKTOK = 5;
	public static final int LINKEDIN = 6;
	public static final int PINTEREST = 7;

	/** A row of the list: the network, its icon and its name. */
	public static class SocialMediaItem {
		public final int tipo;
		public final int iconRes;
		public final String name;

		public SocialMediaItem(int tipo, int iconRes, String name) {
			this.tipo = tipo;
			this.iconRes = iconRes;
			this.name = name;
		}
	}

	public ArrayList<SocialMediaItem> midias = new ArrayList<SocialMediaItem>();
	public ListView lista;
	public SocialMediaAdapter adapter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_midias_sociais);

		adicionar(FACEBOOK, R.string.facebook_url, R.string.rede_social_facebook);
		adicionar(INSTAGRAM, R.string.instagram_url, R.string.rede_social_instagram);
		adicionar(TWITTER, R.string.twitter_url, R.string.rede_social_twitter);
		adicionar(YOUTUBE, R.string.youtube, R.string.rede_social_youtube);
		adicionar(TIKTOK, R.string.tiktok_url, R.string.rede_social_tiktok);
		adicionar(LINKEDIN, R.string.linkedin_url, R.string.rede_social_linkedin);
		adicionar(PINTEREST, R.string.pinterest_url, R.string.rede_social_pinterest);

		lista = (ListView) findViewById(R.id.midias_sociais_lista);
		adapter = new SocialMediaAdapter(this, midias);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener((parent, view, position, id) -> abrir(midias.get(position)));
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.mainmenu_social));
	}

	/** Lists the network only when its address resource is filled in. */
	private void adicionar(int tipo, int enderecoRes, int nomeRes) {
		if (!getString(enderecoRes).trim().isEmpty()) {
			midias.add(new SocialMediaItem(tipo, R.drawable.ico_social, getString(nomeRes)));
		}
	}

	/** Logs "abrir_aplicativo" like the menu's social items, then opens the network. */
	public final void abrir(SocialMediaItem midia) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.mainmenu_social)));
		bundle.putString("aplicativo", truncate(midia.name));
		analytics.logEvent("abrir_aplicativo", bundle);

		switch (midia.tipo) {
			case FACEBOOK:
				helper.openFacebook();
				break;
			case INSTAGRAM:
				helper.openInstagram();
				break;
			case TWITTER:
				helper.openTwitter();
				break;
			case YOUTUBE:
				helper.openYoutube();
				break;
			case TIKTOK:
				helper.openTiktok();
				break;
			case LINKEDIN:
				helper.openLinkedin();
				break;
			case PINTEREST:
				helper.openPinterest();
				break;
		}
	}
}
