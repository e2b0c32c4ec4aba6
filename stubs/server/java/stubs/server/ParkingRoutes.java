/*
 * Replacement backend, part of MallServer: stand-ins for the parking partners the app pays
 * through — Linkc (/linkc/), Nepos (/nepos/), the prepaid parking card service (/estacionamento/)
 * and Parkmonit (/parkmonit/: metrics and the garage lock). They are plain stand-ins that let the
 * app run: they keep the tickets and cards of data/parking.json, answer a ticket query with the
 * amount due at that moment, accept a payment for it and answer its receipt. No card is charged:
 * a card is only checked for form (Luhn digit, expiry, security code).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ParkingRoutes {

    private static final long MINUTO = 60_000L;
    private static final long HORA = 60 * MINUTO;
    private static final long DIA = 24 * HORA;
    private static final long VALIDADE_TOKEN_LINKC = 2 * HORA;

    private static final SecureRandom RANDOM = new SecureRandom();

    private ParkingRoutes() {
    }

    static void register(MallServer s) throws JSONException {
        long agora = System.currentTimeMillis();
        // the data gives each ticket's entry as minutes before the server started
        for (String chave : new String[]{"linkc_permanencias", "nepos_tickets"}) {
            JSONArray tickets = s.list(chave);
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                if (!t.has("entrada")) t.put("entrada", agora - t.optLong("minutos_desde_entrada", 60) * MINUTO);
            }
        }
        linkc(s);
        nepos(s);
        neposApp(s);
        cartaoPrePago(s);
        parkmonit(s);
    }

    // ------------------------------------------------------------------ Linkc

    private static void linkc(MallServer s) {
        // sign-in with the garage's (or the app's) credentials, Basic; answers a Bearer token
        s.route("POST", "/linkc/auth/login", req -> {
            String[] credenciais = basic(req.header("Authorization"));
            if (credenciais == null || !credenciaisLinkc(s, credenciais[0], credenciais[1])) {
                return MallServer.json(401, new JSONObject().put("error", "Usuário ou senha inválidos"));
            }
            String token = aleatorio(24);
            long expira = System.currentTimeMillis() + VALIDADE_TOKEN_LINKC;
            objeto(s, "linkc_sessoes").put(token, expira);
            return MallServer.json(200, new JSONObject().put("token", token)
                    .put("exp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(expira))));
        });

        // the stay of a ticket, with the amount due now
        s.route("GET", "/linkc/permanencias", req -> {
            MallServer.Res negado = autorizarLinkc(s, req);
            if (negado != null) return negado;
            String numero = req.query.get("ticket");
            if (numero == null || numero.trim().isEmpty()) return erroLinkc(400, "Informe o número do ticket");
            JSONObject p = procurar(s.list("linkc_permanencias"), "ticket", numero.trim());
            if (p == null) return erroLinkc(404, "Ticket não encontrado");
            // a paid stay is answered with nothing left to pay
            String entrada = iso(p.getLong("entrada"));
            return MallServer.json(200, new JSONObject()
                    .put("id", p.getString("id"))
                    .put("ticket", p.getString("ticket"))
                    .put("entrada", entrada)
                    .put("data_entrada", entrada)
                    .put("valor", reais(p.optBoolean("pago") ? 0 : devidoLinkc(s, p)))
                    .put("tipo_transacao", p.getString("transacao")));
        });

        // card payment of a stay: by the stay id (framework) or its transaction code (app)
        s.route("POST", "/linkc/permanencia_pagamentos", req -> {
            MallServer.Res negado = autorizarLinkc(s, req);
            if (negado != null) return negado;
            JSONObject corpo = req.json();
            JSONObject pp = corpo == null ? null : corpo.optJSONObject("permanencia_pagamento");
            if (pp == null) return recusaLinkc("Requisição sem permanencia_pagamento");
            JSONObject p = null;
            if (!pp.isNull("permanencia_id")) p = procurar(s.list("linkc_permanencias"), "id", pp.optString("permanencia_id"));
            if (p == null && !pp.isNull("transacao")) p = procurar(s.list("linkc_permanencias"), "transacao", pp.optString("transacao"));
            if (p == null) return recusaLinkc("Permanência não encontrada");
            if (p.optBoolean("pago")) return recusaLinkc("Este ticket já foi pago");

            JSONObject cc = pp.optJSONObject("cartao_credito");
            if (cc == null) return recusaLinkc("Informe o cartão de crédito");
            String consumidor = texto(pp.optJSONObject("consumidor"), "id");
            if (consumidor.isEmpty()) consumidor = texto(cc.optJSONObject("consumidor"), "id");
            if (consumidor.isEmpty()) consumidor = texto(pp, "tag");
            String documento = texto(pp, "documento");
            JSONObject rps = pp.optJSONObject("rps");
            if (documento.isEmpty() && rps != null) {
                documento = rps.has("pessoa_juridica") ? texto(rps.optJSONObject("pessoa_juridica"), "cnpj") : texto(rps.optJSONObject("pessoa_fisica"), "cpf");
            }
            if (!digitos(texto(cc, "codigo_seguranca"), 3, 4)) return recusaLinkc("Código de segurança inválido");

            String token = texto(cc, "token");
            JSONObject cartao;
            if (!token.isEmpty()) {
                cartao = objeto(s, "linkc_cartoes").optJSONObject(token);
                if (cartao == null || (!consumidor.isEmpty() && !consumidor.equals(cartao.optString("consumidor")))) {
                    return recusaLinkc("Cartão salvo não encontrado. Informe os dados do cartão novamente");
                }
            } else {
                String numero = texto(cc, "numero");
                String recusa = recusaCartao(numero, texto(cc, "validade"), texto(cc, "codigo_seguranca"));
                if (recusa != null) return recusaLinkc(recusa);
                String bandeira = texto(cc, "bandeira").isEmpty() ? bandeira(numero) : texto(cc, "bandeira").toUpperCase(Locale.ROOT);
                cartao = new JSONObject().put("mascarado", mascarar(numero)).put("bandeira", bandeira)
                        .put("portador", texto(cc, "portador")).put("consumidor", consumidor);
                if (cc.optBoolean("tokeniza")) {
                    token = "lkc_" + aleatorio(16);
                    objeto(s, "linkc_cartoes").put(token, cartao);
                }
            }

            long agora = System.currentTimeMillis();
            double valor = devidoLinkc(s, p);
            long saidaAte = agora + s.data.getJSONObject("linkc_tarifa").optLong("tolerancia_saida_minutos", 15) * MINUTO;
            JSONArray pagamentos = s.list("linkc_pagamentos");
            String id = String.valueOf(9000 + pagamentos.length() + 1);
            String numeroRps = String.valueOf(3000 + pagamentos.length() + 1);
            p.put("pago", true).put("saida_ate", saidaAte).put("pagamento_id", id);
            pagamentos.put(new JSONObject()
                    .put("id", id).put("permanencia_id", p.getString("id")).put("ticket", p.getString("ticket"))
                    .put("consumidor", consumidor).put("documento", documento).put("valor", reais(valor))
                    .put("pago_em", agora).put("cartaoMascarado", cartao.optString("mascarado")).put("bandeira", cartao.optString("bandeira"))
                    .put("rps", numeroRps));

            JSONObject resposta = new JSONObject()
                    .put("id", id)
                    .put("ticket", p.getString("ticket"))
                    .put("valor", reais(valor))
                    .put("valor_pago", reais(valor))
                    .put("data_entrada", iso(p.getLong("entrada")))
                    .put("data_saida", iso(saidaAte))
                    .put("data_pagamento", iso(agora))
                    .put("rps", numeroRps)
                    .put("documento", documento)
                    .put("cartao_credito_token", token.isEmpty() ? JSONObject.NULL : token);
            return MallServer.json(201, new JSONObject()
                    .put("retorno_codigo", "4")
                    .put("retorno_mensagem", "Transação autorizada")
                    .put("permanencia_pagamento", resposta));
        });

        // the payments of a consumer, newest first
        s.route("GET", "/linkc/permanencia_pagamentos", req -> {
            MallServer.Res negado = autorizarLinkc(s, req);
            if (negado != null) return negado;
            String consumidor = req.query.get("consumidor");
            if (consumidor == null || consumidor.isEmpty()) return erroLinkc(400, "Informe o consumidor");
            JSONArray pagamentos = s.list("linkc_pagamentos");
            JSONArray lista = new JSONArray();
            for (int i = pagamentos.length() - 1; i >= 0; i--) {
                JSONObject pg = pagamentos.getJSONObject(i);
                if (!consumidor.equals(pg.optString("consumidor"))) continue;
                lista.put(new JSONObject().put("id", pg.getString("id")).put("ticket", pg.getString("ticket"))
                        .put("dataPagamento", iso(pg.getLong("pago_em"))).put("valor", pg.getString("valor"))
                        .put("cartaoMascarado", pg.optString("cartaoMascarado")).put("documento", pg.optString("documento")));
            }
            return MallServer.json(200, lista);
        });
    }

    private static boolean credenciaisLinkc(MallServer s, String usuario, String senha) throws JSONException {
        JSONArray lista = s.list("linkc_credenciais");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject c = lista.getJSONObject(i);
            if (c.optString("usuario").equals(usuario) && c.optString("senha").equals(senha)) return true;
        }
        return false;
    }

    private static MallServer.Res autorizarLinkc(MallServer s, MallServer.Req req) throws JSONException {
        String auth = req.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        JSONObject sessoes = objeto(s, "linkc_sessoes");
        if (token.isEmpty() || !sessoes.has(token) || sessoes.getLong(token) < System.currentTimeMillis()) {
            return MallServer.json(401, new JSONObject().put("error", "Token inválido ou expirado").put("mensagem", "Token inválido ou expirado"));
        }
        return null;
    }

    private static double devidoLinkc(MallServer s, JSONObject p) throws JSONException {
        JSONObject tarifa = s.data.getJSONObject("linkc_tarifa");
        return tarifa(System.currentTimeMillis() - p.getLong("entrada"), tarifa.getDouble("primeira_hora"), tarifa.getDouble("hora_adicional"));
    }

    private static MallServer.Res erroLinkc(int status, String mensagem) throws JSONException {
        return MallServer.json(status, new JSONObject().put("mensagem", mensagem).put("error", mensagem));
    }

    private static MallServer.Res recusaLinkc(String mensagem) throws JSONException {
        return MallServer.json(422, new JSONObject().put("mensagem", mensagem)
                .put("error", new JSONObject().put("retorno_codigo", "5").put("retorno_mensagem", mensagem)));
    }

    // ------------------------------------------------------------------ Nepos (framework gateway)

    private static void nepos(MallServer s) {
        // asks for a card registration: the client fills the card on the page "url"
        s.route("POST", "/nepos/Validacao/v1/SolicitarToken", req -> {
            JSONObject corpo = req.json();
            String estacionamento = texto(corpo, "idEstacionamento");
            String retorno = texto(corpo, "redirectUrl");
            if (estacionamento.isEmpty() || retorno.isEmpty()) return erroNepos(400, "Informe idEstacionamento e redirectUrl");
            if (!objeto(s, "nepos_estabelecimentos").has(estacionamento)) return erroNepos(404, "Estacionamento não encontrado");
            String id = "tkz-" + aleatorio(8);
            objeto(s, "nepos_tokenizacoes").put(id, new JSONObject().put("idEstacionamento", estacionamento).put("redirectUrl", retorno));
            String host = req.header("Host") == null ? "127.0.0.1:" + MallServer.PORT : req.header("Host");
            return MallServer.json(200, new JSONObject().put("tokenizationId", id)
                    .put("url", "http://" + host + "/nepos/Validacao/v1/Cadastro?tokenizationId=" + id));
        });

        // the registration page and its form
        s.route("GET", "/nepos/Validacao/v1/Cadastro", req -> {
            String id = req.query.get("tokenizationId");
            if (id == null || !objeto(s, "nepos_tokenizacoes").has(id)) return new MallServer.Res(404, "<p>Cadastro não encontrado</p>").type("text/html; charset=utf-8");
            return new MallServer.Res(200, paginaCadastro(id, null)).type("text/html; charset=utf-8");
        });
        s.route("POST", "/nepos/Validacao/v1/Cadastro", req -> {
            String id = req.param("tokenizationId");
            JSONObject tokenizacao = id == null ? null : objeto(s, "nepos_tokenizacoes").optJSONObject(id);
            if (tokenizacao == null) return new MallServer.Res(404, "<p>Cadastro não encontrado</p>").type("text/html; charset=utf-8");
            String numero = valor(req.param("numero"));
            String recusa = recusaCartao(numero, valor(req.param("validade")), valor(req.param("codigoSeguranca")));
            if (recusa != null) return new MallServer.Res(200, paginaCadastro(id, recusa)).type("text/html; charset=utf-8");
            String token = "npc_" + aleatorio(16);
            String bandeira = bandeira(numero);
            objeto(s, "nepos_cartoes").put(token, new JSONObject().put("mascarado", mascarar(numero)).put("bandeira", bandeira)
                    .put("idEstacionamento", tokenizacao.getString("idEstacionamento")).put("portador", valor(req.param("portador"))));
            tokenizacao.put("cartaoToken", token);
            String retorno = tokenizacao.getString("redirectUrl");
            MallServer.Res res = new MallServer.Res(302, "");
            res.headers.put("Location", retorno + (retorno.contains("?") ? "&" : "?") + "tokenizationId=" + id);
            return res;
        });

        // whether the card of a registration was filled in (404 while not yet)
        s.route("GET", "/nepos/Validacao/v1/ConsultarCartao", req -> {
            String id = req.query.get("tokenizationId");
            JSONObject tokenizacao = id == null ? null : objeto(s, "nepos_tokenizacoes").optJSONObject(id);
            if (tokenizacao == null) return erroNepos(404, "Cadastro não encontrado");
            if (!tokenizacao.has("cartaoToken")) return erroNepos(404, "Cartão ainda não cadastrado");
            String token = tokenizacao.getString("cartaoToken");
            JSONObject cartao = objeto(s, "nepos_cartoes").getJSONObject(token);
            return MallServer.json(200, new JSONObject().put("cartaoTokenizationId", id).put("cartaoToken", token)
                    .put("cartaoMascarado", cartao.getString("mascarado")).put("bandeiraCartao", cartao.getString("bandeira")));
        });

        // a ticket with the amount due; the amount holds until "validade"
        s.route("GET", "/nepos/Ticket/v1/Consultar", req -> {
            String estacionamento = valor(req.query.get("idEstacionamento"));
            String numero = valor(req.query.get("numeroTicket")).trim();
            if (numero.isEmpty()) return erroNepos(400, "Informe o número do ticket");
            JSONObject t = ticketNepos(s, estacionamento, numero);
            if (t == null) return erroNepos(404, "Ticket não encontrado");
            JSONObject est = objeto(s, "nepos_estabelecimentos").getJSONObject(estacionamento);
            long agora = System.currentTimeMillis();
            double bruto = t.optBoolean("pago") ? t.getDouble("valorPago") + t.optDouble("valorDesconto", 0) : tarifaNepos(est, t, agora);
            double desconto = Math.min(bruto, t.optDouble("valorDesconto", 0));
            long validade = t.optBoolean("pago") ? t.getLong("saida_ate")
                    : agora + t.optLong("validade_consulta_minutos", est.optLong("validade_consulta_minutos", 10)) * MINUTO;
            if (!t.optBoolean("pago")) t.put("cotacao_ate", validade).put("cotacao_valor", centavos(bruto - desconto));
            return MallServer.json(200, new JSONObject()
                    .put("numero", t.getString("numero"))
                    .put("entrada", local(t.getLong("entrada")))
                    .put("validade", local(validade))
                    .put("valorBruto", bruto)
                    .put("valorDesconto", desconto)
                    .put("valorTotal", bruto - desconto)
                    .put("valorPago", t.optBoolean("pago") ? t.getDouble("valorPago") : 0));
        });

        // payment of a ticket with a registered card
        s.route("POST", "/nepos/Pagamento/v1/SolicitarPagamento", req -> {
            JSONObject corpo = req.json();
            if (corpo == null) return erroNepos(400, "Corpo inválido");
            String estacionamento = texto(corpo, "idEstacionamento");
            JSONObject t = ticketNepos(s, estacionamento, texto(corpo, "numeroTicket"));
            if (t == null) return erroNepos(404, "Ticket não encontrado");
            String pedido = "PED-" + (100000 + s.list("nepos_comprovantes").length() + objeto(s, "nepos_recusas").length() + 1);
            if (t.optBoolean("pago")) return recusaNepos(s, pedido, 12, "Este ticket já foi pago");
            JSONObject cartao = objeto(s, "nepos_cartoes").optJSONObject(texto(corpo, "cartaoToken"));
            if (cartao == null || !estacionamento.equals(cartao.optString("idEstacionamento"))) {
                return recusaNepos(s, pedido, 7, "Pagamento negado: cartão não reconhecido");
            }
            long agora = System.currentTimeMillis();
            if (!t.has("cotacao_ate") || t.getLong("cotacao_ate") < agora) {
                return recusaNepos(s, pedido, 4, "Consulta expirada: consulte o ticket novamente");
            }
            if (centavos(numero(texto(corpo, "valor"))) != t.getLong("cotacao_valor")) {
                return recusaNepos(s, pedido, 11, "Valor diferente do valor do ticket");
            }
            JSONObject est = objeto(s, "nepos_estabelecimentos").getJSONObject(estacionamento);
            double valor = t.getLong("cotacao_valor") / 100.0;
            long saidaAte = agora + est.optLong("tolerancia_saida_minutos", 15) * MINUTO;
            t.put("pago", true).put("valorPago", valor).put("saida_ate", saidaAte);
            JSONArray comprovantes = s.list("nepos_comprovantes");
            comprovantes.put(new JSONObject()
                    .put("idTransacao", pedido)
                    .put("numeroTicket", t.getString("numero"))
                    .put("idEstacionamento", estacionamento)
                    .put("codigoCliente", texto(corpo, "codigoCliente"))
                    .put("dataEntrada", local(t.getLong("entrada")))
                    .put("dataPagamento", local(agora))
                    .put("valorPago", valor)
                    .put("cartaoMascarado", cartao.getString("mascarado"))
                    .put("bandeiraCartao", cartao.getString("bandeira"))
                    .put("documento", texto(corpo, "documento"))
                    .put("nomeEstabelecimento", est.optString("nome"))
                    .put("cnpjEstabelecimento", est.optString("cnpj"))
                    .put("codigoAutorizacao", String.valueOf(700000 + comprovantes.length() + 1))
                    .put("nsu", String.valueOf(40000000 + comprovantes.length() + 1))
                    .put("pago_em", agora));
            return MallServer.json(200, new JSONObject().put("identificacaoIntegracao", pedido));
        });

        // the client's receipts of a garage within the last "dias" days, newest first
        s.route("GET", "/nepos/Comprovante/v1/Listar", req -> {
            String estacionamento = valor(req.query.get("idEstacionamento"));
            String cliente = valor(req.query.get("codigoCliente"));
            if (estacionamento.isEmpty() || cliente.isEmpty()) return erroNepos(400, "Informe idEstacionamento e codigoCliente");
            long dias = (long) numero(valor(req.query.get("dias")));
            long desde = System.currentTimeMillis() - dias * DIA;
            JSONArray comprovantes = s.list("nepos_comprovantes");
            JSONArray lista = new JSONArray();
            for (int i = comprovantes.length() - 1; i >= 0; i--) {
                JSONObject c = comprovantes.getJSONObject(i);
                if (estacionamento.equals(c.optString("idEstacionamento")) && cliente.equals(c.optString("codigoCliente")) && c.getLong("pago_em") >= desde) {
                    lista.put(comprovantePublico(c));
                }
            }
            return MallServer.json(200, lista);
        });

        s.route("GET", "/nepos/Comprovante/v1/Detalhe", req -> {
            JSONObject c = procurar(s.list("nepos_comprovantes"), "idTransacao", valor(req.query.get("idTransacao")));
            if (c == null) return erroNepos(404, "Comprovante não encontrado");
            return MallServer.json(200, comprovantePublico(c));
        });
    }

    private static JSONObject ticketNepos(MallServer s, String estacionamento, String numero) throws JSONException {
        JSONArray tickets = s.list("nepos_tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.getJSONObject(i);
            if (t.optString("numero").equals(numero) && t.optString("idEstacionamento").equals(estacionamento)) return t;
        }
        return null;
    }

    private static double tarifaNepos(JSONObject est, JSONObject t, long agora) throws JSONException {
        return tarifa(agora - t.getLong("entrada"), est.getDouble("primeira_hora"), est.getDouble("hora_adicional"));
    }

    private static JSONObject comprovantePublico(JSONObject c) throws JSONException {
        JSONObject copia = new JSONObject(c.toString());
        copia.remove("pago_em");
        copia.remove("idEstacionamento");
        copia.remove("codigoCliente");
        return copia;
    }

    private static MallServer.Res erroNepos(int status, String mensagem) throws JSONException {
        return MallServer.json(status, new JSONObject().put("mensagem", mensagem));
    }

    private static MallServer.Res recusaNepos(MallServer s, String pedido, int codigo, String mensagem) throws JSONException {
        objeto(s, "nepos_recusas").put(pedido, new JSONObject().put("codigo", codigo).put("mensagem", mensagem));
        return MallServer.json(422, new JSONObject().put("codigo", codigo).put("mensagem", mensagem).put("identificacaoIntegracao", pedido));
    }

    private static String paginaCadastro(String id, String erro) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Cadastro de cartão</title></head><body>"
                + "<h1>Cadastro de cartão</h1>" + (erro == null ? "" : "<p class=\"erro\">" + erro + "</p>")
                + "<form method=\"post\" action=\"/nepos/Validacao/v1/Cadastro\">"
                + "<input type=\"hidden\" name=\"tokenizationId\" value=\"" + id + "\">"
                + "<label>Número <input name=\"numero\" inputmode=\"numeric\"></label>"
                + "<label>Validade (MM/AA) <input name=\"validade\"></label>"
                + "<label>Código de segurança <input name=\"codigoSeguranca\" inputmode=\"numeric\"></label>"
                + "<label>Nome impresso <input name=\"portador\"></label>"
                + "<button type=\"submit\">Cadastrar</button></form></body></html>";
    }

    // ------------------------------------------------------------------ Nepos (the mall app's own calls)

    private static void neposApp(MallServer s) {
        // ticket query: the client's Nepos token identifies the session
        s.route("POST", "/nepos/consulta/estacionamento", req -> {
            JSONObject nepos = corpoNepos(req);
            JSONObject conta = contaNepos(s, nepos);
            if (conta == null) return sessaoInvalida();
            String ec = texto(nepos, "idEc");
            String numero = texto(nepos, "numeroCartao").trim();
            JSONObject t = ticketNepos(s, ec, numero);
            if (t == null) return falhaNepos("Ticket não encontrado. Confira o número digitado.");
            if (t.optBoolean("pago")) return falhaNepos("Este ticket já foi pago. Saída liberada até " + hora(t.getLong("saida_ate")) + ".");
            JSONObject est = objeto(s, "nepos_estabelecimentos").getJSONObject(ec);
            long agora = System.currentTimeMillis();
            double valor = tarifaNepos(est, t, agora) - t.optDouble("valorDesconto", 0);
            String cotacao = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(agora));
            t.put("cotacao_app", new JSONObject().put("dataHoraValidar", cotacao).put("valor", centavos(valor))
                    .put("ate", agora + t.optLong("validade_consulta_minutos", est.optLong("validade_consulta_minutos", 10)) * MINUTO));
            return respostaNepos(new JSONObject()
                    .put("numeroCartao", t.getString("numero"))
                    .put("dataEntrada", data(t.getLong("entrada")))
                    .put("horaEntrada", hora(t.getLong("entrada")))
                    .put("valor", reaisBR(valor))
                    .put("dataHoraValidar", cotacao)
                    .put("idCardEstacionamento", "EST-" + t.getString("numero"))
                    .put("bandeiras", est.optJSONArray("bandeiras")));
        });

        // payment: a card typed on the device (encrypted with the client's Nepos key) or a saved one
        s.route("POST", "/nepos/pagamento", req -> {
            JSONObject nepos = corpoNepos(req);
            JSONObject conta = contaNepos(s, nepos);
            if (conta == null) return sessaoInvalida();
            String usuario = texto(nepos.optJSONObject("user"), "idUsuario");
            String ec = texto(nepos, "idEc");
            JSONObject t = ticketNepos(s, ec, texto(nepos, "numeroCartao").trim());
            if (t == null) return falhaNepos("Ticket não encontrado.");
            if (t.optBoolean("pago")) return falhaNepos("Este ticket já foi pago.");
            JSONObject cotacao = t.optJSONObject("cotacao_app");
            long agora = System.currentTimeMillis();
            if (cotacao == null || !cotacao.getString("dataHoraValidar").equals(texto(nepos, "dataHoraValidar")) || cotacao.getLong("ate") < agora) {
                return falhaNepos("O tempo para pagar este ticket expirou. Consulte o ticket novamente.");
            }
            if (nepos.optLong("valorPagamento", -1) != cotacao.getLong("valor")) {
                return falhaNepos("O valor informado é diferente do valor do ticket.");
            }

            JSONObject cartoes = objeto(s, "nepos_cartoes_app");
            String pan = texto(nepos, "pan");
            String token;
            JSONObject cartao;
            if (nepos.optBoolean("cript")) {
                String[] dados;
                try {
                    dados = decifrar(texto(identidadeNepos(conta), "chave"), pan).split(";", -1);
                } catch (Exception e) {
                    return falhaNepos("Não foi possível ler os dados do cartão.");
                }
                if (dados.length < 4) return falhaNepos("Não foi possível ler os dados do cartão.");
                String recusa = recusaCartao(dados[0], dados[1], dados[2]);
                if (recusa != null) return falhaNepos(recusa);
                token = "nca_" + aleatorio(16);
                cartao = new JSONObject().put("usuario", usuario).put("mascarado", mascarar(dados[0]))
                        .put("bandeira", dados[3].isEmpty() ? bandeira(dados[0]) : dados[3]);
                cartoes.put(token, cartao);
            } else {
                token = pan;
                cartao = cartoes.optJSONObject(pan);
                if (cartao == null || !usuario.equals(cartao.optString("usuario"))) {
                    return falhaNepos("Cartão salvo não reconhecido. Informe os dados do cartão.");
                }
            }

            JSONObject est = objeto(s, "nepos_estabelecimentos").getJSONObject(ec);
            JSONArray transacoes = s.list("nepos_transacoes");
            double valor = cotacao.getLong("valor") / 100.0;
            long saidaAte = agora + est.optLong("tolerancia_saida_minutos", 15) * MINUTO;
            long minutos = (agora - t.getLong("entrada")) / MINUTO;
            t.put("pago", true).put("valorPago", valor).put("saida_ate", saidaAte);
            t.remove("cotacao_app");
            int n = transacoes.length() + 1;
            JSONObject comprovante = new JSONObject()
                    .put("nomeEstabelecimento", est.optString("nome"))
                    .put("enderecoEstabelecimento", est.optString("endereco"))
                    .put("cnpjEstabelecimento", est.optString("cnpj"))
                    .put("ccm", est.optString("ccm"))
                    .put("ieEstabelecimento", est.optString("ie"))
                    .put("codAutorizacao", String.valueOf(800000 + n))
                    .put("tid", "TID" + (5000000 + n))
                    .put("codBarras", t.getString("numero"))
                    .put("numeroCartao", cartao.getString("mascarado"))
                    .put("serie", "A1")
                    .put("numeroRps", String.valueOf(6000 + n))
                    .put("operador", est.optString("operador"))
                    .put("dataEntrada", data(t.getLong("entrada")))
                    .put("horaEntrada", hora(t.getLong("entrada")))
                    .put("dataPagamento", data(agora))
                    .put("horaPagamento", hora(agora))
                    .put("periodoTotal", (minutos / 60) + "h" + String.format(Locale.US, "%02d", minutos % 60) + "min")
                    .put("saidaAte", hora(saidaAte))
                    .put("valorPago", reaisBR(valor))
                    .put("total", reaisBR(valor))
                    .put("nomeGateway", est.optString("gateway"))
                    // the card for the next payments: the app saves it and sends it back as pan
                    .put("pan", token);
            transacoes.put(new JSONObject(comprovante.toString()).put("usuario", usuario).put("idEc", ec)
                    .put("documento", texto(nepos.optJSONObject("user"), "documento")).put("pago_em", agora));
            return respostaNepos(comprovante);
        });

        // the client's payments at the establishment, newest first
        s.route("POST", "/nepos/lista/transacoes", req -> {
            JSONObject nepos = corpoNepos(req);
            JSONObject conta = contaNepos(s, nepos);
            if (conta == null) return sessaoInvalida();
            String usuario = texto(nepos.optJSONObject("user"), "idUsuario");
            String ec = texto(nepos.optJSONObject("parametros"), "idEc");
            JSONArray transacoes = s.list("nepos_transacoes");
            JSONArray lista = new JSONArray();
            for (int i = transacoes.length() - 1; i >= 0; i--) {
                JSONObject tr = transacoes.getJSONObject(i);
                if (!usuario.equals(tr.optString("usuario")) || !ec.equals(tr.optString("idEc"))) continue;
                JSONObject copia = new JSONObject(tr.toString());
                copia.remove("usuario");
                copia.remove("idEc");
                copia.remove("pago_em");
                copia.remove("documento");
                copia.remove("pan");
                lista.put(copia);
            }
            return respostaNepos(new JSONObject().put("transacoes", lista));
        });
    }

    private static JSONObject corpoNepos(MallServer.Req req) {
        JSONObject corpo = req.json();
        JSONObject nepos = corpo == null ? null : corpo.optJSONObject("nepos");
        return nepos == null ? new JSONObject() : nepos;
    }

    /** The mall account whose Nepos identity matches the user of the call, or null. */
    private static JSONObject contaNepos(MallServer s, JSONObject nepos) throws JSONException {
        JSONObject user = nepos.optJSONObject("user");
        String id = texto(user, "idUsuario");
        String token = texto(user, "token");
        if (id.isEmpty() || token.isEmpty()) return null;
        JSONObject contas = s.accounts();
        for (java.util.Iterator<String> it = contas.keys(); it.hasNext(); ) {
            JSONObject conta = contas.getJSONObject(it.next());
            JSONObject identidade = identidadeNepos(conta);
            if (id.equals(conta.optString("uuid")) && identidade != null && token.equals(identidade.optString("token"))) return conta;
        }
        return null;
    }

    private static JSONObject identidadeNepos(JSONObject conta) {
        return conta.optJSONObject("identidade_nepos");
    }

    private static MallServer.Res respostaNepos(JSONObject conteudo) throws JSONException {
        return MallServer.json(200, new JSONObject().put("nepos", conteudo.put("response", true)));
    }

    private static MallServer.Res falhaNepos(String mensagem) throws JSONException {
        return MallServer.json(200, new JSONObject().put("nepos", new JSONObject().put("response", false).put("message", mensagem)));
    }

    private static MallServer.Res sessaoInvalida() throws JSONException {
        return MallServer.json(200, new JSONObject().put("nepos", new JSONObject().put("response", false).put("sessaoInvalida", true)
                .put("message", "Sessão inválida")));
    }

    /** Opens what the app's CartaoUtil.criptografar made: hex of IV + AES-256-CBC with the SHA-256 of the key. */
    private static String decifrar(String chave, String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(chave.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ prepaid parking card

    private static void cartaoPrePago(MallServer s) {
        s.route("GET", "/estacionamento/consultarCartao/cartao/([^/]*)/chaveGaragem/([^/]*)/udid/([^/]*)/apiKey/([^/]*)", req -> {
            String cartao = req.match.group(1), chave = req.match.group(2), udid = req.match.group(3), assinatura = req.match.group(4);
            JSONObject config = s.data.getJSONObject("cartoes_estacionamento_config");
            if (!config.getString("chaveGaragem").equals(chave)
                    || !md5(cartao + chave + udid + config.getString("apiKey")).equalsIgnoreCase(assinatura)) {
                return MallServer.json(403, consulta(new JSONObject().put("cartaoValido", false).put("mensagem", "Assinatura inválida")));
            }
            JSONObject c = procurar(s.list("cartoes_estacionamento"), "numero", cartao);
            if (c == null) return MallServer.json(200, consulta(new JSONObject().put("cartaoValido", false).put("mensagem", "Cartão não encontrado. Confira o número.")));
            if (c.optBoolean("bloqueado")) return MallServer.json(200, consulta(new JSONObject().put("cartaoValido", false).put("mensagem", "Este cartão está bloqueado.")));
            return MallServer.json(200, consulta(new JSONObject().put("cartaoValido", true).put("numeroCartao", c.getString("numero"))
                    .put("nomePortador", c.optString("portador")).put("saldo", c.getDouble("saldo"))));
        });

        s.route("GET", "/estacionamento/creditarCartao/numeroCartao/([^/]*)/chaveGaragem/([^/]*)/valor/([^/]*)/cartaoDeCredito/([^/]*)"
                + "/validade/([^/]*)/bandeira/([^/]*)/codigoDeSeguranca/([^/]*)/enderecoIP/([^/]*)/cpfCnpj/([^/]*)/idTransacao/([^/]*)"
                + "/udid/([^/]*)/portador/([^/]*)/apiKey/([^/]*)", req -> {
            String[] v = new String[13];
            for (int i = 0; i < 13; i++) v[i] = req.match.group(i + 1);
            String numero = v[0], chave = v[1], valor = v[2], credito = v[3], validade = v[4], bandeira = v[5], cvv = v[6],
                    ip = v[7], documento = v[8], transacao = v[9], udid = v[10], portador = v[11], assinatura = v[12];
            JSONObject config = s.data.getJSONObject("cartoes_estacionamento_config");
            String esperada = md5(numero + chave + valor + credito + validade + bandeira + cvv + ip + documento + transacao + udid + config.getString("apiKey"));
            if (!config.getString("chaveGaragem").equals(chave) || !esperada.equalsIgnoreCase(assinatura)) {
                return MallServer.json(403, consulta(recusaRecarga(0, "Assinatura inválida")));
            }
            JSONObject recargas = objeto(s, "recargas_estacionamento");
            if (recargas.has(transacao)) return MallServer.json(200, consulta(recargas.getJSONObject(transacao).getJSONObject("resposta")));

            JSONObject c = procurar(s.list("cartoes_estacionamento"), "numero", numero);
            JSONObject resposta;
            long centavos = valor.matches("\\d{1,7}") ? Long.parseLong(valor) : 0;
            String recusa = recusaCartao(credito, validade, cvv);
            if (c == null) {
                resposta = recusaRecarga(1, "Cartão de estacionamento não encontrado.");
            } else if (c.optBoolean("bloqueado")) {
                resposta = recusaRecarga(2, "Este cartão de estacionamento está bloqueado.");
            } else if (centavos <= 0) {
                resposta = recusaRecarga(4, "Informe um valor de recarga válido.");
            } else if (!ipv4(ip)) {
                resposta = recusaRecarga(5, "Endereço IP inválido.");
            } else if (recusa != null) {
                resposta = recusaRecarga(3, "Pagamento não autorizado: " + recusa);
            } else {
                double novoSaldo = c.getDouble("saldo") + centavos / 100.0;
                c.put("saldo", novoSaldo);
                int n = recargas.length() + 1;
                String rps = String.valueOf(7000 + n);
                String comprovante = "RECARGA DE CARTÃO DE ESTACIONAMENTO\n"
                        + "Cartão: " + numero + "\n"
                        + "Valor: R$ " + reais(centavos / 100.0).replace('.', ',') + "\n"
                        + "Saldo: R$ " + reais(novoSaldo).replace('.', ',') + "\n"
                        + "Cartão de crédito: " + mascarar(credito) + " (" + bandeira.toUpperCase(Locale.ROOT) + ")\n"
                        + "Data: " + dataHora(System.currentTimeMillis()) + "\n"
                        + "Transação: " + transacao;
                resposta = new JSONObject().put("pagamentoAceito", true)
                        .put("mensagem", "Recarga de R$ " + reaisBR(centavos / 100.0) + " efetuada com sucesso. Novo saldo: R$ " + reaisBR(novoSaldo) + ".")
                        .put("numeroCartao", numero).put("comprovante", comprovante).put("rps", rps).put("serieRps", "E1").put("errorCode", 0);
            }
            recargas.put(transacao, new JSONObject().put("numeroCartao", numero).put("valor", centavos).put("enderecoIP", ip)
                    .put("cpfCnpj", documento).put("udid", udid).put("portador", portador.replace('+', ' '))
                    .put("cartaoMascarado", mascarar(credito)).put("bandeira", bandeira).put("resposta", resposta));
            return MallServer.json(200, consulta(resposta));
        });
    }

    private static JSONObject consulta(JSONObject conteudo) throws JSONException {
        return new JSONObject().put("consulta", conteudo);
    }

    private static JSONObject recusaRecarga(int codigo, String mensagem) throws JSONException {
        return new JSONObject().put("pagamentoAceito", false).put("mensagem", mensagem).put("errorCode", codigo);
    }

    private static boolean ipv4(String ip) {
        String[] partes = ip.split("\\.", -1);
        if (partes.length != 4) return false;
        for (String p : partes) {
            if (!p.matches("\\d{1,3}") || Integer.parseInt(p) > 255) return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ Parkmonit

    private static void parkmonit(MallServer s) {
        // whether a garage may use the parking framework: 403 when blocked
        s.route("GET", "/parkmonit/api/v1/garagens/([^/]+)/bloqueio", req -> {
            if (tokenParkmonit(req) == null) return MallServer.json(401, new JSONObject().put("mensagem", "Token ausente"));
            String garagem = req.match.group(1);
            JSONArray bloqueadas = s.list("parkmonit_garagens_bloqueadas");
            for (int i = 0; i < bloqueadas.length(); i++) {
                if (garagem.equals(bloqueadas.getString(i))) {
                    return MallServer.json(403, new JSONObject().put("mensagem", "Garagem bloqueada").put("idGaragem", garagem).put("bloqueada", true));
                }
            }
            return MallServer.json(200, new JSONObject().put("idGaragem", garagem).put("bloqueada", false));
        });

        // the framework's metrics (lookups, payments, errors), kept as sent
        s.route("POST", "/parkmonit/api/v1/metricas", req -> {
            String token = tokenParkmonit(req);
            if (token == null) return MallServer.json(401, new JSONObject().put("mensagem", "Token ausente"));
            JSONObject metrica = req.json();
            if (metrica == null || texto(metrica, "tipo").isEmpty()) return MallServer.json(400, new JSONObject().put("mensagem", "Informe o tipo da métrica"));
            JSONArray metricas = s.list("parkmonit_metricas");
            metricas.put(metrica.put("token", token).put("recebida_em", iso(System.currentTimeMillis())));
            return MallServer.json(201, new JSONObject().put("id", metricas.length()));
        });
    }

    /**
     * This stub accepts any non-empty token except the text "null" and does not check it against
     * tokens it has issued.
     */
    private static String tokenParkmonit(MallServer.Req req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Token ")) return null;
        String token = auth.substring(6).trim();
        return token.isEmpty() || token.equals("null") ? null : token;
    }

    // ------------------------------------------------------------------ helpers

    /** Parking fee: the first hour, then each started hour. */
    private static double tarifa(long permanenciaMs, double primeiraHora, double horaAdicional) {
        long minutos = Math.max(0, permanenciaMs / MINUTO);
        long adicionais = minutos <= 60 ? 0 : (minutos - 60 + 59) / 60;
        return primeiraHora + adicionais * horaAdicional;
    }

    /** Why a card is refused (number with its check digit, expiry not past, security code), or null. */
    static String recusaCartao(String numero, String validade, String codigo) {
        String digitos = numero == null ? "" : numero.replaceAll("[\\s-]", "");
        if (!digitos.matches("\\d{13,19}") || !luhn(digitos)) return "Número do cartão inválido";
        if (!digitos(codigo, 3, 4)) return "Código de segurança inválido";
        String v = validade == null ? "" : validade.replace("/", "");
        int mes, ano;
        if (v.matches("\\d{4}")) {
            mes = Integer.parseInt(v.substring(0, 2));
            ano = 2000 + Integer.parseInt(v.substring(2));
        } else if (v.matches("\\d{6}")) {
            mes = Integer.parseInt(v.substring(0, 2));
            ano = Integer.parseInt(v.substring(2));
        } else {
            return "Validade do cartão inválida";
        }
        if (mes < 1 || mes > 12) return "Validade do cartão inválida";
        Calendar hoje = Calendar.getInstance();
        if (ano < hoje.get(Calendar.YEAR) || (ano == hoje.get(Calendar.YEAR) && mes < hoje.get(Calendar.MONTH) + 1)) return "Cartão vencido";
        return null;
    }

    private static boolean luhn(String digitos) {
        int soma = 0;
        boolean dobra = false;
        for (int i = digitos.length() - 1; i >= 0; i--) {
            int d = digitos.charAt(i) - '0';
            if (dobra) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            soma += d;
            dobra = !dobra;
        }
        return soma % 10 == 0;
    }

    private static boolean digitos(String texto, int min, int max) {
        return texto != null && texto.matches("\\d{" + min + "," + max + "}");
    }

    private static String bandeira(String numero) {
        String n = numero == null ? "" : numero.replaceAll("\\D", "");
        if (n.startsWith("4")) return "VISA";
        if (n.matches("^(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        if (n.matches("^3[47].*")) return "AMEX";
        if (n.matches("^(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550).*")) return "ELO";
        return "OUTRA";
    }

    private static String mascarar(String numero) {
        String n = numero == null ? "" : numero.replaceAll("\\D", "");
        return "XXXX-XXXX-XXXX-" + (n.length() >= 4 ? n.substring(n.length() - 4) : n);
    }

    private static String[] basic(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        try {
            String texto = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int i = texto.indexOf(':');
            return i < 0 ? null : new String[]{texto.substring(0, i), texto.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject objeto(MallServer s, String chave) throws JSONException {
        if (!s.data.has(chave)) s.data.put(chave, new JSONObject());
        return s.data.getJSONObject(chave);
    }

    private static JSONObject procurar(JSONArray lista, String campo, String valor) throws JSONException {
        if (valor == null) return null;
        for (int i = 0; i < lista.length(); i++) {
            JSONObject item = lista.getJSONObject(i);
            if (valor.equals(item.optString(campo, null))) return item;
        }
        return null;
    }

    private static String texto(JSONObject o, String chave) {
        if (o == null || o.isNull(chave)) return "";
        return o.optString(chave, "");
    }

    private static String valor(String texto) {
        return texto == null ? "" : texto;
    }

    private static double numero(String texto) {
        try {
            return Double.parseDouble(texto.trim().replace(',', '.'));
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static long centavos(double reais) {
        return Math.round(reais * 100);
    }

    private static String reais(double valor) {
        return String.format(Locale.US, "%.2f", valor);
    }

    /** Amount as the mall app's Nepos screens read it: pt-BR, "1.234,50". */
    private static String reaisBR(double valor) {
        return String.format(new Locale("pt", "BR"), "%,.2f", valor);
    }

    private static String iso(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(ms));
    }

    private static String local(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(ms));
    }

    private static String data(long ms) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(ms));
    }

    private static String hora(long ms) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ms));
    }

    private static String dataHora(long ms) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(ms));
    }

    private static String md5(String texto) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String aleatorio(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        return hex.toString();
    }
}
