/*
 * Holds a token response parsed from JSON, claims read from the access token's JWT payload, and
 * absolute expiry times, and stores all of it in the app's properties store. from reads the JSON
 * fields, runs a Parser over the access token to fill username, issuer, name and email, then turns
 * the two relative lifetimes into expiry timestamps with DateTools.nowPlus. hasValidAccessToken,
 * hasValidRefreshToken and whoAmI compare those timestamps with the current time, while getClaim
 * and resolve decode the access token again on every call. DAO saves, loads and removes the same
 * fifteen fields under fixed "mqkc_" keys, and load turns absent values into empty strings or
 * zero.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.tools.DateTools;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Token
{
	/**
	 * Shared by Token and the nested Parser, which both log their parse failures here.
	 */
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(Token.class.getSimpleName());

	/**
	 * JSON keys read by from; getString and getInt throw JSONException when a key is absent, so
	 * every one of these must be present or from returns null.
	 */
	private static final String ACCESS_TOKEN = "access_token";
	private static final String EXPIRES_IN = "expires_in";
	private static final String REFRESH_EXPIRES_IN = "refresh_expires_in";
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String TOKEN_TYPE = "token_type";
	private static final String ID_TOKEN = "id_token";
	private static final String NOT_BEFORE_POLICY = "not-before-policy";
	private static final String SESSION_STATE = "session_state";
	private static final String SCOPE = "scope";

	private String accessToken;
	/**
	 * Lifetimes exactly as given in the response; they are only used as offsets for
	 * DateTools.nowPlus when the expiry timestamps are computed.
	 */
	private int expiresIn;
	private int refreshExpiresIn;
	private String refreshToken;
	private String tokenType;
	private String idToken;
	private int notBeforePolicy;
	private String sessionState;
	private String scope;

	/**
	 * Absolute expiry times, set in from or restored by DAO.load; toString passes them to new
	 * Date, so they are treated as epoch milliseconds.
	 */
	private long accessTokenExpirationTime;
	private long refreshTokenExpirationTime;
	/**
	 * Copied from the access-token payload at parse time; each is an empty string when the claim
	 * is missing or the payload cannot be decoded.
	 */
	private String preferredUsername;
	private String issuer;
	private String name;
	private String email;

	/**
	 * Needs both a non-empty access token and an expiry still in the future; a token loaded from
	 * an empty store has "" and 0 and so fails.
	 */
	boolean hasValidAccessToken()
	{
		return
			!TextUtils.isEmpty(accessToken) &&
			DateTools.isNowBefore(accessTokenExpirationTime);
	}

	public boolean hasValidRefreshToken()
	{
		if (TextUtils.isEmpty(refreshToken))
		{
			return false;
		}

		// A substring match on the scope string; when it matches, the refresh token counts as
		// valid whatever its stored expiry says.
		if (scope.contains("offline_access"))
		{
			return true;
		}

		return DateTools.isNowBefore(refreshTokenExpirationTime);
	}

	/**
	 * Shows a name only while the refresh token is valid, preferring the name claim over
	 * preferred_username and falling back to "".
	 */
	public String whoAmI()
	{
		if (!hasValidRefreshToken())
		{
			return "";
		}

		if (!TextUtils.isEmpty(name))
		{
			return name;
		}

		if (!TextUtils.isEmpty(preferredUsername))
		{
			return preferredUsername;
		}

		return "";
	}

	@Override
	public String toString()
	{
		// Built per call and uses the device's default locale, so the printed times are local
		// wall-clock times.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		return String.format("Access token expires at [%s], refresh-token expires at [%s]", sdf.format(new Date(accessTokenExpirationTime)), sdf.format(new Date(refreshTokenExpirationTime)));
	}

	/**
	 * Returns null only when the outer JSON is malformed or lacks a required key; a bad
	 * access-token payload is handled inside Parser and only leaves the claim fields empty.
	 */
	public static Token from(String tokenJSON)
	{
		try
		{
			JSONObject oToken = new JSONObject(tokenJSON);

			Token token = new Token();
			token.setAccessToken(oToken.getString(ACCESS_TOKEN));
			token.setExpiresIn(oToken.getInt(EXPIRES_IN));
			token.setRefreshExpiresIn(oToken.getInt(REFRESH_EXPIRES_IN));
			token.setRefreshToken(oToken.getString(REFRESH_TOKEN));
			token.setTokenType(oToken.getString(TOKEN_TYPE));
			token.setIdToken(oToken.getString(ID_TOKEN));
			token.setNotBeforePolicy(oToken.getInt(NOT_BEFORE_POLICY));
			token.setSessionState(oToken.getString(SESSION_STATE));
			token.setScope(oToken.getString(SCOPE));

			// Claims are read from the access token, not from the id token.
			Token.Parser parser = new Token.Parser(token.getAccessToken());
			token.setPreferredUsername(parser.getUsername());
			token.setIssuer(parser.getIssuer());
			token.setName(parser.getName());
			token.setEmail(parser.getEmail());

			// Expiry is measured from the moment of parsing, so a response with expires_in 300
			// parsed at time T gives an access expiry of nowPlus(300) from T.
			token.setAccessTokenExpirationTime(DateTools.nowPlus(token.getExpiresIn()));
			token.setRefreshTokenExpirationTime(DateTools.nowPlus(token.getRefreshExpiresIn()));

			return token;
		}
		catch (JSONException e)
		{
			log.error("Cannot parse JSON token!", e);
			return null;
		}
	}

	/**
	 * Decodes the payload once, in the constructor; tokenObject stays null when the token is null,
	 * lacks exactly three dot-separated parts, fails Base64 decoding (IllegalArgumentException) or
	 * is not JSON, and every getter then returns its default.
	 */
	public static class Parser
	{
		private JSONObject tokenObject;
		private final String token;

		private Parser(String token)
		{
			this.token = token;

			try
			{
				this.tokenObject = parse();
			}
			catch (JSONException e)
			{
				log.error("Cannot parse JSON token!", e);
				this.tokenObject = null;
			}
			catch (IllegalArgumentException e)
			{
				log.error("Cannot decode JSON token!", e);
				this.tokenObject = null;
			}
		}

		String getUsername()
		{
			return getAttribute("preferred_username","");
		}

		String getIssuer()
		{
			return getAttribute("iss","");
		}

		String getName()
		{
			return getAttribute("name","");
		}

		String getEmail()
		{
			return getAttribute("email","");
		}

		/**
		 * A missing claim makes getString throw JSONException, which is logged and replaced by
		 * defaultValue, so callers never see the exception.
		 */
		String getAttribute(String attribute, String defaultValue)
		{
			if (null == tokenObject)
			{
				return defaultValue;
			}

			try
			{
				return tokenObject.getString(attribute);
			}
			catch (JSONException e)
			{
				log.error("Cannot parse '" + attribute + "' from JSON token!", e);
				return defaultValue;
			}
		}

		// Decodes the payload (middle part) of the JWT into a JSON object.
		private JSONObject parse() throws JSONException
		{
			if (this.token == null)
			{
				return null;
			}

			// The split uses an escaped dot because split takes a regex; a JWT is
			// header.payload.signature, and only index 1 is decoded.
			String[] tokenParts = this.token.split("\\.");

			if (tokenParts.length != 3)
			{
				return null;
			}

			// The payload uses the URL-safe Base64 alphabet, so '-' and '_' are mapped back to '+'
			// and '/' before decoding with the standard alphabet.
			byte[] decoded = Base64.decode(tokenParts[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT);

			String decodedToken = new String(decoded, Charset.forName("UTF-8"));

			return new JSONObject(decodedToken);
		}

		/**
		 * Walks a dot-separated claim path through the payload: with payload
		 * {"realm_access":{"roles":["a","b"]}}, the key "realm_access.roles" returns "a;b". A
		 * missing segment makes JSONObject.get throw, which is logged and turned into "".
		 */
		public String resolve(String key)
		{
			if (this.tokenObject == null)
			{
				return "";
			}

			final String[] parts = key.split("\\.");
			// Copied into an ArrayList because resolveClaim removes path segments as it descends,
			// and the fixed-size list from Arrays.asList would throw on remove.
			final List<String> attributes = new ArrayList<>(Arrays.asList(parts));

			try
			{
				return resolveClaim(this.tokenObject, attributes);
			}
			catch (JSONException e)
			{
				log.error("Error resolving claim-key-path", e);
				return "";
			}
		}

		private String resolveClaim(Object o, List<String> attributes) throws JSONException
		{
			if (o == null)
			{
				return "";
			}

			if (o instanceof JSONObject)
			{
				// If the path runs out while still on an object, the object's JSON text is
				// returned.
				if (attributes.isEmpty())
				{
					return String.valueOf(o);
				}

				// Removing the head segment moves the shared list forward, so each recursion level
				// sees only the rest of the path.
				final String attribute = attributes.remove(0);
				final Object innerObject = ((JSONObject) o).get(attribute);
				return resolveClaim(innerObject, attributes);
			}

			// An array ends the walk even if path segments remain; each element is turned into a
			// string (nested objects become JSON text) and joined with ";".
			if (o instanceof JSONArray)
			{
				final JSONArray oArr = (JSONArray) o;
				final List<String> values = new ArrayList<>();
				for (int i = 0; i < oArr.length(); i++)
				{
					values.add(String.valueOf(oArr.get(i)));
				}
				return StringUtil.join(values, ";");
			}

			// Strings, numbers and booleans come back as text, and any path segments that remain
			// are ignored.
			return String.valueOf(o);
		}
	}


	/**
	 * Builds a new Parser, so each call decodes the access token again; on any failure the
	 * caller's defaultValue is returned.
	 */
	public String getClaim(String claim, String defaultValue)
	{
		Parser parser = new Parser(this.accessToken);

		return parser.getAttribute(claim, defaultValue);
	}

	/**
	 * Same dotted-path lookup as Parser.resolve, on the current access token; it returns "" on any
	 * failure.
	 */
	public String resolve(String claimKeyPath)
	{
		Parser parser = new Parser(this.accessToken);

		return parser.resolve(claimKeyPath);
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	int getExpiresIn()
	{
		return expiresIn;
	}

	void setExpiresIn(int expiresIn)
	{
		this.expiresIn = expiresIn;
	}

	int getRefreshExpiresIn()
	{
		return refreshExpiresIn;
	}

	void setRefreshExpiresIn(int refreshExpiresIn)
	{
		this.refreshExpiresIn = refreshExpiresIn;
	}

	String getRefreshToken()
	{
		return refreshToken;
	}

	void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

	public String getTokenType()
	{
		return tokenType;
	}

	void setTokenType(String tokenType)
	{
		this.tokenType = tokenType;
	}

	String getIdToken()
	{
		return idToken;
	}

	void setIdToken(String idToken)
	{
		this.idToken = idToken;
	}

	int getNotBeforePolicy()
	{
		return notBeforePolicy;
	}

	void setNotBeforePolicy(int notBeforePolicy)
	{
		this.notBeforePolicy = notBeforePolicy;
	}

	String getSessionState()
	{
		return sessionState;
	}

	void setSessionState(String sessionState)
	{
		this.sessionState = sessionState;
	}

	String getScope()
	{
		return scope;
	}

	void setScope(String scope)
	{
		this.scope = scope;
	}

	long getAccessTokenExpirationTime()
	{
		return accessTokenExpirationTime;
	}

	void setAccessTokenExpirationTime(long accessTokenExpirationTime)
	{
		this.accessTokenExpirationTime = accessTokenExpirationTime;
	}

	public String getPreferredUsername()
	{
		return preferredUsername;
	}

	void setPreferredUsername(String preferredUsername)
	{
		this.preferredUsername = preferredUsername;
	}

	public String getIssuer()
	{
		return issuer;
	}

	void setIssuer(String issuer)
	{
		this.issuer = issuer;
	}

	String getName()
	{
		return name;
	}

	void setName(String name)
	{
		this.name = name;
	}

	String getEmail()
	{
		return email;
	}

	void setEmail(String email)
	{
		this.email = email;
	}

	long getRefreshTokenExpirationTime()
	{
		return refreshTokenExpirationTime;
	}

	void setRefreshTokenExpirationTime(long refreshTokenExpirationTime)
	{
		this.refreshTokenExpirationTime = refreshTokenExpirationTime;
	}

	/**
	 * Persists a Token field by field through the properties DAO taken from the MQuest instance
	 * for the given context; save, load and clear must use the same key set.
	 */
	public static class DAO
	{
		/**
		 * Every getter's value is written, including the derived expiry times and claims, so load
		 * can rebuild a Token without parsing the JSON or JWT again.
		 */
		public static void save(Context context, Token token)
		{
			IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

			setString(propertiesDAO, "mqkc_access_token", token.getAccessToken());
			setInt(propertiesDAO, "mqkc_expires_in", token.getExpiresIn());
			setInt(propertiesDAO, "mqkc_refresh_expires_in", token.getRefreshExpiresIn());
			setString(propertiesDAO, "mqkc_refresh_token", token.getRefreshToken());
			setString(propertiesDAO, "mqkc_token_type", token.getTokenType());
			setString(propertiesDAO, "mqkc_id_token", token.getIdToken());
			setInt(propertiesDAO, "mqkc_not-before-policy", token.getNotBeforePolicy());
			setString(propertiesDAO, "mqkc_session_state", token.getSessionState());
			setString(propertiesDAO, "mqkc_scope", token.getScope());
			setLong(propertiesDAO, "mqkc_access_token_expiration", token.getAccessTokenExpirationTime());
			setLong(propertiesDAO, "mqkc_refresh_token_expiration", token.getRefreshTokenExpirationTime());
			setString(propertiesDAO, "mqkc_preferred_username", token.getPreferredUsername());
			setString(propertiesDAO, "mqkc_issuer", token.getIssuer());
			setString(propertiesDAO, "mqkc_name", token.getName());
			setString(propertiesDAO, "mqkc_email", token.getEmail());
		}

		private static void setString(IMQuestPropertiesDAO propertiesDAO, String key, String value)
		{
			propertiesDAO.setUTF(key, value, true);
		}

		private static void setInt(IMQuestPropertiesDAO propertiesDAO, String key, int value)
		{
			propertiesDAO.setInt(key, value, true);
		}

		private static void setLong(IMQuestPropertiesDAO propertiesDAO, String key, long value)
		{
			propertiesDAO.setLong(key, value, true);
		}

		/**
		 * Always returns a Token, never null; if nothing was saved, its strings are "" and its
		 * numbers 0, so both validity checks return false.
		 */
		public static Token load(Context context)
		{
			IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

			Token token = new Token();

			token.setAccessToken(getString(propertiesDAO, "mqkc_access_token"));
			token.setExpiresIn(getInt(propertiesDAO, "mqkc_expires_in"));
			token.setRefreshExpiresIn(getInt(propertiesDAO, "mqkc_refresh_expires_in"));
			token.setRefreshToken(getString(propertiesDAO, "mqkc_refresh_token"));
			token.setTokenType(getString(propertiesDAO, "mqkc_token_type"));
			token.setIdToken(getString(propertiesDAO, "mqkc_id_token"));
			token.setNotBeforePolicy(getInt(propertiesDAO, "mqkc_not-before-policy"));
			token.setSessionState(getString(propertiesDAO, "mqkc_session_state"));
			token.setScope(getString(propertiesDAO, "mqkc_scope"));
			token.setAccessTokenExpirationTime(getLong(propertiesDAO, "mqkc_access_token_expiration"));
			token.setRefreshTokenExpirationTime(getLong(propertiesDAO, "mqkc_refresh_token_expiration"));
			token.setPreferredUsername(getString(propertiesDAO, "mqkc_preferred_username"));
			token.setIssuer(getString(propertiesDAO, "mqkc_issuer"));
			token.setName(getString(propertiesDAO, "mqkc_name"));
			token.setEmail(getString(propertiesDAO, "mqkc_email"));

			return token;
		}

		private static String getString(IMQuestPropertiesDAO propertiesDAO, String key)
		{
			// A null from the store becomes "", which keeps the TextUtils.isEmpty checks and
			// scope.contains from hitting a null on a loaded token.
			String value = propertiesDAO.getUTF(key, true, true);
			return value != null ? value : "";
		}

		private static int getInt(IMQuestPropertiesDAO propertiesDAO, String key)
		{
			Integer value = propertiesDAO.getInt(key, true, true);
			return value != null ? value : 0;
		}

		private static long getLong(IMQuestPropertiesDAO propertiesDAO, String key)
		{
			Long value = propertiesDAO.getLong(key, true, true);
			return value != null ? value : 0;
		}

		/**
		 * Removes every key that save writes; a later load then gives the empty Token described
		 * above.
		 */
		public static void clear(Context context)
		{
			IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

			propertiesDAO.removeProperty("mqkc_access_token", true);
			propertiesDAO.removeProperty("mqkc_expires_in", true);
			propertiesDAO.removeProperty("mqkc_refresh_expires_in", true);
			propertiesDAO.removeProperty("mqkc_refresh_token", true);
			propertiesDAO.removeProperty("mqkc_token_type", true);
			propertiesDAO.removeProperty("mqkc_id_token", true);
			propertiesDAO.removeProperty("mqkc_not-before-policy", true);
			propertiesDAO.removeProperty("mqkc_session_state", true);
			propertiesDAO.removeProperty("mqkc_scope", true);
			propertiesDAO.removeProperty("mqkc_access_token_expiration", true);
			propertiesDAO.removeProperty("mqkc_refresh_token_expiration", true);
			propertiesDAO.removeProperty("mqkc_preferred_username", true);
			propertiesDAO.removeProperty("mqkc_issuer", true);
			propertiesDAO.removeProperty("mqkc_name", true);
			propertiesDAO.removeProperty("mqkc_email", true);
		}
	}
}
