package app.model;

/**
 * A point of interest on a floor (toilets, lifts, ...). tipo is the icon/text index of the
 * kind, tipoNome its name as the server sends it, categoria the map filter it belongs to.
 */
public class PointOfInterest extends Modelo {

	public int tipo;
	public String tipoNome;
	public String categoria;
	public Float latitude;
	public Float longitude;
}
