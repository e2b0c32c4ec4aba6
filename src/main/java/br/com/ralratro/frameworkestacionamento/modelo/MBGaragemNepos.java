package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * Nepos parking lot handed to the framework by the host app: the gateway url, the lot id sent in
 * every Nepos call, the Parkmonit tracking id and how many days back the receipts list goes.
 */
public class MBGaragemNepos {

    private final String idEstacionamento;
    private final String urlGateway;
    private final String trackingId;
    private final int limiteDiasComprovantes;

    public MBGaragemNepos(String idEstacionamento, String urlGateway, String trackingId, int limiteDiasComprovantes) {
        this.idEstacionamento = idEstacionamento;
        this.urlGateway = urlGateway;
        this.trackingId = trackingId;
        this.limiteDiasComprovantes = limiteDiasComprovantes;
    }

    public String getIdEstacionamento() {
        return idEstacionamento;
    }

    public String getUrlGateway() {
        return urlGateway;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public int getLimiteDiasComprovantes() {
        return limiteDiasComprovantes;
    }
}
