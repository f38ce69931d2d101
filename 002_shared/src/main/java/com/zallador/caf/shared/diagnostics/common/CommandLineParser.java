package com.zallador.caf.shared.diagnostics.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the command line of the diagnostic tools: options in the forms {@code -s value}, {@code --server value}
 * and {@code --server=value}, boolean flags, and the remaining arguments, which may come before, between or after the
 * options ({@code --} ends the options).
 * <p/>
 * A string option whose value is not required takes a value only in the {@code --name=value} form; given without one
 * it yields {@link Boolean#TRUE}.
 */
public class CommandLineParser {
	/**
	 * Kept in the order added; a lookup takes the first option whose form matches.
	 */
	private final List<Option> options = new ArrayList<Option>();
	/**
	 * Holds the last parse only. Flags, and string options given without a value that is not
	 * required, map to Boolean.TRUE. A repeated option keeps its last value.
	 */
	private final Map<Option, Object> values = new HashMap<Option, Object>();
	private final List<String> remainingArgs = new ArrayList<String>();

	/**
	 * An option the parser knows.
	 */
	public static class Option {
		private final String shortForm;
		private final String longForm;
		private final boolean wantsValue;
		private final boolean valueRequired;

		private Option(String shortForm, String longForm, boolean wantsValue, boolean valueRequired) {
			this.shortForm = shortForm;
			this.longForm = longForm;
			this.wantsValue = wantsValue;
			this.valueRequired = valueRequired;
		}

		public String getShortForm() {
			return shortForm;
		}

		public String getLongForm() {
			return longForm;
		}
	}

	/**
	 * Thrown when an option is given that the parser does not know.
	 */
	public static class UnknownOptionException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnknownOptionException(String option) {
			super("Unknown option '" + option + "'");
		}
	}

	/**
	 * Thrown when an option lacks its value, or a flag is given one.
	 */
	public static class IllegalOptionValueException extends Exception {
		private static final long serialVersionUID = 1L;

		public IllegalOptionValueException(Option option, String value) {
			super("Illegal value '" + value + "' for option -" + option.getShortForm() + "/--" + option.getLongForm());
		}
	}

	public Option addStringOption(char shortForm, String longForm, boolean valueRequired) {
		return addStringOption(String.valueOf(shortForm), longForm, valueRequired);
	}

	public Option addStringOption(String shortForm, String longForm, boolean valueRequired) {
		return add(new Option(shortForm, longForm, true, valueRequired));
	}

	public Option addBooleanOption(char shortForm, String longForm) {
		return add(new Option(String.valueOf(shortForm), longForm, false, false));
	}

	private Option add(Option option) {
		options.add(option);
		return option;
	}

	public void parse(String[] args) throws IllegalOptionValueException, UnknownOptionException {
		// Results of an earlier parse are dropped, so the parser can be reused.
		values.clear();
		remainingArgs.clear();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Everything after "--" is an argument, even if it starts with "-".
			if ("--".equals(arg)) {
				for (i++; i < args.length; i++) {
					remainingArgs.add(args[i]);
				}
				break;
			}
			// A lone "-" counts as an argument, not an option.
			if (!arg.startsWith("-") || 1 == arg.length()) {
				remainingArgs.add(arg);
				continue;
			}
			// "--" selects the long forms and a single "-" the short ones. So "-server" looks for
			// a short form "server".
			String name = arg.substring(arg.startsWith("--") ? 2 : 1);
			String value = null;
			// Only the first "=" splits: "--server=a=b" gives the name "server" and the value
			// "a=b". "--server=" gives the empty value.
			int eq = name.indexOf('=');
			if (0 <= eq) {
				value = name.substring(eq + 1);
				name = name.substring(0, eq);
			}
			Option option = find(name, arg.startsWith("--"));
			if (null == option) {
				throw new UnknownOptionException(arg);
			}
			if (!option.wantsValue) {
				if (null != value) {
					throw new IllegalOptionValueException(option, value);
				}
				values.put(option, Boolean.TRUE);
			} else if (null != value) {
				values.put(option, value);
			} else if (!option.valueRequired) {
				values.put(option, Boolean.TRUE);
			} else if (i + 1 < args.length) {
				values.put(option, args[++i]);
			} else {
				// A required value missing at the end of the arguments is reported as the empty
				// value.
				throw new IllegalOptionValueException(option, "");
			}
		}
	}

	private Option find(String name, boolean longForm) {
		for (Option option : options) {
			if (name.equals(longForm ? option.getLongForm() : option.getShortForm())) {
				return option;
			}
		}
		return null;
	}

	/**
	 * @return the value given for the option, or null when it was not given
	 */
	public Object getOptionValue(Option option) {
		return getOptionValue(option, null);
	}

	/**
	 * @return the value given for the option, or the default when it was not given
	 */
	public Object getOptionValue(Option option, Object defaultValue) {
		Object value = values.get(option);
		// Stored values are never null, so null means the option was not given.
		return null == value ? defaultValue : value;
	}

	/**
	 * @return the arguments that are no options, in their order
	 */
	public String[] getRemainingArgs() {
		return remainingArgs.toArray(new String[remainingArgs.size()]);
	}

	/**
	 * @param name the short or long form of an option
	 * @return whether that option was given
	 */
	public boolean containsOption(String name) {
		// Looks only at options given in the last parse, matching either form.
		for (Option option : values.keySet()) {
			if (name.equals(option.getShortForm()) || name.equals(option.getLongForm())) {
				return true;
			}
		}
		return false;
	}
}
