/*
 * Replacement for the WPS parking payment gateway, part of MallServer, under /wps/ (the gateway url
 * the host app gives the parking framework in its MBGaragemWPS). It lets the app's WPS jobs run on
 * this machine; no card is charged and no Pix is really issued. Its data (wps.json): garages with
 * their gateway password (the app sends apiKey = lower-case hex MD5 of it) and tariff, tickets by
 * number with their entry time, promotions (a simple discount, or a "cupom fiscal" one earned by
 * scanning purchase receipts worth valorAlvo), the app's parking coupons (idCupom -> the WPS
 * discount it gives, single use), the purchase receipts the gateway recognises, the Pix
 * transactions issued and the receipts of the payments made.
 *
 * The app's calls (JSON; errors {"mensagem": ...}):
 *   GET  /wps/2/promocoes?apiKey&idGaragem&numeroTicket&tiposPromocao=A,B
 *   POST /wps/2/tickets/consulta {apiKey,idGaragem,codigoCliente,numeroTicket,placa,idPromocao?,itens:[{codigo}]}
 *   POST /wps/2/pagamentos {apiKey,idGaragem,codigoCliente,numeroTicket,placa,idPromocao?,idCupom?,valor,tipo PIX|CARTAO,cartao?}
 *   GET  /wps/2/pix/status?apiKey&idGaragem&codigoCliente&idTransacao (empty: all the client's)
 *   GET  /wps/2/extrato?apiKey&idGaragem&codigoCliente
 * The stand-in's own calls (what the bank and the payer would do; a test or a tried run makes them):
 *   POST /wps/2/pix/{idTransacao}/pagar      the Pix is paid: PAID_AND_SYNC, receipt kept
 *   POST /wps/2/pix/{idTransacao}/cancelar   the Pix is cancelled: CANCELLED
 *   GET  /wps/nfse/{codigoVerificacao}       the service invoice a receipt links to (HTML)
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Answers the parking app's WPS calls from JSON lists in MallServer.data (garages, tickets,
 * promotions, coupons, purchase receipts, Pix, payment receipts) rather than from a payment
 * gateway. Each app call first finds the garage by apiKey and idGaragem, then the ticket, and
 * estado recomputes what is due from the tariff and the clock. A consult with a CUPOM_FISCAL
 * promotion stores the qualifying receipts on the ticket, and a later payment with that promotion
 * is refused unless they were stored. A card payment settles the ticket at once through quitar,
 * while a Pix stays PENDING until this server's own pagar route settles it, its cancelar route
 * cancels it, or a read finds it past its due time.
 */
final class WpsRoutes {

    static final String PENDENTE = "PENDING";
    static final String CANCELADO = "CANCELLED";
    static final String PAGO = "PAID_AND_SYNC";

    private WpsRoutes() {
    }

    static void register(MallServer s) {
        s.route("GET", "/wps/2/promocoes", req -> promocoes(s, req));
        s.route("POST", "/wps/2/tickets/consulta", req -> consultar(s, req));
        s.route("POST", "/wps/2/pagamentos", req -> pagar(s, req));
        s.route("GET", "/wps/2/pix/status", req -> statusPix(s, req));
        s.route("GET", "/wps/2/extrato", req -> extrato(s, req));
        s.route("POST", "/wps/2/pix/([^/]+)/pagar", req -> marcarPix(s, req.match.group(1), PAGO, req));
        s.route("POST", "/wps/2/pix/([^/]+)/cancelar", req -> marcarPix(s, req.match.group(1), CANCELADO, req));
        s.route("GET", "/wps/nfse/([^/]+)", req -> nfse(s, req.match.group(1)));
    }

    // ---- the app's calls

    private static MallServer.Res promocoes(MallServer s, MallServer.Req req) throws Exception {
        JSONObject garagem = garagem(s, req);
        if (garagem == null) return erro(401, "Chave de acesso inválida para a garagem.");
        String numero = req.param("numeroTicket");
        if (numero != null && ticket(s, garagem, numero) == null) return erro(404, "Ticket não encontrado.");
        Set<String> tipos = new HashSet<>();
        String pedidos = req.param("tiposPromocao");
        if (pedidos != null) {
            for (String tipo : pedidos.split(",")) if (!tipo.trim().isEmpty()) tipos.add(tipo.trim().toUpperCase(Locale.ROOT));
        }
        JSONArray lista = new JSONArray();
        JSONArray todas = s.list("wps_promocoes");
        for (int i = 0; i < todas.length(); i++) {
            JSONObject promo = todas.getJSONObject(i);
            if (promo.getInt("idGaragem") != garagem.getInt("idGaragem")) continue;
            if (promo.optBoolean("somenteCupom")) continue;
            if (expirada(promo)) continue;
            if (!tipos.isEmpty() && !tipos.contains(promo.getString("tipo"))) continue;
            lista.put(publica(promo));
        }
        return MallServer.json(200, lista);
    }

