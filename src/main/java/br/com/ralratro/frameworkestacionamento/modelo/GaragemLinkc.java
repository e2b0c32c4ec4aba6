package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * Linkc garage handed to the framework by the host app: the gateway url and the Basic-auth user
 * and password used to sign in, plus the Parkmonit tracking id.
 */
public class GaragemLinkc {

    public String idGaragem;
    public String urlGateway;
    public String usuarioGateway;
    public String senhaGateway;
    public String trackingId;

    public GaragemLinkc(String idGaragem, String urlGateway, String usuarioGateway, String senhaGateway, String trackingId) {
        this.idGaragem = idGaragem;
        this.urlGateway = urlGateway;
        this.usuarioGateway = usuarioGateway;
        this.senhaGateway = senhaGateway;
        this.trackingId = trackingId;
    }

    public String getIdGaragem() {
        return idGaragem;
    }
}
