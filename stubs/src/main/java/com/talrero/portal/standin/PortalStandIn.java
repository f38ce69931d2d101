/*
 * Stand-in for the portal server (MWS): starts it. Fills the store from a seed file and registers the stand-in
 * services with PortalSystem (component providers by type), the mechanics and policy managers (by name) and
 * MWSServiceHelper (OSGi services by type).
 *
 * The seed is XML. The root element's attributes give the portal's defaultLocale, systemLocale and languagePacks
 * (space-separated locale tags). Every other element is a thing whose xtype is the element's name, nested under
 * its parent element's thing: the attribute "name" names it, "alias" gives it aliases (space-separated), every other
 * attribute is a property, and a child element <property name="..." value="..."/> is a property too. A child element
 * <ace principal="..." granted="0 1"/> gives the principal (an alias, or the name of a user, group or role seeded
 * before it) those rights on the thing.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IClientSideScriptsUtils;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.framework.presentation.IIconMapUtil;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.service.access.IAclManagerFactory;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.util.perf.IPerfService;
import com.zallador.mws.osgi.MWSServiceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PortalStandIn {
    private PortalStandIn() {
    }

    /**
     * Empties the store, loads the seed into it and registers the stand-in services.
     */
    public static void start(InputStream seed) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
        Store.instance().clear();
        load(root, null);

        List<Locale> packs = new ArrayList<Locale>();
        for (String tag : root.getAttribute("languagePacks").split("\\s+")) {
            if (!tag.isEmpty()) {
                packs.add(Locale.forLanguageTag(tag));
            }
        }
        PortalSystem.setComponentProvider(IGlobalProvider.class, new GlobalProvider(
                locale(root, "defaultLocale"), locale(root, "systemLocale"), packs));
        PortalSystem.setComponentProvider(IMetaManager.class, new MetaManager());
        PortalSystem.setComponentProvider(IContextProvider.class, new ContextProvider());
        PortalSystem.setComponentProvider(IWebApplication.class, new WebApplication());
        PortalSystem.setComponentProvider(IBizPolicyManager.class, new BizPolicyManager());

        MechanicsManager mechanics = new MechanicsManager();
        mechanics.register("wm_xt_skin", new SkinMechanics());
        mechanics.register("folder", new FolderMechanics());
        mechanics.register("content", new ContentMechanics());
        mechanics.register("wm_xt_shell", new ShellMechanics());
        mechanics.register("clipboard", new ClipboardMechanics());
        mechanics.register("access", new AccessMechanics());
        BizPolicyManager policies = (BizPolicyManager) PortalSystem.getBizPolicyProvider();
        policies.register("folder", new ContainerPolicy());
        policies.register("content", new ContentPolicy());
        policies.register("alias2", new AliasPolicy());
        policies.register("access", new AccessPolicy());
        PortalSystem.setComponentProvider(IMechanicsManager.class, mechanics);

        MWSServiceHelper.registerService(IPerfService.class, new PerfService());

        DirectorySystem directory = new DirectorySystem();
        PortalSystem.setComponentProvider(IDirSystem.class, directory);
        for (String name : new String[] { "directoryservice", "directorysystem", "principalAttribute", "principal" }) {
            policies.register(name, directory);
        }
        for (String xtype : DirectorySystem.TYPES) {
            mechanics.register(xtype, directory);
        }
        mechanics.register("searchandfilterfactory", new SearchAndFilterFactory());
        MWSServiceHelper.registerService(IDynamicExpressionTools.class, new DynamicExpressionTools());

        List<Thing> clusters = Store.instance().all("cluster");
        if (!clusters.isEmpty()) {
            PortalSystem.setComponentProvider(IClusterProvider.class, new Cluster(clusters.get(0)));
        }
        PortalSystem.setComponentProvider(ICommandManager.class, new ClusterCommands());
        mechanics.register("alias", new AliasMechanics());
        policies.register(SavedSearchThing.XTYPE, new BasicPolicy());
        mechanics.register(SavedSearchThing.XTYPE, new BasicMechanics());
        MWSServiceHelper.registerService(IClientSideScriptsUtils.class, new ClientSideScriptsUtils());
        mechanics.register("wm_xt_comment_entry", new FolderMechanics());
        policies.register("wm_xt_comment_entry", new CommentPolicy());
        MWSServiceHelper.registerService(IAclManagerFactory.class, new AclManager());
        // the icon of a content type is that of its major type, <major type>.png (file.png for none)
        MWSServiceHelper.registerService(IIconMapUtil.class,
                type -> type.isEmpty() ? "file.png" : type.replaceFirst("/.*", "") + ".png");
    }

    private static Locale locale(Element root, String attribute) {
        String tag = root.getAttribute(attribute);
        return tag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    private static IURI principal(String name) {
        Thing thing = DirectorySystem.findPrincipal(name, "user", "group", "role");
        if (thing == null) {
            throw new IllegalArgumentException("No principal " + name + " seeded before its rights");
        }
        return thing.getThingID();
    }

    private static void load(Element element, Thing parent) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element e = (Element) node;
            if ("property".equals(e.getTagName())) {
                parent.getProperties().put(e.getAttribute("name"), e.getAttribute("value"));
                continue;
            }
            if ("ace".equals(e.getTagName())) {
                String[] granted = e.getAttribute("granted").trim().split("\\s+");
                parent.getAces().put(principal(e.getAttribute("principal")).toString(),
                        new RightSet(Arrays.stream(granted).mapToInt(Integer::parseInt).toArray()));
                continue;
            }
            Map<String, Object> properties = new HashMap<String, Object>();
            NamedNodeMap attributes = e.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr a = (Attr) attributes.item(i);
                properties.put(a.getName(), a.getValue());
            }
            properties.remove("name");
            properties.remove("alias");
            Thing thing = Store.instance().create(e.getTagName(), parent, e.getAttribute("name"), properties);
            for (String alias : e.getAttribute("alias").split("\\s+")) {
                if (!alias.isEmpty()) {
                    Store.instance().addAlias(alias, thing);
                }
            }
            load(e, thing);
        }
    }
}
