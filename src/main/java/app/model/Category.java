package app.model;

import org.json.JSONObject;

/** A coupon category ("categoria"), used as list filter. */
public class Category extends Modelo {

	public int id;
	public String name;

	public Category() {
	}

	public Category(JSONObject json) {
		id = integer(json, "id");
		name = str(json, "nome");
	}
}