    private static MallServer.Res consultar(MallServer s, MallServer.Req req) throws Exception {
        JSONObject corpo = req.json();
        if (corpo == null) return erro(400, "Requisição inválida.");
        JSONObject garagem = garagem(s, corpo.optString("apiKey"), corpo.optInt("idGaragem"));
        if (garagem == null) return erro(401, "Chave de acesso inválida para a garagem.");
        JSONObject ticket = ticket(s, garagem, corpo.optString("numeroTicket"));
        if (ticket == null) return erro(404, "Ticket não encontrado.");

        JSONObject estado = estado(s, garagem, ticket);
        estado.put("placa", corpo.isNull("placa") ? JSONObject.NULL : corpo.optString("placa"));
        if (!corpo.has("idPromocao") || corpo.isNull("idPromocao") || corpo.optInt("idPromocao") == 0) {
            return MallServer.json(200, estado);
        }
        JSONObject promo = promocao(s, garagem, corpo.optInt("idPromocao"));
        if (promo == null) return erro(422, "Desconto não disponível para esta garagem.");
        if (expirada(promo)) return erro(422, "O desconto \"" + promo.getString("titulo") + "\" não está mais válido.");
        int devido = estado.getInt("valorTotal");

        if ("CUPOM_FISCAL".equals(promo.getString("tipo"))) {
            // each receipt read, in order: recognised, not used by another ticket, not read twice
            JSONArray lidos = corpo.optJSONArray("itens");
            JSONArray itens = new JSONArray();
            List<String> validos = new ArrayList<>();
            double soma = 0;
            for (int i = 0; lidos != null && i < lidos.length(); i++) {
                String codigo = lidos.getJSONObject(i).optString("codigo", "").trim();
                JSONObject item = new JSONObject().put("codigo", codigo).put("valido", false).put("valor", 0);
                JSONObject nota = cupomFiscal(s, codigo);
                if (nota == null) {
                    item.put("mensagem", "Cupom fiscal não reconhecido. Leia o QR Code impresso no cupom fiscal da loja.");
                } else {
                    item.put("valor", nota.getDouble("valor"));
                    String usadoEm = nota.optString("usadoEm", "");
                    if (!usadoEm.isEmpty() && !usadoEm.equals(ticket.getString("numeroTicket"))) {
                        item.put("mensagem", "Este cupom fiscal já foi utilizado em outro ticket.");
                    } else if (validos.contains(codigo)) {
                        item.put("mensagem", "Este cupom fiscal já foi lido para este ticket.");
                    } else {
                        item.put("valido", true).put("mensagem", nota.optString("loja", ""));
                        validos.add(codigo);
                        soma += nota.getDouble("valor");
                    }
                }
                itens.put(item);
            }
            double alvo = promo.getDouble("valorAlvo");
            boolean atingido = soma + 0.0001 >= alvo;
            int desconto = atingido ? desconto(promo, devido) : 0;
            estado.put("itens", itens);
            estado.put("contador", validos.size());
            estado.put("descontoAtivavel", atingido && desconto > 0);
            estado.put("valorDesconto", desconto);
            estado.put("quantidadeDescontos", desconto > 0 ? 1 : 0);
            estado.put("observacao", atingido
                    ? "Compras somadas: " + reais(soma) + ". Desconto liberado."
                    : "Compras somadas: " + reais(soma) + " de " + reais(alvo) + ". Faltam " + reais(alvo - soma) + ".");
            // the gateway keeps the receipts that earned the discount, to settle them on payment
            JSONObject liberados = ticket.optJSONObject("descontosLiberados");
            if (liberados == null) ticket.put("descontosLiberados", liberados = new JSONObject());
            if (atingido) liberados.put(String.valueOf(promo.getInt("id")), new JSONArray(validos));
            else liberados.remove(String.valueOf(promo.getInt("id")));
        } else {
            int desconto = desconto(promo, devido);
            estado.put("descontoAtivavel", desconto > 0);
            estado.put("valorDesconto", desconto);
            estado.put("quantidadeDescontos", desconto > 0 ? 1 : 0);
            if (desconto == 0) estado.put("observacao", "Não há valor a pagar neste ticket para aplicar o desconto.");
        }
        return MallServer.json(200, estado);
    }

