/*
 * Builds the POST to the campaigns endpoint that asks which campaign matches a beacon sighting,
 * identified by uuid, major, minor and proximity. The request goes to the base URL held in the
 * base_url_fulllab string resource. getEntity decides how much of the user is sent: full profile
 * fields only when data consent is granted and an account cookie exists; otherwise it sends a
 * fixed anonymous userid "1" and empty fields. The server's answer is handed back as a raw
 * JSONObject for the listener to read.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.campaign.CampaignListener;
import app.campaign.UserDataConsent;
import app.model.Cliente;
import app.session.AccountStorage;
import app.session.IntentLauncher;
import app.util.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampanhaRequest extends HttpTask {

  /**
   * Used both to read app resources for the URL and to reach consent, cookie, device id and stored
   * client data while the body is built.
   */
  public Context context;
  public String uuid;
  public String major;
  public String minor;
  public String proximity;

  public CampanhaRequest(CampaignListener listener, Context context, String uuid, String major, String minor, String proximity) {
    super(listener);
    this.context = context;
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.proximity = proximity;
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getPath() {
    return "/campaigns/get";
  }

  @Override
  public final HttpEntity getEntity() {
    List<NameValuePair> params = new ArrayList<>();

    // Device id and beacon identifiers go first and are sent in every branch; only the user fields
    // below vary.
    params.add(new BasicNameValuePair("device_id", IntentLauncher.getDeviceId(context)));
    params.add(new BasicNameValuePair("uuid", uuid));
    params.add(new BasicNameValuePair("major", major));
    params.add(new BasicNameValuePair("minor", minor));
    params.add(new BasicNameValuePair("proximity", proximity));

    // Both checks must pass to send personal data; failing either gives the anonymous form with
    // userid "1" and all five profile fields present but empty.
    if (!UserDataConsent.isGranted(context) || !AccountStorage.hasAccountCookie(context)) {
      params.add(new BasicNameValuePair("userid", "1"));
      params.add(new BasicNameValuePair("name", ""));
      params.add(new BasicNameValuePair("cpf", ""));
      params.add(new BasicNameValuePair("gender", ""));
      params.add(new BasicNameValuePair("birthday", ""));
    } else {
      Cliente clienteLogado = new Cliente(context);
      // An id of 0 is treated as no logged client, so userid falls back to "1", yet gender and
      // birthday below are still read from the same Cliente.
      if (clienteLogado.getId() == 0) {
        params.add(new BasicNameValuePair("userid", "1"));
        params.add(new BasicNameValuePair("name", ""));
        params.add(new BasicNameValuePair("cpf", ""));
      } else {
        params.add(new BasicNameValuePair("userid", String.valueOf(clienteLogado.getId())));
        params.add(new BasicNameValuePair("name", clienteLogado.getNome()));
        params.add(new BasicNameValuePair("cpf", clienteLogado.getCpf()));
      }
      // Only the three known labels map to an API value; any other gender text, including null,
      // leaves the gender parameter out entirely.
      if ("Masculino".equals(clienteLogado.getGender())) {
        params.add(new BasicNameValuePair("gender", "male"));
      } else if ("Feminino".equals(clienteLogado.getGender())) {
        params.add(new BasicNameValuePair("gender", "female"));
      } else if ("Prefiro não informar".equals(clienteLogado.getGender())) {
        params.add(new BasicNameValuePair("gender", "rather_not_answer"));
      }
      // A birth date that cannot be formatted does not abort the request: birthday is sent empty
      // and the error is logged.
      try {
        params.add(new BasicNameValuePair("birthday", DateFormatter.formatBirthDate(clienteLogado.getBirthDate())));
      } catch (Exception e) {
        params.add(new BasicNameValuePair("birthday", ""));
        Log.e("ConexaoCampanhaFullLab", "Erro ao converter data.", e);
      }
    }

    try {
      return new UrlEncodedFormEntity(params, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported, so this branch is not expected to run; the helper just lets the
      // checked exception escape.
      throw sneakyThrow(e);
    }
  }

  @Override
  public final String buildUrl() {
    // The path is appended to the resource base URL, giving for example base + "/campaigns/get".
    return context.getString(R.string.base_url_fulllab) + getPath();
  }

  @Override
  public final Object parseResponse(String jsonString) {
    try {
      // The body is parsed eagerly so malformed JSON fails here rather than in the listener.
      return new JSONObject(jsonString);
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
    // The unchecked cast to E erases at runtime, so any Throwable is rethrown unchanged; the
    // RuntimeException return type only lets callers write throw sneakyThrow(e) to end a branch.
    throw (E) t;
  }
}
