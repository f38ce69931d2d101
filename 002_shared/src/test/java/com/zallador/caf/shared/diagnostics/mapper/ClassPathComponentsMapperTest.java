/*
 * Builds a made-up installation in a temp folder and runs the mapper's main on it. The
 * installation has a class-path jar and a bundle jar listed in bundles.info, each with version
 * data in its manifest, plus .contents and .prop files tying jar paths to product ids and an
 * install history naming the products. main runs twice over the same arguments, first with type
 * "class", then "package". Each run's mapping file is parsed from the config folder and compared
 * as flattened strings.
 */
package com.zallador.caf.shared.diagnostics.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the mapper through its main on a made-up installation: one jar on the class path, one
 * bundle jar listed in bundles.info, two products and an install history.
 */
class ClassPathComponentsMapperTest {

    @TempDir
    File wmHome;

    @Test
    void mapsClassPathAndBundleJarsToClassesPackagesBuildsAndProducts() throws Exception {
        // Version 1.0 with build number 42 is expected back as build_number "1.0.42".
        File classPathJar = jar("common/lib/core.jar", "1.0", "42", null,
                "com/acme/core/Core.class", "com/acme/core/Util.class");
        // No build number but update name Fix3, expected as "2.0 Fix3".
        jar("common/runtime/bundles/PluginB.jar", "2.0", null, "Fix3", "com/acme/plugin/Plugin.class");
        // The bundle is listed by a path relative to the bundles.info location, yet is expected
        // with relative_path common/runtime/bundles/PluginB.jar.
        write("profiles/MWS_default/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info",
                "#version=1\nplugin.b,2.0.0,file:bundles/PluginB.jar,4,false\n");
        // lib/core.jar here, with installDir=common from the .prop file below, is expected to tie
        // common/lib/core.jar to current/Acme_Product_Core.
        write("install/bms/Core.contents", "product.core.VERSION=current/Acme_Product_Core/1.0/core\n"
                + "1 lib/core.jar 0a1b\n");
        write("install/products/Acme_Product_Core.prop", "current/Acme_Product_Core/props/installDir=common\n");
        write("install/bms/Plugin.contents", "product.plugin.VERSION=current/Acme_Product_Plugin/2.0/plugin\n"
                + "1 common/runtime/bundles/PluginB.jar 2c3d\n");
        // The history gives each canonical id its display name and version, checked at the end as
        // product elements.
        write("install/history/history.txt", "Acme Core (install)\nVersion: 1.0\nCanonical: current/Acme_Product_Core\n"
                + "Acme Plugin (install)\nVersion: 2.0\nCanonical: current/Acme_Product_Plugin\n");
        // These folders exist but stay empty.
        new File(wmHome, "MWS/components").mkdirs();
        new File(wmHome, "MWS/server/default/deploy").mkdirs();
        File config = new File(wmHome, "MWS/server/default/config");
        config.mkdirs();

        String[] args = {wmHome.getPath(), new File(wmHome, "MWS/server/default/deploy").getPath(), config.getPath(),
                classPathJar.getPath(), new File(wmHome, "install").getPath(), "class",
                new File(wmHome, "profiles/MWS_default/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info")
                        .getPath()};
        ClassPathComponentsMapper.main(args);
        Document classes = read(config);
        assertEquals("[core.jar common/lib/core.jar 1.0.42 current/Acme_Product_Core "
                + "[com.acme.core.Core, com.acme.core.Util], PluginB.jar common/runtime/bundles/PluginB.jar 2.0 Fix3 "
                + "current/Acme_Product_Plugin [com.acme.plugin.Plugin]]", jars(classes, "class").toString());

        args[5] = "package";
        // Overwrites the mapping file from the first run, so read sees only the package mapping.
        ClassPathComponentsMapper.main(args);
        Document packages = read(config);
        assertEquals("[core.jar common/lib/core.jar 1.0.42 current/Acme_Product_Core [com.acme.core], "
                + "PluginB.jar common/runtime/bundles/PluginB.jar 2.0 Fix3 current/Acme_Product_Plugin "
                + "[com.acme.plugin]]", jars(packages, "package").toString());

        List<String> products = new ArrayList<String>();
        NodeList productElements = packages.getElementsByTagName("product");
        for (int i = 0; i < productElements.getLength(); i++) {
            Element product = (Element) productElements.item(i);
            products.add(product.getAttribute("id") + " " + product.getAttribute("displayName") + " "
                    + product.getAttribute("version"));
        }
        products.sort(null);
        assertEquals("[current/Acme_Product_Core Acme Core 1.0, current/Acme_Product_Plugin Acme Plugin 2.0]",
                products.toString());
    }

    /**
     * Asserts the root's type attribute, then turns each jar element into its four attributes
     * followed by the names of its class or package entries.
     */
    private List<String> jars(Document mapping, String type) {
        assertEquals(type, mapping.getDocumentElement().getAttribute("type"));
        List<String> jars = new ArrayList<String>();
        NodeList jarElements = mapping.getElementsByTagName("jar");
        for (int i = 0; i < jarElements.getLength(); i++) {
            Element jar = (Element) jarElements.item(i);
            List<String> names = new ArrayList<String>();
            NodeList entries = jar.getElementsByTagName(type);
            for (int j = 0; j < entries.getLength(); j++) {
                names.add(((Element) entries.item(j)).getAttribute("name"));
            }
            jars.add(jar.getAttribute("name") + " " + jar.getAttribute("relative_path") + " "
                    + jar.getAttribute("build_number") + " " + jar.getAttribute("productId") + " " + names);
        }
        return jars;
    }

    private Document read(File config) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config, ClassPathComponentsMapper.MAPPING_FILE_NAME));
    }

    /**
     * The version data goes in a per-entry section for "com/acme/", not the main attributes. The
     * entries are empty, since only their names count.
     */
    private File jar(String path, String version, String buildNumber, String updateName, String... classes)
            throws IOException {
        File file = new File(wmHome, path);
        file.getParentFile().mkdirs();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        Attributes section = new Attributes();
        section.put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        if (buildNumber != null) {
            section.putValue("webM-buildNumber", buildNumber);
        }
        manifest.getEntries().put("com/acme/", section);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest)) {
            for (String name : classes) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
            // update.cnf is added only when an update name is given, as for PluginB.jar.
            if (updateName != null) {
                out.putNextEntry(new ZipEntry("update.cnf"));
                out.write(("updateName=" + updateName + "\n").getBytes(StandardCharsets.ISO_8859_1));
                out.closeEntry();
            }
        }
        return file;
    }

    private void write(String path, String content) throws IOException {
        File file = new File(wmHome, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
    }
}