    private static MallServer.Res pagar(MallServer s, MallServer.Req req) throws Exception {
        JSONObject corpo = req.json();
        if (corpo == null) return erro(400, "Requisição inválida.");
        JSONObject garagem = garagem(s, corpo.optString("apiKey"), corpo.optInt("idGaragem"));
        if (garagem == null) return erro(401, "Chave de acesso inválida para a garagem.");
        JSONObject ticket = ticket(s, garagem, corpo.optString("numeroTicket"));
        if (ticket == null) return erro(404, "Ticket não encontrado.");
        String cliente = corpo.optString("codigoCliente", "");
        if (cliente.isEmpty()) return erro(422, "Cliente não informado.");
        String tipo = corpo.optString("tipo");
        if (!"PIX".equals(tipo) && !"CARTAO".equals(tipo)) return erro(422, "Forma de pagamento não aceita.");
        if (ticket.optBoolean("quitado")) return erro(422, "Este ticket já foi pago.");
        if (pixPendente(s, ticket) != null) {
            return erro(422, "Já existe um pagamento Pix pendente para este ticket.");
        }

        JSONObject estado = estado(s, garagem, ticket);
        int devido = estado.getInt("valorTotal");
        int desconto = 0;
        JSONObject promo = null;
        if (!corpo.isNull("idPromocao") && corpo.optInt("idPromocao") != 0) {
            promo = promocao(s, garagem, corpo.optInt("idPromocao"));
            if (promo == null || expirada(promo)) return erro(422, "O desconto escolhido não está disponível.");
            if ("CUPOM_FISCAL".equals(promo.getString("tipo"))) {
                JSONObject liberados = ticket.optJSONObject("descontosLiberados");
                if (liberados == null || !liberados.has(String.valueOf(promo.getInt("id")))) {
                    return erro(422, "O desconto por cupom fiscal não foi liberado para este ticket.");
                }
            }
            desconto = desconto(promo, devido);
        }
        JSONObject cupom = null;
        if (!corpo.isNull("idCupom") && !corpo.optString("idCupom").isEmpty()) {
            cupom = cupom(s, corpo.optString("idCupom"));
            if (cupom == null || cupom.optBoolean("usado")) return erro(422, "Cupom de estacionamento inválido ou já utilizado.");
            if (promo == null || cupom.getInt("idDescontoWps") != promo.getInt("id")) {
                return erro(422, "O cupom de estacionamento não corresponde ao desconto aplicado.");
            }
        }
        int valor = devido - desconto;
        if (corpo.optInt("valor", -1) != valor) {
            return erro(422, "O valor do ticket mudou para " + reais(valor / 100.0) + ". Consulte o ticket novamente.");
        }

        JSONObject pagamento = new JSONObject()
                .put("numeroTicket", ticket.getString("numeroTicket"))
                .put("idGaragem", garagem.getInt("idGaragem"))
                .put("codigoCliente", cliente)
                .put("placa", corpo.isNull("placa") ? JSONObject.NULL : corpo.optString("placa"))
                .put("idPromocao", promo != null ? promo.getInt("id") : 0)
                .put("idCupom", cupom != null ? cupom.getString("idCupom") : JSONObject.NULL)
                .put("valor", valor)
                .put("valorDesconto", desconto);

        if ("PIX".equals(tipo)) {
            if (valor <= 0) return erro(422, "Não há valor a pagar neste ticket.");
            // No Pix is registered with any bank here: the transaction exists only in wps_pix, and
            // only the /pagar route of this class moves it to PAID_AND_SYNC, so a run that never
            // calls that route sees the Pix stay PENDING until it expires.
            long agora = System.currentTimeMillis();
            long vencimento = agora + garagem.getInt("pixValidadeMinutos") * 60_000L;
            String id = "PIX" + proximo(s, "pix");
            pagamento.put("idTransacao", id)
                    .put("codigoPix", codigoPix(garagem, id, valor))
                    .put("status", PENDENTE)
                    .put("criadoEm", agora)
                    .put("vencimento", vencimento)
                    // paid before it expires, the car may leave until the end of the exit time after it
                    .put("saidaAte", vencimento + garagem.getInt("saidaMinutos") * 60_000L);
            s.list("wps_pix").put(pagamento);
            return MallServer.json(201, new JSONObject()
                    .put("idTransacao", id)
                    .put("codigoPix", pagamento.getString("codigoPix"))
                    .put("dataVencimento", data(vencimento))
                    .put("saidaAte", data(pagamento.getLong("saidaAte")))
                    .put("status", PENDENTE)
                    .put("valor", valor));
        }

        JSONObject cartao = corpo.optJSONObject("cartao");
        // No card network is asked to authorise the payment: recusaCartao checks only the number's
        // format and Luhn digit, the holder, the expiry and the security code, and an operator
        // refusal happens only for numbers listed in wps_cartoes_recusados.
        String recusa = recusaCartao(s, cartao);
        if (recusa != null) return erro(422, recusa);
        String documento = cartao.optString("documento", "");
        pagamento.put("idTransacao", "CRT" + proximo(s, "cartao"))
                .put("documento", documento)
                .put("cartaoFinal", cartao.getString("numero").substring(cartao.getString("numero").length() - 4));
        long agora = System.currentTimeMillis();
        JSONObject recibo = quitar(s, req, garagem, ticket, pagamento, agora);
        // paid by card, the car may leave until the end of the exit time after the payment
        return MallServer.json(201, recibo.put("saidaAte", data(agora + garagem.getInt("saidaMinutos") * 60_000L)));
    }

