package com.zallador.caf.shared.diagnostics.mapper;

import com.zallador.caf.shared.diagnostics.mapper.model.ComponentInfo;
import com.zallador.caf.shared.diagnostics.mapper.model.InvolvedPartiesInfo;
import com.zallador.caf.shared.diagnostics.mapper.model.ProductInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the javaArtifactMapping.xml that {@link ClassPathComponentsMapper} writes and tells which components (jars)
 * and products a logged throwable's stack, or a class, belongs to.
 */
public class RuntimeMapper {

    private static final String MAPPING_TYPE_PACKAGE = "package";
    private static final String STACK_FRAME_PREFIX = "at ";
    /**
     * This is one shared instance, so components of unlisted products add a single unknown entry
     * to the owner set.
     */
    private static final ProductInfo UNKNOWN_PRODUCT = new ProductInfo(InvolvedPartiesInfo.UNKNOWN,
            InvolvedPartiesInfo.UNKNOWN, InvolvedPartiesInfo.UNKNOWN);

    /** Whether the jars are mapped by package names rather than class names. */
    private final boolean packageMapping;

    /** Class (or package) name to the components holding it. */
    private final Map<String, Set<ComponentInfo>> components = new HashMap<String, Set<ComponentInfo>>();

    /** Product id to product. */
    private final Map<String, ProductInfo> products = new HashMap<String, ProductInfo>();

    /**
     * Reads the mapping file.
     *
     * @param javaArtifactMapping
     *            the path of javaArtifactMapping.xml
     */
    public RuntimeMapper(String javaArtifactMapping) throws ParserConfigurationException, SAXException, IOException {
        // Any parse or I/O failure propagates, so no mapper is built from a partly read file.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(javaArtifactMapping));
        Element mapping = document.getDocumentElement();
        // Any other type value, or a missing one, means class mapping.
        this.packageMapping = MAPPING_TYPE_PACKAGE.equals(mapping.getAttribute("type"));
        // getElementsByTagName searches all descendants, so jar elements are found at any depth
        // below the root.
        NodeList jars = mapping.getElementsByTagName("jar");
        for (int i = 0; i < jars.getLength(); i++) {
            Element jar = (Element) jars.item(i);
            // hasAttribute tells a missing productId apart. The null then makes involvedParties
            // count the jar under the unknown product.
            String productId = jar.hasAttribute("productId") ? jar.getAttribute("productId") : null;
            ComponentInfo component = new ComponentInfo(jar.getAttribute("name"), jar.getAttribute("relative_path"),
                    jar.getAttribute("build_number"), productId);
            NodeList entries = jar.getElementsByTagName(this.packageMapping ? MAPPING_TYPE_PACKAGE : "class");
            for (int j = 0; j < entries.getLength(); j++) {
                String name = ((Element) entries.item(j)).getAttribute("name");
                // A name held by several jars maps to all of them, in file order. All names of one
                // jar share the same ComponentInfo instance.
                this.components.computeIfAbsent(name, k -> new LinkedHashSet<ComponentInfo>()).add(component);
            }
        }
        NodeList productElements = mapping.getElementsByTagName("product");
        for (int i = 0; i < productElements.getLength(); i++) {
            Element product = (Element) productElements.item(i);
            // If a product id repeats, the last product read is kept.
            this.products.put(product.getAttribute("id"), new ProductInfo(product.getAttribute("id"),
                    product.getAttribute("displayName"), product.getAttribute("version")));
        }
    }

    /**
     * Finds the components holding the classes of the stack frames ("at a.b.C.m(C.java:1)" lines) of a throwable's
     * text, and their products.
     *
     * @param throwable
     *            the stack trace as logged
     * @return the components and products involved; a component of no listed product gives the unknown product
     */
    public InvolvedPartiesInfo determineInvolvedParties(String throwable) {
        Set<ComponentInfo> found = new LinkedHashSet<ComponentInfo>();
        // \R splits on any line break, so both \r\n and \n logs work. A null throwable throws
        // here.
        for (String line : throwable.split("\\R")) {
            line = line.trim();
            int parenthesis = line.indexOf('(');
            // Only frame lines count; "Caused by" lines and message lines are skipped.
            if (line.startsWith(STACK_FRAME_PREFIX) && parenthesis > 0) {
                // drop the method, and a module or class loader name before a '/'
                String method = line.substring(STACK_FRAME_PREFIX.length(), parenthesis);
                method = method.substring(method.lastIndexOf('/') + 1);
                // For example, "at java.base/java.lang.Thread.run(Thread.java:834)" becomes
                // "java.lang.Thread.run", and the class is "java.lang.Thread".
                int dot = method.lastIndexOf('.');
                // A name without a dot has no class part and is skipped.
                if (dot > 0) {
                    found.addAll(componentsOf(method.substring(0, dot)));
                }
            }
        }
        return involvedParties(found);
    }

    /**
     * Finds the components holding a class, and their products.
     *
     * @param fullClassName
     *            a fully qualified class name, such as a logger's name
     * @return the components and products involved
     */
    public InvolvedPartiesInfo determineInvolvedPartiesByFullClassName(String fullClassName) {
        Set<ComponentInfo> found = new LinkedHashSet<ComponentInfo>();
        // A null name gives empty sets rather than an error.
        if (fullClassName != null) {
            found.addAll(componentsOf(fullClassName));
        }
        return involvedParties(found);
    }

    private Set<ComponentInfo> componentsOf(String className) {
        String key = className;
        if (this.packageMapping) {
            // Package mapping keys on the part before the last dot: "a.b.C" becomes "a.b".
            key = className.substring(0, Math.max(0, className.lastIndexOf('.')));
        }
        Set<ComponentInfo> result = this.components.get(key);
        // Never returns null, so callers can pass the result straight to addAll.
        return result == null ? Collections.<ComponentInfo>emptySet() : result;
    }

    private InvolvedPartiesInfo involvedParties(Set<ComponentInfo> found) {
        Set<ProductInfo> owners = new LinkedHashSet<ProductInfo>();
        for (ComponentInfo component : found) {
            // A component with no product id, or with an id not in the products map, counts under
            // the unknown product.
            ProductInfo product = component.getProductId() == null ? null : this.products.get(component.getProductId());
            owners.add(product == null ? UNKNOWN_PRODUCT : product);
        }
        return new InvolvedPartiesInfo(owners, found);
    }
}
