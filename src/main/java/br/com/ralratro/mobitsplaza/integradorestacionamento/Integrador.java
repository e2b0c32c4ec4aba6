package br.com.ralratro.mobitsplaza.integradorestacionamento;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoFirebaseListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoNeposListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

import app.parking.ui.VisibilityCallback;

import java.util.ArrayList;
import java.util.Date;

/**
 * Classe que implementa a integração com os estacionamentos das garagens que possuem parking
 */

public class Integrador {

    /**
     * Método para abrir o extrato de uma garagem NEPOS
     *
     * @param activity              a tela que está abrindo o extrato do estacionamento.
     * @param idGaragem             O código da garagem (estacionamento) no NEPOS.
     * @param urlGateway            endereço do gateway NEPOS da garagem.
     * @param trackingId            identificador da garagem no Parkmonit (bloqueio e métricas).
     * @param limiteDiasComprovantes quantos dias de comprovantes o extrato busca.
     * @param codigoCliente         código do cliente repassado ao framework.
     * @param callback              link entre a aplicação cliente e o framework.
     * @param listenerFirebase      classe que implementa o MBFrameworkEstacionamentoFirebaseListener, utilizado para enviar logs para o Firebase.
     * @param listenerAnalytics     classe que implementa a inteface VisibilityCallback, repassada ao framework como listener de analytics.
     * @param listenerFrameworkNepos listener específico para o NEPOS.
     */
    public static void abrirExtratoNepos(AppCompatActivity activity, String idGaragem, String urlGateway,
                                         String trackingId, int limiteDiasComprovantes, String codigoCliente,
                                         Callback callback, MBFrameworkEstacionamentoFirebaseListener listenerFirebase,
                                         VisibilityCallback listenerAnalytics,
                                         MBFrameworkEstacionamentoNeposListener listenerFrameworkNepos) {

        // The framework comes from getFramework, which hands the Firebase and analytics listeners
        // to the shared instance on every call. Each entry point therefore passes the listeners
        // for its own screen.
        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        // The NEPOS listener is set before the framework is started, so it is in place when the
        // extract screen begins.
        mbfEstacionamento.setNeposListener(listenerFrameworkNepos);

        MBGaragemNepos garagemNepos = new MBGaragemNepos(idGaragem, urlGateway, trackingId, limiteDiasComprovantes);

        // This opens the extract without a FragmentManager or container. abrirNepos is the variant
        // that embeds the screen in a given container.
        mbfEstacionamento.iniciarNeposParaAbrirExtrato(garagemNepos, codigoCliente, callback);
    }

    /**
     * Método que chama o MBframeworkestacionamento para inicializar a tela de extrato do WPS
     *
     * @param callback         link entre a aplicação cliente e o framework.
     * @param listenerFirebase classe que implementa o MBFrameworkEstacionamentoFirebaseListener, utilizado para enviar logs para o firebase.
     */
    public static void abrirExtratoWps(AppCompatActivity activity, String nomeFantasia, String urlGateway, String senhaGateway,
                                       String trackingId, Integer idGaragemWps, String codigoCliente, Callback callback,
                                       MBFrameworkEstacionamentoFirebaseListener listenerFirebase, VisibilityCallback listenerAnalytics,
                                       MBFrameworkEstacionamentoWPSListener listenerFrameworkWPS) {


        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setWpsListener(listenerFrameworkWPS);

        MBGaragemWPS garagemWPS = new MBGaragemWPS(idGaragemWps, nomeFantasia, urlGateway, senhaGateway, trackingId);

        mbfEstacionamento.iniciarWPSParaExibirExtrato(garagemWPS, codigoCliente, callback);

    }

    /**
     * Same garage setup as abrirExtratoNepos, but the framework shows its fragment inside
     * idContainer through fragmentManager instead of opening the extract.
     */
    public static void abrirNepos(AppCompatActivity activity, String idGaragem, String urlGateway,
                                  String trackingId, int limiteDiasComprovantes, String codigoCliente,
                                  Callback callback, MBFrameworkEstacionamentoFirebaseListener listenerFirebase,
                                  VisibilityCallback listenerAnalytics,
                                  MBFrameworkEstacionamentoNeposListener listenerFrameworkNepos, FragmentManager fragmentManager,
                                  Integer idContainer) {

        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setNeposListener(listenerFrameworkNepos);

        MBGaragemNepos garagemNepos = new MBGaragemNepos(idGaragem, urlGateway, trackingId, limiteDiasComprovantes);

        mbfEstacionamento.iniciarNeposFragmentComGaragem(garagemNepos, codigoCliente, callback, fragmentManager, idContainer);
    }

