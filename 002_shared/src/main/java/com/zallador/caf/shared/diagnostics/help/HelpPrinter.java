/*
 * Collects option, argument and example entries for one command and renders them as usage text,
 * either to an output stream or to a logger, both routed through WrappedOutput. Callers add
 * entries first and then call a print overload. Each overload wraps its target and hands it to the
 * private print, which writes an optional error, the usage header, the options, the arguments and
 * the examples, in that order.
 */
package com.zallador.caf.shared.diagnostics.help;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.WrappedOutput;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.Logger;

public class HelpPrinter {
	private String command = null;
	private Collection<OptionEntry> options = new ArrayList<OptionEntry>();
	private Collection<ArgEntry> args = new ArrayList<ArgEntry>();
	/**
	 * Entries print in the order they were added, since each collection is an ArrayList.
	 */
	private Collection<String> examples = new ArrayList<String>();

	public HelpPrinter(String command) {
		this.command = command;
	}

	public void addOption(OptionEntry option) {
		this.options.add(option);
	}

	public void addArg(ArgEntry arg) {
		this.args.add(arg);
	}

	public void addExample(String example) {
		this.examples.add(example);
	}

	public void print(OutputStream os) {
		WrappedOutput out = new WrappedOutput(os);
		print(out, null);
	}

	public void print(OutputStream os, String error) {
		WrappedOutput out = new WrappedOutput(os);
		print(out, error);
	}

	public void print(Logger logger) {
		WrappedOutput out = new WrappedOutput(logger);
		print(out, null);
	}

	public void print(Logger logger, String error) {
		WrappedOutput out = new WrappedOutput(logger);
		print(out, error);
	}

	private void print(WrappedOutput out, String error) {
		// A null, empty or whitespace-only error prints nothing, so the usage text then starts
		// without a leading blank line.
		if ((null != error) && (0 < error.trim().length())) {
			out.outputLine(error);
			out.outputEmptyLine();
		}

		out.outputLine(Messages.getString("HelpPrinter.usage.label"));
		out.outputLine(Messages.getFormattedString("HelpPrinter.opt.arg.prototype", command));

		for (OptionEntry e : options) {
			// For OptionEntry('f', "fromDate", "yyyy.MM.dd-HH:mm:ss", d) this yields "\t-f,
			// --fromDate <yyyy.MM.dd-HH:mm:ss>"; a null option argument leaves only a trailing
			// space after the long name.
			out.outputLine("\t-" + e.getShortOption() + ", --" + e.getLongOption() + " "
			    + ((null != e.getOptionArg()) ? ('<' + e.getOptionArg() + '>') : ""));
			out.outputLine("\t\t\t\t" + e.getDescription());
		}

		// The argument section, and the example section below it, each appear with a blank line
		// before them only when at least one entry was added.
		if (0 < args.size()) {
			out.outputEmptyLine();
			for (ArgEntry e : args) {
				out.outputLine("\t" + e.getArg());
				out.outputLine("\t\t\t\t" + e.getDescription());
			}
		}

		if (0 < examples.size()) {
			out.outputEmptyLine();
			out.outputLine(Messages.getString("HelpPrinter.examples.label"));
			for (String e : examples) {
				out.outputLine(e);
			}
		}
	}
}
