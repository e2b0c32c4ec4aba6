package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.session.AccountStorage;
import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in client of the mall account. It wraps the JSON object the server sends under
 * "cliente", which is kept as is in the private preferences "cliente", key "cliente_objeto".
 * A client with id 0 has no mall account (yet).
 */
public class Cliente {

	public static final String PREFS = "cliente";
	public static final String KEY = "cliente_objeto";

	/** The client object as the server sent it. */
	public JSONObject json;

	public Cliente(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
	}

	/** The client saved on this device, or an empty one (id 0) when nobody is signed in. */
	public Cliente(Context context) {
		this(AccountStorage.getClientJson(context));
	}

	/** Keeps this client as the signed-in one. */
	public void save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit();
		editor.putString(KEY, json.toString());
		editor.commit();
	}

	public int getId() {
		return json.optInt("id", 0);
	}

	/** The client's unique id (uuid), also used as analytics user id and metrics id. */
	public String getUserId() {
		return text(json, "uuid");
	}

	public String getNome() {return text(json, "nome");}
	public String getCpf() {return text(json, "cpf");}
	public String getRg() {return text(json, "rg");}
	public String getEmail() {return text(json, "email");}
	public String getAreaCode() {return text(json, "ddd");}
	public String getPhoneNumber() {return text(json, "telefone");}
	public String getAddressType() {return text(json, "tipo_logradouro");}
	public String getStreet() {return text(json, "logradouro");}
	public String getNumber() {return text(json, "numero");}
	public String getComplement() {return text(json, "complemento");}
	public String getNeighborhood() {return text(json, "bairro");}
	public String getCity() {return text(json, "cidade");}
	public String getState() {return text(json, "estado");}
	public String getZipCode() {return text(json, "cep");}

	/** Birth date as dd/MM/yyyy (a yyyy-MM-dd value from the server is converted). */
	public String getBirthDate() {
		String value = text(json, "data_nascimento");
		if (value.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.substring(0, 10));
				return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
			} catch (ParseException e) {
				return value;
			}
		}
		return value;
	}

	/**
	 * The string resource naming the client's sex: "M" masculine, "F" feminine, "" prefer not
	 * to say; 0 when the client has none.
	 */
	public Integer getSexo() {
		if (json.isNull("sexo")) return 0;
		String sexo = json.optString("sexo", "");
		if (sexo.equalsIgnoreCase("M")) return R.string.cadastro_masculino;
		if (sexo.equalsIgnoreCase("F")) return R.string.cadastro_feminino;
		if (sexo.isEmpty()) return R.string.cadastro_prefiro_nao_informar;
		return 0;
	}

	/** The text of {@link #getSexo()} ("Masculino", "Feminino"...), or "" when none. */
	public String getGender() {
		int res = getSexo();
		return res == 0 ? "" : RalratroApp.getAppContext().getString(res);
	}

	// Partner identities: "identidade_<partner>" objects with codigo, token, chave and the dates
	// the partner's terms were accepted and revoked.

	public String getNtkId() {return text(identity("ntk"), "codigo");}
	public String getNtkAccessToken() {return text(identity("ntk"), "token");}
	public String getNtkRefreshToken() {return text(identity("ntk"), "chave");}

	public String getMobilicidadeId() {return text(identity("mobilicidade"), "codigo");}
	public String getMobilicidadeAccessToken() {return text(identity("mobilicidade"), "token");}

	public String getNeposId() {return text(identity("nepos"), "codigo");}
	/** The Nepos access token sent with every Nepos parking call. */
	public String getToken() {return text(identity("nepos"), "token");}
	/** The Nepos key, also used to encrypt the stored card. */
	public String getNeposRefreshToken() {return text(identity("nepos"), "chave");}

	public Date getNeposAceito() {return date(identity("nepos"), "termo_aceito_em");}
	public Date getNeposRevogado() {return date(identity("nepos"), "termo_revogado_em");}
	public Date getOnyoAceito() {return date(identity("onyo_web"), "termo_aceito_em");}
	public Date getOnyoRevogado() {return date(identity("onyo_web"), "termo_revogado_em");}
	public Date getScardletAceito() {return date(identity("scardlet"), "termo_aceito_em");}
	public Date getScardletRevogado() {return date(identity("scardlet"), "termo_revogado_em");}
	public Date getTagmeAceito() {return date(identity("tagme"), "termo_aceito_em");}
	public Date getTagmeRevogado() {return date(identity("tagme"), "termo_revogado_em");}

	/** Nepos data sharing is on while its terms were accepted after they were last revoked. */
	public boolean isCompartilhamentoAtivo() {
		return getNeposAceito().after(getNeposRevogado());
	}

	// Loyalty programme: the "fidelidade" object sent by /fidelidade/saldo.json and
	// /fidelidade/extrato.json.

	public String getPlano() {return optText(loyalty(), "plano");}
	public String getTitular() {return optText(loyalty(), "titular");}
	public String getValidade() {return optText(loyalty(), "validade");}
	public String getDataExpiracao() {return optText(loyalty(), "data_expiracao");}
	/** The day (dd/MM/yyyy) the balance refers to; null when none was sent. */
	public String getDataAtualizacao() {return optText(loyalty(), "data_atualizacao");}
	public Double getSaldo() {return number(loyalty(), "saldo");}
	public Double getSaldoExpirar() {return number(loyalty(), "saldo_expirar");}

	/** The statement lines, or null when the client has none. */
	public ArrayList<ExtratoFidelidadeItem> getExtrato() {
		JSONObject loyalty = loyalty();
		if (loyalty == null || loyalty.isNull("extrato")) return null;
		JSONArray lines = loyalty.optJSONArray("extrato");
		if (lines == null) return null;
		ArrayList<ExtratoFidelidadeItem> items = new ArrayList<ExtratoFidelidadeItem>();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.optJSONObject(i);
			if (line != null) items.add(new ExtratoFidelidadeItem(line));
		}
		return items;
	}

	private JSONObject identity(String partner) {
		return json.optJSONObject("identidade_" + partner);
	}

	private JSONObject loyalty() {
		return json.optJSONObject("fidelidade");
	}

	static String text(JSONObject object, String key) {
		if (object == null || object.isNull(key)) return "";
		return object.optString(key, "");
	}

	static String optText(JSONObject object, String key) {
		if (object == null || object.isNull(key)) return null;
		return object.optString(key, null);
	}

	static Double number(JSONObject object, String key) {
		if (object == null || object.isNull(key)) return null;
		double value = object.optDouble(key);
		return Double.isNaN(value) ? null : value;
	}

	/** A date sent as ISO 8601 or yyyy-MM-dd; the epoch when there is none. */
	static Date date(JSONObject object, String key) {
		Date date = parseDate(text(object, key));
		return date == null ? new Date(0) : date;
	}

	static Date parseDate(String value) {
		if (value == null || value.isEmpty()) return null;
		String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
				"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"};
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(value);
			} catch (ParseException ignored) {
			}
		}
		return null;
	}
}
