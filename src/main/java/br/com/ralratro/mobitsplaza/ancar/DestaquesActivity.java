/*
 * Drives the highlights home screen and the buttons that leave it. onCreate inflates the layout,
 * hides all eight card containers, shows the progress bar, creates the two partner helpers and
 * starts one HighlightsRequest built with this activity. The success or error callback then hides
 * the progress bar, fills and reveals content cards, and reveals the parking, table-booking and
 * loyalty cards. Each filled card's button keeps its model object as a view tag. The click
 * handlers read that tag back, log a "ver_item" analytics event and open the item.
 * onActivityResult passes every result to both partner helpers before the base class, and
 * onDestroy cancels their pending tasks, dismisses their dialogs and cancels the highlights
 * request.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.os.Parcelable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ResourceHelper;

import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarLojasComTagActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.NoticiaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import callbacks.EventoImageCallback;
import callbacks.NoticiaImageCallback;
import callbacks.PromocaoImageCallback;

import app.model.Cupom;
import app.model.Evento;
import app.model.Filme;
import app.model.NewsItem;
import app.model.Promocao;

import app.util.DateFormatter;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Callback;

import app.network.HighlightsRequest;
import partners.FoodstopHelper;
import partners.ScardletHelper;
import services.ServiceTaskController;

/**
 * Home screen of highlights. One HighlightsRequest fills the event, film, promotion, news and
 * coupon cards; any other task type is left to the base class.
 */
public class DestaquesActivity extends br.com.ralratro.mobitsplaza.DestaquesActivity {

  /**
   * Card containers looked up in onCreate. The evento, promo and noticia layouts are used without
   * null checks, so the layout must contain them. The filme, estacionamento, reserva-mesa,
   * fidelidade and cupom layouts may be absent and are null-checked wherever they are used.
   */
  public LinearLayout eventoLayout;
  public LinearLayout promoLayout;
  public LinearLayout filmeLayout;
  public LinearLayout noticiaLayout;
  public LinearLayout estacionamentoLayout;
  public LinearLayout reservaMesaLayout;
  public LinearLayout fidelidadeLayout;
  public LinearLayout cupomLayout;
  /**
   * Made visible in onCreate and hidden as soon as either connection callback runs, whatever the
   * task type.
   */
  public ProgressBar progressBar;
  /**
   * The highlights request started in onCreate; onDestroy cancels it and clears this field.
   */
  public HighlightsRequest loader;
  /**
   * Created in onCreate. onDestroy reads their tarefa and dialogo fields, and onActivityResult
   * passes every result to their processarResultado.
   */
  public FoodstopHelper foodstopHelper;
  public ScardletHelper scardletHelper;

  /**
   * Builds the event card's date text. With both dates it returns the formatted start, " a ", then
   * the formatted end; with only an end date it returns just the formatted end. A null or empty
   * dataFim throws a plain Exception, and a ParseException from DateFormatter propagates; the
   * caller catches both.
   */
  public static String formatarPeriodo(Evento evento) throws Exception {

    if (evento.dataFim == null || evento.dataFim.isEmpty()) throw new Exception("Sem nenhuma data de para o evento.");

    String dataPara = DateFormatter.formatDate(evento.dataFim);

    if (evento.dataInicio != null && !evento.dataInicio.isEmpty())
      return DateFormatter.formatDate(evento.dataInicio) + " a " + dataPara;
    else
      return dataPara;
  }

  /**
   * After a failed highlights request no content card appears, but the parking, table-booking and
   * loyalty cards are still shown when the layout has them. Other task types go to the base class.
   */
  @Override
  public final void conexaoRetornouComErro(HttpTask task) {
    progressBar.setVisibility(View.GONE);

    if (task instanceof HighlightsRequest) {
      if (estacionamentoLayout != null) estacionamentoLayout.setVisibility(View.VISIBLE);
      if (reservaMesaLayout != null) reservaMesaLayout.setVisibility(View.VISIBLE);
      if (fidelidadeLayout != null) fidelidadeLayout.setVisibility(View.VISIBLE);
    } else super.conexaoRetornouComErro(task);
  }

