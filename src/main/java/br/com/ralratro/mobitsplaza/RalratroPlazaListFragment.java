/*
 * Gives list screens the same link, contact, map, social and sharing helpers as the plain
 * fragment, each forwarding to one IntentLauncher call, plus a FirebaseAnalytics handle. onCreate
 * builds both directly from getActivity(). The methods with their own logic are the Facebook link
 * share, the deep-link fallback to store or site, the installed-package check and the
 * 100-character truncation. Everything else is a direct delegation whose behaviour lives in
 * IntentLauncher.
 */
package br.com.ralratro.mobitsplaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareLinkContent;

import app.model.Evento;

import app.session.IntentLauncher;

/**
 * List counterpart of RalratroPlazaFragment with the same delegating helpers. They all need onCreate
 * to have run with an attached activity.
 */
public class RalratroPlazaListFragment extends ListFragment {

	public static final String POSICAO_INICIAL_EM_FRAGMENT_LISTA = "posicaoInicial" ;
	public FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Set in onCreate; null before it runs.
	 */
	public FirebaseAnalytics getmFirebaseAnalytics(){
		return  mFirebaseAnalytics;
	}

	private IntentLauncher metodosCompartilhados;

	
	public void abrirUrl(String url){
		metodosCompartilhados.openSiteInApp(url);

	}

	public void abrirUrl(String caminhoUrl, String nomeTela){
		metodosCompartilhados.openSiteWithTitle(caminhoUrl, nomeTela);
	}


	/**
	 * Static launcher call, so it works with any Context, even before onCreate.
	 */
	public void irParaInicio(Context context) {
		IntentLauncher.openHighlights(context);
	}

	public void ligarParaNumero(String numero) {

		metodosCompartilhados.dialPhone(numero);

	}

	public void enviarEmail(String email, String assunto, String mensagem) {
		metodosCompartilhados.sendEmail(email, assunto, mensagem);
	}

	public void enviarSMS(String numero) {

		metodosCompartilhados.sendSms(numero);
	}

	public void abrirMapa(Double latitude, Double longitude, String nomeEstabelecimento) {

		metodosCompartilhados.openMap(latitude, longitude, nomeEstabelecimento);
	}
	
	public void abrirFacebook() {

		metodosCompartilhados.openFacebook();
	}

	public void abrirInstagram() {
		metodosCompartilhados.openInstagram();
	}


	public void abrirWhatsApp( String numeroTelefone) {
		metodosCompartilhados.openWhatsapp(numeroTelefone);
	}

	public void abrirLinkedin(){
		metodosCompartilhados.openLinkedin();
	}
	public void abrirPinterest(){
		metodosCompartilhados.openPinterest();
	}

	public void abrirTwitter(){
		metodosCompartilhados.openTwitter();
	}

	public void abrirTiktok(){
		metodosCompartilhados.openTiktok();
	}

	public void compartilharComImagem(String texto, String html, Uri imagemUri) {
		metodosCompartilhados.shareImage(texto, html, imagemUri);
	}
	
	public void compartilhar(String compartilharAplicativo, String string) {
		metodosCompartilhados.shareText(compartilharAplicativo, string);
	}
	
	public void compartilharImagemNoFacebook(final Bitmap bitmap) {
		metodosCompartilhados.shareFacebookPhoto(bitmap);				
	}

	public void abrirYoutube(){
		metodosCompartilhados.openYoutube();

	}
	
	/**
	 * Builds a link share from the parsed URL and shows the Facebook ShareDialog on the launcher's
	 * activity.
	 */
	public void compartilharNoFacebook(String url){
		ShareLinkContent conteudo = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
		ShareDialog.show(metodosCompartilhados.activity, conteudo);
	}
	
	public void abrirFacebookUrl(String url, String identificador) {
		metodosCompartilhados.openFacebookPage(url, identificador);
	}	
	
	public void abrirUrlNavegador(String url){
		metodosCompartilhados.openLink(url);	
	}	
	
	public void abrirAppLoja( String pacote, String urlSite) {
		metodosCompartilhados.openUrl(pacote, urlSite);
	}
	
	/**
	 * Tries the deep link first. Only an ActivityNotFoundException from openLink switches to
	 * openUrl with the package and site; other exceptions propagate.
	 */
	public void abrirAppViaDeepLink(String deepLink, String pacote, String urlSite) {
		try {
			metodosCompartilhados.openLink(deepLink);	
		} catch (ActivityNotFoundException activityNotFoundException) {
			metodosCompartilhados.openUrl(pacote, urlSite);
		}				
	}	

	/**
	 * Any exception, the package-not-found one included, yields false. The PackageInfo is
	 * discarded; only whether the lookup succeeds matters.
	 */
	public boolean existePackageApp(String pacote){
		try {
			PackageManager packageManager = metodosCompartilhados.activity.getPackageManager();
			packageManager.getPackageInfo(pacote, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public long inserirNoCalendario(Evento evento){ return metodosCompartilhados.addEventToCalendar(evento); }

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * A 150-character text keeps its first 100, a 40-character text comes back whole, and null
	 * stays null.
	 */
	public String truncarFirebase(String texto) {
		// limita o texto a 100 caracteres
		return texto == null ? null : texto.substring(0, texto.length() < 100 ? texto.length() : 100);
	}


	/**
	 * The analytics instance is created before the launcher; both take the host activity returned
	 * by getActivity().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		metodosCompartilhados = new IntentLauncher(getActivity());
	}
}
