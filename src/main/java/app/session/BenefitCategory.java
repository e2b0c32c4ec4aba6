package app.session;

import app.model.Benefit;

import java.util.ArrayList;

/** The loyalty benefits of one category (/fidelidade/beneficios.json). */
public class BenefitCategory {

	public String category;
	public ArrayList<Benefit> benefits = new ArrayList<Benefit>();
}
