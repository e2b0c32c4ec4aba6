package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app configuration of /api/v1/conf/gerais.json, kept in the preferences
 * "configuracao_app" (key "config_app_objeto", with the password hints beside it). The version
 * rules are in its "android" object: versao_obrigatoria / mensagem_obrigatoria (older versions
 * must update), versao_recomendada / mensagem_recomendada (older versions are asked to) and
 * url_loja (where to update).
 */
public class VersionResponse {

	public static final String PREFS = "configuracao_app";

	public static VersionResponse instance;

	public SharedPreferences preferences;

	/** The last configuration received (empty before the first one). */
	public JSONObject config;

	public VersionResponse(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			config = new JSONObject(preferences.getString("config_app_objeto", "{}"));
		} catch (JSONException e) {
			config = new JSONObject();
		}
	}

	private String android(String key) {
		JSONObject android = config.optJSONObject("android");
		if (android == null || android.isNull(key)) return "";
		return android.optString(key, "");
	}

	public String getMandatoryVersion() {return android("versao_obrigatoria");}
	public String getMandatoryMessage() {return android("mensagem_obrigatoria");}
	public String getRecommendedVersion() {return android("versao_recomendada");}
	public String getRecommendedMessage() {return android("mensagem_recomendada");}
	public String getUrl() {return android("url_loja");}
}
