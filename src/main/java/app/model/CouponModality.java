/*
 * Groups Cupom definitions under a modality's code, name and subtitle; the four-argument
 * constructor keeps the given list itself, so later changes to it show here.
 */
package app.model;

import java.util.ArrayList;

/** A loyalty coupon modality and its coupons (/api/v2/fidelidade/cupons_modalidades.json). */
public class CouponModality extends Modelo {

	public String codigo;
	public String nome;
	public String subtitulo;
	public ArrayList<Cupom> cupons;

	public CouponModality() {
	}

	public CouponModality(String codigo, String nome, String subtitulo, ArrayList<Cupom> cupons) {
		this.codigo = codigo;
		this.nome = nome;
		this.subtitulo = subtitulo;
		this.cupons = cupons;
	}
}
