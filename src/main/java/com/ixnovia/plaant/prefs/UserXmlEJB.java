/*
 * Session bean that builds a tree of user principals from an XML resource and reports which
 * principals lie above a given one. ejbCreate looks up the resource path in JNDI. loadUserList
 * then reads it from the classpath, and createUserList parses each user element into a flat list
 * of cards naming its direct child users and roles. connectChilds turns those cards into a tree of
 * UserTreeNode rooted at the first user element, and getPrincipalChain searches that tree and
 * walks parent links back up. The tree is built once per bean instance and only read afterwards.
 */
package com.ixnovia.plaant.prefs;

import com.ixnovia.security.ejb.PrincipalNotFoundException;
import com.ixnovia.util.Log;
import com.ixnovia.util.xml.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UserXmlEJB implements SessionBean {

    private SessionContext ctx;

    /**
     * Root of the principal tree; until createUserList sets it, findPrincipalNode treats every
     * principal as unknown.
     */
    private UserTreeNode rootNode;

    // Default 
    private String userlistPath = "test.xml";

    /**
     * JNDI environment entry whose String value, when present, replaces the default resource path.
     */
    public final static String USERLIST_REF = "java:comp/env/UserList";

    /**
       * setSessionContext
       *
       * @param sc SessionContext
       */
    public void setSessionContext(SessionContext sc) {

        this.ctx = sc;
    }

    /**
     *
     * @ejb:interface-method view-type="remote"
     */
    public List getPrincipalChain(String princ) throws PrincipalNotFoundException {

        // An unknown principal, or any lookup made before the tree exists, raises
        // PrincipalNotFoundException.
        UserTreeNode node = findPrincipalNode(princ);
        if (node == null) {

            throw new PrincipalNotFoundException(princ);
        }
        List chain = new ArrayList();
        // Example: for <user name="a"><user name="b"/></user>, asking for b finds the child node,
        // and this loop returns [b, a], with the principal first and the root last.
        do {

            chain.add(node.princName);
            node = node.parent;
        } while (node != null);
        return chain;
    }

    /**
     * Used to test that the bean is reachable.
     *
     * @ejb:interface-method view-type="remote"
     */
    public String ping() {

        return "Hello World! UserXml is alive!";
    }

    public void ejbCreate() throws CreateException {

        try {

            Context initCtx = new InitialContext();
            // A NamingException, including one for a missing entry, aborts creation with
            // CreateException; a null value keeps the default path.
            String ulist = (String) initCtx.lookup(USERLIST_REF);
            if (ulist != null) {

                userlistPath = ulist;
            }

        } catch (NamingException ex) {

            Log.err(ex);
            throw new CreateException("Unable to determine userlist location");
        }
        // Runs only after the path is settled, because loadUserList reads userlistPath.
        loadUserList();
    }

    public void ejbRemove() {

    }

    public void ejbActivate() {

    }

    public void ejbPassivate() {

    }

    private void loadUserList() {

        InputStream ins = null;
        try {
            ClassLoader loader = this.getClass().getClassLoader();
            // Resolves the path against this class's loader; a null result means the resource is
            // absent.
            ins = loader.getResourceAsStream(userlistPath);
        } catch (Throwable ex) {
            Log.deb("Error getting XML resource" + ex);
            throw new EJBException(ex.toString());
        }

        if (ins == null) {

            Log.err("# Unable to find xml list: " + userlistPath);
            throw new EJBException("IO Exception");
        }
        Document doc = null;
        try {

            // Parse failures surface as EJBException, which fails bean creation.
            doc = Xml.createDocument(ins);
        } catch (SAXException se) {

            Log.err("# SAX Exception while reading bean list: " + userlistPath);
            throw new EJBException(se);
        } catch (IOException ex) {

            Log.err("# IO Exception while reading bean list: " + userlistPath);
            throw new EJBException(ex);
        }

        createUserList(doc);
    }

    private void createUserList(Document document) {

        Document doc = document;

        List idts = new ArrayList();
        Element root = doc.getDocumentElement();

        // The first user element becomes the tree root, and a document without any user element is
        // rejected.
        Element userRoot = Xml.getFirstElement(root, "user");
        if (userRoot == null) {

            throw new EJBException("Wrong format of xml list");
        }

        // getElementsByTagName returns every user element at any depth in document order, so
        // nested users get their own cards too.
        NodeList ulist = root.getElementsByTagName("user");
        // iterate ULIST
        for (int i = 0; i < ulist.getLength(); i++) {

            Element user = (Element) ulist.item(i);
            UserCard userCard = new UserCard();
            userCard.name = user.getAttribute("name");

            List childs = new ArrayList();
            // Records only the names of the nested user elements returned by Xml.getChildElements,
            // giving each card its direct children.
            List sublist = Xml.getChildElements(user, "user");
            Iterator it = sublist.iterator();
            try {
                while (it.hasNext()) {
                    Element subuser = (Element) it.next();
                    String childUserName = subuser.getAttribute("name");
                    childs.add(childUserName);
                }
            } catch (Exception ex) {
                Log.deb(ex.toString());
                System.exit(-1);
            }
            userCard.childs = childs;

            // get all roles belonging to this user
            List roles = new ArrayList();
            List lRoles = Xml.getChildElements(user, "role");
            Iterator itRoles = lRoles.iterator();
            while (itRoles.hasNext()) {
                Element role = (Element) itRoles.next();
                String roleName = role.getAttribute("name");
                roles.add(roleName);
            }

            userCard.roles = roles;
            idts.add(userCard);

        }

        String userRootName = userRoot.getAttribute("name");
        // The root node takes its name from the first user element; connectChilds then finds that
        // element's card again by name.
        rootNode = new UserTreeNode(userRootName);

        connectChilds(rootNode, idts);
    }


    /**
     * connectChilds
     *
     * @param node UserTreeNode
     * @param allUserCards List
     */
    private void connectChilds(UserTreeNode node, List allUserCards) {
        // The first loop stops at the card whose name matches the node, and that card's childs
        // list decides which cards become child nodes.
        Iterator it = allUserCards.iterator();
        UserCard nodeUserCard = null;
        while (it.hasNext()) {

            nodeUserCard = (UserCard) it.next();
            if (node.princName.equals(nodeUserCard.name)) break;
        }
        it = allUserCards.iterator();
        while (it.hasNext()) {

            UserCard userCard = (UserCard) it.next();
            if (nodeUserCard.childs.contains(userCard.name)) {

                UserTreeNode n = new UserTreeNode(userCard.name);
                node.add(n);
                // Recurses depth first, so each child's own children are attached before the next
                // sibling; a name listed under several users gets a node under each of them.
                connectChilds(n, allUserCards);
            }
        }
        return;
    }

    private UserTreeNode findPrincipalNode(String princ) {

        if (rootNode == null) {

            return null;
        }
        return findPrincipalNodeInTree(rootNode, princ);
    }

    private UserTreeNode findPrincipalNodeInTree(UserTreeNode treeRoot, String princ) {

        // Pre-order search: the first node whose name matches is returned, so when names repeat,
        // the one reached earliest wins.
        if (treeRoot.princName.equals(princ)) {

            return treeRoot;
        }

        if (treeRoot.children == null) {

            return null;
        }

        Iterator it = treeRoot.children.iterator();
        while (it.hasNext()) {

            UserTreeNode node = (UserTreeNode) it.next();
            UserTreeNode found = findPrincipalNodeInTree(node, princ);
            if (found != null) {

                return found;
            }
        }
        return null;
    }

    class UserTreeNode {

        public String princName;
        public UserTreeNode parent;
        public List children;
        public List roles;
        public String email;


        public UserTreeNode(String name) {

            this.princName = name;
        }

        public UserTreeNode(String princ, UserTreeNode parent) {

            this.princName = princ;

            // Attaching through add also sets this node's parent link.
            parent.add(this);
        }

        public void add(UserTreeNode child) {

            if (children == null) {

                children = new ArrayList();
            }

            // contains relies on the equals below, which compares only princName, so a second
            // child with the same name is ignored.
            if (children.contains(child)) {

                return;
            }

            children.add(child);
            child.parent = this;
        }

        public UserTreeNode remove(UserTreeNode child) {

            if (children == null) {

                return null;
            }

            // indexOf also matches by name, and the matching child's parent link is cleared before
            // it is removed.
            int idx = children.indexOf(child);
            if (idx < 0) {

                return null;
            }

            ((UserTreeNode) children.get(idx)).parent = null;
            return (UserTreeNode) children.remove(idx);
        }

        /**
         * Two nodes are equal when their princName values are equal; no other field is compared.
         */
        public boolean equals(Object obj) {
            if (obj instanceof UserTreeNode) {
                return ((UserTreeNode) obj).princName.equals(this.princName);
            } else {
                return false;
            }
        }
    }

    /**
     * Flat record for one user element: its name, the names of its nested users and its role
     * names.
     */
    private class UserCard {

        public String name;
        public List childs;
        public List roles;
        public String email;
    }
}
