/*
 * Exception for a failed connection that holds a numeric error code and its own message field; the
 * message comes either from a string resource or straight from the caller, in which case the code
 * is -400.
 */
package br.com.ralratro.mbleitornf.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

public class MBLErroConexaoException extends Exception {

	public String message;
	
	public int errorCode;

	public MBLErroConexaoException(Context context, int errorCode) {
		
		this.errorCode = errorCode;
		
		this.message = context.getResources().getString(R.string.mbl_erro_conexao_inesperado);
		
	}

	public MBLErroConexaoException(String msg) {
		this.errorCode = -400;
		this.message = msg;
	}

}
