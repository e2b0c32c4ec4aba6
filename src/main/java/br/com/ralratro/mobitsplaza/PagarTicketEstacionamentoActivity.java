/*
 * Drives payment of the parking ticket passed in through the launching Intent, either with card
 * details typed or scanned by camera, or with a card token saved earlier in per-user
 * SharedPreferences. onCreate binds the views and input watchers, then preencherDados shows the
 * ticket and picks between the saved-card layout and the full card form. pagar validates the input
 * and starts a PermanenciaPagamentoRequest; for a saved card it first opens a security-code
 * dialog, and onCodigoConfirmed sends the token instead. Network results come back through the
 * ConnectionListener callbacks: success stores the card when asked, logs analytics and metrics and
 * opens the receipt, while failure shows a message, handles an expired session, or refreshes the
 * profile and queries the ticket again. The request fields are shared state that onDestroy
 * cancels, and onActivityResult tells the terms screen from the card scanner by request code.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.model.Cliente;
import app.model.Permanencia;
import app.model.PermanenciaResultado;

import app.data.CpfValidator;

import app.session.AccountStorage;
import app.session.AppUtils;
import app.session.CartaoUtil;

import app.util.DateFormatter;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;

import app.ui.CancelDialogClickListener;
import app.ui.DeleteItemDialogListener;
import app.ui.RalratroApp;
import app.ui.ReceiptActivity;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.MetricsRequest;
import app.network.PermanenciaPagamentoRequest;
import app.network.PermanenciaRequest;
import app.network.ProfileRequest;

public final class PagarTicketEstacionamentoActivity extends NavigationActivity
  implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeListener, CodigoSegurancaDialogFragment.OnCodigoConfirmedListener
{
  /**
   * Holds this instance so anonymous listeners can pass the Activity itself to the permission
   * calls and to setupHelper.
   */
  public PagarTicketEstacionamentoActivity activity = this;
  public ProgressDialog progressDialog;
  public ProfileRequest sessaoRequest;
  public PermanenciaRequest consultaTicketRequest;
  public PermanenciaPagamentoRequest pagamentoCartaoRequest;
  /**
   * Read from the activity's manifest meta-data. It decides whether the terms link is shown and
   * whether ticking the save-card box opens the terms screen.
   */
  public boolean termoDisponivel;
  public CheckBox guardarCartaoCheck;
  /**
   * This field, cartaoMascarado and portadorCartao are refreshed by carregarCartaoSalvo and are ""
   * when nothing is stored. The saved-card path is taken only when all three are non-empty.
   */
  public String cartaoCriptografado;
  public String cartaoMascarado;
  public String portadorCartao;
  /**
   * Collects newline-separated validation messages. pagar resets it to "" before each round of
   * checks.
   */
  public String mensagemErros;
  /**
   * Starts as the "no" analytics label and becomes the "yes" label in preencherDados when a saved
   * card exists. It is sent with the payment events.
   */
  public String sucessoCartaoGravado;
  /**
   * Comes from the "ticketLinkc" extra. A later re-query replaces it but keeps the original
   * numero.
   */
  public Permanencia ticket;
  public PermanenciaResultado resultadoPagamento;
  public Cliente sessaoUsuario;
  public EditText nomeCartao;
  public EditText numeroCartao;
  public EditText numeroCartaoMascarado;
  public EditText validadeCartao;
  public EditText codigoCartao;
  public EditText documentoCartao;
  public Spinner bandeiraSpinner;
  public TextView numeroTicket;
  public TextView entradaTicket;
  public TextView tarifaTicket;
  public TextView textoErros;
  public TextView linkTermo;
  public LinearLayout layoutFormulario;
  public LinearLayout layoutErros;
  public LinearLayout layoutSemCartao;
  public LinearLayout layoutCartaoSalvo;
  public Button botaoScanner;

  /**
   * Sets the layout, loads the session user and the manifest flag, and wires every view. All of
   * that happens only when getIntent() is non-null, and the extras bundle is expected to hold the
   * ticket parcelable.
   */
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.pagar_ticket_estacionamento_linkc);
    sucessoCartaoGravado = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao);
    sessaoUsuario = new Cliente(this);
    try
    {
      // Any failure here, including a null metaData when none is declared, is caught, so the terms
      // feature falls back to off.
      ActivityInfo localActivityInfo = getPackageManager().getActivityInfo(getComponentName(), 129);
      termoDisponivel = localActivityInfo.metaData.getBoolean("TERMO_DISPONIVEL", false);
    }
    catch (Exception localException)
    {
      termoDisponivel = false;
      localException.printStackTrace();
    }
    if (getIntent() != null)
    {
      Bundle localBundle = getIntent().getExtras();
      Parcelable parcelable = localBundle.getParcelable("ticketLinkc");
      ticket = ((Permanencia)parcelable);
      layoutFormulario = ((LinearLayout)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_formulario));
      layoutErros = ((LinearLayout)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_layout_erros));
      layoutCartaoSalvo = ((LinearLayout)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_layout_cartao_salvo));
      layoutSemCartao = ((LinearLayout)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_layout_sem_cartao));
      textoErros = ((TextView)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_texto_erros));
      linkTermo = ((TextView)findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagamento_link_termo));
      nomeCartao = ((EditText)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_nome_cartao));
      numeroCartao = ((EditText)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_numero_cartao));
      EditText localEditText1 = numeroCartao;
      // The card-number watcher reads bandeiraSpinner and codigoCartao, which are assigned further
      // down in onCreate. Text must not be set on this field before that point.
      TextWatcher local3 = new TextWatcher()
      {
        @Override
        public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
        }

        @Override
        public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
          String numero = paramAnonymousCharSequence.toString();
          int cardLength = numero.length();
          // Only 13 to 16 characters trigger detection; any other length resets the brand spinner.
          // Example: 15 digits detected as AMEX give maxLength 15 and select AMEX, and because the
          // length equals 15, focus moves to the security code.
          if ((cardLength >= 13) && (cardLength <= 16))
          {
            int maxLength = 16;
            String[] arrayStr = CartaoUtil.getBandeiras(bandeiraSpinner);
            String bandeira = CartaoUtil.identificarBandeira(numero);
            // INDETERMINADA means no brand matched. The spinner goes back to position 0, which
            // pagar treats as no brand chosen.
            if (!bandeira.equalsIgnoreCase("INDETERMINADA"))
            {
              if ("AMEX".equals(bandeira))
                maxLength = 15;
              // Entries are compared case-insensitively with the spinner's own list. A detected
              // brand that is missing from the list leaves the current selection unchanged.
              for (int k = 0; k < arrayStr.length; k++)
              {
                if (arrayStr[k].equalsIgnoreCase(bandeira))
                {
                  bandeiraSpinner.setSelection(k);
                  break;
                }
              }
            }
            else
            {
              bandeiraSpinner.setSelection(0);
            }
            // The cap is applied on every qualifying keystroke, so replacing an AMEX number with a
            // 16-digit one raises the limit back to 16.
            CartaoUtil.setMaxLength(numeroCartao, maxLength);
            if (numero.length() == maxLength) {
              codigoCartao.requestFocus();
            }
            return;
          }
          bandeiraSpinner.setSelection(0);
        }

        @Override
        public void afterTextChanged(Editable paramAnonymousEditable)
        {
        }
      };
      localEditText1.addTextChangedListener(local3);
      validadeCartao = ((EditText)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_validade_cartao));
      codigoCartao = ((EditText)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_codigo_cartao));
      EditText localEditText2 = codigoCartao;
      // When CartaoUtil reports the code complete for the selected brand, focus jumps to the
      // tax-id field.
      TextWatcher local4 = new TextWatcher()
      {
        @Override
        public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
        }

        @Override
        public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
        {
          String str = (String)bandeiraSpinner.getSelectedItem();
          if (CartaoUtil.codigoSegurancaCompleto(codigoCartao, str))
            documentoCartao.requestFocus();
        }

        @Override
        public void afterTextChanged(Editable paramAnonymousEditable)
        {
        }
      };
      localEditText2.addTextChangedListener(local4);
      documentoCartao = ((EditText)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_documento_cartao));
      numeroCartaoMascarado = ((EditText)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_numero_cartao_mascarado));
      guardarCartaoCheck = ((CheckBox)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_guardar_cartao_check));
      CheckBox localCheckBox = guardarCartaoCheck;
      // Ticking the box opens the terms screen with request code 107, but only when terms are
      // enabled and not yet accepted in TERMODEUSOLINKC. onActivityResult then records the
      // acceptance or unticks the box.
      CompoundButton.OnCheckedChangeListener local5 = new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
        {
          if ((paramAnonymousBoolean) && (!getSharedPreferences("TERMODEUSOLINKC", 0).getBoolean("ACEITETERMOLINKCV1", false)) && (termoDisponivel))
          {
            Intent localIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoActivity.class).getClass());
            localIntent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
            startActivityForResult(localIntent, 107);
          }
        }
      };
      localCheckBox.setOnCheckedChangeListener(local5);
      bandeiraSpinner = ((Spinner)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_bandeira_cartao));
      // The brand list comes from a string array. Position 0 counts as no selection for both pagar
      // and the number watcher.
      ArrayAdapter localArrayAdapter = new ArrayAdapter(this, 17367048, getResources().getStringArray(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.array.bandeiras_linkc));
      localArrayAdapter.setDropDownViewResource(17367049);
      bandeiraSpinner.setAdapter(localArrayAdapter);
      // Changing the brand clears the security code, so a code typed for one brand is not kept for
      // another. The clearing also fires the code watcher.
      bandeiraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        @Override
        public void onItemSelected(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
        {
          codigoCartao.setText("");
        }

        @Override
        public void onNothingSelected(AdapterView<?> paramAnonymousAdapterView)
        {
        }
      });
      numeroTicket = ((TextView)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_numero_ticket));
      entradaTicket = ((TextView)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_entrada_ticket));
      tarifaTicket = ((TextView)findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_tarifa_ticket));
      // The scanner button is looked up by name, so a layout without it skips this whole block.
      int i = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
      if ((i > 0) && (findViewById(i) != null))
      {
        botaoScanner = ((Button)findViewById(i));
        if (botaoScanner != null)
        {
          // A click starts scanning when camera permission is held. Otherwise it asks for the
          // permission with request code 1, which onRequestPermissionsResult answers.
          if (CardIOActivity.canReadCardWithCamera())
          {
            botaoScanner.setOnClickListener(new View.OnClickListener()
            {
              @Override
              public void onClick(View paramAnonymousView)
              {
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0)
                {
                  iniciarLeituraCartao();
                  return;
                }
                ActivityCompat.requestPermissions(activity, new String[] { "android.permission.CAMERA" }, 1);
              }
            });
          }
          else
          {
            // Without camera reading, the button is hidden and the number field's layout width is
            // changed to take its space.
            botaoScanner.setVisibility(View.GONE);
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)numeroCartao.getLayoutParams();
            localLayoutParams.width = -1;
            numeroCartao.setLayoutParams(localLayoutParams);
          }
        }
      }
      preencherDados();
    }
  }

  /**
   * Logs the scan event, then opens card.io with expiry required and with confirmation and manual
   * entry suppressed. The result returns to onActivityResult under request code 5465.
   */
  public final void iniciarLeituraCartao()
  {
    Bundle localBundle = new Bundle();
    String str1 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento);
    String str2 = truncate(str1);
    localBundle.putString("categoria", str2);
    String str3 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_cartao);
    String str4 = truncate(str3);
    localBundle.putString("item_tipo", str4);
    analytics.logEvent("escanear_item", localBundle);
    Intent localIntent = new Intent(this, CardIOActivity.class);
    localIntent.putExtra("io.card.payment.requireExpiry", true);
    localIntent.putExtra("io.card.payment.suppressConfirmation", true);
    localIntent.putExtra("io.card.payment.suppressManual", true);
    startActivityForResult(localIntent, 5465);
  }

  /**
   * Invoked from the layout with the clicked view. It reloads the saved card first, so the branch
   * matches what is currently stored, then logs the start event. Example: with no saved card and
   * empty name and code fields, mensagemErros becomes "name message\ncode message", i becomes 1,
   * the error panel is shown and no request is sent.
   */
  public void pagar(View paramView)
  {
    carregarCartaoSalvo();
    Bundle localBundle1 = new Bundle();
    String str1 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento);
    String str2 = truncate(str1);
    localBundle1.putString("categoria", str2);
    String str3 = truncate(sucessoCartaoGravado);
    localBundle1.putString("cartao_credito_gravado", str3);
    String str4 = ticket.numero;
    String str5 = truncate(str4);
    localBundle1.putString("ticket", str5);
    analytics.logEvent("pagar_estacionamento_iniciado", localBundle1);
    // For a saved card, only the optional tax id is checked. An invalid one shows the error panel;
    // otherwise the security-code dialog opens, and its confirmation arrives in onCodigoConfirmed.
    if ((!cartaoCriptografado.equalsIgnoreCase("")) && (!cartaoMascarado.equalsIgnoreCase("")) && (!portadorCartao.isEmpty()))
    {
      mensagemErros = "";
      if (validarCpfCnpj())
      {
        layoutErros.setVisibility(View.VISIBLE);
        textoErros.setText(mensagemErros);
        Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagar_estacionamento_linkc_layout), br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.campos_cartao_vazios, -1).show();
      }
      else
      {
        new CodigoSegurancaDialogFragment().show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
      }
      return;
    }
    mensagemErros = "";
    int i;
    // i works as a failure flag; each failed check sets it to 1 and appends its message.
    if (nomeCartao.length() == 0)
    {
      mensagemErros = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.nome_cartao_vazio);
      i = 1;
    }
    else
    {
      i = 0;
    }
    if (numeroCartao.length() == 0)
    {
      if (!mensagemErros.equals(""))
        mensagemErros = mensagemErros + "\n";
      mensagemErros = mensagemErros + getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.numero_cartao_vazio);
      i = 1;
    }
    if (validadeCartao.length() == 0)
    {
      if (!mensagemErros.equalsIgnoreCase(""))
        mensagemErros = mensagemErros + "\n";
      mensagemErros = mensagemErros + getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.validade_vazio);
      i = 1;
    }
    // Position 0 is the placeholder entry, so it counts as a missing brand.
    if (bandeiraSpinner.getSelectedItemPosition() == 0)
    {
      if (!mensagemErros.equalsIgnoreCase(""))
        mensagemErros = mensagemErros + "\n";
      mensagemErros = mensagemErros + getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.bandeira_vazia);
      i = 1;
    }
    if (codigoCartao.length() == 0)
    {
      if (!mensagemErros.equalsIgnoreCase(""))
        mensagemErros = mensagemErros + "\n";
      mensagemErros = mensagemErros + getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.cod_seguranca_vazio);
      i = 1;
    }
    // The tax id is optional; validarCpfCnpj flags it only when it is filled and invalid.
    if (validarCpfCnpj())
      i = 1;
    if (i != 0)
    {
      layoutErros.setVisibility(View.VISIBLE);
      textoErros.setText(mensagemErros);
      Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagar_estacionamento_linkc_layout), br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.campos_cartao_vazios, -1).show();
      return;
    }
    // This progress dialog cannot be cancelled and stays up until one of the connection callbacks
    // dismisses it.
    progressDialog = ProgressDialog.show(this, null, getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.enviando), true);
    progressDialog.setCancelable(false);
    layoutErros.setVisibility(View.GONE);
    String str37 = validadeCartao.getText().toString();
    // Manual payment sends the full card data. tokenize mirrors the checkbox, and the success
    // callback stores resultadoPagamento.cartaoCriptografado when the box is ticked and that value
    // is non-empty.
    pagamentoCartaoRequest = new PermanenciaPagamentoRequest(this, getApplication());
    pagamentoCartaoRequest.transactionType = ticket.tipoTransacao;
    pagamentoCartaoRequest.cardNumber = numeroCartao.getText().toString();
    // The holder name is upper-cased for the request, while the name saved with the card keeps the
    // text as typed.
    pagamentoCartaoRequest.holderName = nomeCartao.getText().toString().toUpperCase();
    pagamentoCartaoRequest.expiry = str37;
    pagamentoCartaoRequest.securityCode = codigoCartao.getText().toString();
    pagamentoCartaoRequest.cardBrand = bandeiraSpinner.getSelectedItem().toString();
    pagamentoCartaoRequest.tokenize = guardarCartaoCheck.isChecked();
    pagamentoCartaoRequest.taxId = documentoCartao.getText().toString();
    pagamentoCartaoRequest.consumerId = sessaoUsuario.getUserId();
    pagamentoCartaoRequest.start();
  }

  /**
   * Opens the terms page with the VERTERMO flag through startActivity, so no result comes back and
   * no acceptance is recorded.
   */
  public void verTermo(View paramView)
  {
    Intent localIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoActivity.class).getClass());
    localIntent.putExtra("VERTERMO", true);
    localIntent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
    startActivity(localIntent);
  }

  /**
   * Shows the ticket number, entry date and amount, wires the expiry picker and the terms link,
   * and switches to the saved-card layout when one exists. It runs again after a re-query.
   * Example: a valor of "0.00" or below hides the form and shows 0 formatted as currency.
   */
  public final void preencherDados()
  {
    TextView localTextView1 = numeroTicket;
    String str1 = ticket.numero;
    localTextView1.setText(str1);
    try
    {
      // An entry date that cannot be parsed leaves the field blank instead of failing.
      entradaTicket.setText(DateFormatter.formatDate(ticket.dataEntrada));
    }
    catch (ParseException localParseException)
    {
      entradaTicket.setText("");
    }
    double d = Double.parseDouble(ticket.valor);
    if (d <= 0.0D)
    {
      layoutFormulario.setVisibility(View.GONE);
      d = 0.0D;
    }
    else
    {
      layoutFormulario.setVisibility(View.VISIBLE);
    }
    String str4 = app.util.StringUtils.formatCurrency(d);
    tarifaTicket.setText(str4);
    // The expiry field opens a picker seeded with its current text, and the choice returns in
    // onValidadeConfirmada. Each call replaces the previous listener.
    validadeCartao.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        ValidadeCartaoDialogFragment fragment = new ValidadeCartaoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
      }
    });
    if (termoDisponivel)
    {
      linkTermo.setVisibility(View.VISIBLE);
    }
    else
    {
      linkTermo.setVisibility(View.GONE);
    }
    // With a saved card, the saved-card panel replaces the empty-card panel, the save checkbox is
    // hidden and the analytics flag is set to "yes".
    carregarCartaoSalvo();
    if ((!cartaoCriptografado.equalsIgnoreCase("")) && (!cartaoMascarado.equalsIgnoreCase("")) && (!portadorCartao.isEmpty()))
    {
      layoutCartaoSalvo.setVisibility(View.VISIBLE);
      layoutSemCartao.setVisibility(View.GONE);
      guardarCartaoCheck.setVisibility(View.GONE);
      String str5 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_sim);
      sucessoCartaoGravado = str5;
      numeroCartaoMascarado.setText(cartaoMascarado);
    }
  }

  /**
   * Reads the SharedPreferences file "CARTAO_LINKC" plus the user id; for example, user id 42
   * gives "CARTAO_LINKC42". Missing keys read as "", and the masked number comes from CartaoUtil
   * for the same id.
   */
  public final void carregarCartaoSalvo()
  {
    String str1 = String.valueOf(sessaoUsuario.getId());
    cartaoCriptografado = getSharedPreferences("CARTAO_LINKC" + str1, 0).getString("CARTAOCRIPTOGRAFADO", "");
    String str2 = String.valueOf(sessaoUsuario.getId());
    cartaoMascarado = CartaoUtil.getCartaoMascarado(this, str2);
    getSharedPreferences("CARTAO_LINKC" + String.valueOf(sessaoUsuario.getId()), 0).getString("BANDEIRACARTAO", "");
    portadorCartao = getSharedPreferences("CARTAO_LINKC" + String.valueOf(sessaoUsuario.getId()), 0).getString("PORTADORCARTAO", "");
  }

  /**
   * Asks for confirmation. The positive button hands this activity to DeleteItemDialogListener,
   * and the negative one uses CancelDialogClickListener.
   */
  public void apagarCartao(View paramView)
  {
    AlertDialog.Builder locala_2 = new AlertDialog.Builder(this);
    locala_2.setTitle(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.titulo_confirmar_apagar);
    locala_2.setMessage(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.mensagem_confirmar_apagar);
    locala_2.setPositiveButton(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.sim, new DeleteItemDialogListener(this));
    locala_2.setNegativeButton(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.nao, new CancelDialogClickListener());
    locala_2.show();
  }

  /**
   * Copies the expiry string chosen in the dialog into the expiry field.
   */
  @Override
  public final void onValidadeConfirmada(ValidadeCartaoDialogFragment paramValidadeCartaoDialogFragment)
  {
    EditText localEditText = validadeCartao;
    String str = paramValidadeCartaoDialogFragment.getValidadeString();
    localEditText.setText(str);
  }

  /**
   * Request code 107 is the terms screen and 5465 is the card scanner. Any other code is ignored
   * after the super call.
   */
  @Override
  public final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if (paramInt1 != 107)
    {
      if (paramInt1 == 5465)
      {
        // Setting the scanned number fires the number watcher, so the brand is detected as if it
        // had been typed.
        if ((paramIntent != null) && (paramIntent.hasExtra("io.card.payment.scanResult")))
        {
          CreditCard localCreditCard = (CreditCard)paramIntent.getParcelableExtra("io.card.payment.scanResult");
          EditText localEditText1 = numeroCartao;
          String str = localCreditCard.cardNumber;
          localEditText1.setText(str);
          int i = localCreditCard.expiryMonth;
          // The expiry is built as a two-digit month, a slash, then expiryYear unchanged. Example:
          // month 3 gives "03/" followed by the year.
          if ((i > 0) && (i > 0))
          {
            String str1;
            if (i < 10)
            {
              StringBuilder localStringBuilder1 = new StringBuilder().append("0");
              String str2 = String.valueOf(localCreditCard.expiryMonth);
              StringBuilder localStringBuilder2 = localStringBuilder1.append(str2);
              str1 = localStringBuilder2.toString();
            }
            else
            {
              str1 = String.valueOf(i);
            }
            StringBuilder localStringBuilder3 = new StringBuilder().append(str1).append("/");
            String str3 = String.valueOf(localCreditCard.expiryYear);
            StringBuilder localStringBuilder4 = localStringBuilder3.append(str3);
            String str4 = localStringBuilder4.toString();
            validadeCartao.setText(str4);
          }
          // Focus moves to the security code only when a number was filled in.
          if (numeroCartao.getText().length() > 0)
          {
            codigoCartao.requestFocus();
          }
        }
        else if ((paramInt2 != 0) && (paramInt2 != CardIOActivity.RESULT_ENTRY_CANCELED))
        {
          // This runs when there is no scan data and the result is neither 0 nor card.io's
          // entry-cancelled code, so a plain cancel shows nothing.
          Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagar_estacionamento_linkc_layout), br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_leitura_cartao_credito, -1).show();
        }
      }
      return;
    }
    // From the terms screen, -1 saves the acceptance with a synchronous commit. A result of 0
    // unticks the save box, so saving is never requested without acceptance.
    if (paramInt2 == -1)
    {
      SharedPreferences.Editor localEditor = getSharedPreferences("TERMODEUSOLINKC", 0).edit();
      localEditor.putBoolean("ACEITETERMOLINKCV1", true);
      localEditor.commit();
    }
    if (paramInt2 == 0)
    {
      guardarCartaoCheck.setChecked(false);
    }
  }

  @Override
  public final void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    // Code 1 is the camera request from the scanner button. A grant starts scanning; a denial or
    // empty results show an explanation dialog. Other codes go to super.
    if (paramInt == 1)
    {
      if ((paramArrayOfInt.length != 0) && (paramArrayOfInt[0] == 0))
      {
        iniciarLeituraCartao();
        return;
      }
      AlertDialog.Builder locala_2 = new AlertDialog.Builder(this);
      locala_2.setMessage(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.sem_permissao_camera);
      locala_2.setPositiveButton(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ok, null);
      locala_2.show();
      return;
    }
    super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
  }

  /**
   * Pays with the saved token, the code from the dialog, the stored holder name and the typed tax
   * id. No card number, brand or tokenize flag is set on this request.
   */
  @Override
  public final void onCodigoConfirmed(CodigoSegurancaDialogFragment paramCodigoSegurancaDialogFragment)
  {
    String str1 = paramCodigoSegurancaDialogFragment.getCodigoSeguranca();
    progressDialog = ProgressDialog.show(this, null, getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.enviando), true);
    progressDialog.setCancelable(false);
    layoutErros.setVisibility(View.GONE);
    pagamentoCartaoRequest = new PermanenciaPagamentoRequest(this, getApplication());
    pagamentoCartaoRequest.transactionType = ticket.tipoTransacao;
    pagamentoCartaoRequest.token = cartaoCriptografado;
    pagamentoCartaoRequest.securityCode = str1;
    pagamentoCartaoRequest.holderName = portadorCartao;
    pagamentoCartaoRequest.taxId = documentoCartao.getText().toString();
    pagamentoCartaoRequest.consumerId = sessaoUsuario.getUserId();
    pagamentoCartaoRequest.start();
  }

  @Override
  public final void conexaoRetornouComErro(HttpTask paramHttpTask)
  {
    // A profile failure other than an expired session leaves the ticket query's dialog up.
    if ((paramHttpTask instanceof ProfileRequest) && (paramHttpTask.error.getCode() != -401))
      return;
    // Reached for every error except a non-expired profile failure, so the progress dialog is
    // closed before any message appears.
    if (progressDialog.isShowing())
      progressDialog.dismiss();
    // An expired session cancels both the ticket and payment requests, logs out at once, and shows
    // a non-cancelable dialog whose button calls setupHelper.
    if ((paramHttpTask instanceof ProfileRequest) && (paramHttpTask.error.getCode() == -401))
    {
      consultaTicketRequest.cancelRequest();
      pagamentoCartaoRequest.cancelRequest();
      AlertDialog.Builder locala_2 = new AlertDialog.Builder(this);
      locala_2.setTitle(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.aviso);
      locala_2.setMessage(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_sessao_expirada);
      DialogInterface.OnClickListener local8 = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          setupHelper(activity);
        }
      };
      locala_2.setPositiveButton(17039370, local8);
      locala_2.setCancelable(false);
      locala_2.show();
      AccountStorage.logout(this);
      return;
    }
    // A failed ticket query shows the server message when it is non-empty, or the generic
    // connection message otherwise, and logs an unsuccessful query.
    if (paramHttpTask instanceof PermanenciaRequest)
    {
      String str1 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_conexao_pagar_ticket);
      String mensagem = !paramHttpTask.error.getMessage().equalsIgnoreCase("") ? paramHttpTask.error.getMessage() : str1;
      Bundle localBundle1 = new Bundle();
      localBundle1.putString("categoria", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento)));
      localBundle1.putString("sucesso", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao)));
      localBundle1.putString("ticket", truncate(ticket.numero));
      analytics.logEvent("consultar_item_concluido", localBundle1);
      Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagar_estacionamento_linkc_layout), mensagem, -1).show();
      return;
    }
    // Any other task is treated as a failed payment. It records the error time, then uses the
    // server message for -422 and -502 and the generic string for all other codes.
    AppUtils.registerErrorTime(this);
    int j1 = paramHttpTask.error.getCode();
    String mensagem;
    if (j1 == -422)
    {
      mensagem = paramHttpTask.error.getMessage();
    }
    else if (j1 == -502)
    {
      mensagem = paramHttpTask.error.getMessage();
    }
    else
    {
      mensagem = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_conexao_pagar_ticket);
    }
    Bundle localBundle2 = new Bundle();
    localBundle2.putString("categoria", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento)));
    localBundle2.putString("sucesso", truncate(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao)));
    localBundle2.putString("ticket", truncate(ticket.numero));
    // Logs the failed payment and sends a metric flagged as an error, with the chosen message as
    // its label.
    analytics.logEvent("pagar_estacionamento_concluido", localBundle2);
    registrarPagamentoTicket(paramHttpTask, true, mensagem);
    // The generic string is never null, so this branch runs only when a -422 or -502 error carries
    // a null message.
    if (mensagem == null)
    {
      // Sem mensagem de erro: renova a sessão e consulta o ticket novamente
      progressDialog = ProgressDialog.show(this, null, getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.consultando), true);
      progressDialog.setCancelable(false);
      // Both requests run at the same time. The profile result only saves the user, and the ticket
      // result dismisses this dialog.
      sessaoRequest = new ProfileRequest(this, AccountStorage.getAccountCookie(this));
      sessaoRequest.start();
      consultaTicketRequest = new PermanenciaRequest(this, getApplication(), ticket.numero);
      consultaTicketRequest.start();
      return;
    }
    Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagar_estacionamento_linkc_layout), mensagem, -1).show();
  }

  /**
   * Routes results by task type: a profile result is saved, a ticket result refreshes the screen,
   * and anything else is treated as a payment result.
   */
  @Override
  public final void conexaoRetornouComSucesso(HttpTask paramHttpTask)
  {
    // A profile success saves the user and returns without touching the dialog, which stays up
    // until the ticket or payment callback closes it.
    if (paramHttpTask instanceof ProfileRequest)
    {
      ((Cliente)paramHttpTask.getResult()).save(this);
      return;
    }
    if (progressDialog.isShowing())
      progressDialog.dismiss();
    if (paramHttpTask instanceof PermanenciaRequest)
    {
      // The fresh ticket takes over, but it keeps the original number, and the screen is redrawn
      // from it.
      Permanencia localPermanencia1 = (Permanencia)paramHttpTask.getResult();
      localPermanencia1.numero = ticket.numero;
      ticket = localPermanencia1;
      preencherDados();
      double d = Double.parseDouble(ticket.valor);
      // A remaining amount of 0 or less means the earlier payment went through. A positive amount
      // shows the message that the consulted ticket is still unpaid.
      if (d <= 0.0D)
      {
        Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagar_estacionamento_linkc_layout), br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ticket_pago_com_sucesso, -1).show();
        Bundle localBundle1 = new Bundle();
        String str1 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento);
        String str2 = truncate(str1);
        localBundle1.putString("categoria", str2);
        String str3 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_sim);
        String str4 = truncate(str3);
        localBundle1.putString("sucesso", str4);
        String str5 = ticket.numero;
        String str6 = truncate(str5);
        localBundle1.putString("ticket", str6);
        analytics.logEvent("consultar_item_concluido", localBundle1);
      }
      else
      {
        Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pagar_estacionamento_linkc_layout), br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_conexao_pagar_ticket_consultado, -1).show();
      }
      return;
    }
    // Payment result: the typed tax id is attached so the receipt can show it.
    resultadoPagamento = (PermanenciaResultado)paramHttpTask.getResult();
    resultadoPagamento.documento = documentoCartao.getText().toString();
    // Stores the returned token with a masked number ("XXXX-XXXX-XXXX-" plus the last digits from
    // CartaoUtil), the brand and the holder name. apply writes in the background.
    if ((paramHttpTask instanceof PermanenciaPagamentoRequest) && (guardarCartaoCheck.isChecked()) && (!resultadoPagamento.cartaoCriptografado.equalsIgnoreCase("")))
    {
      String str10 = String.valueOf(sessaoUsuario.getId());
      String str11 = resultadoPagamento.cartaoCriptografado;
      String str12 = numeroCartao.getText().toString();
      String str13 = bandeiraSpinner.getSelectedItem().toString();
      String str14 = nomeCartao.getText().toString();
      SharedPreferences.Editor localEditor = getSharedPreferences("CARTAO_LINKC" + str10, 0).edit();
      localEditor.putString("CARTAOCRIPTOGRAFADO", str11);
      localEditor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CartaoUtil.getLastDigits(str12));
      localEditor.putString("BANDEIRACARTAO", str13);
      localEditor.putString("PORTADORCARTAO", str14);
      localEditor.apply();
      Bundle localBundle2 = new Bundle();
      String str16 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento);
      String str17 = truncate(str16);
      localBundle2.putString("categoria", str17);
      String str18 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_cartao);
      String str19 = truncate(str18);
      localBundle2.putString("item_tipo", str19);
      String str20 = ticket.numero;
      String str21 = truncate(str20);
      localBundle2.putString("ticket", str21);
      analytics.logEvent("salvar_item", localBundle2);
    }
    // Logs success with the saved-card flag and sends a success metric. It then opens the receipt
    // with the result and finishes, so Back does not return to the form.
    Bundle localBundle3 = new Bundle();
    String str22 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento);
    String str23 = truncate(str22);
    localBundle3.putString("categoria", str23);
    String str24 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_sim);
    String str25 = truncate(str24);
    localBundle3.putString("sucesso", str25);
    String str26 = ticket.numero;
    String str27 = truncate(str26);
    localBundle3.putString("ticket", str27);
    String str28 = truncate(sucessoCartaoGravado);
    localBundle3.putString("cartao_credito_gravado", str28);
    analytics.logEvent("pagar_estacionamento_concluido", localBundle3);
    registrarPagamentoTicket(paramHttpTask, false, null);
    Intent localIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ReceiptActivity.class).getClass());
    localIntent.putExtra("recibo_linkc", (Parcelable) resultadoPagamento);
    localIntent.putExtra("pagamento_linkc", true);
    startActivity(localIntent);
    finish();
  }

  /**
   * Returns true when the tax id is invalid, the opposite of what the name suggests, and appends
   * its message after a newline if messages already exist. An empty field passes; a filled one
   * passes when it is a valid CPF or a valid CNPJ.
   */
  public final boolean validarCpfCnpj()
  {
    if (mensagemErros == null)
      mensagemErros = "";
    if ((documentoCartao.length() != 0)
        && (!CpfValidator.isCpfValido(documentoCartao.getText().toString()))
        && (!CpfValidator.isCnpjValido(documentoCartao.getText().toString())))
    {
      if (!mensagemErros.equalsIgnoreCase(""))
        mensagemErros = mensagemErros + "\n";
      String str9 = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.cpf_cnpj_invalido);
      mensagemErros = mensagemErros + str9;
      return true;
    }
    return false;
  }

  /**
   * Dismisses a visible dialog so it does not outlive the activity. It also cancels and clears
   * every pending request so no callback reaches a destroyed screen.
   */
  @Override
  public final void onDestroy()
  {
    if ((progressDialog != null) && (progressDialog.isShowing()))
      progressDialog.dismiss();
    if (pagamentoCartaoRequest != null)
    {
      pagamentoCartaoRequest.cancelRequest();
      pagamentoCartaoRequest = null;
    }
    if (sessaoRequest != null)
    {
      sessaoRequest.cancelRequest();
      sessaoRequest = null;
    }
    if (consultaTicketRequest != null)
    {
      consultaTicketRequest.cancelRequest();
      consultaTicketRequest = null;
    }
    super.onDestroy();
  }

  /**
   * Tracks the screen view on every resume, not only on the first display.
   */
  @Override
  public final void onResume()
  {
    super.onResume();
    String str = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_pagar_estacionamento);
    AnalyticsTracker.trackScreen(this, str);
  }

  /**
   * Does nothing for a null task. Otherwise it sends a "pagamento_ticket" metric with the user id
   * and ticket number, and when paramBoolean is true it marks the metric as an error labelled with
   * paramString.
   */
  public final void registrarPagamentoTicket(HttpTask paramHttpTask, boolean paramBoolean, String paramString)
  {
    if (paramHttpTask != null)
    {
      MetricsRequest localMetricsRequest = new MetricsRequest(paramHttpTask, "pagamento_ticket", sessaoUsuario.getUserId(), ticket.numero);
      if (paramBoolean)
      {
        localMetricsRequest.error2 = true;
        localMetricsRequest.errorLabel = paramString;
      }
      localMetricsRequest.start();
    }
  }
}