    private static MallServer.Res statusPix(MallServer s, MallServer.Req req) throws Exception {
        JSONObject garagem = garagem(s, req);
        if (garagem == null) return erro(401, "Chave de acesso inválida para a garagem.");
        String cliente = req.param("codigoCliente");
        String id = req.param("idTransacao");
        JSONArray lista = new JSONArray();
        JSONArray todos = s.list("wps_pix");
        for (int i = todos.length() - 1; i >= 0; i--) {
            JSONObject pix = todos.getJSONObject(i);
            if (pix.getInt("idGaragem") != garagem.getInt("idGaragem")) continue;
            if (id != null && !id.isEmpty()) {
                if (!id.equals(pix.getString("idTransacao"))) continue;
            } else if (cliente == null || !cliente.equals(pix.getString("codigoCliente"))) {
                continue;
            }
            vencer(pix);
            lista.put(statusItem(s, pix));
        }
        if (id != null && !id.isEmpty() && lista.length() == 0) return erro(404, "Transação Pix não encontrada.");
        return MallServer.json(200, lista);
    }

    private static MallServer.Res extrato(MallServer s, MallServer.Req req) throws Exception {
        JSONObject garagem = garagem(s, req);
        if (garagem == null) return erro(401, "Chave de acesso inválida para a garagem.");
        String cliente = req.param("codigoCliente");
        JSONArray lista = new JSONArray();
        JSONArray recibos = s.list("wps_recibos");
        for (int i = recibos.length() - 1; i >= 0; i--) {
            JSONObject recibo = recibos.getJSONObject(i);
            if (recibo.getInt("idGaragem") == garagem.getInt("idGaragem") && recibo.getString("codigoCliente").equals(cliente)) {
                lista.put(publicoRecibo(recibo));
            }
        }
        return MallServer.json(200, lista);
    }

    // ---- the stand-in's own calls

    /** The payer's bank paid the Pix (PAID_AND_SYNC: receipt kept, ticket settled), or it was cancelled. */
    private static MallServer.Res marcarPix(MallServer s, String id, String status, MallServer.Req req) throws Exception {
        JSONObject pix = null;
        JSONArray todos = s.list("wps_pix");
        for (int i = 0; i < todos.length(); i++) {
            if (id.equals(todos.getJSONObject(i).getString("idTransacao"))) pix = todos.getJSONObject(i);
        }
        if (pix == null) return erro(404, "Transação Pix não encontrada.");
        vencer(pix);
        if (!PENDENTE.equals(pix.getString("status"))) {
            return erro(409, "A transação Pix está " + pix.getString("status") + ".");
        }
        if (CANCELADO.equals(status)) {
            pix.put("status", CANCELADO);
        } else {
            JSONObject garagem = garagemPorId(s, pix.getInt("idGaragem"));
            JSONObject ticket = ticket(s, garagem, pix.getString("numeroTicket"));
            pix.put("status", PAGO);
            quitar(s, req, garagem, ticket, pix, System.currentTimeMillis());
        }
        return MallServer.json(200, statusItem(s, pix));
    }

