package com.zallador.caf.shared.diagnostics;

import com.talrero.caf.faces.context.ContextUtils;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Supports message localization.
 */
public class Messages {
	/**
	 * Base name of the resource bundle that every lookup in this class passes to
	 * ContextUtils.localizeMessage.
	 */
	private static final String BUNDLE_NAME = "com.zallador.caf.shared.diagnostics.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Returns the value associated with the specified {@code key} and current {@link Locale}.
	 *
	 * @param key The key of the requested value.
	 * @return A string representing the value
	 */
	public static String getString(String key) {
		return ContextUtils.localizeMessage(null, BUNDLE_NAME, key, null, false);
	}

	/**
	 * Returns the value associated with the specified {@code key},{@code parms} and current {@link Locale}.
	 *
	 * @param key   The key of the requested value.
	 * @param parms The arguments to substitute into the message.
	 * @return A string representing the value
	 */
	public static String getString(String key, Object[] parms) {
		return ContextUtils.localizeMessage(null, BUNDLE_NAME, key, parms, false);
	}

	/**
	 * Differs from getString(String, Object[]) only in the last flag passed to localizeMessage.
	 */
	public static String getErrorMessage(String errorCode, Object... args) {
		return ContextUtils.localizeMessage(null, BUNDLE_NAME, errorCode, args, true);
	}

	/**
	 * If the lookup throws MissingResourceException, the key comes back wrapped in '!' marks (e.g.
	 * "foo" gives "!foo!").
	 */
	public static String getFormattedString(String key, Object... arg) {
		String format = null;
		try {
			format = getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
		// An explicit null array becomes one empty argument, so "{0}" formats as an empty string.
		if (null == arg) {
			arg = new String[]{""};
		}
		return MessageFormat.format(format, arg);
	}
}
