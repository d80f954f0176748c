/*
 * Records which field names are selected under each parent Path, as a tree held in one map keyed
 * by the parent, with the null key standing for the top level. Each name is stored once per parent
 * and keeps its registration order, which is the order getNames returns to callers that build
 * records from the view.
 */
package com.ixnovia.exchange;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class View {

    static class PathView implements Iterable<String> {

        private List<String> names = new ArrayList<String>();

        public PathView() {

        }

        public boolean contains(String name) {
            return names.contains(name);
        }

        public void add(String name) {
            names.add(name);
        }

        public Iterator<String> iterator() {
            return names.iterator();
        }

        public int size() {
            return names.size();
        }
    }

    private Map<Path, PathView> pathViews = new HashMap<Path, PathView>();

    public View() {
    }

    /**
     * Creates the list for a parent on first use and ignores a name already present; the lookup
     * relies on Path's structural equals and hashCode, since each parent is a freshly built
     * object.
     */
    private void register(Path parent, String name) {
        PathView view = pathViews.get(parent);
        if (view == null) {
            view = new PathView();
            pathViews.put(parent, view);
        }
        if ( !view.contains(name)) {
            view.add(name);
        }
    }

    /**
     * Ancestors are registered first, so every prefix of the path is listed under its own parent.
     * Example: "item.quantity.commodity.name" adds "item" at the top, "quantity" under item,
     * "commodity" under item.quantity and "name" under item.quantity.commodity.
     */
    public void registerView(Path path) {
        Path parent = path.getParent();
        if (parent != null) {
            registerView(parent);
        }
        String name = path.getName();
        register(parent, name);
    }

    public Path registerView(String path) {
        Path createPath = Path.createPath(path);
        registerView(createPath);
        return createPath;
    }

    /**
     * A parent with nothing registered gives 0 here and null from getNames, so it counts as a
     * leaf.
     */
    public int getNamesSize(Path parent) {
        PathView view = pathViews.get(parent);
        return (view == null) ? 0 : view.size();
    }

    public boolean isLeaf(Path path) {
        return getNamesSize(path) == 0;
    }

    public Iterator<String> getNames(Path parent) {
        PathView view = pathViews.get(parent);
        return (view == null) ? null : view.iterator();
    }

    public boolean contains(Path parent, String localName) {
        PathView view = pathViews.get(parent);
        if (view != null) {
            return view.contains(localName);
        }
        return false;
    }

    /**
     * Prints every registered path depth-first, each parent before its children.
     */
    public void dump(Path parent, PrintStream ps) {
        Iterator<String> names = getNames(parent);
        if (names != null) {
            while (names.hasNext()) {
                String name = names.next();
                Path path = new Path(parent, name);
                ps.println(path);
                dump(path, ps);
            }
        }
    }

    public void dump(PrintStream ps) {
        dump(null, ps);
    }

	public static void main(String[] args) {
		View view = new View();
		view.registerView(Path.createPath("ID"));
		view.registerView(Path.createPath("name"));
		view.registerView(Path.createPath("item.name"));
		view.registerView(Path.createPath("item.quantity"));
		view.registerView(Path.createPath("item.quantity.commodity.name"));
		view.registerView(Path.createPath("item.quantity.commodity.label"));
		view.registerView(Path.createPath("item.value"));
		view.registerView(Path.createPath("item.quantity.commodity.price"));
		view.registerView(Path.createPath("item.footer"));
		view.dump(System.out);
    }
}