    private static MallServer.Res nfse(MallServer s, String codigo) throws Exception {
        JSONArray recibos = s.list("wps_recibos");
        for (int i = 0; i < recibos.length(); i++) {
            JSONObject recibo = recibos.getJSONObject(i);
            if (!codigo.equals(recibo.getString("codigoVerificacao"))) continue;
            JSONObject garagem = garagemPorId(s, recibo.getInt("idGaragem"));
            String html = "<html><head><meta charset=\"utf-8\"><title>NFS-e " + recibo.getString("numeroNfse") + "</title></head><body>"
                    + "<h1>Nota Fiscal de Serviços Eletrônica</h1>"
                    + "<p>Número: " + recibo.getString("numeroNfse") + "<br>Código de verificação: " + codigo + "<br>RPS: " + recibo.getString("numeroRps") + "</p>"
                    + "<p>Prestador: " + garagem.getString("nome") + " (CNPJ " + garagem.getString("cnpj") + ") - " + garagem.optString("municipio") + "</p>"
                    + "<p>Serviço: estacionamento, ticket " + recibo.getString("numeroTicket") + "<br>Valor: " + reais(recibo.getDouble("valorPago")) + "</p>"
                    + "</body></html>";
            return new MallServer.Res(200, html).type("text/html; charset=utf-8");
        }
        return erro(404, "Nota fiscal não encontrada.");
    }

    // ---- rules

    /** The ticket as the gateway computes it now (cents): the stay's amount, what was paid, what is due. */
    static JSONObject estado(MallServer s, JSONObject garagem, JSONObject ticket) throws Exception {
        long entrada = entrada(ticket);
        int valorTicket = tarifa(garagem, entrada, ticket.optBoolean("quitado") ? ticket.getLong("quitadoEm") : System.currentTimeMillis());
        int pago = ticket.optInt("valorPago");
        int descontado = ticket.optInt("valorDescontado");
        int devido = ticket.optBoolean("quitado") ? 0 : Math.max(0, valorTicket - pago - descontado);
        return new JSONObject()
                .put("codigo", ticket.getString("numeroTicket"))
                .put("idGaragem", garagem.getInt("idGaragem"))
                .put("dataEntrada", data(entrada))
                .put("valorTicket", valorTicket)
                .put("valorOriginal", valorTicket)
                .put("valorPago", pago)
                .put("valorTotal", devido)
                .put("valorDesconto", 0)
                .put("quantidadeDescontos", 0)
                .put("contador", 0)
                .put("descontoAtivavel", false)
                .put("observacao", ticket.optBoolean("quitado") ? "Ticket pago." : JSONObject.NULL)
                .put("itens", new JSONArray());
    }

    /** First hour, then each started hour; nothing within the tolerance. */
    static int tarifa(JSONObject garagem, long entrada, long ate) throws JSONException {
        JSONObject tarifa = garagem.getJSONObject("tarifa");
        long minutos = Math.max(0, (ate - entrada) / 60_000L);
        if (minutos <= tarifa.getInt("toleranciaMinutos")) return 0;
        long horasAdicionais = minutos <= 60 ? 0 : (minutos - 60 + 59) / 60;
        return (int) (tarifa.getInt("primeiraHora") + horasAdicionais * tarifa.getInt("horaAdicional"));
    }

    /** The promotion's discount on the amount due (cents), never more than it. */
    static int desconto(JSONObject promo, int devido) throws JSONException {
        JSONObject regra = promo.getJSONObject("desconto");
        int valor = "PERCENTUAL".equals(regra.getString("tipo"))
                ? (int) Math.round(devido * regra.getDouble("valor") / 100.0)
                : regra.getInt("valor");
        return Math.max(0, Math.min(devido, valor));
    }

