package br.com.ralratro.frameworkestacionamento.componente;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listeners.ViewClickListener;
import app.util.StringUtils;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;

/**
 * Amount due of a WPS ticket (amounts in cents): the total, the discount of the applied promotion
 * or coupon and what is left to pay. When a discount would bring the amount below the minimum the
 * host app set, the minimum is charged instead. The details can be expanded ("ver mais").
 */
public class ControleValorAPagarView extends LinearLayout {
    public final TextView valorView;
    public final View detalheView;
    public final TextView detalhesTextView;
    public final TextView verMaisView;

    public ControleValorAPagarView(Context context) {
        this(context, null);
    }

    public ControleValorAPagarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        valorView = new TextView(context);
        valorView.setTextSize(20);
        addView(valorView);
        detalhesTextView = new TextView(context);
        detalhesTextView.setMaxLines(2);
        addView(detalhesTextView);
        verMaisView = new TextView(context);
        verMaisView.setText("Ver mais");
        verMaisView.setOnClickListener(new ViewClickListener(4, this));
        addView(verMaisView);
        detalheView = detalhesTextView;
    }

    /** The discount would leave less than the minimum: the minimum is charged. */
    public void exibirValorMinimo(ParkingTicketState ticket, MBCupomEstacionamentoWPS cupom) {
        int minimo = br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento.getInstance(getContext()).getValorMinimoPagamentoComPromoWPS();
        valorView.setText(reais(minimo));
        detalhesTextView.setText("Valor do ticket: " + reais(ticket.valorTotal) + "\n"
                + descricaoDesconto(ticket, cupom) + ": -" + reais(ticket.valorDesconto) + "\n"
                + "Valor mínimo para pagamento com desconto: " + reais(minimo));
    }

    /** Total, discount and the amount left; erroAoAplicarDesconto tells the discount was refused. */
    public void exibirValores(ParkingTicketState ticket, MBCupomEstacionamentoWPS cupom, boolean erroAoAplicarDesconto) {
        int aPagar = Math.max(0, ticket.valorTotal - ticket.valorDesconto);
        valorView.setText(reais(aPagar));
        StringBuilder detalhes = new StringBuilder("Valor do ticket: " + reais(ticket.valorTotal));
        if (ticket.valorDesconto > 0) {
            detalhes.append("\n").append(descricaoDesconto(ticket, cupom)).append(": -").append(reais(ticket.valorDesconto));
        }
        if (erroAoAplicarDesconto) {
            detalhes.append("\nNão foi possível aplicar o desconto.");
        }
        detalhesTextView.setText(detalhes);
    }

    /** Shows or hides the "ver mais" link of the details. */
    public void configurarVisibilidade(boolean exibirVerMais) {
        verMaisView.setVisibility(exibirVerMais ? View.VISIBLE : View.GONE);
    }

    private static String descricaoDesconto(ParkingTicketState ticket, MBCupomEstacionamentoWPS cupom) {
        if (cupom != null && cupom.getTitulo() != null) {
            return cupom.getTitulo();
        }
        if (ticket.promocao != null && ticket.promocao.getTitulo() != null) {
            return ticket.promocao.getTitulo();
        }
        return "Desconto";
    }

    private static String reais(int centavos) {
        return StringUtils.formatCurrency(centavos / 100.0);
    }
}
