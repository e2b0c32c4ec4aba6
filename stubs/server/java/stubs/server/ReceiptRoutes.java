/*
 * Replacement backend, part of MallServer: the purchase receipts each account sends to the loyalty
 * programme (the mall's "recibos"). Not the real backend, nor the tax authority (Sefaz).
 *
 * data "recibos" (data/receipt.json): {accountId: [receipt, ...]} oldest first; each receipt keeps
 * "id", "status" (aprovado | reprovado | em_analise), "valor" (reais), "pontos", "data" (when sent)
 * and the fields app.model.Note reads. Loyalty reads the points of the approved ones.
 *
 * A receipt sent by the text of its NFC-e QR code (form "recibo[url_nfe]") is evaluated at once:
 * the 44-digit access key in the url (p=<key>|...) must be well formed (model 65, check digit),
 * and not sent before; the issuer's CNPJ inside the key must be a store of the mall (data
 * "recibo_lojas": cnpj -> store name) and the key must be on the tax authority's record (data
 * "recibo_nfce", the stand-in for the Sefaz query: key -> valor, emitida_em). Approved receipts
 * earn floor(valor * "recibo_pontos_por_real") points. A photo (multipart "recibo[imagem]", JPEG)
 * waits for the mall's evaluation ("em_analise"); its bytes are kept in "recibo_imagens" by id.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ReceiptRoutes {

    /** The access key at the start of the QR code's "p" parameter. */
    private static final Pattern CHAVE = Pattern.compile("[?&]p=(\\d{44})(?!\\d)");
    private static final ZoneOffset BRASILIA = ZoneOffset.ofHours(-3);

    private ReceiptRoutes() {
    }

    static void register(MallServer s) {
        s.route("GET", "/fidelidade/recibos\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada.");
            JSONArray meus = recibos(s, req.account.getString("id"));
            JSONArray lista = new JSONArray();
            for (int i = meus.length() - 1; i >= 0; i--) {
                JSONObject recibo = new JSONObject(meus.getJSONObject(i).toString());
                recibo.put("valor", recibo.getDouble("valor") > 0 ? String.format(new Locale("pt", "BR"), "%.2f", recibo.getDouble("valor")) : "");
                lista.put(new JSONObject().put("recibo", recibo));
            }
            return MallServer.json(200, lista);
        });

        s.route("POST", "/fidelidade/recibos\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada.");
            JSONArray meus = recibos(s, req.account.getString("id"));
            String agora = OffsetDateTime.now(BRASILIA).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            JSONObject recibo = new JSONObject().put("id", proximoId(s)).put("data", agora).put("enviado_em", agora)
                    .put("valor", 0).put("pontos", 0).put("aprovada", false).put("motivo_reprovacao", "")
                    .put("url_nfe", "").put("chave_acesso", "").put("loja", "").put("data_compra", "")
                    .put("hora_compra", "").put("numero_nota", "").put("imagem", "");

            String contentType = req.header("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                PromoRoutes.Parte imagem = PromoRoutes.multipart(contentType, req.raw).get("recibo[imagem]");
                if (imagem == null || imagem.dados.length == 0) return MallServer.errors(400, "Envie a foto da nota.");
                if (!"image/jpeg".equalsIgnoreCase(imagem.tipo)) return MallServer.errors(400, "A foto da nota deve ser uma imagem JPEG.");
                s.data.getJSONObject("recibo_imagens").put(recibo.getString("id"), Base64.getEncoder().encodeToString(imagem.dados));
                recibo.put("status", "em_analise").put("avaliada_em", JSONObject.NULL)
                        .put("imagem", "/fidelidade/recibos/" + recibo.getLong("id") + "/imagem.jpg");
            } else {
                String url = req.param("recibo[url_nfe]") == null ? "" : req.param("recibo[url_nfe]").trim();
                Matcher m = CHAVE.matcher(url);
                if (!url.startsWith("http") || !m.find() || !chaveValida(m.group(1))) {
                    return MallServer.errors(400, "Este QR code não é de uma NFC-e válida.");
                }
                String chave = m.group(1);
                if (enviada(s, chave)) return MallServer.errors(400, "Esta nota fiscal já foi enviada.");
                String loja = s.data.getJSONObject("recibo_lojas").optString(chave.substring(6, 20), null);
                JSONObject nfce = s.data.getJSONObject("recibo_nfce").optJSONObject(chave);
                recibo.put("url_nfe", url).put("chave_acesso", chave).put("avaliada_em", agora)
                        .put("numero_nota", String.valueOf(Long.parseLong(chave.substring(25, 34))));
                if (loja == null) {
                    reprovar(recibo, "Nota de loja que não é do shopping");
                } else if (nfce == null) {
                    reprovar(recibo.put("loja", loja), "Nota não encontrada na Sefaz");
                } else {
                    double valor = nfce.getDouble("valor");
                    OffsetDateTime emitida = OffsetDateTime.parse(nfce.getString("emitida_em"));
                    recibo.put("status", "aprovado").put("aprovada", true).put("loja", loja).put("valor", valor)
                            .put("pontos", (long) Math.floor(valor * s.data.getDouble("recibo_pontos_por_real")))
                            .put("data_compra", emitida.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                            .put("hora_compra", emitida.format(DateTimeFormatter.ofPattern("HH:mm")));
                }
            }
            meus.put(recibo);
            return MallServer.json(201, new JSONObject().put("recibo", recibo));
        });

        s.route("GET", "/fidelidade/recibos/(\\d+)/imagem\\.jpg", req -> {
            String jpeg = s.data.getJSONObject("recibo_imagens").optString(req.match.group(1), null);
            if (jpeg == null) return MallServer.errors(404, "Imagem não encontrada.");
            MallServer.Res res = new MallServer.Res(200, "").type("image/jpeg");
            res.body = Base64.getDecoder().decode(jpeg);
            return res;
        });
    }

    /** The receipts of the account, oldest first. */
    private static JSONArray recibos(MallServer s, String conta) throws JSONException {
        JSONObject todos = s.data.getJSONObject("recibos");
        if (!todos.has(conta)) todos.put(conta, new JSONArray());
        return todos.getJSONArray(conta);
    }

    private static void reprovar(JSONObject recibo, String motivo) throws JSONException {
        recibo.put("status", "reprovado").put("motivo_reprovacao", motivo);
    }

    /** Whether any account already sent this access key. */
    private static boolean enviada(MallServer s, String chave) throws JSONException {
        JSONObject todos = s.data.getJSONObject("recibos");
        for (Iterator<String> contas = todos.keys(); contas.hasNext(); ) {
            JSONArray lista = todos.getJSONArray(contas.next());
            for (int i = 0; i < lista.length(); i++) {
                if (chave.equals(lista.getJSONObject(i).optString("chave_acesso"))) return true;
            }
        }
        return false;
    }

    /** An NFC-e access key: model 65 (digits 21-22) and the modulo-11 check digit (weights 2..9 from the right). */
    static boolean chaveValida(String chave) {
        if (!chave.substring(20, 22).equals("65")) return false;
        int soma = 0;
        int peso = 2;
        for (int i = 42; i >= 0; i--) {
            soma += (chave.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int digito = 11 - soma % 11;
        return (digito >= 10 ? 0 : digito) == chave.charAt(43) - '0';
    }

    private static long proximoId(MallServer s) throws JSONException {
        long maior = 7000;
        JSONObject todos = s.data.getJSONObject("recibos");
        for (Iterator<String> contas = todos.keys(); contas.hasNext(); ) {
            JSONArray lista = todos.getJSONArray(contas.next());
            for (int i = 0; i < lista.length(); i++) maior = Math.max(maior, lista.getJSONObject(i).getLong("id"));
        }
        return maior + 1;
    }
}
