/*
 * Stand-in for the portal server's (MWS) directory: the directory system, its role system, the directory policies
 * ("directoryservice", "directorysystem", "principalAttribute", "principal") and the mechanics of the principals, over
 * the store. A thing of xtype "directory" is a directory service (the one aliased dir.system is the system directory);
 * its user, group and role children are its principals. A group's or role's "members" property lists its members
 * (space-separated aliases, URIs or names of users and groups); a user is in the roles that list him or one of his
 * groups. The "attribute" children of a directory are its principals' own attributes (each for the principalType 0
 * user, 1 group or 2 role); a thing of xtype "attributeProvider" gives the principals of its principalType the
 * attributes of its "attribute" children. An attribute's title is its "title_<language>", else "title" property, and
 * its value the principal's property of that name ("name" its name).
 * Keywords (space-separated) must each match the name, email, firstName or lastName of a principal, ignoring case; a
 * keyword without * matches a part of the text, * is a wildcard. A refinement's field is a principal property, "user"
 * being its name. Results are sorted as the paging cookie says (by the PrincipalSortComparator) and paged from its
 * start (counted from 1).
 */
package com.talrero.portal.standin;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalBizPolicy;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirQueryProvider;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.PrincipalSortComparator;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DirectorySystem extends BasicMechanics implements IDirSystem, IRoleSystem, IDirServiceBizPolicy,
        IDirSystemBizPolicy, IPrincipalAttributeBizPolicy, IPrincipalBizPolicy {
    /** the xtypes of the principal types 0, 1 and 2 */
    static final List<String> TYPES = Arrays.asList("user", "group", "role");
    private static final String[] KEYWORD_FIELDS = { "email", "firstName", "lastName" };

    public IThingIDList getDirectoryServices() {
        return new ThingIDList(Store.instance().all("directory").stream().map(Thing::getThingID)
                .collect(Collectors.toList()));
    }

    /** @return all directory services: every one is open to every user in the stand-in */
    public IThingIDList getDirectoryServices(IThingID user) {
        return getDirectoryServices();
    }

    public IDirService getDirectoryServiceFromThingID(IThingID id) {
        Thing directory = thing(id, "directory");
        return (directory != null) ? new Service(directory) : null;
    }

    public IRoleSystem getRoleSystem() {
        return this;
    }

    public IPrincipalAttributeProvider getPrincipalAttributeProvider(IThingID papID) {
        Thing provider = thing(papID, "attributeProvider");
        return (provider != null) ? (principal, name) -> getAttribute(null, principal, papID, name) : null;
    }

    public IPagingCookie createRoleCookie(IContext ctx) {
        return new PagingCookie();
    }

    public IListView<IDirRole> lookupRoles(IPagingCookie cookie, int max) {
        return lookupRoles(cookie, max, null);
    }

    public IListView<IDirRole> lookupRoles(IPagingCookie cookie, int max, String regex) {
        Pattern pattern = Pattern.compile((regex == null || regex.isEmpty()) ? ".*" : regex, Pattern.CASE_INSENSITIVE);
        List<IDirRole> roles = new ArrayList<IDirRole>();
        for (DirPrincipal role : find(null, 2, t -> pattern.matcher(t.getName()).matches(), cookie, max)) {
            roles.add((IDirRole) role);
        }
        return new ListView<IDirRole>(roles);
    }

    public IRoleProvider getRoleProviderFromThing(IThingID id) {
        return (IRoleProvider) getDirectoryServiceFromThingID(id);
    }

    public IDirRole lookupRoleByID(String id) throws BizException {
        Thing role = findPrincipal(id, "role");
        if (role == null || !"role".equals(role.getXType())) {
            throw new BizException("No role " + id);
        }
        return (IDirRole) principal(role);
    }

    public IPagingCookie getPagingCookie(IContext ctx, IThingID dirService, String name, int start, int pageSize,
            String sort, String order, boolean b) {
        PagingCookie cookie = new PagingCookie();
        cookie.setStart(start);
        cookie.setPageSize(pageSize);
        cookie.setSort(sort);
        cookie.setOrder(order);
        return cookie;
    }

    public IDirPrincipalList searchDirectory(IContext ctx, IThingID dirService, int type, String query,
            IPagingCookie cookie) throws BizException {
        return new PrincipalList(find(directory(dirService), type, t -> matchesKeywords(t, query), cookie, -1));
    }

    public IDirPrincipalList searchDirectoryRefined(IContext ctx, IThingID dirService, int type, ISearchQuery query,
            IPagingCookie cookie) throws BizException {
        SearchAndFilterFactory.Query q = (SearchAndFilterFactory.Query) query;
        return new PrincipalList(find(directory(dirService), type, t -> matchesKeywords(t, q.keywords)
                && (q.refines.isEmpty() || (q.useOr ? q.refines.stream().anyMatch(r -> matchesRefine(t, r))
                        : q.refines.stream().allMatch(r -> matchesRefine(t, r)))), cookie, q.maxResults));
    }

    public DirPrincipal lookupPrincipalByURI(IContext ctx, IURI uri) {
        return principal(thing(uri, null));
    }

    public DirPrincipal lookup(IURI uri) {
        return lookupPrincipalByURI(null, uri);
    }

    public DirPrincipal lookupPrincipalByDN(IContext ctx, String dn, int type) {
        return principal(thingByDN(dn, type));
    }

    /** @return the first principal of the type whose DN (its "dn" property, else its name) is dn, or null */
    static Thing thingByDN(String dn, int type) {
        return Store.instance().all(TYPES.get(type)).stream()
                .filter(t -> dn.equals(String.valueOf(t.getProperties().getOrDefault("dn", t.getName())))).findFirst()
                .orElse(null);
    }

    public DirPrincipal lookupPrincipalByID(IContext ctx, String id, int type) {
        return principal(Store.instance().byName(TYPES.get(type), id));
    }

    public DirPrincipal lookupPrincipalByAlias(IContext ctx, String alias) {
        return principal(Store.instance().find(alias));
    }

    public IThingIDList listPrincipalAttributeProviders(IContext ctx, int principalType) {
        return new ThingIDList(Store.instance().all("attributeProvider").stream()
                .filter(t -> String.valueOf(principalType).equals(t.getProperties().get("principalType")))
                .map(Thing::getThingID).collect(Collectors.toList()));
    }

    public List<String> getAttributeNames(IContext ctx, IURI principal, IThingID provider) {
        return attributes(thing(principal, null), thing(provider, "attributeProvider")).stream().map(Thing::getName)
                .collect(Collectors.toList());
    }

    public List<String> getAttributeTitles(IContext ctx, IURI principal, IThingID provider, Locale locale) {
        List<String> titles = new ArrayList<String>();
        for (Thing a : attributes(thing(principal, null), thing(provider, "attributeProvider"))) {
            Map<String, Object> p = a.getProperties();
            titles.add((String) p.getOrDefault("title_" + locale.getLanguage(), p.getOrDefault("title", a.getName())));
        }
        return titles;
    }

    public Object getAttribute(IContext ctx, IURI principal, IThingID provider, String name) {
        return attribute(thing(principal, null), thing(provider, "attributeProvider"), name);
    }

    public List<DirPrincipal> getMembers(IContext ctx, IURI principal) {
        return members(thing(principal, null));
    }

    public List<DirPrincipal> getGroupMembership(IContext ctx, IURI principal) {
        DirPrincipal user = lookupPrincipalByURI(ctx, principal);
        return Store.instance().all("group").stream().filter(g -> members(g).contains(user)).map(this::principal)
                .collect(Collectors.toList());
    }

    public List<DirPrincipal> getRoleMembership(IContext ctx, IURI principal) {
        List<DirPrincipal> holders = getGroupMembership(ctx, principal);
        holders.add(lookupPrincipalByURI(ctx, principal));
        return Store.instance().all("role").stream().filter(r -> members(r).stream().anyMatch(holders::contains))
                .map(this::principal).collect(Collectors.toList());
    }

    /** @return the icon of the principal's type, /images/(xtype).png */
    public String getIcon(IContext ctx, IURI uri, String kind) {
        Thing thing = thing(uri, null);
        return (thing != null) ? BasicPolicy.icon(thing) : null;
    }

    /** @return the thing of the URI when it is of the xtype (any xtype when null), else null */
    private static Thing thing(IURI uri, String xtype) {
        Thing thing = thingOrNull(uri);
        return (thing != null && (xtype == null || xtype.equals(thing.getXType()))) ? thing : null;
    }

    private static Thing directory(IThingID id) throws BizException {
        Thing directory = thing(id, "directory");
        if (directory == null) {
            throw new BizException("No directory service " + id);
        }
        return directory;
    }

    /** @return the principal of the thing, or null when it is none */
    private DirPrincipal principal(Thing thing) {
        int type = (thing != null) ? TYPES.indexOf(thing.getXType()) : -1;
        return (type < 0) ? null : (type == 2) ? new DirPrincipal.Role(thing) : new DirPrincipal(thing);
    }

    /**
     * @param directory the directory service, or null for all
     * @param max the most principals found before paging (all when negative)
     * @return the page the cookie asks for of the principals of the type that pass the test, sorted as it says
     */
    private List<DirPrincipal> find(Thing directory, int type, Predicate<Thing> test, IPagingCookie cookie, int max) {
        PagingCookie c = (PagingCookie) cookie;
        List<DirPrincipal> found = Store.instance().all(TYPES.get(type)).stream()
                .filter(t -> directory == null || directory.getThingID().equals(t.getParentID())).filter(test)
                .map(this::principal).collect(Collectors.toList());
        found.sort(new PrincipalSortComparator((c.getSort() != null) ? c.getSort() : "{name}",
                !"descending".equals(c.getOrder())));
        found = found.subList(0, (max < 0) ? found.size() : Math.min(max, found.size()));
        int from = Math.min(Math.max(c.getStart(), 1) - 1, found.size());
        return found.subList(from, (c.getPageSize() > 0) ? Math.min(from + c.getPageSize(), found.size()) : found.size());
    }

    private static boolean matchesKeywords(Thing t, String keywords) {
        for (String keyword : (keywords != null) ? keywords.trim().split("\\s+") : new String[0]) {
            if (!keyword.isEmpty() && !like(t.getName(), keyword)
                    && Arrays.stream(KEYWORD_FIELDS).noneMatch(f -> like(t.getProperties().get(f), keyword))) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesRefine(Thing t, SearchAndFilterFactory.Refine refine) {
        return like("user".equals(refine.field) ? t.getName() : t.getProperties().get(refine.field), refine.value);
    }

    /** @return whether the text matches the term, ignoring case: a part of it, or all of it with * as a wildcard */
    private static boolean like(Object text, String term) {
        String t = term.toLowerCase(Locale.ROOT);
        return (text != null) && (t.indexOf('*') < 0 ? text.toString().toLowerCase(Locale.ROOT).contains(t)
                : text.toString().toLowerCase(Locale.ROOT).matches(Arrays.stream(t.split("\\*", -1))
                        .map(Pattern::quote).collect(Collectors.joining(".*"))));
    }

    /** @return the members the group or role lists: aliases or URIs, else names of users, else of groups */
    private List<DirPrincipal> members(Thing principal) {
        List<DirPrincipal> members = new ArrayList<DirPrincipal>();
        Object names = (principal != null) ? principal.getProperties().get("members") : null;
        for (String name : (names != null) ? names.toString().trim().split("\\s+") : new String[0]) {
            Thing member = findPrincipal(name, "user", "group");
            if (principal(member) != null) {
                members.add(principal(member));
            }
        }
        return members;
    }

    /** @return the thing of the alias or URI, else the first of the xtypes (in their order) of that name, or null */
    static Thing findPrincipal(String name, String... xtypes) {
        Thing thing = Store.instance().find(name);
        for (String xtype : xtypes) {
            thing = (thing != null) ? thing : Store.instance().byName(xtype, name);
        }
        return thing;
    }

    /**
     * @return the attributes of the provider, or (provider null) those of the principal's directory service for its
     *         type
     */
    private static List<Thing> attributes(Thing principal, Thing provider) {
        Thing owner = (provider != null) ? provider : (principal != null) ? thing(principal.getParentID(), null) : null;
        String type = (principal != null) ? String.valueOf(TYPES.indexOf(principal.getXType())) : null;
        return (owner == null) ? new ArrayList<Thing>() : Store.instance().children(owner).stream()
                .filter(a -> "attribute".equals(a.getXType())
                        && (provider != null || type.equals(a.getProperties().get("principalType"))))
                .collect(Collectors.toList());
    }

    private static Object attribute(Thing principal, Thing provider, String name) {
        for (Thing a : attributes(principal, provider)) {
            if (principal != null && a.getName().equals(name)) {
                return "name".equals(name) ? principal.getName() : principal.getProperties().get(name);
            }
        }
        return null;
    }

    /** A page of principals. */
    private static class PrincipalList extends ListView<DirPrincipal> implements IDirPrincipalList {
        PrincipalList(List<DirPrincipal> list) {
            super(list);
        }
    }

    /** A directory service; it provides the roles it holds. */
    private class Service implements IDirService, IDirConfig, IRoleProvider, IDirQueryProvider {
        private final Thing directory;

        Service(Thing directory) {
            this.directory = directory;
        }

        public IDirConfig getDirConfig() {
            return this;
        }

        public boolean isSystemDirectory() {
            return directory == Store.instance().find("dir.system");
        }

        public String getDirectoryName() {
            return directory.getName();
        }

        public boolean supportsRoleMembershipLookup() {
            return true;
        }

        public boolean isMemberOfRole(IURI user, IDirRole role) {
            return getRoleMembership(null, user).contains(role);
        }

        public IDirQueryProvider getDirQueryProvider() {
            return this;
        }

        /** @return the principal of the directory with that name (its ID), or null */
        public DirPrincipal lookupByID(String id) {
            return principal(Store.instance().child(directory, id));
        }

        public DirPrincipal lookupByID(int type, String id) {
            DirPrincipal principal = lookupByID(id);
            return (principal != null && principal.getType() == type) ? principal : null;
        }
    }
}
