/*
 * Immutable dotted path stored as a chain of names, where each node points to its parent and a
 * root has a null parent. Paths are built from delimited strings and compared by structure, so
 * separately built equal paths can serve as map keys.
 */
package com.ixnovia.exchange;

import java.io.Serializable;
import java.util.StringTokenizer;

public final class Path implements Serializable {

	private static final long serialVersionUID = 2866645599474101705L;

	private final String name;
	private final Path parent;

	public Path(String root) {
		this(null, root);
	}

	public Path(Path parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Path getParent() {
		return parent;
	}

	/**
	 * Parents are written first and joined with '.', whatever delimiter was used to build the
	 * path.
	 */
	private void toString(StringBuffer sb) {
		if (parent != null) {
			parent.toString(sb);
			sb.append('.');
		}
		sb.append(name);
	}

	/**
	 * Each token becomes a child of the previous one, so the node for the last token is returned.
	 * StringTokenizer skips empty tokens, so "/1/2/3/" with "/" gives 1.2.3, and a string with no
	 * tokens returns null.
	 */
	public static Path createPath(String path, String delim) {
		Path paret = null;
		StringTokenizer st = new StringTokenizer(path, delim);
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			paret = new Path(paret, name);
		}
		return paret;
	}

	public static Path createPath(String path) {
		return createPath(path, ".");
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		toString(buffer);
		return buffer.toString();
	}

	/**
	 * Names must match at each level; two roots with equal names match because both parents are
	 * null, and a root never matches a path that has a parent.
	 */
	public boolean equals(Object object) {
		if (object instanceof Path) {
			Path path = (Path) object;
			if (getName().equals(path.getName())) {
				Path pp1 = getParent();
				Path pp2 = path.getParent();
				if (pp1 == pp2) return true;
				return (pp1 != null) && (pp1.equals(pp2));
			}
		}
		return false;
	}

	/**
	 * Example: "b.a" hashes to "a".hashCode() 97 plus 37 times "b".hashCode() 98, giving 3723.
	 */
	public int hashCode() {
		return  name.hashCode() +
				((parent == null) ?
						0 : (37 * parent.hashCode()));
	}

	public static void main(String[] args) {
		Path a = new Path(new Path(new Path("c"), "b"), "a");
		Path b = new Path(new Path(new Path("c"), "b"), "a");
		Path c = new Path(new Path("b"), "a");
		Path d = new Path("a");

		System.out.println("+true=" + a.equals(b));
		System.out.println("false=" + a.equals(c));
		System.out.println("false=" + a.equals(d));

		System.out.println("+true=" + b.equals(a));
		System.out.println("false=" + b.equals(c));
		System.out.println("false=" + b.equals(d));

		System.out.println("false=" + c.equals(a));
		System.out.println("false=" + c.equals(b));
		System.out.println("false=" + c.equals(d));

		System.out.println("false=" + d.equals(a));
		System.out.println("false=" + d.equals(b));
		System.out.println("false=" + d.equals(c));

		System.out.println("a=" + a + " " + a.hashCode());
		System.out.println("b=" + b + " " + b.hashCode());
		System.out.println("c=" + c + " " + c.hashCode());
		System.out.println("d=" + d + " " + d.hashCode());

		System.out.println(Path.createPath("a/b/c", "/"));
		System.out.println(Path.createPath("c/b/a", "/"));
		System.out.println(Path.createPath("/1/2/3/", "/"));
	}
}
