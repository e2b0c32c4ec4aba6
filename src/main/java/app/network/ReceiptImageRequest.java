/*
 * Uploads a receipt photo as multipart/form-data in an uncached POST, with a single part named
 * "recibo[imagem]" that holds the bitmap as JPEG. getHeaders announces the boundary and writeBody
 * writes the parts with that same boundary, so the two must stay in step. A 400 reply becomes a
 * -400 error with the server's messages; success yields null.
 */
package app.network;

import android.graphics.Bitmap;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptImageRequest extends BaseRequest {
	/**
	 * Shared by the Content-Type header and the body delimiters; it must not appear inside the
	 * part content.
	 */
	public String boundary = "1346679i7d159c1302d0y0";
	public Bitmap image;
	
	public ReceiptImageRequest(ConnectionListener listener, Bitmap image,
			String cookie) {
		super(listener, cookie);
		this.image = image;
	}

	@Override
	public final String getMethod() {
		return "POST";
	}

	@Override
	public final HttpEntity getEntity() {
		HttpEntity entity = null;
		
		return entity;
	}

	@Override
	public final Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		
		headers.put("Content-Type","multipart/form-data;boundary=" + boundary);
		return headers;
	}
	
	@Override
	public final String getPath() {
		
		
		String path = "/fidelidade/recibos.json";
		
		return path;
	}
	
	@Override
	public final Object parseResponse(String response) throws JSONException,
			ErroConexaoException {
		Object object = null;
		
		return object;
	}
	
	@Override
	public final boolean useCache() {
		return false;
	}
	
	@Override
	public final void checkStatus(int status, String response) throws Exception {
		
		if (status == HttpStatus.SC_BAD_REQUEST) {
			// Stays empty when "errors" is absent or null, so the error carries an empty message;
			// a body that is not JSON throws JSONException instead.
			String msgError = "";
			
			JSONObject jResponse = new JSONObject(response);
			
			if(!jResponse.isNull("errors")){
				
				JSONArray errors = jResponse.getJSONArray("errors");
				// Messages are joined by newlines, e.g. ["a","b"] gives "a\nb".
				for(int i = 0; i < errors.length();i++){
					if(!msgError.isEmpty()){
						msgError += "\n";
					}
					msgError += errors.getString(i);
				}
			}
			throw new ErroConexaoException(-400, msgError);
		}else{
			super.checkStatus(status, response);
		}
	}
	
	@Override
	public final void writeBody(OutputStream output) throws IOException {
		
		
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"),
				true);
		
		
		writer.append("--").append(boundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"recibo[imagem]\"; filename=\"imagem\"").append("\r\n");
		writer.append("Content-Type: image/jpeg").append("\r\n");
		writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		// The writer is flushed before compress writes straight to output, so the part headers
		// reach the stream ahead of the image bytes.
		writer.append("\r\n").flush();
		
		// Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
		image.compress(Bitmap.CompressFormat.JPEG, 100, output);
		
		writer.append("\r\n").flush();
		// The closing delimiter is the boundary followed by two dashes.
		writer.append("\r\n--" + boundary + "--" + "\r\n");
		
		
		// Both the writer and the output stream are closed here, so nothing more can be written to
		// output afterwards.
		writer.close();
		output.close();
		
		
	}

}
