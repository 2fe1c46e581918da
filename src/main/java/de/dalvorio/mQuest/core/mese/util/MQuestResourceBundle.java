/*
 * Reads key=value properties files from the class path with its own line parser. The constructor
 * fixes the resource name once: name_language.properties if that resource exists, an assets path
 * on Android when checkAssets is set, and otherwise name.properties. Until load() fills the map,
 * each getString rescans the resource for its key. After load(), lookups come from the map, and
 * clear() goes back to rescanning.
 */
package de.dalvorio.mQuest.core.mese.util;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class MQuestResourceBundle implements IMQuestResourceBundle {
	private Hashtable map = null;

	private final String name;

	public MQuestResourceBundle(String name) {
		this(name, false);
	}
	
	public MQuestResourceBundle(String name, String language) {
		this(name,language,false);
	}

	public MQuestResourceBundle(String name, boolean checkAssets) {
		this(name, null, checkAssets);
	}
	
	private MQuestResourceBundle(String name,String language, boolean checkAssets) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("name cannot be empty");
		}

		if(!checkAssets){
			// If no language is given, the application language from the properties DAO is used.
			// If that is null too, the plain name is used.
			if(StringUtil.isNullOrEmptyString(language)) {
				language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage();
			}
			
			if( language != null) {
				StringBuffer sb = new StringBuffer(name);
				sb.append("_");
				sb.append(language);
				sb.append(".properties");
				// The stream is opened only to check that the language-specific resource exists,
				// and it is closed at once.
				InputStream inputStream = getClass().getClassLoader().getResourceAsStream(sb.toString());
				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
					this.name = sb.toString();
				} else {
					this.name = name + ".properties";
				}
			} else {
				this.name = name + ".properties";
			}
		}else{
			// environment 7 loads the properties from the assets folder
			if(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID){
				this.name = "assets" + (name.startsWith("/")? name: File.separator + name) + ".properties";
			}else{
				this.name = name + ".properties";
			}
		}
	}	
	
	public final Long getLong(String key) {
		String value = getString(key);
		// A non-numeric value throws NumberFormatException, and a missing key gives null.
		return (value != null ? new Long(Long.parseLong(value)) : null);
	}

	public final Integer getInteger(String key) {
		String value = getString(key);
		return (value != null ? new Integer(Integer.parseInt(value)) : null);
	}

	public final Boolean getBoolean(String key) {
		String value = getString(key);
		if (value != null) {
			// Only the exact lowercase words are accepted; a value such as "TRUE" throws
			// NumberFormatException.
			if (value.equals("true")) {
				return new Boolean(true);
			} else if (value.equals("false")) {
				return new Boolean(false);
			} else {
				throw new NumberFormatException(
						"String cannot be parsed as a boolean");
			}
		}
		return null;
	}

	public final String getString(String key) {
		String value = null;
		if (key == null || key.length() == 0) {
			return null;
		} else if (map == null) {
			try {
				value = readResource(key);
			} catch (Exception e) {
				return null;
			}
		} else {
			return (String) map.get(key);
		}

		return value;
	}
	
	public void clear(){
		if (map != null) {
			map.clear();
			map=null;
		}
	}

	public void load() throws Exception {
		if (map == null) {
			// If the resource is missing, nothing is added, so the map stays empty and later
			// lookups return null.
			map = new Hashtable();
		} else {
			map.clear();
		}

		readResource(null);
	}

	/**
	 * With a key, returns the value from the first matching line, or null. With a null key, puts
	 * every entry into map, where a later duplicate key overwrites an earlier one. The key is the
	 * text before the first '=' and the value is the rest, neither trimmed, so "a = b" gives key
	 * "a " and value " b".
	 */
	private String readResource(String key) throws IOException {

		ClassLoader cl = getClass().getClassLoader();		
		InputStream is = cl.getResourceAsStream(name);
				
		if (is != null) {
			InputStreamReader reader = new InputStreamReader(is);
			int status = 0;
			char c[] = new char[256];
			StringBuffer sb = new StringBuffer();
			try {
				int index1 = -1;
				int diff = 0;
				do {
					status = reader.read(c);
					if (status != -1) {
						sb.append(c, 0, status);
						do {
							String t_String;
							// end of the previous line; after a '\r' the following character is skipped as well
							int index0 = index1 + diff;
							// Example: for the buffer "a=1\r\nb=2", this finds '\r' at 3 and
							// yields the line "a=1". The next search starts at 5, finds nothing,
							// and leaves "b=2" as the tail.
							index1 = sb.toString().indexOf(13, index0 + 1);
							if (index1 == -1) {
								index1 = sb.toString().indexOf(10, index0 + 1);
								diff = 0;
							} else {
								diff = 1;
							}
							if (index1 != -1) {
								String line = sb.toString().substring(
										index0 + 1, index1);
								if (!line.startsWith("#")
		                         && line.indexOf('=') >= 0) {
									String t_resKey = line.substring(0, line.indexOf('='));
									if (key != null) {
										if (t_resKey.equals(key))
											return line.substring(line.indexOf('=') + 1);
									} else
										map.put(t_resKey, line.substring(line.indexOf('=') + 1));
								}
							} else {
								if (sb.toString().length() > index0)
									t_String = sb.toString().substring(index0 + 1);
								else
									t_String = sb.toString().substring(index0 - 1);
								// The unfinished tail is kept so that the next 256-character chunk
								// can complete it.
								sb.setLength(0);
								sb.append(t_String);
							}
						} while (index1 != -1);
					} else {
						// At end of stream, the leftover text is treated as a last line, which may
						// have no line ending.
						String line = sb.toString();
						if (!line.startsWith("#") && line.indexOf('=') >= 0) {
							String t_resKey = line.substring(0, line.indexOf('='));
							if (key != null) {
								if (t_resKey.equals(key))
									return line.substring(line.indexOf('=') + 1);
							} else
								map.put(t_resKey, line.substring(line.indexOf('=') + 1));
						}
					}
				} while (status != -1);
			} catch (EOFException e) {
			} finally {
				reader.close();
			}
		}
		return null;
	}

}