    /** Settles the ticket with this payment and keeps its receipt; answers the receipt as the app reads it. */
    private static JSONObject quitar(MallServer s, MallServer.Req req, JSONObject garagem, JSONObject ticket, JSONObject pagamento,
                                     long quando) throws Exception {
        int valor = pagamento.getInt("valor");
        int desconto = pagamento.getInt("valorDesconto");
        ticket.put("valorPago", ticket.optInt("valorPago") + valor);
        ticket.put("valorDescontado", ticket.optInt("valorDescontado") + desconto);
        ticket.put("quitado", true).put("quitadoEm", quando);
        // receipts and coupon spent on this ticket
        int idPromocao = pagamento.optInt("idPromocao");
        JSONObject liberados = ticket.optJSONObject("descontosLiberados");
        if (idPromocao != 0 && liberados != null && liberados.has(String.valueOf(idPromocao))) {
            JSONArray notas = liberados.getJSONArray(String.valueOf(idPromocao));
            for (int i = 0; i < notas.length(); i++) {
                JSONObject nota = cupomFiscal(s, notas.getString(i));
                if (nota != null) nota.put("usadoEm", ticket.getString("numeroTicket"));
            }
        }
        if (!pagamento.isNull("idCupom")) {
            JSONObject cupom = cupom(s, pagamento.getString("idCupom"));
            if (cupom != null) cupom.put("usado", true);
        }
        // The RPS, NFS-e, NSU, authorisation and verification codes are all derived here from the
        // receipt counter and String.hashCode, not issued by a city hall or a card acquirer; with
        // n = 1 the RPS is 1001, the NFS-e 20001, the NSU 000400001 and a card's authorisation
        // code 100007.
        int n = proximo(s, "recibo");
        String verificacao = Integer.toHexString(("WPS" + pagamento.getString("idTransacao") + n).hashCode()).toUpperCase(Locale.ROOT);
        String host = req.header("Host");
        JSONObject recibo = new JSONObject()
                .put("idGaragem", garagem.getInt("idGaragem"))
                .put("codigoCliente", pagamento.getString("codigoCliente"))
                .put("numeroTicket", ticket.getString("numeroTicket"))
                .put("codigoItem", pagamento.getString("idTransacao"))
                .put("tipoValor", valor == 0 ? "isento" : "")
                .put("valor", valor)
                .put("valorPago", valor / 100.0)
                .put("valorDesconto", desconto / 100.0)
                .put("dataEntrada", data(entrada(ticket)))
                .put("dataPagamento", data(quando))
                .put("cnpjEstabelecimento", garagem.getString("cnpj"))
                .put("cpfCnpj", pagamento.optString("documento", ""))
                .put("numeroRps", String.valueOf(1000 + n))
                .put("codigoAutorizacao", pagamento.getString("idTransacao").startsWith("CRT") ? String.format("%06d", 100000 + n * 7) : "")
                .put("codigoVerificacao", verificacao)
                .put("numeroNfse", String.valueOf(20000 + n))
                .put("numeroNsu", String.format("%09d", 400000 + n))
                .put("url", "http://" + (host != null ? host : "127.0.0.1:" + MallServer.PORT) + "/wps/nfse/" + verificacao)
                .put("placa", pagamento.opt("placa"))
                .put("idPromocao", idPromocao)
                .put("idCupom", pagamento.opt("idCupom"));
        s.list("wps_recibos").put(recibo);
        pagamento.put("recibo", n);
        return publicoRecibo(recibo);
    }

    /** Why the card is refused, or null: number (13-19 digits, check digit), holder, expiry, security code. */
    private static String recusaCartao(MallServer s, JSONObject cartao) throws Exception {
        if (cartao == null) return "Dados do cartão ausentes.";
        String numero = cartao.optString("numero", "").replaceAll("\\s", "");
        if (!numero.matches("\\d{13,19}") || !luhn(numero)) return "Número de cartão inválido.";
        if (cartao.optString("portador", "").trim().isEmpty()) return "Informe o nome impresso no cartão.";
        String validade = cartao.optString("validade", "");
        if (!validade.matches("(0[1-9]|1[0-2])/\\d{2}")) return "Validade do cartão inválida.";
        int mes = Integer.parseInt(validade.substring(0, 2));
        int ano = 2000 + Integer.parseInt(validade.substring(3));
        java.time.YearMonth hoje = java.time.YearMonth.now();
        if (java.time.YearMonth.of(ano, mes).isBefore(hoje)) return "Cartão vencido.";
        if (!cartao.optString("codigoSeguranca", "").matches("\\d{3,4}")) return "Código de segurança inválido.";
        JSONArray recusados = s.list("wps_cartoes_recusados");
        for (int i = 0; i < recusados.length(); i++) {
            if (numero.equals(recusados.getString(i))) return "Pagamento não autorizado pela operadora do cartão.";
        }
        return null;
    }