    /**
     *
     * @param activity                  Activity que está abrindo o Estacionamento.
     * @param nomeFantasia              Nome de exbição para o usuário.
     * @param urlGateway                endereço do gateway WPS da garagem.
     * @param senhaGateway              senha da garagem no gateway.
     * @param trackingId                identificador da garagem no Parkmonit (bloqueio e métricas).
     * @param idGaragemWps              id do estacionamento.
     * @param codigoCliente             código do cliente no estacionamento.
     * @param placa                     Placa
     * @param adicaoCupomAtivado        indica se o cliente pode adicionar um cupom ao pagamento
     * @param cupom                     Objeto MBCupomEstacionamentoWPS; quando nulo o framework é iniciado sem cupom
     * @param mostrarTabEstacionamento  inclui o meio de pagamento cartão de crédito
     * @param mostrarTabCartoes         inclui o meio de pagamento PIX
     * @param fragmentManager           gerenciador de fragments.
     * @param idContainer               id do container que vai conter a fragment.
     */
    public static void abrirWps(AppCompatActivity activity, String nomeFantasia, String urlGateway, String senhaGateway,
                                String trackingId, Integer idGaragemWps, String codigoCliente, String placa, boolean adicaoCupomAtivado,
                                MBCupomEstacionamentoWPS cupom, boolean mostrarTabEstacionamento, boolean mostrarTabCartoes,
                                FragmentManager fragmentManager, Integer idContainer, Callback callback,
                                MBFrameworkEstacionamentoFirebaseListener listenerFirebase, VisibilityCallback listenerAnalytics,
                                MBFrameworkEstacionamentoWPSListener listenerFrameworkWPS ) {

        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setWpsListener(listenerFrameworkWPS);

        MBGaragemWPS garagemWPS = new MBGaragemWPS(idGaragemWps, nomeFantasia, urlGateway, senhaGateway, trackingId);

        // The payment list keeps insertion order: credit card first, then PIX. If both flags are
        // false, an empty list is passed to the framework.
        ArrayList<MBMeioPagamento> listaMeioPagamento = new ArrayList<>();
        // mostrarTabEstacionamento controls the credit card entry.
        if(mostrarTabEstacionamento) listaMeioPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoCartao));
        // mostrarTabCartoes controls the PIX entry.
        if(mostrarTabCartoes) listaMeioPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoPix));

        // A null coupon selects the overload without a coupon. Otherwise the coupon is passed
        // right after the client code.
        if (cupom!=null) {
            mbfEstacionamento.iniciarFragmentWps(garagemWPS, codigoCliente, cupom, adicaoCupomAtivado, placa, callback, fragmentManager, idContainer, listaMeioPagamento);
        } else {
            mbfEstacionamento.iniciarFragmentWps(garagemWPS, codigoCliente, adicaoCupomAtivado, placa, callback, fragmentManager, idContainer, listaMeioPagamento);
        }

    }

    /**

     * @param context       Contexto usado para obter o framework
     * @param listenerFirebase
     * @param listenerAnalytics
     * @return      returna uma instancia do Framework de estacionamento
     */
    private static MBFrameworkEstacionamento getFramework(Context context,
                                                          MBFrameworkEstacionamentoFirebaseListener listenerFirebase, VisibilityCallback listenerAnalytics) {

        // The context passed in is the calling activity. The listeners below are set on the
        // instance returned here before it is given back.
        MBFrameworkEstacionamento mbfEstacionamento = MBFrameworkEstacionamento.getInstance(context);
        mbfEstacionamento.setFirebaseListener(listenerFirebase);
        mbfEstacionamento.setAnalyticsListener(listenerAnalytics);
        return mbfEstacionamento;
    }

    /**
     * Reopens a pending PIX transaction of a WPS garage (code, ids, dates and amounts as the
     * framework stored them).
     */
    public static void iniciarWPSParaExibirTransacao(AppCompatActivity activity, String nomeFantasia, String urlGateway, String senhaGateway,
                                                     String trackingId, Integer idGaragemWps, String codigoPix, String identificador,
                                                     Date dataVencimento, Date dataCriacao, Integer idDesconto, String idCupom,
                                                     String titulo, Integer valorOriginal, Integer valorDesconto, String placa,
                                                     String codigoCliente, boolean adicaoCupomAtivado, boolean mostrarTabEstacionamento, boolean mostrarTabCartoes,
                                                     Callback callback, MBFrameworkEstacionamentoFirebaseListener listenerFirebase, VisibilityCallback listenerAnalytics,
                                                     MBFrameworkEstacionamentoWPSListener listenerFrameworkWPS, FragmentManager fragmentManager,
                                                     Integer idContainer) {

        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setWpsListener(listenerFrameworkWPS);
        MBGaragemWPS garagemWPS = new MBGaragemWPS(idGaragemWps, nomeFantasia, urlGateway, senhaGateway, trackingId);
        // This payment list is built the same way as in abrirWps, so both places must change
        // together for the options to match.
        ArrayList<MBMeioPagamento> listaMeioPagamento = new ArrayList<>();
        if(mostrarTabEstacionamento) listaMeioPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoCartao));
        if(mostrarTabCartoes) listaMeioPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.MBTipoPagamento.MBTipoPagamentoPix));
        mbfEstacionamento.iniciarFragmentWPSParaExibirTransacao(garagemWPS, codigoPix, identificador, dataVencimento, dataCriacao, idDesconto, idCupom, titulo,
                                                                valorOriginal, valorDesconto, placa, codigoCliente, adicaoCupomAtivado, listaMeioPagamento, callback, fragmentManager, idContainer);

    }

}
