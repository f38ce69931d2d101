package com.zallador.caf.shared.diagnostics.threaddump.logging.renderer;

import com.zallador.caf.shared.diagnostics.threaddump.logging.RunConfig;

/**
 * Creates the renderer of the output format the run asks for: jstack style (default), legacy (-l) or XML (-x).
 */
public final class LogRendererFactory {

    private LogRendererFactory() {
    }

    public static LogRenderer createLogRenderer(RunConfig runCfg) {
        switch (runCfg.getOutputFormat()) {
        case XML:
            return new XmlLogRenderer(runCfg);
        case LEGACY:
            return new LegacyLogRenderer(runCfg);
        default:
            return new JStackLogRenderer(runCfg);
        }
    }
}