  /**
   * Fills one card per result item, chosen by the item's runtime class. Items of any other class
   * are skipped, and a Filme or Cupom is also skipped when its layout is missing. Items of the
   * same class all write to the same views and button tag, so the last one in the list is what
   * stays on screen.
   */
  @Override
  public final void conexaoRetornouComSucesso(HttpTask task) {
    progressBar.setVisibility(View.GONE);

    if (task instanceof HighlightsRequest) {
      // The result is cast to ArrayList without a check, so a HighlightsRequest must deliver a
      // non-null list here.
      for (Object object : (ArrayList<?>) task.getResult()) {
        if (object instanceof Evento) {
          eventoLayout.setVisibility(View.VISIBLE);

          Evento resultado = (Evento) object;

          TextView tituloEvento = (TextView) findViewById(R.id.destaque_evento_titulo);
          TextView dataEvento = (TextView) findViewById(R.id.destaque_evento_data);
          ImageView imagemEvento = (ImageView) findViewById(R.id.destaque_evento_imagem);
          Button btEvento = (Button) findViewById(R.id.destaque_bt_evento);

          tituloEvento.setText(resultado.titulo);

          // Either failure hides only the date line: a missing end date (plain Exception) or an
          // unparsable date (ParseException). The rest of the card is still filled.
          try {
            dataEvento.setText(formatarPeriodo(resultado));
          } catch (ParseException e) {
            e.printStackTrace();
            dataEvento.setVisibility(View.GONE);
          } catch (Exception e) {
            dataEvento.setVisibility(View.GONE);
          }

          // An empty image path hides the image view. Otherwise the builder starts with
          // RalratroApp.getBaseUrl() and is passed with the path to build the image URI.
          if (!resultado.imagem.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int successCode = HttpTask.SUCCESS_CODE;
            Uri imageUri = ResourceHelper.imageUri(builder.append(RalratroApp.getBaseUrl()), resultado.imagem);
            // Picasso loads asynchronously, so the image arrives after this loop has finished.
            Picasso.get().load(imageUri).into(imagemEvento, new EventoImageCallback(imagemEvento));
          } else
            imagemEvento.setVisibility(View.GONE);

          // The button keeps the Evento so irParaEvento can read it back from the clicked view's
          // tag.
          btEvento.setTag(resultado);
        } else if (object instanceof Filme && filmeLayout != null) {
          filmeLayout.setVisibility(View.VISIBLE);

          Filme resultado = (Filme) object;

          TextView tituloFilme = (TextView) findViewById(R.id.destaque_filme_titulo);
          TextView snopsis = (TextView) findViewById(R.id.destaque_filme_subtitulo);
          ImageView imagemFilme = (ImageView) findViewById(R.id.destaque_filme_imagem);
          Button btFilme = (Button) findViewById(R.id.destaque_bt_filme);

          tituloFilme.setText(resultado.nome);
          snopsis.setText(resultado.sinopse);

          // TextUtils.isEmpty is true for both null and "", so either value hides the subtitle
          // line.
          if (TextUtils.isEmpty(resultado.sinopse))
            snopsis.setVisibility(View.GONE);

          // Here an empty path leaves the image view visible and unloaded rather than hiding it.
          // The transparent placeholder shows while the image loads, and the null callback means
          // nothing runs on completion or failure.
          if (!resultado.imagem.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int successCode = HttpTask.SUCCESS_CODE;
            Uri imageUri = ResourceHelper.imageUri(builder.append(RalratroApp.getBaseUrl()), resultado.imagem);
            RequestCreator imageRequest = Picasso.get().load(imageUri);
            imageRequest.placeholder(android.R.color.transparent);
            imageRequest.into(imagemFilme, (Callback) null);
          }

          btFilme.setTag(resultado);
        } else if (object instanceof Promocao) {
          promoLayout.setVisibility(View.VISIBLE);

          Promocao resultado = (Promocao) object;

          TextView tituloPromo = (TextView) findViewById(R.id.destaque_promo_titulo);
          ImageView imagemPromo = (ImageView) findViewById(R.id.destaque_promo_imagem);
          Button btPromo = (Button) findViewById(R.id.destaque_bt_promo);

          tituloPromo.setText(resultado.titulo);

          // Only a null path hides the promotion image; an empty non-null path is still passed to
          // ResourceHelper.imageUri.
          if (resultado.imagem != null) {
            StringBuilder builder = new StringBuilder();
            int successCode = HttpTask.SUCCESS_CODE;
            Uri imageUri = ResourceHelper.imageUri(builder.append(RalratroApp.getBaseUrl()), resultado.imagem);
            Picasso.get().load(imageUri).into(imagemPromo, new PromocaoImageCallback(imagemPromo));
          } else
            imagemPromo.setVisibility(View.GONE);

          btPromo.setTag(resultado);
        } else if (object instanceof NewsItem) {
          noticiaLayout.setVisibility(View.VISIBLE);

          NewsItem resultado = (NewsItem) object;

          TextView tituloNoticia = (TextView) findViewById(R.id.destaque_noticia_titulo);
          ImageView imagemNoticia = (ImageView) findViewById(R.id.destaque_noticia_imagem);
          Button btNoticia = (Button) findViewById(R.id.destaque_bt_noticia);

          tituloNoticia.setText(resultado.titulo);

          // News items carry a complete image URL, so it goes to Picasso as is, without the
          // base-URL prefix the other cards use. A null or empty URL hides the view.
          if (resultado.imagemUrl != null && !resultado.imagemUrl.isEmpty())
            Picasso.get().load(resultado.imagemUrl).into(imagemNoticia, new NoticiaImageCallback(imagemNoticia));
          else
            imagemNoticia.setVisibility(View.GONE);

          btNoticia.setTag(resultado);
        } else if (object instanceof Cupom && cupomLayout != null) {
          cupomLayout.setVisibility(View.VISIBLE);

          Cupom resultado = (Cupom) object;

          TextView tituloCupom = (TextView) findViewById(R.id.destaque_cupom_titulo);
          ImageView imagemCupom = (ImageView) findViewById(R.id.destaque_cupom_imagem);
          Button btCupom = (Button) findViewById(R.id.destaque_bt_cupom);

          tituloCupom.setText(resultado.titulo);

          // As with promotions, only null hides the coupon image. The load uses a transparent
          // placeholder and no callback.
          if (resultado.imagem != null) {
            StringBuilder builder = new StringBuilder();
            int successCode = HttpTask.SUCCESS_CODE;
            Uri imageUri = ResourceHelper.imageUri(builder.append(RalratroApp.getBaseUrl()), resultado.imagem);
            RequestCreator imageRequest = Picasso.get().load(imageUri);
            imageRequest.placeholder(android.R.color.transparent);
            imageRequest.into(imagemCupom, (Callback) null);
          } else
            imagemCupom.setVisibility(View.GONE);

          btCupom.setTag(resultado);
        }
      }

      // These three cards appear after every successful highlights load, even one that returned an
      // empty list.
      if (reservaMesaLayout != null) reservaMesaLayout.setVisibility(View.VISIBLE);
      if (estacionamentoLayout != null) estacionamentoLayout.setVisibility(View.VISIBLE);
      if (fidelidadeLayout != null) fidelidadeLayout.setVisibility(View.VISIBLE);
    } else super.conexaoRetornouComSucesso(task);
  }

