/*
 * Shows one parking promotion and lets the user apply it to a parking ticket. onCreate reads the
 * promotion and ticket from the arguments, and onCreateView fills the layout and wires either a
 * send-coupon button or a use-discount button. The ticket query runs as a ConsultaTicketTask that
 * reports back through onSucesso or onErro. For coupon promotions the flow loops: each QR scan
 * appends an item to ticket.itens, iniciarValidacaoCupom queries the ticket, and onSucesso checks
 * the items and reopens the options dialog. An activatable ticket goes to the host activity
 * through FuncoesPromocaoListener, which onAttach requires the host to implement.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.parking.ui.ConsultarDescontoClickListener;
import app.parking.ui.EnviarCupomClickListener;
import app.parking.ui.ProgressBarHider;
import app.parking.ui.VerRegulamentoClickListener;

import app.requests.ConexaoListener;
import app.requests.ConsultaTicketTask;
import app.requests.MetricsRequest;
import app.requests.TaskResult;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketItem;
import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;

import analytics.Analytics;

import analytics.AnalyticsEvent;

import analytics.AnalyticsTracker;

import barcode.ScanResult;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VerPromocaoEstacionamentoFragment extends Fragment implements ConexaoListener
{
	/**
	 * Ticket being worked on; replaced by the server's copy on each successful query and changed
	 * in place by the scan, cancel and OK paths.
	 */
	public ParkingTicketState ticket;
	
	public PromocaoEstacionamentoWPS promocao;
	/**
	 * Text from the last rejected coupon, prepended to the ticket observation in
	 * mostrarOpcoesCupom and reset to null by each button that closes that dialog or the alert.
	 */
	public String mensagemResultado;
	/**
	 * Title of the options dialog, set in onSucesso before mostrarOpcoesCupom runs.
	 */
	public String tituloResultado;
    /**
     * Last dialog built by mostrarOpcoesCupom or mostrarAlerta; kept so mostrarOpcoesCupom can
     * dismiss it before showing a new one.
     */
    public AlertDialog dialog;
    public ProgressDialog progressDialog;
    /**
     * Query in progress; kept so a cancelled progress dialog or onDestroy can cancel it, and set
     * to null after cancelling.
     */
    public ConsultaTicketTask consultaTask;
    
    /**
     * Host activity, cast in onAttach; receives the ticket when the discount is applied.
     */
    public FuncoesPromocaoListener listener;
    
    public interface FuncoesPromocaoListener
    {
    	void aplicarTicket(ParkingTicketState ticket);
    }
    
    public static final int valorPadrao = 0;
    
    /**
     * Abre o leitor de QR Code do cupom fiscal
     */
	public final void abrirLeitorCodigo()
	{
		// Request code 1 matches the case in onActivityResult, which turns the scanned content
		// into a new ticket item.
		Intent it_abrir_leitor = new Intent(getActivity(), BarcodeActivity.class);
    	it_abrir_leitor.putExtra("AutoFocus", true);
    	it_abrir_leitor.putExtra("UseFlash", false);
    	it_abrir_leitor.putExtra("BarcodeFormat", 256); // QRCODE
    	it_abrir_leitor.putExtra("BarcodeMessage", getString(R.string.mb_aponte_camera_qr_code_cupom_fiscal));
    	startActivityForResult(it_abrir_leitor, 1);
	}
	
	/**
	 * Exibe o diálogo de progresso e inicia a consulta do ticket com o cupom lido
	 */
	public final void iniciarValidacaoCupom()
	{
        // The dialog is cancelable; on cancel it cancels the query and, for coupon promotions,
        // returns to the options dialog with the coupons read so far.
        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_aguarde_validando_cupom_fiscal));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (consultaTask != null)
                {
                    consultaTask.cancel(true);
                    consultaTask = null;
                }
                // Reopening the options lets the user scan again, apply or cancel instead of
                // landing on a blank screen.
                if (promocao.isCupom()) {
                    mostrarOpcoesCupom();
                }
            }
        });

        progressDialog.show();

        // The ticket is sent with its whole itens list, including the item just scanned; this
        // fragment, as ConexaoListener, receives onSucesso or onErro.
        consultaTask = new ConsultaTicketTask(getActivity(), this, ticket, MBFrameworkEstacionamento.getInstance(getActivity()).getCodigoCliente());
        consultaTask.execute();
	}
	
	/**
	 * Exibe as opções disponíveis após a leitura de cupons fiscais
	 */
	public final void mostrarOpcoesCupom()
	{
	    // Only one options or alert dialog stays open, because the previous one is closed first.
	    if ( dialog != null )
	    	dialog.dismiss();
		// The server's observation is the base text. For example, with mensagemResultado "Invalid
		// coupon" and observacao "Total 50.00", the message becomes "Invalid coupon", a blank
		// line, then "Total 50.00".
		String mensagem = ticket.observacao;
		
		if ( mensagemResultado != null && !mensagemResultado.isEmpty() )
			mensagem = mensagemResultado + "\n\n" + mensagem;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(tituloResultado);
		builder.setMessage(mensagem);
        // Not cancelable, so the user has to pick a button, and every button clears
        // mensagemResultado.
        builder.setCancelable(false);

		// Add-coupon button: logs the event and reopens the QR reader, which continues the scan
		// loop.
		builder.setNeutralButton(getString(R.string.mb_adicionar_novo_cupom_fiscal),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					AnalyticsEvent evento = new AnalyticsEvent(requireContext(), "enviar_item", R.string.mb_fb_cat_desconto_estacionamento);
					evento.setItemType(R.string.mb_fb_item_tipo_nota_fiscal);
					evento.setItemId(String.valueOf(promocao.getIdPromocao()));
					evento.setTicket(ticket.codigo);
					
					Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_enviar_cupom_fiscal), promocao.getTitulo(), ticket.codigo, null, "" + promocao.getIdPromocao(), evento);
					
					dialog.dismiss();
					mensagemResultado = null;
					abrirLeitorCodigo();
				}
			}
		);
		
		// The apply button appears only when the server marked the ticket's discount as
		// activatable; otherwise the user can only add coupons or cancel.
		if ( ticket.descontoAtivavel )
		{
			builder.setPositiveButton(getString(R.string.mb_concluir_ativar_desconto),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						AnalyticsEvent evento = new AnalyticsEvent(requireContext(), "aplicar_desconto", R.string.mb_fb_cat_desconto_estacionamento);
						evento.setItemType(R.string.mb_fb_item_tipo_desconto_nota_fiscal);
						evento.setItemId(String.valueOf(promocao.getIdPromocao()));
						evento.setTicket(ticket.codigo);
						
						Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_aplicar_desconto_cupom_fiscal), promocao.getTitulo(), ticket.codigo, null, "" + promocao.getIdPromocao(), evento);
						
						dialog.dismiss();
						mensagemResultado = null;
						listener.aplicarTicket(ticket);
					}
				}
			);
		}
		
		// Cancel throws away every scanned coupon by zeroing the counter and replacing the item
		// list, so the next scan starts from an empty list.
		builder.setNegativeButton(
			getString(R.string.mb_cancelar),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					AnalyticsEvent evento = new AnalyticsEvent(requireContext(), "cancelar_desconto", R.string.mb_fb_cat_desconto_estacionamento);
					evento.setItemType(R.string.mb_fb_item_tipo_nota_fiscal);
					evento.setItemId(String.valueOf(promocao.getIdPromocao()));
					evento.setTicket(ticket.codigo);
					
					Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_cancelar_desconto_cupom_fiscal), promocao.getTitulo(), ticket.codigo, null, "" + promocao.getIdPromocao(), evento);
					
					mensagemResultado = null;
					ticket.contador = 0;
					ticket.itens = new ArrayList<ParkingTicketItem>();
					dialog.dismiss();
				}
			}
		);

		dialog = builder.create();
		dialog.show();
	}

    /*
     * Exibir um AlertDialog com título e mensagem
     */
    public final void mostrarAlerta(String titulo, String mensagem) {
        // One-button alert; its OK resets the result message and the ticket's counter and items
        // the same way the cancel button does, so any coupon flow after an error starts from
        // scratch.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(
                        getString(R.string.mb_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                mensagemResultado = null;
                                ticket.contador = 0;
                                ticket.itens = new ArrayList<ParkingTicketItem>();
                            }
                        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Ocorreu um erro na consulta do ticket, mostrar um AlertDialog com a mensagem de erro
     */
    @Override
    public final void onErro(TaskResult resultado) {
        // progressDialog is set in iniciarValidacaoCupom and must be non-null by the time this
        // callback runs.
        if ( progressDialog.isShowing() )
            progressDialog.dismiss();

        // The analytics event type follows the promotion kind: coupon discount or simple discount.
        if (promocao.isCupom()) {
            Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_erro_ao_consultar_desconto_cupom_fiscal), resultado.erro.getMensagem(), ticket.codigo, null, "" + promocao.getIdPromocao(), AnalyticsTracker.criarEventoConsultaItem(R.string.mb_fb_item_tipo_desconto_nota_fiscal, requireContext(), ticket.codigo, String.valueOf(promocao.getIdPromocao()), false));
        } else {
            Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_erro_ao_consultar_desconto_simples), resultado.erro.getMensagem(), ticket.codigo, null, "" + promocao.getIdPromocao(), AnalyticsTracker.criarEventoConsultaItem(R.string.mb_fb_item_tipo_desconto_simples, requireContext(), ticket.codigo, String.valueOf(promocao.getIdPromocao()), false));
        }

        // A generic connection message is shown by default; only error codes -422 and -1003 show
        // the server's own message.
        String mensagem = getString(R.string.mb_erro_conexao_inesperado);
        if (resultado.erro.codigo == -422 || resultado.erro.codigo == -1003) {
            mensagem = resultado.erro.getMensagem();
        }

        // When a tracking id is configured, any non-empty server message replaces the text and the
        // failure is also sent as a metrics request with the error flag, label and response body.
        if ( MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId().isEmpty() )
        {
            if (!resultado.erro.getMensagem().equalsIgnoreCase("")) {
                mensagem = resultado.erro.getMensagem();
            }

            MetricsRequest requisicaoMetricas = new MetricsRequest(getContext(), resultado, "consulta_ticket", MBFrameworkEstacionamento.getInstance(getContext()).getCodigoCliente(), new StringBuilder("").append(ticket.codigo).toString());
            requisicaoMetricas.hasError = true;
            requisicaoMetricas.errorLabel = mensagem;
            requisicaoMetricas.responseBody = resultado.getResponseBody();
            requisicaoMetricas.execute();
        }

        // Empty title; the alert's OK also clears the scanned coupons.
        mostrarAlerta("", mensagem);
    }

	/**
	 * A consulta do cupom ocorreu sem erros
	 */
	@Override
	public final void onSucesso(TaskResult resultado)
	{
	    if ( progressDialog.isShowing() )
            progressDialog.dismiss();
		
		// The server's ticket replaces the local one, so the promotion has to be attached again.
		ticket = (ParkingTicketState)resultado.data;
        // Salva a promoÁ„o no ticket
        ticket.promocao = promocao;
		
		// A promoção É um cupom fiscal? E ele t´m valor alvo cadastrado?
		if ( promocao.isCupom() && promocao.getValorAlvo() > 0 )
		{
			Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_desconto_cupom_fiscal_consultado_com_sucesso), promocao.getTitulo(), ticket.codigo, null, "" + promocao.getIdPromocao(), AnalyticsTracker.criarEventoConsultaItem(R.string.mb_fb_item_tipo_nota_fiscal, requireContext(), ticket.codigo, String.valueOf(promocao.getIdPromocao()), true));

            tituloResultado = getString(R.string.mb_cupom_fiscal_lido_sucesso);
			
			// Verifica os itens retornados pela consulta
			if ( ticket.itens != null && !ticket.itens.isEmpty() )
            {
                // Items are checked from the last one back. For example, with three items ultimo
                // is 2; item 2 is the coupon just scanned and is checked first, then items 0 and
                // 1.
                int ultimo = ticket.itens.size() - 1;

                // O ˙ltimo item indica o resultado da consulta deste cupom fiscal, ent„o ele deve ser verificado primeiro
                ParkingTicketItem item = ticket.itens.get(ultimo);
                // A rejected last coupon sets the invalid title and message and is removed from
                // the list so it is not resent; the options dialog then shows that message.
                if ( !item.valido )
                {
                    tituloResultado = getString(R.string.mb_cupom_fiscal_invalido);
                    mensagemResultado = item.mensagem;
                    ticket.itens.remove(ultimo);
                }
                else
                {
                    // O ˙ltimo item È v·lido, ent„o verifica se algum c√∫pom anterior j· foi consultado e È inv·lido
                    for (int x = 0; x < ultimo; x++) {
                        ParkingTicketItem itemAnterior = ticket.itens.get(x);
                        if (!itemAnterior.valido) {
                            String mensagemCupomFiscalInvalido = getString(R.string.mb_cupom_fiscal_anterior_invalido_sem_valor);
                            // Se o cupom fiscal anterior tiver valor, ele entra na mensagem
                            if (itemAnterior.valor > 0) {
                                mensagemCupomFiscalInvalido = String.format(getString(R.string.mb_cupom_fiscal_anterior_invalido_com_valor), app.util.StringUtils.formatCurrency(itemAnterior.valor));
                            }

                            // With tracking configured, a non-empty server message replaces the
                            // text and the rejection is sent as an error metric before the alert.
                            if (MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId().isEmpty()) {
                                if (!resultado.erro.getMensagem().equalsIgnoreCase("")) {
                                    mensagemCupomFiscalInvalido = resultado.erro.getMensagem();
                                }

                                MetricsRequest requisicaoMetricas = new MetricsRequest(getContext(), resultado, "consulta_ticket", MBFrameworkEstacionamento.getInstance(getContext()).getCodigoCliente(), new StringBuilder("").append(ticket.codigo).toString());
                                requisicaoMetricas.hasError = true;
                                requisicaoMetricas.errorLabel = mensagemCupomFiscalInvalido;
                                requisicaoMetricas.responseBody = resultado.getResponseBody();
                                requisicaoMetricas.execute();
                            }

                            mostrarAlerta(getString(R.string.mb_cupom_fiscal_invalido), mensagemCupomFiscalInvalido);
                            return;
                        }
                    }
                }
            }

			// Reached when there are no items, when the last item was rejected, or when every item
			// is valid.
			mostrarOpcoesCupom();
		}
		else if ( ticket.descontoAtivavel )
		{
		    // O desconto referente a esta promoção pode ser ativado?
            AnalyticsEvent evento = new AnalyticsEvent(requireContext(), "aplicar_desconto", R.string.mb_fb_cat_desconto_estacionamento);
            evento.setItemType(R.string.mb_fb_item_tipo_desconto_simples);
            evento.setItemId(String.valueOf(promocao.getIdPromocao()));
            evento.setTicket(ticket.codigo);

            Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_aplicar_desconto_simples), promocao.getTitulo(), ticket.codigo, null, "" + promocao.getIdPromocao(), evento);

            listener.aplicarTicket(ticket);
		}
		else
		{
		    // A promoção n√£o √© um cupom fiscal e o desconto referente a ela n√£o p√¥de ser ativado
            Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_erro_ao_consultar_desconto_simples), getString(R.string.mb_alerta_erro_ao_aplicar_desconto), ticket.codigo, null, "" + promocao.getIdPromocao(), AnalyticsTracker.criarEventoConsultaItem(R.string.mb_fb_item_tipo_desconto_simples, requireContext(), ticket.codigo, String.valueOf(promocao.getIdPromocao()), false));
            // Neither case applies, so an alert says the discount could not be applied; its OK
            // clears any items.
            mostrarAlerta(getString(R.string.mb_atencao), getString(R.string.mb_alerta_erro_ao_aplicar_desconto));
		}

        // A success metric without the error flag is sent after each branch except the early
        // return for an invalid earlier coupon.
        if ( MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId().isEmpty() )
        {
            MetricsRequest requisicaoMetricas = new MetricsRequest(getContext(), resultado, "consulta_ticket", MBFrameworkEstacionamento.getInstance(getContext()).getCodigoCliente(), ticket.codigo);
            requisicaoMetricas.execute();
        }
	}
	
	/**
	 * Lê a promoção e o ticket recebidos nos argumentos
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Both values come from the arguments, which must be set; the ticket may be missing, and
		// the promotion is attached only when it is present.
		promocao = (PromocaoEstacionamentoWPS)getArguments().getParcelable("promocaoEstacionamento");
		ticket = getArguments().getParcelable("ticket");

        if (ticket != null) {
            ticket.promocao = promocao;
        }
	}
	
	/**
	 * Preenche o layout com os dados referentes a esta promoção
	 * 
	 * @return Layout carregado com a promo√ß√£o nos campos de seus devidos controles
	 */
	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = layoutInflater.inflate(R.layout.mb_promocao_estacionamento_frag, container, false);
		
		ImageView img = (ImageView) view.findViewById(R.id.promocao_estacionamento_imagem);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.promocao_estacionamento_imagem_progress);
		
		// With an image URL, Picasso loads it into the view and the ProgressBarHider is handed the
		// progress bar; without a URL, the whole image wrapper is hidden.
		if ( !TextUtils.isEmpty(promocao.getImagem()) )
		{
            RequestCreator request = Picasso.get().load(Uri.parse(promocao.getImagem()));
            request.placeholder(android.R.color.transparent);
            request.into(img, new ProgressBarHider(progress));
		}
		else
		{
			view.findViewById(R.id.promocao_estacionamento_wrapper_img).setVisibility(View.GONE);
		}
		
		((TextView)view.findViewById(R.id.promocao_estacionamento_titulo)).setText(promocao.getTitulo());
		
		if ( !TextUtils.isEmpty(promocao.getDescricao()) )
		{
			TextView detalhes = (TextView)view.findViewById(R.id.promocao_estacionamento_detalhes);
			detalhes.setText(promocao.getDescricao());
			detalhes.setVisibility(View.VISIBLE);
		}
		
		if ( promocao.getDataValidade() != null )
		{
			// The validity row shows only when a date exists, formatted as day/month/year.
			view.findViewById(R.id.promocao_estacionamento_wrapper_validade).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.promocao_estacionamento_validade)). setText(new SimpleDateFormat("dd/MM/yyyy").format(promocao.getDataValidade()));
		}
		
		// A promo√ß√£o exige o envio de cupons fiscais para ser validada?
		if ( promocao.isCupom() && promocao.getValorAlvo() != 0.0f )
		{
			Button b = (Button) view.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons);
			b.setOnClickListener(new EnviarCupomClickListener(this));
			b.setVisibility(Button.VISIBLE);
		}
		else
		{
			Button b = (Button) view.findViewById(R.id.promocao_estacionamento_bt_utilizar_desconto);
			b.setOnClickListener(new ConsultarDescontoClickListener(this));
			b.setVisibility(Button.VISIBLE);
		}
		
		// The rules button and its wrapper appear only when the promotion has rules text.
		if ( !TextUtils.isEmpty(promocao.getRegulamento()) )
		{
			view.findViewById(R.id.promocao_estacionamento_wrapper_regulamento).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.promocao_estacionamento_bt_regulamento)).setOnClickListener(new VerRegulamentoClickListener(this));
		}
		
		return view;
	}
	
	/**
	 * Cancelar o AsyncTask caso esteja em execu√ß√£o
	 */
	@Override
	public final void onDestroy()
	{
	    // Cancels a query still running so it stops when the fragment is destroyed.
	    if (consultaTask != null)
	    {
	    	consultaTask.cancel(true);
	    	consultaTask = null;
	    }
		super.onDestroy();
	}
	
	/**
	 * O usu√°rio leu o c√≥digo de um cupom fiscal e se o mesmo n√£o for vazio este ser√° enviado para an√°lise
	 */
	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case 1:
				// Handles the scan result only when the intent carries data; otherwise, if coupons
				// were already read, the options dialog reopens so the user can apply those, and
				// with no items nothing happens.
				if ( resultCode == Activity.RESULT_CANCELED && data != null ) // O usuário leu o QRCode com sucesso
				{
					ScanResult result = data.getParcelableExtra("Barcode");
					
					ParkingTicketItem item = new ParkingTicketItem();
					// The scanned content, with any U+FEFF byte order mark removed, becomes the
					// code of a new item appended to the ticket, and the list is created on first
					// use.
					item.codigo = result.conteudo.replace("\uFEFF", "");
					
					if ( ticket.itens == null )
						ticket.itens = new ArrayList<ParkingTicketItem>();
					
					ticket.itens.add(item);

                    // Registra o evento para analytics
                    AnalyticsEvent evento = new AnalyticsEvent(requireContext(), "consultar_item_iniciado", R.string.mb_fb_cat_desconto_estacionamento);
                    evento.setItemType(R.string.mb_fb_item_tipo_desconto_nota_fiscal);
                    evento.setItemId(String.valueOf(promocao.getIdPromocao()));
                    if (ticket.codigo != null) {
                        evento.setTicket(ticket.codigo);
                    }

					// Rastreia o sucesso da leitura do cupom fiscal com o Google Analytics e FB analytics
					Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_consultar_desconto_cupom_fiscal), promocao.getTitulo(), ticket.codigo, null, "" + promocao.getIdPromocao(), evento);

					// The whole list, including the new item, is then sent for validation.
					iniciarValidacaoCupom();
				}
                else if (ticket.itens != null && !ticket.itens.isEmpty()) // O usu√°rio leu o QRCode sem sucesso
				{
					// Se o usu√°rio j√° leu a QRCode de algum cupom fiscal, permitir que ele desista do resto
					// E j√° ative o desconto para aqueles que foram lidos com sucesso.
					mostrarOpcoesCupom();
				}                   
				break;
		}
	}
	
	/**
	 * Ao anexar a este Activity este deve se certificar de que a Activity pai implementa o Listener
	 * previamente definido
	 * 
	 * @param context Contexto a ser testado
	 */
	@Override
	public final void onAttach(Context context)
	{
		super.onAttach(context);
		
		try
		{
			// A host that does not implement the listener fails at attach time with a message
			// naming the context.
			listener = (FuncoesPromocaoListener)context;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " deve implementar FuncoesPromocaoListener");
		}
	}
	
	/**
	 * Rastrear a navega√ß√£o na tela atual!
	 */
	@Override
	public final void onResume()
	{
		// The screen view is tracked each time the fragment resumes, not only on first display.
		Analytics.trackScreen(requireContext(), R.string.mb_ga_desconto_estacionamento, R.string.mb_fb_sw_desconto_estacionamento);
		
		super.onResume();
	}
}
