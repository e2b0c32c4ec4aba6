package br.com.ralratro.mobitsplaza.notificacao;

import android.os.Parcelable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.marketcloudsdk.IntegradorMarketCloud;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.model.Promocao;
import app.model.Cupom;
import app.model.Evento;
import app.model.Loja;

import push.TokenRegistry;

import app.session.AccountStorage;
import app.session.IntentLauncher;

import integration.CartaoIntentFactory;

import app.database.EntityLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import app.ui.RalratroApp;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

public class RalratroPlazaFirebaseMessagingService extends FirebaseMessagingService {
    // ID usado para diferenciar as notificações para que elas fiquem separadas.
    public static int notificationId = 0;
    // Contexto necessário para alguns métodos
    public Context context;
    // Lista de canais de notificação
    public ArrayList<NotificationChannel> channels;

    @Override
    public final void onNewToken(String token) {
        // The new token replaces the saved one and is registered with the backend
        RalratroApp.saveGcmToken(token);
        ArrayList<String> keysFavoritos = new ArrayList<>();
        if (RalratroApp.isFavoritesEnabled()) {
            EntityLoader entityLoader = new EntityLoader(getApplicationContext());
            try {
                keysFavoritos.addAll(entityLoader.listEntities());
            } catch (ErroAoListarEntidadesException e) {
                e.printStackTrace();
                // Null here and in the else branch means favorites are off or could not be read.
                // An empty list means favorites are on but none are saved. TokenRegistry gets the
                // two cases as different values.
                keysFavoritos = null;
            }
        } else {
            keysFavoritos = null;
        }
        TokenRegistry.register(token, AccountStorage.getAccountCookie(this), keysFavoritos);
        // Atualizando token na Salesforce Marketing Cloud
        IntegradorMarketCloud.atualizarToken(RalratroApp.appContext, token);
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        final Map data = message.getData();
        context = RalratroApp.appContext;
        // The list is rebuilt for each message and filled on the main thread before any show
        // method runs. Both showNotification and showTextNotification create these channels before
        // notify, so the channel exists when the notification uses its id.
        channels = new ArrayList<>();
        // Marketing Cloud pushes are checked first, so they never reach the parsing of the backend
        // keys below. The analytics event is logged before the message is passed on.
        if (IntegradorMarketCloud.isMarketingCloudPush(getApplicationContext(), message)) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", context.getString(R.string.ga_marketing_cloud));
            FirebaseAnalytics.getInstance(context).logEvent("abrir_notificacao", bundle); // GA
            // PUSH DA SALESFORCE
            IntegradorMarketCloud.handleMessage(getApplicationContext(), message);
        } else if (data != null) {
            // PUSH DO PROPRIO BACKEND, tratado no main looper
            Handler handler = new Handler(getApplication().getApplicationContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Criando uma lista de canais
                    String canal_id_geral = context.getString(R.string.id_channel_geral);
                    String canal_label_geral = context.getString(R.string.label_channel_geral);
                    NotificationChannel nChannel = new NotificationChannel(canal_id_geral, canal_label_geral,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    channels.add(nChannel);

                    // A newer mandatory version replaces the pushed content: only the update
                    // notification is shown. If the version JSON fails to parse, the flag stays
                    // true and the normal push is still shown.
                    boolean devemosExibirPush = true;
                    if (data.get("versao_obrigatoria") != null) {
                        try {
                            JSONObject versao_obrigatoria = new JSONObject(data.get("versao_obrigatoria").toString());
                            String versaoPush = versao_obrigatoria.getString("versao");
                            if (IntentLauncher.isUpdateAvailable(versaoPush)) {
                                devemosExibirPush = false;
                                String mensagemPush = versao_obrigatoria.getString("texto");
                                String urlPush = versao_obrigatoria.getString("url");
                                showLinkNotification(context, mensagemPush, urlPush);
                            }
                        } catch (JSONException e) {
                            Log.e("MessagingService", "Erro no parse do JSON para notificação de atualização de versão");
                            e.printStackTrace();
                        }
                    }
                    if (devemosExibirPush) {
                        // Each type reads its keys with toString() and Integer.valueOf. A missing
                        // key throws NullPointerException, and a non-numeric id throws
                        // NumberFormatException, inside the posted Runnable. A "tipo" that matches
                        // no branch shows nothing.
                        if (data.get("tipo") != null) {
                            String tipoPush = data.get("tipo").toString();
                            if (tipoPush.equals("loja")) {
                                Loja loja = new Loja();
                                loja.id = Integer.valueOf(data.get("loja_id").toString());
                                loja.nome = data.get("loja_nome").toString();
                                loja.alimentacao = Boolean.parseBoolean(data.get("loja_alimentacao").toString());
                                loja.area = data.get("loja_area").toString();
                                String mensagemPush = data.get("message_text").toString();
                                showLojaNotification(context, loja, mensagemPush);
                            } else if (tipoPush.equals("promo")) {
                                Promocao promocao = new Promocao();
                                promocao.id = Integer.valueOf(data.get("promo_id").toString());
                                promocao.titulo = data.get("promo_nome").toString();
                                promocao.imagem = extractImageUrl(data);
                                if (data.get("easy_promo") != null) {
                                    Boolean isZenvaNex = Boolean.parseBoolean(data.get("easy_promo").toString());
                                    promocao.zenvaNex = isZenvaNex;
                                } else {
                                    promocao.zenvaNex = false;
                                }
                                String mensagemPush = data.get("message_text").toString();
                                showPromocaoNotification(context, promocao, mensagemPush);
                            } else if (tipoPush.equals("evento")) {
                                Evento evento = new Evento();
                                evento.id = Integer.valueOf(data.get("evento_id").toString());
                                evento.titulo = data.get("evento_nome").toString();
                                evento.imagem = extractImageUrl(data);
                                String mensagemPush = data.get("message_text").toString();
                                showEventoNotification(context, evento, mensagemPush);
                            } else if (tipoPush.equals("cupom")) {
                                Cupom cupom = new Cupom();
                                cupom.id = Integer.valueOf(data.get("cupom_id").toString());
                                // The coupon title is the push text itself, not a separate payload
                                // key.
                                cupom.titulo = data.get("message_text").toString();
                                cupom.funcionamento = data.get("cupom_funcionamento").toString();
                                cupom.imagem = extractImageUrl(data);
                                // Loyalty coupons need a loyalty program and one of the two
                                // loyalty flags. All other coupons need coupons to be enabled.
                                // When neither holds, the push is dropped with no notification.
                                boolean deveExibirCupomFidelidade = cupom.funcionamento.equals("fidelidade") &&
                                        RalratroApp.hasLoyaltyProgram() &&
                                        (RalratroApp.isCouponLoyaltyEnabled() || RalratroApp.isCouponLoyaltyModeEnabled());
                                if (deveExibirCupomFidelidade || (RalratroApp.isCouponEnabled() && !cupom.funcionamento.equals("fidelidade"))) {
                                    String mensagemPush = data.get("message_text").toString();
                                    showCupomNotification(context, cupom, mensagemPush);
                                }
                            } else if (tipoPush.equals("site")) {
                                // "modo" must be present. An empty value falls back to the
                                // WebView, and a value other than "webview" or "browser" shows
                                // nothing.
                                String modo = data.get("modo").toString();
                                String url = data.get("url").toString();
                                String mensagemPush = data.get("message_text").toString();
                                if (!TextUtils.isEmpty(modo)) {
                                    if (modo.equals("webview")) {
                                        showWebViewNotification(context, mensagemPush, url);
                                    } else if (modo.equals("browser")) {
                                        showBrowserNotification(context, mensagemPush, url);
                                    }
                                } else {
                                    showWebViewNotification(context, mensagemPush, url);
                                }
                            }
                        } else if (data.get("parceiro") != null && data.get("parceiro").equals("com.crmall.antecipado")) {
                            showTextNotification(context, data.get("message_text").toString());
                        } else {
                            showTextNotification(context, data.get("message_text").toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the image URL in the push payload: any key that ends in "imagem", or the key
     * "mediaUrl".
     */
    public static String extractImageUrl(Map data) {
        String urlImagem = null;
        // When several keys match, the last one seen wins. Map does not fix the order of its keys,
        // so with two image keys in one payload either may be chosen.
        for (Object key : data.keySet()) {
            if (key.toString().endsWith("imagem") || key.toString().equals("mediaUrl")) {
                urlImagem = data.get(key).toString();
            }
        }
        String baseUrl = null;
        if (urlImagem != null && !urlImagem.isEmpty()) {
            // The "http" prefix also covers "https". Any other value is read as a path on the
            // backend, so "/img/a.png" turns into getBaseUrl() followed by "/img/a.png", with no
            // slash added or removed.
            if (urlImagem.startsWith("http")) {
                baseUrl = urlImagem;
            } else {
                baseUrl = RalratroApp.getBaseUrl().concat(urlImagem);
            }
        }
        // Null when no key matches or the value is empty. ImageNotificationTask then cannot build
        // a URL and shows the notification without a picture.
        return baseUrl;
    }

    /**
     * Dispara uma notificação de loja, levando para destaques, listagem de lojas e a loja
     *
     * @param context  Contexto utilizado em algumas chamadas
     * @param loja     Loja a ser linkada
     * @param mensagem Mensagem para ficar no corpo da notificação
     */
    private void showLojaNotification(Context context, Loja loja, String mensagem) {
        Intent lojaIntent = new Intent(context, RalratroApp.sdkManager.resolve(LojaActivity.class).getClass());
        lojaIntent.putExtra("loja", (Parcelable) loja);
        lojaIntent.putExtra("veioDePush", true);
        lojaIntent.putExtra("textoNotificacao", mensagem);
        lojaIntent.putExtra("area", loja.area);
        ArrayList<Intent> listaIntent = new ArrayList<>();
        listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
        // The back stack is Destaques, then the food or the general store list, then the store.
        // The area goes to both the list and the store screen.
        if (loja.alimentacao) {
            listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass()).putExtra("area", loja.area));
        } else {
            listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass()).putExtra("area", loja.area));
        }
        listaIntent.add(lojaIntent);
        notificationId += 1;
        int id = notificationId;
        if (listaIntent.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = listaIntent.toArray(new Intent[listaIntent.size()]);
        // The first intent is copied before the flags are added, so the intent kept in listaIntent
        // is not changed. Only the root of the back stack gets these flags; the later intents are
        // stacked on top of it in list order.
        intents[0] = new Intent(intents[0]).addFlags(268484608); // 0x1000C000
        // The request code is the freshly raised notificationId, so each push gets its own
        // PendingIntent. With a repeated code, two pushes with the same target activities would
        // share one PendingIntent, and the extras of one could reach the other.
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, intents, 201326592, null);
        // Disparando a notificação
        showNotification(pendingIntent, mensagem, null, context.getString(R.string.id_channel_geral));
    }

    /**
     * Dispara uma notificação de promoção, levando para destaques, listagem de promoções e a promoção
     *
     * @param context   Contexto utilizado em algumas chamadas
     * @param promocao  Promoção a ser linkado
     * @param mensagem  Mensagem para ficar no corpo da notificação
     */
    private void showPromocaoNotification(Context context, Promocao promocao, String mensagem) {
        Intent promocaoIntent = null;
        Class promoActivityClass = RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass();
        if (promocao.zenvaNex) {
            try {
                // Obtendo o objeto do cliente a partir das preferencias compartilhadas
                SharedPreferences sharedPref = getSharedPreferences("cliente", Context.MODE_PRIVATE);
                JSONObject clienteJSON;
                try {
                    // When no client is saved, the default "" fails to parse and an empty JSON
                    // object is used. The CPF then stays "" and createIntent still runs.
                    clienteJSON = new JSONObject(sharedPref.getString("cliente_objeto", ""));
                } catch (JSONException e) {
                    clienteJSON = new JSONObject();
                }
                String cookie = AccountStorage.getAccountCookie(this);
                String cpf = "";
                try {
                    if (!clienteJSON.isNull("cpf")) {
                        cpf = clienteJSON.getString("cpf");
                    }
                } catch (JSONException e) {
                    // Sem CPF válido, segue com string vazia
                }
                promocaoIntent = CartaoIntentFactory.criarIntent(context, promocao.id, promocao.zenvaNex, cookie, cpf);
                // A non-null intent from the factory is used as it is, without the "promocao",
                // "veioDePush" or "textoNotificacao" extras added below. Only a null result, or a
                // class that cannot be loaded, leads to the standard promotion screen.
                if (promocaoIntent != null) {
                    ActivityInfo ai = promocaoIntent.resolveActivityInfo(context.getPackageManager(), PackageManager.GET_ACTIVITIES);
                    promoActivityClass = Class.forName(ai.name);
                } else {
                    promoActivityClass = RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                promocaoIntent = null;
            }
        }
        if (promocaoIntent == null) {
            promocaoIntent = new Intent(context, promoActivityClass);
            promocaoIntent.putExtra("promocao", (Parcelable) promocao);
            promocaoIntent.putExtra("veioDePush", true);
            promocaoIntent.putExtra("textoNotificacao", mensagem);
        }
        ArrayList<Intent> listaIntent = new ArrayList<>();
        listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
        listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(ListarPromocoesActivity.class).getClass()));
        listaIntent.add(promocaoIntent);
        notificationId += 1;
        int id = notificationId;
        if (listaIntent.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = listaIntent.toArray(new Intent[listaIntent.size()]);
        intents[0] = new Intent(intents[0]).addFlags(268484608); // 0x1000C000
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, intents, 201326592, null);
        // Construindo a notificação via AsyncTask para não chamar no main thread
        ImageNotificationTask task = new ImageNotificationTask();
        task.pendingIntent = pendingIntent;
        task.mensagem = mensagem;
        task.urlImagem = promocao.imagem;
        task.notificacaoId = id;
        task.canalId = context.getString(R.string.id_channel_geral);
        task.execute();
    }

    /**
     * Dispara uma notificação de evento, levando para destaques, listagem de eventos e o evento
     *
     * @param context   Contexto utilizado em algumas chamadas
     * @param evento    Evento a ser linkado
     * @param mensagem  Mensagem para ficar no corpo da notificação
     */
    private void showEventoNotification(Context context, Evento evento, String mensagem) {
        Intent eventoIntent = new Intent(context, RalratroApp.sdkManager.resolve(EventoActivity.class).getClass());
        eventoIntent.putExtra("evento", (Parcelable) evento);
        eventoIntent.putExtra("veioDePush", true);
        eventoIntent.putExtra("textoNotificacao", mensagem);
        ArrayList<Intent> listaIntent = new ArrayList<>();
        listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
        listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(ListarEventosActivity.class).getClass()));
        listaIntent.add(eventoIntent);
        notificationId += 1;
        int id = notificationId;
        if (listaIntent.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = listaIntent.toArray(new Intent[listaIntent.size()]);
        intents[0] = new Intent(intents[0]).addFlags(268484608); // 0x1000C000
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, intents, 201326592, null);
        // Construindo a notificação via AsyncTask para não chamar no main thread
        ImageNotificationTask task = new ImageNotificationTask();
        task.pendingIntent = pendingIntent;
        task.mensagem = mensagem;
        task.urlImagem = evento.imagem;
        task.notificacaoId = id;
        task.canalId = context.getString(R.string.id_channel_geral);
        task.execute();
    }

    /**
     * Dispara uma notificação de cupom, levando para destaques, listagem de cupons e o cupom
     *
     * @param context   Contexto utilizado em algumas chamadas
     * @param cupom     Cupom a ser linkado
     * @param mensagem  Mensagem para ficar no corpo da notificação
     */
    private void showCupomNotification(Context context, Cupom cupom, String mensagem) {
        Intent cupomIntent = new Intent(context, RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass());
        cupomIntent.putExtra("cupom", (Parcelable) cupom);
        cupomIntent.putExtra("veioDePush", true);
        cupomIntent.putExtra("textoNotificacao", mensagem);
        ArrayList<Intent> listaIntent = new ArrayList<>();
        listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
        // Only "padrao" coupons get the coupon list in the back stack. Every other kind goes
        // straight from Destaques to the coupon.
        if (cupom.funcionamento.equals("padrao")) {
            listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(ListarCuponsActivity.class).getClass()));
        }
        listaIntent.add(cupomIntent);
        notificationId += 1;
        int id = notificationId;
        if (listaIntent.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = listaIntent.toArray(new Intent[listaIntent.size()]);
        intents[0] = new Intent(intents[0]).addFlags(268484608); // 0x1000C000
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, intents, 201326592, null);
        // Construindo a notificação via AsyncTask para não chamar no main thread
        ImageNotificationTask task = new ImageNotificationTask();
        task.pendingIntent = pendingIntent;
        task.mensagem = mensagem;
        task.urlImagem = cupom.imagem;
        task.notificacaoId = id;
        task.canalId = context.getString(R.string.id_channel_geral);
        task.execute();
    }

    /**
     * Dispara uma notificação que abre a URL no navegador, com o app aberto por trás
     *
     * @param context   Contexto utilizado em algumas chamadas
     * @param mensagem  Mensagem para ficar no corpo da notificação
     * @param url       URL associada à notificação
     */
    public final void showLinkNotification(Context context, String mensagem, String url) {
        // Preparando o intent que abrira a URL no navegador
        Intent webLinkIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        ArrayList<Intent> listaIntent = new ArrayList<>();
        // The splash screen sits under the browser intent, so pressing back from the browser opens
        // the app.
        Intent splashActivity = new Intent(context, SplashActivity.class);
        splashActivity.putExtra("veioDePush", true);
        splashActivity.putExtra("textoNotificacao", mensagem);
        listaIntent.add(splashActivity);
        listaIntent.add(webLinkIntent);
        notificationId += 1;
        int id = notificationId;
        if (listaIntent.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = listaIntent.toArray(new Intent[listaIntent.size()]);
        intents[0] = new Intent(intents[0]).addFlags(268484608); // 0x1000C000
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, intents, 201326592, null);
        // Disparando a notificação
        showNotification(pendingIntent, mensagem, null, context.getString(R.string.id_channel_geral));
    }

    /**
     * Dispara uma notificação que abre os destaques, indicando a URL externa a ser aberta
     *
     * @param context   Contexto utilizado em algumas chamadas
     * @param mensagem  Mensagem para ficar no corpo da notificação
     * @param url       URL externa associada à notificação
     */
    private void showBrowserNotification(Context context, String mensagem, String url) {
        // This is the only intent in the stack. The URL goes to Destaques as extras, and the
        // browser is opened from there, not by this PendingIntent.
        Intent destaquesIntent = new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
        destaquesIntent.putExtra("urlExternoNotificacao", url);
        destaquesIntent.putExtra("abreUrlExterno", true);
        ArrayList<Intent> listaIntent = new ArrayList<>();
        listaIntent.add(destaquesIntent);
        notificationId += 1;
        int id = notificationId;
        if (listaIntent.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = listaIntent.toArray(new Intent[listaIntent.size()]);
        intents[0] = new Intent(intents[0]).addFlags(268484608); // 0x1000C000
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, intents, 201326592, null);
        // Disparando a notificação
        showNotification(pendingIntent, mensagem, null, context.getString(R.string.id_channel_geral));
    }

    /**
     * Dispara uma notificação que abre uma URL no WebView
     *
     * @param context   Contexto utilizado em algumas chamadas
     * @param mensagem  Mensagem para ficar no corpo da notificação
     * @param url       URL associada à notificação
     */
    public final void showWebViewNotification(Context context, String mensagem, String url) {
        Intent webViewIntent = new Intent(context, RalratroApp.sdkManager.resolve(ExibirSiteActivity.class).getClass());
        webViewIntent.putExtra("url", url);
        webViewIntent.putExtra("veioDePush", true);
        webViewIntent.putExtra("textoNotificacao", mensagem);
        ArrayList<Intent> listaIntent = new ArrayList<>();
        listaIntent.add(new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
        listaIntent.add(webViewIntent);
        notificationId += 1;
        int id = notificationId;
        if (listaIntent.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = listaIntent.toArray(new Intent[listaIntent.size()]);
        intents[0] = new Intent(intents[0]).addFlags(268484608); // 0x1000C000
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, intents, 201326592, null);
        // Disparando a notificação
        showNotification(pendingIntent, mensagem, null, context.getString(R.string.id_channel_geral));
    }

    /**
     * Dispara uma notificação que redireciona para o app (depende do que está no extra dela)
     *
     * @param context   Contexto utilizado em algumas chamadas
     * @param mensagem  Mensagem para ficar no corpo da notificação
     */
    public final void showTextNotification(Context context, String mensagem) {
        // Preparando o intent
        Intent textIntent = new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
        textIntent.putExtra("veioDePush", true);
        textIntent.putExtra("textoNotificacao", mensagem);
        // Unlike the other show methods, this one uses a single PendingIntent with its own flags.
        // CLEAR_TOP with SINGLE_TOP reuses an open Destaques instead of stacking a new one. notify
        // uses the id captured above, not the shared field.
        textIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationId += 1;
        int id = notificationId;
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                id,
                textIntent,
                335544320);
        // Alterando o texto do push
        NotificationCompat.Builder builder = buildNotification(context.getString(R.string.id_channel_geral));
        builder.setContentText(mensagem);
        builder.setContentIntent(pendingIntent);
        // Alterando o estilo da notificação (estilo Big Text)
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.bigText(mensagem);
        builder.setStyle(big);
        // Disparando a notificação
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nManager.createNotificationChannels(channels);
        nManager.notify(id, builder.build());
    }

    /**
     * Monta uma notificação com o layout desejado
     */
    public final NotificationCompat.Builder buildNotification(String canalId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, canalId);
        builder.setSmallIcon(br.com.ralratro.mobitsplaza.integradoreasypromo.R.drawable.ico_notification);
        builder.setContentTitle(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.app_name));
        // Auto-cancel removes the notification when it is tapped. DEFAULT_ALL turns on the default
        // sound, vibration and lights for it.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        return builder;
    }

    /**
     * Classe AsyncTask utilizada para a criação de notificações com imagem.
     * A imagem é baixada fora do main thread para evitar NetworkOnMainThreadException.
     */
    public final class ImageNotificationTask extends AsyncTask<String, Void, String> {
        public PendingIntent pendingIntent;
        public String mensagem;
        public String urlImagem;
        public Bitmap imagem;
        public String canalId;
        public int notificacaoId;

        @Override
        public final String doInBackground(String... params) {
            String urlDisplay = this.urlImagem;
            Bitmap bitmap = null;
            try {
                // A null or bad urlImagem throws here and is caught below, as are network and
                // decode failures. All of them leave imagem null, and the notification is then
                // shown as text only.
                URL url = new URL(urlDisplay);
                try (InputStream in = (InputStream) url.getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                // Sem imagem, a notificação segue sem Big Picture
            }
            this.imagem = bitmap;
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            PendingIntent pi = this.pendingIntent;
            String mensagemPush = this.mensagem;
            Bitmap img = this.imagem;
            String canalNotificacao = this.canalId;
            showNotification(pi, mensagemPush, img, canalNotificacao, this.notificacaoId);
            super.onPostExecute(result);
        }
    }

    /**
     * Dispara uma notificação a partir de uma PendingIntent, mensagem, imagem e ID de canal
     *
     * @param pendingIntent O PendingIntent que será chamado ao interagir com a notificação
     * @param mensagem      A mensagem que vai aparecer na notificação
     * @param img           A imagem que vai aparecer na notificação (ou null para nada)
     * @param canalId       O ID do canal usado na notificação (Android 8.0+)
     */
    public final void showNotification(PendingIntent pendingIntent, String mensagem, Bitmap img, String canalId) {
        showNotification(pendingIntent, mensagem, img, canalId, notificationId);
    }

    private void showNotification(PendingIntent pendingIntent, String mensagem, Bitmap img, String canalId, int id) {
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nManager.createNotificationChannels(channels);
        // Construindo a notificação
        NotificationCompat.Builder builder = buildNotification(canalId);
        builder.setContentText(mensagem);
        builder.setContentIntent(pendingIntent);
        // Alterando o estilo da notificação (estilo Big Text)
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.bigText(mensagem);
        builder.setStyle(big);
        // The picture style replaces the big-text style set just above, and the message moves into
        // the summary (setSummaryText shortens it).
        if (img != null) {
            // Alterando o estilo da notificação (estilo Big Picture)
            NotificationCompat.BigPictureStyle bigpic = new NotificationCompat.BigPictureStyle();
            bigpic.bigPicture(img);
            bigpic.setSummaryText(mensagem);
            builder.setStyle(bigpic);
        }
        // Disparando a notificação
        nManager.notify(id, builder.build());
    }

}