  public void irParaAlimentacao(View view) {
    // The activity class goes through RalratroApp.sdkManager.resolve, and the intent targets the
    // class of the returned object rather than the class named here. The same pattern is used by
    // every navigation handler below.
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
    startActivity(intent);
  }

  public void irParaCinema(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarFilmesActivity.class).getClass());
    startActivity(intent);
  }

  public void irParaCupom(View view) {
    // A view whose tag is not a Cupom does nothing. This includes a null tag, which a button has
    // if its card was never filled. Each analytics value passes through truncate before logging.
    if (view.getTag() instanceof Cupom) {
      Cupom item = (Cupom) view.getTag();

      Bundle params = new Bundle();
      params.putString("categoria", truncate(getString(R.string.ga_tela_inicial)));
      params.putString("item_tipo", truncate(getString(R.string.ga_cupom)));
      params.putString("item_id", truncate(String.valueOf(item.id)));

      analytics.logEvent("ver_item", params);
      abrirCupom(item);
    }
  }

  public void irParaCupons(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarCuponsActivity.class).getClass());
    startActivity(intent);
  }

  public void irParaEstacionamento(View v) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(EstacionamentoActivity.class).getClass());
    // Request code 4000 is also used by irParaFidelidade. The result comes back through
    // onActivityResult to the partner helpers and then the base class.
    startActivityForResult(intent, 4000);
  }

  public void irParaEvento(View view) {
    if (view.getTag() instanceof Evento) {
      Evento item = (Evento) view.getTag();

      Bundle params = new Bundle();
      params.putString("categoria", truncate(getString(R.string.ga_tela_inicial)));
      params.putString("item_tipo", truncate(getString(R.string.ga_evento)));
      params.putString("item_id", truncate(String.valueOf(item.id)));

      analytics.logEvent("ver_item", params);
      abrirEvento(item);
    }
  }

  public void irParaEventos(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarEventosActivity.class).getClass());
    startActivity(intent);
  }

  public void irParaExpansaoAlimentacao(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
    // Same store-list screen as irParaAlimentacao, plus an "area" extra taken from a string
    // resource.
    intent.putExtra("area", getString(R.string.secao_area_alimentacao_expansao));
    startActivity(intent);
  }

  public void irParaExpansaoLojas(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
    intent.putExtra("area", getString(R.string.secao_area_lojas_expansao));
    startActivity(intent);
  }

  /**
   * The program screen opens only when the account cookie is non-empty and the stored client JSON
   * has a non-empty codigo_modalidade. Otherwise the login screen opens. For example, a valid
   * cookie with codigo_modalidade missing or JSON-null still leads to login.
   */
  public void irParaFidelidade(View v) {
    Intent intent;
    SharedPreferences preferences = getSharedPreferences("cliente", Context.MODE_PRIVATE);

    JSONObject cliente;

    try {
      // A missing preference yields "", which fails to parse, as does malformed text. Both fall
      // back to an empty object, which leads to the login screen.
      cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
    } catch (JSONException e) {
      cliente = new JSONObject();
    }

    String cookie = AccountStorage.getAccountCookie(this);
    // equalsIgnoreCase is called on the returned cookie, so getAccountCookie must not return null
    // here.
    boolean getCookie = !cookie.equalsIgnoreCase("");

    String codigoModalidade = "";

    try {
      // isNull is true for both a missing key and a JSON null, so neither case reaches getString.
      if (!cliente.isNull("codigo_modalidade")) {
        codigoModalidade = cliente.getString("codigo_modalidade");
      }
    } catch (JSONException ignored) {

    }

    if (getCookie && !codigoModalidade.equalsIgnoreCase(""))
      intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ProgramaDeFidelidadeActivity.class).getClass());
    else
      intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(LoginFidelidadeActivity.class).getClass());
    startActivityForResult(intent, 4000);
  }

  public void irParaFilme(View view) {
    if (view.getTag() instanceof Filme) {
      Filme item = (Filme) view.getTag();

      Bundle params = new Bundle();
      params.putString("categoria", truncate(getString(R.string.ga_tela_inicial)));
      params.putString("item_tipo", truncate(getString(R.string.ga_filme)));
      // Films and news items are logged by name under item_nome; the other item types are logged
      // by id under item_id.
      params.putString("item_nome", truncate(item.nome));

      analytics.logEvent("ver_item", params);
      abrirFilme(item);
    }
  }

  public void irParaFoodstop(View v) {
    // All of the work is delegated to the helper created in onCreate.
    foodstopHelper.iniciar();
  }

  public void irParaLojas(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
    startActivity(intent);
  }

  public void irParaLojasComReservaMesa(View v) {
    // These analytics values are logged without truncate. The store-list intent also carries the
    // boolean extra veio_de_reserva set to true.
    Bundle params = new Bundle();
    params.putString("categoria", getString(R.string.ga_tela_inicial));
    params.putString("item_tipo", getString(R.string.ga_reserva_de_mesa));

    analytics.logEvent("ver_item", params);

    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasComReservaMesaActivity.class).getClass());
    intent.putExtra("veio_de_reserva", true);
    startActivity(intent);
  }

  public void irParaLojasComTag(View v) {
    // toString is called on the tag without a null check, so any view wired to this handler must
    // carry a tag. Its text becomes the "tag" extra.
    String tag = v.getTag().toString();
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasComTagActivity.class).getClass());
    intent.putExtra("tag", tag);
    startActivity(intent);
  }

  public void irParaNoticia(View view) {
    if (view.getTag() instanceof NewsItem) {
      NewsItem item = (NewsItem) view.getTag();

      Bundle params = new Bundle();
      params.putString("categoria", truncate(getString(R.string.ga_tela_inicial)));
      params.putString("item_tipo", truncate(getString(R.string.ga_noticia)));
      params.putString("item_nome", truncate(item.titulo));

      analytics.logEvent("ver_item", params);
      Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(NoticiaActivity.class).getClass());
      // The news item is passed to NoticiaActivity as a Parcelable extra under "noticia", and the
      // screen opens with request code 1.
      intent.putExtra("noticia", (Parcelable) item);
      startActivityForResult(intent, 1);
    }
  }

  public void irParaNoticias(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarNoticiasActivity.class).getClass());
    startActivity(intent);
  }

  public void irParaPromocao(View view) {
    if (view.getTag() instanceof Promocao) {
      Promocao item = (Promocao) view.getTag();

      Bundle params = new Bundle();
      params.putString("categoria", truncate(getString(R.string.ga_tela_inicial)));
      params.putString("item_tipo", truncate(getString(R.string.ga_promocao)));
      params.putString("item_id", truncate(String.valueOf(item.id)));

      analytics.logEvent("ver_item", params);
      abrirPromocao(item);
    }
  }

  public void irParaPromocoes(View view) {
    Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarPromocoesActivity.class).getClass());
    startActivity(intent);
  }

  public void irParaScardlet(View v) {
    scardletHelper.iniciar();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both helpers receive every result first, including those for request codes 4000 and 1 from
    // this screen's own launches. The base class receives the result afterwards.
    foodstopHelper.processarResultado(requestCode, resultCode, data);
    scardletHelper.processarResultado(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.destaques);

    // Stays visible until the first connection callback hides it.
    progressBar = (ProgressBar) findViewById(R.id.progress);
    progressBar.setVisibility(View.VISIBLE);

    TextViewCustomFont textoReservaMesa = (TextViewCustomFont) findViewById(R.id.texto_reserva_mesa);

    // The table-booking text is the destaque_reserva_mesa string immediately followed by the app
    // name; no separator is added here.
    if (textoReservaMesa != null)
      textoReservaMesa.setText(getString(R.string.destaque_reserva_mesa) + getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.app_name));

    // Every card starts hidden and is revealed only by the connection callbacks.
    filmeLayout = (LinearLayout) findViewById(R.id.destaque_layout_filme);
    if (filmeLayout != null)
      filmeLayout.setVisibility(View.GONE);

    eventoLayout = (LinearLayout) findViewById(R.id.destaque_layout_evento);
    eventoLayout.setVisibility(View.GONE);

    promoLayout = (LinearLayout) findViewById(R.id.destaque_layout_promo);
    promoLayout.setVisibility(View.GONE);

    noticiaLayout = (LinearLayout) findViewById(R.id.destaque_layout_noticia);
    noticiaLayout.setVisibility(View.GONE);

    estacionamentoLayout = (LinearLayout) findViewById(R.id.destaque_layout_estacionamento);
    if (estacionamentoLayout != null)
      estacionamentoLayout.setVisibility(View.GONE);

    fidelidadeLayout = (LinearLayout) findViewById(R.id.destaque_layout_fidelidade);
    if (fidelidadeLayout != null)
      fidelidadeLayout.setVisibility(View.GONE);

    reservaMesaLayout = (LinearLayout) findViewById(R.id.destaque_layout_reserva_mesa);
    if (reservaMesaLayout != null)
      reservaMesaLayout.setVisibility(View.GONE);

    cupomLayout = (LinearLayout) findViewById(R.id.destaque_layout_cupom);
    if (cupomLayout != null)
      cupomLayout.setVisibility(View.GONE);

    // The helpers are built before the request starts, so they already exist whenever
    // onActivityResult or onDestroy reach them.
    foodstopHelper = new FoodstopHelper(this);
    scardletHelper = new ScardletHelper(this);

    // Built with this activity and started at once.
    loader = new HighlightsRequest(this);
    loader.start();
  }

  @Override
  public final void onDestroy() {
    // Each helper is handled through its ServiceTaskController fields. A pending tarefa is
    // cancelled and an open dialogo is dismissed, so no dialog stays attached to the window of the
    // activity being destroyed.
    ServiceTaskController foodstopController = foodstopHelper;
    HttpTask foodstopTarefa = foodstopController.tarefa;
    if (foodstopTarefa != null)
      foodstopTarefa.cancelRequest();
    Dialog foodstopDialogo = foodstopController.dialogo;
    if (foodstopDialogo != null)
      foodstopDialogo.dismiss();

    ServiceTaskController scardletController = scardletHelper;
    HttpTask scardletTarefa = scardletController.tarefa;
    if (scardletTarefa != null)
      scardletTarefa.cancelRequest();
    Dialog scardletDialogo = scardletController.dialogo;
    if (scardletDialogo != null)
      scardletDialogo.dismiss();

    // The loader is cancelled and cleared before super.onDestroy runs. The null check makes a
    // repeated pass harmless.
    if (loader != null) {
      loader.cancelRequest();
      loader = null;
    }

    super.onDestroy();
  }
}
