/*
 * Holds settings in one in-memory map, written through the typed saveData overloads and read
 * through typed getData overloads that fall back to the caller's default. Nothing reaches storage
 * until saveEncryptedData writes the whole map, and restoreEncryptedData replaces the map from
 * that file. Each line's one-letter type tag lets the restored value take the same boxed class as
 * the saved one, which getData's class check needs.
 */
package com.pelveria.bomberbotfree.util;

import android.content.Context;

import com.pelveria.bomberbotfree.Main;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The saved values by key. A value saved is read back at once; restoreEncryptedData and
 * saveEncryptedData read and write them all to the private file data.txt, a line each:
 * type, key and value separated by tabs. The key argument is always null, so no cipher is used.
 */
public class SaveData {

	private static final String TAG = SaveData.class.getSimpleName();
	private static final String FILE = "data.txt";

	private final Main main;
	private final Map<String, Object> values = new HashMap<>();

	public SaveData(Main main) {
		this.main = main;
	}

	public void restoreEncryptedData(String key) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(main.openFileInput(FILE), "UTF-8"))) {
			// Clearing happens only after the file opened, so a missing file leaves the map as it
			// was; a line that fails to parse ends the loop through the catch below, keeping the
			// entries read before it.
			values.clear();
			String line;
			while ((line = in.readLine()) != null) {
				// The limit of 3 keeps any tab in the value inside part[2]; lines with fewer than
				// three fields are skipped.
				String[] part = line.split("\t", 3);
				if (part.length == 3) {
					values.put(part[1], parse(part[0].charAt(0), part[2]));
				}
			}
		} catch (FileNotFoundException e) {
			// first run: nothing saved yet
		} catch (Exception e) {
			Logger.getLog().log(TAG, "restore failed: " + e);
		}
	}

	public void saveEncryptedData(String key) {
		try (Writer out = new OutputStreamWriter(main.openFileOutput(FILE, Context.MODE_PRIVATE), "UTF-8")) {
			for (Map.Entry<String, Object> e : values.entrySet()) {
				out.write(type(e.getValue()) + "\t" + e.getKey() + "\t" + format(e.getValue()) + "\n");
			}
		} catch (Exception e) {
			Logger.getLog().log(TAG, "save failed: " + e);
		}
	}

	private static char type(Object v) {
		if (v instanceof Boolean) return 'b';
		if (v instanceof Integer) return 'i';
		if (v instanceof Float) return 'f';
		if (v instanceof Double) return 'd';
		if (v instanceof float[]) return 'a';
		return 's';
	}

	private static String format(Object v) {
		if (v instanceof float[]) {
			StringBuilder sb = new StringBuilder();
			for (float f : (float[]) v) {
				sb.append(sb.length() == 0 ? "" : ",").append(f);
			}
			return sb.toString();
		}
		// Backslashes are doubled and newlines written as backslash-n so each value stays on its
		// own line.
		return String.valueOf(v).replace("\\", "\\\\").replace("\n", "\\n");
	}

	private static Object parse(char type, String s) {
		switch (type) {
		case 'b': return Boolean.valueOf(s);
		case 'i': return Integer.valueOf(s);
		case 'f': return Float.valueOf(s);
		case 'd': return Double.valueOf(s);
		case 'a':
			// Splitting an empty string would give one empty piece that parseFloat rejects, so an
			// empty array, written as "", is read back as length 0; {1, 0.5} is written "1.0,0.5"
			// and read back as two floats.
			String[] part = s.isEmpty() ? new String[0] : s.split(",");
			float[] array = new float[part.length];
			for (int i = 0; i < part.length; i++) {
				array[i] = Float.parseFloat(part[i]);
			}
			return array;
		default: return s.replace("\\n", "\n").replace("\\\\", "\\");
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String key, T defaultValue) {
		Object v = values.get(key);
		// The stored value counts only if its class equals the boxed default's, so an Integer read
		// with a float default yields the default; defaultValue must be non-null whenever the key
		// has a value, and a float[] is returned as the stored array itself.
		return v != null && v.getClass() == defaultValue.getClass() ? (T) v : defaultValue;
	}

	public boolean getData(String key, boolean defaultValue) {
		return get(key, defaultValue);
	}

	public int getData(String key, int defaultValue) {
		return get(key, defaultValue);
	}

	public float getData(String key, float defaultValue) {
		return get(key, defaultValue);
	}

	public double getData(String key, double defaultValue) {
		return get(key, defaultValue);
	}

	public String getData(String key, String defaultValue) {
		return get(key, defaultValue);
	}

	public float[] getData(String key, float[] defaultValue) {
		return get(key, defaultValue);
	}

	public void saveData(String key, boolean value) {
		values.put(key, value);
	}

	public void saveData(String key, int value) {
		values.put(key, value);
	}

	public void saveData(String key, float value) {
		values.put(key, value);
	}

	public void saveData(String key, double value) {
		values.put(key, value);
	}

	public void saveData(String key, String value) {
		values.put(key, value);
	}

	public void saveData(String key, float[] value) {
		// Cloned so later writes to the caller's array do not alter the saved value.
		values.put(key, value.clone());
	}
}
