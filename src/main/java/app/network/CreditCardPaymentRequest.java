/*
 * Submits a card payment as a GET whose parameters are all path segments under the parking base
 * URL from resources, ending with a signature over them. The constructor loads the API and garage
 * keys from resources and picks the device's first non-loopback IPv4 address. Callers then fill
 * the other public fields, and start() computes the signature just before handing control to
 * HttpTask. The reply's consulta object is rejected with code -422 unless pagamentoAceito is true;
 * otherwise it is copied into a CartaoConsulta with defaults for absent fields.
 */
package app.network;

import android.util.Log;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.CartaoConsulta;
import app.session.CartaoUtil;
import app.ui.RalratroApp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class CreditCardPaymentRequest extends HttpTask {

    /**
     * Fed only into the signature; the apiKey path segment carries signature, not this value.
     */
    public String apiKey;
    public String garageKey;

    public String transactionId;
    public String cardNumber;
    public String amount;
    public String creditCard;
    public String expiry;
    public String brand;
    public String securityCode;
    public String ipAddress;
    public String taxId;
    public String udid;
    public String holderName;
    /**
     * Null until start() runs, so a path built earlier holds the text "null" in that segment, as
     * StringBuffer writes for any null field.
     */
    public String signature;

    public CreditCardPaymentRequest(ConnectionListener l, String cardNumber) {
        super(l);
        this.cardNumber = cardNumber;
        apiKey = RalratroApp.appContext.getResources().getString(R.string.estacionamento_api_key);
        garageKey = RalratroApp.appContext.getResources().getString(R.string.chave_garagem);

        // primeiro endereço que não seja de loopback
        String localIp = "0.0.0.0";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // The label lets the inner break leave both loops at the first match.
            search:
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        localIp = address.getHostAddress();
                        break search;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("getLocalIpAddress", e.toString());
        }
        ipAddress = localIp;
    }

    @Override
    public final String getPath() {
        // Values are appended unencoded in this fixed order, so amount 5.00 yields the segment
        // /valor/5.00.
        return new StringBuffer().append("/creditarCartao/numeroCartao/")
                .append(cardNumber)
                .append("/chaveGaragem/")
                .append(garageKey)
                .append("/valor/")
                .append(amount)
                .append("/cartaoDeCredito/")
                .append(creditCard)
                .append("/validade/")
                .append(expiry)
                .append("/bandeira/")
                .append(brand)
                .append("/codigoDeSeguranca/")
                .append(securityCode)
                .append("/enderecoIP/")
                .append(ipAddress)
                .append("/cpfCnpj/")
                .append(taxId)
                .append("/idTransacao/")
                .append(transactionId)
                .append("/udid/")
                .append(udid)
                .append("/portador/")
                .append(holderName)
                .append("/apiKey/")
                .append(signature)
                .toString();
    }

    @Override
    public final String buildUrl() {
        return RalratroApp.appContext.getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    public final void start() {
        // Fields must be set before this call. The signature covers every path value from
        // cardNumber to udid plus apiKey, but not holderName.
        this.signature = CartaoUtil.computeApiKey(cardNumber, garageKey, amount, creditCard, expiry, brand, securityCode, ipAddress, taxId, transactionId, udid, apiKey);
        super.start();
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final Object parseResponse(String responseBody) {
        try {
            JSONObject joroot = new JSONObject(responseBody).getJSONObject("consulta");
            // getBoolean throws JSONException when pagamentoAceito is absent, so such a reply
            // fails with that instead of -422.
            if (!joroot.getBoolean("pagamentoAceito")) {
                if (!joroot.isNull("mensagem")) {
                    throw new ErroConexaoException(-422, joroot.getString("mensagem"));
                } else {
                    throw new ErroConexaoException(-422);
                }
            }
            // Past the check above, pagamentoAceito is always true, so its false fallback below
            // never applies.
            CartaoConsulta consulta = new CartaoConsulta();
            if (!joroot.isNull("numeroCartao")) consulta.numeroCartao = joroot.getString("numeroCartao");
            else consulta.numeroCartao = "";
            if (!joroot.isNull("mensagem")) consulta.mensagem = joroot.getString("mensagem");
            else consulta.mensagem = "";
            if (!joroot.isNull("pagamentoAceito")) consulta.pagamentoAceito = joroot.getBoolean("pagamentoAceito");
            else consulta.pagamentoAceito = false;
            if (!joroot.isNull("comprovante")) consulta.comprovante = joroot.getString("comprovante");
            else consulta.comprovante = "";
            if (!joroot.isNull("rps")) consulta.rps = joroot.getString("rps");
            else consulta.rps = "";
            if (!joroot.isNull("serieRps")) consulta.serieRps = joroot.getString("serieRps");
            else consulta.serieRps = "";
            if (!joroot.isNull("errorCode")) consulta.errorCode = joroot.getInt("errorCode");
            else consulta.errorCode = 0;

            return consulta;

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased and checks nothing; T is inferred as RuntimeException at the call,
        // and the never-produced return type lets callers write throw rethrow(e) so the compiler
        // treats the branch as ending.
        throw (T) thrown;
    }
}
