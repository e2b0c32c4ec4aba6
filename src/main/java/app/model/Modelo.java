package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the app's models: each can go into an Intent or Bundle as a Parcelable (the screens put
 * and read them with putExtra/getParcelableExtra). The parcel carries the class name and every
 * instance field in declaration-independent (name) order; nested models, lists of them, dates
 * and the Serializable helper beans go through Parcel.writeValue, a JSONObject field as its text.
 * Each model needs a no-argument constructor. Not Serializable on purpose: a type that is both
 * makes Intent.putExtra(String, model) ambiguous.
 * It also holds the JSON readers the models' constructors share: a missing or null key gives
 * the type's empty value.
 */
public abstract class Modelo implements Parcelable {

	public static final Parcelable.Creator<Modelo> CREATOR = new Parcelable.Creator<Modelo>() {
		@Override
		public Modelo createFromParcel(Parcel source) {
			String className = source.readString();
			try {
				Class<?> type = Class.forName(className, true, Modelo.class.getClassLoader());
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				Modelo model = (Modelo) constructor.newInstance();
				for (Field field : fields(type)) {
					Object value = source.readValue(Modelo.class.getClassLoader());
					if (value instanceof String && field.getType() == JSONObject.class) {
						value = new JSONObject((String) value);
					}
					// A primitive field keeps its default when nothing was written for it.
					if (value == null && field.getType().isPrimitive()) continue;
					field.set(model, value);
				}
				return model;
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + className + " from a parcel", e);
			}
		}

		@Override
		public Modelo[] newArray(int size) {
			return new Modelo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
		try {
			for (Field field : fields(getClass())) {
				Object value = field.get(this);
				if (value instanceof JSONObject) value = value.toString();
				dest.writeValue(value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The instance fields of type and of its superclasses below Modelo, each class's by name. */
	static List<Field> fields(Class<?> type) {
		ArrayList<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Modelo.class; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			Arrays.sort(declared, new Comparator<Field>() {
				@Override
				public int compare(Field a, Field b) {
					return a.getName().compareTo(b.getName());
				}
			});
			for (Field field : declared) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	/** Text of key, "" when missing or null. */
	static String str(JSONObject o, String key) {
		if (o == null || o.isNull(key)) return "";
		return o.optString(key, "");
	}

	/** Text of key, null when missing or null. */
	static String optStr(JSONObject o, String key) {
		if (o == null || o.isNull(key)) return null;
		return o.optString(key, null);
	}

	static int integer(JSONObject o, String key) {
		if (o == null || o.isNull(key)) return 0;
		return o.optInt(key, 0);
	}

	static boolean bool(JSONObject o, String key) {
		if (o == null || o.isNull(key)) return false;
		Object value = o.opt(key);
		if (value instanceof Boolean) return (Boolean) value;
		return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
	}

	static Double number(JSONObject o, String key) {
		if (o == null || o.isNull(key)) return null;
		double value = o.optDouble(key);
		return Double.isNaN(value) ? null : value;
	}

	static JSONObject obj(JSONObject o, String key) {
		if (o == null || o.isNull(key)) return null;
		return o.optJSONObject(key);
	}

	static JSONArray array(JSONObject o, String key) {
		if (o == null || o.isNull(key)) return null;
		return o.optJSONArray(key);
	}

	/** A date sent as ISO 8601, yyyy-MM-dd or dd/MM/yyyy; null when absent or unreadable. */
	static Date date(JSONObject o, String key) {
		return Cliente.parseDate(str(o, key));
	}

	static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	static Date parse(String value, String pattern) {
		try {
			return value == null ? null : new SimpleDateFormat(pattern, Locale.US).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
