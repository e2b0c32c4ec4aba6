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
     * @param idGaragem             O código da garagem no NEPOS.
     * @param clienteNepos          id que identifica o cliente no NEPOS.
     * @param mascaraCartaoVeiculo  mascara do cartão do veículo.
     * @param cartaoVeiculo         cartão do veículo usado na busca do extrato.
     * @param valorGaragem          valor repassado ao framework junto com a garagem.
     * @param callback              link entre a aplicação cliente e o framework.
     * @param listenerFirebase      classe que implementa o MBFrameworkEstacionamentoFirebaseListener, utilizado para enviar logs para o Firebase.
     * @param listenerAnalytics     classe que implementa a inteface VisibilityCallback, repassada ao framework como listener de analytics.
     * @param listenerFrameworkNepos listener específico para o NEPOS.
     */
    public static void abrirExtratoNepos(AppCompatActivity activity, String idGaragem, String clienteNepos,
                                         String mascaraCartaoVeiculo, String cartaoVeiculo, String valorGaragem,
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

        // The constructor order is garage id, vehicle card, NEPOS client, card mask. This differs
        // from this method's parameter order, so keep the arguments in this sequence.
        MBGaragemNepos garagemNepos = new MBGaragemNepos(idGaragem,cartaoVeiculo,clienteNepos,mascaraCartaoVeiculo);

        // This opens the extract without a FragmentManager or container. abrirNepos is the variant
        // that embeds the screen in a given container.
        mbfEstacionamento.iniciarNeposParaAbrirExtrato(garagemNepos, valorGaragem, callback);
    }

    /**
     * Método que chama o MBframeworkestacionamento para inicializar a tela de extrato do WPS
     *
     * @param callback         link entre a aplicação cliente e o framework.
     * @param listenerFirebase classe que implementa o MBFrameworkEstacionamentoFirebaseListener, utilizado para enviar logs para o firebase.
     */
    public static void abrirExtratoWps(AppCompatActivity activity, String nomeFantasia, String clientWps, Integer numeroEmpresa, String usuario,
                                       String senha, Integer idGaragemWps, String placa, Callback callback,
                                       MBFrameworkEstacionamentoFirebaseListener listenerFirebase, VisibilityCallback listenerAnalytics,
                                       MBFrameworkEstacionamentoWPSListener listenerFrameworkWPS) {


        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setWpsListener(listenerFrameworkWPS);

        // The MBGaragemWPS constructor takes the garage id first, then display name, client,
        // company number, user and password.
        MBGaragemWPS garagemWPS = new MBGaragemWPS(idGaragemWps,nomeFantasia,clientWps,numeroEmpresa,usuario,senha);

        mbfEstacionamento.iniciarWPSParaExibirExtrato(garagemWPS, placa, callback);

    }

    /**
     * Same garage setup as abrirExtratoNepos, but the framework shows its fragment inside
     * idContainer through fragmentManager instead of opening the extract.
     */
    public static void abrirNepos(AppCompatActivity activity, String idGaragem, String clienteNepos,
                                  String mascaraCartaoVeiculo, String cartaoVeiculo, String valorGaragem,
                                  Callback callback, MBFrameworkEstacionamentoFirebaseListener listenerFirebase,
                                  VisibilityCallback listenerAnalytics,
                                  MBFrameworkEstacionamentoNeposListener listenerFrameworkNepos, FragmentManager fragmentManager,
                                  Integer idContainer) {

        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setNeposListener(listenerFrameworkNepos);

        MBGaragemNepos garagemNepos = new MBGaragemNepos(idGaragem,cartaoVeiculo,clienteNepos,mascaraCartaoVeiculo);

        mbfEstacionamento.iniciarNeposFragmentComGaragem(garagemNepos, valorGaragem, callback, fragmentManager, idContainer);
    }

    /**
     *
     * @param activity                  Activity que está abrindo o Estacionamento.
     * @param nomeFantasia              Nome de exbição para o usuário.
     * @param clienteWps                CLiente Wemob de cada estacionamento.
     * @param numeroEmpresa             numero da empresa de cada estacionamento.
     * @param usuario                   Usuário da garagem.
     * @param senha                     Senha da garagem.
     * @param idGaragemWps              id do estacionamento.
     * @param placa                     Placa
     * @param facial                    indica se a funcionalidade de cartão por foto está habilitada
     * @param titulo                    Titulo da tela.
     * @param cupom                     Objeto MBCupomEstacionamentoWPS; quando nulo o framework é iniciado sem cupom
     * @param mostrarTabEstacionamento  inclui o meio de pagamento cartão de crédito
     * @param mostrarTabCartoes         inclui o meio de pagamento PIX
     * @param fragmentManager           gerenciador de fragments.
     * @param idContainer               id do container que vai conter a fragment.
     */
    public static void abrirWps(AppCompatActivity activity, String nomeFantasia, String clienteWps, Integer numeroEmpresa, String usuario,
                                String senha, Integer idGaragemWps, String placa, boolean facial, String titulo,
                                MBCupomEstacionamentoWPS cupom, boolean mostrarTabEstacionamento, boolean mostrarTabCartoes,
                                FragmentManager fragmentManager, Integer idContainer, Callback callback,
                                MBFrameworkEstacionamentoFirebaseListener listenerFirebase, VisibilityCallback listenerAnalytics,
                                MBFrameworkEstacionamentoWPSListener listenerFrameworkWPS ) {

        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setWpsListener(listenerFrameworkWPS);

        MBGaragemWPS garagemWPS = new MBGaragemWPS(idGaragemWps,nomeFantasia,clienteWps,numeroEmpresa,usuario,senha);

        // The payment list keeps insertion order: credit card first, then PIX. If both flags are
        // false, an empty list is passed to the framework.
        ArrayList<MBMeioPagamento> listaMeioPagamento = new ArrayList<>();
        // mostrarTabEstacionamento controls the credit card entry.
        if(mostrarTabEstacionamento) listaMeioPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao));
        // mostrarTabCartoes controls the PIX entry.
        if(mostrarTabCartoes) listaMeioPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix));

        // A null coupon selects the overload without a coupon. Otherwise the coupon is passed
        // right after the plate.
        if (cupom!=null) {
            mbfEstacionamento.iniciarFragmentWps(garagemWPS, placa, cupom, facial, titulo, callback, fragmentManager, idContainer, listaMeioPagamento);
        } else {
            mbfEstacionamento.iniciarFragmentWps(garagemWPS, placa, facial, titulo, callback, fragmentManager, idContainer, listaMeioPagamento);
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

    // identificador não é repassado ao framework
    public static void iniciarWPSParaExibirTransacao(AppCompatActivity activity, String nomeFantasia, String clienteWps, Integer numeroEmpresa, String usuario,
                                                     String senha, Integer idGaragemWps, String identificador, String placa, String idTransacao,
                                                     Date dataInicial, Date dataFinal, Integer pagina,  String nomePOSALT,
                                                     String nomePOSPMT, Integer itensPorPagina, Integer linhasPorPagina, String tipoPagamento,
                                                     String idTabela,boolean facial, boolean mostrarTabEstacionamento, boolean mostrarTabCartoes,
                                                     Callback callback, MBFrameworkEstacionamentoFirebaseListener listenerFirebase, VisibilityCallback listenerAnalytics,
                                                     MBFrameworkEstacionamentoWPSListener listenerFrameworkWPS, FragmentManager fragmentManager,
                                                     Integer idContainer) {

        MBFrameworkEstacionamento mbfEstacionamento = getFramework(activity, listenerFirebase, listenerAnalytics);
        mbfEstacionamento.setWpsListener(listenerFrameworkWPS);
        MBGaragemWPS garagemWPS = new MBGaragemWPS(idGaragemWps,nomeFantasia,clienteWps,numeroEmpresa,usuario,senha);
        // This payment list is built the same way as in abrirWps, so both places must change
        // together for the options to match.
        ArrayList<MBMeioPagamento> listaMeioPagamento = new ArrayList<>();
        if(mostrarTabEstacionamento) listaMeioPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao));
        if(mostrarTabCartoes) listaMeioPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix));
        // Only the garage, plate, transaction filters, paging values, facial flag and payment list
        // reach the framework.
        mbfEstacionamento.iniciarFragmentWPSParaExibirTransacao(garagemWPS, placa, idTransacao, dataInicial, dataFinal, pagina, nomePOSALT, nomePOSPMT,
                                                                itensPorPagina, linhasPorPagina, tipoPagamento, idTabela, facial, listaMeioPagamento, callback, fragmentManager, idContainer);

    }

}
