package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * WPS garage handed to the framework by the host app: the gateway url and password (the api key
 * sent to the gateway is a hash of the password), the Parkmonit tracking id and the garage id.
 */
public class MBGaragemWPS {

    private final int garagemId;
    private final String nome;
    private final String urlGateway;
    private final String senhaGateway;
    private final String trackingId;

    public MBGaragemWPS(int garagemId, String nome, String urlGateway, String senhaGateway, String trackingId) {
        this.garagemId = garagemId;
        this.nome = nome;
        this.urlGateway = urlGateway;
        this.senhaGateway = senhaGateway;
        this.trackingId = trackingId;
    }

    public int getGaragemId() {
        return garagemId;
    }

    public String getNome() {
        return nome;
    }

    public String getUrlGateway() {
        return urlGateway;
    }

    public String getSenhaGateway() {
        return senhaGateway;
    }

    public String getTrackingId() {
        return trackingId;
    }
}
