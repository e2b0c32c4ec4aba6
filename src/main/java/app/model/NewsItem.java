package app.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

import org.json.JSONObject;

/** A news item of the mall's RSS feed (/noticias.xml). */
public class NewsItem extends Modelo {

	public String titulo;
	public String imagemUrl;
	/** Short text (RSS description). */
	public String resumo;
	/** Full HTML body (content:encoded). */
	public String corpo;
	public Date data;
	public String url;

	public NewsItem() {
	}

	/** A news item sent as JSON ("noticia" of the home highlights); imagem is an absolute url. */
	public NewsItem(JSONObject json) {
		titulo = str(json, "titulo");
		imagemUrl = str(json, "imagem");
		resumo = str(json, "resumo");
		corpo = str(json, "corpo");
		data = date(json, "data");
		url = str(json, "url");
	}

	/** The publication date in the device's date format. */
	public String formatarData(Context context) {
		if (data == null) return "";
		return DateFormat.getDateFormat(context).format(data);
	}
}
