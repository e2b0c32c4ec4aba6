package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * A payment method the host app allows for WPS tickets, with the label shown for it.
 */
public class MBMeioPagamento {

    public enum MBTipoPagamento {
        MBTipoPagamentoCartao,
        MBTipoPagamentoPix
    }

    private final String nome;
    private final MBTipoPagamento tipo;

    public MBMeioPagamento(String nome, MBTipoPagamento tipo) {
        this.nome = nome;
        this.tipo = tipo;
    }

    public String getNome() {
        return nome;
    }

    public MBTipoPagamento getTipo() {
        return tipo;
    }
}
