package com.talrero.caf.faces.view.xml;

import com.sun.faces.facelets.el.VariableMapperWrapper;
import com.talrero.caf.faces.view.cache.BaseCachedBuilder;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.el.ValueExpression;
import javax.el.VariableMapper;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletContext;

/**
 * Loads the views of controls: Facelets fragments (<code>.view</code> files) on the class path.
 */
public class InternalXMLViewLoader {
    /** the attribute in which Facelets marks the components it builds, with an id unique in the page */
    public static final String FACELETS_MARK = "com.sun.faces.facelets.MARK_ID";

    private InternalXMLViewLoader() {
    }

    /**
     * Builds the components of a view file under a new view root, which is not the context's view, in a request in
     * which a page was built. While the file is built, the names the thread's
     * {@link BaseCachedBuilder#getBindingExpressionReWriter() rewriter} rewrites stand for its variables in the file's
     * expressions.
     *
     * @param viewResourcePath the file's path on the class path
     * @return the view root holding the file's top components
     */
    public static UIViewRoot createView(FacesContext ctx, String viewResourcePath) {
        // The thread's context class loader comes first; when a thread has none, this class's own
        // loader finds the file.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL url = ((cl != null) ? cl : InternalXMLViewLoader.class.getClassLoader()).getResource(viewResourcePath);
        if (url == null) {
            throw new FacesException("No view " + viewResourcePath);
        }
        // a view is loaded in a build of a page (also after it, in the same request), with the page's facelet
        // context: the ids of the view's components go on from the page's
        FaceletContext fctx = (FaceletContext) ctx.getAttributes().get(FaceletContext.FACELET_CONTEXT_KEY);
        if (fctx == null) {
            throw new IllegalStateException("No page was built in this request to load " + viewResourcePath + " in");
        }
        // The file is built into this fresh root, so its components are not added to the page's
        // tree.
        UIViewRoot view = new UIViewRoot();
        VariableMapper mapper = fctx.getVariableMapper();
        IBindingExpressionReWriter reWriter = BaseCachedBuilder.getBindingExpressionReWriter();
        // Without a rewriter the file's expressions see the page's variables unchanged.
        if (reWriter != null) {
            fctx.setVariableMapper(new ReWritingVariableMapper(mapper, reWriter, ctx));
        }
        try {
            fctx.includeFacelet(view, url);
        } catch (IOException e) {
            throw new FacesException(e);
        } finally {
            // The page's mapper comes back even when the build fails, so the page's later
            // expressions never see the rewritten names.
            fctx.setVariableMapper(mapper);
        }
        forgetFaceletsMarks(view);
        return view;
    }

    /**
     * The view's components are the control's, not the page's: without the marks Facelets gives the components it
     * builds, an apply of the page again (as before rendering a postback) leaves them where the control put them.
     */
    private static void forgetFaceletsMarks(UIComponent c) {
        // Only the mark goes; ids and all other attributes stay.
        c.getAttributes().remove(FACELETS_MARK);
        for (Iterator<UIComponent> it = c.getFacetsAndChildren(); it.hasNext();) {
            forgetFaceletsMarks(it.next());
        }
    }

    /**
     * The variables of a view being loaded: a rewritten name stands for the variable it is rewritten to.
     */
    private static class ReWritingVariableMapper extends VariableMapperWrapper {
        private final IBindingExpressionReWriter fReWriter;
        private final FacesContext fContext;

        ReWritingVariableMapper(VariableMapper mapper, IBindingExpressionReWriter reWriter, FacesContext ctx) {
            super(mapper);
            fReWriter = reWriter;
            fContext = ctx;
        }

        @Override
        public ValueExpression resolveVariable(String name) {
            // Asked for each variable name of the file's expressions. For example, if "bean" is
            // rewritten to "ctlBean", then bean resolves as #{ctlBean}.
            String variable = fReWriter.reWriteVariable(name);
            if (variable == null) {
                return super.resolveVariable(name);
            }
            // The variable is looked up through the application's EL resolvers each time the
            // expression is evaluated, not now.
            return fContext.getApplication().getExpressionFactory().createValueExpression(fContext.getELContext(),
                    "#{" + variable + "}", Object.class);
        }
    }
}