    static boolean luhn(String numero) {
        int soma = 0;
        boolean dobra = false;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int d = numero.charAt(i) - '0';
            if (dobra) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            soma += d;
            dobra = !dobra;
        }
        return soma % 10 == 0;
    }

    /** A pending Pix past its due time is cancelled. */
    private static void vencer(JSONObject pix) throws JSONException {
        // Nothing in this class runs on a timer, so expiry is lazy: a pending Pix turns CANCELLED
        // only when statusPix, marcarPix or pixPendente reads it after its vencimento.
        if (PENDENTE.equals(pix.getString("status")) && System.currentTimeMillis() > pix.getLong("vencimento")) {
            pix.put("status", CANCELADO);
        }
    }

    private static JSONObject pixPendente(MallServer s, JSONObject ticket) throws JSONException {
        JSONArray todos = s.list("wps_pix");
        for (int i = 0; i < todos.length(); i++) {
            JSONObject pix = todos.getJSONObject(i);
            if (!pix.getString("numeroTicket").equals(ticket.getString("numeroTicket"))) continue;
            vencer(pix);
            if (PENDENTE.equals(pix.getString("status"))) return pix;
        }
        return null;
    }

    /** A Pix as the status call lists it: the amount in cents, the code, and the receipt once paid. */
    private static JSONObject statusItem(MallServer s, JSONObject pix) throws JSONException {
        JSONObject item = new JSONObject()
                .put("numeroTicket", pix.getString("numeroTicket"))
                .put("codigoItem", pix.getString("idTransacao"))
                .put("descricao", pix.getString("codigoPix"))
                .put("status", pix.getString("status"))
                .put("valor", pix.getInt("valor"))
                .put("dataVencimento", data(pix.getLong("vencimento")));
        if (pix.has("recibo")) {
            JSONArray recibos = s.list("wps_recibos");
            for (int i = 0; i < recibos.length(); i++) {
                JSONObject recibo = recibos.getJSONObject(i);
                if (recibo.getString("codigoItem").equals(pix.getString("idTransacao"))) {
                    JSONObject publico = publicoRecibo(recibo);
                    for (java.util.Iterator<String> chaves = publico.keys(); chaves.hasNext(); ) {
                        String chave = chaves.next();
                        if (!item.has(chave)) item.put(chave, publico.get(chave));
                    }
                }
            }
        }
        return item;
    }

    private static JSONObject publicoRecibo(JSONObject recibo) throws JSONException {
        JSONObject copia = new JSONObject(recibo.toString());
        copia.remove("idGaragem");
        copia.remove("codigoCliente");
        copia.remove("placa");
        copia.remove("idPromocao");
        copia.remove("idCupom");
        return copia;
    }

    private static JSONObject publica(JSONObject promo) throws JSONException {
        JSONObject p = new JSONObject()
                .put("id", promo.getInt("id"))
                .put("titulo", promo.getString("titulo"))
                .put("descricao", promo.optString("descricao", ""))
                .put("tipo", promo.getString("tipo"))
                .put("valorAlvo", promo.optDouble("valorAlvo", 0));
        p.put("imagem", promo.has("imagem") ? promo.get("imagem") : JSONObject.NULL);
        p.put("regulamento", promo.has("regulamento") ? promo.get("regulamento") : JSONObject.NULL);
        p.put("dataValidade", promo.has("dataValidade") ? promo.get("dataValidade") : JSONObject.NULL);
        return p;
    }

    /** Pix "copia e cola" text (EMV BR Code layout with the receiver, amount and transaction id). */
    private static String codigoPix(JSONObject garagem, String id, int valor) throws JSONException {
        String chave = "0014br.gov.bcb.pix01" + String.format("%02d", garagem.getString("cnpj").length()) + garagem.getString("cnpj");
        String conta = "26" + String.format("%02d", chave.length()) + chave;
        String quantia = String.format(Locale.US, "%.2f", valor / 100.0);
        String nome = ascii(garagem.getString("nome"));
        if (nome.length() > 25) nome = nome.substring(0, 25);
        String cidade = ascii(garagem.optString("municipio", "SAO PAULO"));
        if (cidade.length() > 15) cidade = cidade.substring(0, 15);
        String txid = "05" + String.format("%02d", id.length()) + id;
        String texto = "000201" + conta + "52040000" + "5303986" + "54" + String.format("%02d", quantia.length()) + quantia
                + "5802BR" + "59" + String.format("%02d", nome.length()) + nome + "60" + String.format("%02d", cidade.length()) + cidade
                + "62" + String.format("%02d", txid.length()) + txid + "6304";
        return texto + crc16(texto);
    }

    private static String ascii(String texto) {
        return java.text.Normalizer.normalize(texto, java.text.Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "").toUpperCase(Locale.ROOT);
    }

    private static String crc16(String texto) {
        int crc = 0xFFFF;
        for (byte b : texto.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return String.format("%04X", crc & 0xFFFF);
    }

    // ---- data

    /** The garage of idGaragem when apiKey is the lower-case MD5 hex of its password; else null. */
    static JSONObject garagem(MallServer s, String apiKey, int idGaragem) throws Exception {
        JSONObject garagem = garagemPorId(s, idGaragem);
        if (garagem == null || apiKey == null || !apiKey.equals(md5(garagem.getString("senha")))) return null;
        return garagem;
    }

    private static JSONObject garagem(MallServer s, MallServer.Req req) throws Exception {
        String id = req.param("idGaragem");
        try {
            return garagem(s, req.param("apiKey"), id == null ? 0 : Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject garagemPorId(MallServer s, int idGaragem) throws JSONException {
        JSONArray garagens = s.list("wps_garagens");
        for (int i = 0; i < garagens.length(); i++) {
            if (garagens.getJSONObject(i).getInt("idGaragem") == idGaragem) return garagens.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject ticket(MallServer s, JSONObject garagem, String numero) throws JSONException {
        if (numero == null) return null;
        JSONArray tickets = s.list("wps_tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.getJSONObject(i);
            if (t.getInt("idGaragem") == garagem.getInt("idGaragem") && numero.trim().equals(t.getString("numeroTicket"))) return t;
        }
        return null;
    }

    /** The entry time, fixed the first time the ticket is read (minutosDesdeEntrada before then). */
    private static long entrada(JSONObject ticket) throws JSONException {
        // The ticket data carries no real entry time: the first read fixes it at now minus
        // minutosDesdeEntrada and stores it, so later reads keep charging from that same moment.
        // With minutosDesdeEntrada 90 and a tolerance under 90, tarifa charges the first hour plus
        // (90 - 60 + 59) / 60 = 1 additional hour.
        if (!ticket.has("entrada")) {
            ticket.put("entrada", System.currentTimeMillis() - ticket.optLong("minutosDesdeEntrada") * 60_000L);
        }
        return ticket.getLong("entrada");
    }

    private static JSONObject promocao(MallServer s, JSONObject garagem, int id) throws JSONException {
        JSONArray todas = s.list("wps_promocoes");
        for (int i = 0; i < todas.length(); i++) {
            JSONObject p = todas.getJSONObject(i);
            if (p.getInt("id") == id && p.getInt("idGaragem") == garagem.getInt("idGaragem")) return p;
        }
        return null;
    }

    private static boolean expirada(JSONObject promo) {
        String validade = promo.optString("dataValidade", "");
        if (validade.isEmpty()) return false;
        try {
            return formato().parse(validade).getTime() < System.currentTimeMillis();
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    private static JSONObject cupom(MallServer s, String idCupom) throws JSONException {
        JSONArray cupons = s.list("wps_cupons");
        for (int i = 0; i < cupons.length(); i++) {
            if (idCupom.equals(cupons.getJSONObject(i).getString("idCupom"))) return cupons.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject cupomFiscal(MallServer s, String codigo) throws JSONException {
        JSONArray notas = s.list("wps_cupons_fiscais");
        for (int i = 0; i < notas.length(); i++) {
            if (notas.getJSONObject(i).getString("codigo").equals(codigo)) return notas.getJSONObject(i);
        }
        return null;
    }

    private static int proximo(MallServer s, String contador) throws JSONException {
        // The sequences live in data under wps_sequencias, one counter per name, each starting at
        // 1, so the first Pix is PIX1, the first card payment CRT1 and the first receipt gets n =
        // 1.
        if (!s.data.has("wps_sequencias")) s.data.put("wps_sequencias", new JSONObject());
        JSONObject seq = s.data.getJSONObject("wps_sequencias");
        int n = seq.optInt(contador) + 1;
        seq.put(contador, n);
        return n;
    }

    // ---- helpers

    private static MallServer.Res erro(int status, String mensagem) throws JSONException {
        return MallServer.json(status, new JSONObject().put("mensagem", mensagem));
    }

    /** Dates as the app parses them: yyyy-MM-dd'T'HH:mm:ss in the local time zone. */
    static String data(long millis) {
        return formato().format(new Date(millis));
    }

    private static SimpleDateFormat formato() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    private static String reais(double valor) {
        return "R$ " + String.format(new Locale("pt", "BR"), "%,.2f", valor);
    }

    static String md5(String texto) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
